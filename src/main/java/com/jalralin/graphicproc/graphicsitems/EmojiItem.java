/*
 * Adds a list of emoji strings to a centered, opaque, white text item and draws that text through
 * the border renderer's matrix, alpha and mask. Callers append emojis and pop the last one.
 * saveState stores the list as JSON next to the parent's state, and restoreState parses it back.
 * draw and renderBitmap both end in drawTextWithRenderer, which opens an alpha layer, applies the
 * given matrix and draws the layout, an optional separator line and the border bitmap. Copies are
 * built by copyShallow, which copies the fields and then rebuilds the paint, style renderer and
 * layout. adjustPosition turns a drag into a new width ratio.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;

import com.jalralin.transition.Transition;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.baseutils.utils.StackTraceUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EmojiItem extends TextItem {
    @SerializedName("EI_1")
    private List<String> emojiList = new ArrayList<>();

    public EmojiItem(Context context) {
        super(context);
        // The constructor overrides TextItem defaults: full opacity, line multiplier 1.1, no
        // letter spacing, and a width ratio of 1.0.
        itemType = 1;
        alignment = Layout.Alignment.ALIGN_CENTER;
        textProperties.setOpacity(255);
        textProperties.setTextOpacity(255);
        textProperties.setLineMult(1.1f);
        textProperties.setLetterSpacing(0.0f);
        // As Android color ints, both entries of -1 are 0xFFFFFFFF, which is opaque white.
        textProperties.setTextColor(new int[]{-1, -1});
        maxWidthRatio = 1.0f;
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // The TypeToken keeps the generic List<String> type, which erasure would otherwise lose,
        // so Gson can build the list. The parsed list replaces the current one rather than being
        // merged into it.
        List<String> list = (List<String>) new Gson().fromJson(this.stateBundle.getString("mEmojiList"), new TypeToken<List<String>>(){}.getType());
        this.emojiList = list;
    }

    @Override
    public void saveState() {
        super.saveState();
        Gson gson = new Gson();
        this.stateBundle.putString("mEmojiList", gson.toJson((Object) this.emojiList));
    }

    @Override
    public int getDefaultBoundPadding() {
        return DimensionUtils.dpToPx((Context) this.context, 5.0f);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(null);
        canvas.save();
        // Working on tempMatrix leaves the item's own matrix untouched. Preconcatenating applies
        // the border renderer's transform first, in item space.
        this.tempMatrix.set(this.matrix);
        this.tempMatrix.preConcat(this.borderRenderer.getMatrix());
        drawBorders(canvas);
        drawTextWithRenderer(canvas, this.tempMatrix, true);
        canvas.restore();
    }

    public void appendEmoji(String str) {
        // Appends to the end of emojiList. refreshEmojis removes from the same end.
        this.emojiList.add(str);
    }

    @Override
    public BaseItem duplicate() {
        return copyShallow(true);
    }

    @Override
    public boolean initFromProperties() {
        Context context = this.context;
        // Font size scales with the screen width in dp: a 320 dp wide screen gives 30.
        this.fontSize = DimensionUtils.pxToDp(context, ScreenUtils.getScreenWidth(context)) * 30 / 320;
        // This must run before the translation below, because it rebuilds staticLayout, whose size
        // centers the item.
        updateTextPaint();
        this.matrix.reset();
        // Centers the layout in the view. For example, a layout width of 1080 and a text width of
        // 200 give an x shift of 440.
        this.matrix.postTranslate((float) ((this.layoutWidth - this.staticLayout.getWidth()) / 2), (float) ((this.layoutHeight - this.staticLayout.getHeight()) / 2));
        updateVertices();
        return true;
    }

    @Override
    public void updateTextPaint() {
        this.textPaint.setAntiAlias(true);
        // fontSize is treated as sp and converted to pixels here.
        this.textPaint.setTextSize(DimensionUtils.spToPx(this.context, this.fontSize));
        this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.staticLayout = createLayout(this.textPaint);
    }

    @Override
    protected void restoreTextState() {
        // Restores nothing unless the bundle has entries and its SaveTextState flag is true.
        if (this.stateBundle.size() > 0 && this.stateBundle.getBoolean("SaveTextState", false)) {
            this.alignment = Layout.Alignment.valueOf(this.stateBundle.getString("KEY_TEXT_ALIGNMENT"));
            // The typeface comes from GraphicItemManager, not from the bundle, and the current one
            // stays if the manager has none.
            Typeface typeface = GraphicItemManager.getInstance(this.context).getTypeface();
            if (typeface != null) {
                this.typeface = typeface;
            }
            this.text = this.stateBundle.getString("TextItemText");
            this.originalPoints = this.stateBundle.getFloatArray("TextItemOriPos");
            this.displayPoints = this.stateBundle.getFloatArray("TextItemCurPos");
            this.maxWidthRatio = this.stateBundle.getFloat("mTextMaxWidthInScreenRatio");
            // Paint, layout and vertices are rebuilt only after text and points are restored, so
            // they match the restored values.
            updateTextPaint();
            updateVertices();
        }
    }

    public void refreshEmojis() {
        // Removes the last emoji. An empty list is left as it is.
        if (this.emojiList.size() - 1 >= 0) {
            this.emojiList.remove(this.emojiList.size() - 1);
        }
    }

    public List<String> getEmojis() {
        // Returns the live list, so changes by the caller change this item.
        return this.emojiList;
    }

    protected void drawTextWithRenderer(Canvas canvas, Matrix matrix, boolean fitBounds) {
        // With both opacities at 255 the product is 255, which is then scaled by the renderer's
        // alpha.
        int saveLayerForAlpha = saveLayerForAlpha(canvas, (int) (this.textProperties.getOpacity() * this.textProperties.getTextOpacity() / 255 * this.borderRenderer.getAlpha()));
        canvas.concat(matrix);
        if (fitBounds) {
            // The bounds span the points at indices 0–1 and 4–5 of originalPoints. renderBitmap
            // passes false and skips this.
            this.tempRect.set(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]);
            updateBounds(this.tempRect);
        }
        if (TextUtils.equals(this.text, TextItem.getSeparator())) {
            float[] points = this.originalPoints;
            int padding = this.boundPadding;
            // For separator text, a vertical line is drawn inset by boundPadding from the left
            // edge. The layout is still drawn after it.
            canvas.drawLine(points[0] + padding, points[1] + padding, points[0] + padding, points[5] - padding, this.separatorPaint);
        }
        this.staticLayout.draw(canvas);
        if (this.borderRenderer.getBitmap() != null) {
            // The border bitmap is drawn last, over the text, inside the renderer's clip rect with
            // maskPaint.
            canvas.drawBitmap(this.borderRenderer.getBitmap(), null, this.borderRenderer.getClipRect(), this.maskPaint);
        }
        canvas.restoreToCount(saveLayerForAlpha);
    }

    public void copyFrom(EmojiItem emojiItem) {
        super.copyFrom(emojiItem);
        // addAll copies the strings into the new item's own list, so the two items don't share a
        // list.
        this.emojiList.addAll(emojiItem.emojiList);
    }

    @Override
    public BaseItem copyShallow(boolean offset) {
        EmojiItem emojiItem = new EmojiItem(this.context);
        emojiItem.copyFrom(this);
        emojiItem.setDegree(-1);
        emojiItem.setStartTime(-1);
        emojiItem.setTypeface(this.typeface);
        // The paint, style renderer and layout are rebuilt so the copy draws with the copied
        // properties and typeface.
        emojiItem.updateTextPaint();
        emojiItem.updateStyleRenderer();
        emojiItem.rebuildLayout();
        if (offset) {
            // The copy is offset toward the canvas's middle, as a sticker's copy is.
            float[] iconOffset = getIconOffset();
            emojiItem.translateBy(iconOffset[0], iconOffset[1]);
        }
        return emojiItem;
    }

    @Override
    public Bitmap renderBitmap(Matrix matrix, int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = createBitmap(width, height);
            if (bitmap.getWidth() != width && bitmap.getHeight() != height) {
                // Example: a request of 1000x500 that yields a 500x250 bitmap scales the matrix by
                // 0.5 on both axes.
                matrix.postScale(((float) bitmap.getWidth()) / ((float) width), ((float) bitmap.getHeight()) / ((float) height));
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(this.drawFilter);
            if (this.animation != null) {
                // Clearing the transition draws a still frame of an animated item.
                this.borderRenderer.setCurrentTransition((Transition) null);
            }
            drawTextWithRenderer(canvas, matrix, false);
        } catch (Throwable th) {
            // Any failure is logged, and the bitmap is returned as it stands, which is null if
            // creation failed.
            AppLogger.logError(getTag(), StackTraceUtils.getStackTraceString(th));
        }
        return bitmap;
    }

    @Override
    public int adjustPosition(int dx, int dy) {
        AppLogger.logError("TextItem", "adjustDisplayWidthInScreen: x=" + dx + " y=" + dy);
        if (dx == 0 && dy == 0) {
            return 0;
        }
        double radians = Math.toRadians((double) this.rotation);
        this.textProperties.setRotation(this.rotation);
        // Projects the drag onto the item's rotated x axis. At rotation 90, dx 10 and dy 20 give
        // 20.
        int widthChange = (int) ((dx * Math.cos(radians)) + (dy * Math.sin(radians)));
        // Requires non-empty text, since substring(0, 1) throws on an empty string.
        float measureText = this.textPaint.measureText(this.text.substring(0, 1));
        // Minimum width: one glyph (at least four times the font size) plus spacing and padding.
        int minWidth = (int) ((Math.floor((measureText <= this.fontSize ? this.fontSize * 4 : measureText) + this.textProperties.getLetterSpacing()) + this.boundPadding * 2) * this.scale);
        int scaledWidth = getScaledWidth() + widthChange;
        if (scaledWidth < minWidth) {
            // The change is clamped so the width lands exactly on the minimum. For example, width
            // 100, change -50 and minimum 80 give a change of -20.
            widthChange = minWidth - (scaledWidth - widthChange);
        } else {
            minWidth = scaledWidth;
        }
        // The final width becomes both the stored width ratio and the text scale. The caller gets
        // back the change that was actually applied.
        float ratio = this.maxWidthRatio = toWidthRatio(minWidth);
        this.textProperties.setScale(ratio);
        rebuildLayout();
        return widthChange;
    }
}
