/*
 * Shows a gallery cell image and can draw extras over it. When checked, it adds a dark overlay
 * with a check mark in the top right corner, and when text is set, a text strip along the bottom.
 * The paints and the two decoration bitmaps are static, so every instance shares them, and each
 * constructor sets the shared text paint again through initSizes. Drawing errors are caught and
 * printed, leaving the cell partly drawn rather than throwing.
 */
package com.jalralin.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.utils.AppUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class GalleryImageView extends AppCompatImageView{

    protected static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected static TextPaint textPaint =  new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected static Bitmap checkBitmap;
    protected static Bitmap shadowBitmap;
    protected boolean checked = false;
    protected String text;
    protected int checkMarginRight;
    protected int checkMarginTop;
    private int textBottomMargin;
    private int textPadding;
    private Rect fullRect;
    private Rect checkRect;
    private Rect shadowRect = new Rect();
    private int shadowHeight;

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes(context);
    }

    public GalleryImageView(Context context) {
        super(context);
        initSizes(context);
    }

    /**
     * Decoded on first use and again whenever BitmapUtils.isValid rejects the cached bitmap.
     * onDraw calls this for that side effect and then reads the field directly.
     */
    protected static Bitmap getCheckBitmap(){
        if(!BitmapUtils.isValid(checkBitmap)) {
            checkBitmap = BitmapFactory.decodeResource(InstashotApplication.getInstance().getResources(),
                    R.drawable.icon_gallery_check);
        }
        return checkBitmap;
    }

    protected static Bitmap getShadowBitmap(){
        if(!BitmapUtils.isValid(shadowBitmap)) {
            shadowBitmap = BitmapFactory.decodeResource(InstashotApplication.getInstance().getResources(),
                    R.drawable.shadow_thumbnailtime);
        }
        return shadowBitmap;
    }

    /**
     * checkMarginTop is assigned twice, and the later 3 dp value is the one onDraw uses.
     */
    protected void initSizes(Context context){
        textPadding = AppUtils.dpToPxInt(context, 6);
        textBottomMargin = AppUtils.dpToPxInt(context, 8);
        checkMarginTop = AppUtils.dpToPxInt(context, 10);
        shadowHeight = AppUtils.dpToPxInt(context, 24);
        checkMarginRight = AppUtils.dpToPxInt(context, 3);
        checkMarginTop = AppUtils.dpToPxInt(context, 3);
        fullRect = new Rect();
        checkRect = new Rect();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(AppUtils.spToPx(context, 11));
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf"));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // A BitmapDrawable whose bitmap is null or recycled draws nothing at all, not even the
            // overlay or the text, because Canvas throws on a recycled bitmap.
            if(getDrawable() instanceof BitmapDrawable
                    && (getDrawable() == null || ((BitmapDrawable)getDrawable()).getBitmap() == null
                    ||((BitmapDrawable)getDrawable()).getBitmap().isRecycled())){
                return;
            }
            super.onDraw(canvas);
            if(checked){
                getCheckBitmap();
                int w = canvas.getWidth();
                int h = canvas.getHeight();
                fullRect.set(0, 0, w, h);
                // Black at alpha 0xBF, which is 191 of 255, or about 75% cover.
                paint.setColor(0xbf000000);
                canvas.drawRect(fullRect, paint);

                // With a 200 px wide view, a 40 px check bitmap and 3 dp margins at 3 px per dp (9
                // px), the check sits at left 151, top 9, right 191, bottom 49.
                checkRect.set(getWidth() - checkBitmap.getWidth() - checkMarginRight, checkMarginTop,
                        getWidth() - checkMarginRight, checkBitmap.getHeight() + checkMarginTop);
                // Resets the shared paint to full alpha, since a paint's alpha also fades any
                // bitmap it draws. Without this, the check and the shadow strip would be drawn at
                // the overlay's 75%.
                paint.setColor(Color.parseColor("#FF000000"));
                canvas.drawBitmap(checkBitmap, null, checkRect, paint);
            }
            // The strip is drawn only under a text to show; an empty one (an image's) has none.
            if(text != null && !text.isEmpty()) {
                getShadowBitmap();
                float xPos = textPadding;
                // Text baseline 8 dp above the bottom and 6 dp from the left, inside the 24 dp
                // strip.
                float yPos = getHeight() - textBottomMargin;
                shadowRect.set(0, getHeight() - shadowHeight, getWidth(), getHeight());
                canvas.drawBitmap(shadowBitmap, null, shadowRect, paint);
                canvas.drawText(text, xPos, yPos, textPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null text schedules no redraw, so the old text stays on screen until something else
     * invalidates the view.
     */
    public void setText(String text) {
        this.text = text;
        if(text != null) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Doesn't invalidate; the overlay changes only at the next draw.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
