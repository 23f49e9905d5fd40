/*
 * Tests of MediaClipManager and MediaClip on mp4 files made by TestMedia. Each file is imported
 * through PlayerHelper the way the gallery does, and load blocks until the clip is initialized or
 * an error arrives. setUp empties the singleton manager so each test starts with no clips.
 * Timeline values are counted in S units per second, so a 10_000 ms file has a duration of 10 * S.
 */
package com.jalralin.instashot.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.PlayerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import testutil.TestMedia;

/** The clip model: imported clips, their edits, and the project's timeline following them. */
@RunWith(RobolectricTestRunner.class)
public class ClipModelTest {
    /**
     * One second in clip time units: a file made with 10_000 ms has a duration of 10 * S.
     */
    private static final long S = 1_000_000L;
    private Context context;
    private MediaClipManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = MediaClipManager.getInstance(context);
        // The manager is a singleton, so clips from earlier tests are removed before each test.
        while (manager.getClipCount() > 0) {
            manager.removeClip(0);
        }
    }

    /** Imports a file the way the gallery does, through PlayerHelper and the engine's probe. */
    static MediaClip load(Context context, File file) throws InterruptedException {
        // One-element arrays let the anonymous listener write results that this method reads after
        // the callbacks.
        final MediaClip[] result = new MediaClip[1];
        final int[] error = {0};
        new PlayerHelper(context, new PlayerHelper.Listener() {
            public void onLoadStart() {
            }

            public boolean checkVideoInfo(VideoFileInfo info) {
                return true;
            }

            public void onClipCreated(MediaClip clip) {
            }

            public void onError(int code) {
                error[0] = code;
            }

            public void onClipInitialized(MediaClip clip) {
                result[0] = clip;
            }
        }).initMediaClipInfo(Uri.fromFile(file));
        // Polls up to 500 times at 10 ms, idling the main looper each time so callbacks posted
        // there can run.
        for (int i = 0; i < 500 && result[0] == null && error[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Zero means no error was reported; result can still be null after a timeout, which
        // callers check.
        assertEquals("import error", 0, error[0]);
        return result[0];
    }

    @Test
    public void importedClipCarriesTheSizeAndDurationOfItsFile() throws Exception {
        MediaClip clip = load(context, TestMedia.mp4(context.getCacheDir(), "a.mp4", 1280, 720, 10_000));
        assertNotNull(clip);
        assertEquals(1280, clip.getVideoFileInfo().getWidth());
        assertEquals(720, clip.getVideoFileInfo().getHeight());
        assertEquals(10 * S, clip.getDuration());
    }

    @Test
    public void editsChangeDurationsAndTheTimelineFollows() throws Exception {
        MediaClip a = load(context, TestMedia.mp4(context.getCacheDir(), "a.mp4", 640, 360, 10_000));
        MediaClip b = load(context, TestMedia.mp4(context.getCacheDir(), "b.mp4", 640, 360, 4_000));
        manager.addClip(a);
        manager.addClip(b);
        assertEquals(14 * S, manager.getTotalDuration());

        // The end 12 * S lies past the 10 * S source, so setRange returns false and the clip keeps
        // its range.
        assertFalse("a range past the source's end is refused", manager.setRange(a, 2 * S, 12 * S));
        manager.setRange(a, 2 * S, 6 * S);
        assertEquals(4 * S, a.getDuration());
        // Speed 2 halves a's 4 * S range to 2 * S, so the total becomes 2 + 4 = 6 seconds.
        manager.setClipSpeed(a, 2f);
        assertEquals(2 * S, a.getDuration());
        assertEquals(6 * S, manager.getTotalDuration());
        // a covers 0 to 2 s and b covers 2 to 6 s, so 3 s falls in b.
        assertSame(b, manager.getClipAt(3 * S));

        // Moving b to index 0 puts a after b's 4 * S, so a now starts at 4 * S.
        manager.moveClip(1, 0);
        assertEquals(4 * S, a.getTimelineStart());
        // Removing b at index 0 leaves a alone: the total is 2 * S and a starts at 0.
        manager.removeClip(0);
        assertEquals(2 * S, manager.getTotalDuration());
        assertEquals(0, a.getTimelineStart());
    }

    @Test
    public void aCopiedClipIsEditedApartFromItsOriginal() throws Exception {
        MediaClip a = load(context, TestMedia.mp4(context.getCacheDir(), "a.mp4", 640, 360, 10_000));
        MediaClip copy = a.copy();
        // Cutting the copy's end at 5 * S leaves the original at 10 * S; both still point at the
        // same file.
        copy.setCutEndTime(5 * S);
        assertEquals(10 * S, a.getDuration());
        assertEquals(5 * S, copy.getDuration());
        assertEquals(a.getPath(), copy.getPath());
    }
}
