/*
 * Singleton that owns the editor's playback engine and its GL render thread. The engine hands
 * decoded frames to onFrameAvailable, which filters them by position, stores each as a
 * CompositeRequest or a FrameInfo and asks the render thread to draw. The draw path in setSize
 * acquires the surfaces, applies the effect for the frame time, composes, draws and keeps the
 * result as lastFrame. Engine state changes update playerState and go to an attached screen's
 * listeners, or otherwise to the editor's. The frame fields are guarded by the instance lock, and
 * release hands GL cleanup to the render thread and the engine release to an io thread.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.compositor.CompositeRequest;
import com.jalralin.instashot.compositor.FrameBufferCache;
import com.jalralin.instashot.compositor.FrameCompositor;
import com.jalralin.instashot.compositor.ClipCompositor;
import com.jalralin.instashot.compositor.GlTexture;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.player.DefaultImageLoader;
import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.player.AudioPlayer;
import com.jalralin.instashot.player.RenderExecutor;
import com.jalralin.instashot.renderer.FrameRenderer;
import com.jalralin.instashot.util.ClipSelector;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.utils.AppUtils;

import jp.co.cyberagent.android.gpuimage.model.EffectProperty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * Playback contract used by the presenters. Times named with "Us" are taken to be microseconds.
 * The one player of the editor: it drives the video engine (AudioPlayer), keeps the frame the
 * engine reports and draws it on its GL thread, and reports state and position to the listeners
 * the presenters register (VideoPlayerListeners).
 */
public class VideoPlayer implements IVideoPlayer,
        AudioPlayer.PlayerListener,
        AudioPlayer.PlaybackListener {
    /**
     * Built lazily by getInstance and cleared by release, so the first getInstance after a release
     * builds a new player.
     */
    private static VideoPlayer instance;

    private Context appContext;
    private GLThreadRenderer renderThread;
    private AudioPlayer player;
    private DefaultImageLoader imageLoader;
    /**
     * Last composed texture, drawn again when no new frame is ready; setLastFrame releases the one
     * it replaces.
     */
    private GlTexture lastFrame;

    private FrameCompositor textureCompositor;
    private ClipCompositor frameComposer;
    private RenderExecutor renderExecutor;
    private FrameBufferCache frameBufferCache;
    private FrameRenderer frameRenderer;

    /**
     * onFrameAvailable sets one of these two and clears the other, and clearFrame clears both, so
     * at most one holds a frame. pendingFrame is an already composed request; frameInfo is a
     * surface pair still to be read.
     */
    private CompositeRequest pendingFrame;
    private FrameInfo frameInfo;
    /**
     * Set by acquireSurfaces and cleared by releaseSurfaces, so each acquire is matched by one
     * release.
     */
    private boolean surfacesAcquired;

    /**
     * Set by setViewport, so the next draw calls updateTexImage on both surfaces once.
     */
    private boolean textureUpdatePending;
    private boolean filterEnabled;
    /**
     * One-shot: deliverFrame clears it after handing over one bitmap.
     */
    private Consumer<Bitmap> frameCallback;
    /**
     * Added to frame timestamps before effects are looked up; setTimeOffset also shifts the stored
     * frame by it.
     */
    private long timeOffset;

    /**
     * Maps a clip index and a time inside that clip to a timeline position; index -2 with a clip
     * set asks for that clip's start.
     */
    private Function<ClipState, Long> positionMapper;
    private IVideoPlayer.PositionListener positionListener;
    private IVideoPlayer.RectListener stateListener;
    /** The listeners of a screen opened over the editor (attach), which hear the player in its place. */
    private IVideoPlayer.PositionListener screenPositionListener;
    private IVideoPlayer.RectListener screenStateListener;
    /**
     * One of the states listed above onStateChanged; starts at 0, idle.
     */
    private int playerState = 0;
    /**
     * Effect clip found by time for the last frame, reused while later frames fall inside its
     * range.
     */
    private EffectClip cachedClip;
    /**
     * When set, its effect is used for every frame instead of the lookup by time.
     */
    private EffectClip currentClip;

    private boolean looping;
    private boolean started;
    /**
     * Together with lastTimestamp, bounds the frame times shouldRenderFrame lets through while not
     * playing.
     */
    private long currentPosition;
    private long lastTimestamp;
    private Handler mainHandler;
    /**
     * When false, only an attached screen hears positions.
     */
    private boolean updateEnabled = true;
    private boolean tracksEnabled = true;
    private boolean defaultMode = true;
    private boolean overlayEnabled = true;
    private boolean overlaysShown = true;
    private int transitionType;

    private VideoPlayer() {
        Context context = InstashotApplication.getAppContext();
        appContext = context;
        renderThread = new GLThreadRenderer(appContext);
        renderThread.setEGLContextClientVersion(2);
        renderThread.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        renderThread.setRenderer(new TextureRenderer(this));
        renderThread.setRenderMode(0);
        renderThread.setPreserveEGLContextOnPause(true);
        frameBufferCache = new FrameBufferCache(context);
        renderExecutor = new RendererExecutor(renderThread);
        int screenSize = AppUtils.getScreenShortSide(context);
        // Compositor size is half the screen's short side, capped at 1080. Example: 1440 gives
        // 720, 2560 gives 1080.
        int maxTextureSize = Math.min(screenSize / 2, 1080);
        textureCompositor = new FrameCompositor(maxTextureSize, maxTextureSize, frameBufferCache);
        frameComposer = new ClipCompositor(context, frameBufferCache);
        boolean nativeGpuRender = AppUtils.isGpuCompatible(context);
        // The engine is told whether the device passed AppUtils.isGpuCompatible.
        player = new EditablePlayer(0, null, nativeGpuRender);
        AppLogger.logError("VideoPlayer", "isNativeGlesRenderSupported=" + nativeGpuRender);
        // This object hears both engine callbacks, onStateChanged and onFrameAvailable.
        player.setPlayerListener((AudioPlayer.PlayerListener) this);
        player.setPlaybackListener((AudioPlayer.PlaybackListener) this);
        // Images load at the screen's short side, with 480 as the floor. Example: a short side of
        // 360 gives 480.
        int imageSize = Math.max(screenSize, 480);
        imageLoader = new DefaultImageLoader(context, imageSize, imageSize, AppUtils.getCacheDir(context));
        player.setImageLoader(imageLoader);
        // Used to post position reports from the engine's callbacks onto the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static VideoPlayer getInstance() {
        if (instance == null) {
            synchronized (VideoPlayer.class) {
                // Checked again inside the lock, so two threads racing past the first check still
                // build a single instance.
                if (instance == null) {
                    instance = new VideoPlayer();
                    AppLogger.logError("MediaPlayer", "MediaPlayer-new Instance");
                }
            }
        }
        return instance;
    }

    private void updateSeekPosition(int index, long timeUs) {
        // A negative index means timeUs is already a timeline time. For a clip index the mapper
        // converts it; with no mapper, or a mapper that throws, currentPosition keeps its old
        // value.
        if (index < 0) {
            currentPosition = timeUs;
        } else if (positionMapper != null) {
            ClipState state = new ClipState();
            state.clipIndex = index;
            state.positionUs = timeUs;
            try {
                currentPosition = positionMapper.apply(state);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called under the instance lock from setSize. A composed request is returned as it is. For a
     * surface pair, pending texture updates are applied and both surfaces acquired. A request is
     * built only when the first surface has a texture and a frame ready; otherwise null is
     * returned, and the caller releases the surfaces in every case.
     */
    private CompositeRequest obtainFrame() {
        if (pendingFrame != null) {
            return pendingFrame;
        }
        if (frameInfo != null) {
            updateTextures();
            acquireSurfaces();
            if (frameInfo.getFirstSurfaceHolder().getSurfaceTexture() != null &&
                    frameInfo.getFirstSurfaceHolder().isFrameAvailable()) {
                // The frame callback reads the surfaces here, while they are acquired and before
                // they are composed.
                deliverFrame(frameInfo);
                return textureCompositor.createRequest(
                        frameInfo.getFirstSurfaceHolder(),
                        frameInfo.getSecondSurfaceHolder(),
                        frameInfo.getTimestamp(),
                        0F
                );
            }
        }
        return null;
    }

    private void updateTextures() {
        // Runs only after setViewport; clearing the flag makes later draws skip updateTexImage
        // until the next viewport change.
        if (textureUpdatePending) {
            if (frameInfo.getFirstSurfaceHolder() != null) {
                frameInfo.getFirstSurfaceHolder().updateTexImage();
            }
            if (frameInfo.getSecondSurfaceHolder() != null) {
                frameInfo.getSecondSurfaceHolder().updateTexImage();
            }
            textureUpdatePending = false;
        }
    }

    private void acquireSurfaces() {
        if (frameInfo == null) {
            return;
        }
        // The flag is set even when only one holder exists, so releaseSurfaces still releases that
        // one.
        surfacesAcquired = true;
        if (frameInfo.getFirstSurfaceHolder() != null) {
            frameInfo.getFirstSurfaceHolder().acquireFrame();
        }
        if (frameInfo.getSecondSurfaceHolder() != null) {
            frameInfo.getSecondSurfaceHolder().acquireFrame();
        }
    }

    private void releaseSurfaces() {
        if (frameInfo != null && surfacesAcquired) {
            surfacesAcquired = false;
            if (frameInfo.getFirstSurfaceHolder() != null) {
                frameInfo.getFirstSurfaceHolder().releaseFrame();
            }
            if (frameInfo.getSecondSurfaceHolder() != null) {
                frameInfo.getSecondSurfaceHolder().releaseFrame();
            }
        }
    }

    public void setPlaybackPosition(long position) {
        currentPosition = position;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public long getLastPosition() {
        return currentPosition;
    }

    public int getPlayerState() {
        return playerState;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public long getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        // While a composed request is shown, the position tracked by shouldRenderFrame and by
        // seeks is reported instead of the engine's own.
        if (pendingFrame != null) {
            return currentPosition;
        }
        return player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return playerState == 3;
    }

    public void resume() {
        if (player == null) {
            return;
        }
        player.resume();
    }

    public void restartPlayback() {
        if (player == null) {
            return;
        }
        // Pauses, seeks accurately to time 0 of clip 0, then starts, so playback runs again from
        // the beginning.
        player.pause();
        player.seekTo(0, 0L, true);
        player.start();
    }

    public void requestRender() {
        if (renderThread == null) {
            return;
        }
        renderThread.requestRender();
    }

    public void resetPosition() {
        // With both at 0, the next check in shouldRenderFrame sees an empty range and lets any
        // frame through.
        currentPosition = 0L;
        lastTimestamp = 0L;
    }

    public void refreshRender() {
        if (renderThread == null) {
            return;
        }
        renderThread.refresh();
    }

    @Override
    public void pause() {
        if (player == null) {
            return;
        }
        player.pause();
    }

    @Override
    public void release() {
        if (player == null) {
            return;
        }
        synchronized (VideoPlayer.class) {
            // Clearing the static first means a getInstance call during the release already gets a
            // fresh player instead of this one.
            instance = null;
        }
        if (frameComposer != null) {
            // GL objects are released on the render thread, queued before releasePlayerAsync drops
            // the reference to that thread.
            renderThread.queueEvent(() -> {
                frameComposer.release();
                frameComposer = null;
                if (lastFrame != null) {
                    lastFrame.release();
                    lastFrame = null;
                }
                frameBufferCache.clear();
            });
        }
        // The engine and render thread are released on an io thread, while their fields are nulled
        // right away.
        releasePlayerAsync();
        playerState = 0;
        positionMapper = null;
        stateListener = null;
        positionListener = null;
        // The editor listeners are already null at this point, so detach only drops the screen
        // listeners and reports nothing.
        detach();
        if (imageLoader != null) {
            imageLoader.release();
            imageLoader = null;
        }
        if (textureCompositor != null) {
            textureCompositor.release();
            textureCompositor = null;
        }
    }

    private void releasePlayerAsync() {
        // The references are copied because the fields are nulled right after scheduling while the
        // io task runs later; calls made meanwhile stop at their null checks.
        AudioPlayer playerRef = player;
        GLThreadRenderer rendererRef = renderThread;
        Observable.fromCallable((Callable<Boolean>) () -> {
            try {
                AppLogger.logError("VideoPlayer", "releasing player...");
                playerRef.release();
                if (rendererRef != null) {
                    rendererRef.release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                AppLogger.logError("VideoPlayer", "releaseMediaPlayerAsync: " + ex.getMessage());
            }
            // Failures are only logged; the task always yields true.
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ds -> AppLogger.logError("VideoPlayer", "start releasing the player"))
                .doOnComplete(() -> AppLogger.logError("VideoPlayer", "player release completed"))
                .subscribe();
        player = null;
        renderThread = null;
    }

    @Override
    public void start() {
        if (player == null) {
            return;
        }
        // 4: playback completed
        if (!started && getPlayerState() == 4 && getCurrentPosition() != 0) {
            // When the last run completed at a non-zero position and no seek has marked started,
            // start replays from 0 instead of resuming at the end.
            restartPlayback();
        } else {
            player.start();
        }
    }

    private void notifyState(final int state) {
        // An attached screen's listener takes the state in place of the editor's; the other three
        // arguments are always 0.
        IVideoPlayer.RectListener listener = screenStateListener != null ? screenStateListener : stateListener;
        if (listener != null) {
            listener.onRectChanged(state, 0, 0, 0);
            AppLogger.logError("VideoPlayer", "state = " + stateName(state));
        }
    }

    @Override
    public void updateClipAt(VideoClip2 clip, int index) {
        if (player == null) {
            return;
        }
        setTimelineClip(clip, index);
    }

    public void updateAudioClip(AudioClip clip) {
        if (player == null) {
            return;
        }
        // Moves the clip in the engine to its own startTime.
        player.updateAudioClipStart(clip, clip.startTime);
    }

    public void applyClipEffect(AudioClip clip) {
        if (player == null) {
            return;
        }
        // Adds the clip at its start time with a freshly built property, as setClip does, but
        // without its null check on clip.
        player.addAudioClip(clip, clip.path, clip.startTime, clip.createProperty());
    }

    public void clearFrame() {
        // Both frames are dropped under the lock and lastFrame is released on the render thread;
        // once all three are gone, a draw clears to black.
        synchronized (this) {
            frameInfo = null;
            pendingFrame = null;
            if (renderThread != null) {
                renderThread.queueEvent(() -> setLastFrame((GlTexture) null));
            }
        }
        requestRender();
    }

    /**
     * Besides setting the output size, draws one frame. Under the lock it obtains a frame, sets
     * the effect for its time, composes it, draws it and keeps it as lastFrame. With no usable
     * frame it redraws lastFrame, or clears to black when there is none.
     */
    @Override
    public void setSize(int width, int height) {
        if (frameRenderer == null) {
            // The renderer is created on first use.
            frameRenderer = new FrameRenderer();
            frameRenderer.init();
        }
        frameRenderer.setOutputSize(width, height);
        if (frameComposer != null) {
            frameComposer.setOutputSize(width, height);
        }
        GlTexture texture;
        synchronized (this) {
            try {
                CompositeRequest request = obtainFrame();
                if (request == null || request.primaryLayer == null) {
                    if (lastFrame == null) {
                        GLES20.glClearColor(0F, 0F, 0F, 1F);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        // The return still passes through finally, so surfaces acquired in
                        // obtainFrame are released.
                        return;
                    } else texture = lastFrame;
                } else {
                    request.effectProperty = getClipFilter(request.timestamp);
                    // composeFrame releases the layer textures it was given.
                    texture = composeFrame(request);
                }
                if (texture != null) {
                    drawFrame(texture);
                    // When the drawn texture is lastFrame itself, setLastFrame keeps it instead of
                    // releasing it.
                    setLastFrame(texture);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Releases what obtainFrame acquired, including when composition throws.
                releaseSurfaces();
            }
        }
    }

    public void setViewport(int width, int height) {
        if (renderThread == null) {
            return;
        }
        // The render thread learns the new size, and the next draw first updates the surface
        // textures.
        renderThread.onSurfaceChanged(width, height);
        textureUpdatePending = true;
        requestRender();
    }

    public void setPositionMapper(Function<ClipState, Long> mapper) {
        this.positionMapper = mapper;
    }

    private String stateName(int state) {
        switch (state) {
            case 0:
                return "STATE_IDLE";
            case 1:
                return "STATE_SEEKING";
            case 2:
                return "STATE_PAUSED";
            case 3:
                return "STATE_PLAYING";
            case 4:
                return "STATE_PLAYBACK_COMPLETED";
            case 5:
                return "STATE_ERROR";
            default:
                return "" + state;
        }
    }

    @Override
    public void updateClipPosition(int index, long timeUs, boolean seekAccurately) {
        // Negative times are ignored. Setting started means a later start() resumes normally
        // instead of replaying from 0 after a completed run.
        if (player == null || timeUs < 0) {
            return;
        }
        started = true;
        player.seekTo(index, timeUs, seekAccurately);
        updateSeekPosition(index, timeUs);
    }

    private EffectProperty getClipFilter(long timestamp) {
        // With effects disabled, an empty EffectProperty is used. Otherwise the frame time is
        // shifted by timeOffset, capped at the project's total duration and passed to the effect
        // divided by 1e6. Example: 2,500,000 becomes 2.5.
        if (!filterEnabled) {
            return new EffectProperty();
        }
        timestamp = Math.min(timestamp + timeOffset, MediaClipManager.getInstance(appContext).getTotalDuration());
        if (currentClip != null) {
            currentClip.effectProperty.setFrameTime(timestamp / 1E6F);
            return currentClip.effectProperty;
        }
        VideoClip clip = this.cachedClip;
        // The cached clip is looked up again only when it is missing or the time lies outside its
        // start and end, so a run of frames inside one clip costs one lookup.
        if (clip == null || clip.startTime > timestamp || timestamp > clip.getEndTime()) {
            this.cachedClip = ClipSelector.findClipAt(FilterHelper.getInstance(appContext).getClips(), timestamp);
        }
        if (cachedClip != null && cachedClip.effectProperty != null) {
            cachedClip.effectProperty.setFrameTime(timestamp / 1E6F);
            return cachedClip.effectProperty;
        }
        return new EffectProperty();
    }

    public void setSpeed(float speed) {
        if (player == null) {
            return;
        }
        player.setSpeed(speed);
    }

    @Override
    public void stop() {
        if (player == null) {
            return;
        }
        player.stop();
    }

    @Override
    public void setRectListener(IVideoPlayer.RectListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void setPositionListener(IVideoPlayer.PositionListener listener) {
        this.positionListener = listener;
    }

    // States: 0 idle, 1 seeking, 2 paused, 3 playing, 4 playback completed, 5 error
    @Override
    public void onStateChanged(int newState, int oldState) {
        // The new state is stored before the switch, so getPlayerState and isPlaying already
        // report it while listeners are called.
        playerState = newState;
        switch (newState) {
            case 1:
                // A seek marks the player as started; pause, play and error clear the mark.
                started = true;
                break;
            case 2:
            case 3:
            case 5:
                started = false;
                break;
            case 4:
                // Looping replays from time 0 of clip 0. In either case the position is reported
                // unless a composed request is being shown.
                if (looping && player != null) {
                    started = true;
                    player.seekTo(0, 0L, true);
                    player.start();
                } else {
                    started = false;
                }
                IVideoPlayer.PositionListener listener = reportedPositionListener();
                if (listener != null && pendingFrame == null) {
                    listener.onSeek(getCurrentPosition());
                }
                break;
            default:
        }
        // Every state is passed on, including a completion that has just triggered a loop restart.
        notifyState(newState);
    }

    public void queueRunnable(Runnable r) {
        if (renderThread == null) {
            return;
        }
        renderThread.queueRunnable(r);
    }

    @Override
    public void setTimelineClip(VideoClip2 clip, int slot) {
        if (player == null) {
            return;
        }
        // Each clip gets its own SurfaceHolder, whose work runs on the render thread through
        // renderExecutor and which is tagged with the clip's property; deliverFrame reads the tag
        // back to find where the clip starts.
        VideoClipProperty property = clip.getClipProperty();
        SurfaceHolder holder = new SurfaceHolder(renderExecutor);
        holder.setTag(property);
        player.addClip(slot, clip.getMediaInfo().getPath(), holder, property);
    }

    public void clearClips() {
        // Drops the preview effect and the cached lookup, so the next frame finds its effect clip
        // by time again.
        currentClip = null;
        cachedClip = null;
    }

    @Override
    public void setClipProperty(int index, VideoClipProperty property) {
        if (player == null) {
            return;
        }
        player.updateClipProperty(index, property);
    }

    @Override
    public void setCurrentItem(int index) {
        if (player == null) {
            return;
        }
        player.setCurrentItem(index);
    }

    public void setClipRange(AudioClip clip, int trimStart, int trimEnd) {
        if (player == null) {
            return;
        }
        // trimStart and trimEnd go to the engine together with the clip's own volume.
        player.setAudioClipRange(trimStart, trimEnd, clip, clip.volume);
    }

    @Override
    public void setClip(AudioClip clip) {
        if (player == null || clip == null) {
            return;
        }
        player.addAudioClip(clip, clip.path, clip.startTime, clip.createProperty());
    }

    private long getClipStart(MediaClip clip) {
        // Asks positionMapper where the clip starts on the timeline, using index -2. A null clip,
        // a missing mapper or a mapping failure gives 0.
        if (clip == null) {
            return 0;
        }
        try {
            ClipState state = new ClipState();
            state.clipIndex = -2;
            state.clip = clip;
            state.positionUs = 0L;
            return positionMapper.apply(state);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    private void drawFrame(GlTexture texture) {
        // The buffer is cleared to opaque black before each draw.
        GLES20.glClearColor(0F, 0F, 0F, 1F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        frameRenderer.draw(texture.getTextureId());
    }

    public void setCompositeMode(int mode) {
        if (frameComposer != null) {
            frameComposer.setMode(mode);
        }
    }

    private void setLastFrame(GlTexture texture) {
        // The old texture is released only when a different one replaces it, so setting the same
        // texture twice keeps it alive.
        if (lastFrame != null && lastFrame != texture) {
            lastFrame.release();
        }
        lastFrame = texture;
    }

    private GlTexture composeFrame(CompositeRequest request) {
        // Returns the composed texture, which the caller then owns, and releases both layer
        // textures. Without a compositor it returns null and releases nothing.
        if (frameComposer == null) {
            return null;
        }
        GlTexture texture = frameComposer.render(request);
        if (request.primaryLayer.texture != null) {
            request.primaryLayer.texture.release();
        }
        if (request.secondaryLayer != null && request.secondaryLayer.texture != null) {
            request.secondaryLayer.texture.release();
        }
        return texture;
    }

    public void setSurface(Object data) {
        if (renderThread == null) {
            return;
        }
        // Destroy, set, create, in this order, so the render thread rebinds to the new target;
        // from setSurfaceHolder and setSurfaceTexture, data is an android SurfaceHolder or a
        // SurfaceTexture.
        renderThread.onSurfaceDestroyed();
        renderThread.setSurface(data);
        renderThread.onSurfaceCreated();
    }

    // While not playing, only frames inside the last seek range are rendered
    private boolean shouldRenderFrame(Object data) {
        if (data == null) {
            return false;
        }
        // Frames of any other type count as time 0.
        long timestamp = 0L;
        if (data instanceof FrameInfo) {
            timestamp = ((FrameInfo) data).getTimestamp();
        } else if (data instanceof CompositeRequest) {
            timestamp = ((CompositeRequest) data).timestamp;
        }
        // While playing, every frame passes and its time becomes the current position.
        if (playerState == 3) {
            currentPosition = timestamp;
            return true;
        }
        long rangeEnd = Math.max(lastTimestamp, currentPosition);
        long rangeStart = Math.min(lastTimestamp, currentPosition);
        // lastTimestamp moves to this frame's time even when the frame is refused, so the next
        // range runs from here to currentPosition.
        lastTimestamp = timestamp;
        if (rangeEnd == rangeStart) {
            return true;
        }
        // Example: lastTimestamp 1,000,000 and currentPosition 3,000,000 let through frames from
        // 1,000,000 to 3,000,000 and refuse one at 3,500,000.
        if (timestamp <= rangeEnd && timestamp >= rangeStart) {
            return true;
        }
        AppLogger.logError("VideoPlayer",
                "rangeStart = " + rangeStart + ", rangeEnd = " + rangeEnd + ", frameTime = " + timestamp);
        return false;
    }

    private void deliverFrame(FrameInfo info) {
        // Hands one bitmap to frameCallback. With two surfaces, the second is read once the frame
        // time reaches the start of the clip tagged on it. Example: the second clip starts at
        // 5,000,000 and the frame is at 5,200,000, so the second surface is read. A second surface
        // without a tag delivers nothing and keeps the callback for a later frame.
        if (frameCallback != null && info != null && info.getFirstSurfaceHolder() != null) {
            long currentTime = info.getTimestamp();
            long nextStart = -1L;
            if (info.getSecondSurfaceHolder() != null) {
                VideoClipProperty property = (VideoClipProperty) info.getSecondSurfaceHolder().getTag();
                if (property == null) {
                    return;
                }
                nextStart = getClipStart((MediaClip) property.mData);
            }
            try {
                SurfaceHolder surfaceHolder = null;
                if (nextStart >= 0 && currentTime >= nextStart) {
                    surfaceHolder = info.getSecondSurfaceHolder();
                } else {
                    surfaceHolder = info.getFirstSurfaceHolder();
                }
                if (surfaceHolder != null) {
                    frameCallback.accept(new FrameBitmapReader().read(surfaceHolder));
                    // Cleared only after a successful read and accept; a throw leaves it set for
                    // the next frame.
                    frameCallback = null;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onFrameAvailable(Object data, boolean composite) {
        // Filtering and storing happen under the lock setSize uses, so a draw there does not run
        // between the two steps.
        synchronized (this) {
            if (!shouldRenderFrame(data)) {
                return;
            }
            if (composite) {
                pendingFrame = (CompositeRequest) data;
                frameInfo = null;
            } else {
                frameInfo = (FrameInfo) data;
                pendingFrame = null;
            }
            requestRender();
        }
        // Positions are reported on the main thread and only for surface frames; the listener is
        // fetched again there because it may have changed since the post.
        if (reportedPositionListener() != null) {
            mainHandler.post(() -> {
                IVideoPlayer.PositionListener r = reportedPositionListener();
                if (r != null && !composite) {
                    r.onSeek(getCurrentPosition());
                }
            });
        }
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    public void setPreviewEffect(EffectClip clipInfo) {
        currentClip = clipInfo;
    }

    public void setTimeOffset(final long timestamp) {
        // An unchanged offset does nothing. Setting a non-zero offset zeroes the stored frame's
        // time; going back to 0 adds the old offset onto it. Example: clearing an offset of
        // 2,000,000 with a frame at 500,000 leaves the frame at 2,500,000.
        if (timestamp == this.timeOffset) {
            return;
        }
        if (timestamp != 0) {
            if (frameInfo != null) {
                frameInfo.setTimestamp(0L);
            }
        } else {
            if (frameInfo != null) {
                frameInfo.setTimestamp(frameInfo.getTimestamp() + this.timeOffset);
            }
        }
        this.timeOffset = timestamp;
    }

    public int getState() {
        return playerState;
    }

    public boolean isSeeking() {
        return playerState == 1;
    }

    public void play() {
        start();
    }

    /**
     * Seeks to a timeline time.
     */
    @Override
    public void seekTo(long timeUs) {
        // Index -1 makes the time a timeline time; negative times are dropped in
        // updateClipPosition.
        updateClipPosition(-1, timeUs, true);
    }

    public void addClip(VideoClip2 clip, int index) {
        setTimelineClip(clip, index);
    }

    /**
     * Removes the clip at index from the player; -10000 removes them all.
     */
    public void removeClip(int index) {
        setCurrentItem(index);
    }

    public void updateClipProperty(int index, VideoClipProperty property) {
        setClipProperty(index, property);
    }

    public void addAudioClip(AudioClip clip) {
        setClip(clip);
    }

    public void removeAudioClip(AudioClip clip) {
        if (player == null || clip == null) {
            return;
        }
        player.removeAudioClip(clip);
    }

    /**
     * Removes every audio clip from the player.
     */
    public void clearTracks() {
        if (player == null) {
            return;
        }
        player.clearAudioClips();
    }

    /**
     * Sets how long the clip at index plays (microseconds of the timeline).
     */
    public void setClipDuration(int index, long durationUs) {
        if (player == null) {
            return;
        }
        player.setClipDuration(index, durationUs);
    }

    /**
     * Moves the audio clip to another track of the player.
     */
    public void moveAudioClip(AudioClip clip, int toTrackIndex, int fromTrackIndex) {
        if (player == null || clip == null) {
            return;
        }
        player.moveAudioClip(clip, toTrackIndex);
    }

    /**
     * Stops playback so the frames composed from extracted pictures stay on screen.
     */
    public void holdCurrentFrame() {
        pause();
    }

    public void setVolume(float volume) {
        if (player == null) {
            return;
        }
        player.setVolume(volume);
    }

    /**
     * The effect clips changed: the clip found by time is looked up again on the next frame.
     */
    public void syncEffects() {
        cachedClip = null;
    }

    /**
     * A preview (the transition screen's two clips) plays instead of the project.
     */
    public void setPreviewMode(boolean previewMode) {
        setDefaultMode(!previewMode);
    }

    public void removeAllClips() {
        // -10000 is the index removeClip takes as every clip.
        removeClip(-10000);
    }

    /**
     * Leaves a preview: its clips are dropped, and the caller puts the project's clips back.
     */
    public void restoreState() {
        removeAllClips();
    }

    /**
     * Applies changed clips and properties at the current position.
     */
    public void updatePlayback() {
        prepare();
    }

    public void updateClipInfo(int index, VideoClipProperty property) {
        setClipProperty(index, property);
    }

    /**
     * The transition type the renderer draws between the clips being previewed.
     */
    public void setTransitionType(int type) {
        transitionType = type;
    }

    /**
     * Single-clip editing shows the clip without the timeline's effects.
     */
    public void enterEditMode() {
        setFilterEnabled(false);
    }

    public void exitEditMode() {
        setFilterEnabled(true);
    }

    /**
     * Whether the music, effect and recording tracks are part of playback.
     */
    public void setTracksEnabled(boolean enabled) {
        tracksEnabled = enabled;
    }

    /**
     * Whether played positions are reported to the editor's position listener (a screen attached
     * over the editor hears them all the same).
     */
    public void setUpdateEnabled(boolean enabled) {
        updateEnabled = enabled;
    }

    public boolean isUpdateEnabled() {
        return updateEnabled;
    }

    /**
     * False while a clip is being cut, true for normal playback.
     */
    public void setDefaultMode(boolean defaultMode) {
        this.defaultMode = defaultMode;
    }

    public void prepareForEdit() {
        pause();
    }

    /**
     * Applies changed clip properties by seeking again to the current position.
     */
    public void prepare() {
        updateClipPosition(-1, getCurrentPosition(), true);
    }

    public void resetPlayback() {
        prepare();
    }

    public void resetState() {
        resetPosition();
    }

    public void setOverlayEnabled(boolean enabled) {
        overlayEnabled = enabled;
    }

    public void showOverlays() {
        overlaysShown = true;
    }

    public void hideOverlays() {
        overlaysShown = false;
    }

    /**
     * Who hears played positions: a screen attached over the editor, else the editor while its
     * updates are on.
     */
    private IVideoPlayer.PositionListener reportedPositionListener() {
        return screenPositionListener != null ? screenPositionListener : updateEnabled ? positionListener : null;
    }

    /**
     * A screen opened over the editor hears the player's state and positions in the editor's
     * place until it detaches.
     */
    public void attach(IVideoPlayer.RectListener stateListener, IVideoPlayer.PositionListener positionListener) {
        screenStateListener = stateListener;
        screenPositionListener = positionListener;
    }

    /**
     * The screen that is going away gives the player back to the editor's listeners, which learn
     * the state and the position the screen left it in.
     */
    public void detach() {
        // Screen listeners are cleared before notifying, so the state and position go to the
        // editor's listeners; release calls this after clearing those, when nothing is reported.
        screenStateListener = null;
        screenPositionListener = null;
        notifyState(playerState);
        IVideoPlayer.PositionListener listener = reportedPositionListener();
        // No position is reported while a composed request is being shown.
        if (listener != null && pendingFrame == null) {
            listener.onSeek(getCurrentPosition());
        }
    }

    public void setSurfaceHolder(android.view.SurfaceHolder holder) {
        setSurface(holder);
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        setSurface(surfaceTexture);
    }

    /**
     * Draws a frame and then runs drawingFinished (on the render thread).
     */
    public void requestRedraw(Runnable drawingFinished) {
        if (renderThread == null) {
            // Without a render thread nothing is drawn, but the callback still runs, on the
            // caller's thread.
            if (drawingFinished != null) {
                drawingFinished.run();
            }
            return;
        }
        renderThread.requestRender(drawingFinished);
    }

    /**
     * Lets SurfaceHolder work run on the GL thread by queueing it as a render-thread event.
     */
    static class RendererExecutor implements RenderExecutor {

        private GLThreadRenderer renderer;

        RendererExecutor(GLThreadRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void execute(Runnable r) {
            renderer.queueEvent(r);
        }
    }
}
