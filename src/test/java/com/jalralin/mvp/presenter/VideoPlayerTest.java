/*
 * Drives the shared preview player through one clip on Robolectric's paused main looper. After
 * each call the looper is idled, so the player's posted work runs against a fake clock. Positions
 * are read in microseconds.
 */
package com.jalralin.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalralin.instashot.common.ClipModelTestAccess;
import com.jalralin.instashot.common.MediaClip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testutil.TestMedia;

/** The preview player: its position and state follow play, pause and seek. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void positionFollowsPlayPauseAndSeek() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaClip clip = ClipModelTestAccess.load(context,
                TestMedia.mp4(context.getCacheDir(), "a.mp4", 640, 360, 10_000));
        // getInstance returns a shared player, so the clip goes in at index 0 and the position is
        // reset to 0 before anything plays.
        VideoPlayer player = VideoPlayer.getInstance();
        player.addClip(clip, 0);
        player.seekTo(0);
        // idle() runs only work that is already due, without moving the clock, so the seek settles
        // before play starts.
        shadowOf(Looper.getMainLooper()).idle();

        player.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPlaying());
        long playing = player.getCurrentPosition();
        // After one second of fake time the position must lie within 20% of 1_000_000 µs, which
        // allows for startup and frame steps.
        assertTrue("position " + playing, playing >= 800_000 && playing <= 1_200_000);

        player.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(player.isPlaying());
        long paused = player.getCurrentPosition();
        // A further half second of idling must leave the position where it was, so the pause stops
        // the clock and not only the playing flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(paused, player.getCurrentPosition());

        // Seeking while paused must land exactly on 4 s, with no playback drift added.
        player.seekTo(4_000_000L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4_000_000L, player.getCurrentPosition());
    }
}
