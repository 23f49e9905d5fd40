/*
 * Draws one timeline clip as a custom View: a background rectangle, then an optional overlay
 * widget, label text, badge and icon, all clipped to a rounded shape when rounding is enabled. In
 * square mode only the background and overlay are drawn. Sizes for text, icon, margins and corners
 * are converted from dp or sp once in init during construction. The setters only store state and
 * do not invalidate, so a redraw must be requested separately. Fields are protected so subclasses
 * can reuse them in their own onDraw.
 */
package com.jalralin.track.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.instashot.widget.TrackWidget;
import com.jalralin.utils.AppUtils;

public class TrackClipView extends View {

    /**
     * Reused drawing rectangle, recomputed at the start of every draw; it stays all zero until the
     * first draw.
     */
    protected RectF bounds;
    protected Paint bgPaint;
    protected int cornerRadius;
    /**
     * Chooses between the rounded path with text, badge and icon and the plain rectangle with the
     * overlay only.
     */
    protected boolean roundedEnabled = true;
    /**
     * Reused path rebuilt on every rounded draw so no path is allocated while drawing.
     */
    private Path clipPath = new Path();

    protected Paint textPaint;
    protected Drawable icon;
    /**
     * Icon side in pixels; it sizes the bounds in setIconResource and shifts the text right when
     * an icon is present.
     */
    protected int iconSize;
    protected int iconMarginStart;
    protected int bottomMargin;
    protected String text;

    /**
     * Drawn at whatever bounds it already carries; onDraw does not position it.
     */
    protected Drawable badge;
    protected TrackWidget overlay;

    public TrackClipView(Context context) {
        this(context, null);
    }

    public TrackClipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackClipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Label text is 9sp in the condensed Roboto face loaded through the font cache.
        textPaint.setTextSize(AppUtils.spToPx(getContext(), 9));
        textPaint.setTypeface(FontCache.getTypeface(getContext(), "RobotoCondensed-Regular.ttf"));
        iconSize = DimensionUtils.dpToPx(getContext(), 14);
        iconMarginStart = DimensionUtils.dpToPx(getContext(), 5);
        bottomMargin = DimensionUtils.dpToPx(getContext(), 5);
        cornerRadius = AppUtils.dpToPxInt(getContext(), 4);
        bounds = new RectF(0 , 0 , 0 , 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paired with the restore at the end so the clip and the icon translation do not leak to
        // later drawing.
        canvas.save();
        // Only vertical padding shrinks the background; horizontal padding is ignored.
        bounds.set(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
        if (roundedEnabled) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bgPaint);
            buildClipPath(bounds);
            // The clip is set after the background, so only the content drawn afterwards is cut to
            // the rounded shape.
            canvas.clipPath(clipPath);

            if (overlay != null) {
                overlay.draw(canvas);
            }

            // draw text
            if (!TextUtils.isEmpty(text)) {
                int offsetX = iconMarginStart;
                // Example: with a 5dp margin and a 14dp icon the text starts 19dp from the left;
                // the baseline sits bottomMargin above the view bottom regardless of padding.
                if (icon != null) offsetX += iconSize;

                canvas.drawText(text, offsetX, getHeight() - bottomMargin, textPaint);
            }

            // draw badge
            if (badge != null) {
                // The extra save and restore undo any canvas change the badge makes before the
                // icon is positioned.
                canvas.save();
                badge.draw(canvas);
                canvas.restore();
            }

            if (icon != null) {
                // The translation comes last so it affects only the icon, whose bottom edge then
                // lines up with the text baseline.
                canvas.translate(iconMarginStart, getHeight() - iconSize - bottomMargin);
                icon.draw(canvas);
            }

        } else {
            // The square path skips text, badge and icon.
            canvas.clipRect(bounds);
            canvas.drawRect(bounds, bgPaint);
            if (overlay != null) {
                overlay.draw(canvas);
            }
        }
        canvas.restore();
    }

    private void buildClipPath(RectF bounds) {
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overrides View.setBackgroundColor so the color goes only into bgPaint, and the View's
        // own background drawable is left unchanged.
        bgPaint.setColor(color);
    }

    public void setRoundedEnabled(boolean roundedEnabled) {
        this.roundedEnabled = roundedEnabled;
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIconResource(@DrawableRes int iconRes) {
        try {
            // A failure is printed and the previous icon stays in place; on success the bounds are
            // forced to iconSize by iconSize.
            icon = getContext().getResources().getDrawable(iconRes);
            icon.setBounds(0, 0, iconSize, iconSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIcon(Drawable icon) {
        // Unlike setIconResource, this does not set bounds, so the drawable is drawn with the
        // bounds it already has.
        this.icon = icon;
    }

    public void setOverlay(TrackWidget overlay) {
        this.overlay = overlay;
    }
}
