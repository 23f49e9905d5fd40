package com.jalralin.track;

import android.view.MotionEvent;
import android.view.View;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.layouts.TrackPanelState;

import java.util.List;

/**
 * Callbacks from a timeline view. Each method receives the view that raised the event as source.
 * All methods are abstract, so an implementer must supply every one, even if it ignores some.
 */
public interface TimelineEventListener {

    void onTouchDown(View source);

    void onItemClick(View source, MotionEvent e1, VideoClip clip, int position);

    void onScale(View source, float scale);

    void onItemLongClick(View source, MotionEvent e1, VideoClip clip, int position);

    void onScaleEnd(View source, float scale);

    void onScrollStart(View source);

    void onScrollEnd(View source);

    void onItemPressed(View source, VideoClip clip, int position, boolean anchor);

    void onItemReleased(View source, VideoClip clip, int position, boolean anchor);

    /**
     * The clip list and the previous duration are reported together in one call.
     */
    void onItemsChanged(View source, List<VideoClip> clips, long oldDuration, int touchRow);

    void onItemMove(View source, VideoClip clip, boolean endMove, int touchRow, long seekTo);

    void onItemDrag(View source, float dx, float dy, VideoClip clip, int touchRow);

    /**
     * The endScroll flag marks the final call of a drag scroll.
     */
    void onItemDragScroll(View source, float dx, float dy, VideoClip clip, int touchRow, boolean endScroll);

    void onSlide(View source, boolean isSlideRight);

    void onItemTap(View source, MotionEvent e1, VideoClip clip, int position, long seekTo);

    void onItemPositionChanged(View source, VideoClip clip, int fromRow, int fromIndex, int toRow, int toIndex);

    void onPositionChanged(View source, long currentPosition);

    void onItemMenuClick(View source, VideoClip clip, int menuId);

    void onPanelStateChanged(View source, TrackPanelState state);

    void onDraggingChanged(View source, boolean isDragging);

    void onTouchUp(View source);

    void onItemChanged(View source, VideoClip clip);
}
