/*
 * Presenter for the video editing screen. It loads media into the shared clip, audio, item and
 * effect managers, keeps the player and the timeline in step with them, and runs the export. Once
 * the editor is loaded, onCreate builds eight sub-presenters; they get every lifecycle call from
 * this presenter and call back in through the PlaybackView, TextItemEditor, ClipEditView and
 * BaseItemListener methods at the end. handleIntent restores a saved workspace, starts an empty
 * project, or loads one file through MediaFileLoader, and each of these paths ends in
 * restoreVideoState, which rebuilds the timeline, the player clips and the audio in that order.
 * saveVideo checks free space, media and membership, releases the player, builds SaveParams on an
 * IO thread, and then either opens the result page or rebuilds the player. The released flag pairs
 * releasePlayer with restoreVideoState, so each release tears down only once.
 */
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
import com.jalralin.instashot.fragment.video.SubscribeProLauncher;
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
import com.jalralin.instashot.videoengine.SaveParams;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.delegate.BaseDelegate;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.ProgressNotifier;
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
import com.jalralin.workspace.BaseWorkspace;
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

    /**
     * Sub-presenters created by initSubPresenters, each also held in subPresenters. They stay null
     * when onCreate returns early because the editor isn't loaded, and the getters below then
     * return null.
     */
    private GraphicItemPresenter itemPresenter;
    private MainMenuPresenter audioPresenter;
    private VideoSecondaryMenuPresenter textPresenter;
    private AudioMenuPresenter stickerPresenter;
    private VideoMenuPresenter musicPresenter;
    private ItemOperationPresenter effectPresenter;
    private VideoEditPresenter timelinePresenter;
    private TimelineSnapPresenter snapPresenter;
    /**
     * Lifecycle fan-out list. Insertion order in initSubPresenters is the order in which every
     * pause, resume, start, stop and destroy call reaches the sub-presenters.
     */
    private final List<BaseDelegate> subPresenters = new ArrayList<>();

    /**
     * Gets ticks from progressNotifier and ignores all three arguments. While VideoTextFragment is
     * shown the tick does nothing; otherwise each tick reloads the current clips.
     */
    private final ProgressListener positionListener = (isPlaying, currentPosition, duration) -> {
        if (isTextFragmentShown()) {
            return;
        }
        reloadCurrentClips();
    };
    /**
     * Clip index the timeline rests on. addClip and onSaveInstanceState set it from
     * stopProgressUpdate, and onRestoreInstanceState reads it back. restoreVideoState passes it to
     * its restore steps, and getAppendClipIndex derives the insert position from it.
     */
    private int currentClipIndex;
    /**
     * The constructor registers positionListener on the player container, and the save-error path
     * registers it again. releasePlayer unregisters it, which is why a failed save has to
     * re-register it.
     */
    private final ProgressNotifier progressNotifier = new ProgressNotifier();
    /**
     * The effect track manager; its selection tells which edit is under way.
     */
    private final AppClipManager editStateManager = effectManager;
    /**
     * Set only through setExporting. The exporting flag picks which branch updateFrameExtractor
     * takes whenever the player is released.
     */
    private boolean exporting;
    private boolean exportStarted;
    /**
     * Disposed in pauseEditing.
     */
    private final ClickDebouncer clickDebouncer = new ClickDebouncer();
    /**
     * Obtained in onCreate. It stays null when onCreate returned early or when getInstance gave
     * null, so every use checks it first.
     */
    private VideoFrameManager videoExtractor;
    /**
     * Written by buildExportVideo on the IO scheduler and read on the main thread by
     * handleSaveResult to open the result page. When a build throws, the field keeps whatever
     * value an earlier build left.
     */
    private SaveParams savedVideoInfo;
    /**
     * Used by addMusicFromUri only when the picked Uri resolves to an existing local file.
     */
    private final MusicLoader audioLoader = new MusicLoader();
    /**
     * Kept as one field so refreshDelayed can remove exactly the instance it posted before it
     * posts again.
     */
    Runnable refreshRunnable;
    private MusicLoader.LoadCallback audioLoadCallback;
    /**
     * Guards the teardown in releasePlayer. It is true after a release and is cleared at the start
     * of restoreVideoState.
     */
    private boolean released;
    /**
     * These four providers are created in the constructor and handed to the audio, text, sticker
     * and effect managers as their data sources.
     */
    private DataSource audioSupplementProvider;
    private DataSource textSupplementProvider;
    private DataSource stickerSupplementProvider;
    private DataSource effectSupplementProvider;

    /**
     * Builds the callbacks first, then copies the canvas rect, registers for progress ticks, gives
     * the player a position mapper over clipManager, and attaches a supplement provider to each
     * manager.
     */
    public VideoEditPresenter2(@NonNull EditActivityView view) {
        super(view);
        // Each run of this lambda recomputes the canvas rect. refreshDelayed posts it with a 500
        // delay.
        refreshRunnable = () -> updateCanvasRect();
        // Music loaded through audioLoader goes on to useAudio with a null tag, so the title falls
        // back to the file name taken from the path. A cancel does nothing.
        audioLoadCallback = new MusicLoader.LoadCallback() {
            @Override
            public void onLoaded(VideoClipInfo videoInfo, int audioIndex) {
                VideoEditPresenter2.this.useAudio(videoInfo, null, audioIndex);
            }

            @Override
            public void onCancel() {
            }
        };
        // Writes the current canvas rect into the shared AppGlobals.renderRect. setRenderSize may
        // overwrite it later with the output size.
        initRenderRect();
        // From here on positionListener receives ticks, until releasePlayer unregisters it.
        progressNotifier.register(((EditActivityView) this.view).getPlayerContainer(), this.positionListener);
        videoPlayer.setPositionMapper(new ClipManagerAdapter(this.clipManager));

        // Called only for its side effect; the returned instance is discarded.
        MediaRegistry.getInstance();
        this.audioSupplementProvider = new AudioSourceSupplementProvider(this.context);
        this.textSupplementProvider = new TextSourceSupplementProvider(this.context);
        this.stickerSupplementProvider = new StickerSourceSupplementProvider(this.context);
        this.effectSupplementProvider = new EffectSourceSupplementProvider(this.context);

        // Each manager gets its matching provider; editStateManager is the effect manager, as its
        // field comment says.
        audioClipManager.setDataSource(this.audioSupplementProvider);
        itemManager.setTextDataSource(this.textSupplementProvider);
        itemManager.setStickerDataSource(this.stickerSupplementProvider);
        editStateManager.setDataSource(this.effectSupplementProvider);

    }

    public void pauseEditing() {
        // Clip state is saved before the player pauses, and the debouncer is disposed last.
        clipManager.saveClipState();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        clickDebouncer.dispose();
    }

    private boolean isEditorLoaded() {
        if (!VideoEditor.isLoaded()) {
            return false;
        }

        return true;
    }

    /**
     * Returns true when checkVideoFiles or checkAudioFiles reports a nonzero code, after showing
     * one dialog and syncing the player with the managers again. saveVideo treats true as a reason
     * to stop, and recheckMediaFiles ignores the result.
     */
    private boolean checkMissingMedia() {
        // A pending save check is used up here: the flag is cleared and the tip hidden, whatever
        // the file checks find.
        if (Preferences.isSaveCheckPending(this.context)) {
            Preferences.setSaveCheckPending(this.context, false);
            ((EditActivityView) this.view).hideTip();
        }
        // Zero means every video file is present. Any other value is an error code that goes into
        // the dialog.
        int videoCode = checkVideoFiles();
        // Copied before checkAudioFiles() runs, so the player can drop exactly the audio clips it held
        // before and then add whatever audioClipManager holds afterwards.
        List<AudioClip> oldMusicList = new ArrayList<>(audioClipManager.getClips());
        int musicCode = checkAudioFiles();
        if (videoCode != 0 || musicCode != 0) {
            ((EditActivityView) this.view).dismissSaveDialog();
            // The video error takes precedence: when both checks fail only the video dialog
            // appears, yet both player syncs below still run.
            if (videoCode != 0) {
                ((EditActivityView) this.view).showMissingMediaDialog(4108, videoCode, this.view.getString(videoCode == 6406 ? R.string.original_image_not_found : R.string.original_video_not_found));
            } else {
                ((EditActivityView) this.view).showMissingMediaDialog(4109, musicCode, this.view.getString(R.string.original_music_not_found));
            }

            if (videoCode != 0) {
                // Every clip is re-added at its index, so the player matches the clip manager
                // again.
                videoPlayer.removeClip(-10000);
                List<MediaClip> clips = this.clipManager.getClips();
                for (int i = 0; i < clips.size(); i++) {
                    videoPlayer.addClip(clips.get(i), i);
                }
            }
            // Despite its name, isSelected only records whether the audio check failed.
            boolean isSelected = musicCode != 0;
            if (isSelected) {
                // The old clips leave the player first and the manager's current clips are added
                // after, so clips dropped by checkAudioFiles disappear from playback and the
                // remaining ones are added back.
                for (AudioClip audioClip : oldMusicList) {
                    videoPlayer.removeAudioClip(audioClip);
                }
                for (AudioClip path2 : audioClipManager.getClips()) {
                    videoPlayer.addAudioClip(path2);
                }
            }
            // After any sync, the player and the timeline both go back to clip 0 at offset 0.
            seekPlayer(0);
            ((EditActivityView) this.view).scrollToClip(0, 0L, true);
            return true;
        }
        return false;
    }

    /**
     * While exporting, the extractor gets every clip's path. Otherwise it is told playback runs.
     */
    private void updateFrameExtractor() {
        if (this.videoExtractor != null) {
            if (exporting) {
                final List<MediaClip> clipInfos = this.clipManager.getClips();
                final List<String> videoPathList = new ArrayList<>();
                // Paths are collected in clip order, so each list position matches a clip index in
                // clipManager.
                for (int i = 0; i < clipInfos.size(); i++) {
                    videoPathList.add(clipInfos.get(i).getPath());
                }
                this.videoExtractor.setSourcePaths(videoPathList);
            } else {
                this.videoExtractor.setPlaying(true);
            }
        }
    }

    private boolean isTextFragmentShown() {
        return ((EditActivityView) this.view).isShowFragment(VideoTextFragment.class);
    }

    private void loadTypeface() {
        // Both success callbacks run the same three steps: set the emoji typeface on the item
        // manager, redraw the items, and hand the typeface to the view. A failure leaves the
        // current typeface in place.
        new EmojiFontHelper(this.context, new EmojiFontHelper.TypefaceCallback() {
            @Override
            public void onLoaded(Typeface typeface) {
                VideoEditPresenter2.this.itemManager.setEmojiTypeface(typeface);
                VideoEditPresenter2.this.itemManager.refreshItems();
                ((EditActivityView) VideoEditPresenter2.this.view).setTypeface(typeface);
            }

            @Override
            public void onAlreadyLoaded(Typeface typeface) {
                VideoEditPresenter2.this.itemManager.setEmojiTypeface(typeface);
                VideoEditPresenter2.this.itemManager.refreshItems();
                ((EditActivityView) VideoEditPresenter2.this.view).setTypeface(typeface);
            }

            @Override
            public void onFailed(int code) {
            }
        });
    }

    private void initSubPresenters() {
        // Each sub-presenter gets the context, the view and this presenter, which is what the
        // interface methods at the end of the class serve. The add order fixes the fan-out order
        // in subPresenters.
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
        AppGlobals.renderRect.set(getCanvasRect());
    }

    private void restoreViewState() {
        ((EditActivityView) this.view).refreshCurrentTab();
        ((EditActivityView) this.view).setTimelineEnabled(true);
        ((EditActivityView) this.view).setEmptyStateVisible(false);
        // The items are drawn again once EmojiFontHelper reports a typeface, whether it was
        // freshly loaded or already loaded.
        loadTypeface();
    }

    /**
     * Sub-presenters are notified and then dropped, so the pause, resume, start and stop loops do nothing
     * after this. Every pending handler message is removed before the player is released, so
     * delayed runnables don't run after teardown.
     */
    @Override
    public void processDestroy() {
        // The base teardown runs before the sub-presenters are told.
        super.processDestroy();

        for (BaseDelegate presenter : subPresenters) {
            presenter.onDestroy();
        }
        subPresenters.clear();

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // With no player the method stops after logging. The handler has already been cleared by
        // then.
        if (videoPlayer == null) {
            AppLogger.logError(getTag(), "processDestroy failed: mVideoPlayer == null");
            return;
        }
        releasePlayer();
    }

    @Override
    public void processPause() {
        super.processPause();
        // Every lifecycle method here first calls super, then each sub-presenter in list order.
        for (BaseDelegate presenter : subPresenters) {
            presenter.onPause();
        }
    }

    /**
     * Finishes any touch scroll on the timeline so the preview opens at a settled position, then
     * adds VideoEditPreviewFragment to the full-screen container and puts it on the back stack.
     */
    public void showFullScreenPreview() {


        // The saved pair is [clip index, offset]. The seek happens only when the derived position
        // lies within 10000 of the total duration.
        if (!((EditActivityView) this.view).getTimelineSeekBar().isIdle()) {
            ((EditActivityView) this.view).getTimelineSeekBar().stopTouchScroll();
            // getCurrentClipTimestamp may return null or another length; only a two-element result
            // is used.
            long[] clipIndexArray = ((EditActivityView) this.view).getTimelineSeekBar().getCurrentClipTimestamp();
            if (clipIndexArray != null && clipIndexArray.length == 2) {
                // Example: clip 2 starts at 8,000,000 and its offset is 1,995,000, so the position
                // is 9,995,000. With a total of 10,000,000 the gap is 5,000, which is within
                // 10000, so the timeline is updated to 9,995,000.
                long position = clipIndexArray[1] + this.clipManager.getClipStartTime((int) clipIndexArray[0]);
                if (Math.abs(position - this.clipManager.getTotalDuration()) <= 10000) {
                    updateTimeline(position, true, true);
                }
            }
        }
        BundleBuilder builder = BundleBuilder.create();
        // The flag is true when the project ratio is at most 1.0.
        builder.put("Key.Video.Preview.Orientation", this.clipManager.getRatio() <= 1.0d);
        Bundle args = builder.build();


        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state. Any exception from building the transaction is only printed, so the
        // preview may simply not open.
        try {
            ((EditActivityView) this.view).getActivity().getSupportFragmentManager().beginTransaction().add(R.id.full_screen_layout, Fragment.instantiate(this.context, VideoEditPreviewFragment.class.getName(), args), VideoEditPreviewFragment.class.getName()).addToBackStack(VideoEditPreviewFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processResume() {
        super.processResume();
        for (BaseDelegate presenter : subPresenters) {
            presenter.onResume();
        }
    }

    public void processPreloadAd() {
        AppLogger.logError(getTag(), "processPreloadAd");
        // Preloads the after-save interstitial and marks the card ad as not showing.
        AdPreloader.preload(this.context, AdType.AD_TYPE_VIDEO_AFTER_SAVE);
        CardAdManager.getInstance().setShowing(false);
    }

    @Override
    public void processStart() {
        super.processStart();
        for (BaseDelegate presenter : subPresenters) {
            presenter.onStart();
        }
    }

    public void onPlayPauseClick() {
        // Clicks are ignored while isPlayerIdle holds, for both play/pause and replay.
        if (isPlayerIdle()) {
            return;
        }
        togglePlay();
    }

    @Override
    public void processStop() {
        super.processStop();
        for (BaseDelegate presenter : subPresenters) {
            presenter.onStop();
        }
    }

    public void onReplayClick() {
        if (isPlayerIdle()) {
            return;
        }
        ((EditActivityView) this.view).scrollToClip(0, 0L, true);
        // The timeline scrolls to the start before the player replays, so both show position zero.
        replayFromStart();
    }

    public void releasePlayer() {
        // Only the first call after a restore tears down. Repeated calls from processDestroy,
        // onFinishActivity, saveVideo and release skip this block.
        if (!this.released) {

            this.released = true;
            progressNotifier.unregister(positionListener);
            if (videoPlayer != null) {
                videoPlayer.release();
            }
            ((EditActivityView) this.view).setTimelineEnabled(false);
            ((EditActivityView) this.view).setPlayButtonEnabled(false);
            editStateManager.setSelectedItem(null);
        }
        // This runs on every call, including repeats, because it sits outside the guard.
        updateFrameExtractor();
    }

    /**
     * Order matters: the timeline, then the player clips, then the audio, then the view state, and
     * only then is the frame drawn.
     */
    public void restoreVideoState() {
        // Clearing the flag first lets a later releasePlayer tear down again.
        this.released = false;
        AppLogger.logError(getTag(), "restoreVideoState");
        // onCreate and the save-error path also call registerListeners before they get here.
        registerListeners();
        ((EditActivityView) this.view).setTrackVisible(true);
        // restoreTimeline scrolls to currentClipIndex, and restorePlayerClips seeks to the start
        // of that clip after re-adding every clip.
        restoreTimeline(this.currentClipIndex);
        restorePlayerClips(this.currentClipIndex);
        restoreAudioClips(this.currentClipIndex);
        restoreViewState();
        reloadCurrentClips();
        // A render is requested last, so the first drawn frame shows the rebuilt clips, audio and
        // view state.
        this.videoPlayer.requestRender();
    }

    /**
     * Non-pro users fail as soon as ProStatusManager reports pro content in the project. With no clips, it passes unless
     * the intent asks for file selection. With clips, every clip's file and background must exist.
     */
    protected boolean M() {
        boolean proUser = GooglePayChecker.isPurchased(this.context);
        if (!proUser) {
            if (ProStatusManager.getInstance().hasProContent()) {
                return false;
            }
        }

        if (this.clipManager.size() <= 0) {
            // Example: an intent whose Key.Show.File.Selection extra is true makes an empty
            // project fail, while a null intent or a false extra lets it pass.
            return ((EditActivityView) this.view).getIntent() == null || !((EditActivityView) this.view).getIntent().getBooleanExtra("Key.Show.File.Selection", false);
        }

        for (MediaClip clip : this.clipManager.getClips()) {
            // A clip fails when its own file is missing, or when it has a non-empty background
            // path whose file is missing. An empty background path never fails.
            if (!FileUtils.fileExists(clip.getPath()) || !(TextUtils.isEmpty(clip.getBackgroundPath()) || FileUtils.fileExists(clip.getBackgroundPath()))) {
                return false;
            }
        }
        return true;
    }

    public void addClip() {
        // When the 500 throttle reports true, the click is dropped before anything is logged or
        // paused.
        if (ActionThrottle.getInstance(500L).allowActionB()) {
            return;
        }

        AppLogger.logError(getTag(), "点击AddClip按钮");
        ReportLog.appendLog("VideoEditPresenter:btn_addClip");
        pause();
        ((EditActivityView) this.view).hideEditPanel();
        // The index is captured before getAppendClipIndex reads it just below.
        this.currentClipIndex = stopProgressUpdate();
        BundleBuilder builder = BundleBuilder.create();
        builder.put("Key.Current.Clip.Index", this.currentClipIndex);
        builder.put("Key.Append.Clip.Index", getAppendClipIndex());
        // The selection screen gets three values: the current index, the insert index and the
        // player position.
        builder.put("Key.Player.Current.Position", this.videoPlayer.getCurrentPosition());
        Bundle bundle = builder.build();


        ((EditActivityView) this.view).showVideoSelection(bundle);
    }

    /**
     * Order: a pending action closes first, then the audio menu, then the item selection.
     */
    public void resetMenuStates() {
        cancelPendingAction();
        onAudioDeselected();
        onItemDeselected();
    }

    public void deselectAudio() {
        audioClipManager.clearSelection();
    }

    /**
     * Hides menus with code 96 and shows the edit panel. showEditMenu forwards here.
     */
    public void resetToDefaultMenu() {
        ((EditActivityView) this.view).hideMenus(96);
        ((EditActivityView) this.view).showEditPanel();
    }

    @Override
    public void updatePlayButton() {
        updatePlayButton(this.videoPlayer.getState());
    }

    @Override
    public long getCurrentPosition() {
        return super.getCurrentPosition();
    }

    @Override
    public void resetPlayer() {
        super.resetPlayer();
    }

    @Override
    public int stopProgressUpdate() {
        // The view's current index wins when it is zero or above; only a negative value falls back
        // to the base class.
        if (((EditActivityView) view).getCurrentIndex() >= 0) {
            return ((EditActivityView) view).getCurrentIndex();
        }
        return super.stopProgressUpdate();
    }

    /**
     * The frame is drawn again 100 ms later, after the check re-registers clips.
     */
    public void recheckMediaFiles() {
        // The result is ignored; the render is posted whether or not anything was missing.
        checkMissingMedia();
        mainHandler.postDelayed(() -> videoPlayer.requestRender(), 100);
    }

    public boolean hasFirstClip() {
        return clipManager.getClip(0) != null;
    }

    /**
     * Insert position for a new clip. Example: at index 0 with the player before half of clip 0's
     * play duration, it returns 0, so the clip goes in front. An index outside 0..size()-1 appends
     * at size(). Otherwise the clip goes right after the current one.
     */
    public int getAppendClipIndex() {
        if (currentClipIndex == 0 && clipManager.getClip(0) != null && this.videoPlayer.getCurrentPosition() < (clipManager.getClip(0).getPlayDuration() / 2)) {
            return 0;
        } else if (currentClipIndex < 0 || currentClipIndex >= clipManager.size()) {
            return clipManager.size();
        }
        // Example: index 2 in a five-clip project gives 3, so the new clip lands right after clip
        // 2.
        return currentClipIndex + 1;
    }

    public MainMenuPresenter getMainMenuPresenter() {
        return this.audioPresenter;
    }

    public TimelineSnapPresenter getTimelineSnapPresenter() {
        return this.snapPresenter;
    }

    public TimelineMarker getTimelineMarker() {
        return this.timelinePresenter.createTrackCallback();
    }

    public ItemView.ItemListener getItemViewListener() {
        return this.effectPresenter.registerCloseDialogReceiver();
    }

    public double getOutputRatio() {
        // With clips, the first clip's ratio is used, not the project ratio. An empty project
        // falls back to clipManager.getRatio().
        return this.clipManager.size() > 0 ? this.clipManager.getClip(0).getRatio() : this.clipManager.getRatio();
    }

    public TimelineEventListener getTimelineEventListener() {
        return this.timelinePresenter.createTrackEventListener();
    }

    public TimelineSeekBar.TimelineListener getSeekBarListener() {
        return this.timelinePresenter.createSeekBarListener();
    }

    @Override
    public void refreshUi() {
        refreshPlayer();
    }

    public TrackLayoutRv.TrackLayoutListener getTrackLayoutListener() {
        return this.timelinePresenter.createTrackLayoutListener();
    }

    public VideoSecondaryMenuPresenter getVideoSecondaryMenuPresenter() {
        return this.textPresenter;
    }

    public void onItemDeselected() {
        // The effect manager's selection decides: a graphic selection clears the items and closes
        // the item menu, an effect selection only clears the items, and anything else does
        // nothing.
        if (editStateManager.isGraphicSelected()) {
            clearItemSelection();
            closeItemMenu();
        } else if (editStateManager.isEffectSelected()) {
            this.itemManager.clearSelection();
        }
    }

    public boolean isTimelineActive() {
        return timelinePresenter.isTrackScrolling();
    }

    public void closeItemMenu() {
        // Closes only when menu 4 or 8 is current; 12 is the sum of those two codes.
        if (((EditActivityView) view).getCurrentMenu() == 4 || ((EditActivityView) view).getCurrentMenu() == 8) {
            ((EditActivityView) view).hideMenus(12);
        }
    }

    /**
     * Only on a fresh start from a restore action: a player not in state 0 is released for a new
     * one and the case is reported.
     */
    private void releaseBusyPlayer(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState == null && isFromRestoreAction(intent)) {
            int state = this.videoPlayer.getState();
            if (state != 0) {
                this.videoPlayer.release();
                // The field is reassigned from VideoPlayer.getInstance() after the release, so
                // every later call uses the instance returned there.
                this.videoPlayer = VideoPlayer.getInstance();
                AppLogger.logError(getTag(), "The player is not idle, releasing the player, state=" + state);
                // The state goes into the exception message, so the crash report carries it.
                FirebaseCrashlytics.getInstance().recordException(new PlayerInitNotIdleException("Player state " + state));
            }
        }
    }

    /**
     * Each of these intent helpers treats a null intent as false and reads a boolean extra with a
     * default of false.
     */
    private boolean isFromResultPage(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Result.Page", false);
    }

    private boolean isFromShareAction(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Share.Action", false);
    }

    private boolean isRetrySaveVideo(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.Retry.Save.Video", false);
    }

    private void applyClipSettings(MediaClip clipInfo) {
        if (this.videoPlayer != null && clipInfo != null) {
            // The value returned by getClipDuration for the ratio type becomes the clip's ratio
            // and, if it differs, the project ratio as well.
            int ratioIndex = getRatioType();
            double speed = getClipDuration(ratioIndex);
            clipInfo.setRatio(speed);
            clipInfo.setRatioType(ratioIndex);
            // The project ratio is written only when it changes, narrowed to float.
            if (this.clipManager.getRatio() != speed) {
                this.clipManager.setRatio((float) speed);
            }
            // The layout is reset after the ratio change, so it matches the new ratio.
            clipInfo.resetLayout();
        }
    }

    /**
     * Rough output size in MB, doubled for headroom. The integer division of the total duration by
     * 1,000,000 happens first, so anything under one million adds only the fixed 10 MB, giving 20
     * MB. Example: a total of 60,000,000 and bitrate 4,000,000 gives 60 * (4000 + 128) * 1.2 / 1024 / 8
     * + 10 ≈ 46.3, rounded to 46, so 92 MB is required.
     */
    private boolean hasEnoughSpace(int videoBitRate) {
        // Estimated output size in MB
        long needSize = Math.round(this.clipManager.getTotalDuration() / 1000000L * (videoBitRate / 1000 + 128.0F) * 1.2F / 1024.0F / 8.0F + 10.0F) * 2;
        if (StorageUtils.hasEnoughSpace(AppUtils.getAppRootDir(this.context), needSize)) {
            return true;
        }
        // The dialog is posted through mainHandler rather than shown inline, and the method
        // returns false at once.
        this.mainHandler.post(() -> ((EditActivityView) this.view).showNoSpaceDialog(needSize));
        // Available bytes divided by 1048576 gives megabytes, matching the unit of needSize in the
        // log line.
        ReportLog.appendLog("NoEnoughSpace/NeededSpace=" + needSize + "M, AvailableSpace=" + (StorageUtils.getAvailableBytes(AppUtils.getAppRootDir(this.context)) / 1048576) + "M");
        return false;
    }

    /**
     * 4358 also rebuilds the player state, and 4868 is only logged, with no dialog. Any other code
     * gets a dialog whose first argument is true, and the save start code is reset to -1.
     */
    private void handleSaveError(int errorCode) {
        switch (errorCode) {
            // 4357 only shows the video-not-found dialog, with false as its first argument.
            case 4357:
                ((EditActivityView) this.view).showSaveErrorDialog(false, ((EditActivityView) this.view).getString(R.string.original_video_not_found), 4357);
                SaveFailureEvents.logFailure("SaveVideoVideoNotFound");
                break;
            case 4358:
                ((EditActivityView) this.view).showSaveErrorDialog(false, ((EditActivityView) this.view).getString(R.string.original_music_not_found), 4358);
                restoreVideoState();
                SaveFailureEvents.logFailure("SaveVideoFailedMusicNotFound");
                break;
            case 4868:
                SaveFailureEvents.logFailure("SaveVideoFailedNoSpace");
                break;
            default:
                ((EditActivityView) this.view).showSaveErrorDialog(true, ((EditActivityView) this.view).getString(R.string.video_convert_failed_hint2), errorCode);
                // The ffmpeg-mux log line is written only when that mode is on and the code isn't
                // 100.
                if (SaveSettings.shouldUseFfmpegMux(this.context) && errorCode != 100) {
                    ReportLog.appendLog("VideoSwitchToFfmpegMux");
                }
                // saveVideo writes the version code as the start code when a save begins; an
                // unexpected failure here puts it back to -1.
                Preferences.setSaveStartCode(this.context, -1);
                break;
        }
    }

    /**
     * Nothing happens without audio clips. The player's audio is replaced by the clips; clips whose
     * end passes the total duration go through AudioClipHelper with that bound.
     */
    private void restoreAudioClips(int containerDuration) {
        if (audioClipManager.getClipCount() == 0) {
            return;
        }
        // The player's tracks are cleared before the loop adds every managed audio clip back.
        videoPlayer.clearTracks();
        for (AudioClip audioClip : audioClipManager.getClips()) {
            videoPlayer.addAudioClip(audioClip);
            // Example: in a 10,000,000 project, a clip ending at 12,000,000 also goes through
            // AudioClipHelper with bound 10,000,000, while a clip ending at 9,000,000 is only
            // added.
            if (audioClip.getEndTime() > this.clipManager.getTotalDuration()) {
                AudioClipHelper.applyToPlayer(videoPlayer, audioClip, this.clipManager.getTotalDuration());
            }
        }
    }

    /**
     * Rebuilds the player's clips from clipManager in index order, then seeks to the start of the
     * clip whose index arrives as containerDuration. Any exception goes to consumerThrowable,
     * which shows a load error.
     */
    private void restorePlayerClips(int containerDuration) {
        try {
            videoPlayer.removeAllClips();
            int i = 0;
            for (MediaClip clip : clipManager.getClips()) {
                videoPlayer.addClip(clip, i);
                i++;
            }
            // Offset 0 with seek and state change both true, so both the picture and the player
            // state move to the clip's start.
            setPlaybackPosition(containerDuration, 0L, true, true);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError(getTag(), "restoreForPlayer failed: occur exception=" + e);
            consumerThrowable(e);
        }
    }

    /**
     * The edit panel is shown 100 ms after the timeline is rebuilt.
     */
    private void restoreTimeline(int position) {
        ((EditActivityView) this.view).showClips(this.clipManager.getClips());
        ((EditActivityView) this.view).scrollToClip(position, 0L, true);
        this.mainHandler.postDelayed(() -> ((EditActivityView) this.view).showEditPanel(), 100);
    }

    public void showHelp() {
        // Playback pauses before the help screen is asked for.
        this.videoPlayer.pause();
        BundleBuilder builder = BundleBuilder.create();
        builder.putInt("Key.QA.Title.Color", R.color.bg_tool_bar_color);
        builder.putInt("Key.QA.Background.Color", R.color.white_color);
        builder.putInt("Key.QA.Text.Color", R.color.white_color);
        Bundle bundle = builder.build();
        // The QA screen is requested through a FragmentLaunchParams event rather than opened
        // directly; its text and background use the same colour resource.
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(QAndAFragment.class, bundle, true, true));
    }

    public void updatePositionText(int currentState) {
        ((EditActivityView) this.view).refreshPreview();
        // Schedules the canvas-rect refresh for 500 later and replaces any refresh already
        // pending.
        refreshDelayed();
        // The current time comes from the player; the total-time text comes from getPosition.
        long time = this.videoPlayer.getCurrentPosition();
        ((EditActivityView) this.view).updateCurrentTimeText(TimeFormatUtils.formatClipTime(time));
        ((EditActivityView) this.view).updateTotalTimeText(TimeFormatUtils.formatClipTime(getPosition()));
    }

    private void consumerThrowable(Throwable throwable) {
        LogUtils.log("TesterLog-Video Load", "初始化视频失败！");
        AppLogger.logError(getTag(), "consumerThrowable: throwable exception:" + throwable);
        // A throwable that isn't a CodedException shows error 4101 and sends no crash report.
        if (!(throwable instanceof CodedException)) {
            ((EditActivityView) this.view).showLoadError(4101, VideoPlayerUtils.getErrorMessage(4101));
            return;
        }
        CodedException codedException = (CodedException) throwable;
        VideoLoadEvents.logLoadFailure(VideoPlayerUtils.getErrorMessage(codedException.getCode()));
        // Code 4353 only adds an extra tester log line; it goes through the same path as every
        // other coded error.
        if (codedException.getCode() == 4353) {
            LogUtils.log("TesterLog-Video Load", "初始化视频失败：获取视频相关信息失败");
        }
        CrashReporter.sendCrashReport(this.context, new Exception("Fake Exception:Failed to init:" + codedException.getCode()), false, null, false);
        ((EditActivityView) this.view).showLoadError(codedException.getCode(), VideoPlayerUtils.getErrorMessage(codedException.getCode()));
        // With clips present, playback and the timeline go back to clip 0 at offset 0, so a
        // half-loaded state isn't left on screen.
        if (this.clipManager.size() > 0) {
            setPlaybackPosition(0, 0L, true, true);
            ((EditActivityView) this.view).scrollToClip(0, 0L, true);
        }
    }

    /**
     * The clip is inserted at getAppendClipIndex(), which reads currentClipIndex and the player
     * position at call time. applyClipSettings then overrides the values set here with the
     * ratio-type-based ones.
     */
    private void addMediaClip(MediaClip clip) {
        clipManager.setOriginalModeRatio(clip.getClipRatio());
        clip.setRatio(clipManager.getRatio());
        clip.setRatioType(getRatioType());
        clip.setPositionMode(3);
        clip.setBackgroundType(Preferences.getBackgroundType(context));
        clip.resetLayout();
        // The canvas is resized for the view's ratio index before the clip is inserted.
        setClipRatio((float) clipManager.getRatio());

        clipManager.addClip(getAppendClipIndex(), clip);

        applyClipSettings(clip);
    }

    public void cancelPendingAction() {
        // Only menu 32 counts as pending. The edit panel is shown before that menu is hidden.
        if (((EditActivityView) this.view).getCurrentMenu() == 32) {
            ((EditActivityView) this.view).showEditPanel();
            ((EditActivityView) this.view).hideMenus(32);
        }
    }

    @Override
    public void setSelectedItem(int index) {
        super.setSelectedItem(index);
    }

    public void refreshDelayed() {
        // Acts as a debounce: each call removes the pending runnable and posts it again. Example:
        // three calls 100 apart run updateCanvasRect once, 500 after the last call.
        this.mainHandler.removeCallbacks(this.refreshRunnable);
        this.mainHandler.postDelayed(this.refreshRunnable, 500);
    }

    @Override
    public void setProgress(long ms) {
        super.setProgress(ms);
    }

    @Override
    public void setSelectedIndexes(List<Integer> indexList) {
        super.setSelectedIndexes(indexList);
    }

    public void clearItemSelection() {
        this.itemManager.clearSelection();
        ((EditActivityView) this.view).clearSelection();
    }

    private boolean shouldRestoreState(Intent intent, Bundle bundle) {
        // Restoring wins when there is a saved bundle, or when the intent comes from the result
        // page or a restore action. It is checked before file selection in handleIntent.
        return (bundle != null ? true : false) || isFromResultPage(intent) || isFromRestoreAction(intent);
    }

    public void onAudioDeselected() {
        // Acts only while menu 2 or 128 is current; 130 is the sum of those two codes.
        if (((EditActivityView) this.view).getCurrentMenu() == 2 || ((EditActivityView) this.view).getCurrentMenu() == 128) {
            audioClipManager.clearSelection();
            ((EditActivityView) this.view).hideMenus(130);
            ((EditActivityView) this.view).setEmptyStateVisible(false);
            ((EditActivityView) this.view).setTrackVisible(true);
        }
    }

    public void stopVoiceRecord() {
        // Acts only while menu 2 is current, clearing the audio selection and hiding the audio
        // seek bar.
        if (((EditActivityView) this.view).getCurrentMenu() == 2) {
            audioClipManager.clearSelection();
            ((EditActivityView) this.view).hideAudioSeekBar();
        }
    }

    public void setPlaybackStopped(boolean stopped) {
        // setSeeking forwards here, so a seek from a sub-presenter sets this base-class flag.
        this.playbackStopped = stopped;
    }

    /**
     * Returns early when the editor isn't loaded, leaving the sub-presenters uncreated.
     * releaseBusyPlayer must run before registerListeners().
     */
    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle outSaveInstanceState) {
        super.onCreate(intent, bundle, outSaveInstanceState);
        if (!isEditorLoaded()) {
            ((EditActivityView) view).showStartPage();
            return;
        }
                        releaseBusyPlayer(intent, outSaveInstanceState);
        registerListeners();
        // Every create clears the save-in-progress flag and the stored save result.
        SaveTracker.setSaving(this.context, false);
        SaveSessionHelper.clearSaveResult(this.context);
        this.videoExtractor = VideoFrameManager.getInstance();
        if (this.videoExtractor != null) {
            this.videoExtractor.init(this.context);
        }
        initSubPresenters();
        // The save result is cleared again after the sub-presenters exist.
        SaveSessionHelper.clearSaveResult(this.context);
    }

    private boolean isFromRestoreAction(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Restore.Action", false);
    }

    /**
     * Both flags are set together. Ending export runs the full processDestroy() teardown, which also clears the
     * sub-presenter list. The view's ad loading runs one second later in either case.
     */
    public void setExporting(boolean isExporting) {
        exporting = exportStarted = isExporting;
        if (isExporting) {
            // When exporting starts, onFinishActivity releases the player and clears the handler,
            // with showMainScreen as its action.
            onFinishActivity(() -> ((EditActivityView) this.view).showMainScreen());
        } else {
            processDestroy();
            ((EditActivityView) view).showMainScreen();
        }
        // The ad loading call is posted through ThreadUtils with a delay of 1000, the millisecond
        // form of one second.
        ThreadUtils.postDelayed(() -> ((EditActivityView) view).showAdLoading(), TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * A negative index is stored as 0, so onRestoreInstanceState always restores a usable index.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.currentClipIndex = stopProgressUpdate();
        if (this.currentClipIndex < 0) {
            this.currentClipIndex = 0;
        }
        outState.putInt("mCurrentClipIndex", this.currentClipIndex);
    }

    @Override
    public void updateTimeline(long position, boolean seekVideo, boolean changeState) {
        super.updateTimeline(position, seekVideo, changeState);
    }

    public void reloadClips(List<Integer> indexList) {
        super.reloadClips(indexList);
    }

    /**
     * Checks run in a fixed order: free space first, then missing media, then M() (pro content
     * without the membership opens the subscribe screen), then the temp path on devices where
     * DeviceUtils.isAndroidQOrLater() holds. The player is released only after all of them pass,
     * so a refused save leaves playback untouched. A true return only means the background export
     * was started.
     */
    public boolean saveVideo(int videoSize, int videoWidth, int videoHeight, int bitRate) {
        // The save dialog is dismissed only on a space failure. The other refusals show their own
        // dialogs or the subscribe screen.
        if (!hasEnoughSpace(bitRate)) {
            ((EditActivityView) this.view).dismissSaveDialog();
            return false;
        } else if (checkMissingMedia()) {
            return false;
        } else if (!M()) {
            SubscribeProLauncher.show(((EditActivityView) this.view).getActivity(), "pro_save");
            return false;
        } else {
            String temp = SaveUtils.getVideoOutputPath(this.context);
            if (DeviceUtils.isAndroidQOrLater()) {
                // On devices where the check holds, a null Uri from inserting the output path
                // stops the save before the player is released.
                if (PathUtils.insertVideoUri(this.context, temp) == null) {
                    return false;
                }
            }
            releasePlayer();
            // The interstitial shown after the save is asked for while the export runs.
            processPreloadAd();
            new VideoSaveReport().reportSaveEvents(this.context);
            SaveTracker.markSaveStarted(this.context);
            // The app version code is stored as the save start code; handleSaveError puts it back
            // to -1 on unexpected failures.
            Preferences.setSaveStartCode(this.context, AppUtils.getVersionCodeCompat(this.context));
            // The workspace save starts with a null callback before the export begins.
            saveWorkspaceAsync(null);
            // The export is built on the background scheduler and its result is handled on the
            // main-thread scheduler. The error branch rebuilds the player from VideoPlayer.getInstance(),
            // restores the timeline and the listener, and seeks back to restorePositionUs.
            Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
                // buildExportVideo's return value is the only item emitted; no onComplete is sent.
                emitter.onNext(VideoEditPresenter2.this.buildExportVideo(temp, videoSize, videoWidth, videoHeight, bitRate));
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                SaveSettings.clearSaveInProgress(VideoEditPresenter2.this.context);
                // handleSaveResult throws CodedException for codes it doesn't handle, and RxJava 2
                // routes a throw from the onNext lambda to the error lambda below, which then runs
                // handleSaveError with that code.
                ReportLog.appendLog("VideoEditActivity::saveVideo result:" + String.valueOf(integer));
                VideoEditPresenter2.this.handleSaveResult(integer);
            }, throwable -> {
                AppLogger.logError("VideoEditPresenter", AppUtils.stackTraceToString(throwable));
                ((EditActivityView) VideoEditPresenter2.this.view).dismissSaveDialog();
                SaveTracker.markSaveFailed(VideoEditPresenter2.this.context);
                if (throwable instanceof CodedException) {
                    VideoEditPresenter2.this.handleSaveError(((CodedException) throwable).getCode());
                } else {
                    CrashReporter.sendCrashReport(VideoEditPresenter2.this.context, throwable, false, null, false);
                    SaveResultEvents.logFailure(throwable.getMessage());
                }
                VideoEditPresenter2.this.registerListeners();
                // The player field is reassigned before restoreVideoState reads it.
                videoPlayer = VideoPlayer.getInstance();
                VideoEditPresenter2.this.restoreVideoState();
                // Two events go out on appSettings: the save failure first, then the restored
                // edit.
                appSettings.post(new SaveFailedEvent());
                appSettings.post(new EditRestoredEvent());
                progressNotifier.register(((EditActivityView) VideoEditPresenter2.this.view).getPlayerContainer(), VideoEditPresenter2.this.positionListener);
                ((EditActivityView) VideoEditPresenter2.this.view).dismissSaveDialog();
                // restorePositionUs is a base-class field; the timeline and the video both seek to
                // it.
                updateTimeline(restorePositionUs, true, true);

            });
            return true;
        }
    }

    public void handleIntent(Intent intent, Bundle extras) {
        // The retry prompt doesn't depend on which branch below is taken.
        if (isRetrySaveVideo(intent)) {
            ((EditActivityView) this.view).showRetrySave();
        }
        if (shouldRestoreState(intent, extras)) {
            // Recreated after the process died: the managers are empty, the saved workspace holds the project.
            BaseWorkspace workspace = createWorkspace();
            // The workspace is opened only when there is a saved bundle and isNeedRestoreFromGc
            // holds.
            if (extras != null && workspace.isNeedRestoreFromGc(mContext)) {
                workspace.openWorkspace();
                // The audio is restored after the clips that laid out the strip, and tells it nothing.
                ((EditActivityView) this.view).refreshAudioTrack();
            }
            restoreVideoState();
            // A non-negative restore position is used once and then set back to -1, so a later
            // restore doesn't seek to it again.
            if (restorePositionUs >= 0) {
                AppLogger.logError(getTag(), getTag() + "-mRestorePositionUs=" + restorePositionUs);
                updateTimeline(restorePositionUs, true, true);
                setRestorePosition(-1);
            }
        } else if (shouldShowFileSelection(intent)) {
            startNewProject();
            ((EditActivityView) this.view).showVideoSelection((Bundle) null);
        } else {
            // Any other intent loads the file named by Key.File.Path with mode -1.
            Uri uri = getFileUri(intent);
            loadMediaFile(uri, -1);
        }
    }

    /**
     * A new project starts empty, with a draft file of its own named at once (the GIF stickers are
     * kept under it); the last project's draft stays as it was saved.
     */
    private void startNewProject() {
        createWorkspace().reset();
        createWorkspace();
        // Each manager is restored from null, and after that the player drops all of its clips and
        // tracks.
        clipManager.restore(null);
        itemManager.restoreItems(mContext, null);
        audioClipManager.restore(null);
        cacheManager.restore(null);
        videoPlayer.removeAllClips();
        videoPlayer.clearTracks();
    }

    private Uri getFileUri(Intent intent) {
        // A non-null intent is always parsed, whatever the extra holds.
        return intent != null ? Uri.parse(intent.getStringExtra("Key.File.Path")) : null;
    }

    /**
     * Non-positive sizes are reported and leave the previous rect in AppGlobals.renderRect unchanged.
     */
    public void setRenderSize(int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            Exception e = new RenderSizeIllegalException("Render size illegal, width=" + videoWidth + ", height=" + videoHeight);
            AppLogger.logError(getTag(), e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        AppGlobals.renderRect.set(0, 0, videoWidth, videoHeight);
    }

    public void pause() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void seekAndUpdate(int videoWidth) {
        super.seekAndUpdate(videoWidth);
    }

    private boolean isLongSharedVideo(Intent intent, long durationUs) {
        // Example: TimeUnit.MINUTES.toMicros(3) is 180,000,000, so a share-action intent with a
        // video of exactly three minutes qualifies.
        return isFromShareAction(intent) && durationUs >= TimeUnit.MINUTES.toMicros(3L);
    }

    /**
     * When replacing (index != -1), the new clip's cut end is cut by how much its duration exceeds
     * the old clip's. Example: new duration 5 and old duration 3 lowers the cut end by 2. The old clip leaves both the
     * manager and the player before the new one is added.
     */
    public void addAudioClip(ItemIndexPair event) {
        if (event.item != null) {
            int replaceIndex = event.index;
            if (replaceIndex != -1) {
                AudioClip oldClip = audioClipManager.getClip(replaceIndex);
                // The cut end is lowered only when the new clip's duration is at least the old
                // clip's.
                if (event.item.getDuration() >= oldClip.getDuration()) {
                    VideoClip newClip = event.item;
                    newClip.cutEndTime -= newClip.getDuration() - oldClip.getDuration();
                }
                audioClipManager.clearSelection();
                audioClipManager.removeClip(oldClip);
                videoPlayer.removeAudioClip(oldClip);
            }
            // A negative start time is replaced by the player position, never below 0.
            fixClipStartTime(event.item);
            audioClipManager.addClip(event.item);
            videoPlayer.addAudioClip(event.item);
            // Selection is delayed by 250 on low-end devices and by 350 on others.
            if (DeviceUtils.isLowEndDevice()) {
                mainHandler.postDelayed(() -> audioClipManager.selectClip(event.item), 250L);
            } else {
                mainHandler.postDelayed(() -> audioClipManager.selectClip(event.item), 350L);
            }
            refreshUi();
            if (event.index != -1) {
                // Example: a start of 7,500,000 that falls in clip 1, which starts at 5,000,000,
                // gives offset 2,500,000 for the scroll and the seek.
                long startTime = event.item.getStartTime();
                int clipIndex = clipManager.getClipIndex(startTime);
                long offset = startTime - clipManager.getClipStartTime(clipIndex);
                ((EditActivityView) this.view).scrollToClip(clipIndex, offset, false);
                setPlaybackPosition(clipIndex, offset, true, true);
                mainHandler.postDelayed(() -> ((EditActivityView) this.view).refreshTrackLayout(), 200L);
            }
        }
        // Runs even when event.item is null. AudioSelectionFragment is checked first, and only one
        // fragment is removed, 100 later.
        if (((EditActivityView) this.view).isShowFragment(AudioSelectionFragment.class)) {
            mainHandler.postDelayed(() -> ((EditActivityView) this.view).removeFragment(AudioSelectionFragment.class), 100L);
        } else if (((EditActivityView) this.view).isShowFragment(EffectWallFragment.class)) {
            mainHandler.postDelayed(() -> ((EditActivityView) this.view).removeFragment(EffectWallFragment.class), 100L);
        }
    }

    private boolean shouldShowFileSelection(Intent intent) {
        // False while VideoSelectionFragment is already shown, so file selection doesn't open
        // twice.
        return !((EditActivityView) this.view).isShowFragment(VideoSelectionFragment.class) && intent != null
                && intent.getBooleanExtra("Key.Show.File.Selection", false);
    }

    /**
     * The tracks are shown only while the player is in state 0.
     */
    public void loadMediaFile(Uri uri, int mode) {
        setRestorePosition(-1);
        if (videoPlayer.getState() == 0) {
            ((EditActivityView) this.view).setTrackVisible(true);
        }
        new MediaFileLoader(this.context, new MediaFileLoader.Callback() {
            @Override
            public boolean onFileInfoLoaded(VideoFileInfo info) {
                // Images get 4.0 as both duration and start offset.
                if (info.isImage()) {
                    info.setDurationSeconds(4.0);
                    info.setStartOffsetSeconds(4.0);
                }
                boolean unsupported = false;
                // A match against any entry of SupportedFormats.EXTENSIONS marks the file as unsupported
                // and rejects it.
                for (String format : SupportedFormats.EXTENSIONS) {
                    // The comparison ignores case, and the loop checks every entry without
                    // breaking early.
                    if (format.equalsIgnoreCase(AppUtils.getFileExtension(info.getPath()))) {
                        unsupported = true;
                    }
                }
                if (unsupported) {
                    AppUtils.showToast((Context) VideoEditPresenter2.this.context,
                            (CharSequence) VideoEditPresenter2.this.context.getResources().getString(R.string.file_not_support));
                    ((EditActivityView) VideoEditPresenter2.this.view).showEmptyState();
                    return false;
                }
                // The duration is scaled by 1e6 to the microsecond unit that isLongSharedVideo compares
                // against.
                if (VideoEditPresenter2.this.isLongSharedVideo(((EditActivityView) VideoEditPresenter2.this.view).getIntent(), (long) (info.getDurationSeconds() * 1E06))) {
                    ((EditActivityView) VideoEditPresenter2.this.view).updateMediaUri(Uri.fromFile(new File(info.getPath())), VideoEditPresenter2.this.stopProgressUpdate(), VideoEditPresenter2.this.getAppendClipIndex());
                    // The long shared file goes to updateMediaUri with the current index and the
                    // insert index, and this loader stops.
                    return false;
                }
                return true;
            }

            @Override
            public void onClipCreated(MediaClip clip) {
                // A clip arriving while the activity finishes is dropped.
                if (((EditActivityView) VideoEditPresenter2.this.view).isFinishing()) {
                    return;
                }
                VideoEditPresenter2.this.addMediaClip(clip);
            }

            // The clip is selected and its index passed to setSelectedItem before the state is
            // rebuilt.
            @Override
            public void onClipInitialized(MediaClip clip) {
                // The clip is selected by object, then by its index in clipManager.
                VideoEditPresenter2.this.clipManager.setSelectedClip(clip);
                BaseVideoPresenter presenter = VideoEditPresenter2.this;
                presenter.setSelectedItem(presenter.clipManager.indexOf(clip));
                ((EditActivityView) VideoEditPresenter2.this.view).updateTotalTimeText(TimeFormatUtils.formatClipTime(VideoEditPresenter2.this.getPosition()));
                VideoEditPresenter2.this.restoreVideoState();
                ((EditActivityView) VideoEditPresenter2.this.view).refreshTrackLayout();
            }

            @Override
            public void onLoadFailed(int errorCode) {
                if (((EditActivityView) VideoEditPresenter2.this.view).isFinishing()) {
                    return;
                }
                ((EditActivityView) VideoEditPresenter2.this.view).showLoadError(errorCode, VideoPlayerUtils.getErrorMessage(errorCode));
                if (VideoEditPresenter2.this.clipManager.size() > 0) {
                    VideoEditPresenter2.this.setPlaybackPosition(0, 0L, true, true);
                    ((EditActivityView) VideoEditPresenter2.this.view).scrollToClip(0, 0L, true);
                }
            }

            @Override
            public void onLoadStart() {
            }
        }, mode).load(uri);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // A bundle without the key gives 0.
        this.currentClipIndex = outState.getInt("mCurrentClipIndex", 0);
    }

    /**
     * Same teardown as processDestroy() for the player and the handler, without touching sub-presenters.
     */
    @Override
    public void onFinishActivity(Runnable action) {
        super.onFinishActivity(action);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (this.videoPlayer == null) {
            AppLogger.logError(getTag(), "destroy failed: mVideoPlayer == null");
            return;
        }
        releasePlayer();
    }

    private void handleSaveResult(Integer result) {
        ((EditActivityView) this.view).dismissSaveDialog();
        // -201 is the value buildExportVideo returns when the parameters were built.
        switch (result) {
            case -201:
                // Clip state and the save time are stored before the result page opens with
                // savedVideoInfo.
                clipManager.saveClipState();
                Preferences.setLastSaveTime(this.context, System.currentTimeMillis());
                ((EditActivityView) this.view).showResultPage(this.savedVideoInfo);
                return;
            case 6403:
                ((EditActivityView) this.view).showSaveErrorDialog(false, this.context.getString(R.string.original_video_not_found), 6403);
                return;
            case 6404:
                ((EditActivityView) this.view).showSaveErrorDialog(false, this.context.getString(R.string.original_music_not_found), 6404);
                return;
            default:
                SaveResultEvents.logResult(result.intValue());
                // 4868 is reported only when available bytes are zero or less; every other
                // unhandled code is always reported.
                if (result.intValue() != 4868 || StorageUtils.getAvailableBytes(AppUtils.getAppRootDir(this.context)) <= 0L) {
                    CrashReporter.sendCrashReport(context, new Exception("Fake Exception:Failed to init:" + result), false, null, false);
                }
                // The throw reaches the error lambda in saveVideo, where the player is rebuilt.
                throw new CodedException(result.intValue());
        }
    }

    /**
     * State 3 (playing) makes the items unselectable and stops the extractor, then returns before
     * the current-time update. Every other state makes them selectable.
     */
    @Override
    public void onRectChanged(int state, int extra, int arg1, int arg2) {
        super.onRectChanged(state, extra, arg1, arg2);
        if (state == 3) {
            itemManager.setSelectable(false);
            if (this.videoExtractor != null) {
                this.videoExtractor.release();
            }
            ((EditActivityView) this.view).updatePosition(this.videoPlayer.getCurrentPosition());
            return;
        }
        itemManager.setSelectable(true);
        // Besides making the items selectable, state 2 also clears the view's selection.
        if (state == 2) {
            ((EditActivityView) this.view).clearSelection();
        }
        ((EditActivityView) this.view).updatePosition(this.videoPlayer.getCurrentPosition());
        // A screen that has turned the updates off holds a clip alone, whose time is not the project's.
        if (this.videoPlayer.isUpdateEnabled()) {
            ((EditActivityView) this.view).setCurrentTime(this.videoPlayer.getCurrentPosition());
        }
    }

    private void selectItem(ItemIndexHolder event) {
        this.itemManager.selectIndex(event.index);
    }

    @Override
    public void setPlaybackPosition(int clipIndex, long offsetUs, boolean seekVideo, boolean changeState) {
        super.setPlaybackPosition(clipIndex, offsetUs, seekVideo, changeState);
    }

    /**
     * Option sets depend on the item's start relative to the total duration and on the playhead. A
     * playhead exactly at the item's start or end counts as outside the item.
     */
    public void refreshItemMenu(BaseItem item) {
        long currentPositionUs = this.videoPlayer.getCurrentPosition();
        if (ItemTypeUtils.isTextItem(item)) {
            // Example: an item from 2,000,000 to 5,000,000 with the playhead at 5,000,000 counts
            // as outside and gets only 54, while a playhead at 3,000,000 gets an empty set.
            if (item.getStartTime() >= this.clipManager.getTotalDuration()) {
                this.itemPresenter.refreshTextMenu(50, 48, 54);
            } else if (currentPositionUs <= item.getStartTime() || currentPositionUs >= item.getEndTime()) {
                this.itemPresenter.refreshTextMenu(54);
            } else {
                this.itemPresenter.refreshTextMenu(new int[0]);
            }
        } else if (ItemTypeUtils.isEmojiStickerOrAnimation(item)) {
            if (item.getStartTime() >= this.clipManager.getTotalDuration()) {
                this.itemPresenter.refreshStickerMenu(51, 52, 53, 48, 50, 54);
            } else if (currentPositionUs <= item.getStartTime() || currentPositionUs >= item.getEndTime()) {
                this.itemPresenter.refreshStickerMenu(54);
            } else {
                this.itemPresenter.refreshStickerMenu(new int[0]);
            }
        }
    }

    public void setClipRatio(float speed) {
        // The canvas is sized for the view's ratio index first. The project ratio is compared as a
        // double and written only when it differs.
        updateCanvasSize(((EditActivityView) view).getRatioIndex(), speed);
        if (this.clipManager.getRatio() != ((double) speed)) {
            this.clipManager.setRatio(speed);
        }
    }

    @Override
    public void onSeek(long ms) {
        super.onSeek(ms);
    }

    @Override
    public void setSelectedClip(int x, int y) {
        setSurface(x, y);
    }

    public void handleMenuRequest(AppCompatActivity activity, RequestArgs listener) {
        VideoMenuPresenter videoMenuPresenter = this.musicPresenter;
        // Ignored when the sub-presenter was never created.
        if (videoMenuPresenter != null) {
            videoMenuPresenter.processSwitchMenuEvent(listener);
        }
    }

    public boolean processActivityResult(BaseActivity baseActivity, int requestCode, int resultCode, Intent data, Uri uri) {
        AppLogger.logError(getTag(), "processActivityResult start");
        ReportLog.appendLog("ImageSelector:onActivityResult:" + requestCode + ", resultCode=" + resultCode + ", Intent=" + data);
        // Returns true for any non-null activity, whether or not the music result was accepted.
        if (baseActivity == null) {
            AppLogger.logError(getTag(), "processActivityResult failed: activity == null");
            return false;
        }
        if (requestCode == 4096) {
            processMusicResult(baseActivity, requestCode, resultCode, data);
        }
        return true;
    }

    private boolean processMusicResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A result code of 0 stops here before anything is logged.
        if (resultCode == 0) {
            return false;
        }
        if (requestCode != 4096) {
            AppLogger.logError(getTag(), "processSelectedMusicResult failed: requestCode != MessageDef.SELECT_PHOTO_REQUEST_CODE");
            return false;
        } else if (resultCode != -1 && audioClipManager.getClipCount() > 0) {
            AppLogger.logError(getTag(), "processSelectedMusicResult failed: resultCode != Activity.RESULT_OK");
            return false;
        } else if (data == null) {
            AppLogger.logError(getTag(), "processSelectedMusicResult failed: data == null");
            Toast.makeText(activity, R.string.open_music_failed_hint, 0).show();
            return false;
        } else {
            Uri uri = data.getData();
            if (uri == null) {
                AppLogger.logError(getTag(), "processSelectedMusicResult failed: uri == null");
                Toast.makeText(activity, R.string.open_music_failed_hint, 0).show();
                return false;
            }
            try {
                // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION. A failure to grant it is only
                // printed, and the add goes on.
                activity.grantUriPermission(this.context.getPackageName(), uri, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLogger.logError(getTag(), "onActivityResult uri:" + uri.toString());
            addMusicFromUri(uri);
            return true;
        }
    }

    @SuppressLint({"CheckResult"})
    private void addMusicFromUri(Uri uri) {
        // When the Uri resolves to an existing file, it loads directly through MusicLoader with
        // index 0. Otherwise the Uri is copied into the sound directory in the background.
        String path = AppUtils.getPathFromUri(this.context, uri);
        if (FileUtils.fileExists(path)) {
            LogUtils.log("TesterLog-Music", "从媒体库里选取音乐：" + path);
            this.audioLoader.load(this.context, 0, path, this.audioLoadCallback);
            return;
        }
        Observable.create((ObservableOnSubscribe<VideoClipInfo>) emitter -> {
            boolean downloadResult;
            String fileName = MusicLoader.getFileName(uri.toString());
            String musicPath = AppUtils.getSoundDir(VideoEditPresenter2.this.context) + File.separator + fileName;
            // A file already copied under the sound directory with the same name is used again,
            // not copied a second time.
            if (FileUtils.fileExists(musicPath) || AppUtils.copyUriToFile((Context) VideoEditPresenter2.this.context, uri, musicPath)) {
                downloadResult = true;
            } else {
                downloadResult = false;
            }
            VideoClipInfo ffmpegInfo = MusicLoader.getAudioInfo(VideoEditPresenter2.this.context, musicPath);
            AppLogger.logError(VideoEditPresenter2.this.getTag(), "Download cloud audio to local, result=" + downloadResult);
            if (!downloadResult) {
                emitter.onError(new CodedException(4106, "ERROR_DOWNLOAD_MUSIC_FAILED"));
            } else if (ffmpegInfo == null) {
                emitter.onError(new CodedException(4107, "ERROR_GET_AUDIO_FILE_INFO_FAILED"));
            } else if (!AudioClipHelper.isSupportedCodec(ffmpegInfo.getCodec())) {
                emitter.onError(new CodedException(4108, "ERROR_UNSUPPORTED_AUDIO_FORMAT"));
            }
            // Only a positive duration produces a value for the subscriber.
            if (ffmpegInfo != null && (long) ffmpegInfo.getDuration() > 0L) {
                // AAC audio is converted to ".mp4", first through MusicLoader.extractAudio and then a
                // second time if no file appeared.
                if (StringUtils.containsIgnoreCase(ffmpegInfo.getCodec(), "aac")) {
                    String convertedPath = MusicLoader.extractAudio(VideoEditPresenter2.this.context, musicPath, ".mp4");
                    if (!FileUtils.fileExists(convertedPath)) {
                        convertedPath = MusicLoader.extractAudio(VideoEditPresenter2.this.context, musicPath, ".mp4");
                    }
                    if (!FileUtils.fileExists(convertedPath)) {
                        emitter.onError(new CodedException(4109, "ERROR_AUDIO_CONVERT_FAILED"));
                    } else {
                        emitter.onNext(MusicLoader.getAudioInfo(VideoEditPresenter2.this.context, convertedPath));
                    }
                } else {
                    emitter.onNext(ffmpegInfo);
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(videoClipInfo -> {
            AppLogger.logError(VideoEditPresenter2.this.getTag(), "从媒体库里选取音乐：" + uri.toString());
            // The title comes from buildAudioTitle and the audio index is 0.
            VideoEditPresenter2.this.useAudio(videoClipInfo, VideoEditPresenter2.this.buildAudioTitle(videoClipInfo), 0);
        }, throwable -> {
            // Any error, coded or not, shows the same open-music-failed prompt.
            AppLogger.logErrorWithError(VideoEditPresenter2.this.getTag(), "Download music failed", throwable);
            ((EditActivityView) VideoEditPresenter2.this.view).showPrompt(true, VideoEditPresenter2.this.context.getResources().getString(R.string.open_music_failed_hint), 0);
        }, () -> {
        });
    }

    private String buildAudioTitle(VideoClipInfo videoClipInfo) {
        // A null info or an empty path gives null, and useAudio then takes a title from the path.
        if (videoClipInfo == null || TextUtils.isEmpty(videoClipInfo.getPath())) {
            return null;
        }
        return StringUtils.extractTruncatedSegment(File.separator, videoClipInfo.getPath(), ".", 5);
    }

    private void fixClipStartTime(AudioClip audioClip) {
        // Example: a start of -1 with the player at 3,000,000 becomes 3,000,000.
        if (audioClip.getStartTime() < 0) {
            audioClip.startTime = Math.max(0L, videoPlayer.getCurrentPosition());
        }
    }

    /**
     * Rejects a null info, a non-positive duration and a missing file. Without a tag, the title comes
     * from the file path.
     */
    private void useAudio(VideoClipInfo videoClipInfo, String audioTag, int audioIndex) {
        if (videoClipInfo == null || (long) videoClipInfo.getDuration() <= 0L || !FileUtils.fileExists(videoClipInfo.getPath())) {
            AppLogger.logError(getTag(), "use audio failed," + videoClipInfo);
            ((EditActivityView) this.view).showPrompt(true, this.context.getResources().getString(R.string.open_music_failed_hint), 0);
            return;
        }
        FavoriteAlbum audioInfo = new FavoriteAlbum();
        audioInfo.filePath = videoClipInfo.getPath();
        audioInfo.name = TextUtils.isEmpty(audioTag) ? StringUtils.extractSegment(File.separator, videoClipInfo.getPath(), ".") : audioTag;
        audioInfo.audioType = 0;
        // The duration is stored as formatted clip time, not as a number.
        audioInfo.duration = TimeFormatUtils.formatClipTime((long) videoClipInfo.getDuration());
        AppLogger.logError(getTag(), "使用音乐：" + videoClipInfo.getPath());
        // The album goes out as an EntityLabel event with an empty second argument.
        EventBusUtils.getInstance().post(new EntityLabel(audioInfo, ""));
    }

    /**
     * Returns -201 when the save parameters were built, or the CodedException's code when building
     * failed; 1 is only an internal marker. VideoEditor.resetSaveState() and the parameter
     * persistence run in both cases. Stale ".h264" and ".h" files next to the output path are
     * deleted only on success.
     */
    private int buildExportVideo(String outputPath, int videoSize, int videoWidth, int videoHeight, int bitRate) {
        AppLogger.logError(getTag(), "videoSize = [" + videoSize + "], videoWidth = [" + videoWidth + "], videoHeight = [" + videoHeight + "], bitRate = [" + bitRate + "]");
        int result;
        // The flags are set before building: save in progress, the stored result removed, ffmpeg
        // mux when plain muxing isn't allowed or is forced, and GPU compatibility.
        SaveSettings.markSaveInProgress(this.context);
        Preferences.getPreferences(this.context).edit().remove("saveVideoResult").apply();
        SaveSettings.setUseFfmpegMux(this.context, !Preferences.canMuxWithoutFfmpeg(this.context) || Preferences.shouldForceFfmpegMux(this.context));
        SaveSettings.setGpuCompatible(this.context, AppUtils.isGpuCompatible(this.context));
        AppLogger.logError(getTag(), "saveVideo");
        try {
            ImageSize outputSize = SaveParamsHelper.getOutputSize(this.context, videoWidth, videoHeight, getOutputRatio());
            // The last argument has a floor of 1024, whatever Preferences.getSaveMaxTextureSize() holds.
            SaveParamsBuilder builder = new SaveParamsBuilder(this.context, new ClipInfoConverter().toSaveClips(this.clipManager.getClips(), outputSize), audioClipManager.getClips(), this.clipManager.getTotalDuration(), GraphicItemManager.getInstance(this.context).getItems(), FilterHelper.getInstance(this.context).getEffectClips(), Math.max(Preferences.getSaveMaxTextureSize(this.context), 1024));
            builder.setOutputPath(outputPath);
            builder.setVideoWidth(videoWidth);
            builder.setVideoHeight(videoHeight);
            // The builder takes the bitrate divided by 1000. Example: 4,000,000 becomes 4000.
            builder.setBitRate(bitRate / 1000);
            this.savedVideoInfo = builder.build();
            result = 1;
        } catch (CodedException e) {
            e.printStackTrace();
            result = e.getCode();
        }
        VideoEditor.resetSaveState();

        SaveParamsHelper.save(this.context, this.savedVideoInfo, true);
        if (this.savedVideoInfo != null) {
            // The duration is logged in whole seconds. Example: durationUs 61,500,000 logs 61.
            EventLogger2.logEvent(this.context, "video_save_duration", String.valueOf((int) (this.savedVideoInfo.durationUs / 1000000)));
        }

        if (result != 1) {
            return result;
        }
        if (this.savedVideoInfo != null) {
            FileUtils.deleteFile(this.savedVideoInfo.outputPath + ".h264");
            FileUtils.deleteFile(this.savedVideoInfo.outputPath + ".h");
        }
        return -201;
    }

    public boolean saveDraft(AppCompatActivity outActivity) {

        // A touch scroll still running is stopped so the saved state is settled.
        if (!((EditActivityView) view).getTimelineSeekBar().isIdle()) {
            ((EditActivityView) view).getTimelineSeekBar().stopTouchScroll();
        }

        pause();
        // A negative draft value becomes 1; any other value is kept.
        if (Preferences.getDraftSaveValue(this.context) < 0) {
            Preferences.setDraftSaveValue(this.context, 1);
        }

        List<CellItemInfo> itemInfoList = ((EditActivityView) view).getTimelineSeekBar().getCellItems();
        // The cover uses the cell at position 1, so at least two cells are needed.
        if (!itemInfoList.isEmpty() && itemInfoList.size() > 1) {
            CellItemInfo cellItemInfo = itemInfoList.get(1);
            DraftCoverHelper.Generator.getInstance().generate(clipManager, cellItemInfo, Preferences.getWorkspacePath(context));
        }
        // Passing true ends the screen through onFinishActivity, which releases the player before
        // the main screen shows.
        setExporting(true);
        ToastUtils.showToast(context, context.getString(R.string.save_drafts));
        return true;
    }

    /**
     * The clip is adjusted against the total duration and stored before the view and the player are
     * updated.
     */
    public void onAudioClipChanged(CounterHolder event) {
        AudioClip clip = audioClipManager.getClip(event.value);
        // The clip is clamped to the project's total duration before it is stored and applied to
        // the player.
        AudioClipHelper.clampToDuration(true, clip, clipManager.getTotalDuration());
        audioClipManager.updateClip(clip);
        ((EditActivityView) this.view).showTrackIndex(audioClipManager.indexOf(clip));
        AudioClipHelper.applyToPlayer(this.videoPlayer, clip, this.clipManager.getTotalDuration());
    }

    /**
     * Text items without custom text close the item menu and are focused. Every other item has its options refreshed
     * first.
     */
    public void onItemSelected(ItemIndexHolder holder) {
        selectItem(holder);
        BaseItem item = this.itemManager.getItem(holder.index);

        // A TextItem counts as having no custom text by ItemTypeUtils.hasCustomText.
        if (item instanceof TextItem && !ItemTypeUtils.hasCustomText(item)) {
            closeItemMenu();
            itemManager.focusItem(item);
        } else {
            refreshItemMenu(item);
            this.itemManager.setSelectedItem(item);
        }
    }


    public void copySelectedItem(boolean left, boolean up) {
        this.timelinePresenter.copySelectedItem(left, up);
    }

    /**
     * Same rule as refreshItemMenu(BaseItem) for timeline clips: a position equal to the start or
     * the end is treated as outside.
     */
    public void refreshAudioMenu(VideoClip clip) {
        long position = this.videoPlayer.getCurrentPosition();
        if (clip.getStartTime() >= this.clipManager.getTotalDuration()) {
            // A clip starting at or past the total duration gets the longest list; an edge-equal
            // playhead gets only 19.
            this.stickerPresenter.disableMenuItems(20, 21, 19, 22, 17, 24);
        } else if (position <= clip.getStartTime() || position >= clip.getEndTime()) {
            this.stickerPresenter.disableMenuItems(19);
        } else {
            this.stickerPresenter.disableMenuItems(new int[0]);
        }
    }

    public void setTrackView(TrackView clipBgView) {
        this.timelinePresenter.onTrackViewSelected(clipBgView);
    }

    @Override
    public long toGlobalTime(int index, long timestampUs) {
        return super.toGlobalTime(index, timestampUs);
    }

    @Override
    public long updateClipPosition(int index, long timestampUs, boolean optional) {
        // Example with optional true: a result closer to the total than PREPARE_OFFSET_US becomes
        // the total itself; with optional false the raw global time is returned.
        long totalDuration = this.clipManager.getTotalDuration();
        long result = toGlobalTime(index, timestampUs);
        if (!optional) {
            return result;
        }
        return Math.abs(result - totalDuration) < BaseVideoPresenter.PREPARE_OFFSET_US ? totalDuration : result;
    }

    @Override
    public void onItemUpdated(BaseItem baseItem) {
        itemPresenter.showStickerEditor(baseItem);
    }

    @Override
    public String getTag() {
        return "VideoEditPresenter";
    }

    @Override
    public boolean hasRestorableWorkspace() {
        // Always false for this presenter.
        return false;
    }

    // ---- the calls the sub-presenters make through PlaybackView, TextItemEditor, ClipEditView
    // and BaseItemListener ----

    @Override
    public void showEditMenu() {
        resetToDefaultMenu();
    }

    @Override
    public void onClipRemoved(int index) {
        // A null list is passed to reloadClips here and in onClipReset.
        reloadClips(null);
    }

    @Override
    public void showEmptyState() {
        // A copy or a split leaves an item selected, whose menu stays.
        if (itemManager.getSelectedItem() == null) {
            closeItemMenu();
        }
        refreshPlayer();
    }

    @Override
    public void showTimeline() {
        ((EditActivityView) this.view).setTrackVisible(true);
    }

    @Override
    public void onPlaybackCompleted() {
        // Code 4 goes to updatePlayButton when playback finishes.
        updatePlayButton(4);
    }

    @Override
    public void seekTo(int clipIndex, long offsetUs, boolean seekVideo, boolean changeState) {
        setPlaybackPosition(clipIndex, offsetUs, seekVideo, changeState);
    }

    @Override
    public void updateClipState() {
        refreshUi();
    }

    @Override
    public void updateSelection() {
        // Prefers audio clips under the playhead and falls back to all clips; the first one is
        // selected, and an empty project selects nothing.
        List<AudioClip> clips = audioClipManager.getClipsAt(videoPlayer.getCurrentPosition());
        if (clips.isEmpty()) {
            clips = audioClipManager.getClips();
        }
        if (!clips.isEmpty()) {
            audioClipManager.selectClip(clips.get(0));
        }
    }

    @Override
    public void setClip(VideoClip clip) {
        // A clip set by a sub-presenter becomes the effect manager's selection, which
        // onItemDeselected reads.
        editStateManager.setSelectedItem(clip);
    }

    @Override
    public void setSelectedItem(BaseItem item) {
        itemManager.setSelectedItem(item);
    }

    @Override
    public void setEnabled(boolean enabled) {
        itemManager.setEnabled(enabled);
    }

    @Override
    public void release() {
        releasePlayer();
    }

    @Override
    public void seekToClip(int clipIndex, long offsetUs, boolean seekVideo, boolean changeState) {
        setPlaybackPosition(clipIndex, offsetUs, seekVideo, changeState);
    }

    @Override
    public void seekToTime(long timeUs, boolean seekVideo, boolean changeState) {
        updateTimeline(timeUs, seekVideo, changeState);
    }

    @Override
    public long getTimelinePosition(int clipIndex, long offsetUs) {
        return toGlobalTime(clipIndex, offsetUs);
    }

    @Override
    public long getSeekPosition(int clipIndex, long offsetUs, boolean snapToEnd) {
        return updateClipPosition(clipIndex, offsetUs, snapToEnd);
    }

    @Override
    public void onSeekPositionChanged(long timeUs) {
        setProgress(timeUs);
    }

    @Override
    public void setSeeking(boolean seeking) {
        // Seeking maps onto the playbackStopped flag.
        setPlaybackStopped(seeking);
    }

    @Override
    public void onTimelineTapped() {
        resetMenuStates();
    }

    @Override
    public void onDragFinished() {
        refreshDelayed();
    }

    @Override
    public void openItemEditor(VideoClip clip) {
        refreshAudioMenu(clip);
    }

    @Override
    public void showItemEditor(BaseItem item) {
        refreshItemMenu(item);
    }

    @Override
    public void prepareClip(int clipIndex) {
        // Sub-presenters call prepareClip before working on one clip and restoreClip afterwards,
        // which re-adds every clip.
        removeOtherClips(clipIndex);
    }

    @Override
    public void restoreClip(int clipIndex) {
        restorePlayerClips(clipIndex);
    }

    @Override
    public void updateClipsRange(int from, int to) {
        // Like setSelectedClip, this forwards both values to setSurface.
        setSurface(from, to);
    }

    @Override
    public void updateAudioClips() {
        // Audio is restored from the manager with the stored clip index.
        restoreAudioClips(this.currentClipIndex);
    }

    @Override
    public void onClipReset() {
        reloadClips(null);
        refreshPlayer();
    }

    @Override
    public void cancelSelection() {
        clearItemSelection();
        audioClipManager.clearSelection();
    }

    @Override
    public void updatePreview() {
        refreshPlayer();
    }

    @Override
    public void notifyChanged() {
        // The player refreshes before the track layout is redrawn.
        refreshPlayer();
        ((EditActivityView) this.view).refreshTrackLayout();
    }
}
