/*
 * ImageView that paints a translucent filled circle behind its image and keeps that halo pulsing
 * while the view is attached. onSizeChanged fixes the centre and a base radius, and onDraw paints
 * the halo at that radius plus animationProgress. The animators drive animationProgress through
 * its setter, which invalidates so each frame redraws. Attaching to a window builds and starts a
 * looping animator set, and detaching ends it.
 */
package com.jalralin.baseutils.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.jalralin.baseutils.StyleableIds;

public class AnimCircleView extends ImageView {

    // Animation progress
    private float animationProgress;
    /**
     * Half the smaller side; here it is only used to derive innerRadius.
     */
    private int radius;

    // Fields based on width/height of the view
    private int centerX;
    private int centerY;
    /**
     * Base halo radius; onDraw adds animationProgress, which the animators move between 0 and
     * strokeWidth.
     */
    private int innerRadius;

    // Options
    private int color = Color.BLACK;
    /**
     * Duration of each half of the pulse, read from the platform medium animation time in
     * initView.
     */
    private int animationDuration;

    // Internal components
    private Paint fillPaint;
    private Paint haloPaint;
    // Animators
    private ObjectAnimator pulseAnimator;
    private ObjectAnimator expandAnimator;
    private ObjectAnimator shrinkAnimator;
    private AnimatorSet animatorSet;

    /**
     * Pulse amplitude in pixels and part of the inset in onSizeChanged; 4dp unless the layout's
     * stroke-width attribute overrides it.
     */
    private int strokeWidth;

    public AnimCircleView(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * ObjectAnimator reaches this getter and the setter through the property name
     * animationProgress, so their names must match that string.
     */
    public float getAnimationProgress() {
        return animationProgress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new set is built on each attach, and the expand animator's start value is read from
        // animationProgress at this moment.
        startAnimations(animationDuration);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopAnimations();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the halo
        canvas.drawCircle(centerX, centerY, innerRadius + animationProgress , haloPaint);
        // Draw the image
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // For a 100x80 view with strokeWidth 8: radius is 40 and innerRadius is 40 - 8 - 4 = 28,
        // so the widest halo, 28 + 8 = 36, stays inside the view.
        radius = Math.min(w, h) / 2;
        // 此处减去线条的宽度，线条在内圈往外画，等同于线条的中心为这个内圈的半径。
        innerRadius = radius - strokeWidth - strokeWidth / 2;
    }

    public void setAnimationProgress(float animationProgress) {
        this.animationProgress = animationProgress;
        invalidate();
    }

    /**
     * Paint.setColor also replaces alpha with the colour's own, so the halo's alpha of 40 (out of
     * 255) has to be set after it. Both paints must already exist, which initView ensures before
     * calling this.
     */
    public void setColor(int color) {
        this.color = color;
        adjustColorBrightness(color, 10);
        // 填充色
        fillPaint.setColor(this.color);
        // 光环颜色
        haloPaint.setColor(this.color);
        // 光环透明度
        haloPaint.setAlpha(40);

        invalidate();
    }

    /**
     * Initialize the view.
     */
    private void initView(Context context, AttributeSet attrs) {
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        haloPaint.setStyle(Paint.Style.FILL);
        strokeWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics()));
        int backgroundColor = Color.BLACK;
        if (attrs != null) {
            // The TypedArray is recycled right after reading; each read falls back to the default
            // above when its attribute is absent.
            final TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.ANIM_CIRCLE_VIEW);
            backgroundColor = array.getColor(StyleableIds.ANIM_CIRCLE_VIEW_COLOR, Color.BLACK);
            strokeWidth = (int)array.getDimension(StyleableIds.ANIM_CIRCLE_VIEW_STROKE_WIDTH, strokeWidth);
            array.recycle();
        }
        setColor(backgroundColor);
        animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    public AnimCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AnimCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void startAnimations(int animationDuration) {
        animatorSet = new AnimatorSet();
        pulseAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0f);
        pulseAnimator.setDuration(animationDuration);
        expandAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0f);
        expandAnimator.setDuration(animationDuration);
        shrinkAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0f);
        shrinkAnimator.setDuration(animationDuration);
        // 圆半径扩展
        expandAnimator.setFloatValues(animationProgress, strokeWidth);
        // 圆半径收缩
        shrinkAnimator.setFloatValues(strokeWidth, 0f);
        // play(expand).after(shrink) runs shrink first (strokeWidth down to 0) and then expand
        // (from the captured progress up to strokeWidth). On first attach the halo therefore
        // starts at full width, shrinks, then grows back.
        animatorSet.play(expandAnimator).after(shrinkAnimator);
        // 配置动画循环执行
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Restarting the whole set when it ends is what makes the pulse loop, one shrink
                // and one expand per cycle.
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    private void stopAnimations() {
        // Null until the first attach, so a detach before that does nothing.
        if (animatorSet != null) {
            // The looping listener is dropped before end(), or end() would start the set again.
            animatorSet.removeAllListeners();
            animatorSet.end();
        }
    }

    // Adds the given amount to each RGB channel, capped at 255.
    private int adjustColorBrightness(int color, int fraction) {
        // With fraction 10, (200, 250, 10) becomes (210, 255, 20); alpha is already within 0 to
        // 255, so its min leaves it unchanged.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);
        alpha = Math.min(0xff, alpha);
        red = Math.min(0xff, red + fraction);
        green = Math.min(0xff, green + fraction);
        blue = Math.min(0xff, blue + fraction);
        return Color.argb(alpha, red, green, blue);
    }
}
