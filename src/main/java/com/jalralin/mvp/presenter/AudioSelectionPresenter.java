/*
 * Lets the user pick and preview a music track, trim it, and place it on the video timeline,
 * unlocking paid store tracks through a rewarded ad or an unlock dialog where needed. Selecting a
 * path either toggles the current preview or loads the track through the music loader. Loading
 * fills a path-keyed cache and hands the clip to startPlaying. A 50 ms polling runnable then
 * drives the progress display and loops the preview between cutStartTime and cutEndTime. Trim
 * handles call fromSpeed and toSpeed, and lifecycle callbacks pause the preview and release the
 * player and listeners.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.util.Consumer;

import com.jalralin.advertisement.banner.BannerAdManager;
import com.jalralin.advertisement.card.CardAdCallback;
import com.jalralin.advertisement.card.CardRewardedAdManager;
import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.event.ItemIndexPair;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.MusicLoader;
import com.jalralin.instashot.data.WaveformCache;
import com.jalralin.instashot.data.MusicEvent;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.store.element.AudioEffectItem;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.mvp.view.AudioSelectionView;
import com.jalralin.playback.AudioClipPlayer;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.room.entity.RecentAlbum;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Serves as listener for rewarded-ad callbacks, trim-handle callbacks, player completion, waveform
 * results (as a Consumer of MusicEvent) and store data, so most callbacks mutate currentMusic and
 * playState.
 */
public class AudioSelectionPresenter extends BaseVideoPresenter<AudioSelectionView> implements
        CardAdCallback, PlaybackSpeedController, AudioClipPlayer.PlaybackFinishListener, Consumer<MusicEvent>,
        StoreDataListener {

    private final MusicLoader musicLoader;
    private final AudioClipPlayer player;

    /**
     * Keyed by file path; a hit lets loadMusic skip MusicLoader and reuse the clip after resetting
     * its cut range to the full track.
     */
    private Map<String, AudioClip> musicCache = new ArrayMap<>();
    /**
     * Path of the row the user last selected. It is set before loading finishes, so it can name a
     * track whose clip is not yet currentMusic; it is cleared to "" when loading fails.
     */
    private String currentMusicPath;
    private AudioClip currentMusic;
    private AudioCutPresenter storeHelper;
    /**
     * Only 2 (paused) and 3 (playing) are assigned here, mirrored to the view through
     * scrollToIndex.
     */
    private int playState;
    /**
     * Last polled position; -1 means no poll has happened since startPlaying, so the first tick
     * can never count as a stall.
     */
    private long lastPosition = -1;
    private int stallCount;
    /**
     * Set by setLooping so the tick right after a seek does not draw a stale position.
     */
    private boolean skipNextUpdate;
    /**
     * Makes exactly one later resumePlayback call return without starting the player, then clears
     * itself.
     */
    private boolean pausedByUser;
    /**
     * Polls every 50 ms while the preview plays. It stops itself when the view is being removed or
     * there is no clip, loops back at cutEndTime, and reloads the clip after 10 unchanged
     * positions.
     */
    private Runnable progressUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (view.isRemoving() || player == null || currentMusic == null) {
                mainHandler.removeCallbacks(this);
                return;
            }

            // Reposted before the checks below so polling continues even on ticks that return
            // early.
            mainHandler.postDelayed(this, 50);

            long position = player.getCurrentPosition();
            // Reaching the trim end pauses and seeks back to cutStartTime, which also cancels this
            // runnable through stopPlayback.
            if (position >= currentMusic.cutEndTime) {
                restartPlayback();
                return;
            }
            // Restart the clip if the position has not advanced for several ticks
            if (lastPosition == position) {
                stallCount++;
                // Ten ticks at 50 ms is about half a second without progress; startPlaying resets
                // the counter, so the reload fires once per stall.
                if (stallCount >= 10) {
                    AppLogger.logError("AudioSelectionPresenter", "mProgressUpdateRunnable: resume play");
                    startPlaying(currentMusic);
                }
            }
            lastPosition = position;
            // Non-positive positions are not drawn.
            if (position <= 0) {
                return;
            }
            if (skipNextUpdate) {
                skipNextUpdate = false;
                return;
            }

            // Progress fraction of the whole track, e.g. position 3,000,000 of duration 12,000,000
            // gives 0.25.
            view.setVolume(position * 1.0f / currentMusic.duration);
            view.showAudioAt(currentMusic, position);
        }
    };
    private CardRewardedAdManager adManager = CardRewardedAdManager.getInstance();
    OnlineStoreClient storeManager;

    public AudioSelectionPresenter(@NonNull AudioSelectionView view) {
        super(view);
        musicLoader = new MusicLoader();
        player = new AudioClipPlayer();
        storeHelper = new AudioCutPresenter(context, view, this);
        storeManager = OnlineStoreClient.getInstance();
    }

    /**
     * Rebuilt from the store manager on every call, so the list reflects whatever the store has
     * loaded so far.
     */
    private List<StoreElement> getAudioElements() {
        List<StoreElement> elements = new ArrayList<>();
        // Of the elements of type 5, only AlbumElement instances are kept.
        for (StoreElement e : storeManager.getElements(5)) {
            if (e instanceof com.jalralin.instashot.store.element.AlbumElement) {
                elements.add(e);
            }
        }
        return elements;
    }

    @Override
    public boolean hasRestorableWorkspace() {
        return false;
    }

    /**
     * Pauses, draws the playhead at the trim end, then seeks to the trim start; playback resumes
     * only when resumePlayback or setLooping is called.
     */
    private void restartPlayback() {
        stopPlayback();
        view.setVolume(currentMusic.cutEndTime * 1.0f / currentMusic.duration);
        view.showAudioAt(currentMusic, currentMusic.cutEndTime);
        player.seekTo(currentMusic.cutStartTime);
    }

    /**
     * Cancelling the polling runnable before pausing keeps it from drawing or looping after the
     * stop.
     */
    private void stopPlayback() {
        if (player != null) {
            mainHandler.removeCallbacks(progressUpdateRunnable);
            player.pause();
            playState = 2;
            view.scrollToIndex(2);
        }
    }

    @Override
    public void onLoadFinished() {
        AppLogger.logError("AudioSelectionPresenter", "onLoadFinished");
        view.setAudioEnabled(false);
    }

    @Override
    public void onLoadStarted() {
        AppLogger.logError("AudioSelectionPresenter", "onLoadStarted");
        view.setAudioEnabled(true);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        adManager.unregisterListener(this);
        BannerAdManager.getInstance().releaseAd();

        WaveformCache.INSTANCE.removeListener(this);

        // Read before the store manager is torn down; the transport stop happens only when the
        // activity has a media controller.
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(view.getActivity());

        storeManager.removeListener(this);
        storeManager.release();
        storeManager.cancelRequests();

        if (mediaController != null) {
            mediaController.getTransportControls().stop();
        }

        if (storeHelper != null) {
            storeHelper.onStop();
        }

        if (player != null) {
            player.release();
            view.scrollToIndex(2);
        }
    }

    @Override
    public void processPause() {
        // Pausing the screen cancels any pending ad timeout and stops the preview so audio does
        // not continue in the background.
        super.processPause();
        adManager.cancelTimeout();
        playState = 2;
        stopPlayback();
        view.scrollToIndex(2);
    }

    @Override
    public void processResume() {
        super.processResume();
        // Keeps the main video player paused while this screen is shown, so only the preview is
        // audible.
        videoPlayer.pause();
    }

    @Override
    public void processStop() {
        super.processStop();
        stopPlayback();
        view.scrollToIndex(2);
    }

    /**
     * Returns the helper built in the constructor with this presenter, not a progress timer.
     */
    public AudioCutPresenter startProgressUpdate() {
        return storeHelper;
    }

    /**
     * Returns the current play state (2 or 3), not a stop action.
     */
    public int stopProgressUpdate() {
        return playState;
    }

    /**
     * Does nothing unless the view is resumed; a pending pausedByUser flag swallows this call
     * instead of starting.
     */
    public void resumePlayback() {
        if (!view.isResumed()) {
            return;
        }
        if (player != null) {
            if (pausedByUser) {
                pausedByUser = false;
                return;
            }

            player.start();

            // Removing before posting guarantees a single polling loop even if resumePlayback runs
            // twice.
            mainHandler.removeCallbacks(progressUpdateRunnable);
            mainHandler.post(progressUpdateRunnable);
            playState = 3;
            view.scrollToIndex(3);
        }
    }

    /**
     * Flips between stopPlayback and resumePlayback based on the player's own state rather than
     * playState.
     */
    public void togglePlayback() {
        if (player.isPlaying()) {
            stopPlayback();
        } else {
            view.setPlaying(true);
            resumePlayback();
        }
    }

    @Override
    public void onPlaybackFinished() {
        view.scrollToIndex(2);
        playState = 2;
        if (player != null && currentMusic != null) {
            restartPlayback();
        }
    }

    /**
     * Any element that is not an AudioEffectItem is cast to StoreAudioInfo, so other element types
     * would throw ClassCastException.
     */
    private String getElementPath(StoreElement element) {
        return element instanceof AudioEffectItem ? ((AudioEffectItem) element).key
                : ((com.jalralin.instashot.store.element.StoreAudioInfo) element).path;
    }

    private void useStoreElement(StoreElement element) {
        // The lambda runs after the reward is earned: the element key is marked as no longer
        // needing purchase, then currentMusic is applied with an album item built from the
        // element.
        adManager.showRewardedAd(view.getActivity(), this, () -> {
            if (element != null) {
                GooglePayChecker.setPurchaseRequired(context, element.getKey(), false);
                if (element instanceof com.jalralin.instashot.store.element.StoreAudioInfo) {
                    applyMusicToTimeline(currentMusic, new FavoriteAlbum((com.jalralin.instashot.store.element.StoreAudioInfo) element));
                } else {
                    applyMusicToTimeline(currentMusic, new FavoriteAlbum((AudioEffectItem) element));
                }
            }
        });
    }

    @Override
    public void onStoreElementsLoaded(int type, List<StoreElement> elements) {
        if (type == 5) {
            view.showAudioStoreList(getAudioElements());
        }
    }

    @Override
    public void onLoadCancel() {
        AppLogger.logError("AudioSelectionPresenter", "onLoadCancel");
        view.setAudioEnabled(false);
    }

    @Override
    public void onRewardedCompleted() {
        AppLogger.logError("AudioSelectionPresenter", "onRewardedCompleted");
        view.setAudioEnabled(false);
    }

    @Override
    public float fromSpeed(float speed) {
        long startTime = (long) (currentMusic.duration * speed);
        long endTime = currentMusic.cutEndTime;

        if (endTime - startTime <= TimeUnit.SECONDS.toMicros(1)) {
            // Clamped at 0 so a cut end under one second does not produce a negative start.
            startTime = Math.max(0, endTime - TimeUnit.SECONDS.toMicros(1));
            view.showAudioAt(currentMusic, player.getCurrentPosition());
            currentMusic.cutStartTime = startTime;
            return startTime * 1.0f / currentMusic.duration;
        } else {
            currentMusic.cutStartTime = startTime;
            view.showAudioAt(currentMusic, player.getCurrentPosition());
            return speed;
        }
    }

    /**
     * Passing true only defers the next resume; passing false stops playback at once.
     */
    public void setPausedByUser(boolean pausedByUser) {
        if (pausedByUser) {
            this.pausedByUser = true;
        } else {
            stopPlayback();
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle rootBundle) {
        super.onCreate(intent, savedInstanceState, rootBundle);
        MusicUtils.prepareOwnAppMusics(context);
        resetAlbumMarks();
        player.initPlayer();
        player.setFinishListener(this);
        adManager.preloadAd(view.getActivity());
        view.showAudioStoreList(getAudioElements());

        storeManager.addListener(this);
        WaveformCache.INSTANCE.addListener(this);
    }

    /**
     * When the migration flag is already set it is written true again; otherwise the
     * purchase-required flag is cleared for keys album.instashot.0 to album.instashot.14, and the
     * flag itself is left unchanged.
     */
    private void resetAlbumMarks() {
        if (Preferences.isAlbumMigrated(context)) {
            Preferences.setAlbumMigrated(context, true);
        } else {
            for (int i = 0; i < 15; i++) {
                GooglePayChecker.setPurchaseRequired(context, "album.instashot." + i, false);
            }
        }
    }

    @Override
    public void setMuted(boolean muted) {
        stopPlayback();
    }

    public void onMusicSelected(String selectedMusicPath, int index) {
        // TextUtils.equals treats two nulls as equal, so it does not throw when nothing has been
        // selected yet.
        if (TextUtils.equals(currentMusicPath, selectedMusicPath)) {
            // Select the same music
            togglePlayback();
            view.showAudioInfo(currentMusic);
        } else {
            currentMusicPath = selectedMusicPath;
            stopPlayback();
            // The clip is reset or loaded; stopping first prevents the old track from playing
            // while the new one loads.
            loadMusic(index, currentMusicPath);
        }
    }

    private void applyMusicToTimeline(AudioClip music, FavoriteAlbum albumItem) {
        // Broadcasts the clip with the target timeline index on the event bus, then records the
        // album as recent.
        ItemIndexPair indexPair = new ItemIndexPair(music, view.getSelectedIndex());
        EventBusUtils.getInstance().post(indexPair);

        if (albumItem.isOnline()) {
            EventLogger2.logEvent(context, "audio_use_music", albumItem.getName());
            EventLogger2.logEvent(context, "audio_use_album", albumItem.getAlbum());
        }

        storeHelper.insertClip(new RecentAlbum(albumItem));
    }

    @Override
    public float toSpeed(float speed) {
        long startTime = currentMusic.cutStartTime;
        long endTime = (long) (currentMusic.duration * speed);
        long maxDuration = currentMusic.duration;

        if (endTime - startTime <= TimeUnit.SECONDS.toMicros(1)) {
            endTime = Math.min(startTime + TimeUnit.SECONDS.toMicros(1), maxDuration);
            view.showAudioAt(currentMusic, player.getCurrentPosition());
            currentMusic.cutEndTime = endTime;
            return endTime * 1.0f / currentMusic.duration;
        } else {
            currentMusic.cutEndTime = endTime;
            view.showAudioAt(currentMusic, player.getCurrentPosition());
            return speed;
        }
    }

    /**
     * Builds the store element matching the album type. Locked content (non-zero unlock type, app
     * not purchased, key still requiring purchase) is gated, and anything else is applied straight
     * away.
     */
    private void selectStoreElement(FavoriteAlbum albumItem) {
        StoreElement element;
        if (albumItem.isOnlineType()) {
            element = new AudioEffectItem(context, albumItem);
        } else {
            element = new com.jalralin.instashot.store.element.StoreAudioInfo(context, albumItem);
        }
        if (element.getUnlockType() != 0
                && !GooglePayChecker.isPurchased(context)
                && GooglePayChecker.isPurchaseRequired(context, element.getKey())) {
            // Only unlock type 1 is handled; other locked types fall through without any action.
            if (element.getUnlockType() == 1) {
                int adShowCount = Preferences.getAdShowCount(context);
                // For non-online-type items the stored count alternates: with counts 0 and 1 the
                // ad path runs and increments; at 2 the dialog shows and the count resets to 0.
                // Online-type items always get the dialog.
                if (albumItem.isOnlineType() || (adShowCount != 0 && adShowCount % 2 == 0)) {
                    String des;
                    String cover;
                    if (albumItem.isOnlineType()) {
                        des = view.getLocalizedResources().getString(R.string.unlock_for_pack);
                        cover = AppUtils.buildDrawableResourceUri(context, "icon_effects_cover").toString();
                    } else {
                        des = view.getLocalizedResources().getString(R.string.show_music_video_ad_dlg_content);
                        cover = StringUtils.encodeUrl(getElementPath(element));
                    }

                    BundleBuilder builder = BundleBuilder.create();
                    builder.put("Key.Album.Cover", cover);
                    builder.put("Key.Album.Des", des);
                    Bundle bundle = builder.build();
                    FragmentFactory.showUnlockDialog((AppCompatActivity) view.getActivity(), bundle);
                    // The count is reset after each dialog, so the ad path and the dialog path
                    // alternate.
                    Preferences.setAdShowCount(context, 0);
                } else {
                    Preferences.setAdShowCount(context, adShowCount + 1);
                    useStoreElement(element);
                }
            }
        } else {
            applyMusicToTimeline(currentMusic, albumItem);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        skipNextUpdate = true;
        player.seekTo(currentMusic.cutStartTime);
        if (view.isResumed()) {
            resumePlayback();
        }
    }

    private void loadMusic(int index, String path) {
        // A cached clip is replayed from its full range, discarding any earlier trim; a null value
        // falls through to a fresh load.
        if (musicCache.containsKey(path)) {
            AudioClip audioClip = musicCache.get(path);
            if (audioClip != null) {
                audioClip.cutStartTime = 0;
                audioClip.cutEndTime = audioClip.duration;
                startPlaying(audioClip);
                return;
            }
        }
        musicLoader.load(context, index, path, musicLoadCallback);
    }

    private void startPlaying(AudioClip audioClip) {
        // Resetting the stall tracking prevents an immediate false stall after switching clips.
        stallCount = 0;
        lastPosition = -1;
        currentMusic = audioClip;
        player.addAudioClip(audioClip.path, 0, audioClip.duration);
        view.setPlaying(true);
        view.showAudioAt(currentMusic, player.getCurrentPosition());
        view.showAudioInfo(audioClip);

        // A cache miss shows loading; the waveform arrives later through accept once its source
        // path matches currentMusicPath.
        byte[] waveform = WaveformCache.INSTANCE.getWaveform(
                audioClip.path, 0, currentMusic.duration, currentMusic.duration);
        if (waveform != null) {
            view.showWaveform(waveform);
        } else {
            view.showLoading();
        }
    }

    /**
     * Turns loaded media info into an AudioClip set to the full track, unit volume and speed, and
     * places it at the selected clip's start or the current video position.
     */
    private MusicLoader.LoadCallback musicLoadCallback = new MusicLoader.LoadCallback() {

        @Override
        public void onLoaded(VideoClipInfo videoClipInfo, int type) {
            long videoDuration = 0;
            // The duration is read inside the condition, so it is set only when the info is
            // non-null. A missing info, a non-positive duration or a missing file clears the
            // selection and shows a failure toast.
            if (videoClipInfo == null || (videoDuration = (long) videoClipInfo.getDuration()) <= 0 ||
                    !FileUtils.fileExists(videoClipInfo.getPath())) {
                AppUtils.showToast(context, context.getString(R.string.open_music_failed_hint));
                currentMusicPath = "";
                view.notifyDataChanged();
                return;
            }

            AudioClip audioClip = new AudioClip(null);
            audioClip.path = videoClipInfo.getPath();
            int selectedIndex = view.getSelectedIndex();
            // -1 means no existing audio clip is selected, so the new clip starts at the video
            // playhead.
            if (selectedIndex != -1) {
                audioClip.startTime = audioClipManager.getAudioClip(selectedIndex).startTime;
            } else {
                audioClip.startTime = videoPlayer.getCurrentPosition();
            }
            audioClip.duration = videoDuration;
            audioClip.cutStartTime = 0;
            audioClip.cutEndTime = videoDuration;
            audioClip.volume = 1.0f;
            audioClip.speed = 1.0f;
            audioClip.index = type;
            // Title is the text between the last path separator and the extension marker, e.g. the
            // base name of a file path.
            audioClip.title = StringUtils.extractSegment(File.separator, videoClipInfo.getPath(), ".");

            // Cached before playback so reselecting the same path skips the loader.
            musicCache.put(audioClip.path, audioClip);

            // The video is paused so the preview and the video do not sound together.
            videoPlayer.pause();
            player.seekTo(audioClip.cutStartTime);
            startPlaying(audioClip);
        }

        @Override
        public void onCancel() {
            view.hideWaveform();
        }
    };

    @Override
    public void applyClip(AudioClip audioClip, FavoriteAlbum albumItem) {
        if (audioClip == null || albumItem == null) {
            return;
        }

        stopPlayback();

        if (albumItem.isOnline()) {
            selectStoreElement(albumItem);
        } else {
            applyMusicToTimeline(audioClip, albumItem);
        }
    }

    @Override
    public String getTag() {
        return "AudioSelectionPresenter";
    }

    public void onStoreItemSelected(FavoriteAlbum albumItem) {
        // Always goes through the rewarded-ad flow, without the purchase checks used in
        // selectStoreElement.
        if (albumItem.isOnlineType()) {
            StoreElement element = new AudioEffectItem(context, albumItem);
            useStoreElement(element);
        } else {
            StoreElement element = new com.jalralin.instashot.store.element.StoreAudioInfo(context, albumItem);
            useStoreElement(element);
        }
    }

    @Override
    public void accept(MusicEvent musicEvent) {
        if (view.isRemoving()) {
            return;
        }
        if (musicEvent.sourcePath.equals(currentMusicPath)) {
            ThreadUtils.runOnUiThread(() -> {
                view.showWaveform(musicEvent.waveform);
                // Redraws the progress fraction only when paused, since the polling runnable
                // already updates it during playback.
                if (player != null && !player.isPlaying() && currentMusic != null) {
                    long position = player.getCurrentPosition();
                    view.setVolume(position * 1.0f / currentMusic.duration);
                }
            });
        }
    }
}
