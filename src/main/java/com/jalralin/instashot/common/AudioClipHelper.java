package com.jalralin.instashot.common;

import com.jalralin.mvp.presenter.VideoPlayer;

/**
 * Keeps audio clips within the length of the video: a clip that runs past the end is cut there.
 */
public class AudioClipHelper {

    private static final String[] SUPPORTED_CODECS = {"aac", "mp3", "vorbis", "opus", "flac", "pcm", "amr"};

    /**
     * Cuts the clip's end back to durationUs when it runs past it; true when the clip changed.
     * With keepStart the clip's start stays where it is (only its end moves).
     */
    public static boolean clampToDuration(boolean keepStart, AudioClip clip, long durationUs) {
        if (clip == null || clip.getEndTime() <= durationUs) {
            return false;
        }
        long over = clip.getEndTime() - durationUs;
        if (!keepStart && clip.getStartTime() >= durationUs) {
            clip.startTime = Math.max(0, durationUs - clip.getDuration());
            return true;
        }
        clip.cutEndTime = Math.max(clip.cutStartTime, clip.cutEndTime - over);
        return true;
    }

    /**
     * Cuts the clip at durationUs and hands the new range to the player.
     */
    public static void applyToPlayer(VideoPlayer player, AudioClip clip, long durationUs) {
        clampToDuration(true, clip, durationUs);
        if (player != null) {
            player.updateAudioClip(clip);
        }
    }

    /**
     * Whether the player can decode audio of this codec name (as the engine reports it).
     */
    public static boolean isSupportedCodec(String codec) {
        if (codec == null) {
            return false;
        }
        String name = codec.toLowerCase();
        for (String supported : SUPPORTED_CODECS) {
            if (name.contains(supported)) {
                return true;
            }
        }
        return false;
    }
}
