package com.jalralin.instashot.record;

import android.os.SystemClock;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the microphone recorder. There is no microphone here: start(path) begins a take,
 * and stop() writes it to that path as a WAV file of silence (16-bit mono PCM, 16 kHz) as long
 * as the take lasted.
 */
public class AudioRecorder {
    private static final int SAMPLE_RATE = 16000;
    private String path;
    private long startMs;
    private boolean recording;
    private boolean busy;

    public boolean isRecording() {
        return recording;
    }

    /**
     * True while a take is being written out.
     */
    public boolean isBusy() {
        return busy;
    }

    public void start(String path) {
        this.path = path;
        startMs = SystemClock.uptimeMillis();
        recording = true;
    }

    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        busy = true;
        try {
            writeSilence(path, SystemClock.uptimeMillis() - startMs);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            busy = false;
        }
    }

    public void release() {
        if (recording) {
            stop();
        }
    }

    private static void writeSilence(String path, long durationMs) throws IOException {
        int dataSize = (int) (durationMs * SAMPLE_RATE / 1000) * 2;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            out.write(new byte[dataSize]);
        }
    }
}
