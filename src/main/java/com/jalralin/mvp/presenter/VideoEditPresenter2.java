package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalralin.advertisement.card.CardAdManager;
import com.jalralin.advertisement.preload.AdPreloader;
import com.jalralin.advertisement.interstitial.AdType;
import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.CrashReporter;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.bitmap.DataSource;
import com.jalralin.event.CounterHolder;
import com.jalralin.event.EditRestoredEvent;
import com.jalralin.event.EntityLabel;
import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.event.ItemIndexHolder;
import com.jalralin.event.ItemIndexPair;
import com.jalralin.event.RequestArgs;
import com.jalralin.event.SaveFailedEvent;
import com.jalralin.exception.PlayerInitNotIdleException;
import com.jalralin.exception.RenderSizeIllegalException;
import com.jalralin.extractVideo.VideoFrameManager;
import com.jalralin.gallery.fragments.VideoSelectionFragment;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.CodedException;
import com.jalralin.instashot.HelpUrls;
import com.jalralin.instashot.billing.ProStatusManager;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.common.AudioClipHelper;
import com.jalralin.instashot.common.AudioSourceSupplementProvider;
import com.jalralin.instashot.common.AudioTrackClip;
import com.jalralin.instashot.common.DraftCoverHelper;
import com.jalralin.instashot.common.EffectSourceSupplementProvider;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaRegistry;
import com.jalralin.instashot.common.MusicLoader;
import com.jalralin.instashot.common.ProgressListener;
import com.jalralin.instashot.common.StickerSourceSupplementProvider;
import com.jalralin.instashot.common.TextSourceSupplementProvider;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.SaveSettings;
import com.jalralin.instashot.data.SaveTracker;
import com.jalralin.instashot.data.SupportedFormats;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.fragment.QAndAFragment;
import com.jalralin.instashot.fragment.video.AudioSelectionFragment;
import com.jalralin.instashot.fragment.video.EffectWallFragment;
import com.jalralin.instashot.fragment.video.VideoEditPreviewFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.ga.SaveFailureEvents;
import com.jalralin.instashot.ga.SaveResultEvents;
import com.jalralin.instashot.ga.VideoLoadEvents;
import com.jalralin.instashot.saver.ClipInfoConverter;
import com.jalralin.instashot.saver.SaveParamsBuilder;
import com.jalralin.instashot.saver.SaveParamsHelper;
import com.jalralin.instashot.saver.SaveSessionHelper;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.BaseClipInfo;
import com.jalralin.instashot.videoengine.SaveParams;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.delegate.ReceiverDelegate;
import com.jalralin.mvp.view.EditActivityView;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.track.TimelineEventListener;
import com.jalralin.track.TimelineMarker;
import com.jalralin.track.TrackLayoutRv;
import com.jalralin.track.TrackView;
import com.jalralin.track.seekbar.CellItemInfo;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.jalralin.utils.ActionThrottle;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ClickDebouncer;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.LogUtils;
import com.jalralin.utils.ReportLog;
import com.jalralin.utils.SaveUtils;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ToastUtils;
import com.jalralin.utils.VideoPlayerUtils;
import com.jalralin.utils.VideoSaveReport;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoEditPresenter2 extends MultipleClipEditPresenter<EditActivityView> implements PlaybackView, TextItemEditor, ClipEditView, BaseItemListener {

    private GraphicItemPresenter itemPresenter;
    private MainMenuPresenter audioPresenter;
    private VideoSecondaryMenuPresenter textPresenter;
    private AudioMenuPresenter stickerPresenter;
    private VideoMenuPresenter musicPresenter;
    private ItemOperationPresenter effectPresenter;
    private VideoEditPresenter timelinePresenter;
    private TimelineSnapPresenter snapPresenter;
    private final List<ReceiverDelegate> subPresenters = new ArrayList<>();

    /**
     * Updates are skipped while the text fragment is open.
     */
    private final ProgressListener positionListener = (isPlaying, currentPosition, duration) -> {
        if (isTextFragmentShown()) {
            return;
        }
        S();
    };
    private int currentClipIndex;
    private final ClickDebouncer clickDebouncer = new ClickDebouncer();
    private VideoFrameManager videoExtractor;
    private SaveParams savedVideoInfo;
    private final MusicLoader audioLoader = new MusicLoader();
    Runnable refreshRunnable;
    private MusicLoader.AudioLoadCallback audioLoadCallback;
    private boolean released;
    private DataSource audioSupplementProvider;
    private DataSource textSupplementProvider;
    private DataSource stickerSupplementProvider;
    private DataSource effectSupplementProvider;

    /**
     * The render rect is set before the progress notifier and the player are wired up. Supplement
     * providers are created once and shared with their managers.
     */
    public VideoEditPresenter2(@NonNull EditActivityView view) {
        super(view);
        refreshRunnable = () -> P();
        audioLoadCallback = new MusicLoader.AudioLoadCallback() {
            @Override
            public void a(VideoClipInfo videoInfo, int audioIndex) {
                VideoEditPresenter2.this.useAudio(videoInfo, null, audioIndex);
            }

            @Override
            public void a() {
            }
        };
        initRenderRect();
        progressNotifier.a(((EditActivityView) this.view).I(), this.positionListener);
        videoPlayer.a(new ClipManagerAdapter(this.clipManager));

        MediaRegistry.b().a(this.context);
        this.audioSupplementProvider = new AudioSourceSupplementProvider(this.context);
        this.textSupplementProvider = new TextSourceSupplementProvider(this.context);
        this.stickerSupplementProvider = new StickerSourceSupplementProvider(this.context);
        this.effectSupplementProvider = new EffectSourceSupplementProvider(this.context);

        audioClipManager.a(this.audioSupplementProvider);
        itemManager.b(this.textSupplementProvider);
        itemManager.a(this.stickerSupplementProvider);
        effectClipManager.a(this.effectSupplementProvider);

    }

    public void pauseEditing() {
        clipManager.o();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        clickDebouncer.a();
    }

    private boolean isEditorLoaded() {
        if (!VideoEditor.b()) {
            return false;
        }

        return true;
    }

    /**
     * Returns true when any video or music file is missing, after showing one message and
     * re-registering clips with the player. A video problem wins over a music problem for the
     * message text.
     */
    private boolean checkMissingMedia() {
        if (Preferences.h1(this.context)) {
            Preferences.I(this.context, false);
            ((EditActivityView) this.view).i1();
        }
        int videoCode = U();
        // Copied before T() runs, so the player can drop exactly the audio clips it held before
        // and then add whatever audioClipManager.d() holds afterwards.
        List<AudioClip> oldMusicList = new ArrayList<>(audioClipManager.d());
        int musicCode = T();
        if (videoCode != 0 || musicCode != 0) {
            ((EditActivityView) this.view).b(false);
            if (videoCode != 0) {
                ((EditActivityView) this.view).a(4108, videoCode, this.view.getString(videoCode == 6406 ? R.string.original_image_not_found : R.string.original_video_not_found));
            } else {
                ((EditActivityView) this.view).a(4109, musicCode, this.view.getString(R.string.original_music_not_found));
            }

            if (videoCode != 0) {
                // Every clip is re-added at its index, so the player matches clipManager.f()
                // again.
                videoPlayer.a(-10000);
                List<VideoClip> clips = this.clipManager.f();
                for (int i = 0; i < clips.size(); i++) {
                    videoPlayer.a(clips.get(i), i);
                }
            }
            boolean isSelected = musicCode != 0;
            if (isSelected) {
                for (AudioClip audioClip : oldMusicList) {
                    videoPlayer.c(audioClip);
                }
                for (AudioClip path2 : audioClipManager.d()) {
                    videoPlayer.b(path2);
                }
            }
            // The player and the view are both moved back to the start.
            h(0);
            ((EditActivityView) this.view).a(0, 0L);
            return true;
        }
        return false;
    }

    /**
     * While exporting, the extractor gets every clip's path. Otherwise it gets a(true).
     */
    private void updateFrameExtractor() {
        if (this.videoExtractor != null) {
            if (exporting) {
                final LinkedList<MediaClip> clipInfos = this.clipManager.b();
                final List<String> videoPathList = new ArrayList<>();
                for (int i = 0; i < clipInfos.size(); i++) {
                    videoPathList.add(clipInfos.get(i).V());
                }
                this.videoExtractor.a(videoPathList);
            } else {
                this.videoExtractor.a(true);
            }
        }
    }

    private boolean isTextFragmentShown() {
        return ((EditActivityView) this.view).isShowFragment(VideoTextFragment.class);
    }

    private void loadTypeface() {
        new EmojiFontHelper(this.context, new EmojiFontHelper.TypefaceCallback() {
            @Override
            public void a(Typeface typeface) {
                VideoEditPresenter2.this.itemManager.a(typeface);
                VideoEditPresenter2.this.itemManager.A();
                ((EditActivityView) VideoEditPresenter2.this.view).a(typeface);
            }

            @Override
            public void b(Typeface typeface) {
                VideoEditPresenter2.this.itemManager.a(typeface);
                VideoEditPresenter2.this.itemManager.A();
                ((EditActivityView) VideoEditPresenter2.this.view).a(typeface);
            }

            @Override
            public void a(int code) {
            }
        });
    }

    /**
     * The order of addition is the order in which sub-presenters receive lifecycle calls.
     */
    private void initSubPresenters() {
        this.textPresenter = new VideoSecondaryMenuPresenter(this.context, this.view, this);
        this.subPresenters.add(this.textPresenter);
        this.stickerPresenter = new AudioMenuPresenter(this.context, this.view, this);
        this.subPresenters.add(this.stickerPresenter);
        this.audioPresenter = new MainMenuPresenter(this.context, this.view, this);
        this.subPresenters.add(this.audioPresenter);
        this.itemPresenter = new GraphicItemPresenter(this.context, this.view, this);
        this.subPresenters.add(this.itemPresenter);
        this.snapPresenter = new TimelineSnapPresenter(this.context, this.view, this);
        this.subPresenters.add(this.snapPresenter);
        this.timelinePresenter = new VideoEditPresenter(this.context, this.view, this);
        this.subPresenters.add(this.timelinePresenter);
        this.effectPresenter = new ItemOperationPresenter(this.context, this.view, this);
        this.subPresenters.add(this.effectPresenter);
        this.musicPresenter = new VideoMenuPresenter(this.context, this.view, this);
        this.subPresenters.add(this.musicPresenter);
    }

    private void initRenderRect() {
        AppGlobals.renderRect.set(R());
    }

    private void restoreViewState() {
        ((EditActivityView) this.view).E0();
        ((EditActivityView) this.view).u(true);
        ((EditActivityView) this.view).e0(false);
        loadTypeface();
    }

    /**
     * Sub-presenters are notified and then dropped, so the G(), H(), I() and J() loops do nothing
     * after this. Every pending handler message is removed before the player is released, so
     * delayed runnables don't run after teardown.
     */
    public void E() {
        super.E();

        for (ReceiverDelegate presenter : subPresenters) {
            presenter.a();
        }
        subPresenters.clear();

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (videoPlayer == null) {
            AppLogger.logError(F(), "processDestroy failed: mVideoPlayer == null");
            return;
        }
        releasePlayer();
    }

    public void G() {
        super.G();
        for (ReceiverDelegate presenter : subPresenters) {
            presenter.b();
        }
    }

    public void showFullScreenPreview() {


        // The saved pair is [clip index, offset]. The seek happens only when the derived position
        // lies within 10000 of clipManager.i().
        if (!((EditActivityView) this.view).G0()) {
            ((EditActivityView) this.view).j();
            long[] clipIndexArray = ((EditActivityView) this.view).f1();
            if (clipIndexArray != null && clipIndexArray.length == 2) {
                long position = clipIndexArray[1] + this.clipManager.b((int) clipIndexArray[0]);
                if (Math.abs(position - this.clipManager.i()) <= 10000) {
                    b(position, true, true);
                }
            }
        }
        BundleBuilder builder = BundleBuilder.create();
        // The flag is true when clipManager.d() is at most 1.0.
        builder.put("Key.Video.Preview.Orientation", this.clipManager.d() <= 1.0d);
        Bundle args = builder.build();


        // commitAllowingStateLoss lets the preview open even after the activity saved its state.
        // Any failure is only printed.
        try {
            ((EditActivityView) this.view).getActivity().getSupportFragmentManager().beginTransaction().add(R.id.full_screen_layout, Fragment.instantiate(this.context, VideoEditPreviewFragment.class.getName(), args), VideoEditPreviewFragment.class.getName()).addToBackStack(VideoEditPreviewFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void H() {
        super.H();
        for (ReceiverDelegate presenter : subPresenters) {
            presenter.c();
        }
    }

    public void processPreloadAd() {
        AppLogger.logError(F(), "processPreloadAd");
        AdPreloader.a(this.context, AdType.AD_TYPE_VIDEO_AFTER_SAVE);
        CardAdManager.b().a(false);
    }

    public void I() {
        super.I();
        for (ReceiverDelegate presenter : subPresenters) {
            presenter.d();
        }
    }

    public void onPlayPauseClick() {
        if (Z()) {
            return;
        }
        g0();
    }

    public void J() {
        super.J();
        for (ReceiverDelegate presenter : subPresenters) {
            presenter.e();
        }
    }

    public void onReplayClick() {
        if (Z()) {
            return;
        }
        ((EditActivityView) this.view).a(0, 0L);
        d0();
    }

    /**
     * Teardown runs only once until restoreVideoState clears the flag, so repeated calls don't
     * release the player twice. The frame extractor is updated on every call, however.
     */
    public void releasePlayer() {
        if (!this.released) {

            this.released = true;
            progressNotifier.b(positionListener);
            if (videoPlayer != null) {
                videoPlayer.release();
            }
            ((EditActivityView) this.view).u(false);
            ((EditActivityView) this.view).p0(false);
            editStateManager.j();
        }
        updateFrameExtractor();
    }

    /**
     * Order matters: the timeline, then the player clips, then the audio, then the view state, and
     * only then does playback start via l().
     */
    public void restoreVideoState() {
        this.released = false;
        AppLogger.logError(F(), "restoreVideoState");
        ((EditActivityView) this.view).c(true);
        restoreTimeline(this.currentClipIndex);
        restorePlayerClips(this.currentClipIndex);
        restoreAudioClips(this.currentClipIndex);
        restoreViewState();
        S();
        this.videoPlayer.l();
    }

    /**
     * Non-pro users fail as soon as ProStatusManager reports k(). With no clips, it passes unless
     * the intent asks for file selection. With clips, every clip must pass both a(i()) and a(y()).
     */
    protected boolean M() {
        boolean proUser = GooglePayChecker.isPurchased(this.context);
        if (!proUser) {
            if (ProStatusManager.l().k()) {
                return false;
            }
        }

        if (this.clipManager.c() <= 0) {
            return ((EditActivityView) this.view).getIntent() == null || !((EditActivityView) this.view).getIntent().getBooleanExtra("Key.Show.File.Selection", false);
        }

        for (MediaClip clip : this.clipManager.b()) {
            if (!a(clip.i()) || !a(clip.y())) {
                return false;
            }
        }
        return true;
    }

    public void addClip() {
        // Repeated taps within 500 ms are ignored.
        if (ActionThrottle.getInstance(500L).allowActionB()) {
            return;
        }

        AppLogger.logError(F(), "点击AddClip按钮");
        ReportLog.a("VideoEditPresenter:btn_addClip");
        c();
        ((EditActivityView) this.view).H0();
        this.currentClipIndex = j0();
        BundleBuilder builder = BundleBuilder.create();
        builder.put("Key.Current.Clip.Index", this.currentClipIndex);
        builder.put("Key.Append.Clip.Index", getAppendClipIndex());
        builder.put("Key.Player.Current.Position", this.videoPlayer.getCurrentPosition());
        Bundle bundle = builder.build();


        ((EditActivityView) this.view).b(bundle);
    }

    public void resetMenuStates() {
        g();
        b();
        w();
    }

    public void deselectAudio() {
        audioClipManager.b();
    }

    public void resetToDefaultMenu() {
        ((EditActivityView) this.view).J(96);
        ((EditActivityView) this.view).V();
    }

    public void refreshPlayState() {
        k(this.videoPlayer.e());
    }

    @Override
    public long getCurrentPosition() {
        return super.getCurrentPosition();
    }

    @Override
    public void h0() {
        super.h0();
    }

    /**
     * The view's index wins when it is non-negative.
     */
    @Override
    public int j0() {
        if (((EditActivityView) view).i0() >= 0) {
            return ((EditActivityView) view).i0();
        }
        return super.j0();
    }

    /**
     * The player's l() is delayed 100 ms, after the check re-registers clips.
     */
    public void recheckMediaFiles() {
        checkMissingMedia();
        mainHandler.postDelayed(() -> videoPlayer.l(), 100);
    }

    public boolean hasFirstClip() {
        return clipManager.d(0) != null;
    }

    /**
     * Insert position for a new clip. Example: at index 0 with the player before half of clip 0's
     * o(), it returns 0, so the clip goes in front. An index outside 0..clipManager.c()-1 appends
     * at c(). Otherwise the clip goes right after the current one.
     */
    public int getAppendClipIndex() {
        if (currentClipIndex == 0 && clipManager.d(0) != null && this.videoPlayer.getCurrentPosition() < (clipManager.d(0).o() / 2)) {
            return 0;
        } else if (currentClipIndex < 0 || currentClipIndex >= clipManager.c()) {
            return clipManager.c();
        }
        return currentClipIndex + 1;
    }

    public MainMenuPresenter getMainMenuPresenter() {
        return this.audioPresenter;
    }

    public TimelineSnapPresenter getTimelineSnapPresenter() {
        return this.snapPresenter;
    }

    public TimelineMarker getTimelineMarker() {
        return this.timelinePresenter.h();
    }

    public ItemView.OnItemActionListener getItemViewListener() {
        return this.effectPresenter.g();
    }

    double getOutputRatio() {
        return this.clipManager.c() > 0 ? this.clipManager.d(0).e() : this.clipManager.d();
    }

    public TimelineEventListener getTimelineEventListener() {
        return this.timelinePresenter.i();
    }

    public TimelineSeekBar.TimelineListener getSeekBarListener() {
        return this.timelinePresenter.j();
    }

    public void u() {
        super.u();
    }

    public TrackLayoutRv.TrackLayoutListener getTrackLayoutListener() {
        return this.timelinePresenter.k();
    }

    public VideoSecondaryMenuPresenter getVideoSecondaryMenuPresenter() {
        return this.textPresenter;
    }

    public void w() {
        if (editStateManager.h()) {
            q();
            y();
        } else if (editStateManager.g()) {
            this.itemManager.a();
        }
    }

    public boolean isTimelineActive() {
        return timelinePresenter.l();
    }

    public void y() {
        if (((EditActivityView) view).K() == 4 || ((EditActivityView) view).K() == 8) {
            ((EditActivityView) view).J(12);
        }
    }

    /**
     * Only on a fresh start from a restore action: a player not in state 0 is released and the
     * case is reported.
     */
    private void releaseBusyPlayer(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState == null && isFromRestoreAction(intent)) {
            int state = this.videoPlayer.e();
            if (state != 0) {
                this.videoPlayer.release();
                AppLogger.logError(F(), "The player is not idle, releasing the player, state=" + state);
                FirebaseCrashlytics.getInstance().recordException(new PlayerInitNotIdleException("Player state " + state));
            }
        }
    }

    private boolean isFromResultPage(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Result.Page", false);
    }

    private boolean isFromShareAction(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Share.Action", false);
    }

    private boolean isRetrySaveVideo(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.Retry.Save.Video", false);
    }

    /**
     * The manager's value is written only when it differs from the one just computed, so equal
     * values cause no update.
     */
    private void applyClipSettings(MediaClip clipInfo) {
        if (this.videoPlayer != null && clipInfo != null) {
            int ratioIndex = X();
            double speed = f(ratioIndex);
            clipInfo.a(speed);
            clipInfo.c(ratioIndex);
            if (this.clipManager.d() != speed) {
                this.clipManager.b(speed);
            }
            clipInfo.d0();
        }
    }

    /**
     * Rough output size in MB, doubled for headroom. The integer division of clipManager.i() by
     * 1,000,000 happens first, so anything under one million adds only the fixed 10 MB, giving 20
     * MB. Example: i() = 60,000,000 and bitrate 4,000,000 gives 60 * (4000 + 128) * 1.2 / 1024 / 8
     * + 10 ≈ 46.3, rounded to 46, so 92 MB is required.
     */
    private boolean hasEnoughSpace(int videoBitRate) {
        // Estimated output size in MB
        long needSize = Math.round(this.clipManager.i() / 1000000L * (videoBitRate / 1000 + 128.0F) * 1.2F / 1024.0F / 8.0F + 10.0F) * 2;
        if (StorageUtils.a(AppUtils.p(this.context), needSize)) {
            return true;
        }
        this.mainHandler.post(() -> ((EditActivityView) this.view).f(needSize));
        ReportLog.a("NoEnoughSpace/NeededSpace=" + needSize + "M, AvailableSpace=" + (StorageUtils.a(AppUtils.p(this.context)) / 1048576) + "M");
        return false;
    }

    /**
     * 4358 also rebuilds the player state, and 4868 is only logged, with no dialog. Any other code
     * gets a dialog whose first argument is true, and Preferences.x is reset to -1.
     */
    private void handleSaveError(int errorCode) {
        switch (errorCode) {
            case 4357:
                ((EditActivityView) this.view).a(false, ((EditActivityView) this.view).getString(R.string.original_video_not_found), 4357);
                SaveFailureEvents.b("SaveVideoVideoNotFound");
                break;
            case 4358:
                ((EditActivityView) this.view).a(false, ((EditActivityView) this.view).getString(R.string.original_music_not_found), 4358);
                restoreVideoState();
                SaveFailureEvents.b("SaveVideoFailedMusicNotFound");
                break;
            case 4868:
                SaveFailureEvents.b("SaveVideoFailedNoSpace");
                break;
            default:
                ((EditActivityView) this.view).a(true, ((EditActivityView) this.view).getString(R.string.video_convert_failed_hint2), errorCode);
                if (SaveSettings.k(this.context) && errorCode != 100) {
                    AppUtils.h("VideoSwitchToFfmpegMux");
                }
                Preferences.x(this.context, -1);
                break;
        }
    }

    /**
     * Nothing happens without audio clips. Clips whose c() passes clipManager.i() go through
     * AudioClipHelper with that bound.
     */
    private void restoreAudioClips(int containerDuration) {
        if (audioClipManager.f() == 0) {
            return;
        }
        audioClipManager.j();
        for (AudioTrackClip audioClip : audioClipManager.e()) {
            videoPlayer.b(audioClip);
            if (audioClip.c() > this.clipManager.i()) {
                AudioClipHelper.a(videoPlayer, audioClip, this.clipManager.i());
            }
        }
    }

    /**
     * Any exception while adding clips or seeking is handed to consumerThrowable.
     */
    private void restorePlayerClips(int containerDuration) {
        try {
            int i = 0;
            for (MediaClip clip : clipManager.b()) {
                videoPlayer.a(clip, i);
                i++;
            }
            a(containerDuration, 0L, true, true);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError(F(), "restoreForPlayer failed: occur exception=" + e);
            consumerThrowable(e);
        }
    }

    /**
     * The view's V() runs 100 ms after the timeline is rebuilt.
     */
    private void restoreTimeline(int position) {
        ((EditActivityView) this.view).s(this.clipManager.b());
        ((EditActivityView) this.view).a(position, 0L);
        this.mainHandler.postDelayed(() -> ((EditActivityView) this.view).V(), 100);
    }

    public void k() {
        this.videoPlayer.pause();
        BundleBuilder builder = BundleBuilder.create();
        builder.put("Key.QA.Title.Color", R.color.bg_tool_bar_color);
        builder.put("Key.QA.Background.Color", R.color.white_color);
        builder.put("Key.QA.Text.Color", R.color.white_color);
        Bundle bundle = builder.build();
        EventBusUtils.a().a(new FragmentLaunchParams(QAndAFragment.class, bundle, true, true));
    }

    public void updatePositionText(int currentState) {
        ((EditActivityView) this.view).p0();
        e();
        long time = this.videoPlayer.getCurrentPosition();
        ((EditActivityView) this.view).b(TimeFormatUtils.formatClipTime(time));
        ((EditActivityView) this.view).d(TimeFormatUtils.formatClipTime(a()));
    }

    /**
     * Non-coded failures show the 4101 message. Coded ones are logged with their own code, and if
     * any clip exists the player and the view return to the start.
     */
    private void consumerThrowable(Throwable throwable) {
        LogUtils.a("TesterLog-Video Load", "初始化视频失败！");
        AppLogger.logError(F(), "consumerThrowable: throwable exception:" + throwable);
        if (!(throwable instanceof CodedException)) {
            ((EditActivityView) this.view).c(4101, e(4101));
            return;
        }
        CodedException codedException = (CodedException) throwable;
        VideoLoadEvents.d(VideoPlayerUtils.a(codedException.a()));
        if (codedException.a() == 4353) {
            LogUtils.a("TesterLog-Video Load", "初始化视频失败：获取视频相关信息失败");
        }
        CrashReporter.sendCrashReport(this.context, new Exception("Fake Exception:Failed to init:" + codedException.a()), false, null, false);
        ((EditActivityView) this.view).c(codedException.a(), e(codedException.a()));
        if (this.clipManager.c() > 0) {
            a(0, 0L, true, true);
            ((EditActivityView) this.view).a(0, 0L);
        }
    }

    /**
     * The clip is inserted at getAppendClipIndex(), which reads currentClipIndex and the player
     * position at call time. applyClipSettings then overrides the values set here with the
     * X()-based ones.
     */
    private void addMediaClip(MediaClip clip) {
        clipManager.a(clip.a0());
        clip.a(clipManager.d());
        clip.c(X());
        clip.b(3);
        clip.a(Preferences.getBackgroundType(context));
        clip.d0();
        c((float) clipManager.d());

        clipManager.a(getAppendClipIndex(), clip);

        applyClipSettings(clip);
    }

    public void g() {
        if (((EditActivityView) this.view).K() == 32) {
            ((EditActivityView) this.view).V();
            ((EditActivityView) this.view).J(32);
        }
    }

    @Override
    public void d(int index) {
        super.d(index);
    }

    /**
     * Each call cancels the pending refresh and reschedules it 500 ms later, so a burst of calls
     * runs refreshRunnable once, 500 ms after the last call.
     */
    @Override
    public void e() {
        this.mainHandler.removeCallbacks(this.refreshRunnable);
        this.mainHandler.postDelayed(this.refreshRunnable, 500);
    }

    @Override
    public void b(long ms) {
        super.b(ms);
    }

    @Override
    public void e(List<Integer> indexList) {
        super.e(indexList);
    }

    public void q() {
        this.itemManager.a();
        ((EditActivityView) this.view).a();
    }

    /**
     * Any saved-instance bundle forces a restore, even without the intent flags.
     */
    private boolean shouldRestoreState(Intent intent, Bundle bundle) {
        return (bundle != null ? true : false) || isFromResultPage(intent) || isFromRestoreAction(intent);
    }

    public void b() {
        if (((EditActivityView) this.view).K() == 2 || ((EditActivityView) this.view).K() == 128) {
            audioClipManager.b();
            ((EditActivityView) this.view).J(130);
            ((EditActivityView) this.view).e0(false);
            ((EditActivityView) this.view).U(true);
        }
    }

    public void l() {
        if (((EditActivityView) this.view).K() == 2) {
            audioClipManager.b();
            ((EditActivityView) this.view).m0(false);
        }
    }

    public void b(boolean stopped) {
        this.playbackStopped = stopped;
    }

    /**
     * Returns early when the editor isn't loaded, leaving the sub-presenters uncreated.
     * releaseBusyPlayer must run before c0().
     */
    public void a(Intent intent, Bundle bundle, Bundle outSaveInstanceState) {
        super.a(intent, bundle, outSaveInstanceState);
        if (!isEditorLoaded()) {
            ((EditActivityView) view).a1();
            return;
        }
        jp.co.cyberagent.android.gpuimage.x2.a.a(true);
        com.cc.promote.e_2.a(this.context, HelpUrls.n(), AppUtils.e(this.context));
        releaseBusyPlayer(intent, outSaveInstanceState);
        c0();
        SaveTracker.a(this.context, false);
        SaveSessionHelper.b(this.context);
        this.videoExtractor = VideoFrameManager.c();
        if (this.videoExtractor != null) {
            this.videoExtractor.a(this.context);
        }
        initSubPresenters();
        SaveSessionHelper.b(this.context);
    }

    private boolean isFromRestoreAction(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Restore.Action", false);
    }

    /**
     * Both flags are set together. Ending export runs the full E() teardown, which also clears the
     * sub-presenter list. The view's x() runs one second later in either case.
     */
    public void setExporting(boolean isExporting) {
        exporting = exportStarted = isExporting;
        if (isExporting) {
            a(() -> ((EditActivityView) this.view).s());
        } else {
            E();
            ((EditActivityView) view).s();
        }
        ThreadUtils.postDelayed(() -> ((EditActivityView) view).x(), TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * A negative index is stored as 0, so a(Bundle) always restores a usable index.
     */
    public void b(Bundle outState) {
        super.b(outState);
        this.currentClipIndex = j0();
        if (this.currentClipIndex < 0) {
            this.currentClipIndex = 0;
        }
        outState.putInt("mCurrentClipIndex", this.currentClipIndex);
    }

    public void b(long position, boolean seekVideo, boolean changeState) {
        super.b(position, seekVideo, changeState);
    }

    public void f(List<Integer> indexList) {
        super.f(indexList);
    }

    /**
     * Checks run in a fixed order: free space first, then missing media, then the temp path on
     * devices where DeviceUtils.k() holds. The player is released only after all three pass, so a
     * refused save leaves playback untouched. A true return only means the background export was
     * started.
     */
    public boolean saveVideo(int videoSize, int videoWidth, int videoHeight, int bitRate) {
        if (!hasEnoughSpace(bitRate)) {
            ((EditActivityView) this.view).b(false);
            return false;
        } else if (checkMissingMedia()) {
            return false;
        } else {
            String temp = SaveUtils.a(this.context);
            if (DeviceUtils.isAndroidQOrLater()) {
                if (PathUtils.insertVideoUri(this.context, temp) == null) {
                    return false;
                }
            }
            releasePlayer();
            new VideoSaveReport().a(this.context);
            SaveTracker.g(this.context);
            Preferences.x(this.context, AppUtils.b(this.context));
            b((Runnable) null);
            // The export is built on the background scheduler and its result is handled on the
            // main-thread scheduler. The error branch rebuilds the player from VideoPlayer.p(),
            // restores the timeline and the listener, and seeks back to restorePositionUs.
            Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
                emitter.onNext(VideoEditPresenter2.this.buildExportVideo(temp, videoSize, videoWidth, videoHeight, bitRate));
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                SaveSettings.t(VideoEditPresenter2.this.context);
                ReportLog.a("VideoEditActivity::saveVideo result:" + String.valueOf(integer));
                VideoEditPresenter2.this.handleSaveResult(integer);
            }, throwable -> {
                AppLogger.logError("VideoEditPresenter", AppUtils.stackTraceToString(throwable));
                ((EditActivityView) VideoEditPresenter2.this.view).b(false);
                SaveTracker.f(VideoEditPresenter2.this.context);
                if (throwable instanceof CodedException) {
                    VideoEditPresenter2.this.handleSaveError(((CodedException) throwable).a());
                } else {
                    CrashReporter.sendCrashReport(VideoEditPresenter2.this.context, throwable, false, null, false);
                    SaveResultEvents.b(throwable.getMessage());
                }
                VideoEditPresenter2.this.c0();
                videoPlayer = VideoPlayer.p();
                VideoEditPresenter2.this.restoreVideoState();
                appSettings.a(new SaveFailedEvent());
                appSettings.a(new EditRestoredEvent());
                progressNotifier.a(VideoEditPresenter2.this.positionListener);
                ((EditActivityView) VideoEditPresenter2.this.view).b(false);
                b(restorePositionUs, true, true);

            });
            return true;
        }
    }

    /**
     * Priority: restoring state, then the file picker, then loading the file from the intent.
     */
    public void handleIntent(Intent intent, Bundle extras) {
        if (isRetrySaveVideo(intent)) {
            ((EditActivityView) this.view).C0();
        }
        if (shouldRestoreState(intent, extras)) {
            restoreVideoState();
            // A negative restorePositionUs means there is no pending seek.
            if (restorePositionUs >= 0) {
                AppLogger.logError(F(), F() + "-mRestorePositionUs=" + restorePositionUs);
                b(restorePositionUs, true, true);
                i(-1);
            }
        } else if (shouldShowFileSelection(intent)) {
            ((EditActivityView) this.view).b((Bundle) null);
        } else {
            Uri uri = getFileUri(intent);
            loadMediaFile(uri, -1);
        }
    }

    private Uri getFileUri(Intent intent) {
        return intent != null ? Uri.parse(intent.getStringExtra("Key.File.Path")) : null;
    }

    /**
     * Non-positive sizes are reported and leave the previous rect in AppGlobals.renderRect unchanged.
     */
    public void setRenderSize(int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            Exception e = new RenderSizeIllegalException("Render size illegal, width=" + videoWidth + ", height=" + videoHeight);
            AppLogger.logError(F(), e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        AppGlobals.renderRect.set(0, 0, videoWidth, videoHeight);
    }

    public void c() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void c(int videoWidth) {
        super.c(videoWidth);
    }

    /**
     * Three minutes is 180,000,000 µs; both conditions must hold.
     */
    private boolean isLongSharedVideo(Intent intent, long durationUs) {
        return isFromShareAction(intent) && durationUs >= TimeUnit.MINUTES.toMicros(3L);
    }

    /**
     * When replacing (b != -1), the new clip's h is cut by how much its b() exceeds the old clip's
     * b(). Example: new b() = 5 and old b() = 3 lowers h by 2. The old clip leaves both the
     * manager and the player before the new one is added.
     */
    public void addAudioClip(ItemIndexPair event) {
        if (event.a != null) {
            int replaceIndex = event.b;
            if (replaceIndex != -1) {
                AudioTrackClip oldClip = audioClipManager.a(replaceIndex);
                if (event.a.b() >= oldClip.b()) {
                    BaseClipInfo newClip = event.a;
                    newClip.h -= newClip.b() - oldClip.b();
                }
                audioClipManager.b();
                audioClipManager.b(oldClip);
                videoPlayer.c(oldClip);
            }
            fixClipStartTime(event.a);
            audioClipManager.a(event.a);
            videoPlayer.b(event.a);
            if (DeviceUtils.h()) {
                mainHandler.postDelayed(() -> audioClipManager.e(event.a), 250L);
            } else {
                mainHandler.postDelayed(() -> audioClipManager.e(event.a), 350L);
            }
            u();
            // Only a replacement moves the playhead, to the clip and offset containing the new
            // clip's start.
            if (event.b != -1) {
                long startTime = event.a.d();
                int clipIndex = clipManager.c(startTime);
                long offset = startTime - clipManager.b(clipIndex);
                ((EditActivityView) this.view).a(clipIndex, offset, false);
                a(clipIndex, offset, true, true);
                mainHandler.postDelayed(() -> ((EditActivityView) this.view).D0(), 200L);
            }
        }
        // Whichever selection fragment is open is closed 100 ms later; only one of the two is
        // checked.
        if (((EditActivityView) this.view).isShowFragment(AudioSelectionFragment.class)) {
            mainHandler.postDelayed(() -> ((EditActivityView) this.view).removeFragment(AudioSelectionFragment.class), 100L);
        } else if (((EditActivityView) this.view).isShowFragment(EffectWallFragment.class)) {
            mainHandler.postDelayed(() -> ((EditActivityView) this.view).removeFragment(EffectWallFragment.class), 100L);
        }
    }

    private boolean shouldShowFileSelection(Intent intent) {
        return !((EditActivityView) this.view).isShowFragment(VideoSelectionFragment.class) && intent != null
                && intent.getBooleanExtra("Key.Show.File.Selection", false);
    }

    /**
     * The view's c(true) is called only while the player is in state 0.
     */
    public void loadMediaFile(Uri uri, int mode) {
        i(-1);
        if (videoPlayer.e() == 0) {
            ((EditActivityView) this.view).c(true);
        }
        new MediaFileLoader(this.context, new MediaFileLoader.Callback() {
            @Override
            public boolean a(VideoFileInfo info) {
                // Returning false rejects the file. The check order is the format list first, then
                // the long shared video.
                if (info.r()) {
                    info.c(4.0);
                    info.e(4.0);
                }
                boolean unsupported = false;
                // A match against any entry of SupportedFormats.EXTENSIONS marks the file as unsupported
                // and rejects it.
                for (String format : SupportedFormats.EXTENSIONS) {
                    if (format.equalsIgnoreCase(AppUtils.getFileExtension(info.h()))) {
                        unsupported = true;
                    }
                }
                if (unsupported) {
                    AppUtils.showToast((Context) VideoEditPresenter2.this.context,
                            (CharSequence) VideoEditPresenter2.this.context.getResources().getString(R.string.file_not_support));
                    ((EditActivityView) VideoEditPresenter2.this.view).l0();
                    return false;
                }
                // o() is scaled by 1e6 to the microsecond unit that isLongSharedVideo compares
                // against.
                if (VideoEditPresenter2.this.isLongSharedVideo(((EditActivityView) VideoEditPresenter2.this.view).getIntent(), (long) (info.o() * 1E06))) {
                    ((EditActivityView) VideoEditPresenter2.this.view).a(AppUtils.b(info.h()), VideoEditPresenter2.this.j0(), VideoEditPresenter2.this.getAppendClipIndex());
                    return false;
                }
                return true;
            }

            @Override
            public void c(MediaClip clip) {
                // Callbacks arriving after the activity starts finishing are dropped.
                if (((EditActivityView) VideoEditPresenter2.this.view).isFinishing()) {
                    return;
                }
                VideoEditPresenter2.this.addMediaClip(clip);
            }

            // The clip is removed and its index passed to g() before the state is rebuilt.
            @Override
            public void e(MediaClip clip) {
                VideoEditPresenter2.this.clipManager.b(clip);
                BaseVideoPresenter presenter = VideoEditPresenter2.this;
                presenter.g(presenter.clipManager.a(clip));
                ((EditActivityView) VideoEditPresenter2.this.view).d(TimeFormatUtils.formatClipTime(VideoEditPresenter2.this.a()));
                VideoEditPresenter2.this.restoreVideoState();
                ((EditActivityView) VideoEditPresenter2.this.view).D0();
            }

            // Callbacks arriving after the activity starts finishing are dropped. Otherwise, if
            // any clip exists, the player and the view return to the start.
            @Override
            public void a(int errorCode) {
                if (((EditActivityView) VideoEditPresenter2.this.view).isFinishing()) {
                    return;
                }
                ((EditActivityView) VideoEditPresenter2.this.view).c(errorCode, VideoEditPresenter2.this.e(errorCode));
                if (VideoEditPresenter2.this.clipManager.c() > 0) {
                    VideoEditPresenter2.this.a(0, 0L, true, true);
                    ((EditActivityView) VideoEditPresenter2.this.view).a(0, 0L);
                }
            }

            @Override
            public void p() {
            }
        }, mode).a(uri);
    }

    /**
     * Missing key falls back to index 0.
     */
    public void a(Bundle outState) {
        super.a(outState);
        this.currentClipIndex = outState.getInt("mCurrentClipIndex", 0);
    }

    /**
     * Same teardown as E() for the player and the handler, without touching sub-presenters.
     */
    public void a(Runnable action) {
        super.a(action);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (this.videoPlayer == null) {
            AppLogger.logError(F(), "destroy failed: mVideoPlayer == null");
            return;
        }
        releasePlayer();
    }

    /**
     * Only -201 leads to the saved-video screen. 6403 and 6404 show a dialog, and every other code
     * is reported and rethrown as a CodedException. A crash report is skipped only for 4868 while
     * the storage query still reports more than zero bytes free.
     */
    private void handleSaveResult(Integer result) {
        ((EditActivityView) this.view).b(false);
        switch (result) {
            case -201:
                clipManager.o();
                Preferences.setLastSaveTime(this.context, System.currentTimeMillis());
                ((EditActivityView) this.view).a(this.savedVideoInfo);
                return;
            case 6403:
                ((EditActivityView) this.view).a(false, this.context.getString(R.string.original_video_not_found), 6403);
                return;
            case 6404:
                ((EditActivityView) this.view).a(false, this.context.getString(R.string.original_music_not_found), 6404);
                return;
            default:
                SaveResultEvents.b(result.intValue());
                if (result.intValue() != 4868 || StorageUtils.a(AppUtils.p(this.context)) <= 0L) {
                    CrashReporter.sendCrashReport(context, new Exception("Fake Exception:Failed to init:" + result), false, null, false);
                }
                throw new CodedException(result.intValue());
        }
    }

    /**
     * State 3 calls g(false) and the extractor, then returns before the c() view update. Every
     * other state calls g(true).
     */
    public void a(int state, int extra, int arg1, int arg2) {
        super.a(state, extra, arg1, arg2);
        if (state == 3) {
            itemManager.g(false);
            if (this.videoExtractor != null) {
                this.videoExtractor.a();
            }
            ((EditActivityView) this.view).i(this.videoPlayer.getCurrentPosition());
            return;
        }
        itemManager.g(true);
        if (state == 2) {
            ((EditActivityView) this.view).a();
        }
        ((EditActivityView) this.view).i(this.videoPlayer.getCurrentPosition());
        ((EditActivityView) this.view).c(this.videoPlayer.getCurrentPosition());
    }

    private void selectItem(ItemIndexHolder event) {
        this.itemManager.f(event.b);
    }

    public void a(int clipIndex, long offsetUs, boolean seekVideo, boolean changeState) {
        super.a(clipIndex, offsetUs, seekVideo, changeState);
    }

    /**
     * Option sets depend on the item's start relative to clipManager.i() and on the playhead. A
     * playhead exactly at d() or c() counts as outside the item.
     */
    public void b(BaseItem item) {
        long currentPositionUs = this.videoPlayer.getCurrentPosition();
        if (ItemTypeUtils.l(item)) {
            if (item.d() >= this.clipManager.i()) {
                this.itemPresenter.c(50, 48, 54);
            } else if (currentPositionUs <= item.d() || currentPositionUs >= item.c()) {
                this.itemPresenter.c(54);
            } else {
                this.itemPresenter.c(new int[0]);
            }
        } else if (ItemTypeUtils.q(item)) {
            if (item.d() >= this.clipManager.i()) {
                this.itemPresenter.d(51, 52, 53, 48, 50, 54);
            } else if (currentPositionUs <= item.d() || currentPositionUs >= item.c()) {
                this.itemPresenter.d(54);
            } else {
                this.itemPresenter.d(new int[0]);
            }
        }
    }

    /**
     * The clip chosen by the view is updated first; the manager's value changes only when it
     * differs.
     */
    public void c(float speed) {
        a(((EditActivityView) view).c1(), speed);
        if (this.clipManager.d() != ((double) speed)) {
            this.clipManager.a((double) speed);
        }
    }

    public void a(long ms) {
        super.a(ms);
    }

    public void a(int x, int y) {
        super.a(x, y);
    }

    public void handleMenuRequest(AppCompatActivity activity, RequestArgs listener) {
        VideoMenuPresenter videoMenuPresenter = this.musicPresenter;
        if (videoMenuPresenter != null) {
            videoMenuPresenter.a(listener);
        }
    }

    /**
     * Returns true for any non-null activity, whatever the music handling decided.
     */
    public boolean processActivityResult(BaseActivity baseActivity, int requestCode, int resultCode, Intent data, Uri uri) {
        AppLogger.logError(F(), "processActivityResult start");
        ReportLog.a("ImageSelector:onActivityResult:" + requestCode + ", resultCode=" + resultCode + ", Intent=" + data);
        if (baseActivity == null) {
            AppLogger.logError(F(), "processActivityResult failed: activity == null");
            return false;
        }
        if (requestCode == 4096) {
            processMusicResult(baseActivity, requestCode, resultCode, data);
        }
        return true;
    }

    /**
     * A resultCode of 0 (RESULT_CANCELED) stops here. Other codes that aren't -1 are accepted only
     * while no audio clip exists.
     */
    private boolean processMusicResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == 0) {
            return false;
        }
        if (requestCode != 4096) {
            AppLogger.logError(F(), "processSelectedMusicResult failed: requestCode != MessageDef.SELECT_PHOTO_REQUEST_CODE");
            return false;
        } else if (resultCode != -1 && audioClipManager.f() > 0) {
            AppLogger.logError(F(), "processSelectedMusicResult failed: resultCode != Activity.RESULT_OK");
            return false;
        } else if (data == null) {
            AppLogger.logError(F(), "processSelectedMusicResult failed: data == null");
            Toast.makeText(activity, R.string.open_music_failed_hint, 0).show();
            return false;
        } else {
            Uri uri = data.getData();
            if (uri == null) {
                AppLogger.logError(F(), "processSelectedMusicResult failed: uri == null");
                Toast.makeText(activity, R.string.open_music_failed_hint, 0).show();
                return false;
            }
            try {
                // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION. A failure to grant is only printed,
                // and loading continues.
                activity.grantUriPermission(this.context.getPackageName(), uri, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLogger.logError(F(), "onActivityResult uri:" + uri.toString());
            addMusicFromUri(uri);
            return true;
        }
    }

    @SuppressLint({"CheckResult"})
    private void addMusicFromUri(Uri uri) {
        String path = AppUtils.a(this.context, uri);
        if (FileUtils.fileExists(path)) {
            LogUtils.a("TesterLog-Music", "从媒体库里选取音乐：" + path);
            this.audioLoader.a(this.context, 0, path, this.audioLoadCallback);
            return;
        }
        Observable.create((ObservableOnSubscribe<VideoClipInfo>) emitter -> {
            boolean downloadResult;
            String fileName = MusicLoader.a(uri.toString());
            String musicPath = AppUtils.B(VideoEditPresenter2.this.context) + File.separator + fileName;
            if (FileUtils.fileExists(musicPath) || AppUtils.copyUriToFile((Context) VideoEditPresenter2.this.context, uri, musicPath)) {
                downloadResult = true;
            } else {
                downloadResult = false;
            }
            VideoClipInfo ffmpegInfo = MusicLoader.a(VideoEditPresenter2.this.context, musicPath);
            AppLogger.logError(VideoEditPresenter2.this.F(), "Download cloud audio to local, result=" + downloadResult);
            if (!downloadResult) {
                emitter.onError(new CodedException(4106, "ERROR_DOWNLOAD_MUSIC_FAILED"));
            } else if (ffmpegInfo == null) {
                emitter.onError(new CodedException(4107, "ERROR_GET_AUDIO_FILE_INFO_FAILED"));
            } else if (!AppUtils.g(ffmpegInfo.c())) {
                emitter.onError(new CodedException(4108, "ERROR_UNSUPPORTED_AUDIO_FORMAT"));
            }
            if (ffmpegInfo != null && (long) ffmpegInfo.a() > 0L) {
                // AAC audio is converted to ".mp4", first through MusicLoader.b and then through
                // MusicLoader.a if no file appeared.
                if (StringUtils.a(ffmpegInfo.c(), "aac")) {
                    String convertedPath = MusicLoader.b(VideoEditPresenter2.this.context, musicPath, ".mp4");
                    if (!FileUtils.fileExists(convertedPath)) {
                        convertedPath = MusicLoader.a(VideoEditPresenter2.this.context, musicPath, ".mp4");
                    }
                    if (!FileUtils.fileExists(convertedPath)) {
                        emitter.onError(new CodedException(4109, "ERROR_AUDIO_CONVERT_FAILED"));
                    } else {
                        emitter.onNext(MusicLoader.a(VideoEditPresenter2.this.context, convertedPath));
                    }
                } else {
                    emitter.onNext(ffmpegInfo);
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(videoClipInfo -> {
            AppLogger.logError(VideoEditPresenter2.this.F(), "从媒体库里选取音乐：" + uri.toString());
            VideoEditPresenter2.this.useAudio(videoClipInfo, VideoEditPresenter2.this.buildAudioTitle(videoClipInfo), 0);
        }, throwable -> {
            AppLogger.logErrorWithError(VideoEditPresenter2.this.F(), "Download music failed", throwable);
            ((EditActivityView) VideoEditPresenter2.this.view).f(VideoEditPresenter2.this.context.getResources().getString(R.string.open_music_failed_hint));
        }, () -> {
        });
    }

    /**
     * Returns null when there is no path to derive a title from.
     */
    private String buildAudioTitle(VideoClipInfo videoClipInfo) {
        if (videoClipInfo == null || TextUtils.isEmpty(videoClipInfo.b())) {
            return null;
        }
        return StringUtils.a(File.separator, videoClipInfo.b(), ".", 5);
    }

    /**
     * Only a negative start is replaced, with the player position floored at 0.
     */
    private void fixClipStartTime(AudioTrackClip audioClip) {
        if (audioClip.d() < 0) {
            audioClip.f = Math.max(0L, videoPlayer.getCurrentPosition());
        }
    }

    /**
     * Rejects a null info, a non-positive a() and a missing file. Without a tag, the title comes
     * from the file path.
     */
    private void useAudio(VideoClipInfo videoClipInfo, String audioTag, int audioIndex) {
        if (videoClipInfo == null || (long) videoClipInfo.a() <= 0L || !FileUtils.fileExists(videoClipInfo.b())) {
            AppLogger.logError(F(), "use audio failed," + videoClipInfo);
            ((EditActivityView) this.view).f(this.context.getResources().getString(R.string.open_music_failed_hint));
            return;
        }
        FavoriteAlbum audioInfo = new FavoriteAlbum();
        audioInfo.a = videoClipInfo.b();
        audioInfo.e = TextUtils.isEmpty(audioTag) ? StringUtils.a(File.separator, videoClipInfo.b(), ".") : audioTag;
        audioInfo.n = 0;
        audioInfo.j = TimeFormatUtils.b((long) videoClipInfo.a());
        AppLogger.logError(F(), "使用音乐：" + videoClipInfo.b());
        EventBusUtils.a().a(new EntityLabel(audioInfo, ""));
    }

    /**
     * Returns -201 when the save parameters were built, or the CodedException's code when building
     * failed; 1 is only an internal marker. VideoEditor.e() and the parameter persistence run in
     * both cases. Stale ".h264" and ".h" files next to the output path are deleted only on
     * success.
     */
    private int buildExportVideo(String outputPath, int videoSize, int videoWidth, int videoHeight, int bitRate) {
        AppLogger.logError(F(), "videoSize = [" + videoSize + "], videoWidth = [" + videoWidth + "], videoHeight = [" + videoHeight + "], bitRate = [" + bitRate + "]");
        int result;
        SaveSettings.s(this.context);
        Preferences.getPreferences(this.context).edit().remove("saveVideoResult").apply();
        SaveSettings.a(this.context, !Preferences.V0(this.context) || Preferences.k1(this.context));
        SaveSettings.d(this.context, AppUtils.N(this.context));
        AppLogger.logError(F(), "saveVideo");
        try {
            ImageSize outputSize = SaveParamsHelper.a(this.context, videoWidth, videoHeight, getOutputRatio());
            // The last argument has a floor of 1024, whatever Preferences.R() holds.
            SaveParamsBuilder builder = new SaveParamsBuilder(this.context, new ClipInfoConverter().a(this.clipManager.f(), outputSize), audioClipManager.d(), this.clipManager.i(), GraphicItemManager.a(this.context).k(), FilterHelper.d(this.context).f(), Math.max(Preferences.R(this.context), 1024));
            builder.a(outputPath);
            builder.c(videoWidth);
            builder.b(videoHeight);
            // The builder takes the bitrate divided by 1000, so 4,000,000 becomes 4000.
            builder.a(bitRate / 1000);
            this.savedVideoInfo = builder.a();
            result = 1;
        } catch (CodedException e) {
            e.printStackTrace();
            result = e.a();
        }
        VideoEditor.e();

        SaveParamsHelper.a(this.context, this.savedVideoInfo, true);
        if (this.savedVideoInfo != null) {
            EventLogger2.logEvent(this.context, "video_save_duration", AppUtils.b((int) (this.savedVideoInfo.k / 1000000)));
        }

        if (result != 1) {
            return result;
        }
        if (this.savedVideoInfo != null) {
            FileUtils.deleteFile(this.savedVideoInfo.o + ".h264");
            FileUtils.deleteFile(this.savedVideoInfo.o + ".h");
        }
        return -201;
    }

    /**
     * A cover is generated only when the seek bar holds at least two cells, and it uses the second
     * one.
     */
    public boolean saveDraft(AppCompatActivity outActivity) {

        if (!((EditActivityView) view).G0()) {
            ((EditActivityView) view).j();
        }

        c();
        // A negative stored value is raised to 1; zero and positive values are left unchanged.
        if (Preferences.b1(this.context) < 0) {
            Preferences.s(this.context, 1);
        }

        List<CellItemInfo> itemInfoList = ((EditActivityView) view).W0().j();
        if (!itemInfoList.isEmpty() && itemInfoList.size() > 1) {
            CellItemInfo cellItemInfo = itemInfoList.get(1);
            DraftCoverHelper.Generator.a().a(clipManager, cellItemInfo, draftInfo);
        }
        setExporting(true);
        ToastUtils.a(context, context.getString(R.string.save_drafts));
        return true;
    }

    /**
     * The clip is adjusted against clipManager.i() and stored before the view and the player are
     * updated.
     */
    public void onAudioClipChanged(CounterHolder event) {
        AudioTrackClip clip = audioClipManager.a(event.a);
        AudioClipHelper.a(true, clip, clipManager.i());
        audioClipManager.f(clip);
        ((EditActivityView) this.view).M(audioClipManager.c(clip));
        AudioClipHelper.a(this.videoPlayer, clip, this.clipManager.i());
    }

    /**
     * Text items that fail r() go through y() and d(). Every other item has its options refreshed
     * first.
     */
    public void onItemSelected(ItemIndexHolder holder) {
        selectItem(holder);
        BaseItem item = this.itemManager.a(holder.a);

        if (item instanceof TextItem && !ItemTypeUtils.r(item)) {
            y();
            itemManager.d(item);
        } else {
            b(item);
            this.itemManager.g(item);
        }
    }


    public void zoomTimeline(boolean zoomIn, boolean alignPlayhead) {
        this.timelinePresenter.a(zoomIn, alignPlayhead);
    }

    /**
     * Same rule as b(BaseItem) for timeline clips: a position equal to d() or c() is treated as
     * outside.
     */
    public void a(BaseClipInfo clip) {
        long position = this.videoPlayer.getCurrentPosition();
        if (clip.d() >= this.clipManager.i()) {
            this.stickerPresenter.b(20, 21, 19, 22, 17, 24);
        } else if (position <= clip.d() || position >= clip.c()) {
            this.stickerPresenter.b(19);
        } else {
            this.stickerPresenter.b(new int[0]);
        }
    }

    public void setTrackView(TrackView clipBgView) {
        this.timelinePresenter.a(clipBgView);
    }

    @Override
    public long a(int index, long timestampUs) {
        return super.a(index, timestampUs);
    }

    /**
     * With optional set, a result closer to the total than PREPARE_OFFSET_US snaps to the total
     * itself. So a time just short of the end becomes exactly the end.
     */
    @Override
    public long a(int index, long timestampUs, boolean optional) {
        long totalDuration = this.clipManager.i();
        long result = a(index, timestampUs);
        if (!optional) {
            return result;
        }
        return Math.abs(result - totalDuration) < BaseVideoPresenter.PREPARE_OFFSET_US ? totalDuration : result;
    }

    @Override
    public void a(BaseItem baseItem) {
        itemPresenter.a(baseItem);
    }

    public String F() {
        return "VideoEditPresenter";
    }

    public boolean Q() {
        return false;
    }
}
