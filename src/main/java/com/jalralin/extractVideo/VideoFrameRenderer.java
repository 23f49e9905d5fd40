/*
 * Copies a decoded video frame from an external OES texture into a Bitmap, optionally shrinking it
 * by halving width and height `levels` times. drawFrame draws the texture straight to the bound
 * target when levels is 0. Otherwise it draws through a chain of offscreen framebuffers, each half
 * the size of the one before. The last result is read back through two pixel pack buffers when
 * ExtractMpegFrames is enabled, and through GPUImageNativeLibrary.copyToBitmap otherwise. Either
 * way, frames already held by VideoFrameCache are skipped, and new bitmaps are passed to
 * ExtractMpegFrames.enqueueRequest as FrameRequests. Every method issues GL calls, so a GL context
 * must be current on the calling thread; initPrograms must precede drawFrame, and release frees
 * the GL objects.
 */
package com.jalralin.extractVideo;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Build;

import com.jalralin.instashot.common.MediaClip;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class VideoFrameRenderer {

    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int VERTEX_POS_SIZE = 3;
    private static final int TEXCOORD_SIZE = 2;

    /**
     * Shared by both programs. drawTexture always passes identity for both matrices, because the
     * SurfaceTexture transform is applied to the coordinates on the CPU instead.
     */
    private static final String OtherTextureVertexShader =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uSTMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    /**
     * Samples the external texture that a SurfaceTexture fills, which needs the OES external image
     * extension.
     */
    private static final String OESTextureFragmentShader =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    /**
     * Used for each later level, which reads the previous framebuffer's ordinary 2D texture.
     */
    private static final String texTextureFragmentShader =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    /**
     * Full-viewport quad with x, y, z per vertex. The order bottom-left, bottom-right, top-left,
     * top-right lets GL_TRIANGLE_STRIP form two triangles.
     */
    private final float[] vertexCoords = new float[] {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    /**
     * Matches the vertex order one-to-one and is used unchanged for 2D textures.
     */
    private final float[] textureCoords = new float[] {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    private GlProgram oesProgram;
    private GlProgram texProgram;
    private int textureId;
    /**
     * Number of halvings; the output is width >> levels by height >> levels, so 1920x1080 with
     * levels 2 gives 480x270.
     */
    private int levels;
    /**
     * Degrees; only getRotatedTexCoords reads it, and only below API 21.
     */
    private int rotation;

    private int width;
    private int height;

    /**
     * Index i is sized width >> (i + 1) by height >> (i + 1) and is filled from index i - 1.
     */
    private int[] frameBuffers;
    private int[] frameTextures;

    private SurfaceTexture surfaceTexture = null;
    private FloatBuffer vertexBuffer;
    /**
     * Allocated again on every drawTexture call.
     */
    private FloatBuffer texBuffer;

    private float[] mvpMatrix = new float[16];
    private float[] stMatrix = new float[16];

    /**
     * The buffer the next readFromPbo fills and maps. It swaps after every call.
     */
    private int readIndex = 0;
    /**
     * Two pack-buffer names from initPbos, each width * height * 4 bytes.
     */
    private IntBuffer pboIds = IntBuffer.allocate(2);

    public VideoFrameRenderer(SurfaceTexture surfaceTexture, int textureId, int width, int height, int levels, int rotation) {
        // glVertexAttribPointer with client arrays needs a direct buffer in native order: 12
        // floats, 48 bytes.
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexCoords).position(0);

        this.surfaceTexture = surfaceTexture;
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.levels = levels;
        this.rotation = rotation;

        // GL objects are created here, so the constructor also needs a current GL context.
        if (levels > 0) {
            createFramebuffers(levels);
        }

        // The pack buffers are sized for the full frame, which covers the smaller reduced reads.
        if (ExtractMpegFrames.getInstance().isEnabled()) {
            initPbos();
        }
    }

    private void createFramebuffers(int levels) {
        if (levels <= 0) {
            return;
        }
        // Deletes any earlier set so that repeated calls do not leak.
        releaseFramebuffers();
        frameBuffers = new int[levels];
        frameTextures = new int[levels];
        for (int i = 0; i < levels; ++i) {
            // Each level halves the last: width 1920 gives 960 at i = 0 and 480 at i = 1. The
            // returned array is used as [framebuffer, texture].
            int[] framebuffer = OpenGlUtils.createFramebuffer(width >> (i + 1), height >> (i + 1), false);
            frameBuffers[i] = framebuffer[0];
            frameTextures[i] = framebuffer[1];
        }
    }

    private void releaseFramebuffers() {
        if (frameTextures != null) {
            // Nulling both arrays makes a second call a no-op.
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
            frameTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    private float[] getRotatedTexCoords() {
        Rotation rotation = Rotation.NORMAL;
        boolean flipHorizontal = false;
        boolean flipVertical = false;

        // On API 21 and later, and for any angle other than 90, 180 or 270, the coordinates stay
        // NORMAL with no flips.
        if (Build.VERSION.SDK_INT < 21) {
            switch (this.rotation) {
                case 90:
                    rotation = Rotation.ROTATION_90;
                    flipHorizontal = true;
                    flipVertical = true;
                    break;
                case 180:
                    rotation = Rotation.ROTATION_180;
                    break;
                case 270:
                    rotation = Rotation.ROTATION_270;
                    flipHorizontal = true;
                    flipVertical = true;
                    break;
            }
        }

        return TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
    }

    private void initPbos() {
        // Needs OpenGL ES 3.0; at 1920x1080 each buffer holds 8,294,400 bytes.
        GLES30.glGenBuffers(2, pboIds);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(0));
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, width * height * 4, null, GLES30.GL_STATIC_READ);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(1));
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, width * height * 4, null, GLES30.GL_STATIC_READ);
        // Unbinding restores reads into client memory for the code that follows.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
    }

    public void initPrograms() {
        // Both programs hold the same textureId, but only the OES program sets texture parameters
        // in initProgram.
        oesProgram = new GlProgram(textureId);
        oesProgram.initProgram(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                OtherTextureVertexShader,
                OESTextureFragmentShader
        );
        texProgram = new GlProgram(textureId);
        texProgram.initProgram(
                GLES20.GL_TEXTURE_2D,
                OtherTextureVertexShader,
                texTextureFragmentShader
        );
    }

    /**
     * Reads the pixels into the readIndex buffer, then maps that same buffer, so the bitmap saved
     * for clip and time holds this call's frame.
     */
    private void readFromPbo(MediaClip clip, long time, int mode) throws Exception {
        long start = System.currentTimeMillis();
        // Same reduced and alignEven size as saveBitmapFromBuffer uses, so the mapped range
        // matches the bitmap's byte count.
        int outputWidth = ExtractMpegFrames.getInstance().alignEven(width >> levels);
        int outputHeight = ExtractMpegFrames.getInstance().alignEven(height >> levels);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(readIndex));
        ExtractMpegFrames.readPixel(0, 0, outputWidth, outputHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, 0);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(readIndex));
        // Row size in bytes of the tightly packed RGBA rows
        int size = outputWidth * 4;
        // For example, 270 px gives 1080 bytes per row.
        ByteBuffer rgbaBuffer = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, size * outputHeight, GLES30.GL_MAP_READ_BIT);
        // When mapping fails the frame is dropped without error, yet unmap, unbind and the index
        // swap still run.
        if (rgbaBuffer != null) {
            rgbaBuffer.position(0);
            rgbaBuffer.order(ByteOrder.nativeOrder());
            saveBitmapFromBuffer(rgbaBuffer, clip, time, mode);
        }
        // The buffer must be unmapped before it is read into again, and the unbind keeps later
        // reads out of the pack buffer.
        GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        // Alternates 0, 1, 0, 1 across calls.
        readIndex = (readIndex + 1) % 2;
        long end = System.currentTimeMillis();
        String message = "id = " + Thread.currentThread().getName() +  ", readFromPbo duration = " + (end - start);
    }

    /**
     * Takes the coordinates as x, y pairs, extends each to (x, y, 0, 1), multiplies by the
     * column-major 4x4 matrix and keeps x and y. With identity the input comes back unchanged;
     * with a matrix that maps y to 1 - y, the pair (0, 0) becomes (0, 1).
     */
    private float[] transformCoords(float[] coords, float[] matrix) {
        float[] result = new float[coords.length];
        float[] temp = new float[4];
        float[] vertices = new float[4];
        for (int i = 0; i < coords.length; i += 2) {
            vertices[0] = coords[i];
            vertices[1] = coords[i + 1];
            vertices[2] = 0.0f;
            vertices[3] = 1.0f;
            Matrix.multiplyMV(temp, 0, matrix, 0, vertices, 0);
            result[i] = temp[0];
            result[1 + i] = temp[1];
        }
        return result;
    }

    private void saveBitmapFromGl(MediaClip clip, long time, int mode) throws Exception {
        // Clips without media info are skipped without error.
        if (clip == null || clip.getMediaInfo() == null) {
            return;
        }

        Bitmap bitmap;

        String path = clip.getPath();
        // Mode 1 checks the thumbnail cache and other modes check the frame cache; a cached entry
        // ends the call before any pixels are copied.
        if (mode == 1) {
            if (VideoFrameCache.getInstance().hasThumbnail(path, time)) {
                return;
            }
        } else {
            if (VideoFrameCache.getInstance().hasFrame(path, time)) {
                return;
            }
        }

        try {
            // Copies from whichever framebuffer is bound, which with levels > 0 is the smallest
            // level.
            bitmap = Bitmap.createBitmap(width >> levels, height >> levels, Bitmap.Config.ARGB_8888);
            GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

        ExtractMpegFrames.FrameRequest request = new ExtractMpegFrames.FrameRequest();
        request.bitmap = bitmap;
        request.clip = clip;
        request.timeUs = time;
        request.width = width >> levels;
        request.height = height >> levels;
        // Carries the mode so the consumer of the request can tell thumbnails from frames.
        request.kind = mode;

        ExtractMpegFrames.getInstance().enqueueRequest(request);
    }

    public void release() {
        // Uses the same isEnabled check as the constructor, which decides whether the pack buffers
        // were created.
        if (ExtractMpegFrames.getInstance().isEnabled()) {
            GLES30.glDeleteBuffers(2, pboIds);
        }

        releaseFramebuffers();

        if (oesProgram != null) {
            oesProgram.release();
        }

        if (texProgram != null) {
            texProgram.release();
        }
    }

    /**
     * glGetAttribLocation and glGetUniformLocation return -1 for a name that is absent or unused
     * in the linked program.
     */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }

    private void drawTexture(int textureId, int type, int width, int height, GlProgram glProgram, String path, long time, int mode) {
        if (glProgram == null || vertexBuffer == null || surfaceTexture == null) {
            return;
        }
        // The viewport matches the target, so with levels each draw fills its half-size
        // framebuffer.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        OpenGlUtils.checkGlError("onDrawFrame start");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(glProgram.programId);
        OpenGlUtils.checkGlError("glUseProgram");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(type, textureId);

        // Rewound because glVertexAttribPointer reads the client array from its current position.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(
                glProgram.posLocation,
                VERTEX_POS_SIZE,
                GLES20.GL_FLOAT,
                false,
                0,
                vertexBuffer
        );
        OpenGlUtils.checkGlError("glVertexAttribPointer maPosition");

        GLES20.glEnableVertexAttribArray(glProgram.posLocation);
        OpenGlUtils.checkGlError("glEnableVertexAttribArray maPositionHandle");

        float[] transformMatrix = new float[16];
        // For OES textures the SurfaceTexture matrix is applied through transformCoords to the
        // rotated coordinates; framebuffer textures use the plain coordinates.
        surfaceTexture.getTransformMatrix(transformMatrix);

        texBuffer = ByteBuffer.allocateDirect(textureCoords.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        if (type == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
            texBuffer.put(transformCoords(getRotatedTexCoords(), transformMatrix)).position(0);
        } else {
            texBuffer.put(textureCoords).position(0);
        }
        texBuffer.position(0);

        GLES20.glVertexAttribPointer(
                glProgram.texCoordLocation,
                TEXCOORD_SIZE,
                GLES20.GL_FLOAT,
                false,
                0,
                texBuffer
        );
        OpenGlUtils.checkGlError("glVertexAttribPointer maTextureHandle");

        GLES20.glEnableVertexAttribArray(glProgram.texCoordLocation);
        OpenGlUtils.checkGlError("glEnableVertexAttribArray maTextureHandle");

        // Identity, because the texture transform is already in the coordinates.
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(stMatrix, 0);

        GLES20.glUniformMatrix4fv(glProgram.mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(glProgram.stLocation, 1, false, stMatrix, 0);

        // Four vertices as a strip make two triangles covering the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        OpenGlUtils.checkGlError("glDrawArrays");

        // Attributes are disabled and the texture unbound, so the next draw starts from a clean
        // state.
        GLES20.glDisableVertexAttribArray(glProgram.posLocation);
        GLES20.glDisableVertexAttribArray(glProgram.texCoordLocation);
        GLES20.glBindTexture(type, 0);
    }

    public void drawFrame(MediaClip clip, long time, int mode) throws Exception {
        if (clip == null || oesProgram == null || texProgram == null) {
            return;
        }
        // The local id walks the chain: the OES texture first, then each level's framebuffer
        // texture in turn.
        int textureId = this.textureId;
        String path = clip.getPath();
        // A negative levels value matches neither branch, so nothing is drawn or saved.
        if (levels == 0) {
            drawTexture(textureId, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, width, height, oesProgram, path, time, mode);
            if (ExtractMpegFrames.getInstance().isEnabled()) {
                readFromPbo(clip, time, mode);
            } else {
                saveBitmapFromGl(clip, time, mode);
            }
        } else if (levels > 0) {
            // With levels 2 at 1920x1080: i = 0 draws the OES texture into a 960x540 target, and i
            // = 1 draws that target's texture into a 480x270 one, which stays bound for the read.
            for (int i = 0; i < levels; ++i) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GlProgram program = texProgram;
                int type = GLES20.GL_TEXTURE_2D;
                if (i == 0) {
                    program = oesProgram;
                    type = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
                }
                drawTexture(textureId, type, width >> (i + 1), height >> (i + 1), program, path, time, mode);
                textureId = frameTextures[i];
            }

            if (ExtractMpegFrames.getInstance().isEnabled()) {
                readFromPbo(clip, time, mode);
            } else {
                saveBitmapFromGl(clip, time, mode);
            }

            // Restores the default framebuffer only after the read-back, since the read uses the
            // last level's framebuffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    private void saveBitmapFromBuffer(ByteBuffer rgbaBuffer, MediaClip clip, long time, int mode) throws Exception {
        if (rgbaBuffer == null || clip == null) {
            return;
        }

        Bitmap bitmap;

        String path = clip.getPath();
        if (mode == 1) {
            if (VideoFrameCache.getInstance().hasThumbnail(path, time)) {
                return;
            }
        } else {
            if (VideoFrameCache.getInstance().hasFrame(path, time)) {
                return;
            }
        }

        try {
            long saveStart = System.currentTimeMillis();
            // alignEven is applied to both sides, matching the rows that readFromPbo mapped.
            bitmap = Bitmap.createBitmap(ExtractMpegFrames.getInstance().alignEven(width >> levels), ExtractMpegFrames.getInstance().alignEven(height >> levels), Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(rgbaBuffer);
            long saveEnd = System.currentTimeMillis();
            String message = "id = " + Thread.currentThread().getName() +  "，save byteBuffer duration = " + (saveEnd - saveStart);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

        ExtractMpegFrames.FrameRequest request = new ExtractMpegFrames.FrameRequest();
        request.bitmap = bitmap;
        request.clip = clip;
        request.timeUs = time;
        request.width = width;
        request.height = height;
        request.kind = mode;

        ExtractMpegFrames.getInstance().enqueueRequest(request);
    }

    /**
     * Holds one linked shader program with its attribute and uniform locations.
     */
    private static class GlProgram {

        private int textureId;
        private int programId;
        private int posLocation;
        private int texCoordLocation;
        private int mvpLocation;
        private int stLocation;

        public GlProgram(int textureId) {
            this.textureId = textureId;
        }

        public void release() {
            GLES20.glDeleteProgram(programId);
        }

        /**
         * Returns 0 on a compile failure, after deleting the shader.
         */
        private int compileShader(int shaderType, String source) {
            int shader = GLES20.glCreateShader(shaderType);
            OpenGlUtils.checkGlError("glCreateShader type=" + shaderType);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                String error = "Could not compile shader " + shaderType + ":";
                String info = " " + GLES20.glGetShaderInfoLog(shader);
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
            return shader;
        }

        /**
         * Returns 0 if either shader fails to compile or the link fails; both shaders are deleted
         * right after linking, while the program keeps what it needs.
         */
        private int createProgram(String vertexSource, String fragmentSource) {
            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
            if (vertexShader == 0) {
                return 0;
            }
            int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
            if (pixelShader == 0) {
                GLES20.glDeleteShader(vertexShader);
                return 0;
            }

            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            OpenGlUtils.checkGlError("glAttachShader");
            GLES20.glAttachShader(program, pixelShader);
            OpenGlUtils.checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(pixelShader);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                GLES20.glGetProgramInfoLog(program);
                GLES20.glDeleteProgram(program);
                program = 0;
            }
            return program;
        }

        private void initProgram(int type, String vertexSource, String fragmentSource) {
            // An earlier program is deleted so that a second initProgram does not leak it.
            if (programId != 0) {
                GLES20.glDeleteProgram(programId);
            }

            programId = createProgram(vertexSource, fragmentSource);
            if (programId == 0) {
                throw new RuntimeException("failed creating program");
            }

            // Throws if any of the four names is missing, so drawTexture can use the locations
            // without checks.
            posLocation = GLES20.glGetAttribLocation(programId, "aPosition");
            checkLocation(posLocation, "aPosition");
            texCoordLocation = GLES20.glGetAttribLocation(programId, "aTextureCoord");
            checkLocation(texCoordLocation, "aTextureCoord");

            mvpLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
            checkLocation(mvpLocation, "uMVPMatrix");
            stLocation = GLES20.glGetUniformLocation(programId, "uSTMatrix");
            checkLocation(stLocation, "uSTMatrix");

            // Only the external texture gets linear filtering and edge clamping here, and it is
            // then unbound.
            if (type == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
                GLES20.glBindTexture(type, textureId);
                OpenGlUtils.checkGlError("glBindTexture mTextureID");
                GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                OpenGlUtils.checkGlError("glTexParameter");

                GLES20.glBindTexture(type, 0);
            }
        }
    }
}
