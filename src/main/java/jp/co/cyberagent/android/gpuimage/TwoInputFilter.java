/*
 * Draws with two textures: the usual input on unit 0 and a second texture on unit 3, sampled
 * through its own coordinate attribute, inputTextureCoordinate2. The second texture comes from a
 * bitmap uploaded on the next draw, or from an existing id given to setSecondTexture. Its
 * coordinates are built by initBuffers and attached in onDrawArraysPre just before each draw.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TwoInputFilter extends GPUImageFilter {
    public int coordinate2Location;
    public int secondTextureLocation;
    /**
     * -1 means no second texture yet; setBitmap uploads only while it is -1.
     */
    public int secondTextureId = -1;
    /**
     * When true, the second texture is owned elsewhere and onDestroy leaves it alone.
     */
    private boolean recycleTexture;
    private Bitmap bitmap;
    private ByteBuffer vertexBuffer;

    public TwoInputFilter(String fragmentShader) {
        this("attribute vec4 position;\n" +
                "uniform mat4 uMVPMatrix;" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = uMVPMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", fragmentShader);
    }

    public TwoInputFilter(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);

        initBuffers(Rotation.NORMAL, false, false);
    }

    public void setBitmap(final Bitmap bitmap) {
        if (!OpenGlUtils.isBitmapUsable(bitmap)) {
            return;
        } else {

            // Kept in the field so onInit can upload it again after the texture was destroyed.
            this.bitmap = bitmap;

            runOnDraw(new Runnable() {
                public void run() {
                    // Once a texture exists, a later bitmap is not uploaded, so the first one
                    // stays in use until onDestroy resets the id to -1.
                    if (secondTextureId == -1) {

                        if (!OpenGlUtils.isBitmapUsable(bitmap)) {
                            return;
                        }

                        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                        secondTextureId = OpenGlUtils.loadTexture(bitmap, -1, false);
                    }

                }
            });
        }
    }

    public void setSecondTexture(int textureId, boolean recycle) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        this.secondTextureId = textureId;
        this.setRecycle(recycle);
    }

    public void setRecycle(boolean recycle) {
        this.recycleTexture = recycle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A texture handed in with recycle true is not deleted; the id is reset to -1 either way,
        // so a later setBitmap can upload again.
        if (!this.recycleTexture) {
            GLES20.glDeleteTextures(1, new int[]{this.secondTextureId}, 0);
        }

        this.secondTextureId = -1;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(coordinate2Location);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextureId);
        GLES20.glUniform1i(secondTextureLocation, 3);
        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(this.coordinate2Location, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        coordinate2Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        secondTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(coordinate2Location);
        // Re-uploads a bitmap stored before init or before a destroy, since the program and any
        // texture are new.
        if (OpenGlUtils.isBitmapUsable(this.bitmap)) {
            setBitmap(bitmap);
        }

    }

    public void initBuffers(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coordinates = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 32 bytes hold eight floats, four x, y pairs, one per quad corner; the flip readies only
        // the float view, and the byte buffer itself stays at position 0.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(coordinates);
        ((Buffer) floatBuffer).flip();
        vertexBuffer = byteBuffer;

    }
}
