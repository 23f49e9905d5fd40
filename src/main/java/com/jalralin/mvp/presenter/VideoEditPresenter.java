/*
 * Runs the video editing screen by turning callbacks from the clip seek bar, the multi-track
 * layout and the track views into seeks, trims, selections and fragment launches on the editor,
 * the player and the item managers. The constructor attaches one shared item listener to the
 * audio, track and graphic managers and a clip listener to the clip manager, and onDestroy
 * detaches the same objects. Clip trimming runs in a fixed order: startTrimClip snapshots the
 * neighbouring clips, updateTrimPosition is called repeatedly while the edge moves, and
 * finishTrimClip applies the range and reloads frames and thumbnails. The fields reversed,
 * neighborClips, pendingResume and dragClipCopy carry state between these calls, so they must be
 * made in that order. Frame previews go through the shared frame manager only for clips it reports
 * it can decode; the other clips are previewed by seeking the player directly.
 */
package com.jalralin.mvp.presenter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.event.EffectClipChangedEvent;
import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.bitmap.NoOpListener;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.extractVideo.VideoFrameManager;
import com.jalralin.model.animation.AnimationParams;
import com.jalralin.presenter.base.MvpPresenter;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.ClipListener;
import com.jalralin.instashot.common.ClipHelper;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.utils.FragmentChecker;
import com.jalralin.instashot.fragment.TrackDialogFragment;
import com.jalralin.instashot.fragment.video.VideoEffectFragment;
import com.jalralin.instashot.fragment.video.VideoMvpFragment;
import com.jalralin.instashot.fragment.video.VideoRecordFragment;
import com.jalralin.instashot.fragment.video.VideoSortFragment;
import com.jalralin.instashot.fragment.BackHandlerFragment;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.transition.fragment.VideoTransitionFragment;
import com.jalralin.instashot.videoengine.AudioSettings;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.EditActivityView;
import com.jalralin.track.TrackLayoutRv;
import com.jalralin.track.TrackView;
import com.jalralin.track.TimelineEventListener;
import com.jalralin.track.TimelineMarker;
import com.jalralin.track.layouts.TrackPanelState;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ActionThrottle;
import com.jalralin.utils.ToastUtils;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.VideoThumbnailCache2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The context, view, editor, handler, player and the clip, audio, graphic, track and selection
 * managers used here are not declared in this class, so they come from MvpPresenter.
 */
class VideoEditPresenter extends MvpPresenter<EditActivityView, TextItemEditor> {

    /**
     * Shared frame manager used to preview frames while seeking and trimming; it can be null if
     * getInstance returns null, which is why uses are guarded by isFrameExtractable.
     */
    private VideoFrameManager frameManager;
    /**
     * Snapshots of the clips at index-1 and index taken by startTrimClip, keyed by clip index;
     * updateTrimPosition restores audio settings from them and finishTrimClip does nothing more
     * when the trimmed index has no entry.
     */
    private Map<Integer, MediaClip> neighborClips = new TreeMap<>();
    /**
     * True while a clip that the frame manager cannot decode has been set up for direct playback
     * during a trim; finishTrimClip restores normal playback and clears it.
     */
    private boolean pendingResume = false;
    /**
     * Offset inside the current clip captured by prepareClipDrag from the view's scroll info; -1
     * means no position was available and finishClipDrag then skips its seek.
     */
    private long sourceOffset;
    /**
     * True when the start (left) edge is being trimmed, false for the end edge; it picks the edge
     * to seek to, the direction of the small seek offset and the part of the clip whose frames are
     * extracted.
     */
    private boolean reversed;
    /**
     * Last dragging state reported by the track views, read back through isTrackScrolling.
     */
    private boolean scrollingFlag;
    /**
     * Copy of an effect clip taken before it is dragged, trimmed or copied, so the track layout
     * can be told both the old and the new values afterwards.
     */
    private EffectClip dragClipCopy;

    /**
     * Dialog listing overlapping track views; kept so onPause can dismiss it and so
     * onClipsReordered does not open a second one while it is visible.
     */
    private TrackDialogFragment trackDialog;

    /**
     * The frame manager is initialised before any listener is attached, so callbacks that reach
     * isFrameExtractable already find it set up.
     */
    public VideoEditPresenter(@NonNull Context context, @NonNull EditActivityView view, @NonNull TextItemEditor editor) {
        super(context, view, editor);
        initExtractor();
        audioManager.addListener(itemListener);
        trackLayout.addItemListener(itemListener);
        graphicManager.registerListener(itemListener);
        graphicManager.registerListener(itemListener);
        clipManager.addClipListener(clipListener);
    }

    /**
     * Queues frame extraction for at most 12,000,000 µs (12 s) of the clip next to the edge being
     * worked on, while still passing the full clip range. For a clip spanning 0 to 30,000,000: not
     * reversed gives et = min(12,000,000, 30,000,000), so 0 to 12 s; reversed gives st =
     * max(18,000,000, 0), so 18 s to 30 s. A 5 s clip is covered whole either way.
     */
    private void extractClipFrames(int clipIndex) {
        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }

        long st = clip.getStartTime();
        long et = clip.getEndTime();

        if (reversed) {
            st = Math.max(clip.getEndTime() - 12000000L, clip.getStartTime());
        } else {
            et = Math.min(12000000L + st, clip.getEndTime());
        }

        ExtractMpegFrames.getInstance().queueLocalTask(clip, clip.getStartTime(), clip.getEndTime(), st, et);
    }

    /**
     * Seeks the player to the trimmed edge of the clip on the whole timeline: the clip's first
     * frame when reversed, otherwise its last frame at duration minus one.
     */
    private void seekToClipStart(int clipIndex) {
        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }

        // The source offset is divided by the speed to get timeline time; for a 0 to 10,000,000
        // clip at speed 2, not reversed, offset is 9,999,999 / 2, about 4,999,999, added to the
        // clip's timeline start.
        long offset = reversed ? 0 : clip.getEndTime() - clip.getStartTime() - 1;
        offset /= clip.getSpeed();

        long seekSourceTime = clipManager.getClipStartTime(clipIndex);
        seekSourceTime += offset;

        // Index -1 with an absolute time makes the editor seek across the whole timeline rather
        // than inside one clip.
        editor.seekToClip(-1, seekSourceTime, true, true);
        view.updateCurrentTimeText(TimeFormatUtils.formatClipTime(seekSourceTime));
    }

    private void initExtractor() {
        frameManager = VideoFrameManager.getInstance();
        if (frameManager != null) {
            frameManager.init(context);
        }
    }

    /**
     * Launches the effect panel through the event bus, skipping the post when it is already
     * showing so repeated selections do not stack fragments.
     */
    private void showEffectFragment() {
        if (view.isShowFragment(VideoEffectFragment.class)) {
            return;
        }
        EventBusUtils.getInstance().post(new FragmentLaunchParams(VideoEffectFragment.class, null, R.anim.bottom_in,
                R.anim.bottom_out, true, true));
    }

    /**
     * Clamps every audio clip to the current total video duration and pushes the result to the
     * player, then lets the editor refresh its audio state; the clip listener runs it whenever
     * clips are replaced, removed or inserted.
     */
    private void syncAudioClips() {
        long totalDuration = clipManager.getTotalDuration();
        for (AudioClip clip : audioManager.getClips()) {
            ClipHelper.clampAudioClip(true, clip, totalDuration);
            ClipHelper.syncWithPlayer(videoPlayer, clip, totalDuration);
        }
        editor.updateAudioClips();
    }

    /**
     * Shared listener for the audio manager, the track layout and the graphic manager; for audio
     * clips each add, move, change or removal redraws the audio track.
     */
    NoOpListener itemListener = new NoOpListener(){
        @Override
        public void onItemMoved(VideoClip clip, int hoverPosition, int oldHoverPosition, int fromIndex, int toIndex) {
            super.onItemMoved(clip, hoverPosition, oldHoverPosition, fromIndex, toIndex);
            if (clip instanceof AudioClip) {
                view.refreshAudioTrack();
            }
        }

        @Override
        public void onItemAdded(VideoClip clip) {
            if (clip instanceof AudioClip) {
                view.refreshAudioTrack();
            }
        }

        // The selection manager is cleared for every kind of clip, but the editor is told of the
        // deselection only for graphic items.
        @Override
        public void onSelectionCleared(@Nullable VideoClip clip) {
            selectionManager.setSelectedItem(null);
            if (clip instanceof BaseItem) {
                editor.onItemDeselected();
            }
            view.invalidateItems();
        }

        // The selection is cleared only when the removed clip is the selected one, so the
        // selection manager never keeps a removed item.
        @Override
        public void onItemRemoved(VideoClip clip) {
            super.onItemRemoved(clip);
            if (clip == selectionManager.getSelectedItem()) {
                selectionManager.setSelectedItem(null);
            }
            if (clip instanceof AudioClip) {
                view.refreshAudioTrack();
            }
        }

        @Override
        public void onItemsChanged(List currentClips) {
        }

        // Audio clips are not stored in the selection manager, but every selected clip still gets
        // its editor opened through showEditorFor.
        @Override
        public void onItemSelected(@Nullable VideoClip clip) {
            super.onItemSelected(clip);
            if (!(clip instanceof AudioClip)) {
                selectionManager.setSelectedItem(clip);
            }
            showEditorFor(clip);
        }

        @Override
        public void onItemChanged(VideoClip clip) {
            super.onItemChanged(clip);
            if (clip instanceof AudioClip) {
                view.refreshAudioTrack();
            }
        }

        @Override
        public void onStateChanged(int progress) {
            super.onStateChanged(progress);
        }
    };

    /**
     * Reacts to changes in the main video clip list; replace, remove and insert also resync audio
     * clips to the new total duration, while a move and a list load only redraw.
     */
    ClipListener clipListener = new ClipListener() {

        @Override
        public void onClipsReset() {

        }

        @Override
        public void onClipMoved(MediaClip current, int clipIndex, int toIndex) {
            view.refreshTimeline();
            view.refreshAudioTrack();
        }

        @Override
        public void onClipReplaced(int index, MediaClip first) {
            syncAudioClips();
            view.refreshTimeline();
            view.refreshAudioTrack();
        }

        @Override
        public void onClipRemoved(int index, MediaClip clip) {
            syncAudioClips();
            view.refreshTimeline();
            view.refreshAudioTrack();
        }

        @Override
        public void onClipInserted(int index, MediaClip clip) {
            syncAudioClips();
            view.refreshTimeline();
            view.refreshAudioTrack();
            view.setMenuMode(96);
        }

        @Override
        public void onClipListLoaded(List<MediaClip> clips) {
            view.refreshTimeline();
        }
    };

    /**
     * Clears the dragging flag so a drag that never reached its end callback does not stay set
     * after returning to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        selectionManager.setItemDragging(false);
    }

    /**
     * Detaches exactly the listeners the constructor attached, so the managers keep no reference
     * to this presenter afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        audioManager.removeListener(itemListener);
        trackLayout.removeItemListener(itemListener);
        graphicManager.unregisterListener(itemListener);
        graphicManager.unregisterListener(itemListener);
        clipManager.removeClipListener(clipListener);
    }

    /**
     * Any exception from dismissing the track dialog is printed and swallowed so the rest of the
     * pause handling is not interrupted.
     */
    @Override
    public void onPause() {
       super.onPause();
       selectionManager.setItemDragging(false);
        try {
            if (trackDialog != null) {
                trackDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses and records the offset inside the current clip from element 1 of the view's scroll
     * info; finishClipDrag uses it after the scale gesture ends.
     */
    public void prepareClipDrag(int clipIndex) {
        editor.pause();

        sourceOffset = -1;
        long[] positionInfo = view.getCurrentScrollInfo();
        if (positionInfo != null) {
            sourceOffset = positionInfo[1];
        }
    }

    /**
     * Called when user finished dragging.
     */
    public void finishClipDrag(int clipIndex) {
        editor.pause();

        // Runs only when prepareClipDrag found a position and the index is valid; the player is
        // moved to the timeline position first, then the editor seeks by the same in-clip offset.
        if (sourceOffset >= 0 && clipIndex >= 0) {
            long startFrameTimeUs = editor.getTimelinePosition(clipIndex, sourceOffset);
            videoPlayer.seekTo(startFrameTimeUs);
            editor.seekToClip(clipIndex, sourceOffset, true, true);
        }
    }

    /**
     * Walks the attached fragments in order. The first back-handling fragment that wants to
     * intercept back while GooglePayChecker reports no purchase gets onInterceptBack and the
     * method returns true, so callers stop what they were doing; earlier back-handling and
     * VideoMvpFragment fragments have already been told to cancel editing by then. Returns false
     * when none intercepts.
     */
    protected boolean registerCloseDialogReceiver() {
        if (view.getActivity().getSupportFragmentManager().getFragments().size() > 0) {
            List<Fragment> fragments = view.getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof BackHandlerFragment) {
                    BackHandlerFragment backFragment = (BackHandlerFragment) fragment;
                    if (backFragment.isInterceptingBack() && !GooglePayChecker.isPurchased(context)) {
                        backFragment.onInterceptBack();
                        return true;
                    } else {
                        backFragment.cancelEditing();
                    }
                } else if (fragment instanceof VideoMvpFragment) {
                    ((VideoMvpFragment) fragment).cancelEditing();
                }
            }
        }
        return false;
    }

    /**
     * Wraps this presenter in a TrackItemListener for the timeline.
     */
    public TimelineMarker createTrackCallback() {
        return new TrackItemListener(this);
    }

    /**
     * Builds the listener for the track views; lastTime and firstTime hold the previous trim
     * positions used by checkAudioTrimLimit and are reset at the start of every item trim.
     */
    public TimelineEventListener createTrackEventListener() {
        return new TimelineEventListener() {
            private long lastTime;
            private long firstTime;

            @Override
            public void onTrackSeek(View host, List<VideoClip> clips, long startTime, int operationType) {
                seekTrack(startTime, operationType);
            }

            @Override
            public void onSelectedItemClick(View host, MotionEvent event, VideoClip clip, int y) {
                clearItemSelection(clip);
                view.setItemMenuVisible(false);
            }

            @Override
            public void onTrackTouchDown(View host) {
                pausePlayback();
            }

            // Each recognised track type code sets the same code as the menu mode and clears the
            // selection of that kind of item; code 16 only clears the track layout selection and
            // unknown codes do nothing.
            @Override
            public void onEmptyTrackClick(View host) {
                int type = view.getTrackType(host);
                if (type == 8) {
                    view.setMenuMode(8);
                    graphicManager.clearTextSelection();
                    view.invalidateItems();
                } else if (type == 4) {
                    view.setMenuMode(4);
                    graphicManager.clearStickerSelection();
                    view.invalidateItems();
                } else if (type == 2) {
                    view.setMenuMode(2);
                    audioManager.clearSelection();
                } else if (type == 16) {
                    trackLayout.clearSelection();
                }
            }

            // Border items are checked before audio and effect clips; graphic deselection also
            // redraws the items so the selection frame disappears.
            private void clearItemSelection(VideoClip clip) {
                setSeeking(false);
                if (clip instanceof BorderItem) {
                    view.setMenuMode(12);
                    graphicManager.clearBorderSelection();
                    view.invalidateItems();
                } else if (clip instanceof AudioClip) {
                    view.setAudioToolsVisible(false);
                    audioManager.clearSelection();
                } else if (clip instanceof EffectClip) {
                    trackLayout.clearSelection();
                }
            }

            @Override
            public void onSeekTo(View host, long timeUs) {
                seekTimeline(timeUs);
            }

            // Selects the pressed clip in the manager that owns its kind and hides hints and the
            // item menu; unlike selectItem it does not focus graphic items.
            @Override
            public void onItemPressed(View host, MotionEvent event, VideoClip clip, int y, long startTime) {
                if (clip instanceof AudioClip) {
                    audioManager.selectClip((AudioClip) clip);
                } else if (clip instanceof EffectClip) {
                    trackLayout.selectClip((EffectClip) clip);
                } else if (clip instanceof BaseItem) {
                    graphicManager.selectItem((BaseItem) clip);
                }
                view.dismissHints();
                view.setItemMenuVisible(false);
            }

            // finishItemTrim sets seeking to true, and it is cleared again right after, together
            // with the dragging flag set by onItemTrimStart.
            @Override
            public void onItemTrimEnd(View host, VideoClip clip, int del, boolean isLeft) {
                finishItemTrim(clip, isLeft);
                setSeeking(false);
                selectionManager.setItemDragging(false);
            }

            // Graphic items are both selected and focused and redrawn; audio and effect clips are
            // only selected in their own managers.
            private void selectItem(VideoClip clip) {
                setSeeking(false);
                if (clip instanceof BaseItem) {
                    graphicManager.selectItem((BaseItem) clip);
                    graphicManager.focusItem((BaseItem) clip);
                    view.invalidateItems();
                } else if (clip instanceof AudioClip) {
                    audioManager.selectClip((AudioClip) clip);
                } else if (clip instanceof EffectClip) {
                    trackLayout.selectClip((EffectClip) clip);
                }
            }

            @Override
            public void onItemClick(View host, MotionEvent event, VideoClip clip, int copy) {
                selectItem(clip);
                view.dismissHints();
                view.setItemMenuVisible(false);
            }

            @Override
            public void onItemSelected(View host, VideoClip clip) {
                if (clip != null) {
                    selectItem(clip);
                }
                view.setItemMenuVisible(false);
            }

            @Override
            public void onTrackScroll(View host, float progress) {
                view.getTimelineSeekBar().applyScale(progress);
            }

            // Marks the selection manager as dragging until onItemTrimEnd clears it.
            @Override
            public void onItemTrimStart(View host, VideoClip clip, int del, boolean isLeft) {
                startItemTrim(clip, isLeft);
                view.setItemMenuVisible(false);
                selectionManager.setItemDragging(true);
            }

            // Only acts when init is false; an open record fragment is closed and nothing else
            // changes, otherwise record mode is left and the edit bar is shown again.
            @Override
            public void onTimelineTouch(View host, boolean init) {
                if (!init) {
                    if (view.isShowFragment(VideoRecordFragment.class)) {
                        view.removeFragment(VideoRecordFragment.class);
                        return;
                    }
                    view.setRecordMode(false);
                    view.setEditBarVisible(true);
                    view.setMenuMode(128);
                }
            }

            @Override
            public void onItemTrimming(View host, VideoClip clip, boolean isLeft, int offsetY, long startTime) {
                updateItemTrim(isLeft, clip, startTime);
            }

            // The view's trim state is updated only for border items, but seeking is cleared for
            // every kind.
            @Override
            public void onItemResizeFinished(View host, float trimLeft, float trimTight, VideoClip clip, int itemIndex, boolean init) {
                setSeeking(false);
                if (clip instanceof BorderItem) {
                    view.updateItemTrimState(init);
                }
            }

            // Resetting lastTime and firstTime to -1 makes checkAudioTrimLimit treat the next
            // update as the first of this trim. The reversed field is set only for graphic items,
            // so an audio trim reuses whatever direction was stored last, and updateItemTrim reads
            // it.
            private void startItemTrim(VideoClip clip, boolean isLeft) {
                setSeeking(true);
                lastTime = -1;
                firstTime = -1;
                if (clip instanceof BaseItem) {
                    reversed = isLeft;
                    view.setSelectedItem((BaseItem) clip);
                }
            }

            @Override
            public void onItemDragStart(View host, VideoClip clip, int initTrackIndex) {
                startItemDrag(clip);
                view.setItemMenuVisible(false);
                selectionManager.setItemDragging(true);
            }

            // Arguments are passed as (to, from) to match the order onAudioClipMoved expects.
            @Override
            public void onItemDragEnd(View host, VideoClip clip, int fromTrackIndex, int fromIndex, int toTrackIndex, int toIndex) {
                onAudioClipMoved(clip, toTrackIndex, fromTrackIndex);
                selectionManager.setItemDragging(false);
            }

            // Pauses playback and starts the seek bar's scale mode; onScrollEnd ends it.
            @Override
            public void onScrollStart(View host) {
                editor.pause();
                view.getTimelineSeekBar().startScale();
            }

            // Shows the duration-limit toast when an audio edge sits on its source limit: the left
            // edge with no cut at the start and the position at the clip start, or the right edge
            // cut at the full audio duration and the position at the clip end. It is only called
            // for audio clips, so the cast holds.
            private void checkAudioTrimLimit(boolean isLeft, VideoClip clip, long du) {
                if (clip.cutStartTime == 0 && isLeft && lastTime != -1 && du == clip.getStartTime()) {
                    // Toasts when this is the second update and the position has not moved, or
                    // when the edge moved outward (to the left) onto the limit.
                    if (firstTime == du || lastTime > du) {
                        AppUtils.showToast(context, context.getString(R.string.audio_duration_limited));
                    }
                } else if (clip.cutEndTime == ((AudioClip) clip).duration && !isLeft && lastTime != -1 && du == clip.getEndTime()) {
                    if (firstTime == du || lastTime < du) {
                        AppUtils.showToast(context, context.getString(R.string.audio_duration_limited));
                    }
                }
                // Trace from a fresh trim at a left limit of 5: call 1 (du 5) shows nothing and
                // sets firstTime 5, lastTime 5; call 2 (du 5) sees firstTime equal du and toasts,
                // then firstTime becomes -1; call 3 (du 5) has firstTime -1 and lastTime not above
                // du, so no toast. A stuck position toasts once, later only on outward moves.
                if (firstTime != -1) {
                    firstTime = -1;
                }
                if (lastTime == -1) {
                    firstTime = du;
                }
                lastTime = du;
            }

            @Override
            public void onScrollStateChanged(View host, boolean dragging) {
                scrollingFlag = dragging;
            }

            @Override
            public void onScrollEnd(View host, float startOffset) {
                editor.pause();
                setSeeking(false);
                view.getTimelineSeekBar().endScale();
            }

            // Graphic items have their animation marked not ready while their length changes;
            // audio clips are checked for source limits and clamped to the video length. The seek
            // lands 10 ms inside the moved edge: after it when reversed, before it otherwise.
            private void updateItemTrim(boolean isLeft, VideoClip clip, long du) {
                if (clip instanceof BaseItem) {
                    BorderItem item = (BorderItem) clip;
                    item.setAnimationReady(false);
                } else if (clip instanceof AudioClip) {
                    checkAudioTrimLimit(isLeft, clip, du);
                    ClipHelper.clampAudioClip(isLeft, (AudioClip) clip, clipManager.getTotalDuration());
                }
                seekWithOffset(du, false, false, reversed);
            }

            // Graphic items are deselected in the view and have their animation fitted to the new
            // length; audio clips are pushed to the player, the audio manager and the editor.
            private void finishItemTrim(VideoClip clip, boolean isLeft) {
                setSeeking(true);
                if (clip instanceof BaseItem) {
                    view.setSelectedItem(null);
                    clampItemAnimation((BaseItem) clip);
                    view.invalidateItems();
                } else if (clip instanceof AudioClip) {
                    videoPlayer.updateAudioClip((AudioClip) clip);
                    audioManager.updateClip((AudioClip) clip);
                    editor.updateAudioClips();
                }
            }

            // Fits a border item's animation to its new length. Looping animations whose period is
            // at least the item length get max(200 ms, length): a 1,500,000 µs period on a
            // 1,000,000 µs item becomes 1,000,000, and on a 100,000 µs item it becomes 200,000.
            // Otherwise the in and out parts are each capped at half the length, so 2 s in on a 3
            // s item becomes 1.5 s.
            private void clampItemAnimation(BaseItem item) {
                if (item instanceof BorderItem) {
                    BorderItem borderItem = (BorderItem) item;
                    AnimationParams params = borderItem.getAnimation();
                    if (params.animationLoopType != 0) {
                        if (params.totalDuration >= item.getDuration()) {
                            params.totalDuration = Math.max(TimeUnit.MILLISECONDS.toMicros(200), item.getDuration());
                        }
                    } else {
                        if (params.inDuration > item.getDuration() / 2) {
                            params.inDuration = item.getDuration() / 2;
                        }
                        if (params.outDuration > item.getDuration() / 2) {
                            params.outDuration = item.getDuration() / 2;
                        }
                    }
                    // Undoes the not-ready mark set by updateItemTrim while the trim was running.
                    borderItem.setAnimationReady(true);
                }
            }

            // Pauses playback and drops the current graphic or audio selection before the drag, so
            // the drag does not carry an active editor with it.
            private void startItemDrag(VideoClip clip) {
                editor.pause();
                if (clip instanceof BaseItem) {
                    graphicManager.clearBorderSelection();
                    view.setMenuMode(12);
                    view.invalidateItems();
                } else if (clip instanceof AudioClip) {
                    audioManager.clearSelection();
                    view.setAudioToolsVisible(false);
                }
            }

            @Override
            public void onItemResizeStarted(View host, float trimLeft, float trimTight, VideoClip clip, int itemIndex) {
            }

            @Override
            public void onPanelStateChanged(View host, TrackPanelState state) {
            }

            @Override
            public void onTrackTouchUp(View host) {
            }
        };
    }

    /**
     * Builds the listener for the main clip seek bar, mapping its seek, trim, scale, click and
     * long-press callbacks onto the methods below.
     */
    public TimelineSeekBar.TimelineListener createSeekBarListener() {
        return new TimelineSeekBar.TimelineListener() {
            @Override
            public void onSeekProgress(View host, int clipIndex, long timeUs, int seekInTrack, boolean force) {
                seekClip(clipIndex, timeUs, seekInTrack, force);
            }

            @Override
            public void onSeekStopped(View host, int clipIndex, long timeUs) {
                updateClipFrame(clipIndex, timeUs);
            }

            // While an effect clip is selected in the track layout, the scroll position in pixels
            // is converted to a duration and passed to the layout as its current position.
            @Override
            public void onScrolled(View host, int scrollX, int scrollY) {
                if (trackLayout.getSelectedClip() != null) {
                    trackLayout.setCurrentPosition(TimelineLayout.pixelsToDuration((float) scrollX));
                }
                view.onTimelineScrolled(scrollX);
            }

            // Opens the transition panel for the clicked clip after the throttle check and the
            // open-fragment check; an open record panel is closed and the record state reset
            // first, and the clip index travels in the fragment's bundle.
            @Override
            public void onTransitionClick(View host, int clipIndex) {
                if (ActionThrottle.getDefaultInstance().allowActionB()) {
                    return;
                }
                if (registerCloseDialogReceiver()) {
                    return;
                }
                if (view.isShowFragment(VideoRecordFragment.class)) {
                    view.removeFragment(VideoRecordFragment.class);
                    view.setEditBarVisible(true);
                    audioManager.resetEditState();
                    view.setRecordMode(false);
                    view.setMenuMode(130);
                }
                view.dismissPopups();
                Bundle bundle = new Bundle();
                bundle.putInt("Key.Selected.Clip.Index", clipIndex);
                EventLogger2.logEvent(context, "video_secondary_menu_click", "video_transition");
                EventBusUtils.getInstance().post(new FragmentLaunchParams(VideoTransitionFragment.class, bundle, Boolean.valueOf(true)));
            }

            @Override
            public void onSeekEnd(View host, int clipIndex, long timeUs) {
                seekClipPosition(clipIndex, timeUs, view.getTimelineSeekBar().isSeekBackward());
            }

            // If an open fragment intercepts, only hints are dismissed. Otherwise the record panel
            // is closed, playback paused, and audio, graphic and effect selections are all cleared
            // before the seek bar focuses the clip with animation.
            @Override
            public void onClipSelected(View host, int clipIndex, int selectedIndex) {
                if (registerCloseDialogReceiver()) {
                    view.dismissHints();
                    return;
                }
                if (view.isShowFragment(VideoRecordFragment.class)) {
                    view.removeFragment(VideoRecordFragment.class);
                    view.setEditBarVisible(true);
                    audioManager.resetEditState();
                    view.setRecordMode(false);
                }
                editor.pause();
                audioManager.resetEditState();
                editor.onAudioDeselected();
                graphicManager.clearSelection();
                editor.onItemDeselected();
                view.invalidateItems();
                trackLayout.resetEditState();
                focusClip(clipIndex, true, selectedIndex);
            }

            // Pauses before muting so the re-seek inside setClipsMuted starts from a still frame.
            @Override
            public void onMuteClick(boolean muted) {
                editor.pause();
                setClipsMuted(muted);
            }

            @Override
            public void onSeekStart(View host, int clipIndex, long timeUs) {
                startFrameExtract(clipIndex, timeUs);
            }

            // Ignored while the timeline is disabled; otherwise, unless an open fragment
            // intercepts, the editor is told of the tap and the view switches to record mode with
            // the edit bar hidden.
            @Override
            public void onTrackAreaClick() {
                if (view.isTimelineEnabled()) {
                    editor.pause();
                    setSeeking(false);
                    if (registerCloseDialogReceiver()) {
                        return;
                    }
                    editor.onTimelineTapped();
                    view.dismissHints();
                    view.setAudioToolsVisible(true);
                    view.setRecordMode(true);
                    view.setEditBarVisible(false);
                }
            }

            // An open record panel is only closed. Otherwise graphic and effect selections are
            // cleared and an active voice recording is stopped, or else the audio selection is
            // reset.
            @Override
            public void onBlankClick(View host) {
                editor.pause();
                if (view.isShowFragment(VideoRecordFragment.class)) {
                    view.removeFragment(VideoRecordFragment.class);
                    return;
                }
                graphicManager.clearSelection();
                trackLayout.resetEditState();
                if (view.isVoiceRecording()) {
                    editor.stopVoiceRecord();
                } else {
                    audioManager.resetEditState();
                    editor.onAudioDeselected();
                }
                // Called for its effect on open fragments; its return value is not used here.
                shouldBlockSelection(null);
                view.setMenuMode(96);
                view.invalidateItems();
            }

            @Override
            public void onTrimming(View host, int clipIndex, long startTimeUs, long endTimeUs) {
                updateTrimPosition(clipIndex, startTimeUs, endTimeUs, 0);
            }

            @Override
            public void onScaleStart(View host, int clipIndex, float offset) {
                prepareClipDrag(clipIndex);
            }

            // Focuses the new index without animation, pausing first only when asked.
            @Override
            public void onSelectionCancelled(View host, int oldIndex, int newIndex, boolean pause) {
                if (pause) {
                    editor.pause();
                }
                focusClip(newIndex, false, newIndex);
            }

            // The dragging flag stays set until onTrimEnd.
            @Override
            public void onTrimStart(View host, int clipIndex, boolean isLeft) {
                startTrimClip(clipIndex, isLeft);
                selectionManager.setItemDragging(true);
            }

            @Override
            public void onTrimEnd(View host, int clipIndex, long startTimeUs, long endTimeUs) {
                finishTrimClip(clipIndex, startTimeUs, endTimeUs);
                selectionManager.setItemDragging(false);
            }

            @Override
            public void onScaleEnd(View host, int clipIndex, float offset) {
                finishClipDrag(clipIndex);
            }

            // A long press on a clip opens the sort panel through openSortMenu.
            @Override
            public void onClipLongPress(View host, int clipIndex, int code) {
                openSortMenu(host, clipIndex, code);
            }

            @Override
            public void onDragReachedLeft(View host, int clipIndex) {
            }

            @Override
            public void onSelectRectChanged(View host, RectF rect, int clipIndex) {
            }

            @Override
            public void onDragReachedRight(View host, int clipIndex) {
            }

            @Override
            public void onDragReachedLimit(View host, int clipIndex) {
            }

            @Override
            public void onScaling(View host, int clipIndex, float scale) {
            }
        };
    }

    /**
     * Builds the listener for the multi-track layout of effect and graphic items.
     */
    public TrackLayoutRv.TrackLayoutListener createTrackLayoutListener() {
        return new TrackLayoutRv.TrackLayoutListener() {
            @Override
            public void onViewDragged(View host, float progress) {
                view.getTimelineSeekBar().applyScale(progress);
            }

            @Override
            public void onClipLongPressed(VideoClip clip, boolean left) {
                view.updateTrimIndicator(true, left);
            }

            @Override
            public void onTouchDown() {
                pausePlayback();
            }

            // Element 0 of the scroll info is a clip index and element 1 an offset inside it, so
            // their sum is an absolute timeline time: clip start 8,000,000 plus offset 1,500,000
            // gives 9,500,000.
            @Override
            public void onClipMoved(VideoClip clip, int initIndex) {
                setSeeking(true);

                long[] positionInfo = view.getCurrentScrollInfo();
                long currentPosition = clipManager.getClipStartTime((int)positionInfo[0]) + positionInfo[1];
                seekTrack(currentPosition, initIndex);
            }

            @Override
            public void onScrollIdle() {
                long[] positionInfo = view.getCurrentScrollInfo();
                long currentPosition = clipManager.getClipStartTime((int)positionInfo[0]) + positionInfo[1];
                seekTimeline(currentPosition);
            }

            // A null clip means the drop or tap hit no item: an open record panel is only closed,
            // and otherwise a voice recording is stopped or the audio selection reset. A real clip
            // first clears audio and graphic selections.
            @Override
            public void onClipDropped(VideoClip clip) {
                if (clip == null) {
                    if (view.isShowFragment(VideoRecordFragment.class)) {
                        view.removeFragment(VideoRecordFragment.class);
                        return;
                    }
                    if (view.isVoiceRecording()) {
                        editor.stopVoiceRecord();
                    } else {
                        editor.cancelPendingAction();
                        audioManager.resetEditState();
                        editor.onAudioDeselected();
                    }
                } else {
                    editor.cancelPendingAction();
                    audioManager.resetEditState();
                    editor.onAudioDeselected();
                    graphicManager.clearSelection();
                    editor.onItemDeselected();
                    view.invalidateItems();
                }

                // A clip is selected only when no open fragment intercepts; graphic items are
                // selected and focused, effect clips selected in the track layout.
                if (clip != null) {
                    if (shouldBlockSelection(clip)) {
                        graphicManager.clearSelection();
                        trackLayout.resetEditState();
                        return;
                    }
                    if (clip instanceof BaseItem) {
                        trackLayout.resetEditState();
                        graphicManager.selectItem((BaseItem) clip);
                        graphicManager.focusItem((BaseItem) clip);
                        view.invalidateItems();
                    } else if (clip instanceof EffectClip) {
                        graphicManager.clearSelection();
                        trackLayout.selectClip((EffectClip)clip);
                    }
                } else {
                    graphicManager.clearSelection();
                    trackLayout.resetEditState();
                    shouldBlockSelection(null);
                }
            }

            // Moves the playhead to an edge of the edited clip: to its start when the playhead is
            // before it, to its end (capped at the total duration) when after it, and otherwise to
            // the edge picked by left. A clip starting past the total duration is ignored.
            @Override
            public void onClipEdited(VideoClip clip, boolean left) {
                editor.pause();
                setSeeking(false);

                if (clip == null) {
                    return;
                }

                long currentPos = videoPlayer.getCurrentPosition();
                if (clip.getStartTime() > clipManager.getTotalDuration()) {
                    return;
                }

                long timeUs = 0;
                if (currentPos < clip.getStartTime()) {
                    timeUs = clip.getStartTime();
                } else if (currentPos > clip.getEndTime()) {
                    timeUs = Math.min(clipManager.getTotalDuration(), clip.getEndTime());
                } else {
                    if (left) {
                        timeUs = clip.getStartTime();
                    } else {
                        timeUs = Math.min(clipManager.getTotalDuration(), clip.getEndTime());
                    }
                }

                // The scroll target is the pixel distance between the target time and the current
                // scroll position; if the target maps to 500 px and the scroll is at 320 px, 180
                // is passed.
                int offset = selectionManager.getScrollPosition();
                int playheadPixel = (int) (TimelineLayout.durationToPixels(timeUs) - offset);
                view.scrollToOffset(playheadPixel);
                view.updateCurrentTimeText(TimeFormatUtils.formatClipTime(timeUs));

                editor.seekToTime(timeUs, true, true);
            }

            @Override
            public void onViewScrolled(View host, float progress) {
                editor.pause();
                setSeeking(false);
                view.refreshTimeline();
                view.getTimelineSeekBar().endScale();
            }

            // Effect clips are copied before they move so onClipDeselected or onClipTrimmed can
            // pass both the old and the new clip to the track layout.
            @Override
            public void onClipSelected(VideoClip clip) {
                setSeeking(true);
                view.setTrackControlsEnabled(false);
                if (clip instanceof EffectClip) {
                    dragClipCopy = new EffectClip();
                    dragClipCopy.copyFrom((EffectClip) clip);
                } else if (clip instanceof BaseItem) {
                    view.setSelectedItem((BaseItem) clip);
                }
            }

            // Seeks back to the playhead's position from the scroll info, then reports the move of
            // an effect clip through the track layout and the event bus, or redraws graphic items
            // at the player position.
            @Override
            public void onClipDeselected(VideoClip clip) {
                setSeeking(false);
                long[] positionInfo = view.getCurrentScrollInfo();
                long currentPosition = clipManager.getClipStartTime((int)positionInfo[0]) + positionInfo[1];
                seekTimeline(currentPosition);
                if (clip instanceof EffectClip) {
                    trackLayout.onClipMoved(dragClipCopy, (EffectClip) clip);
                    EventBusUtils.getInstance().post(new EffectClipChangedEvent());
                } else {
                    view.setPlaybackPosition(videoPlayer.getCurrentPosition());
                    view.invalidateItems();
                }
                editor.onDragFinished();
            }

            @Override
            public void onViewSelected(View host) {
                editor.pause();
                view.getTimelineSeekBar().startScale();
            }

            // While an edge is dragged the playhead follows it with a fast, non-exact seek;
            // onClipTrimmed does the exact seek when the drag ends.
            @Override
            public void onClipDragged(VideoClip clip, boolean left) {
                long currentPos = left ? clip.startTime : Math.min(clipManager.getTotalDuration(), clip.getEndTime());
                view.updateCurrentTimeText(TimeFormatUtils.formatClipTime(currentPos));
                editor.seekToTime(currentPos, false, false);
            }

            @Override
            public void onViewTapped(View host, boolean dragging) {
                scrollingFlag = dragging;
            }

            @Override
            public void onClipScrolled(VideoClip clip){
                long[] positionInfo = view.getCurrentScrollInfo();
                long currentPosition = clipManager.getClipStartTime((int)positionInfo[0]) + positionInfo[1];
                seekTrack(currentPosition, 0);
            }

            // Takes the same effect snapshot as onClipSelected, for moves that start from this
            // callback.
            @Override
            public void onClipEnded(VideoClip clip) {
                setSeeking(true);
                if (clip instanceof EffectClip) {
                    dragClipCopy = new EffectClip();
                    dragClipCopy.copyFrom((EffectClip) clip);
                }
            }

            // Re-enables the track controls disabled in onClipSelected, seeks exactly to the
            // trimmed edge, and reports the effect change or fits the graphic item's animation to
            // its new length.
            @Override
            public void onClipTrimmed(VideoClip clip, boolean left) {
                setSeeking(false);
                view.setTrackControlsEnabled(true);
                long currentPos = left ? clip.startTime : Math.min(clipManager.getTotalDuration(), clip.getEndTime());
                editor.seekToTime(currentPos, true, true);
                if (clip instanceof EffectClip) {
                    trackLayout.onClipMoved(dragClipCopy, (EffectClip) clip);
                    EventBusUtils.getInstance().post(new EffectClipChangedEvent());
                } else if (clip instanceof BaseItem) {
                    view.setPlaybackPosition(videoPlayer.getCurrentPosition());
                    view.setSelectedItem(null);
                    clampItemAnimation((BaseItem)clip);
                }
                editor.onDragFinished();
            }

            // A dialog is shown only when more than one track view is involved and none is already
            // visible; any exception while showing it is printed and ignored.
            @Override
            public void onClipsReordered(VideoClip clip, List<TrackView> trackViews) {
                if (clip == null || trackViews == null || trackViews.size() <= 1) {
                    return;
                }

                try {
                    if (trackDialog != null && trackDialog.isVisible()) {
                        return;
                    }
                    trackDialog = new TrackDialogFragment(trackViews);
                    trackDialog.show(view.getActivity().getSupportFragmentManager(), TrackDialogFragment.class.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public boolean isTrackScrolling() {
        return scrollingFlag;
    }

    protected void pausePlayback() {
        editor.pause();
    }

    /**
     * Sets every clip's volume to 0 when muting, or to its original volume when unmuting, and
     * pushes each clip's property to the player at its index. The player is then re-seeked to the
     * same position so the change is heard at once, and a toast reports the new state.
     */
    private void setClipsMuted(boolean muted) {
        EventLogger2.logEvent(context, "video_mute", muted ? "mute" : "unmute");
        clipManager.setMuted(muted);
        long currentPosition = videoPlayer.getCurrentPosition();
        // When unmuting and every clip is silent, silent clips get their original volume back at full level
        boolean restoreVolume = true;
        if (!muted) {
            for (MediaClip clip : clipManager.getClips()) {
                if (clip != null && clip.getVolume() > 0.0F) {
                    restoreVolume = false;
                    break;
                }
            }
        }
        for (MediaClip clip : clipManager.getClips()) {
            if (clip != null) {
                if (restoreVolume && !muted && clip.getOriginalVolume() == 0.0F) {
                    clip.setOriginalVolume(1.0F);
                }
                clip.setVolume(muted ? 0.0F : clip.getOriginalVolume());
                int clipIndex = clipManager.indexOf(clip);
                videoPlayer.updateClipProperty(clipIndex, clip.getClipProperty());
            }
        }
        editor.seekToTime(currentPosition, true, true);
        String message = context.getString(muted ? R.string.video_sound_off : R.string.video_sound_on);
        ToastUtils.showToast(context, message);
    }

    /**
     * Clamps the target to the total duration, so 25 s on a 20 s timeline becomes 20 s. When a
     * clip covers the target, the editor seeks by the offset inside that clip; otherwise it seeks
     * by absolute time.
     */
    protected void seekTimeline(long timeUs) {
        setSeeking(false);
        long seekTimeUs = Math.min(timeUs, clipManager.getTotalDuration());
        // Positions within 30 ms of the current one keep the current position
        if (Math.abs(seekTimeUs - videoPlayer.getCurrentPosition()) <= 30000L) {
            seekTimeUs = videoPlayer.getCurrentPosition();
        }
        MediaClip clip = clipManager.findClipAt(seekTimeUs);
        if (clip != null) {
            int clipIndex = clipManager.indexOf(clip);
            long clipStartTime = clipManager.getClipStartTime(clipIndex);
            editor.seekToClip(clipIndex, seekTimeUs - clipStartTime, true, true);
        } else {
            editor.seekToTime(seekTimeUs, true, true);
        }
        view.updateCurrentTimeText(TimeFormatUtils.formatClipTime(seekTimeUs));
    }

    /**
     * Shifts a time by 1 s times 0.01, that is 10,000 µs, and clamps the result to 0 through the
     * total duration: 5,000,000 forward gives 5,010,000, and 4,000 backward gives 0.
     */
    private long offsetPosition(long targetTimeUs, boolean forward) {
        long offset = (long) (TimeUnit.SECONDS.toMicros(1) * 0.01F);
        return Math.max(0, Math.min(forward ? targetTimeUs + offset : targetTimeUs - offset, clipManager.getTotalDuration()));
    }

    /**
     * Seeks 10 ms to one side of the given time, used so an item trim shows a frame inside the
     * item rather than on its edge.
     */
    public void seekWithOffset(long timeUs, boolean exact, boolean refresh, boolean forward) {
        long position = offsetPosition(timeUs, forward);
        editor.seekToTime(Math.min(position, clipManager.getTotalDuration()), exact, refresh);
    }

    /**
     * Only decodable clips are handled: the player moves to the timeline position and the frame
     * manager prepares a seek at the in-clip time.
     */
    public void updateClipFrame(int clipIndex, long currentTimeUs) {
        MediaClip clip = clipManager.getClip(clipIndex);
        if (!isFrameExtractable(clip)) {
            return;
        }

        long desiredTimeUs = editor.getTimelinePosition(clipIndex, currentTimeUs);
        videoPlayer.seekTo(desiredTimeUs);
        frameManager.prepareSeek(clipIndex, currentTimeUs);
    }

    /**
     * The time labels are updated before the clip check, so they change even for a missing clip.
     * Decodable clips get a player seek plus a frame preview; other clips fall back to an inexact
     * editor seek.
     */
    public void seekClip(int clipIndex, long currentTimeUs, int seekInTrack, boolean force) {
        setSeeking(true);

        long totalDuration = clipManager.getTotalDuration();
        long startTime = editor.getTimelinePosition(clipIndex, currentTimeUs);
        view.updateCurrentTimeText(TimeFormatUtils.formatClipTime(startTime));
        view.updateTotalTimeText(TimeFormatUtils.formatClipTime(totalDuration));

        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }
        long desiredTimeUs = editor.getTimelinePosition(clipIndex, currentTimeUs);
        if (isFrameExtractable(clip)) {
            videoPlayer.seekTo(desiredTimeUs);
            frameManager.onSeekPreview(clipIndex, currentTimeUs, seekInTrack, force);
            editor.onSeekPositionChanged(desiredTimeUs);
        } else {
            editor.seekToTime(desiredTimeUs, false, false);
        }
    }

    /**
     * Converts an absolute time to a clip index and an offset inside it; with clip 1 starting at
     * 6,000,000, time 7,250,000 gives offset 1,250,000 for the frame preview.
     */
    public void seekTrack(long currentTimeUs, int seekInTrack) {
        setSeeking(true);

        long totalDuration = clipManager.getTotalDuration();
        view.updateCurrentTimeText(TimeFormatUtils.formatClipTime(currentTimeUs));
        view.updateTotalTimeText(TimeFormatUtils.formatClipTime(totalDuration));

        int clipIndex = clipManager.getClipIndex(currentTimeUs);
        long offsetUs = currentTimeUs - clipManager.getClipStartTime(clipIndex);
        if (isFrameExtractable(clipManager.getClip(clipIndex))) {
            videoPlayer.seekTo(currentTimeUs);
            frameManager.onSeekPreview(clipIndex, offsetUs, seekInTrack, false);
            editor.onSeekPositionChanged(currentTimeUs);
        } else {
            editor.seekToTime(currentTimeUs, false, false);
        }
    }

    /**
     * Ends a clip trim. Direct playback set up for undecodable clips is restored first, then the
     * stored range is applied only when startTrimClip left a snapshot for this index. Frames are
     * extracted near the edge, the player seeks to it, and the layout update is posted to the
     * handler so it runs after the current callback.
     */
    public void finishTrimClip(int clipIndex, long startTimeUs, long endTimeUs) {
        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }
        if (pendingResume) {
            restoreClipPlayback(clipIndex);
            pendingResume = false;
        }
        if (!isFrameExtractable(clip)) {
            setSeeking(false);
        }
        if (neighborClips.get(clipIndex) == null) {
            return;
        }
        applyTrim(clipIndex, startTimeUs, endTimeUs);
        extractClipFrames(clipIndex);
        seekToClipStart(clipIndex);
        handler.post(() -> view.updateTimelineLayout());
        view.updateTotalTimeText(TimeFormatUtils.formatClipTime(clipManager.getTotalDuration()));
        // Reloads the clip thumbnail at the size that fits a 72 dp cell with the clip's
        // width-to-height ratio.
        int cellSize = AppUtils.dpToPxInt(context, 72.0F);
        ImageSize size = CellItemHelper.calcThumbnailSize(cellSize, cellSize, (float) clip.getVideoWidth() / clip.getVideoHeight());
        VideoThumbnailCache2.loadThumbnail(context, clip, size.getWidth(), size.getHeight());
    }

    /**
     * Called repeatedly while a clip edge moves. The target time is the clip's timeline start when
     * reversed, else its start plus duration.
     */
    public void updateTrimPosition(int clipIndex, long startTimeUs, long endTimeUs, int seekInTrack) {
        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }

        long desiredTimeUs;
        if (reversed) {
            desiredTimeUs = clipManager.getClipStartTime(clipIndex);
        } else {
            desiredTimeUs = clipManager.getClipStartTime(clipIndex) + clip.getDuration();
        }

        // Gives the previous clip and this clip the audio source of their snapshots, with a
        // duration capped at the transition limit between each pair, so the audio carried across
        // the edge matches the clip lengths.
        MediaClip prevClip = clipManager.getClip(clipIndex - 1);
        MediaClip prevNeighbor = neighborClips.get(clipIndex - 1);
        MediaClip nextNeighbor = neighborClips.get(clipIndex);
        if (prevClip != null && prevNeighbor != null) {
            AudioSettings prevSettings = prevNeighbor.getAudioSettings();
            AudioSettings settings = prevClip.getAudioSettings();
            long trackDuration = clipManager.getTransitionLimit(clipIndex - 1, clipIndex);
            long overlapDuration = prevNeighbor.getAudioSettings().getDuration();
            settings.setSource(prevSettings.getType(), prevSettings.getPath());
            settings.setDuration(Math.min(overlapDuration, trackDuration));
        }

        if (nextNeighbor != null) {
            AudioSettings nextSettings = nextNeighbor.getAudioSettings();
            AudioSettings settings = clip.getAudioSettings();
            long trackDuration = clipManager.getTransitionLimit(clipIndex, clipIndex + 1);
            long overlapDuration = nextNeighbor.getAudioSettings().getDuration();
            settings.setSource(nextSettings.getType(), nextSettings.getPath());
            settings.setDuration(Math.min(overlapDuration, trackDuration));
        }

        // Decodable clips freeze the player frame and let the frame manager draw the edge. Other
        // clips are prepared for direct playback once per trim, and the player is moved to the
        // edge's source time divided by the speed.
        if (isFrameExtractable(clip)) {
            videoPlayer.holdCurrentFrame();
            frameManager.onTrimFrame(clipIndex, reversed, seekInTrack);
            editor.onSeekPositionChanged(desiredTimeUs);
        } else {
            if (!pendingResume) {
                prepareClipPlayback(clipIndex);
                pendingResume = true;
            }
            setSeeking(true);

            editor.onSeekPositionChanged(desiredTimeUs);
            videoPlayer.updateClipPosition(-1, (long) ((reversed ? startTimeUs : endTimeUs) / clip.getSpeed()), false);
        }
    }

    /**
     * Snapshots the clips at index-1 and index, because copyClips treats its upper bound as
     * exclusive. The parameter hides the field of the same name and is stored at the end, so a
     * missing clip leaves the previous direction in place.
     */
    public void startTrimClip(int clipIndex, boolean reversed) {
        editor.pause();
        neighborClips.clear();
        this.neighborClips.putAll(copyClips(clipIndex - 1, clipIndex + 1));
        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }
        if (!isFrameExtractable(clip)) {
            prepareClipPlayback(clipIndex);
            pendingResume = true;
            setSeeking(true);
        }

        this.reversed = reversed;
    }

    /**
     * Pauses, then applies the new range through the clip manager. After the change the cut limits
     * are widened to cover the new edges, and for images and blank clips the source end is
     * extended to the new end.
     */
    boolean applyTrim(int clipIndex, long fromUs, long toUs){
        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return false;
        }

        editor.pause();

        if (!clipManager.setRange(clip, fromUs, toUs, true)) {
            return true;
        }

        if (reversed) {
            clip.setCutStart(Math.min(clip.getCutStartLimit(), clip.getStartTime()));
        } else {
            clip.setCutEnd(Math.max(clip.getCutEndLimit(), clip.getEndTime()));
            if (clip.isImage() || clip.isBlank()) {
                clip.setSourceEndTime(Math.max(clip.getSourceEndTime(), clip.getEndTime()));
            }
        }

        // The end time of a right-edge trim on an image or blank clip is stored as the preferred
        // image duration.
        if (!reversed && (clip.isImage() || clip.isBlank())) {
            Preferences.setImageDuration(context, toUs);
        }

        // Refreshes the trimmed clip and both neighbours, since their transitions depend on its
        // length.
        editor.updateClipsRange(clipIndex - 1, clipIndex + 1);
        return false;
    }

    /**
     * Seeks by the offset inside the clip; the time label shows the position from getSeekPosition
     * for the given direction. Decodable clips also get a player seek and a prepared frame seek.
     */
    public void seekClipPosition(int clipIndex, long oldStartTime, boolean reversed) {
        setSeeking(false);
        long startTime = editor.getSeekPosition(clipIndex, oldStartTime, reversed);
        editor.seekToClip(clipIndex, oldStartTime, true, true);
        view.updateCurrentTimeText(TimeFormatUtils.formatClipTime(startTime));

        MediaClip clip = clipManager.getClip(clipIndex);
        if (isFrameExtractable(clip)) {
            long desiredTimeUs = editor.getTimelinePosition(clipIndex, oldStartTime);
            videoPlayer.seekTo(desiredTimeUs);
            frameManager.prepareSeek(clipIndex, oldStartTime);
        }
        view.setPlaybackPosition(videoPlayer.getCurrentPosition());
    }

    /**
     * Pauses and asks the frame manager for a delayed seek, but only for clips it can decode.
     */
    public void startFrameExtract(int clipIndex, long currentTimeUs) {
        editor.pause();
        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }
        if (isFrameExtractable(clip)) {
            frameManager.scheduleDelayedSeek(clipIndex, currentTimeUs);
        }
    }

    /**
     * Clamps the audio clip to the video length before the player sees it. The player move runs
     * only when the drop put the clip on another track. Its properties are updated in every case.
     */
    private void onAudioClipMoved(VideoClip clip, int toTrackIndex, int fromTrackIndex) {
        if (clip instanceof AudioClip) {
            AudioClip audioClip = (AudioClip) clip;
            ClipHelper.clampAudioClip(true, (AudioClip) audioClip, clipManager.getTotalDuration());
            if (toTrackIndex != fromTrackIndex) {
                videoPlayer.moveAudioClip(audioClip, toTrackIndex, fromTrackIndex);
            }
            videoPlayer.updateAudioClip(audioClip);
        }
        // The playback position is refreshed even when the dragged item was not audio.
        view.setPlaybackPosition(videoPlayer.getCurrentPosition());
    }

    /**
     * False when there is no frame manager, otherwise whatever tryDecodeClip reports for the clip.
     */
    private boolean isFrameExtractable(MediaClip clip) {
        return frameManager != null && frameManager.tryDecodeClip(clip);
    }

    /**
     * Pauses and has the editor put the clip back after direct trim playback.
     */
    void restoreClipPlayback(int clipIndex) {
        videoPlayer.pause();
        editor.restoreClip(clipIndex);
    }

    /**
     * Sets the player to play this clip on its own at index 0, with no overlap and across its
     * whole source range, so frames beyond the current cut can be shown while trimming undecodable
     * clips.
     */
    void prepareClipPlayback(int clipIndex) {
        videoPlayer.pause();
        editor.prepareClip(clipIndex);

        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }

        VideoClipProperty property = clip.getClipProperty();
        property.overlapDuration = 0;
        property.noTrackCross = false;
        property.startTime = clip.getSourceStartTime();
        property.endTime = clip.getSourceEndTime();
        videoPlayer.updateClipProperty(0, property);
    }

    /**
     * Collects cloneClip() results for indices from (inclusive) to to (exclusive), skipping
     * indices where getClip returns null.
     */
    private Map<Integer, MediaClip> copyClips(int from, int to) {
        Map<Integer, MediaClip> clips = new HashMap<>();
        for (int i = from; i < to; i++) {
            MediaClip clip = clipManager.getClip(i);
            if (clip != null) {
                clips.put(i, clip.cloneClip());
            }
        }
        return clips;
    }

    /**
     * Opens the editor matching the clip kind; an open record panel is closed before an audio
     * clip's editor opens.
     */
    private void showEditorFor(VideoClip clip) {
        if (clip instanceof AudioClip) {
            if (view.isShowFragment(VideoRecordFragment.class)) {
                view.removeFragment(VideoRecordFragment.class);
            }

            editor.openItemEditor(clip);
        } else if (clip instanceof BorderItem) {
            editor.showItemEditor((BorderItem) clip);
        } else if (clip instanceof EffectClip) {
            showEffectFragment();
        }
    }

    /**
     * Keeps the seeking flag of the editor and the selection manager in step.
     */
    protected void setSeeking(boolean isSeeking) {
        editor.setSeeking(isSeeking);
        selectionManager.setSeeking(isSeeking);
    }

    /**
     * With animation, and when the playhead is in another clip, scrolls to the target's start if
     * it lies after the playhead's clip, or to its end if before, then seeks 10 µs inside that
     * edge and selects it. For a clip spanning 10,000,000 to 14,000,000 reached from clip 1, the
     * seek is to 10,000,010. Otherwise scrolling stops and the clip is selected at once.
     */
    private void focusClip(int clipIndex, boolean animate, int newIndex) {
        if (clipManager.getClip(clipIndex) == null) {
            return;
        }

        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }
        long currentTimeUs = videoPlayer.getCurrentPosition();
        MediaClip currentClip = clipManager.getClipAtPosition(currentTimeUs);
        int toIndex = clipManager.indexOf(currentClip);
        toIndex = toIndex != newIndex ? toIndex: newIndex;
        TimelineSeekBar rv = view.getTimelineSeekBar();
        if (animate && clipIndex != toIndex) {
            view.setAnimating(true);
            MediaClip c = MediaClipManager.getInstance(context).getClip(clipIndex);
            if (c != null) {
                boolean end = clipIndex > toIndex;
                rv.animateToTime(clipIndex, end ? 0 : c.getDuration(), new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        long startUs = clipManager.getClipStartTime(clipIndex) + 10;
                        long endUs = clipManager.getClipEndTime(clipIndex) - 10;
                        editor.seekToTime(!end ? endUs : startUs, true, true);

                        view.selectClip(clipIndex, clip.isBlank(), true);
                        view.setAnimating(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setAnimating(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        } else {
            rv.stopScroll();
            view.selectClip(clipIndex, clip.isBlank(), animate);
        }
    }

    /**
     * Sorting needs at least two clips; the record panel is closed and the keyboard hidden before
     * the sort panel opens.
     */
    public void openSortMenu(View host, int clipIndex, int code) {
        editor.pause();
        view.dismissPopups();
        if (clipManager.getClipCount() < 2) {
            return;
        }

        if (registerCloseDialogReceiver()) {
            return;
        }

        if (view.isShowFragment(VideoRecordFragment.class)) {
            view.removeFragment(VideoRecordFragment.class);
            view.setEditBarVisible(true);
            view.setRecordMode(false);
            audioManager.resetEditState();
        }

        AppUtils.hideKeyboard(host);

        showSortFragment(clipIndex, code);
    }

    /**
     * Skipped while the sort panel is already showing; the clip index and the seek bar's selected
     * index go in the bundle, and the clip is marked selected in the clip manager first.
     */
    public void showSortFragment(int clipIndex, int code) {
        if (FragmentChecker.isFragmentShowing(view.getActivity(), VideoSortFragment.class)) {
            return;
        }
        int menuIndex = view.getTimelineSeekBar().getSelectedIndex();
        BundleBuilder builder = BundleBuilder.create();
        builder.putInt("Key.Selected.Clip.Index", clipIndex);
        builder.putInt("Key.Selected.Clip.Menu.Index", menuIndex);
        Bundle bundle = builder.build();
        clipManager.setSelectedClip(clipManager.getClip(clipIndex));
        EventBusUtils.getInstance().post(new FragmentLaunchParams(VideoSortFragment.class, bundle, Boolean.valueOf(true)));
    }

    /**
     * Used by the track layout listener's onClipTrimmed. A looping animation whose period is at
     * least the item length gets max(200 ms, length), so a 300,000 µs item keeps a 300,000 µs
     * period; otherwise in and out are each capped at half the length, so 4 s in on a 6 s item
     * stays at 3 s at most.
     */
    private void clampItemAnimation(BaseItem item) {
        if (item instanceof BorderItem) {
            BorderItem borderItem = (BorderItem) item;
            AnimationParams params = borderItem.getAnimation();
            if (params.animationLoopType != 0) {
                if (params.totalDuration >= item.getDuration()) {
                    params.totalDuration = Math.max(TimeUnit.MILLISECONDS.toMicros(200), item.getDuration());
                }
            } else {
                if (params.inDuration > item.getDuration() / 2) {
                    params.inDuration = item.getDuration() / 2;
                }
                if (params.outDuration > item.getDuration() / 2) {
                    params.outDuration = item.getDuration() / 2;
                }
            }
            borderItem.setAnimationReady(true);
        }
    }

    /**
     * For effects, the track layout prepares the copy and a snapshot is taken before copying, so
     * onClipCopied gets both clips. A blocked copy shows a toast, then the effect track or graphic
     * item is refreshed and the player redraws.
     */
    public void copySelectedItem(boolean left, boolean up) {
        setSeeking(false);
        VideoClip clip = selectionManager.getSelectedItem();
        if (selectionManager.isEffectSelected()) {
            trackLayout.prepareCopy();
            dragClipCopy = new EffectClip();
            dragClipCopy.copyFrom((EffectClip) clip);
        }
        if (!selectionManager.copySelectedItem(left, up)) {
            AppUtils.showToast(context, view.getLocalizedResources().getString(R.string.blocked));
        }
        if (selectionManager.isEffectSelected()) {
            trackLayout.onClipCopied(dragClipCopy, (EffectClip) clip);
            trackLayout.refresh();
        } else if (selectionManager.isGraphicSelected()) {
            graphicManager.refreshItem((BaseItem) clip);
        }
        videoPlayer.requestRender();
    }

    /**
     * Selection is dropped when an open fragment intercepts. Graphic items get their editor,
     * selection and focus; effect clips clear graphic selection and open the effect panel.
     */
    public void onTrackViewSelected(TrackView trackView) {
        if (trackView != null) {
            if (shouldBlockSelection(trackView.getItem())) {
                trackLayout.resetEditState();
                graphicManager.clearSelection();
                return;
            }
            if (trackView.getItem() instanceof BaseItem) {
                editor.showItemEditor((BaseItem) trackView.getItem());
                graphicManager.selectItem((BaseItem) trackView.getItem());
                graphicManager.focusItem((BaseItem) trackView.getItem());
                view.invalidateItems();
            } else if (trackView.getItem() instanceof EffectClip) {
                graphicManager.clearSelection();
                editor.onItemDeselected();
                trackLayout.selectClip((EffectClip) trackView.getItem());
                showEffectFragment();
                view.invalidateItems();
            }
        }
    }

    /**
     * Returns false for an effect clip while the effect panel is open, so switching effects keeps
     * the panel; otherwise returns true when an open fragment intercepted back. Exceptions are
     * printed and the selection is allowed.
     */
    private boolean shouldBlockSelection(VideoClip clip) {
        try {
            if (clip instanceof EffectClip && view.isShowFragment(VideoEffectFragment.class)) {
                return false;
            }
            if (registerCloseDialogReceiver()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
