/*
 * Chains filters so that each renders into an offscreen texture that becomes the next one's input,
 * and only the last draws to the bound target. The constructor and addFilter flatten nested groups
 * into the merged list that onDraw walks. Init, destroy, output size and the frame texture go to
 * the direct children, and nested groups pass them further down. onOutputSizeChanged creates one
 * framebuffer for each merged filter except the last, and onDraw rebuilds them when that count no
 * longer matches.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Runs its filters one after another: each draws into a framebuffer whose texture feeds the next,
 * and the last one draws into whatever target is bound. Nested groups are flattened into the
 * merged list.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    /**
     * Full-screen quad in clip space, in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right.
     */
    static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    protected List<GPUImageFilter> mFilters;
    protected List<GPUImageFilter> mMergedFilters;
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    private final FloatBuffer flipTextureBuffer;

    public GPUImageFilterGroup() {
        this(null);
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        // The given list is kept, not copied, so later changes to it reach this group, though the
        // merged list only follows once updateMergedFilters runs.
        mFilters = filters != null ? filters : new ArrayList<>();
        mMergedFilters = new ArrayList<>();
        updateMergedFilters();
        cubeBuffer = floatBuffer(CUBE);
        textureBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
        flipTextureBuffer = floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads vertex data from direct buffers in native byte order, at four bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        mFilters.add(filter);
        updateMergedFilters();
    }

    /**
     * Returns the live list; adding to it directly bypasses updateMergedFilters, so the new filter
     * is not drawn until that runs.
     */
    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mMergedFilters;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Only direct children are initialized here; a nested group initializes its own children
        // through its own onInit.
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
        // The framebuffers are recreated because their textures are allocated at the output size.
        createFramebuffers();
    }

    @Override
    public void setFrameTexture(int textureId) {
        for (GPUImageFilter filter : mFilters) {
            filter.setFrameTexture(textureId);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!mIsInitialized || mMergedFilters.isEmpty()) {
            return;
        }
        // The chain may have changed since the last size change (ClipFilterGroup rebuilds it).
        if (frameBuffers == null || frameBuffers.length != mMergedFilters.size() - 1) {
            onOutputSizeChanged(mOutputWidth, mOutputHeight);
        }
        int size = mMergedFilters.size();
        int previousTexture = textureId;
        for (int index = 0; index < size; index++) {
            GPUImageFilter filter = mMergedFilters.get(index);
            boolean notLast = index < size - 1;
            if (notLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[index]);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            }
            // The first filter uses the caller's vertex and texture coordinates; the later ones
            // draw the group's own full quad over the previous framebuffer texture.
            if (index == 0) {
                filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else if (index == size - 1) {
                // The last filter samples with flipped coordinates when the number of framebuffer
                // passes before it (size - 1) is odd: two filters give one pass and are flipped,
                // three give two passes and are not.
                filter.onDraw(previousTexture, this.cubeBuffer, size % 2 == 0 ? flipTextureBuffer : this.textureBuffer);
            } else {
                filter.onDraw(previousTexture, this.cubeBuffer, this.textureBuffer);
            }
            if (notLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // This pass's texture becomes the next filter's input.
                previousTexture = frameBufferTextures[index];
            }
        }
    }

    /** Flattens nested groups into the merged list, which is what gets drawn. */
    public void updateMergedFilters() {
        mMergedFilters.clear();
        for (GPUImageFilter filter : mFilters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                // The nested group is refreshed first, so filters added through its own addFilter
                // appear here; its entries are copied into this list, so without this step the
                // outer group keeps the old set.
                group.updateMergedFilters();
                mMergedFilters.addAll(group.getMergedFilters());
            } else {
                mMergedFilters.add(filter);
            }
        }
    }

    private void createFramebuffers() {
        destroyFramebuffers();
        // One framebuffer for each merged filter except the last; an empty list gives zero rather
        // than a negative size.
        int count = Math.max(0, mMergedFilters.size() - 1);
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int index = 0; index < count; index++) {
            // Element 0 is the framebuffer and element 1 its colour texture.
            int[] framebuffer = OpenGlUtils.createFramebuffer(mOutputWidth, mOutputHeight, false);
            frameBuffers[index] = framebuffer[0];
            frameBufferTextures[index] = framebuffer[1];
        }
    }

    private void destroyFramebuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }
}
