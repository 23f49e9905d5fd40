package com.jalralin.instashot.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decoded audio data kept per file path while the audio track is shown.
 */
public enum AudioDataCache {
    INSTANCE;

    private final Map<String, byte[]> data = new ConcurrentHashMap<>();

    public void clear() {
        data.clear();
    }
}
