/*
 * Compiles one shader program and uses it to draw a full-viewport quad that samples a texture into
 * a chosen framebuffer. The constructor fixes the sampling mode for good. init compiles the
 * program and looks up its locations, and it must run with a current GL context before drawFrame.
 * The setters only store values; the next drawFrame uploads them, so matrices, alpha and output
 * size stay in effect until they are changed. Subclasses can override onFrameDrawn to draw more
 * into the same target.
 */
package com.jalralin.instashot.compositor;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole output into a framebuffer (0 = the current surface), through an
 * MVP matrix and a texture matrix. By default the texture is a video frame's external OES
 * texture; a renderer made with externalTexture false draws 2D textures. onFrameDrawn runs right
 * after each draw, while the framebuffer is still bound.
 */
public class TextureRenderer {
    /**
     * Both matrices start as identity. With no setter call, the quad fills clip space and texture
     * coordinates pass through unchanged.
     */
    private static final String VERTEX_SHADER = ""
            + "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * position;\n"
            + "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n"
            + "}\n";
    /**
     * Sampling a SurfaceTexture's OES texture needs the external-image extension and
     * samplerExternalOES. The output alpha is the texel's alpha multiplied by the alpha uniform.
     */
    private static final String FRAGMENT_SHADER_OES = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform float alpha;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb, color.a * alpha);\n"
            + "}\n";
    private static final String FRAGMENT_SHADER_2D = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float alpha;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb, color.a * alpha);\n"
            + "}\n";
    /**
     * The four clip-space corners in triangle-strip order are bottom-left, bottom-right, top-left
     * and top-right. The two triangles they form cover the whole viewport.
     */
    private static final float[] POSITIONS = {-1F, -1F, 1F, -1F, -1F, 1F, 1F, 1F};
    /**
     * The texture corners follow the same order, so (0,0) lands bottom-left. The texture matrix
     * may flip or crop these coordinates before sampling.
     */
    private static final float[] TEXTURE_COORDINATES = {0F, 0F, 1F, 0F, 0F, 1F, 1F, 1F};

    private final boolean externalTexture;
    /**
     * glVertexAttribPointer reads these buffers from client memory, which is why they are direct
     * and in native byte order.
     */
    private final FloatBuffer positions = floatBuffer(POSITIONS);
    private final FloatBuffer textureCoordinates = floatBuffer(TEXTURE_COORDINATES);
    private final float[] mvpMatrix = new float[16];
    private final float[] textureMatrix = new float[16];
    private int program;
    private int positionLocation;
    private int coordinateLocation;
    private int mvpLocation;
    private int textureMatrixLocation;
    private int textureLocation;
    private int alphaLocation;
    /**
     * Alpha starts opaque, so blending stays off until setAlpha lowers it.
     */
    private float alpha = 1.0F;
    /**
     * These are protected so subclasses can read the viewport size. They stay 0 until
     * setOutputSize is called, and a 0x0 viewport draws nothing.
     */
    protected int outputWidth;
    protected int outputHeight;

    public TextureRenderer() {
        this(true);
    }

    public TextureRenderer(boolean externalTexture) {
        this.externalTexture = externalTexture;
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(textureMatrix, 0);
    }

    public void init() {
        // The fragment shader is chosen once from externalTexture. Everything else is shared by
        // the two modes.
        program = createProgram(VERTEX_SHADER, externalTexture ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        coordinateLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        mvpLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        textureMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha");
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setMvpMatrix(float[] matrix) {
        // Exactly 16 values are copied, so the caller may reuse its array afterwards. An array
        // shorter than 16 makes arraycopy throw.
        System.arraycopy(matrix, 0, mvpMatrix, 0, 16);
    }

    public void setTextureTransformMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, textureMatrix, 0, 16);
    }

    /**
     * Opacity of what is drawn next; below 1 it is blended over the framebuffer's content.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void drawFrame(int textureId, int frameBufferId) {
        int target = externalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // Any negative id is raised to 0. For example, -1 binds the default framebuffer, which is
        // the current surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, Math.max(frameBufferId, 0));
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glUseProgram(program);
        // Blending is enabled only for partial opacity. At 1.0 the texel replaces the framebuffer
        // content, alpha included.
        if (alpha < 1.0F) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        // GL reads from the buffer's current position, so the position is reset to the start
        // before each pointer call.
        positions.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureCoordinates.position(0);
        GLES20.glVertexAttribPointer(coordinateLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates);
        GLES20.glEnableVertexAttribArray(coordinateLocation);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);
        GLES20.glUniform1f(alphaLocation, alpha);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        // The sampler uniform names unit 0, the unit activated just above.
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(coordinateLocation);
        GLES20.glBindTexture(target, 0);
        // Blending is disabled unconditionally, which costs nothing when it was never enabled and
        // leaves no blend state behind.
        GLES20.glDisable(GLES20.GL_BLEND);
        // onFrameDrawn is called before the unbind, so an override draws into the same framebuffer
        // with the same viewport.
        onFrameDrawn(outputWidth, outputHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void onFrameDrawn(int outputWidth, int outputHeight) {
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // GL keeps attached shaders alive until the program is deleted, so deleting them here
        // leaves only the program for release to free.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Each float takes four bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
