/*
 * Draws one timeline track item onto a Canvas and adjusts its position and width as it is dragged,
 * with drawables and background color picked by itemType 4, 8 or 16. The constructor converts dp
 * sizes to pixels, loads hint and handle drawables and the color, then calls refreshScroll to set
 * scrollOffset. Each draw() recomputes bounds from anchorX, trackItem.startX/offsetX and
 * scrollOffset. It then draws either the marker, handles, content and duration label, or only a
 * shadow strip. contentRect is shared state: drawHandles and drawShadow refresh it through
 * getContentRect, and drawContent, drawTextLabel and both handle rects read it afterwards. moveBy
 * and resizeEdge change the shared TrackItemInfo directly, while clampDrag and
 * calculateScrollOffset only return limited deltas for callers to apply.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.widget.TrackWidget;
import com.jalralin.track.TimelineItemInfo;
import com.jalralin.track.TrackItemInfo;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.TimeFormatUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class TrackItemWrapper implements TrackWidget {

    private TrackItemInfo trackItem;
    private Context context;

    private int edgeMargin; // 10dp
    private int labelPadding; // 2dp
    private float labelInset; // 4dp

    private int itemWidth; // 33dp
    private int itemHeight; // 44dp
    private int rowPadding; // 3dp
    private int handleWidth; // 16dp
    private int bottomY; // 97dp
    private int shadowHeight; // 2dp
    private int markerWidth; // 2dp
    private int markerHeight; // 4dp
    private int bottomGap; // 2dp
    private int contentHeight; // 25dp
    private int cornerRadius;   // 2dp
    final float textOffsetX; // 5dp
    final float textOffsetY; // 5dp
    private float iconOffset;	// 14dp


    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);   // white

    /**
     * Resolved once in the constructor from getBgColorRes; fills the content rect, the handles
     * background and the shadow strip.
     */
    private final int baseColor;


    /**
     * Recomputed by updateBounds at the start of every draw; the hint icon is stretched over it
     * and the marker is centred under it.
     */
    private Rect bounds = new Rect();

    private Rect leftHandleRect = new Rect();
    private Rect rightHandleRect = new Rect();
    /**
     * Half the screen's short side minus 16dp; startX and offsetX are measured from this x origin.
     */
    private int anchorX;
    private Drawable leftIcon;
    private Drawable rightIcon;
    private Drawable hintIcon;
    private Rect markerRect = new Rect();
    private Rect contentRect = new Rect();
    private Rect shadowRect = new Rect();
    private String labelText;


    private boolean dimmed = false;
    private RectF labelRect = new RectF();
    private Drawable stickerIcon;
    final float iconPadding;	// 5dp
    /**
     * 10dp minus 4dp, added to the top edge computed in updateBounds.
     */
    private final int verticalOffset;

    /**
     * Delegates with selected set to true, so the selected hint drawable is loaded.
     */
    public TrackItemWrapper(Context context, TrackItemInfo trackItem, TimelineItemInfo timelineItem) {
        this(context, trackItem, timelineItem, true);
    }

    /**
     * Any other itemType leaves both ids at 0, so getDrawable throws, the catch swallows it and
     * both icons stay null; drawHandles then skips the icons.
     */
    private void loadHandleIcons(Context context) {
        int leftIconId = 0;
        int rightIconId = 0;

        try {
            int type = this.trackItem.itemType;
            if (type == 4) {
                leftIconId = R.drawable.icon_track_text_left;
                rightIconId = R.drawable.icon_track_text_right;
            } else if (this.trackItem.itemType == 8) {
                leftIconId = R.drawable.icon_track_sticker_left;
                rightIconId = R.drawable.icon_track_sticker_right;
            } else if (this.trackItem.itemType == 16) {
                leftIconId = R.drawable.icon_track_effect_left;
                rightIconId = R.drawable.icon_track_effect_right;
            }

            leftIcon = context.getResources().getDrawable(leftIconId);
            this.rightIcon = context.getResources().getDrawable(rightIconId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when there is no item or the type is not 4, 8 or 16.
     */
    private int getBgColorRes() {
        TrackItemInfo item = this.trackItem;
        if (item == null)
            return 0;

        int colorRes = 0;

        if (item.itemType == 4) {
            colorRes = R.color.bg_track_text_color;
        } else if (item.itemType == 8) {
            colorRes = R.color.bg_track_sticker_color;
        } else if (item.itemType == 16) {
            colorRes = R.color.bg_track_effect_color;
        }

        return colorRes;
    }

    /**
     * Same type mapping as loadNormalHint but with the selected-state drawables; a failed lookup
     * leaves hintIcon unset.
     */
    private void loadSelectedHint(Context context) {
        int hintRes = 0;
        try {
            if (this.trackItem.itemType == 4) {
                hintRes = R.drawable.icon_hint_text_selected;
            } else if (this.trackItem.itemType == 8) {
                hintRes = R.drawable.icon_hint_sticker_selected;
            } else if (this.trackItem.itemType == 16) {
                hintRes = R.drawable.icon_hint_effect_selected;
            }

            hintIcon = context.getResources().getDrawable(hintRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With itemWidth 66 and markerWidth 4 (density 2), centerX is bounds.left + 33 and the marker
     * spans left + 31 to left + 35, starting one shadow height below bounds.bottom.
     */
    private void drawMarker(Canvas canvas) {
        fillPaint.setColor(Color.WHITE);
        int centerX = bounds.left + itemWidth / 2;
        int left = centerX - markerWidth / 2;
        int top = bounds.bottom + shadowHeight;
        markerRect.set(left, top, left + markerWidth, top + markerHeight);
        canvas.drawRect(markerRect, fillPaint);
    }

    /**
     * getContentRect is called here because on the hidden path drawHandles never runs, so
     * contentRect would otherwise keep stale or empty values.
     */
    private void drawShadow(Canvas canvas) {
        fillPaint.setColor(baseColor);
        getContentRect();
        shadowRect.set(
                contentRect.left,
                bounds.bottom,
                contentRect.right,
                bounds.bottom + shadowHeight);
        canvas.drawRect(shadowRect, fillPaint);
    }

    /**
     * Reads contentRect without recomputing it, so it must run after drawHandles within draw.
     */
    private void drawContent(Canvas canvas) {
        canvas.save();
        canvas.clipRect(contentRect);        // keep text inside

        if (this.trackItem != null)
            if (this.trackItem.itemType == 4) {
                if (labelText != null) {
                    canvas.drawText(labelText,
                            contentRect.left + textOffsetX,
                            contentRect.bottom - textOffsetY, textPaint);
                }
            } else if (this.trackItem.itemType == 8) {
                if (stickerIcon != null) {
                    canvas.save();

                    // With density 2, a content bottom of 180 gives topLeftY = 180 - 28 - 20 = 132
                    // before the inner padding offset is added.
                    float topLeftX = contentRect.left;
                    float topLeftY = contentRect.bottom;

                    topLeftX += textOffsetX;
                    topLeftY -= iconOffset;
                    topLeftY -= iconPadding * 2;

                    canvas.translate(topLeftX, topLeftY);
                    // Allocated on each draw and sized to the sticker's intrinsic size;
                    // translate() already moved the origin, so the bounds are relative.
                    Rect b = new Rect(0, 0, stickerIcon.getIntrinsicWidth(), stickerIcon.getIntrinsicHeight());
                    b.offset(TimelineLayout.getInnerPaddingX(), TimelineLayout.getInnerPaddingY() / 2);

                    stickerIcon.setBounds(b);
                    stickerIcon.draw(canvas);

                    canvas.restore();
                } else {
                    // A sticker item with no icon falls back to drawing the label text like the
                    // other types.
                    if (labelText != null) {
                        canvas.drawText(labelText,
                                contentRect.left + textOffsetX,
                                contentRect.bottom - textOffsetY, textPaint);
                    }
                }
            } else {
                if (this.trackItem.itemType == 16) {
                    if (labelText != null) {
                        canvas.drawText(labelText,
                                contentRect.left + textOffsetX,
                                contentRect.bottom - textOffsetY, textPaint);
                    }
                }
            }

        canvas.restore();               // leave clip stack intact
    }

    /**
     * Draws the item's formatted duration in a translucent black rounded pill at the top-right
     * corner of the content.
     */
    private void drawTextLabel(Canvas canvas) {
        String time = TimeFormatUtils.formatPreciseTime(trackItem.item.getDuration());
        float textLen = labelPaint.measureText(time);
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;

        canvas.save();
        canvas.clipRect(contentRect);        // keep text inside

        fillPaint.setColor(0x66000000);
        labelRect.top = contentRect.top + labelPadding;
        labelRect.bottom = labelRect.top + textHeight;
        // The pill's right edge is capped at the canvas width so the label stays visible when the
        // content extends past the canvas.
        labelRect.right = Math.min(canvas.getWidth(), contentRect.right - labelPadding);
        // With textLen 40 and labelInset 8 (density 2), the pill is 56 px wide, so left = right -
        // 56.
        labelRect.left = labelRect.right - (labelInset * 2 + textLen);
        canvas.drawRoundRect(labelRect, cornerRadius, cornerRadius, fillPaint);

        canvas.drawText(time, // text
                labelRect.left + labelInset,                   // x
                labelRect.bottom - labelPadding,      // y baseline
                labelPaint);

        canvas.restore();               // leave clip stack intact
    }

    /**
     * Unlike getContentRect, this includes scrollOffset, so the hint box slides within the item's
     * span. At density 1 the top is 3 * 4 + 6 = 18 and the box is 33 x 44.
     */
    private Rect updateBounds() {
        int left = anchorX + trackItem.startX - trackItem.offsetX + scrollOffset;
        int top = rowPadding * 4 + verticalOffset;
        bounds.set(left, top, left + itemWidth, top + itemHeight);
        return bounds;
    }

    /**
     * Dimensions are set before anything uses them, and refreshScroll runs last because it reads
     * anchorX, edgeMargin and trackItem; timelineItem must be non-null.
     */
    public TrackItemWrapper(Context context, TrackItemInfo trackItem, TimelineItemInfo timelineItem, boolean selected) {
        this.context = context;
        this.trackItem = trackItem;

        iconPadding = DimensionUtils.dpToPx(context, 5.0f);
        textOffsetX = DimensionUtils.dpToPx(context, 5.0f);
        textOffsetY = DimensionUtils.dpToPx(context, 5.0f);


        edgeMargin = DimensionUtils.dpToPx(this.context, 10.0f);
        itemWidth = DimensionUtils.dpToPx(this.context, 33.0f);
        itemHeight = DimensionUtils.dpToPx(this.context, 44.0f);
        rowPadding = DimensionUtils.dpToPx(this.context, 3.0f);
        handleWidth = DimensionUtils.dpToPx(this.context, 16.0f);
        bottomY = DimensionUtils.dpToPx(this.context, 97.0f);
        shadowHeight = DimensionUtils.dpToPx(this.context, 2.0f);
        markerWidth = DimensionUtils.dpToPx(this.context, 2.0f);
        markerHeight = DimensionUtils.dpToPx(this.context, 4.0f);
        DimensionUtils.dpToPx(this.context, 2.0f);
        DimensionUtils.dpToPx(this.context, 2.0f);
        bottomGap = DimensionUtils.dpToPx(this.context, 2.0f);
        contentHeight = DimensionUtils.dpToPx(this.context, 25.0f);
        cornerRadius = DimensionUtils.dpToPx(this.context, 2.0f);
        labelPadding = DimensionUtils.dpToPx(this.context, 2.0f);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);

        labelInset = DimensionUtils.dpToPx(this.context, 4.0f);
        // Duration label text is 8dp, bold and white.
        labelPaint.setTextSize(DimensionUtils.dpToPx(this.context, 8.0f));
        labelPaint.setStrokeWidth(this.cornerRadius);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        iconOffset = DimensionUtils.dpToPx(context, 14.0f);

        // The selected flag decides only which hint drawable set is loaded.
        if (selected)
            loadSelectedHint(context);
        else
            loadNormalHint(context);
        loadHandleIcons(context);

        // getBgColorRes must run after trackItem is assigned; fillPaint starts in the base color,
        // but the draw methods reset it before each use.
        baseColor = this.context.getResources().getColor(getBgColorRes());
        fillPaint.setColor(baseColor);

        anchorX = AppUtils.getScreenShortSide(this.context) / 2 - DimensionUtils.dpToPx(this.context, 16.0f);

        setLabelText(timelineItem.label);
        setTypeface(timelineItem.typeface);
        setIcon(timelineItem.drawable);
        // The content text size comes straight from timelineItem.size and is not converted from
        // dp.
        textPaint.setTextSize(timelineItem.size);

        verticalOffset = DimensionUtils.dpToPx(this.context, 10.0f) - DimensionUtils.dpToPx(this.context, 4.0f);
        refreshScroll();
    }

    /**
     * Normal-state hint drawables for types 4, 8 and 16; any other type makes getDrawable(0)
     * throw, which is caught and leaves hintIcon unset.
     */
    private void loadNormalHint(Context context) {
        int hintRes = 0;
        try {
            if (trackItem.itemType == 4) {
                hintRes = R.drawable.icon_hint_text_normal;
            } else if (trackItem.itemType == 8) {
                hintRes = R.drawable.icon_hint_sticker_normal;
            } else if (trackItem.itemType == 16) {
                hintRes = R.drawable.icon_hint_effect_normal;
            }

            hintIcon = context.getResources().getDrawable(hintRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A handleWidth-wide strip touching the right edge of contentRect with the same height; valid
     * only after getContentRect has run.
     */
    private Rect getRightHandleRect() {
        rightHandleRect.set(
                contentRect.right,
                contentRect.top,
                contentRect.right + handleWidth,
                contentRect.bottom);
        return rightHandleRect;
    }

    /**
     * The hint is stretched to the current bounds, so updateBounds must run first.
     */
    private void drawHintIcon(Canvas canvas) {
        if (hintIcon != null && trackItem != null) {
            hintIcon.setBounds(bounds);
            hintIcon.draw(canvas);
        }
    }

    /**
     * Mirror of the right handle: a handleWidth-wide strip ending at contentRect.left.
     */
    private Rect getLeftHandleRect() {
        leftHandleRect.set(
                contentRect.left - handleWidth,
                contentRect.top,
                contentRect.left,
                contentRect.bottom);
        return leftHandleRect;
    }

    @Override
    public void draw(Canvas canvas) {
        updateBounds();
        // The dark overlay covers the whole canvas before the item is drawn, so the item itself is
        // painted on top of it and is not darkened.
        if (dimmed) {
            fillPaint.setColor(0x99000000);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), fillPaint);
        }

        drawHintIcon(canvas);

        // trackItem is dereferenced here without a null check, unlike the helper methods.
        if (this.trackItem.visible) {
            drawMarker(canvas);
            drawHandles(canvas);
            drawContent(canvas);
            drawTextLabel(canvas);
        } else {
            drawShadow(canvas);
        }
    }

    /**
     * Refreshes contentRect as a side effect of filling it, which drawContent and drawTextLabel
     * depend on. The handle icons are drawn only when both loaded.
     */
    private void drawHandles(Canvas canvas) {
        if (trackItem != null) {
            fillPaint.setColor(baseColor);
            canvas.drawRect(getContentRect(), fillPaint);
        }

        if (leftIcon != null && rightIcon != null) {
            Rect left = getLeftHandleRect();
            leftIcon.setBounds(left);
            Rect right = getRightHandleRect();
            rightIcon.setBounds(right);
            leftIcon.draw(canvas);
            rightIcon.draw(canvas);
        }
    }

    /**
     * At density 1 the top is 97 - 25 - 2 = 70 and the bottom is 95; the width is
     * trackItem.widthPx, and scrollOffset is not added.
     */
    private Rect getContentRect() {
        int left = anchorX + handleWidth + this.trackItem.startX - this.trackItem.offsetX;
        int y = bottomY - contentHeight - bottomGap;
        contentRect.set(left, y, left + trackItem.widthPx, y + contentHeight);
        return contentRect;
    }

    /**
     * The target is offsetX + edgeMargin - anchorX. If it lies left of startX + scrollOffset,
     * scrollOffset becomes target - startX clamped to [0, widthPx]. With startX 100, width 200,
     * scrollOffset 50 and target 120, it becomes 20.
     */
    private void scrollToLeft() {
        int left = trackItem.offsetX + edgeMargin - anchorX;
        if (left < trackItem.startX + scrollOffset) {
            scrollOffset = Math.max(0, Math.min(left - trackItem.startX, trackItem.widthPx));
        }
    }

    /**
     * Only the sign of dx matters: positive checks the right side, negative the left, and zero
     * changes nothing.
     */
    public void scrollBy(int dx) {
        if (dx > 0) {
            scrollToRight();
        } else {
            if (dx < 0) {
                scrollToLeft();
            }
        }
    }

    /**
     * Stays within 0 to trackItem.widthPx whenever a scroll method updates it; starts at 0.
     */
    private int scrollOffset;

    /**
     * No limits are applied here; clampDrag gives the bounded delta.
     */
    public void moveBy(int dx) {
        if (trackItem != null)
            this.trackItem.startX += dx;
    }

    /**
     * A left drag moves startX and changes the width by the opposite amount, so the right edge
     * stays fixed: startX 100, width 200, dx 20 gives 120 and 180, still ending at 300.
     */
    public void resizeEdge(int dx, boolean isLeft) {
        if (trackItem != null)
            if (isLeft) {
                trackItem.startX += dx;
                trackItem.widthPx += -dx;
            } else {
                trackItem.widthPx += dx;
            }
    }

    /**
     * Returns the delta that keeps the item inside [0, maxRight], with the left limit checked
     * first. With startX 30 and dx -50 it returns -30. With startX 100, width 200, maxRight 350
     * and dx 80 it returns 50. Otherwise dx is truncated toward zero.
     */
    public int clampDrag(float dx) {
        if (trackItem != null) {
            final int startX = trackItem.startX;
            final int widthPx = trackItem.widthPx;
            final int rightPx = startX + widthPx;
            final float newLeft = startX + dx;
            final float newRight = rightPx + dx;

            if (newLeft < 0) {
                return -startX;                 // delta to hit 0
            }
            if (newRight > trackItem.maxRight) {
                return trackItem.maxRight - rightPx; // delta to hit max
            }
        }
        return (int) dx;                        // normal case
    }

    private void scrollToRight() {
        int right = trackItem.offsetX + edgeMargin - anchorX;
        if (right > trackItem.startX + scrollOffset) {
            scrollOffset = Math.max(0, Math.min(right - trackItem.startX, trackItem.widthPx));
        }
    }

    /**
     * Limits a resize delta so the left edge stays at or above 0, the right edge at or below
     * maxRight, and the width at least minWidth. With width 200, minWidth 50 and a left dx of 180
     * it returns 150; with a right dx of -180 it returns -150.
     */
    public int calculateScrollOffset(float dx, boolean isLeft) {
        if (trackItem != null) {
            // Logs the item's state at error level on every call.
            AppLogger.logError(TAG, "calculateTrackWithDragShouldScroll: \n left=" + trackItem.startX + " width=" + trackItem.widthPx
                    + " maxRight=" + trackItem.maxRight + " scrollX=" + dx);

            // shortest allowed track, in pixels
            int minWidth = (int) (TimelineLayout.durationToPixels(300000L) + 0.5f);

            if (isLeft) {
                float newLeft = trackItem.startX + dx;
                if (newLeft < 0) {
                    return -trackItem.startX;                 // delta to hit 0
                }
                if (newLeft > trackItem.startX
                        + trackItem.widthPx - minWidth) {
                    return (trackItem.widthPx + trackItem.startX
                            - minWidth) - trackItem.startX;
                }
            } else {
                float newRight = trackItem.startX + trackItem.widthPx + dx;

                if (newRight < trackItem.startX + minWidth) {
                    return minWidth - trackItem.widthPx;
                }
                if (newRight > trackItem.maxRight) {
                    return trackItem.maxRight - trackItem.startX - trackItem.widthPx;
                }
            }
        }
        return (int) dx;
    }

    /**
     * Running both directions sets scrollOffset to the target minus startX, clamped to [0,
     * widthPx], whichever side the target is on.
     */
    public void refreshScroll() {
        scrollToRight();
        scrollToLeft();
    }

    /**
     * Applies only to the content text paint, not to the duration label.
     */
    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setLabelText(String label) {
        labelText = label;
    }

    /**
     * Used only by sticker items (type 8); a null value makes them fall back to the label text.
     */
    public void setIcon(Drawable drawable) {
        stickerIcon = drawable;
    }

    /**
     * Takes effect on the next draw call.
     */
    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    private static final String TAG = "BaseTrackWrapper";
}
