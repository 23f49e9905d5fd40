/*
 * Draws one clip on the timeline as a vertical stack of a hint thumb, a thin colored line and a
 * bar, and answers hit tests for the thumb, the body and both trim handles. bind builds a
 * TrackItemInfo holding the clip's pixel start, width, scroll offset and stacking index. Every
 * rect and margin is derived from that info together with originX and fixed dp sizes. As the
 * timeline scrolls, adjustOffset and setOffset slide the thumb along the bar. Thumb clicks and
 * long clicks go to an ItemListener, and syncItemBounds writes edited pixel bounds back into the
 * clip.
 */
package com.jalralin.track;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.utils.ActionThrottle;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ViewUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class TrackView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    private Context context;

    private VideoClip item;
    private TimelineItemInfo itemOperator;
    private TrackItemInfo itemInfo;
    /**
     * Receives thumb clicks. While it is null, clicks are not forwarded and long clicks report
     * themselves consumed.
     */
    private ItemListener listener;

    private ImageView thumbView;
    private View bgView, barView;

    private int thumbTop, thumbWidth, thumbHeight;
    private int bgHeight, barHeight;
    private int barTopMargin, barBottomMargin;
    private int sidePadding;
    /**
     * originX repeats the parent's left padding formula; stepSize is the rise per zIndex level;
     * hintGap is how far in from the left of the rect space the thumb is pinned while scrolling.
     */
    private int trackHeight, stepSize, hintGap, originX;

    public TrackView(Context context) {
        super(context);
        initDimens(context);
    }

    /**
     * Converts all fixed sizes from dp once: the track is 97dp tall, the bar 25dp, and thumbTop is
     * 10dp minus 4dp.
     */
    private void initDimens(Context context) {
        this.context = context;
        // Children stack from top to bottom in the order they are added, grouped at the bottom of
        // the view.
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.BOTTOM);

        hintGap = DimensionUtils.dpToPx(this.context, 10);
        //thumb
        thumbWidth = DimensionUtils.dpToPx(this.context, 33);
        thumbHeight = DimensionUtils.dpToPx(this.context, 44);
        stepSize = DimensionUtils.dpToPx(this.context, 3);

        sidePadding = DimensionUtils.dpToPx(this.context, 16);
        //local view
        trackHeight = DimensionUtils.dpToPx(this.context, 45 + 44 + 8);
        bgHeight = DimensionUtils.dpToPx(this.context, 2);
        barTopMargin = DimensionUtils.dpToPx(this.context, 6);
        barBottomMargin = DimensionUtils.dpToPx(this.context, 2);
        barHeight = DimensionUtils.dpToPx(this.context, 23 + 2);

        thumbTop = DimensionUtils.dpToPx(this.context, 10) - DimensionUtils.dpToPx(this.context, 4);
        originX = AppUtils.getScreenShortSide(this.context) / 2 - sidePadding;
    }

    /**
     * All hit tests work in the space of the get*Rect methods, where x is originX plus the clip's
     * pixel start minus the scroll offset.
     */
    public boolean containsStartHandle(int x, int y) {
        return getStartHandleRect().contains(x, y);
    }

    /**
     * Enlarges the end handle by half its width on each side and a fifth of its height above and
     * below before testing. Example: a 48 by 75 px handle becomes 96 by 105 px. The rect is built
     * fresh, so enlarging it changes nothing else.
     */
    public boolean containsEndHandle(int x, int y) {
        Rect rect = getEndHandleRect();
        int hInset = rect.width();
        int vInset = rect.height();
        rect.inset(-(hInset / 2), -(vInset / 5));
        return rect.contains(x, y);

    }

    /**
     * Extends the thumb rect down by barBottomMargin before testing.
     */
    public boolean containsThumbBottom(int x, int y) {
        Rect rect = getThumbRect();
        rect.bottom += barBottomMargin;
        return rect.contains(x, y);
    }

    public boolean containsThumb(int x, int y) {
        return getThumbRect().contains(x, y);
    }

    /**
     * Tests the bar area as it is, without enlarging it.
     */
    public boolean containsBody(int x, int y) {
        Rect rect = getBodyRect();
        int hInset = rect.width();
        int vInset = rect.height();
        rect.inset(0, 0);
        return rect.contains(x, y);
    }

    /**
     * Applies the same enlargement as containsEndHandle to the start handle; containsStartHandle
     * tests the rect without enlarging it.
     */
    public boolean isNearStartHandle(int x, int y) {
        Rect rect = getStartHandleRect();
        int hInset = rect.width();
        int vInset = rect.height();
        rect.inset(-(hInset / 2), -(vInset / 5));
        return rect.contains(x, y);
    }

    /**
     * Ignores y: returns true when x is closer to the body's left edge than to its right edge, and
     * a tie counts as the right edge.
     */
    public boolean isNearLeftEdge(int x, int y) {
        Rect rect = getBodyRect();
        int hInset = rect.width();
        int vInset = rect.height();
        int distance1 = Math.abs(rect.left - x);
        int distance2 = Math.abs(rect.right - x);
        return distance1 < distance2;
    }

    public boolean isInEndRect(int x, int y) {
        return getEndHandleRect().contains(x, y);
    }

    /**
     * Maps the type codes set by TrackItemInfo (4, 8 and 16) to track colors; any other code gives
     * 0.
     */
    private int getTrackColor() {
        int res;
        if (itemInfo.itemType == 4) {
            res = R.color.bg_track_text_color;
        } else if (itemInfo.itemType == 8) {
            res = R.color.bg_track_sticker_color;
        } else if (itemInfo.itemType == 16) {
            res = R.color.bg_track_effect_color;
        } else {
            res = 0;
        }
        return res;
    }

    /**
     * Chooses the selected or normal hint icon for the same type codes based on item.selected, so
     * that flag must be updated before this is called.
     */
    private int getHintDrawable() {
        int res;
        if (item.selected) {
            if (itemInfo.itemType == 4) {
                res = R.drawable.icon_hint_text_selected;
            } else if (itemInfo.itemType == 8) {
                res = R.drawable.icon_hint_sticker_selected;
            } else if (itemInfo.itemType == 16) {
                res = R.drawable.icon_hint_effect_selected;
            } else {
                res = 0;
            }
        } else {
            if (itemInfo.itemType == 4) {
                res = R.drawable.icon_hint_text_normal;
            } else if (itemInfo.itemType == 8) {
                res = R.drawable.icon_hint_sticker_normal;
            } else if (itemInfo.itemType == 16) {
                res = R.drawable.icon_hint_effect_normal;
            } else {
                res = 0;
            }
        }

        return res;
    }

    /**
     * The bar area starts sidePadding to the right of the start-handle strip, spans widthPx, and
     * sits barBottomMargin above the bottom of the track height.
     */
    private Rect getBodyRect() {
        int startX = originX + sidePadding + itemInfo.startX - itemInfo.offsetX;
        int startY = trackHeight - barHeight - barBottomMargin;
        return new Rect(startX, startY, startX + itemInfo.widthPx, startY + barHeight);
    }

    private Rect getThumbRect() {
        MarginLayoutParams anchorParams = (MarginLayoutParams) thumbView.getLayoutParams();
        int startX = originX + itemInfo.startX - itemInfo.offsetX + anchorParams.leftMargin;
        // 6dp + 4 × 3dp = 18dp from the top at zIndex 0, raised one 3dp step per zIndex.
        int startY = thumbTop + stepSize * (4 - Math.min(4, itemInfo.zIndex));
        return new Rect(startX, startY,
                startX + thumbWidth, startY + thumbHeight);
    }

    /**
     * A sidePadding-wide strip directly left of the bar, matching the left padding counted in
     * layoutSelf's width. getEndHandleRect mirrors it directly right of the bar.
     */
    private Rect getStartHandleRect() {
        int startX = originX + itemInfo.startX - itemInfo.offsetX;
        int startY = trackHeight - barHeight;
        return new Rect(startX, startY, startX + sidePadding, startY + barHeight);
    }

    private Rect getEndHandleRect() {
        int startX = originX + sidePadding + itemInfo.startX - itemInfo.offsetX + itemInfo.widthPx;
        int startY = trackHeight - barHeight;
        return new Rect(startX, startY, startX + sidePadding, startY + barHeight);
    }

    private void addBarView() {
        barView = new View(context);
        addView(barView);
        layoutBar();
    }

    /**
     * Adds the thumb as the first child, so it sits at the top of the stack. LinearLayout's params
     * extend MarginLayoutParams, which makes the cast valid. The margin starts at 0, and then both
     * clamps run so the thumb begins where the current offset places it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addThumbView() {
        thumbView = new ImageView(context);
        addView(thumbView);
        thumbView.setImageResource(getHintDrawable());
        thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        MarginLayoutParams anchorParams = (MarginLayoutParams) thumbView.getLayoutParams();
        anchorParams.leftMargin = 0;
        anchorParams.width = thumbWidth;
        anchorParams.height = thumbHeight;
        thumbView.setOnClickListener(this);
        thumbView.setOnLongClickListener(this);
        clampThumbRight();
        clampThumbLeft();
    }

    /**
     * Thin line under the thumb, colored by the type code.
     */
    private void addBgView() {
        bgView = new View(context);
        addView(bgView);
        bgView.setBackgroundColor(context.getResources().getColor(getTrackColor()));
        layoutBg();
    }

    /**
     * The bar matches the clip's width and is indented by sidePadding to leave room for the start
     * handle.
     */
    private void layoutBar() {
        MarginLayoutParams params = (MarginLayoutParams) barView.getLayoutParams();
        params.height = barHeight;

        params.width = itemInfo.widthPx;
        params.leftMargin = sidePadding;
        params.topMargin = barTopMargin;
        params.bottomMargin = barBottomMargin;
    }

    /**
     * maxLeft is the item-pixel position that puts the thumb hintGap in from the left of the rect
     * space, found by solving originX + startX - offsetX + leftMargin = hintGap. If that position
     * lies right of the thumb, the margin moves to it, clamped to 0..widthPx so the thumb stays
     * over the bar. Example: hintGap 30, offsetX 600 and originX 500 give 130; with startX 100 and
     * widthPx 200 the margin becomes 30.
     */
    private void clampThumbRight() {
        int maxLeft = hintGap + itemInfo.offsetX - originX;
        if (maxLeft > itemInfo.startX + ((MarginLayoutParams) thumbView.getLayoutParams()).leftMargin) {
            ((MarginLayoutParams) thumbView.getLayoutParams()).leftMargin = Math.max(0,
                    Math.min(maxLeft - itemInfo.startX, itemInfo.widthPx));
            thumbView.requestLayout();
        }
    }

    /**
     * Same target as clampThumbRight, applied in the other direction: if the target lies left of
     * the thumb, the margin drops to it but never below 0. Example: an offset back at 480 gives
     * 10, which is below startX 100 plus margin 30, so the margin becomes max(0, -90) = 0.
     */
    private void clampThumbLeft() {
        int minLeft = hintGap + itemInfo.offsetX - originX;
        if (minLeft < itemInfo.startX + ((MarginLayoutParams) thumbView.getLayoutParams()).leftMargin) {
            ((MarginLayoutParams) thumbView.getLayoutParams()).leftMargin = Math.max(0,
                    Math.min(minLeft - itemInfo.startX, itemInfo.widthPx));
            thumbView.requestLayout();
        }
    }

    /**
     * Needs the parent's margin params, so the view must already be attached. The width adds
     * sidePadding on both sides for the two handle strips. Changes take effect on the next
     * requestLayout.
     */
    private void layoutSelf() {
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.leftMargin = itemInfo.startX;
        params.width = itemInfo.widthPx + sidePadding * 2;
        params.height = trackHeight;
    }

    private void layoutBg() {
        MarginLayoutParams params = (MarginLayoutParams) bgView.getLayoutParams();
        params.height = bgHeight;
        params.width = itemInfo.widthPx;
        params.leftMargin = sidePadding;
    }

    public void refreshLayout() {
        layoutSelf();
        layoutBar();
        layoutBg();
        requestLayout();
    }

    public VideoClip getItem() {
        return item;
    }

    /**
     * An unbound view reports -1, which sorts before any non-negative layer.
     */
    public int getLayer() {
        if (item != null) {
            return item.layer;
        }
        return -1;
    }

    /**
     * Lifts the thumb by one stepSize per level through its bottom margin, capped at four levels
     * (12dp), matching the offset in getThumbRect.
     */
    public void setZIndex(int zIndex) {
        itemInfo.zIndex = zIndex;
        MarginLayoutParams params = (MarginLayoutParams) thumbView.getLayoutParams();
        params.bottomMargin = Math.min(4, zIndex) * stepSize;
        requestLayout();
    }

    /**
     * Adds the scroll delta to the offset and reclamps only in the direction moved; a zero delta
     * changes only nothing.
     */
    public void adjustOffset(int dis) {
        itemInfo.offsetX += dis;
        if (dis > 0) {
            clampThumbRight();
        } else if (dis < 0) {
            clampThumbLeft();
        }
    }

    public TrackItemInfo getItemInfo() {
        return itemInfo;
    }

    public TimelineItemInfo getItemOperator() {
        return itemOperator;
    }

    /**
     * Floor used by syncItemBounds: the pixel width of a duration of 300000 at TimelineLayout's
     * current scale.
     */
    protected int getMinWidth() {
        return (int) TimelineLayout.durationToPixels(300000L);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces any earlier binding with fresh info and a fresh operator, and removes the old
     * children before the thumb, line and bar are added again in that order. The offset is stored
     * before the thumb is added because its clamps read it. Must run after the view has layout
     * params from a parent.
     */
    public void bind(VideoClip item, int offset) {
        this.item = item;
        itemInfo = new TrackItemInfo(item);
        itemInfo.offsetX = offset;
        itemOperator = new TimelineItemInfo(context, item);

        removeAllViews();
        layoutSelf();
        addThumbView();
        addBgView();
        addBarView();
    }

    /**
     * Sets an absolute offset and runs both clamps, so the thumb reaches its target from either
     * side.
     */
    public void setOffset(int offset) {
        itemInfo.offsetX = offset;
        clampThumbRight();
        clampThumbLeft();
    }

    public interface ItemListener {
        void onClickItem(VideoClip video, TrackView view);
        boolean onLongClickItem(VideoClip video, TrackView view);
    }

    @Override
    public void onClick(View v) {
        // A thumb click is dropped when ActionThrottle's allowActionA returns true; otherwise it
        // is forwarded to the listener.
        if (v.getId() == thumbView.getId() && ActionThrottle.getDefaultInstance().allowActionA()) {
            return;
        }
        if (v.getId() == thumbView.getId()) {
            if (listener != null) {
                listener.onClickItem(item, this);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only thumb long clicks reach the listener; every other case reports the event as
        // consumed.
        if (v.getId() == thumbView.getId() && listener != null) {
            return listener.onLongClickItem(item, this);
        }
        return true;
    }

    /**
     * Sets item.selected before choosing the drawable so that getHintDrawable picks the matching
     * variant. Selecting hides the thumb image and the line, shows the bar, and raises elevation
     * to 100 so the view draws above unselected siblings at 0.
     */
    public void applySelected(boolean selected) {
        item.selected = selected;
        if (selected) {
            thumbView.setImageAlpha(0);
            bgView.setAlpha(0f);
            setElevation(100);
        } else {
            thumbView.setImageAlpha(255);
            bgView.setAlpha(1f);
            setElevation(0);
        }
        thumbView.setImageResource(getHintDrawable());
        ViewUtils.setVisibility(barView, selected ? VISIBLE : INVISIBLE);
        requestLayout();
    }

    /**
     * Rebinds the operator to the current clip; does nothing before bind.
     */
    public void applyItem() {
        if (item != null) {
            itemOperator.bind(context, item);
        }
    }

    /**
     * Reverses TrackItemInfo's conversion: startX is clamped to at least 0 and widthPx to at least
     * getMinWidth, and both are then written back to the clip as start time and duration. Example:
     * a startX of -20 is stored as 0 before it is converted.
     */
    public void syncItemBounds() {
        if (item != null) {
            itemInfo.startX = Math.max(0, itemInfo.startX);
            itemInfo.widthPx = Math.max(getMinWidth(), itemInfo.widthPx);
            item.startTime = TimelineLayout.pixelsToDuration((float) itemInfo.startX);
            item.setDuration(TimelineLayout.pixelsToDuration((float) itemInfo.widthPx));
        }
    }

    /**
     * Recomputes start, width and type from the clip, keeping offsetX and zIndex.
     */
    public void updateItemInfo() {
        if (item != null) {
            itemInfo.refreshFrom(item);
        }
    }

    /**
     * maxRight is the larger of the clip's right pixel edge and edit minus originX and both handle
     * strips. Example: startX 100, widthPx 300, edit 1000, originX 500 and sidePadding 40 give
     * max(400, 420) = 420.
     */
    public void updateMaxRight(int edit) {
        if (itemInfo != null) {
            itemInfo.maxRight = Math.max(itemInfo.widthPx + itemInfo.startX,
                    edit - originX - 2 * sidePadding);
            AppLogger.logError("TrackView", "updateAnchorInfo: maxRight " + itemInfo.maxRight);
        }
    }

    public TrackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDimens(context);
    }

    public TrackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens(context);
    }

}
