/*
 * Composites overlays onto a frame: each draw first runs the child filters, then draws every
 * cached bitmap texture on top with alpha blending, each placed by its Mat4Holder matrix through
 * this class's pass-through shader. Bitmaps, including text drawn in a fixed monospace font,
 * become GL textures through uploadBitmapTexture, which records each id so onDestroy can delete
 * it. Init, time, output size and destroy calls are forwarded to every child.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.util.SparseArray;

import com.jalralin.baseutils.AppConfig;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.baseutils.utils.MatrixUtils;
import jp.co.cyberagent.android.gpuimage.model.Mat4Holder;
import jp.co.cyberagent.android.gpuimage.util.OverlayTextUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖层特效的基类（添加文本和文本变幻类型）
 */

public abstract class OverlayFilterGroup extends UniformFilter {
    /**
     * Child filters, drawn in insertion order before the overlays; addFilter keeps them unique.
     */
    private List<UniformFilter> filters;
    /**
     * Overlays to draw, keyed by the int that onDraw binds as the texture id; uploads key by their
     * texture id, cacheTexture by the holder's mode.
     */
    private SparseArray<Mat4Holder> textureCache;
    /**
     * GL texture ids created by uploadBitmapTexture that have not been deleted yet.
     */
    private final List<Integer> uploadedTextureIds = new ArrayList<>();
    private Paint textPaint;
    private int[] measuredSize;  //测量的文本的大小
    /**
     * Widest text width seen so far by drawText; text bitmaps never get narrower than this.
     */
    private int minTextWidth ;
    protected Context context;
    private final Typeface typeface;

    public OverlayFilterGroup() {
        super("uniform mat4 uMVPMatrix;" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = uMVPMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");

        filters = new ArrayList<>();
        textureCache = new SparseArray<>();
        textPaint = new Paint();
        measuredSize = new int[2];
        minTextWidth = 0; //最小初始设置为0

        context = AppConfig.getInstance().getContext();
        typeface = FontCache.getTypeface(context, "VCR_OSD_MONO.ttf");

        // These run inside this constructor, so subclass overrides of initPrograms and initHandles
        // execute before the subclass's own field initializers and constructor body.
        initTextPaint();
        initPrograms();
        initHandles();
    }

    protected abstract void initPrograms();

    protected abstract void initHandles();

    protected void cacheTexture(Mat4Holder holder) {
        if (holder == null) {
            return;
        }

        // Only the first holder for a given mode is kept; a later holder with the same mode is
        // ignored.
        if (getCachedTexture(holder.getMode()) == null) {
            textureCache.put(holder.getMode(), holder);
        }
    }

    public Mat4Holder loadResourceTexture(int resId) {
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            return null;
        }

        Bitmap b = BitmapUtils.decodeResource(context.getResources(), resId);
        return uploadBitmapTexture(b);
    }


    protected Mat4Holder getCachedTexture(int resImage) {
        return textureCache.get(resImage);
    }

    /**
     * Stops the overlay being drawn; the GL texture itself is deleted only in onDestroy.
     */
    protected void removeCachedTexture(int imageResId) {
        textureCache.remove(imageResId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (UniformFilter f : filters) {
            f.onDestroy();
        }

        // Deletes every texture this instance uploaded, including any already removed from the
        // cache.
        for (int id : uploadedTextureIds) {
            GLES20.glDeleteTextures(1, new int[]{id}, 0);
        }
        uploadedTextureIds.clear();
        textureCache.clear();
    }

    @Override
    public void onInit() {
        super.onInit();
        for (UniformFilter f : filters) {
            f.onInit();
        }
    }

    public void initTextPaint() {
        textPaint.setTextSize(DimensionUtils.spToPx(context, 15.0f));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTypeface(typeface);
    }

    public Mat4Holder loadBitmap(Bitmap bitmap) {
        return uploadBitmapTexture(bitmap);
    }

    private Mat4Holder uploadBitmapTexture(Bitmap bitmap) {
        if (!BitmapUtils.isValid(bitmap)) {
            return null;
        }
        // Texture unit 3 is selected, leaving unit 0 for the input image.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        if (!OpenGlUtils.isBitmapUsable(bitmap)) {
            return null;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        int textureId = OpenGlUtils.loadTexture(bitmap, -1, true);
        Mat4Holder holder = new Mat4Holder(textureId, bitmap.getWidth(), bitmap.getHeight());
        // Keyed by the new texture id, so onDraw binds exactly this texture.
        textureCache.put(textureId, holder);
        uploadedTextureIds.add(textureId);
        return holder;
    }

    public void addFilter(UniformFilter filter) {
        if (!filters.contains(filter)) {
            filters.add(filter);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        for (GPUImageFilter filter : filters) {
            if (filter != null) {
                // Every child draws from the same input texture, not from another child's output,
                // each with its matrix reset to identity first.
                MatrixUtils.setIdentity(filter.mvpMatrix);
                filter.updateMvpMatrix(filter.mvpMatrix);
                filter.onDraw(textureId, vertexBuffer, textureBuffer);
            }
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        // Source color is added unscaled over the destination scaled by one minus source alpha,
        // which assumes overlay colors are premultiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        for (int i = 0; i < textureCache.size(); ++i) {
            int cachedTextureId = textureCache.keyAt(i);
            Mat4Holder mat4Holder = textureCache.valueAt(i);
            updateMvpMatrix(mat4Holder.getMatrix());
            super.onDraw(cachedTextureId, vertexBuffer, textureBuffer);
        }

        // Switched off again so later draws are not blended.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public int[] measureText(String message) {
        Paint.FontMetricsInt metricsInt = textPaint.getFontMetricsInt();
        int textWidth = (int) textPaint.measureText(message);
        // Height is ascent to descent plus 2 pixels: ascent -14 and descent 4 give 18 + 2 = 20.
        // The same measuredSize array is returned each time, so the next call overwrites it.
        int textHeight = metricsInt.descent - metricsInt.ascent;
        measuredSize[0] = textWidth;
        measuredSize[1] = textHeight + 2;
        return measuredSize;
    }

    @Override
    public void setTime(float currentTime) {
        super.setTime(currentTime);
        for (UniformFilter f : filters) {
            f.setTime(currentTime);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A zero width or height still reaches this filter itself, but not OverlayTextUtils or the
        // children.
        if (width == 0 || height == 0) {
            return;
        }
        OverlayTextUtils.setFrameSize(width, height);
        for (UniformFilter f : filters) {
            f.onOutputSizeChanged(width, height);
        }
    }

    public Bitmap drawText(String message) {
        int[] textSize = measureText(message);
        // After an 80-pixel string, a 60-pixel one is padded to 80 pixels wide, while a 100-pixel
        // one raises the minimum to 100. This writes into the shared measuredSize array.
        if (textSize[0] < minTextWidth) {
            textSize[0] = minTextWidth;
        } else {
            minTextWidth = textSize[0];
        }

        return OverlayTextUtils.createTextBitmap(textPaint, textSize, message);
    }
}
