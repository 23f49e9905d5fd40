/*
 * Draws the first input with its colour and alpha both scaled by one minus the alpha of a second
 * input. The second input is sampled at textureCoordinate2 after transformation by a 4x4 matrix.
 * onInit finds that matrix uniform, setTexture2Matrix uploads it, and onDraw clears the target
 * before the usual draw.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class AlphaMaskFilter extends TwoInputFilter {
    private int texture2MatrixLocation;
    /**
     * Holds 16 zeros until set. Times (x, y, 0, 1) that gives (0, 0, 0, 0), so the mask is read at
     * one corner.
     */
    protected float[] texture2Matrix = new float[16];

    public AlphaMaskFilter() {
        // Example: a mask alpha of 0.25 scales rgb and alpha by 0.75, and a mask alpha of 1.0
        // leaves the pixel fully transparent.
        super("precision highp float;\n varying highp vec2 textureCoordinate;\nuniform mat4 texture2Matrix;\n varying highp vec2 textureCoordinate2;\n\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n\n void main()\n {\n   highp vec4 coordinate = vec4(textureCoordinate2, 0.0, 1.0);\n   coordinate = texture2Matrix * coordinate;\n   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n   lowp vec4 textureColor2 = texture2D(inputImageTexture2, coordinate.xy);\n\n   gl_FragColor = vec4(textureColor.rgb * (1.0-textureColor2.a), textureColor.a * (1.0-textureColor2.a));\n }");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Clearing to transparent black keeps undrawn areas transparent.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    /**
     * The field keeps the caller's array itself. The location is only found in onInit, so call
     * this after init.
     */
    public void setTexture2Matrix(float[] matrix) {
        this.texture2Matrix = matrix;
        setUniformMatrix4f(this.texture2MatrixLocation, matrix);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.texture2MatrixLocation = GLES20.glGetUniformLocation(this.mGLProgId, "texture2Matrix");
    }
}
