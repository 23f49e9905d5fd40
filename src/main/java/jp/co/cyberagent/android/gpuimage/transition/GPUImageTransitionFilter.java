/*
 * Draws one full-screen quad that mixes two input textures through a fragment shader supplied by a
 * subclass. The constructor compiles the program on the current GL context, looks up attribute and
 * uniform locations and builds the vertex and texture-coordinate buffers. Callers set output size,
 * textures, progress, start, duration and device mode, then each draw runs queued tasks, binds the
 * target framebuffer, uploads the fixed uniforms, lets applyUniforms add subclass ones and issues
 * the draw. After destroy, draw returns at once.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.jalralin.baseutils.utils.MatrixUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public abstract class GPUImageTransitionFilter {

    /**
     * Four x, y, z, w vertices in triangle-strip order (bottom-left, bottom-right, top-left,
     * top-right), so two triangles cover clip space from -1 to 1.
     */
    private static final float VERTICES[] = {
        -1.0f, -1.0f, 0.0f, 1.0f, 
        1.0f, -1.0f, 0.0f, 1.0f, 
        -1.0f, 1.0f, 0.0f, 1.0f, 
        1.0f, 1.0f, 0.0f, 1.0f
    };

    /**
     * Set to -1 by destroy so a second destroy does not delete the program again.
     */
    protected int program;
    protected int positionHandle;
    /**
     * Held by reference: setMvpMatrix stores the caller's array, so later edits to it show at the
     * next draw.
     */
    protected float[] mvpMatrix;
    private int mvpMatrixHandle;
    protected int textureCoordHandle;
    protected int inputTexture1Handle;
    protected int inputTexture2Handle;
    protected int progressHandle;
    private int ratioHandle;
    private int durationHandle;
    private int startHandle;
    private int lowDeviceHandle;
    private int inputSizeHandle;

    private Bitmap firstBitmap;
    private Bitmap secondBitmap;
    /**
     * -1 means no texture; draw skips binding a slot whose id is -1.
     */
    private int textureId1;
    private int textureId2;

    private FloatBuffer vertexBuffer;
    protected FloatBuffer flippedTextureBuffer;
    protected FloatBuffer textureBuffer;

    /**
     * Set only by onOutputSizeChanged, and applyUniforms reads it whenever the shader declares
     * inputSize, so that call must come before the first draw.
     */
    protected PointF size;

    protected int outputWidth;
    protected int outputHeight;
    private float ratio;
    private float duration;
    private float progress;
    private float start;
    protected boolean initialized;

    private boolean lowDevice;

    // Tasks queued to run on the GL thread before the next draw.
    private final LinkedList<Runnable> runOnDraw;

    /**
     * Must run on a thread with a current GL context. It calls getFragmentShader before any
     * subclass field or constructor body has run, so overrides must not rely on subclass state;
     * subclasses query their own uniforms after super() returns.
     */
    public GPUImageTransitionFilter() {
        mvpMatrix = new float[16];

        textureId1 = -1;
        textureId2 = -1;
        progress = 0.0f;
        lowDevice = false;
        runOnDraw = new LinkedList<Runnable>();

        OpenGlUtils.checkGlError("loadProgram2");
        program = OpenGlUtils.loadProgram(
                "uniform mat4 uMVPMatrix;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec2 inputTextureCoordinate;\n" +
                        "attribute vec2 inputTextureCoordinate2;\n" +
                        " \n" +
                        " varying highp vec2 textureCoordinate;\n" +
                        " varying highp vec2 textureCoordinate2;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     gl_Position = uMVPMatrix*position;\n" +
                        "     textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "     textureCoordinate2 = inputTextureCoordinate.xy;\n" +
                        " }\n", getFragmentShader());
        OpenGlUtils.checkGlError("loadProgram");
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        textureCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        OpenGlUtils.checkGlError("glGetAttribLocation");
        inputTexture1Handle = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture2Handle = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        progressHandle = GLES20.glGetUniformLocation(program, "progress");
        ratioHandle = GLES20.glGetUniformLocation(program, "ratio");
        durationHandle = GLES20.glGetUniformLocation(program, "duration");
        startHandle = GLES20.glGetUniformLocation(program, "start");
        lowDeviceHandle = GLES20.glGetUniformLocation(program, "lowDevice");
        inputSizeHandle = GLES20.glGetUniformLocation(program, "inputSize");

        // Direct buffer in native byte order, 4 bytes per float, since glVertexAttribPointer reads
        // the raw memory of a client-side buffer.
        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES).position(0);

        // Texture coordinates flipped vertically
        flippedTextureBuffer = ByteBuffer
                .allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        flippedTextureBuffer.clear();
        flippedTextureBuffer.put(TextureRotationUtil.getRotation(Rotation.NORMAL, false,
                true)).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.clear();
        textureBuffer.put(TextureRotationUtil.getRotation(Rotation.NORMAL, false,
                false)).position(0);

        initialized = true;

        setMvpMatrix(MatrixUtils.DEFAULT_MATRIX);


    }

    /**
     * Queues a task for the start of the next draw, on the thread that calls draw; callable from
     * any thread because adding and draining lock the same list.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /**
     * Each id is taken only while that slot holds no bitmap, and -1 keeps the current id, so
     * setTextures(5, -1) changes only the first texture.
     */
    public void setTextures(int textureId1, int textureId2) {

        if (firstBitmap == null)
            if (textureId1 != -1)
                this.textureId1 = textureId1;

        if (secondBitmap == null)
            if (textureId2 != -1)
                this.textureId2 = textureId2;

    }

    /**
     * glGetUniformLocation returns -1 for a name the shader lacks, and that upload is skipped.
     * Runs while program is in use, as draw calls it after glUseProgram; overrides call super
     * first.
     */
    protected void applyUniforms() {
        if (ratioHandle >= 0)
            GLES20.glUniform1f(ratioHandle, this.ratio);
        if (durationHandle >= 0)
            GLES20.glUniform1f(durationHandle, this.duration);
        if (startHandle >= 0)
            GLES20.glUniform1f(startHandle, this.start);
        if (lowDeviceHandle >= 0) {
            GLES20.glUniform1i(lowDeviceHandle, this.lowDevice ? 1 : 0);
        }
        if (inputSizeHandle >= 0)
            GLES20.glUniform2f(inputSizeHandle, this.size.x, this.size.y);
    }

    /**
     * Runs tasks in FIFO order while holding the lock; the lock is reentrant, so a task that
     * queues another on this thread has it run in the same loop.
     */
    protected void runPendingTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    public void setMvpMatrix(float[] mvp) {
        this.mvpMatrix = mvp;
    }

    /**
     * Renders into framebuffer at the size last given to onOutputSizeChanged, then rebinds
     * framebuffer 0. With asFinal the quad is blended with factors one and one minus source alpha,
     * the premultiplied-alpha over operator, and blending is disabled again before return.
     */
    public void draw(int framebuffer, boolean asFinal) {
        if (!initialized)
            return;

        // Queued work such as texture loads runs first, so anything it sets is ready before the
        // uniforms read it.
        runPendingTasks();

        OpenGlUtils.checkGlError("mProgressHandle");

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        OpenGlUtils.checkGlError("mProgressHandle");

        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        OpenGlUtils.checkGlError("mProgressHandle");


        OpenGlUtils.checkGlError("mProgressHandle");

        if (asFinal) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        GLES20.glUseProgram(program);

        OpenGlUtils.checkGlError("glUseProgram");

        OpenGlUtils.checkGlError("mProgressHandle");
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        OpenGlUtils.checkGlError("glEnableVertexAttribArray");

        flippedTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, flippedTextureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        OpenGlUtils.checkGlError("glEnableVertexAttribArray");

        // The inputs sit on units 3 and 4; the noise filters use unit 5, so the units do not
        // collide.
        if (textureId1 != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId1);
            GLES20.glUniform1i(inputTexture1Handle, 3);
            OpenGlUtils.checkGlError("mTexture1Handle");
        }

        if (textureId2 != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
            GLES20.glUniform1i(inputTexture2Handle, 4);
            OpenGlUtils.checkGlError("mTexture2Handle");
        }

        GLES20.glUniform1f(progressHandle, progress);
        OpenGlUtils.checkGlError("mProgressHandle");

        applyUniforms();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        OpenGlUtils.checkGlError("glDrawArrays");
        // Disables the arrays and unbinds the texture on whichever unit was activated last.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);


        OpenGlUtils.checkGlError("glDrawArrays");
        if (asFinal) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    }

    /**
     * Clean up resources properly.
     */
    public void destroy() {
        OpenGlUtils.checkGlError("glDrawArrays");
        // Deletes the program once, and the input textures only for slots that hold a bitmap.
        if (program >= 0) {
            GLES20.glDeleteProgram(program);
            this.program = -1;
        }
        OpenGlUtils.checkGlError("glDrawArrays");

        if (firstBitmap != null) {
            OpenGlUtils.deleteTexture(textureId1);
        }

        if (secondBitmap != null) {
            OpenGlUtils.deleteTexture(textureId2);
        }

        initialized = false;
    }

    /**
     * Fragment source linked with the fixed vertex shader above; called from the base constructor.
     */
    abstract String getFragmentShader();

    public void setStart(float start) {
        this.start = start;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Ratio uses float division: 1920 by 1080 gives 1.7778, a height of 0 gives Infinity, and 0 by
     * 0 gives NaN.
     */
    public void onOutputSizeChanged(int width, int height) {
        outputHeight = height;
        outputWidth = width;
        ratio = 1.0f * width / height;
        size = new PointF(width, height);
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setLowDevice(boolean mode) {
        lowDevice = mode;
    }

}
