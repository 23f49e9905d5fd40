package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GPUImage's native library. The app keeps its filter shaders inside that library;
 * they are not read here: every key gets the same plain pass-through fragment shader. The bitmap
 * calls copy pixel data in Java: a "pointer" is a number naming a kept copy of the pixels.
 */
public class GPUImageNativeLibrary {
    private static final String PASS_THROUGH_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private static final Map<Long, ByteBuffer> BUFFERS = new HashMap<>();
    private static long nextPointer = 1;

    public static String getShaderSource(ShaderKey key) {
        return PASS_THROUGH_FRAGMENT_SHADER;
    }

    /**
     * Copies the bitmap's first byteCount bytes of pixels and returns the copy's pointer.
     */
    public static synchronized long copyBitmapData(Bitmap bitmap, int byteCount) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        buffer.limit(Math.min(byteCount, buffer.capacity()));
        long pointer = nextPointer++;
        BUFFERS.put(pointer, buffer);
        return pointer;
    }

    /**
     * Writes the kept copy back into the bitmap's pixels.
     */
    public static synchronized void replaceBitmapData(Bitmap bitmap, long pointer, int byteCount) {
        ByteBuffer buffer = BUFFERS.get(pointer);
        if (buffer == null || bitmap == null) {
            return;
        }
        ByteBuffer data = buffer.duplicate();
        data.rewind();
        data.limit(Math.min(Math.min(byteCount, buffer.limit()), bitmap.getByteCount()));
        bitmap.copyPixelsFromBuffer(data);
    }

    public static synchronized void releaseBitmapData(long pointer) {
        BUFFERS.remove(pointer);
    }

    /**
     * Reads the current framebuffer's pixels from (x, y), the bitmap's size, into the bitmap.
     */
    public static void copyToBitmap(int x, int y, Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4)
                .order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, bitmap.getWidth(), bitmap.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }
}
