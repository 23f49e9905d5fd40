/*
 * Holds one filter's shader pair and drives its GL life cycle: init compiles and links the program
 * and looks up its attribute and uniform locations, onOutputSizeChanged records the target size,
 * and onDraw draws a four-vertex strip that samples the input texture on unit 0. Uniform setters
 * may be called from any thread because they only queue a GL call, which runs on the drawing
 * thread at the start of the next onDraw, after the program is bound. init must come before
 * drawing, since onDraw skips the draw while the filter is uninitialized.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Base of every filter of this GPUImage fork: one shader program drawing a textured quad, with a
 * "uMVPMatrix" uniform in the vertex shader.
 */
public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = uMVPMatrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Queue of pending GL calls, guarded by its own lock because setters and onDraw may run on
     * different threads; it is drained in the order the calls were added.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;

    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    protected boolean mIsInitialized;
    protected int mOutputWidth;
    protected int mOutputHeight;
    /**
     * Stays -1 until onInit; a matrix upload queued before then targets location -1, which GL
     * ignores, so onInitialized uploads the matrix again with the real location.
     */
    private int mvpMatrixLocation = -1;
    /**
     * Starts as identity; it is public, so a caller may write it and then pass it to
     * updateMvpMatrix, which skips the copy when handed this same array.
     */
    public float[] mvpMatrix = new float[16];

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /**
     * The order matters: onInit creates the program and looks up the locations, and onInitialized
     * then queues uniform values such as the matrix, which need those locations.
     */
    public final void init() {
        onInit();
        setInitialized(true);
        onInitialized();
    }

    public final void destroy() {
        setInitialized(false);
        GLES20.glDeleteProgram(mGLProgId);
        onDestroy();
    }

    public void onInit() {
        mGLProgId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mvpMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "uMVPMatrix");
        setInitialized(true);
    }

    public void onInitialized() {
        updateMvpMatrix(mvpMatrix);
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * Per-frame hook that carries the frame's source texture to filters that read it besides
     * their input; groups hand it on to their children. The base filter has no use for it.
     */
    public void setFrameTexture(int textureId) {
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program is bound before the queued tasks run because glUniform calls apply to the
        // program in use.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        cubeBuffer.position(0);
        // Each vertex is two tightly packed floats (x, y); the buffers are rewound because a
        // position left elsewhere would shift the data GL reads.
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // A texture id of -1 skips both the binding and the sampler uniform, so the draw uses
        // whatever is already bound.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        // Hook for subclasses to bind extra textures or set uniforms after the common setup and
        // just before the draw call.
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void onDrawArraysPre() {
    }

    /** Copies the matrix into this filter's mvpMatrix and sends it to uMVPMatrix before the next draw. */
    public void updateMvpMatrix(float[] matrix) {
        if (matrix != mvpMatrix) {
            System.arraycopy(matrix, 0, mvpMatrix, 0, 16);
        }
        setUniformMatrix4f(mvpMatrixLocation, mvpMatrix);
    }

    private void setInitialized(boolean initialized) {
        mIsInitialized = initialized;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getProgram() {
        return mGLProgId;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    public void setInteger(final int location, final int value) {
        runOnDraw(() -> GLES20.glUniform1i(location, value));
    }

    public void setFloat(final int location, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    public void setFloatVec2(final int location, final float[] value) {
        // The lambda keeps the array itself, not a copy, so changing its contents before the next
        // draw changes what is uploaded; the same holds for the vec3 and matrix setters.
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, value, 0));
    }

    public void setFloatVec3(final int location, final float[] value) {
        runOnDraw(() -> GLES20.glUniform3fv(location, 1, value, 0));
    }

    public void setUniformMatrix4f(final int location, final float[] value) {
        runOnDraw(() -> GLES20.glUniformMatrix4fv(location, 1, false, value, 0));
    }
}
