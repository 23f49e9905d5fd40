/*
 * Callback contract through which timeline views report touches, scrolling, item clicks and
 * selection, trimming, resizing, dragging, seeking and panel state changes to one handler. Every
 * method gets the View that raised the event as its first argument, so one listener can serve
 * several tracks. Clip events also carry the VideoClip and a row or position, and seek or trim
 * events add a time value in the same long units used for clip times.
 */
package com.jalralin.track;

import android.view.MotionEvent;
import android.view.View;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.layouts.TrackPanelState;

import java.util.List;

public interface TimelineEventListener {

    void onTrackTouchDown(View source);

    void onItemClick(View source, MotionEvent e1, VideoClip clip, int position);

    void onTrackScroll(View source, float scale);

    void onSelectedItemClick(View source, MotionEvent e1, VideoClip clip, int position);

    void onScrollEnd(View source, float scale);

    void onScrollStart(View source);

    void onEmptyTrackClick(View source);

    void onItemTrimStart(View source, VideoClip clip, int position, boolean anchor);

    void onItemTrimEnd(View source, VideoClip clip, int position, boolean anchor);

    /**
     * Passes the affected clips together with a duration value and the touched row in one call, so
     * the handler can compare before and after.
     */
    void onTrackSeek(View source, List<VideoClip> clips, long oldDuration, int touchRow);

    void onItemTrimming(View source, VideoClip clip, boolean endMove, int touchRow, long seekTo);

    void onItemResizeStarted(View source, float dx, float dy, VideoClip clip, int touchRow);

    void onItemResizeFinished(View source, float dx, float dy, VideoClip clip, int touchRow, boolean endScroll);

    void onTimelineTouch(View source, boolean isSlideRight);

    void onItemPressed(View source, MotionEvent e1, VideoClip clip, int position, long seekTo);

    void onItemDragEnd(View source, VideoClip clip, int fromRow, int fromIndex, int toRow, int toIndex);

    void onSeekTo(View source, long currentPosition);

    void onItemDragStart(View source, VideoClip clip, int menuId);

    void onPanelStateChanged(View source, TrackPanelState state);

    /**
     * Only a flag is reported, not the scroll distance, which arrives through the scroll
     * callbacks.
     */
    void onScrollStateChanged(View source, boolean isDragging);

    void onTrackTouchUp(View source);

    void onItemSelected(View source, VideoClip clip);
}
