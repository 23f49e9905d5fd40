/*
 * Runs a screen that previews store audio effects in its own audio player, lets the user trim
 * them, and applies the chosen one to the edit. Selecting an effect goes through selectMusic and
 * loadMusic, which reuses a cached AudioClip or loads the file through MusicLoader; musicCallback
 * then builds the clip, and startPlayback loads it into the player and shows its waveform. While
 * playing, a 50 ms runnable on mainHandler polls the position, stops at the cut end, restarts
 * playback after a stall, and updates the view. fromSpeed and toSpeed move the cut start and end.
 * Applying goes through applyClip and processStoreItem, which may require a purchase, a rewarded
 * ad or an unlock dialog before applyMusic posts the clip on the event bus.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.util.Consumer;

import com.jalralin.advertisement.card.CardAdCallback;
import com.jalralin.advertisement.card.CardRewardedAdManager;
import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.event.BooleanHolder;
import com.jalralin.event.ItemIndexPair;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MusicLoader;
import com.jalralin.instashot.data.WaveformCache;
import com.jalralin.instashot.data.MusicEvent;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.store.element.AudioEffectItem;
import com.jalralin.instashot.store.element.StoreAudioInfo;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.EffectWallView;
import com.jalralin.playback.AudioClipPlayer;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.room.entity.RecentAudioEffect;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class EffectWallPresenter extends BasePresenter<EffectWallView> implements StoreDataListener,
        CardAdCallback, AudioClipPlayer.PlaybackFinishListener, AudioEffectContract, PlaybackSpeedController, Consumer<MusicEvent> {

    private CardRewardedAdManager rewardAd;
    private final AudioClipPlayer playbackController;
    private final MusicLoader musicLoader;
    private List<StoreElement> storeElements;
    protected AudioClipManager clipManager;
    protected VideoPlayer player;
    private AudioCutPresenter helper;
    private OnlineStoreClient storeManager;
    /**
     * Set to 2 on pause and 3 on play, and passed to view.scrollToEffect.
     */
    private int playState;

    /**
     * Holds clips built by musicCallback, keyed by file path; loadMusic looks entries up by the
     * selected key.
     */
    private Map<String, AudioClip> musicCache = new ArrayMap<>();

    /**
     * Key of the selected effect; reset to "" when a load fails, so selecting the same key again
     * loads it instead of toggling playback.
     */
    private String currentKey;
    private AudioClip currentItem;
    /**
     * A value of -1 means no sample yet, so the first poll after startPlayback cannot count as a
     * stall.
     */
    private long lastPosition = -1L;
    /**
     * Set by setLooping so the first poll after the seek skips one view update.
     */
    private boolean ignoreProgress;
    private int stallCount;
    private boolean skipResume;

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (view.isRemoving() || playbackController == null || currentItem == null) {
                mainHandler.removeCallbacks(progressUpdater);
                return;
            }
            // The next tick is scheduled before the checks below, so every early return except the
            // stop branch keeps polling.
            mainHandler.postDelayed(progressUpdater, 50);
            long currentPosition = playbackController.getCurrentPosition();
            // Reaching the cut end ends the preview, because the player itself was given the whole
            // file.
            if (currentPosition >= currentItem.cutEndTime) {
                onPlaybackComplete();
                return;
            }
            if (lastPosition == currentPosition) {
                stallCount++;
                // Ten unchanged samples at 50 ms apart make about 500 ms of stall; startPlayback
                // reloads the clip and resets stallCount to 0.
                if (stallCount >= 10) { // 500ms
                    AppLogger.logError(getTag(), "mProgressUpdateRunnable: resume play");
                    startPlayback(currentItem);
                }
            }
            lastPosition = currentPosition;
            if (currentPosition <= 0) {
                return;
            }
            if (ignoreProgress) {
                ignoreProgress = false;
                return;
            }
            // The strength is the position as a fraction of the full duration, e.g. 2,500,000 /
            // 10,000,000 = 0.25.
            view.setEffectStrength(currentPosition * 1.0f / currentItem.duration);
            view.showEffectAt(currentItem, currentPosition);
        }
    };

    private MusicLoader.LoadCallback musicCallback = new MusicLoader.LoadCallback() {
        @Override
        public void onLoaded(VideoClipInfo clipInfo, int itemIndex) {
            // A null result, a duration of zero or less, or a missing file counts as a failure.
            if (clipInfo == null || (long) clipInfo.getDuration() <= 0 || !FileUtils.fileExists(clipInfo.getPath())) {
                AppUtils.showToast(context, context.getString(R.string.open_music_failed_hint));
                currentKey = "";
                view.refreshEffects();
                return;
            }

            AudioClip clip = new AudioClip(null);
            clip.path = clipInfo.getPath();
            clip.clipType = AudioClip.TYPE_EFFECT;
            // The effect starts at the selected video clip's start time, or at the main player's
            // current position when nothing is selected.
            int index = view.getSelectedIndex();
            VideoClip videoClip = clipManager.getClip(index);
            if (index != -1 && videoClip != null) {
                clip.startTime = videoClip.startTime;
            } else {
                clip.startTime = player.getCurrentPosition();
            }
            clip.duration = (long) clipInfo.getDuration();
            // New clips start untrimmed, with the cut covering the whole file, full volume and
            // normal speed.
            clip.cutStartTime = 0;
            clip.cutEndTime = clip.duration;
            clip.volume = 1f;
            clip.speed = 1f;
            clip.index = itemIndex;
            clip.title = StringUtils.extractSegment(File.separator, clipInfo.getPath(), ".");

            musicCache.put(clip.path, clip);
            startPlayback(clip);
        }

        @Override
        public void onCancel() {
            view.hideEffects();
        }
    };

    /**
     * Pauses the shared video player if it is playing, then creates the preview player and the
     * helpers this presenter uses.
     */
    public EffectWallPresenter(@NonNull EffectWallView baseView) {
        super(baseView);
        player = VideoPlayer.getInstance();
        if (player.isPlaying()) {
            player.pause();
        }
        clipManager = AudioClipManager.getInstance(context);

        musicLoader = new MusicLoader();
        playbackController = new AudioClipPlayer();
        rewardAd = CardRewardedAdManager.getInstance();
        helper = new AudioCutPresenter(context, baseView, this);

        storeManager = OnlineStoreClient.getInstance();
    }

    /**
     * Draws the view at the cut end, then seeks back to cutStartTime so the next resume replays
     * the trimmed range.
     */
    private void onPlaybackComplete() {
        pausePlayback();
        view.setEffectStrength(currentItem.cutEndTime * 1.0f / currentItem.duration);
        view.showEffectAt(currentItem, currentItem.cutEndTime);
        playbackController.seekTo(currentItem.cutStartTime);
    }

    private void pausePlayback() {
        if (playbackController == null) {
            return;
        }
        mainHandler.removeCallbacks(progressUpdater);

        playbackController.pause();
        playState = 2;
        view.scrollToEffect(playState);
    }

    /**
     * Does nothing unless the view is resumed. Removing the callback before posting keeps a single
     * polling chain running.
     */
    private void resumePlayback() {
        if (!view.isResumed()) {
            return;
        }
        if (playbackController == null) {
            return;
        }
        if (skipResume) {
            skipResume = false;
            return;
        }

        playbackController.start();
        mainHandler.removeCallbacks(progressUpdater);
        mainHandler.post(progressUpdater);
        playState = 3;
        view.scrollToEffect(playState);
    }

    @Override
    public void onLoadFinished() {
        AppLogger.logError(getTag(), "onLoadFinished");
        view.setEffectEnabled(false);
    }

    /**
     * The ad-loading callbacks turn the view's effect flag on while loading and off on finish,
     * cancel or reward.
     */
    @Override
    public void onLoadStarted() {
        AppLogger.logError(getTag(), "onLoadStarted");
        view.setEffectEnabled(true);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        if (playbackController != null) {
            playbackController.release();
        }
        storeManager.removeListener(this);
        WaveformCache.INSTANCE.removeListener(this);
    }

    @Override
    public String getTag() {
        return "EffectWallPresenter";
    }

    @Override
    public void processPause() {
        super.processPause();
        mainHandler.removeCallbacks(progressUpdater);
        pausePlayback();
    }

    /**
     * Polling resumes only if the player kept playing while the screen was stopped.
     */
    @Override
    public void processStart() {
        super.processStart();
        if (playbackController.isPlaying()) {
            mainHandler.post(progressUpdater);
        }
    }

    public AudioCutPresenter getHelper() {
        return helper;
    }

    public void togglePlayback() {
        if (playbackController.isPlaying()) {
            pausePlayback();
        } else {
            // The loading state is shown before resuming, even when resumePlayback returns early.
            view.setEffectLoading(true);
            resumePlayback();
        }
    }

    /**
     * The paused state is set before the null check, so the view shows paused even when no clip is
     * loaded.
     */
    @Override
    public void onPlaybackFinished() {
        view.scrollToEffect(2);
        playState = 2;
        if (playbackController == null || currentItem == null) {
            return;
        }
        onPlaybackComplete();
    }

    private String getElementKey(StoreElement element) {
        // Any element that is not an AudioEffectItem is cast to StoreAudioInfo, so another subtype
        // throws ClassCastException.
        return element instanceof AudioEffectItem ? ((AudioEffectItem) element).key : ((StoreAudioInfo) element).key;
    }

    private void showRewardAndApply(StoreElement data) {
        // After the reward, the item's purchase-required flag is cleared and currentItem is
        // applied with a FavoriteAlbum built from the element.
        rewardAd.showRewardedAd(view.getActivity(), this, () -> {
            if (data != null) {
                GooglePayChecker.setPurchaseRequired(context, data.getKey(), false);
                if (data instanceof StoreAudioInfo) {
                    applyMusic(currentItem, new FavoriteAlbum((StoreAudioInfo) data));
                } else {
                    applyMusic(currentItem, new FavoriteAlbum((AudioEffectItem) data));
                }
            }
        });
    }

    @Override
    public void onStoreElementsLoaded(int itemType, List<StoreElement> elements) {
        // Only type 7 updates the list, and it is copied again from storeManager rather than taken
        // from the elements argument.
        if (itemType == 7) {
            storeElements = new ArrayList<>(storeManager.getElements(7));
            view.showEffectList(storeElements);
        }
    }

    public void selectMusic(String key, int position) {
        // Selecting the current key again toggles playback; a new key pauses the current preview
        // first and then loads.
        if (TextUtils.equals(currentKey, key)) {
            togglePlayback();
            view.showEffectInfo(currentItem);
            return;
        }
        currentKey = key;
        pausePlayback();
        loadMusic(position, currentKey);
    }

    @Override
    public void onRewardedCompleted() {
        AppLogger.logError(getTag(), "onRewardedCompleted");
        view.setEffectEnabled(false);
    }

    @Override
    public void onLoadCancel() {
        AppLogger.logError(getTag(), "onLoadCancel");
        view.setEffectEnabled(false);
    }

    /**
     * The float is a fraction of the duration. The start is kept at least 1,000,000 units before
     * cutEndTime. Example: duration 10,000,000, cut end 10,000,000, fraction 0.95 gives 9,500,000,
     * which is within the gap, so the start becomes 9,000,000 and 0.9 is returned.
     */
    @Override
    public float fromSpeed(float speed) {
        long pos = (long) (currentItem.duration * speed);
        if (currentItem.cutEndTime - pos <= 1000000L) {
            pos = Math.max(0, currentItem.cutEndTime - 1000000L);
            view.showEffectAt(currentItem, playbackController.getCurrentPosition());
            currentItem.cutStartTime = pos;
            return pos * 1.0f / currentItem.duration;
        } else {
            currentItem.cutStartTime = pos;
            view.showEffectAt(currentItem, playbackController.getCurrentPosition());
            return speed;
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        // Balanced by removeListener in processDestroy, as is the waveform listener below.
        storeManager.addListener(this);
        storeElements = new ArrayList<>(storeManager.getElements(7));
        view.showEffectList(storeElements);
        // The player is initialised before the finish listener is attached to it.
        playbackController.initPlayer();
        playbackController.setFinishListener(this);
        WaveformCache.INSTANCE.addListener(this);
        // Posts whether any local music exists, wrapped in a BooleanHolder.
        new LocalMusicLoader(context).loadCount(count -> appSettings.post(new BooleanHolder(count > 0)));
    }

    @Override
    public void setMuted(boolean muted) {
        // Only pauses the preview; the muted flag is ignored.
        pausePlayback();
    }

    private void applyMusic(AudioClip clip, FavoriteAlbum music) {
        // The clip goes out with the view's selected index; analytics events are sent only for
        // online music, and every applied item is stored as a recent effect.
        ItemIndexPair indexPair = new ItemIndexPair(clip, view.getSelectedIndex());
        EventBusUtils.getInstance().post(indexPair);
        if (music.isOnline()) {
            EventLogger2.logEvent(context, "audio_use_music", music.getName());
            EventLogger2.logEvent(context, "audio_use_album", music.getAlbum());
        }
        new LocalMusicLoader(context).insertItem(new RecentAudioEffect(music));
    }

    private void loadMusic(int itemIndex, String key) {
        // A cache hit resets the cut to the whole file and plays it without reloading; a miss
        // loads through musicLoader, which answers on musicCallback.
        if (musicCache.containsKey(key)) {
            AudioClip clip = musicCache.get(key);
            if (clip != null) {
                clip.cutStartTime = 0;
                clip.cutEndTime = clip.duration;
                startPlayback(clip);
                return;
            }
        }
        musicLoader.load(context, itemIndex, key, musicCallback);
    }

    private void processStoreItem(FavoriteAlbum music) {
        StoreElement source = music.isOnlineType() ? new AudioEffectItem(context, music) : new StoreAudioInfo(context, music);
        // An item is locked when its unlock type is not 0, the user has not purchased, and the
        // item still needs a purchase. A locked item whose unlock type is not 1 is neither
        // unlocked nor applied.
        if (source.getUnlockType() != 0 && !GooglePayChecker.isPurchased(context)
                && GooglePayChecker.isPurchaseRequired(context, source.getKey())) {
            if (source.getUnlockType() == 1) {
                int adCount = Preferences.getAdShowCount(context);
                // Online items always show the unlock dialog. Local items show it only when the
                // count is a nonzero even number; otherwise the count goes up and a rewarded ad is
                // shown. Example: counts 0 and 1 lead to ads and raise the count to 1 and 2; a
                // count of 2 shows the dialog and resets it to 0.
                if (music.isOnlineType() || adCount != 0 && adCount % 2 == 0) {
                    String cover, des;
                    if (music.isOnlineType()) {
                        des = view.getLocalizedResources().getString(R.string.unlock_for_pack);
                        cover = AppUtils.buildDrawableResourceUri(context, "icon_effects_cover").toString();
                    } else {
                        des = view.getLocalizedResources().getString(R.string.show_music_video_ad_dlg_content);
                        cover = StringUtils.encodeUrl(getElementKey(source));
                    }

                    Bundle bundle = BundleBuilder.create()
                            .putString("Key.Album.Cover", cover)
                            .putString("Key.Album.Des", des)
                            .build();
                    FragmentFactory.showFragment((AppCompatActivity) view.getActivity(), bundle);
                    Preferences.setAdShowCount(context, 0);
                    return;
                }
                Preferences.setAdShowCount(context, adCount + 1);
                showRewardAndApply(source);
            }
        } else {
            // Unlocked items are applied with currentItem, not the clip passed to applyClip.
            applyMusic(currentItem, music);
        }
    }

    private void startPlayback(AudioClip audio) {
        // Resetting the stall tracking stops the progress runnable from treating the new clip as
        // stalled.
        stallCount = 0;
        lastPosition = -1;

        currentItem = audio;
        // The whole file is loaded; trimming is enforced only by the progress runnable.
        playbackController.addAudioClip(audio.path, 0, audio.duration);

        resumePlayback();

        view.setEffectLoading(true);
        view.showEffectAt(currentItem, playbackController.getCurrentPosition());
        view.showEffectInfo(audio);

        // A cache miss shows an empty waveform; the real one arrives later through accept.
        byte[] data = WaveformCache.INSTANCE.getWaveform(audio.path, 0, currentItem.duration, currentItem.duration);
        if (data != null) {
            view.showEffectThumb(data);
        } else {
            view.showEmptyEffects();
        }
    }

    /**
     * Keeps the end at least 1,000,000 units after cutStartTime and within the duration. Example:
     * duration 10,000,000, cut start 2,000,000, fraction 0.25 gives 2,500,000, which is too close,
     * so the end becomes 3,000,000 and 0.3 is returned.
     */
    @Override
    public float toSpeed(float speed) {
        long pos = (long) (currentItem.duration * speed);
        if (pos - currentItem.cutStartTime <= 1000000L) {
            pos = Math.min(currentItem.cutStartTime + 1000000L, currentItem.duration);
            view.showEffectAt(currentItem, playbackController.getCurrentPosition());
            currentItem.cutEndTime = pos;
            return pos * 1.0f / currentItem.duration;
        } else {
            currentItem.cutEndTime = pos;
            view.showEffectAt(currentItem, playbackController.getCurrentPosition());
            return speed;
        }
    }

    @Override
    public void setLooping(boolean looping) {
        // Suppresses the next progress update so the view is not drawn from a position sampled
        // before the seek takes effect.
        ignoreProgress = true;
        playbackController.seekTo(currentItem.cutStartTime);
        if (view.isResumed()) {
            resumePlayback();
        }
    }

    @Override
    public void applyClip(AudioClip clip, FavoriteAlbum music) {
        // Null arguments are ignored; online music goes through the unlock checks, and local music
        // is applied at once.
        if (clip == null || music == null) {
            return;
        }
        pausePlayback();
        if (music.isOnline()) {
            processStoreItem(music);
        } else {
            applyMusic(clip, music);
        }
    }

    /**
     * Always goes through a rewarded ad, whether or not the item is locked.
     */
    public void onAlbumSelected(FavoriteAlbum album) {
        if (album.isOnlineType()) {
            showRewardAndApply(new AudioEffectItem(context, album));
        } else {
            showRewardAndApply(new StoreAudioInfo(context, album));
        }
    }

    @Override
    public void accept(MusicEvent event) {
        if (view.isRemoving()) {
            return;
        }
        // Only the waveform for the selected key is shown, and the view update is run on the main
        // thread.
        if (event.sourcePath.equals(currentKey)) {
            ThreadUtils.runOnMainThread(() -> view.showEffectThumb(event.waveform));
        }
    }
}
