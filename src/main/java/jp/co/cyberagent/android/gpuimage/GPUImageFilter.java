package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Base of every filter of this GPUImage fork: one shader program drawing a textured quad, with a
 * "uMVPMatrix" uniform in the vertex shader.
 * <p>
 * Callers use two sets of names for the same members: the GPUImage ones (onInit, onDraw, ...) and
 * one-letter ones (i(), a(int, FloatBuffer, FloatBuffer), ...). Each readable lifecycle method
 * only calls its letter twin, which holds the work, so a subclass may override either name; outside
 * callers go through the readable names (or init()/destroy()). The fields exist under both names
 * too and are always written together.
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

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;

    protected int mGLProgId, e;
    protected int mGLAttribPosition, f;
    protected int mGLUniformTexture, g;
    protected int mGLAttribTextureCoordinate, i;
    protected boolean mIsInitialized, l;
    protected int mOutputWidth;
    protected int mOutputHeight;
    private int mvpMatrixLocation = -1;
    public float[] mvpMatrix = new float[16];

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    public final void init() {
        onInit();
        setInitialized(true);
        onInitialized();
    }

    /** Same as init(). */
    public final void e() {
        init();
    }

    public final void destroy() {
        setInitialized(false);
        GLES20.glDeleteProgram(mGLProgId);
        onDestroy();
    }

    /** Same as destroy(). */
    public final void a() {
        destroy();
    }

    public void onInit() {
        i();
    }

    public void i() {
        mGLProgId = e = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        mGLAttribPosition = f = GLES20.glGetAttribLocation(e, "position");
        mGLUniformTexture = g = GLES20.glGetUniformLocation(e, "inputImageTexture");
        mGLAttribTextureCoordinate = i = GLES20.glGetAttribLocation(e, "inputTextureCoordinate");
        mvpMatrixLocation = GLES20.glGetUniformLocation(e, "uMVPMatrix");
        setInitialized(true);
    }

    public void onInitialized() {
        j();
    }

    public void j() {
        updateMvpMatrix(mvpMatrix);
    }

    public void onDestroy() {
        g();
    }

    public void g() {
    }

    public void onOutputSizeChanged(int width, int height) {
        a(width, height);
    }

    public void a(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * Per-frame hook that carries the frame's source texture to filters that read it besides
     * their input; groups hand it on to their children. The base filter has no use for it.
     */
    public void a(int textureId) {
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        a(textureId, cubeBuffer, textureBuffer);
    }

    public void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(e);
        k();
        if (!l) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(f, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(f);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(i, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(i);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(g, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(f);
        GLES20.glDisableVertexAttribArray(i);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void onDrawArraysPre() {
        h();
    }

    protected void h() {
    }

    /** Copies the matrix into this filter's mvpMatrix and sends it to uMVPMatrix before the next draw. */
    public void updateMvpMatrix(float[] matrix) {
        if (matrix != mvpMatrix) {
            System.arraycopy(matrix, 0, mvpMatrix, 0, 16);
        }
        d(mvpMatrixLocation, mvpMatrix);
    }

    private void setInitialized(boolean initialized) {
        mIsInitialized = l = initialized;
    }

    public boolean isInitialized() {
        return l;
    }

    public int getProgram() {
        return e;
    }

    public int d() {
        return e;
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

    protected void a(Runnable runnable) {
        runOnDraw(runnable);
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    protected void k() {
        runPendingOnDrawTasks();
    }

    public void setInteger(final int location, final int value) {
        runOnDraw(() -> GLES20.glUniform1i(location, value));
    }

    public void b(int location, int value) {
        setInteger(location, value);
    }

    public void setFloat(final int location, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    public void a(int location, float value) {
        setFloat(location, value);
    }

    /** vec2 uniform. */
    public void b(final int location, final float[] value) {
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, value, 0));
    }

    /** vec3 uniform. */
    public void c(final int location, final float[] value) {
        runOnDraw(() -> GLES20.glUniform3fv(location, 1, value, 0));
    }

    /** mat4 uniform. */
    public void d(final int location, final float[] value) {
        runOnDraw(() -> GLES20.glUniformMatrix4fv(location, 1, false, value, 0));
    }
}
