/*
 * Converts between timeline time in microseconds and pixels, and uses that scale to apply drag
 * edits to clips and to compute the margins that place clip cells on a track. Sizes come from the
 * application context once, at class load. Only pixelsPerSecond changes later, through zoomBy and
 * resetPixelsPerSecond, so every conversion reflects the zoom at the time of the call. Time 0 sits
 * at the screen centre, hence the half-screen terms in layout and hit-testing.
 */
package com.jalralin.track.config;

import android.content.Context;
import android.graphics.Rect;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.baseutils.utils.DisplayUtils;

import java.util.List;

public class TimelineLayout {
  private static float leftInset;
  private static float clipHeight;
  private static int gapWidth;
  private static int indicatorWidth;
  private static int thumbPadding;
  private static int innerPaddingX;
  private static int innerPaddingY;
  private static int borderWidth;
  private static int strokeWidth;
  private static int cellVerticalPadding;
  private static float screenWidth;
  private static float oneDp;
  private static float pixelsPerSecond;
  private static long minUnitDuration;
  private static float thumbWidth;
  private static float trimHandleWidth;
  private static float maxPixelsPerSecond;
  private static float minPixelsPerSecond;
  private static float autoScrollEdgeWidth;

  /** The shortest item: 0.3s, as in shiftClipStart and extendClipEnd. */
  private static final long MIN_DURATION = 300_000L;

  static {
    Context context = InstashotApplication.getAppContext();

    screenWidth = DisplayUtils.getScreenWidth(context);
    oneDp = DisplayUtils.dpToPx(context, 1.0f);
    leftInset = DisplayUtils.dpToPx(context, -2.0f);
    clipHeight = DisplayUtils.dpToPx(context, 35.0f);
    gapWidth = DisplayUtils.dpToPx(context, 4.0f);
    indicatorWidth = DisplayUtils.dpToPx(context, 25.0f);
    thumbPadding = DisplayUtils.dpToPx(context, 7.0f);
    pixelsPerSecond = DisplayUtils.dpToPx(context, 20.0f);
    minPixelsPerSecond = DisplayUtils.dpToPxFloat(context, 4.0f);
    maxPixelsPerSecond = DisplayUtils.dpToPxFloat(context, 600.0f);
    innerPaddingX = DisplayUtils.dpToPx(context, 6.0f);
    innerPaddingY = DisplayUtils.dpToPx(context, 6.0f);
    borderWidth = DisplayUtils.dpToPx(context,2.0f);
    strokeWidth = DisplayUtils.dpToPx(context,1.0f);
    cellVerticalPadding = DisplayUtils.dpToPx(context, 6.0f);

    DisplayUtils.dpToPx(context, 6.0f);

    // Must follow the pixelsPerSecond assignment, or the division would be by zero; it holds one
    // dp's duration at the starting scale and is not updated on zoom.
    minUnitDuration = pixelsToDuration(oneDp);
    thumbWidth = DisplayUtils.dpToPx(context, 30.0f);
    trimHandleWidth = DisplayUtils.dpToPx(context, 13.0f);
    autoScrollEdgeWidth = DisplayUtils.dpToPx(context, 50.0f);
  }

  /**
   * Converts pixels to microseconds at the current scale: at 60 pixels per second, 30 px gives 30
   * × 1,000,000 / 60 = 500,000, half a second, truncated toward zero.
   */
  public static long pixelsToDuration(float pixels) {
    return (long) ((pixels * 1000.0f * 1000.0f) / pixelsPerSecond);
  }

  public static float durationToPixels(long duration) {
    return (duration / 1000.0f / 1000.0f) * pixelsPerSecond;
  }

  /**
   * Scales the zoom and clamps it to the 4 dp to 600 dp per second range; at density 3 and 60
   * px/s, a factor of 0.01 gives 0.6, which is raised to the 12 px floor.
   */
  public static void zoomBy(float factor) {
    float zoomed = pixelsPerSecond * factor;
    pixelsPerSecond = Math.min(maxPixelsPerSecond, Math.max(zoomed, minPixelsPerSecond));
  }

  public static void resetPixelsPerSecond() {
    pixelsPerSecond = getDefaultPixelsPerSecond();
  }

  /**
   * Trims the front edge by deltaPx; the shortest length is 0.3 s, or for audio the smaller of 1 s
   * and the source duration. For a BaseItem, cutEndTime acts as the length and startTime plus
   * cutEndTime is kept: start 2 s, length 1 s and a drag of +0.9 s move the start by min(0.7, 0.9)
   * = 0.7 s to 2.7 s, leaving 0.3 s. For audio, startTime and cutStartTime move together and never
   * go below 0.
   */
  public static void shiftClipStart(VideoClip clip, float deltaPx) {
    long minDuration = 300_000L;
    if (clip instanceof AudioClip) {
      minDuration = (long) Math.min(1.0E6F, ((AudioClip) clip).duration);
    }

    long oldStart = clip.startTime;
    long startDelta = pixelsToDuration(deltaPx);

    if (clip instanceof BaseItem) {
      if (startDelta < 0) {
        clip.startTime = Math.max(0, clip.startTime + startDelta);
      } else {
        long increment = Math.min(clip.cutEndTime - minDuration, startDelta);
        clip.startTime += increment;
      }
      clip.cutEndTime += oldStart - clip.startTime;
    } else if (clip instanceof AudioClip) {
      if (startDelta < 0) {
        long decrement = Math.max(Math.max(-clip.startTime, -clip.cutStartTime), startDelta);
        clip.startTime += decrement;
        clip.cutStartTime += decrement;
      } else {
        long increment = Math.min(clip.cutEndTime - minDuration, startDelta);
        clip.startTime += increment;
        clip.cutStartTime += increment;
        // Example: cutStartTime 4 s, cutEndTime 5 s, minimum 1 s and a drag of +3 s step
        // cutStartTime to 7 s, which exceeds 4 s, so both fields are pulled back by 3 s.
        if (clip.cutStartTime > clip.cutEndTime - minDuration) {
          long delta = clip.cutStartTime - clip.cutEndTime + minDuration;
          clip.cutStartTime -= delta;
          clip.startTime -= delta;
        }
      }
    }
  }

  /**
   * Moves the whole clip in time without changing its trim, stopping at 0.
   */
  public static void moveClipStart(VideoClip clip, float deltaPx) {
    long duration = pixelsToDuration(deltaPx);
    clip.startTime = Math.max(0, clip.startTime + duration);
  }

  private static VideoClip getClipAt(List<VideoClip> clips, int index) {
    if (clips != null && index >= 0 && index < clips.size()) {
      return clips.get(index);
    }
    return null;
  }

  /**
   * Pushes the clip past the previous clip's end, then pulls it back before the next clip's start;
   * when the gap is shorter than the clip, the second step wins and the clip overlaps prev.
   */
  public static void clampToNeighbors(VideoClip prev, VideoClip clip, VideoClip next) {
    if (prev != null && clip.getStartTime() < prev.getEndTime()) {
      clip.startTime = prev.getEndTime();
    }
    if (next != null && clip.getEndTime() > next.getStartTime()) {
      clip.startTime = next.getStartTime() - clip.getDuration();
    }
  }

  /**
   * Moves the clip's end by the drag; for audio, cutEndTime stays at least cutStartTime plus the
   * minimum, and for other clips at least the minimum itself, so a -1 s drag on a 0.8 s item
   * leaves 0.3 s.
   */
  public static void extendClipEnd(VideoClip clip, float deltaPx) {
    long minDuration = 300_000L;
    if (clip instanceof AudioClip) {
      minDuration = (long) Math.min(1.0E6F, ((AudioClip) clip).duration);
    }

    long duration = pixelsToDuration(deltaPx);
    long minEnd = clip instanceof AudioClip ? clip.cutStartTime + minDuration : minDuration;
    clip.cutEndTime = Math.max(minEnd, clip.cutEndTime + duration);
  }

  public static int getClipWidthPx(VideoClip clip) {
    return (int) durationToPixels(clip.getEndTime() - clip.getStartTime());
  }

  public static float getHalfScreenWidth() {
    return screenWidth / 2.0f;
  }

  public static float getScreenCenterX() {
    return screenWidth / 2.0f;
  }

  /**
   * Time 0 sits at the screen centre, so a scroll offset of half a screen means time 0.
   */
  public static float getStartOffset() {
    return getHalfScreenWidth();
  }

  /**
   * The distance from the left edge to the playhead at the screen centre.
   */
  public static float getCenterOffset() {
    return getHalfScreenWidth();
  }

  /**
   * A drag that comes this close to either edge of the track scrolls it.
   */
  public static float getAutoScrollEdgeWidth() {
    return autoScrollEdgeWidth;
  }

  public static long getMinDuration() {
    return MIN_DURATION;
  }

  /**
   * The argument named duration is stored as cutStartTime.
   */
  public static void setClipTimes(VideoClip clip, long start, long duration, long end) {
    clip.startTime = start;
    clip.cutStartTime = duration;
    clip.cutEndTime = end;
  }

  /**
   * Fills rect with margins rather than bounds: left and right are gaps around the clip, and top
   * and bottom are vertical insets chosen by row. With no previous clip (trimStart <= 0), the left
   * gap runs from the screen centre, so a 540 px half width plus a 1 s start at 60 px/s gives 600.
   * Otherwise it is the gap after trimStart, so a start of 1 s after a previous end of 0.5 s gives
   * 30 px.
   */
  public static void layoutClipRect(
      VideoClip clip, boolean isStartOfTrack, Rect rect, long trimStart, long trimEnd) {
    int startPx = (int) durationToPixels(clip.getStartTime());
    int endPx = (int) durationToPixels(clip.getEndTime());

    int leftOffset = trimStart <= 0 ? (int) (getScreenCenterX() + startPx) : startPx - (int)
        durationToPixels(trimStart);
    rect.left = leftOffset;
    // The right offset is only touched when an end limit is given
    if (trimEnd > 0) {
      // Space from this clip's end to trimEnd plus half a screen: trimEnd 3 s (180 px) and end 2 s
      // (120 px) give 540 + 60 = 600.
      rect.right = (int) (getHalfScreenWidth() + (int) durationToPixels(trimEnd) - endPx);
    }

    int top;
    int bottom;
    // At a track start, rows 0 and 2 get uneven insets and every other row gets half a gap on both
    // sides; elsewhere only a border below row 0 or a stroke above row 2 is added.
    if (isStartOfTrack) {
      if (clip.row == 0) {
        top = getGapWidth() / 2;
        bottom = getCellVerticalPadding() / 2;
      } else if (clip.row == 2) {
        top = getCellVerticalPadding() / 2;
        bottom = getGapWidth() / 2;
      } else {
        top = getGapWidth() / 2;
        bottom = getGapWidth() / 2;
      }
    } else {
      top = 0;
      bottom = 0;
      if (clip.row == 0) {
        bottom = getBorderWidth();
      } else if (clip.row == 2) {
        top = getStrokeWidth();
      }
    }
    rect.top = top;
    rect.bottom = bottom;
  }

  public static float getLeftInset() {
    return leftInset;
  }

  public static float getClipHeight() {
    return clipHeight;
  }

  public static int getInnerPaddingY() {
    return innerPaddingY;
  }

  public static int getInnerPaddingX() {
    return innerPaddingX;
  }

  public static long getMinUnitDuration() {
    return minUnitDuration;
  }

  public static float getOneDp() {
    return oneDp;
  }

  public static float getPixelsPerSecond() {
    return pixelsPerSecond;
  }

  public static int getIndicatorWidth() {
    return indicatorWidth;
  }

  public static int getCellVerticalPadding() {
    return cellVerticalPadding;
  }

  public static int getThumbPadding() {
    return thumbPadding;
  }

  public static float getThumbWidth() {
    return thumbWidth;
  }

  public static int getGapWidth() {
    return gapWidth;
  }

  public static int getBorderWidth() {
    return borderWidth;
  }

  public static int getStrokeWidth() {
    return strokeWidth;
  }

  public static float getTrimHandleWidth() {
    return trimHandleWidth;
  }

  public static float getDefaultPixelsPerSecond() {
    Context context = InstashotApplication.getAppContext();
    return DisplayUtils.dpToPx(context, 20.0f);
  }

  /**
   * Returns the index of the clip under the given position and the offset within it.
   */
  public static float[] findClipAtPosition(
      Context context, List<VideoClip> clips, float position, int clipsWidth, long startOffset) {
    if (screenWidth <= 0) {
      screenWidth = DisplayUtils.getScreenWidth(context);
    }

    float halfWidth = screenWidth / 2.0f;
    float left = position - halfWidth;
    if (clips != null) {
      float right = 0.0f;
      for (int i = 0; i < clips.size(); i++) {
        VideoClip clip = getClipAt(clips, i - 1);
        VideoClip clip2 = getClipAt(clips, i);
        VideoClip clip3 = getClipAt(clips, i + 1);

        Rect rect = new Rect(0, 0, 0, 0);
        // clipsWidth is passed as the item count, so it decides which index counts as last for the
        // end margin.
        layoutNeighborRect(clip, clip2, clip3, true, rect, i, clipsWidth, startOffset);

        // Each cell counts its width plus both margins; the first cell whose running right edge
        // reaches left holds the position, and the second value returned is that cell's left edge
        // minus left.
        float width = getClipWidthPx(clip2) + rect.left + rect.right;
        right += width;
        if (right >= left) {
          float top = right - width - left;
          return new float[] {i, top};
        }
      }
    }
    return new float[] {0.0f, 0.0f};
  }

  public static int getOverlapOffset(VideoClip clip, long offset) {
    float halfWidth = getHalfScreenWidth();
    if (clip.getStartTime() > offset + pixelsToDuration(halfWidth)) {
      return 0;
    }
    return getClipWidthPx(clip);
  }

  public static boolean isClipBeyond(VideoClip clip, long offset) {
    float halfWidth = getHalfScreenWidth();
    return clip != null && clip.getStartTime() > offset + pixelsToDuration(halfWidth);
  }

  public static int getIndicatorX() {
    return getIndicatorWidth();
  }

  public static void layoutNeighborRect(
      VideoClip prev, VideoClip clip, VideoClip next, boolean isFirst, Rect rect, int index, int itemCount, long offset) {
    // Only the last item gets an end limit; the others get -1, which leaves rect.right untouched.
    long timelineLimit = index == itemCount - 1 ? offset : -1;
    if (clip != null) {
      float halfWidth = getHalfScreenWidth();
      if (isClipBeyond(clip, offset)) {
        return;
      }

      long trimEnd = timelineLimit;
      // A next clip that starts out of view makes this clip use offset as its end limit as well.
      if (next != null && next.getStartTime() > pixelsToDuration(halfWidth) + offset) {
        trimEnd = offset;
      }

      layoutClipRect(clip, isFirst, rect, prev != null ? prev.getEndTime() : -1, trimEnd);
    }
  }
}
