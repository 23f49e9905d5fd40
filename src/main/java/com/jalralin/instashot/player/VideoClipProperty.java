/*
 * Carries one clip's timing, source, volume and speed, and derives its played duration and its
 * progress through an overlap at the clip's end.
 */
package com.jalralin.instashot.player;

import androidx.annotation.Keep;

@Keep
public class VideoClipProperty {
    public long startTime;
    public long endTime;
    public long startTimeInVideo;
    public long overlapDuration;
    public float volume;
    public float speed;
    public String path;
    public boolean isImage;
    public boolean hasAudio;
    public boolean noTrackCross;
    public Object mData;

    public long duration() {
        // The source range is divided by speed: 4,000 to 10,000 at speed 2 plays for 3,000.
        return (long)((endTime - startTime) / speed);
    }

    public float progress(long curProgress) {
        if (overlapDuration == 0) {
            return 0;
        }
        // Gives the fraction passed through the overlap. With startTimeInVideo 0, duration 3,000
        // and overlap 500, progress 2,750 gives 250 / 500 = 0.5; zero overlap returns 0 instead of
        // dividing.
        return (float)(curProgress - startTimeInVideo - duration() + overlapDuration) / overlapDuration;
    }
}
