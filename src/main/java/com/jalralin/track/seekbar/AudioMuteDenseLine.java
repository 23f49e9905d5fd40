/*
 * Draws the overlay of an audio track row on a timeline: a mute or unmute label with a volume icon
 * before the first clip, small filter and mute badges on visible clips, and a growing ripple
 * circle once the label is tapped. Each draw call first rebuilds segmentRects from the clip
 * manager and the drawable helper, then draws the ripple, the label and, when color is negative,
 * the badges. Drawing the label stores the icon bounds in muteRect, which handleTouch reads to
 * hit-test taps and start the ripple, so a tap only registers after a draw has placed the label.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.MediaRegistry;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.utils.AppUtils;

import app.media.util.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class AudioMuteDenseLine extends AbstractDenseLine {
    private final int screenWidth;
    /**
     * Clip index to timeline rect for clips at least partly on screen; the TreeMap keeps indices
     * in ascending order, so iteration runs from the leftmost clip.
     */
    private final Map<Integer, RectF> segmentRects = Collections.synchronizedMap(new TreeMap<Integer, RectF>());
    /**
     * Bounds of the volume icon from the last label draw; it is emptied whenever no label is
     * drawn, which makes handleTouch return -1.
     */
    private final Rect muteRect = new Rect();
    private Drawable borderFilterIcon;
    private Drawable muteIcon;
    private Drawable volumeIcon;
    private Drawable volumeOffIcon;
    private MediaClipManager clipManager;
    private RecyclerView recyclerView;
    private CellSnapHelper timelineHost;
    private TimelineDrawableHelper drawableHelper;
    private Context context;
    private float topOffset;
    private RectF tempRect = new RectF();
    /**
     * Square of side 2 * iconSize around the volume icon; its width is the largest radius the
     * ripple grows to.
     */
    private RectF rippleRect = new RectF();
    private int iconSize;
    private float rippleRadius;
    private boolean rippling;
    /**
     * Pixel size of 1 dp, used as a multiplier for every dp offset below.
     */
    private float density;
    private boolean visible = true;
    private Rect iconRect = new Rect();
    private TextPaint textPaint = new TextPaint();
    private TextPaint ripplePaint = new TextPaint();

    private Map<Integer, TimelineThumbnail> clipInfos;

    public AudioMuteDenseLine(Context context, RecyclerView recyclerView, CellSnapHelper timelineHost,
                              SeekBarItem item) {
        super(context);
        this.context = context;
        this.recyclerView = recyclerView;
        this.timelineHost = timelineHost;
        drawableHelper = new TimelineDrawableHelper(context);
        clipManager = MediaClipManager.getInstance(context);
        screenWidth = ScreenUtils.getScreenWidth(this.context);
        initIcons();
        initTextPaint(context);
        initRipplePaint();
    }

    /**
     * Sets the 9 dp bold label paint; drawMuteLabel may shrink it and sets the size back each time
     * it draws.
     */
    private void initTextPaint(Context context) {
        textPaint.setTextSize(DimensionUtils.dpToPx(context, 9));
        textPaint.setColor(ContextCompat.getColor(this.context, R.color.more_feature_text_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void drawIcons(Canvas canvas) {
        try {
            for (Map.Entry<Integer, RectF> entry : segmentRects.entrySet()) {
                VideoClip2 clip = clipManager.getClip(entry.getKey());
                RectF rect = entry.getValue();
                if (clip != null && rect != null) {
                    iconRect.setEmpty();
                    canvas.save();
                    final RectF rectViewF = new RectF();
                    rectViewF.set(toViewRect(rect));
                    // Skips clips whose view left edge lies more than the offscreen margin beyond
                    // either side of the screen (twice the center X); the save above is still
                    // paired with a restore in both branches.
                    if (!(rectViewF.left < -CellItemHelper.getOffscreenMargin())
                            && !(rectViewF.left
                            > TimelineLayout.getScreenCenterX() * 2 + CellItemHelper.getOffscreenMargin())) {
                        canvas.clipRect(rectViewF);
                        int padding = 5;
                        int space = 2;
                        int h = 19;
                        // With density 3, the badge is 57 px square, 15 px from the clip's left
                        // edge, and its bottom sits 6 px above the cell bottom.
                        iconRect.left = (int) (rectViewF.left + density * padding);
                        iconRect.right = (int) (iconRect.left + density * h);
                        iconRect.top = (int) (CellItemHelper.getCellHeight() - density * h - density * space);
                        iconRect.bottom = (int) (iconRect.top + density * h);
                        boolean noBorderFilter = clip.getFilterProperty().isUnmodified();
                        float volume = clip.getVolume();
                        if (!noBorderFilter) {
                            borderFilterIcon.setBounds(iconRect);
                            borderFilterIcon.draw(canvas);
                        }
                        // Images have no audio, so a zero volume only marks a muted video clip.
                        if (volume == 0F && !clip.isImage()) {
                            // Mute icon goes after the filter icon when both are shown
                            iconRect.left = noBorderFilter ? iconRect.left
                                    : (int) (iconRect.right + density * space);
                            iconRect.right = (int) (iconRect.left + density * h);
                            muteIcon.setBounds(iconRect);
                            muteIcon.draw(canvas);
                        }
                        canvas.restore();
                    } else {
                        canvas.restore();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initIcons() {
        iconSize = DimensionUtils.dpToPx(context, 18);
        topOffset = MediaUtils.dpToPx(context, 6);
        density = DimensionUtils.dpToPx(context, 1);
        borderFilterIcon = ContextCompat.getDrawable(context, R.mipmap.icon_border_filter);
        muteIcon = ContextCompat.getDrawable(context, R.mipmap.icon_audio_mute);
        volumeIcon = ContextCompat.getDrawable(context, R.drawable.icon_volume2);
        volumeOffIcon = ContextCompat.getDrawable(context, R.drawable.icon_volume_off);
        // SRC_ATOP tints the opaque pixels of both volume icons white and keeps their alpha.
        volumeIcon.setColorFilter(ContextCompat.getColor(context, R.color.white_color),
                PorterDuff.Mode.SRC_ATOP);
        volumeOffIcon.setColorFilter(ContextCompat.getColor(context, R.color.white_color),
                PorterDuff.Mode.SRC_ATOP);
    }

    private void initRipplePaint() {
        ripplePaint.setColor(ContextCompat.getColor(context, R.color.ripple_color_music));
        ripplePaint.setStyle(Paint.Style.FILL);
        ripplePaint.setAntiAlias(true);
    }

    @Override
    public void onScaleStart() {
        super.onScaleStart();
    }

    @Override
    public void onScaleEnd() {
        super.onScaleEnd();
    }

    /**
     * Places the mute label at the first clip's left edge, taken from the thumbnail map when it is
     * set and otherwise from the rect of clip 0; when neither yields a positive left edge the
     * label is hidden.
     */
    void drawFirstClip(Canvas canvas) {
        if (clipInfos != null && !clipInfos.isEmpty()) {
            // Takes the first key in the map's iteration order as the first clip.
            List<Integer> ints = new ArrayList<>(clipInfos.keySet());
            TimelineThumbnail item = clipInfos.get(ints.get(0));
            if (item != null && item.offset > 0 && item.item.type == 0) {
                drawMuteLabel(canvas, item.offset);
            } else {
                muteRect.setEmpty();
            }
        } else if (!segmentRects.isEmpty() && segmentRects.get(0) != null) {
            List<Integer> ints = new ArrayList<>(segmentRects.keySet());
            tempRect.set(toViewRect(Objects.requireNonNull(segmentRects.get(0))));
            // A left edge at or below 0 means the clip start is off screen, so no label is drawn.
            if (tempRect.left > 0 && ints.get(0) == 0) {
                drawMuteLabel(canvas, tempRect.left);
            } else {
                muteRect.setEmpty();
            }
        } else {
            muteRect.setEmpty();
        }
    }

    /**
     * Rebuilds segmentRects under its lock and resets progress, so toViewRect applies only the
     * scale during the draw that follows.
     */
    void updateRects() {
        progress = 0;
        int clipSize = clipManager.getClipCount();
        // A non-negative color limits the line to the first clip, and draw then skips the
        // per-clip icons.
        if (color >= 0) {
            clipSize = 1;
        }
        synchronized (segmentRects) {
            segmentRects.clear();
            for (int index = 0; index < clipSize; index++) {
                RectF rectF = drawableHelper.calcItemRect(timelineHost, recyclerView, index);
                if (rectF != null) {
                    long clipShowStartTime = MediaRegistry.getInstance().getClipStartTime(index);
                    long clipShowEndTime = MediaRegistry.getInstance().getClipEndTime(index);
                    long showDuration = clipShowEndTime - clipShowStartTime;
                    float showDurationWidth = TimelineLayout.durationToPixels(showDuration);
                    // Removes half the shown duration's width from the right edge; for a duration
                    // of 200 px the rect ends 100 px sooner.
                    rectF.right -= (showDurationWidth / 2F);
                    if (rectF.right > 0 && rectF.left < screenWidth) {
                        segmentRects.put(index, rectF);
                    }
                    // Stops at the first clip that starts past the screen width; one starting
                    // exactly at the width is skipped but does not end the loop.
                    if (rectF.left > screenWidth) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Grows the ripple 10 px per call up to the rect width; with iconSize 54 the radius runs 10,
     * 20 … 100, 108, and the next call ends the ripple.
     */
    private void drawRipple(Canvas canvas) {
        final float ripple = rippleRect.width();
        // Ends the ripple when no label has set the rect, when the full radius is reached, or when
        // no tap started it.
        if (ripple <= 0F || rippleRadius >= ripple || !rippling) {
            rippling = false;
            return;
        }
        float centerX = rippleRect.centerX();
        float centerY = rippleRect.centerY();
        rippleRadius += 10;
        if (rippleRadius > ripple) {
            rippleRadius = ripple;
        }
        canvas.save();
        canvas.drawCircle(centerX, centerY, rippleRadius, ripplePaint);
        canvas.restore();
        notifyListenerValue(30);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        updateRects();
        drawRipple(canvas);
        drawFirstClip(canvas);
        if (color < 0) {
            drawIcons(canvas);
        }
    }

    /**
     * Chooses the text by the current state, so a muted clip offers unmute; the label sits 60 dp
     * left of the offset, with the icon above it.
     */
    private void drawMuteLabel(Canvas canvas, float offset) {
        boolean mute = clipManager.isMuted();
        String text = context.getResources().getString(mute ? R.string.unmute_clip_audio
                : R.string.mute_clip_audio);
        int width = (int) (density * 65);
        boolean layoutRtl = AppUtils.isLayoutRtl(context);
        StaticLayout staticLayout = null;
        canvas.save();
        textPaint.setTextSize(DimensionUtils.dpToPx(context, 9));
        staticLayout = new StaticLayout(text, textPaint, width,
                (layoutRtl ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL), 1.0f,
                0.0f, false);
        // Retries at 7.5 dp over 85 dp when the 9 dp text wraps to three or more lines.
        if (staticLayout.getLineCount() > 2) {
            // Shrink the text and widen the layout when the label wraps too much
            textPaint.setTextSize(DimensionUtils.dpToPx(context, 7.5f));
            staticLayout = new StaticLayout(text, textPaint, (int) (density * (18 + 42 + 25)),
                    (layoutRtl ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL),
                    1.0f, 0.0f, false);
        }
        int textHeight = staticLayout.getHeight();
        // Centers text, icon and a 3 dp gap in the cell: with cell height 150, text 30, icon 54
        // and density 3, top is (150 - 30 - 54 - 9) / 2 = 28, and the text is drawn from y 92.
        int top =
                (int) ((CellItemHelper.getCellHeight() - textHeight - iconSize - density * 3) / 2);
        canvas.translate(offset - 60 * density, CellItemHelper.getCellHeight() - top - textHeight);
        staticLayout.draw(canvas);
        canvas.restore();

        // iconSize / 2 uses integer division, so an odd icon size loses half a pixel.
        int left = (int) (offset - 60 * density - iconSize / 2 + density * 2);
        muteRect.set(left, top, left + iconSize, top + iconSize);
        if (!mute) {
            volumeIcon.setBounds(muteRect);
            volumeIcon.draw(canvas);
        } else {
            volumeOffIcon.setBounds(muteRect);
            volumeOffIcon.draw(canvas);
        }

        // The ripple center uses the cell middle plus topOffset, not the icon center, so its
        // vertical position does not follow the icon.
        int rippleCenterY = (int) (CellItemHelper.getCellHeight() / 2 + topOffset);
        int rippleCenterX = muteRect.centerX();
        rippleRect.set(rippleCenterX - iconSize, rippleCenterY - iconSize,
                rippleCenterX + iconSize, rippleCenterY + iconSize);
    }

    // Maps a timeline rect to view coordinates, scaled around the screen center
    private RectF toViewRect(RectF rect) {
        float centerX = TimelineLayout.getScreenCenterX();
        // With center X 540, rect left 640, progress 0 and scale 2, the left edge is 540 - (-100)
        // * 2 = 740; the height is kept unscaled.
        float left = centerX
                - (centerX - rect.left + progress) * scale;
        float width = rect.width() * scale;
        RectF rectF = new RectF();
        rectF.left = left;
        rectF.top = 0 + topOffset;
        rectF.bottom = rectF.top + rect.height();
        rectF.right = rectF.left + width;
        return rectF;
    }

    /**
     * Returns 1 if audio was muted at the tap, 0 if it was not, and -1 for a miss or no label; the
     * caller must do the toggling.
     */
    int handleTouch(MotionEvent event) {
        if (muteRect.isEmpty()) {
            return -1;
        }
        float posX = event.getX();
        float posY = event.getY();
        float verticalTolerance = iconSize;
        float clickY = muteRect.top - verticalTolerance;
        // The hit area extends half an icon sideways and one icon vertically; with iconSize 54 and
        // muteRect left 100, right 154, x must lie strictly between 73 and 181.
        if (posX > (muteRect.left - (iconSize >> 1)) && posX < (muteRect.right + (iconSize >> 1))
                && posY > clickY && posY < (muteRect.bottom + verticalTolerance)) {
            boolean mute = clipManager.isMuted();
            // Restarts the ripple from radius 0 so drawRipple grows it on the following draws.
            rippling = true;
            rippleRadius = 0;
            notifyListenerChanged();
            return mute ? 1 : 0;
        }
        return -1;
    }

    public void setClipInfos(Map<Integer, TimelineThumbnail> clipInfos) {
        this.clipInfos = clipInfos;
        // With no thumbnail map, rects are rebuilt from the clip manager right away so
        // drawFirstClip can fall back to them.
        if (clipInfos == null) updateRects();
    }
}
