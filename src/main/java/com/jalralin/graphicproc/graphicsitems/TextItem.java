/*
 * Holds one editable text element for a canvas: its text, colour, font, alignment and wrap width,
 * which is stored as a ratio of the layout width. A TextPaint and a StaticLayout measure and wrap
 * the text. updateVertices builds a padded box of ten floats around that layout, four corners plus
 * the centre, and maps it through the item matrix into displayPoints. Drawing runs in three
 * passes: the selection frame, a label background through LabelDrawer, and then styled text
 * through TextRenderer, TextShaderHelper and the layout, each optionally cut by a mask bitmap.
 * Setters change fields and then call rebuildLayout, which recreates the layout, feeds the
 * renderers and recomputes the box, in that order.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.model.animation.AnimationParams;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.baseutils.utils.MatrixUtils2;
import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.baseutils.utils.StackTraceUtils;
import com.jalralin.graphicproc.exception.ItemIllegalStateException;
import com.jalralin.settings.AppSettings;
import com.jalralin.settings.ColorRes;
import com.jalralin.bitmap.text.TextStyle;
import com.jalralin.adjust.LabelDrawer;
import com.jalralin.adjust.TextMetrics;
import com.jalralin.adjust.TextRenderer;
import com.jalralin.adjust.TextShaderHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class TextItem extends BorderItem {
    /**
     * Gson reads and writes each field under the key given here, so changing a key stops
     * previously stored JSON from filling that field.
     */
    @SerializedName("TI_1")
    protected String text;
    @SerializedName("TI_2")
    private int textColor = Color.WHITE;
    @SerializedName("TI_3")
    protected int fontSize = 20;
    @SerializedName("TI_4")
    protected Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    @SerializedName("TI_5")
    private PorterDuff.Mode blendMode = PorterDuff.Mode.SRC_IN;
    @SerializedName("TI_6")
    private String fontName = "Roboto-Medium.ttf";
    @SerializedName("TI_7")
    private boolean flipHorizontal = false;
    @SerializedName("TI_8")
    private boolean shadowEnabled;
    @SerializedName("TI_9")
    protected TextStyle textProperties;
    /**
     * Wrap width as a fraction of layoutWidth. For example, 0.5 on a 1080 px layout gives
     * getScaledWidth() = 540.
     */
    @SerializedName("TI_10")
    protected float maxWidthRatio;
    /**
     * When true, measureTextWidth uses the full maximum text width instead of the widest measured
     * line. Being transient, it is never written by Gson.
     */
    protected transient boolean autoFit;
    private transient boolean useDefaultLabel = true;

    /**
     * These are reusable buffers for updateMatrices, so drawing allocates nothing per frame.
     * mappedPoints uses the same ten-float corner-and-centre layout as originalPoints.
     */
    private final transient Matrix scaleMatrix = new Matrix();
    private final transient Matrix inverseScaleMatrix = new Matrix();
    private final transient float[] mappedPoints = new float[10];

    /**
     * These colours are read from resources once, in the constructor, and stay fixed for the
     * item's lifetime.
     */
    private final transient int borderColor;
    private final transient int highlightColor;
    private final transient int backgroundColor;

    protected final transient TextPaint textPaint;
    protected transient StaticLayout staticLayout;
    protected transient Typeface typeface;

    protected final transient Paint separatorPaint;

    /**
     * DST_OUT erases the destination wherever the mask bitmap is opaque, so drawing the border
     * bitmap with this paint cuts the text out.
     */
    protected transient Paint maskPaint;
    private final transient Paint backgroundPaint;

    private final transient LabelDrawer textCanvasRenderer;
    private final transient TextShaderHelper textPaintRenderer;
    private final transient TextRenderer textStyleRenderer;
    /**
     * Holds the item matrix composed with the border renderer's matrix, rebuilt in place on every
     * draw.
     */
    protected transient Matrix tempMatrix;

    public TextItem(Context context) {
        // 延用BorderItem边界约束信息
        super(context);
        trackIndex = 0;
        // The new item starts from the shared text properties held in app settings. This is why
        // duplicate saves its own properties there first.
        textProperties = AppSettings.getTextProperty(this.context);

        // 初始化文字属性
        fontName = !TextUtils.isEmpty(textProperties.getFontName()) ? textProperties.getFontName() : AppSettings.getTextFont(context);
        if (TextUtils.isEmpty(textProperties.getFontName())) {
            textProperties.setFontName(fontName);
        }
        final int defaultTextColor = AppSettings.getTextColor(context);
        // The first entry of the colour array is the text colour. A null array is replaced by a
        // two-entry array holding that colour twice. A non-null empty array keeps the default
        // colour and is not replaced.
        textColor = textProperties.getTextColor() != null && textProperties.getTextColor().length > 0 ?
                textProperties.getTextColor()[0] : defaultTextColor;
        if (textProperties.getTextColor() == null) {
            int[] colors = new int[2];
            colors[0] = textColor;
            colors[1] = textColor;
            textProperties.setTextColor(colors);
        }

        // A non-positive stored scale falls back to 1.0, which lets text wrap at the full layout
        // width.
        maxWidthRatio = textProperties.getScale() > 0 ? textProperties.getScale() : 1.0f;

        rotation = textProperties.getRotation();
        alignment = textProperties.getAlignment();
        scale = textProperties.getScaleFactor();

        borderColor = this.context.getResources().getColor(ColorRes.BORDER_COLOR);
        highlightColor = this.context.getResources().getColor(ColorRes.HIGHLIGHT_COLOR);
        backgroundColor = this.context.getResources().getColor(ColorRes.BACKGROUND_COLOR);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Letter spacing is only available from API 21, so older devices use the paint default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(textProperties.getLetterSpacing());
        }

        separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        separatorPaint.setColor(borderColor);
        separatorPaint.setStyle(Paint.Style.STROKE);
        separatorPaint.setStrokeWidth(DimensionUtils.dpToPx(this.context, 2.0f));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textCanvasRenderer = createTextCanvasRenderer();

        textPaintRenderer = createTextPaintRenderer();

        // This is built after textProperties is filled in above, because it takes the properties
        // object at construction.
        textStyleRenderer = new TextRenderer(this.context, textProperties);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPaint.setFilterBitmap(true);

        tempMatrix = new Matrix();
        animation = new AnimationParams();
    }

    /**
     * The exception is only used to format the message. It is logged, never thrown, so drawing
     * continues with the bad value.
     */
    private void logIllegalState(String extras) {
        ItemIllegalStateException exception = new ItemIllegalStateException(extras + ", " +
                "Illegal state, width=" + layoutWidth + ", height=" + layoutHeight + ", position=" + Arrays.toString(mappedPoints));
        AppLogger.logError("TextItem", exception.getMessage());
    }

    /**
     * Returns the scaled width with the item scale undone, minus padding on both sides, clamped at
     * 0. For example, ratio 0.5 on a 1080 px layout gives 540. At scale 1.5 that becomes 360, and
     * with a 48 px padding the result is 360 - 96 = 264.
     */
    private int getMaxTextWidth() {
        return Math.max(0, (int) (getScaledWidth() / scale - boundPadding * 2));
    }

    @NonNull
    private TextShaderHelper createTextPaintRenderer() {
        return new TextShaderHelper(textProperties, textPaint, originalPoints, boundPadding);
    }

    private LabelDrawer createTextCanvasRenderer() {
        return new LabelDrawer(textProperties, originalPoints);
    }

    /**
     * Sets the animation scale to 70% of the original length. It runs after every vertex update,
     * so the animation tracks the current box size.
     */
    private void updateAnimationScale() {
        float factor = 0.7f;
        animation.scaleX = getOriginalLength() * factor;
        animation.scaleY = getOriginalLength() * factor;
    }

    @Override
    public void restoreState() {
        super.restoreState();
        restoreTextState();
    }

    /**
     * The SaveTextState flag is what lets restoreTextState tell a text snapshot from an empty
     * bundle. The point arrays are copied so later edits don't change the snapshot.
     */
    @Override
    public void saveState() {
        super.saveState();
        stateBundle.putBoolean("SaveTextState", true);
        stateBundle.putInt("KEY_TEXT_COLOR", textColor);
        stateBundle.putString("KEY_TEXT_ALIGNMENT", alignment.toString());
        stateBundle.putString("KEY_TEXT_FONT", fontName);
        stateBundle.putString("TextItemText", text);
        stateBundle.putFloatArray("TextItemOriPos", Arrays.copyOf(originalPoints, originalPoints.length));
        stateBundle.putFloatArray("TextItemCurPos", Arrays.copyOf(displayPoints, displayPoints.length));
        Gson gson = new Gson();
        stateBundle.putString("mTextProperty", gson.toJson(textProperties, TextStyle.class));
        stateBundle.putFloat("mTextMaxWidthInScreenRatio", maxWidthRatio);
        stateBundle.putString("mAnimationProperty", gson.toJson(animation, AnimationParams.class));
    }

    @Override
    public void getMatrixValues() {
        super.getMatrixValues();
        updateAnimationScale();
    }

    /**
     * Pushes the icon toward the middle of the layout, based on whether the box centre
     * (displayPoints 8 and 9) lies in the left or top half. In portrait, x uses the full display
     * width and y a quarter of the display length. For example, a 200 by 300 display centred
     * top-left gets the offset (200, 75). Landscape swaps the divisors.
     */
    @Override
    protected float[] getIconOffset() {
        float[] offset = new float[2];
        boolean isLandScape = getDisplayWidth() > getDisplayLength();
        int i = (isLandScape) ? 4 : 1;
        if (displayPoints[8] <= getLayoutWidth() / 2) {
            offset[0] = getDisplayWidth() / i;
        } else {
            offset[0] = -getDisplayWidth() / i;
        }
        if (displayPoints[9] <= getLayoutHeight() / 2) {
            offset[1] = getDisplayLength() / (isLandScape ? 1 : 4);
        } else {
            offset[1] = -getDisplayLength() / (isLandScape ? 1 : 4);
        }
        return offset;
    }

    @Override
    protected RectF getInnerRect() {
        // The rectangle runs from the top-left corner (points 0, 1) to the bottom-right corner
        // (points 4, 5) in unmapped item space.
        return new RectF(originalPoints[0], originalPoints[1], originalPoints[4], originalPoints[5]);
    }

    @Override
    public int getDefaultBoundPadding() {
        return DimensionUtils.dpToPx(context, 16.0f);
    }

    /**
     * Shrinks the wrap width to the widest line when it fits, but never below the width of the
     * first glyph plus border and padding. For example, a 30 px glyph with border 2, padding 48
     * and scale 1 gives a minimum of 128. The text must be non-empty, because substring(0, 1)
     * throws on an empty string.
     */
    public void autoFitWidth() {
        autoFit = false;

        int defaultWidth = (int) ((Math.floor(textPaint.measureText(text.substring(0, 1)) +
                textProperties.getBorderSize()) + boundPadding * 2) * this.scale);
        int scaleWidth = getScaledWidth();

        if (TextMetrics.getMaxLineWidth(textPaint, text) + textProperties.getBorderSize() < getMaxTextWidth()) {
            scaleWidth = (int) ((TextMetrics.getMaxLineWidth(textPaint, text) + textProperties.getBorderSize()
                    + boundPadding * 2) * this.scale);
        }

        if (scaleWidth < defaultWidth) {
            scaleWidth = defaultWidth;
        }
        // 左右留一点缓冲
        int buff = DimensionUtils.dpToPx(context, 2.0f);
        this.maxWidthRatio = toWidthRatio(scaleWidth + buff);
        textProperties.setScale(maxWidthRatio);
        rebuildLayout();
    }


    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public String getFontName() {
        return fontName;
    }

    @Override
    public void rotateBy(float degrees, float px, float py) {
        super.rotateBy(degrees, px, py);
    }

    public int getLineCount() {
        // Returns 0 before any layout has been built.
        return this.staticLayout != null ? this.staticLayout.getLineCount() : 0;
    }

    @Override
    public void translateBy(float dx, float dy) {
        super.translateBy(dx, dy);
    }

    public String getText() {
        return text;
    }

    @Override
    public void scaleSavedBy(float scale, float px, float py) {
        super.scaleSavedBy(scale, px, py);
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void reset() {
    }
    /**
     * Flooring keeps the pixel width at or below the exact ratio product.
     */
    protected int getScaledWidth() {
        return (int) Math.floor(maxWidthRatio * layoutWidth);
    }

    /**
     * Saves this item's properties to settings first, so the new item's constructor starts from
     * them; copyFrom then overwrites the rest. Re-setting the font name reloads the typeface from
     * the cache, and the paint, renderer and layout are then rebuilt in that order.
     */
    @Override
    public BaseItem duplicate() {
        saveTextPropertiesToSettings();

        AppSettings.saveTextAnimationProperty(context, getTextProperties());

        TextItem newItem = new TextItem(context);
        newItem.copyFrom(this);

        newItem.setDegree(-1);
        newItem.setStartTime(-1);

        newItem.boundPadding = boundPadding;
        newItem.setFontName(newItem.getFontName());
        newItem.updateTextPaint();
        newItem.updateStyleRenderer();
        newItem.rebuildLayout();

        // The copy is shifted by half the gap between the two top-left corners, and only when both
        // the x and y gaps are non-zero.
        float dx = displayPoints[0] - newItem.displayPoints[0];
        float dy = displayPoints[1] - newItem.displayPoints[1];
        if (dx != 0 && dy != 0) {
            newItem.translateBy(dx / 2, dy / 2);
        }

        return newItem;
    }

    public TextStyle getTextProperties() {
        return textProperties;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public boolean isBackgroundShown() {
        return false;
    }

    /**
     * False once a store label replaces the default label.
     */
    public void setUseDefaultLabel(boolean useDefaultLabel) {
        this.useDefaultLabel = useDefaultLabel;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public boolean initFromProperties() {
        // Font size is 20 per 320 dp of screen width, using integer division. For example, a 360 dp
        // wide screen gives 360 * 20 / 320 = 22.
        this.fontSize = DimensionUtils.pxToDp(context, ScreenUtils.getScreenWidth(context)) * 20 / 320;
        // updateTextPaint must run before the position check, because the centring branch reads
        // the new staticLayout size.
        alignment = textProperties.getAlignment();
        typeface = FontCache.getTypeface(context, fontName);
        updateTextPaint();
        updateStyleRenderer();

        float[] positions = textProperties.getTransformedPoints();
        float[] sdMatrix = textProperties.getMatrixValues();
        // The stored position counts as invalid when every point is zero, or when the centre lies
        // more than 10 px outside the layout on either axis.
        boolean isInvalid = true;
        for (float position : positions) {
            if (position != 0) {
                isInvalid = false;
                break;
            }
        }

        if (isInvalid || positions[8] > layoutWidth + 10 || positions[8] <= -10 || positions[9] > layoutHeight + 10 || positions[9] <= -10) {
            // 设置初始位置
            matrix.reset();
            // Shifting right by one halves the free space. For example, a 1080 px layout with a
            // 400 px text layout translates x by 340.
            matrix.postTranslate((layoutWidth - staticLayout.getWidth()) >> 1, (layoutHeight - staticLayout.getHeight()) >> 1);
        } else {
            matrix.setValues(sdMatrix);
            originalPoints = textProperties.getOriginalPoints();
            displayPoints = textProperties.getTransformedPoints();
        }
        updateVertices();
        AppLogger.logError("TextItem", "init mMatrix = " + Arrays.toString(MatrixUtils2.getValues(matrix)));
        // Always returns false.
        return false;
    }

    /**
     * For example, 540 on a 1080 px layout gives 0.5. A zero layoutWidth yields an infinite or NaN
     * ratio.
     */
    protected float toWidthRatio(int outterWidth) {
        return outterWidth * 1.0f / layoutWidth;
    }

    /**
     * Pushes the typeface, the font size converted from sp to pixels, the style and the wrapped
     * text, so the style renderer matches the paint-based layout.
     */
    public void updateStyleRenderer() {
        textStyleRenderer.setTypeface(typeface);
        textStyleRenderer.setTextSize(DimensionUtils.spToPx(context, fontSize));
        textStyleRenderer.setStyle(textProperties);
        textStyleRenderer.setText(text, autoFit, alignment, getMaxTextWidth());
    }

    /**
     * Does nothing when the colour is unchanged. Otherwise it relays out the text and stores the
     * colour as the app default. The textProperties colour array is not touched here.
     */
    public void setTextColor(int color) {
        if (textColor != color) {
            textColor = color;
            textPaint.setColor(color);
            rebuildLayout();
            AppSettings.setTextColor(context, color);
        }
    }

    /**
     * Rebuilds only the paint and layout, not the box. Callers follow it with updateVertices or
     * rebuildLayout.
     */
    public void updateTextPaint() {
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(DimensionUtils.spToPx(context, fontSize));
        staticLayout = createLayout(textPaint);
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    /**
     * Measures using the previous autoFit value, then switches autoFit on. If autoFit was already
     * on, the width comes from getMaxTextWidth, so the ratio only gains the padding. No relayout
     * happens here.
     */
    public void resetWidthAuto() {
        this.maxWidthRatio = toWidthRatio((int) ((measureTextWidth(textPaint) + boundPadding * 2) * scale));
        this.autoFit = true;
        textProperties.setScale(maxWidthRatio);
    }

    protected void restoreTextState() {
        // Returns early unless saveState wrote a text snapshot.
        if (!(stateBundle.size() > 0 && stateBundle.getBoolean("SaveTextState", false))) {
            return;
        }

        textColor = stateBundle.getInt("KEY_TEXT_COLOR", Color.WHITE);
        alignment = Layout.Alignment.valueOf(stateBundle.getString("KEY_TEXT_ALIGNMENT"));
        fontName = stateBundle.getString("KEY_TEXT_FONT");
        typeface = FontCache.getTypeface(context, fontName);
        // setText writes into the current textProperties, which is then replaced by the JSON copy
        // below, so the restored properties' text is what remains in textProperties.
        setText(stateBundle.getString("TextItemText"));
        originalPoints = stateBundle.getFloatArray("TextItemOriPos");
        displayPoints = stateBundle.getFloatArray("TextItemCurPos");

        maxWidthRatio = stateBundle.getFloat("mTextMaxWidthInScreenRatio");

        Gson gson = new Gson();
        textProperties = gson.fromJson(stateBundle.getString("mTextProperty"), TextStyle.class);
        animation = gson.fromJson(stateBundle.getString("mAnimationProperty"), AnimationParams.class);

        // The paint, renderer and box are rebuilt after every field is restored, because each of
        // them reads the restored values.
        updateTextPaint();
        updateStyleRenderer();
        updateVertices();
        textPaintRenderer.apply();
    }

    public void saveTextPropertiesToSettings() {
        // Emoji items never write text properties to settings.
        if (this instanceof EmojiItem) {
            return;
        }
        TextStyle textProperty = textProperties;

        if (textProperty != null) {
            // Captures the full placement (layout size, both point sets, matrix, rotation and
            // scale), so initFromProperties can later restore the item at the same spot.
            textProperty.setHorizontalAlign(layoutWidth);
            textProperty.setVerticalAlign(layoutHeight);
            textProperty.setOriginalPoints(originalPoints);
            textProperty.setTransformedPoints(displayPoints);

            textProperty.readMatrix(matrix);
            textProperty.setRotation(rotation);
            textProperty.setScaleFactor(scale);
        }

        AppSettings.saveTextAnimationProperty(context, textProperties);
        AppSettings.saveGlobalTextProperty(context, textProperties);
    }

    /**
     * Sizes the box to the layout plus padding and border on each side, placing the text area's
     * top-left at the origin. For example, a 300 by 100 layout with padding 48 and border 2 gives
     * corners at (-50, -50) and (350, 150), with the centre at (150, 50).
     */
    protected void updateVertices() {
        float oldWidth = (float) (originalPoints[2] - originalPoints[0]);
        float oldHeight = (float) (originalPoints[5] - originalPoints[1]);

        float newWidth = staticLayout.getWidth() + (boundPadding + boundWidth) * 2;
        float newHeight = staticLayout.getHeight() + (boundPadding + boundWidth) * 2;

        originalPoints[0] = -(boundPadding + boundWidth);
        originalPoints[1] = -(boundPadding + boundWidth);

        originalPoints[2] = originalPoints[0] + newWidth;
        originalPoints[3] = -(boundPadding + boundWidth);

        originalPoints[4] = originalPoints[0] + newWidth;
        originalPoints[5] = originalPoints[1] + newHeight;

        originalPoints[6] = -(boundPadding + boundWidth);
        originalPoints[7] = originalPoints[1] + newHeight;
        originalPoints[8] = originalPoints[0] + newWidth / 2f;
        originalPoints[9] = originalPoints[1] + newHeight / 2f;

        // The pre-translation by half the size change keeps the box centred where it was. For
        // example, growing the width from 400 to 460 shifts it by -30. It is skipped on the first
        // layout, when the old size is zero.
        if (oldWidth != 0 && oldHeight != 0) {
            matrix.preTranslate((oldWidth - newWidth) / 2, (oldHeight - newHeight) / 2);
        }

        matrix.mapPoints(displayPoints, originalPoints);

        updateAnimationScale();

        getMatrixValues();
    }

    public void rebuildLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(textProperties.getLetterSpacing());
        }
        // If building the layout throws, the code falls back to a manual width at the full layout
        // width and retries once. The retry is not guarded.
        try {
            staticLayout = createLayout(textPaint);
        } catch (Exception e) {
            autoFit = false;
            maxWidthRatio = 1.0f;
            staticLayout = createLayout(textPaint);
            e.printStackTrace();
        }

        // The style renderer, box and shader are refreshed after the layout, because they depend
        // on its new size.
        textStyleRenderer.setText(text, autoFit, alignment, getMaxTextWidth());

        updateVertices();
        textPaintRenderer.apply();
    }

    private void drawText(Canvas canvas, Matrix matrix, boolean isPreview) {
        // For example, opacity 255 and text opacity 128 give 255 * 128 / 255 = 128. This is then
        // multiplied by the border renderer's alpha for the layer.
        float textAlpha = textProperties.getOpacity() * textProperties.getTextOpacity() / 255;
        // A single layer applies the alpha to every text pass together and confines the DST_OUT
        // mask to this item's pixels.
        int count = saveLayerForAlpha(canvas, (int) (textAlpha * borderRenderer.getAlpha()));

        canvas.concat(matrix);

        if (isPreview) {
            tempRect.set(originalPoints[0], originalPoints[1], originalPoints[4], originalPoints[5]);
            updateBounds(tempRect);
        }

        // An item whose text is the separator also gets a vertical line down its left inner edge.
        if (TextUtils.equals(text, getSeparator())) {
            canvas.drawLine(originalPoints[0] + boundPadding, originalPoints[1] + boundPadding,
                    originalPoints[0] + boundPadding, originalPoints[5] - boundPadding, separatorPaint);
        }

        textStyleRenderer.setStyle(textProperties);
        textPaintRenderer.update(textProperties, originalPoints);

        // Draw order matters: the styled effects and shader passes go first, then the layout
        // glyphs on top, then the mask cutout.
        textStyleRenderer.draw(canvas);
        textPaintRenderer.draw(canvas);

        staticLayout.draw(canvas);

        if (borderRenderer.getBitmap() != null) {
            canvas.drawBitmap(borderRenderer.getBitmap(), null, borderRenderer.getClipRect(), maskPaint);
        }
        canvas.restoreToCount(count);
    }

    /**
     * The clip rect comes from the caller's preview bounds.
     */
    protected void updateBounds(RectF rectF) {
        borderRenderer.setClipRect(rectF);
        // For a looping animation within its duration, the timestamp wraps by the loop length. For
        // example, a time of 5000, startTime 1000 and totalDuration 1500 give 4000 % 1500 = 1000.
        long timeStamp = (this.animation.animationLoopType != 0 && this.currentTimestamp <= getEndTime())
                ? (this.currentTimestamp - this.startTime) % this.animation.totalDuration : this.currentTimestamp;
        borderRenderer.updateProgress(this.startTime, getEndTime(), timeStamp);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    protected void drawBorders(Canvas canvas) {
        // The frame is only drawn for a selected item while the item manager is enabled.
        if (!selected || !GraphicItemManager.getInstance(context).isEnabled()) {
            return;
        }

        canvas.save();

        // After a saved state, the frame follows the saved matrix and points rather than the live
        // ones.
        if (stateSaved) {
            canvas.concat(savedMatrix);
        } else {
            canvas.concat(matrix);
        }

        // The radius and stroke are divided by scale before the item matrix is applied. For
        // example, a 6 px radius at scale 2 is drawn as 3 in item space.
        float rx = (float) (boundRoundCornerWidth / scale);

        if (isShadowEnabled()) {
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(backgroundColor);
            if (stateSaved) {
                tempRect.set(savedOriginalPoints[0], savedOriginalPoints[1], savedOriginalPoints[4], savedOriginalPoints[5]);
            } else {
                tempRect.set(originalPoints[0], originalPoints[1], originalPoints[4], originalPoints[5]);
            }
            canvas.drawRoundRect(tempRect, rx, rx, backgroundPaint);
        }

        // draw background
        if (isBackgroundShown()) {
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(highlightColor);
            if (stateSaved) {
                tempRect.set(savedOriginalPoints[0], savedOriginalPoints[1], savedOriginalPoints[4], savedOriginalPoints[5]);
            } else {
                tempRect.set(originalPoints[0], originalPoints[1], originalPoints[4], originalPoints[5]);
            }
            canvas.drawRect(tempRect, backgroundPaint);
        }

        // draw border
        backgroundPaint.setColor(borderColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth((float) (boundWidth / scale));

        if (stateSaved) {
            tempRect.set(savedOriginalPoints[0], savedOriginalPoints[1], savedOriginalPoints[4], savedOriginalPoints[5]);
        } else {
            tempRect.set(originalPoints[0], originalPoints[1], originalPoints[4], originalPoints[5]);
        }
        canvas.drawRoundRect(tempRect, rx, rx, backgroundPaint);

        canvas.restore();
    }

    @Override
    public void setLayoutHeight(int layoutHeight) {
        super.setLayoutHeight(layoutHeight);
        textProperties.setVerticalAlign(layoutHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        // 还原默认绘制滤镜，以便使用抗锯齿绘制内容
        canvas.setDrawFilter(null);
        canvas.save();
        tempMatrix.set(matrix);
        // preConcat applies the border renderer's transform in item space, before the item matrix.
        tempMatrix.preConcat(borderRenderer.getMatrix());

        // draw border
        drawBorders(canvas);
        // draw text background
        drawTextWithRenderer(canvas, tempMatrix, true);
        // draw text
        drawText(canvas, tempMatrix, true);
        canvas.restore();
    }

    /**
     * Draws the label background at points scaled by scaleY about the box centre. scaleMatrix then
     * scales back by 1 / scaleY, so the footprint matches the box. For example, at scaleY 2 the
     * mapped box doubles and the canvas halves it.
     */
    private void drawTextWithRenderer(Canvas canvas, Matrix matrix, boolean isPreview) {
        float scaleY = getDisplayScaleY();
        updateMatrices(matrix, scaleY);

        if (isPreview) {
            tempRect.set(mappedPoints[0], mappedPoints[1], mappedPoints[4], mappedPoints[5]);
            updateBounds(tempRect);
        }

        // This layer uses only the overall opacity, without the text opacity used in drawText.
        int count = saveLayerForAlpha(canvas, (int) (textProperties.getOpacity() * borderRenderer.getAlpha()));
        canvas.concat(scaleMatrix);

        // The line count is passed as the density, so the label renderer knows how many lines the
        // text spans.
        textCanvasRenderer.setDensity(getLineCount());
        textCanvasRenderer.setScale(scaleY);
        textCanvasRenderer.update(textProperties, mappedPoints);
        textCanvasRenderer.draw(canvas);

        if (borderRenderer.getBitmap() != null) {
            canvas.drawBitmap(borderRenderer.getBitmap(), null, borderRenderer.getClipRect(), maskPaint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public void setLayoutWidth(int layoutWidth) {
        super.setLayoutWidth(layoutWidth);
        textProperties.setHorizontalAlign(layoutWidth);
    }

    /**
     * Only stores the text. Callers must call rebuildLayout for it to be measured and drawn.
     */
    public void setText(String text) {
        this.text = text;
        textProperties.setText(text);
    }

    /**
     * Rounds the widest line plus border and clamps it to the range 0 to getMaxTextWidth. For
     * example, 210.4 + 2 rounds to 212, which stays under a 264 limit.
     */
    private int measureTextWidth(TextPaint textPaint) {
        if (autoFit) {
            return getMaxTextWidth();
        } else {
            int maxTextWidth = Math.max(0, Math.min(Math.round(TextMetrics.getMaxLineWidth(textPaint, text) + textProperties.getBorderSize()), getMaxTextWidth()));
            return maxTextWidth;
        }
    }

    /**
     * Halves both sides after each OutOfMemoryError until allocation succeeds. For example, 4000
     * by 3000 retries at 2000 by 1500. Once a side reaches 0, Bitmap.createBitmap throws
     * IllegalArgumentException, which this loop does not catch.
     */
    protected Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = null;
        while (bitmap == null) {
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                width /= 2;
                height /= 2;
            }
        }
        return bitmap;
    }

    private void updateMatrices(Matrix matrix, float scaleY) {
        // 结合当前矩阵和scaleY_的逆矩阵，结果为图片矩阵
        scaleMatrix.reset();
        final float theScale = 1.0f / scaleY;
        scaleMatrix.postScale(theScale, theScale, originalPoints[8], originalPoints[9]);
        scaleMatrix.postConcat(matrix);

        // 得到图片空间的点
        inverseScaleMatrix.reset();
        inverseScaleMatrix.postScale(scaleY, scaleY, originalPoints[8], originalPoints[9]);
        inverseScaleMatrix.mapPoints(mappedPoints, originalPoints);


        // 检查矩阵值
        checkFloat(scaleY);
    }

    @Override
    public void scaleBy(float scale, float px, float py) {
        super.scaleBy(scale, px, py);
        this.maxWidthRatio *= scale;
    }

    private void checkFloat(float scaleY_) {
        if (Float.isNaN(scaleY_)) {
            logIllegalState("Nan");
        } else if (Float.isInfinite(scaleY_)) {
            logIllegalState("Infinity");
        }
    }

    /**
     * The layer covers the whole canvas. The returned save count must be passed to restoreToCount.
     */
    protected int saveLayerForAlpha(Canvas canvas, int alpha) {
        tempRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        if (DeviceUtils.isSupportedDevice()) {
            return canvas.saveLayerAlpha(tempRect, alpha);
        } else {
            // matrix, clip, alpha layer, full color layer and clip-to-layer save flags
            return canvas.saveLayerAlpha(tempRect, alpha, 31);
        }
    }

    /**
     * Updates the name and typeface only. The paint keeps its old typeface until updateTextPaint
     * runs.
     */
    public void setFontName(String font) {
        fontName = font;
        textProperties.setFontName(font);
        typeface = FontCache.getTypeface(context, font);
    }

    /**
     * A ratio of exactly 1.0 (full width) is left alone. Otherwise it is rescaled by the width
     * change. For example, 0.5 going from 720 to 1080 gives 0.75.
     */
    public void scaleWidth(float nWidth, float oWidth) {
        if (this.maxWidthRatio == 1.0f) {
            return;
        }
        this.maxWidthRatio = (this.maxWidthRatio * nWidth) / oWidth;
    }


    public void setAlignment(Layout.Alignment alignment) {
        // Relayout reads this.alignment, so the field is set before rebuildLayout. The properties
        // copy is updated afterwards.
        if (this.alignment != alignment) {
            this.alignment = alignment;
            rebuildLayout();
            textProperties.setAlignment(alignment);
        }
    }

    public void setTypeface(Typeface typeface) {
        // A null typeface or an unchanged one is ignored, which avoids a needless relayout.
        if (typeface != null && textPaint != null && this.typeface != typeface) {
            this.typeface = typeface;
            this.textPaint.setTypeface(this.typeface);
            this.textStyleRenderer.setTypeface(this.typeface);
            rebuildLayout();
        }
    }

    /**
     * Projects the drag onto the item's rotated x axis and widens by that amount. For example,
     * rotation 0 with dx 40 adds 40. Below the one-glyph minimum, the width is clamped and the
     * applied change is returned: width 200, minimum 128 and a drag of -100 give -72. A zero drag
     * returns 0 without touching state.
     */
    public int adjustPosition(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }

        double angle = Math.toRadians(rotation);
        textProperties.setRotation(rotation);
        int twIncrease = (int) (dx * Math.cos(angle) + dy * Math.sin(angle));

        // default
        int defaultWidth = (int) ((Math.floor(textPaint.measureText(text.substring(0, 1)) +
                textProperties.getBorderSize()) + boundPadding * 2) * this.scale);
        int scaleWidth = getScaledWidth();
        scaleWidth += twIncrease;

        if (scaleWidth < defaultWidth) {
            twIncrease = defaultWidth - scaleWidth + twIncrease;
            scaleWidth = defaultWidth;
        }

        this.maxWidthRatio = toWidthRatio(scaleWidth);

        textProperties.setScale(maxWidthRatio);
        rebuildLayout();
        return twIncrease;
    }

    /**
     * Wraps at measureTextWidth, uses the line spacing multiplier from the properties, adds no
     * extra spacing, and includes font padding.
     */
    StaticLayout createLayout(TextPaint textPaint) {
        return new StaticLayout(text, textPaint, measureTextWidth(textPaint),
                alignment, textProperties.getLineMult(), 0.0f, true);
    }

    /**
     * Stores the font as the app default but does not reload the typeface or relayout.
     */
    public void setFontNameAndSave(String fontName) {
        this.fontName = fontName;
        textProperties.setFontName(fontName);
        AppSettings.setTextFont(context, fontName);
    }

    @Override
    boolean computeDisplayRect(Matrix matrix, float outWidth, float outHeight, RectF newRect) {
        // Maps the inner box through the matrix and returns its position. The passed matrix is
        // shifted so that box's top-left lands at the origin. A degenerate box fills newRect with
        // -10000 and returns false.
        RectF rectF = getInnerRect();
        RectF rectF2 = new RectF();
        matrix.mapRect(rectF2, rectF);

        float dx = rectF2.left;
        float dy = rectF2.top;
        float dstWidth = rectF2.width();
        float dstHeight = rectF2.height();

        AppLogger.logError(getTag(), "dstSize1=" + dstWidth + "," + dstHeight);

        matrix.postTranslate(-dx, -dy);

        AppLogger.logError(getTag(), "dstSize=" + dstWidth + "," + dstHeight);

        if (dstWidth <= 0 || dstHeight <= 0) {
            newRect.left = newRect.top = newRect.right = newRect.bottom = -10000;
            return false;
        } else {
            newRect.left = dx;
            newRect.top = dy;
            newRect.right = dx + dstWidth;
            newRect.bottom = dy + dstHeight;
            return true;
        }
    }

    @Override
    public Bitmap renderBitmap(Matrix matrix, int wantWidth, int wantHeight) {
        Bitmap bitmap = null;
        try {
            bitmap = createBitmap(wantWidth, wantHeight);
            // Allocation shrinks both sides together, so the matrix is scaled down to fit when
            // both differ. For example, 4000 by 3000 falling back to 2000 by 1500 scales by 0.5.
            if (bitmap.getWidth() != wantWidth && bitmap.getHeight() != wantHeight) {
                matrix.postScale((float) bitmap.getWidth() / (float) wantWidth,
                        (float) bitmap.getHeight() / (float) wantHeight);
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(drawFilter);
            if (animation != null) {
                borderRenderer.setCurrentTransition(null);
            }
            // Export draws the label and then the text without preview bounds, so the clip rect
            // set during preview is kept.
            drawTextWithRenderer(canvas, matrix, false);
            drawText(canvas, matrix, false);
        } catch (Throwable throwable) {
            AppLogger.logError(getTag(), StackTraceUtils.getStackTraceString(throwable));
        }
        return bitmap;
    }

    @Override
    public BaseItem copyShallow(boolean shallow) {
        return duplicate();
    }

    public void copyFrom(TextItem src) {
        super.copyFrom(src);
        text = src.text;
        textColor = src.textColor;
        fontSize = src.fontSize;
        alignment = src.alignment;
        blendMode = src.blendMode;
        fontName = src.fontName;
        flipHorizontal = src.flipHorizontal;
        shadowEnabled = src.shadowEnabled;
        try {
            // The properties are cloned so the copy can change them independently. If cloning
            // fails, the copy keeps the properties its constructor loaded. The typeface and layout
            // are not copied; duplicate rebuilds them.
            textProperties = (TextStyle) src.textProperties.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        maxWidthRatio = src.maxWidthRatio;

        startTime = src.startTime;

        getMatrixValues();
    }

    /**
     * The wrap ratio scales with the item only when hasText is true.
     */
    public void scaleBy(float scale, float px, float py, boolean hasText) {
        super.scaleBy(scale, px, py);
        if (hasText) {
            this.maxWidthRatio *= scale;
        }
    }

    @Override
    public void setScale(double scale) {
        super.setScale(scale);
        textProperties.setScaleFactor(scale);
    }

    /**
     * A single space marks a separator item, which drawText draws with an extra vertical line.
     */
    public static String getSeparator() {
        return " ";
    }
}
