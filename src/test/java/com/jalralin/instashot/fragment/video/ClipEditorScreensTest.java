/*
 * Drives the video editor's clip screens under Robolectric and checks what each leaves in the
 * project, the player, the timeline strip and the drawn window. The screens covered are trim, cut,
 * split, image length, sort, speed, volume, filter adjustment, crop, rotate, ratio and canvas.
 * Each test builds a project through EditorHost and opens a screen in one of two ways: directly
 * with host.open and clipArgs, or from the editor's menu and strip. It then drags seekbars and
 * clicks buttons, and advances the paused main looper with idle. Results are read from the
 * MediaClipManager instance fetched in setUp, from the VideoPlayer singleton, from the strip's
 * clip timestamp and from pixels that Screen or StartProgram draw. Several steps only work in a
 * set order: seek, wait out a tap throttle, open, run the looper, then read.
 */
package com.jalralin.instashot.fragment.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.EditorHost.drag;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingClient;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.CropInfo;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.saver.ExportTest;
import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.track.seekbar.TimelineSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.StartProgram;
import testutil.EditorHost;
import testutil.Screen;
import testutil.TestMedia;
import videoeditor.videoeditorforyoutube.videomaker.R;

/** The clip editors (trim, cut, split, image length, sort, speed, volume, crop, rotate, canvas), driven through their screens. */
@RunWith(RobolectricTestRunner.class)
public class ClipEditorScreensTest {
    /**
     * One second in microseconds. Clip start times, durations and player positions below are all
     * in microseconds, so 2 * S is 2 s and 1_500_000 is 1.5 s.
     */
    private static final long S = 1_000_000L;
    /**
     * Replaced inside tests that call EditorHost.newProject or newProjectOfSize, so helpers always
     * read the current field rather than a copy.
     */
    private EditorHost host;
    /**
     * Fetched once in setUp from the first host's context; tests that replace host keep reading
     * clips through this reference.
     */
    private MediaClipManager clips;

    @Before
    public void setUp() {
        // A new host for every test, so no test starts with another test's project.
        host = new EditorHost();
        // Taken from the host's context right after it is built, before any test step reads a
        // clip.
        clips = MediaClipManager.getInstance(host.context);
    }

    @After
    public void tearDown() {
        // The canvas test turns the purchased flag on; clearing it here means later tests see the
        // non-member behaviour whatever order they run in.
        BillingClient.setPurchasedForTest(false);
    }

    @Test
    public void trimKeepsTheRangeBetweenTheHandlesAndRefusesLessThanOneSecond() throws Exception {
        // By the assertions below this is one clip of 10 s. The trim seekbars run 0 to 1000 over
        // the clip, so 200 is 2 s and 600 is 6 s.
        host.project(1, 10);
        View view = host.open(VideoTrimFragment.class, clipArgs(0)).requireView();
        drag(view.findViewById(R.id.trim_start_seekbar), 200);
        drag(view.findViewById(R.id.trim_end_seekbar), 600);
        // Apply keeps 2 s to 6 s, giving a clip whose source start is 2 s and whose length is 4 s,
        // and it closes the screen.
        view.findViewById(R.id.trim_apply).performClick();
        assertFalse(host.isShown(VideoTrimFragment.class));
        assertEquals(2 * S, clips.getClip(0).getStartTime());
        assertEquals(4 * S, clips.getClip(0).getDuration());
        // The project total follows the single clip's new length.
        assertEquals(4 * S, clips.getTotalDuration());

        // A 0.4 s range: the end handle stops at 1 s and the message follows.
        view = host.open(VideoTrimFragment.class, clipArgs(0)).requireView();
        SeekBar end = view.findViewById(R.id.trim_end_seekbar);
        drag(end, 100);
        // The handle is held at 250 of 1000, which is 1 s of the 4 s clip: 250 / 1000 × 4 s = 1 s.
        assertEquals(250, end.getProgress());
        // Real time passes first and then the looper runs what is due, and only after both is the
        // latest toast read.
        Thread.sleep(2300);
        EditorHost.idle();
        assertEquals(host.context.getString(R.string.video_duration_is_least_than_1s), ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.trim_apply).performClick();
        // Applying the clamped range leaves exactly one second.
        assertEquals(1 * S, clips.getClip(0).getDuration());
    }

    @Test
    public void cancelAndBackOnTheTrimScreenPutTheProjectBackOnThePlayer() throws Exception {
        // Clips a, b and c of 3 s, 5 s and 4 s; b runs from 3 s to 8 s on the timeline.
        host = EditorHost.newProject(3000, 5000, 4000);
        VideoPlayer player = VideoPlayer.getInstance();
        // The same steps run twice, first leaving with Cancel and then with the system back press.
        for (boolean back : new boolean[]{false, true}) {
            // The player at 4 s lies 1 s into b, so the trim screen opens on b.
            View view = openTab(4 * S, R.id.trim_tab_trim);
            // The screen previews b from 1.5 s.
            drag(view.findViewById(R.id.trim_start_seekbar), 300);
            if (back) {
                host.activity.onBackPressed();
            } else {
                view.findViewById(R.id.trim_cancel).performClick();
            }
            // 600 ms of looper time lets the closing transaction and the player's reset run before
            // anything is read.
            idle(600);

            assertFalse(host.isShown(VideoTrimFragment.class));
            // The strip and the player stand at the same time, the player showing b.
            long[] at = ((VideoEditActivity) host.activity).getTimelineSeekBar().getCurrentClipTimestamp();
            // getCurrentClipTimestamp gives the clip index and the offset within it; the clip's
            // start plus the offset is the strip's time on the whole project.
            assertEquals(player.getCurrentPosition(), clips.getClipStartTime((int) at[0]) + at[1]);
            // The player's private frameInfo is read by reflection. Its first surface holder's tag
            // is the VideoClipProperty whose mData is the clip on screen, which must still be b.
            FrameInfo frame = ReflectionHelpers.getField(player, "frameInfo");
            assertSame(clips.getClip(1), ((VideoClipProperty) frame.getFirstSurfaceHolder().getTag()).mData);
            host.assertPlayerHoldsTheProject();
        }
    }

    @Test
    public void trimApplyMovesTheLaterClipsUpOnThePlayer() throws Exception {
        // Same 3 s, 5 s, 4 s project. Trimming b from 300 to 900 keeps 1.5 s to 4.5 s, which is 3
        // s.
        host = EditorHost.newProject(3000, 5000, 4000);
        View view = openTab(4 * S, R.id.trim_tab_trim);
        drag(view.findViewById(R.id.trim_start_seekbar), 300);
        drag(view.findViewById(R.id.trim_end_seekbar), 900);
        view.findViewById(R.id.trim_apply).performClick();
        idle(600);
        assertEquals(1_500_000, clips.getClip(1).getStartTime());
        // The total becomes 3 + 3 + 4 = 10 s, and c moves up on the player to begin at 6 s.
        assertEquals(10 * S, clips.getTotalDuration());
        host.assertPlayerHoldsTheProject();
    }

    @Test
    public void cutApplyLeavesThePlayerAndTheExportAsLongAsTheProject() throws Exception {
        // Storage is prepared here because the test ends with an export.
        ExportTest.deviceStorage();
        host = EditorHost.newProject(3000, 5000, 4000);
        // b's middle half, where the Cut tab puts the handles: the tab previews b's head and tail.
        View view = openTab(4 * S, R.id.trim_tab_cut);
        view.findViewById(R.id.trim_play).performClick();
        idle(4000);
        // After 4 s of looper time the player is expected at 2.5 s. This is read before Apply
        // changes the project.
        assertEquals(2_500_000, VideoPlayer.getInstance().getCurrentPosition());
        view.findViewById(R.id.trim_apply).performClick();
        idle(600);
        // Cutting b's middle leaves a, b's head, b's tail and c. The total is 12 − 2.5 = 9.5 s.
        assertEquals(4, clips.getClipCount());
        assertEquals(9_500_000, clips.getTotalDuration());
        host.assertPlayerHoldsTheProject();

        // c from 1.5 s to 3 s, its start handle moved.
        view = openTab(6 * S, R.id.trim_tab_cut);
        // 375 of 1000 over 4 s is 1.5 s. The cut removes 1.5 s to 3 s, which takes the project
        // from 9.5 s to 8 s.
        drag(view.findViewById(R.id.trim_start_seekbar), 375);
        view.findViewById(R.id.trim_apply).performClick();
        idle(600);
        assertEquals(8 * S, clips.getTotalDuration());
        host.assertPlayerHoldsTheProject();

        VideoFileInfo exported = new VideoFileInfo();
        // getVideoInfo reports duration in seconds, so the written file is compared with 8.0
        // within 10 ms.
        VideoEditor.getVideoInfo(host.context, ExportTest.exportAt720p(host).getPath(), exported);
        assertEquals(8.0, exported.getDuration(), 0.01);
    }

    @Test
    public void splitOnTheSplitTabAndFromTheClipMenuLeavesThePlayerHoldingTheProject() throws Exception {
        host = EditorHost.newProject(3000, 5000, 4000);
        // Opening at 4 s puts the Split tab on b, the 5 s clip from the 3 s, 5 s, 4 s project.
        View view = openTab(4 * S, R.id.trim_tab_split);
        // The tab's split mark stands in the middle of b, where Apply splits it.
        assertEquals(500, ((SeekBar) view.findViewById(R.id.trim_split_seekbar)).getProgress());
        view.findViewById(R.id.trim_apply).performClick();
        idle(600);
        // A mark at 500 splits b at 2.5 s, so the new third clip starts 2.5 s into b's source.
        assertEquals(2_500_000, clips.getClip(2).getStartTime());
        host.assertPlayerHoldsTheProject();

        // c, selected on the strip right of the playhead 1 s into it, split there from its menu.
        VideoPlayer.getInstance().seekTo(9 * S);
        idle(600);
        splitFromTheClipMenu();
        // Splitting c there makes clip index 4, whose source start is 1 s.
        assertEquals(1 * S, clips.getClip(4).getStartTime());
        host.assertPlayerHoldsTheProject();
    }

    @Test
    public void cutKeepsBothEndsAndSplitGivesTwoClips() throws Exception {
        // Cut at 300 and 700 on a 10 s clip removes 3 s to 7 s and keeps the two ends, 3 s and 3
        // s.
        host.project(1, 10);
        View view = host.open(VideoTrimFragment.class, clipArgs(0)).requireView();
        view.findViewById(R.id.trim_tab_cut).performClick();
        drag(view.findViewById(R.id.trim_start_seekbar), 300);
        drag(view.findViewById(R.id.trim_end_seekbar), 700);
        view.findViewById(R.id.trim_apply).performClick();
        assertEquals(2, clips.getClipCount());
        assertEquals(0, clips.getClip(0).getStartTime());
        assertEquals(3 * S, clips.getClip(0).getEndTime());
        assertEquals(7 * S, clips.getClip(1).getStartTime());
        assertEquals(10 * S, clips.getClip(1).getEndTime());
        assertEquals(6 * S, clips.getTotalDuration());

        // The project is rebuilt so the split starts again from a single 10 s clip.
        host.project(1, 10);
        view = host.open(VideoTrimFragment.class, clipArgs(0)).requireView();
        view.findViewById(R.id.trim_tab_split).performClick();
        // A split at 400 of 1000 gives halves of 4 s and 6 s, and the second half starts at 4 s on
        // the timeline.
        drag(view.findViewById(R.id.trim_split_seekbar), 400);
        view.findViewById(R.id.trim_apply).performClick();
        assertEquals(2, clips.getClipCount());
        assertEquals(4 * S, clips.getClip(0).getDuration());
        assertEquals(6 * S, clips.getClip(1).getDuration());
        assertEquals(4 * S, clips.getClip(1).getTimelineStart());
    }

    @Test
    public void imageClipLastsTheChosenTime() throws Exception {
        // A project with no clips, so the loaded still image becomes clip 0.
        host.project(0, 1);
        // A 64 × 48 PNG written to the cache directory is loaded through the host, as
        // ClipModelTest loads media.
        MediaClip image = host.load(TestMedia.png(host.context.getCacheDir(), "still.png", 64, 48));
        clips.addClip(image);
        View view = host.open(ImageTrimFragment.class, clipArgs(0)).requireView();
        // The duration slider at 25 is expected to give a 3 s image; the checks allow 1 ms either
        // way.
        drag(view.findViewById(R.id.image_duration_seekbar), 25);
        view.findViewById(R.id.image_apply).performClick();
        assertEquals(3.0, clips.getClip(0).getDuration() / (double) S, 0.001);
        assertEquals(3.0, clips.getTotalDuration() / (double) S, 0.001);
    }

    @Test
    public void sortingByDraggingSwapsTwoClips() throws Exception {
        // Two clips of 4 s. Both references are kept so the swap can be checked by identity.
        host.project(2, 4);
        MediaClip first = clips.getClip(0);
        MediaClip second = clips.getClip(1);
        clips.setSelectedClip(first);
        VideoSortFragment screen = host.open(VideoSortFragment.class, clipArgs(0));
        // The drag is made through the fragment's own moveItem rather than by touch events.
        screen.moveItem(0, 1);
        screen.requireView().findViewById(R.id.sort_apply).performClick();
        assertSame(second, clips.getClip(0));
        assertSame(first, clips.getClip(1));
        // After the swap the first clip moves to the second place on the timeline, starting at 4
        // s.
        assertEquals(4 * S, clips.getClip(1).getTimelineStart());
    }

    @Test
    public void speedTwiceHalvesTheClipAndVolumeIsKept() throws Exception {
        host.project(1, 10);
        View view = host.open(VideoSpeedFragment.class, clipArgs(0)).requireView();
        // 200 on the speed slider is 2x, so the 10 s clip plays in 5 s and the total follows.
        drag(view.findViewById(R.id.speed_seekbar), 200);
        view.findViewById(R.id.speed_apply).performClick();
        assertEquals(2.0f, clips.getClip(0).getSpeed(), 0.001f);
        assertEquals(5 * S, clips.getClip(0).getDuration());
        assertEquals(5 * S, clips.getTotalDuration());

        view = host.open(VideoVolumeFragment.class, clipArgs(0)).requireView();
        // 50 on the volume slider gives a volume of 0.5, and the speed set just before stays in
        // place.
        drag(view.findViewById(R.id.volume_seekbar), 50);
        view.findViewById(R.id.volume_apply).performClick();
        assertEquals(0.5f, clips.getClip(0).getVolume(), 0.001f);
    }

    /** Selects on the strip the clip just right of the playhead and splits it there from its menu. */
    private void splitFromTheClipMenu() throws InterruptedException {
        // The strip's centre is taken as the playhead, so a tap 20 px to its right lands on the
        // clip just after it.
        TimelineSeekBar strip = ((VideoEditActivity) host.activity).getTimelineSeekBar();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up are sent at the same point, which makes a tap rather than a drag, with
            // event times of 0.
            strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, strip.getWidth() / 2f + 20, strip.getHeight() / 2f, 0));
        }
        idle(500);
        // Real time passes before the menu button is clicked, as for the other throttled taps in
        // this class.
        Thread.sleep(550);
        host.activity.findViewById(R.id.clip_menu_split).performClick();
        idle(600);
    }

    @Test
    public void theHalvesOfAClipSplitFromItsMenuKeepTheSpeedAndAdjustmentSetOnEach() throws Exception {
        // One 6 s clip. Splitting it from its menu at 3 s gives two halves of 3 s each.
        host = EditorHost.newProject(6000);
        VideoPlayer.getInstance().seekTo(3 * S);
        idle(600);
        splitFromTheClipMenu();
        assertEquals(2, clips.getClipCount());
        // A 2x speed on the first half must not reach the second half.
        View view = host.open(VideoSpeedFragment.class, clipArgs(0)).requireView();
        drag(view.findViewById(R.id.speed_seekbar), 200);
        view.findViewById(R.id.speed_apply).performClick();
        assertEquals(2.0f, clips.getClip(0).getSpeed(), 0.001f);
        // The second half's adjusted brightness stays on it.
        view = host.open(VideoFilterFragment.class, clipArgs(1)).requireView();
        view.findViewById(R.id.adjust_tab).performClick();
        idle(300);
        ((androidx.recyclerview.widget.RecyclerView) view.findViewById(R.id.adjust_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // 130 on the adjustment slider is expected to give a brightness of 0.3, set on the second
        // half only.
        drag(view.findViewById(R.id.adjust_seekbar), 130);
        view.findViewById(R.id.filter_apply).performClick();
        assertEquals(0.3f, clips.getClip(1).getFilterProperty().getBrightness(), 1e-4);
        // The first half keeps a brightness of 0, so the split halves have separate filter
        // properties.
        assertEquals(0f, clips.getClip(0).getFilterProperty().getBrightness(), 1e-4);
    }

    @Test
    public void cropRotateAndFlipAreKeptOnTheClip() throws Exception {
        // One 4 s clip on a 16:9 frame. Crop cell 1 is the 1:1 ratio.
        host.project(1, 4);
        View view = host.open(VideoCropFragment.class, clipArgs(0)).requireView();
        ((ViewGroup) view.findViewById(R.id.crop_ratio_list)).getChildAt(1).performClick();
        view.findViewById(R.id.crop_apply).performClick();
        CropInfo crop = clips.getClip(0).getCropInfo();
        assertEquals(1f, crop.getCropRatio(), 0.001f);
        // A square on a 16:9 frame is 9/16 = 0.5625 of its width. Centred, its edges fall at (1 −
        // 0.5625) / 2 = 0.21875 and 0.78125.
        assertEquals(0.21875f, crop.left, 0.01f);
        assertEquals(0.78125f, crop.right, 0.01f);
        // The square spans the full frame height, so top is 0 and bottom is 1.
        assertEquals(0f, crop.top, 0.001f);
        assertEquals(1f, crop.bottom, 0.001f);

        view = host.open(VideoRotateFragment.class, clipArgs(0)).requireView();
        // One rotate click is 90 degrees and one flip click mirrors horizontally. Both are kept on
        // the clip by Apply, which also closes the screen.
        view.findViewById(R.id.rotate_rotate).performClick();
        view.findViewById(R.id.rotate_flip).performClick();
        view.findViewById(R.id.rotate_apply).performClick();
        assertEquals(90, clips.getClip(0).getRotation());
        assertTrue(clips.getClip(0).isFlippedHorizontally());
        assertFalse(host.isShown(VideoRotateFragment.class));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone") // a sandbox of its own, as TextStickerScreensTest says
    public void inANewProjectTheCropScreenFitsTheWindowDrawsTheFrameOf1To1And4To5AndApplyKeepsIt() throws Exception {
        // The test runs first on a 16:9 project and then on a 360 × 640 portrait one. Each run
        // builds its own host.
        for (boolean portrait : new boolean[]{false, true}) {
            host = portrait ? EditorHost.newProjectOfSize(360, 640, 4000) : EditorHost.newProject(4000);
            host.activity.findViewById(R.id.menu_crop).performClick();
            EditorHost.idle();
            View view = host.activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout).requireView();
            ViewGroup cells = view.findViewById(R.id.crop_ratio_list);
            View frame = view.findViewById(R.id.crop_frame);
            // The crop's edges on the 16:9 frame: at 0.21875 and 0.78125 of its width for 1:1, at 0.275 and 0.725 for
            // 4:5; on the 9:16 frame at the same fractions of its height for 1:1, at 0.1484 and 0.8516 for 4:5.
            float[] square = {0.21875f, 0.78125f};
            float[] fourFifths = portrait ? new float[]{0.1484f, 0.8516f} : new float[]{0.275f, 0.725f};
            cells.getChildAt(1).performClick();
            // Each check also requires the other ratio's border to be absent, so a leftover frame
            // from the earlier ratio fails.
            assertTrue(borderAt(frame, square[0], portrait) && borderAt(frame, square[1], portrait) && !borderAt(frame, fourFifths[0], portrait));
            cells.getChildAt(2).performClick();
            assertTrue(borderAt(frame, fourFifths[0], portrait) && borderAt(frame, fourFifths[1], portrait) && !borderAt(frame, square[0], portrait));
            View apply = view.findViewById(R.id.crop_apply);
            // The ratio row, Cancel and Apply must each be shown, and each must end above the
            // bottom of the window.
            for (View control : new View[]{cells, view.findViewById(R.id.crop_cancel), apply}) {
                int[] at = new int[2];
                control.getLocationInWindow(at);
                assertTrue("on screen", control.isShown() && at[1] + control.getHeight() <= host.activity.getWindow().getDecorView().getHeight());
            }
            apply.performClick();
            // The last cell picked was 4:5, so Apply keeps a crop ratio of 0.8.
            assertEquals(0.8f, MediaClipManager.getInstance(host.context).getClip(0).getCropInfo().getCropRatio(), 0.001f);
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void theFilterTransitionSpeedVolumeSortAndRotateScreensShowWholeBelowThePreviewWhichKeepsItsRoom() throws Exception {
        host = EditorHost.newProject(3000, 4000);
        View area = host.activity.findViewById(R.id.video_view_layout);
        // The preview area's height before any screen opens; no screen may shrink it.
        int height = area.getHeight();
        // Each entry opens one screen. The rotate entry is run after the sort screen's back press
        // has left the clip menu open.
        Runnable[] screens = {() -> menu(R.id.menu_filter), host::transitionFromTheStrip, () -> menu(R.id.menu_speed),
                () -> menu(R.id.menu_volume), this::sortFromTheStrip, () -> menu(R.id.clip_menu_rotate)};
        for (Runnable open : screens) {
            open.run();
            assertBelow(area, host.activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout).requireView());
            assertEquals(height, area.getHeight());
            host.activity.onBackPressed(); // the rotate screen opens from the clip menu that the sort screen leaves
            idle(600);
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void theRatioAndEffectsScreensLeaveTheTopBarAndThePreviewUncoveredSoTheFrameShowsARatioAsItIsChosen() throws Exception {
        host = EditorHost.newProject(3000, 4000);
        View area = host.activity.findViewById(R.id.video_view_layout);
        // Ratio cell 3 is 16:9; the frame must take that shape while still fitting inside the
        // preview area once its scale is applied.
        View ratio = EditorHost.ratioScreen(host.activity);
        ((ViewGroup) ratio.findViewById(R.id.ratio_list)).getChildAt(3).performClick(); // 16:9
        idle(100);
        View frame = host.activity.findViewById(R.id.video_view);
        assertEquals(16 / 9.0, frame.getWidth() / (double) frame.getHeight(), 0.01);
        assertTrue(frame.getWidth() * frame.getScaleX() <= area.getWidth() && frame.getHeight() * frame.getScaleY() <= area.getHeight());
        assertBelow(area, ratio);
        host.activity.onBackPressed();
        idle(600);
        // The effects screen sits in the full-screen container rather than the bottom one, and
        // must still lie below the preview.
        menu(R.id.menu_effect);
        assertBelow(area, host.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout).requireView());
    }

    /** The editor's menu item, tapped past the menu's tap throttle. */
    private void menu(int item) {
        // A second of looper time before the click gets past the menu's tap throttle; 600 ms after
        // lets the screen open.
        idle(1000);
        host.activity.findViewById(item).performClick();
        idle(600);
    }

    /** The screen, drawn, lies whole in the window below the preview area (and so below the top bar). */
    private void assertBelow(View area, View screen) {
        // A Screen is built only for drawing the window before positions are read; the object is
        // then dropped.
        new Screen(host.activity);
        int[] areaAt = new int[2];
        int[] at = new int[2];
        area.getLocationInWindow(areaAt);
        screen.getLocationInWindow(at);
        // The screen's top must be at or below the preview area's bottom, and its bottom within
        // the window.
        assertTrue(screen.isShown() && at[1] >= areaAt[1] + area.getHeight()
                && at[1] + screen.getHeight() <= host.activity.getWindow().getDecorView().getHeight());
    }

    /**
     * Whether the window, drawn, shows the crop's white border in the frame's middle row at the fraction f of its
     * width, or in its middle column at f of its height (a left or top edge's border lies after f, the other before
     * it); the frame must lie within the window.
     */
    private boolean borderAt(View frame, float f, boolean ofHeight) {
        // The whole window is drawn into a bitmap, and each call redraws it, so every check sees
        // the frame as it is now.
        Bitmap drawn = StartProgram.draw(host.activity.getWindow().getDecorView());
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        // The pixel reads below would otherwise fall outside the bitmap.
        assertTrue("the frame lies within the window", at[0] >= 0 && at[0] + frame.getWidth() <= drawn.getWidth()
                && at[1] + frame.getHeight() <= drawn.getHeight());
        // A left or top edge's border lies just after f, so one pixel on is sampled; a right or
        // bottom edge's lies just before, so two pixels back. For example, f = 0.21875 on a 640 px
        // wide frame samples x = 140 + 1.
        int step = f < 0.5f ? 1 : -2;
        return ofHeight ? drawn.getPixel(at[0] + frame.getWidth() / 2, at[1] + Math.round(f * frame.getHeight()) + step) == Color.WHITE
                : drawn.getPixel(at[0] + Math.round(f * frame.getWidth()) + step, at[1] + frame.getHeight() / 2) == Color.WHITE;
    }

    @Test
    public void squareCanvasAndABackgroundColourForMembersOnly() throws Exception {
        host.project(1, 4);
        // Opaque red given twice, as the two colours of a ColorElement.
        int[] red = {0xFFFF0000, 0xFFFF0000};
        ColorElement element = new ColorElement();
        element.colors = red;

        // Without the membership the colour goes back on apply.
        VideoRatioFragment screen = host.open(VideoRatioFragment.class, new Bundle());
        ((ViewGroup) screen.requireView().findViewById(R.id.ratio_list)).getChildAt(1).performClick();
        // Choosing the colour shows it on the clip straight away, before Apply.
        screen.selectColor(element);
        assertArrayEquals(red, clips.getClip(0).getBackgroundColors());
        // Apply sets the 1:1 canvas, but without the membership it puts the clip's colours back to
        // opaque black.
        screen.requireView().findViewById(R.id.ratio_apply).performClick();
        assertEquals(1.0, clips.getRatio(), 0.001);
        assertEquals(1.0, clips.getCanvasRatio(), 0.001);
        assertArrayEquals(new int[]{0xFF000000, 0xFF000000}, clips.getClip(0).getBackgroundColors());

        // With the purchase flag set, the same choice survives Apply and the clip's background
        // type becomes −1.
        BillingClient.setPurchasedForTest(true);
        screen = host.open(VideoRatioFragment.class, new Bundle());
        screen.selectColor(element);
        screen.requireView().findViewById(R.id.ratio_apply).performClick();
        assertArrayEquals(red, clips.getClip(0).getBackgroundColors());
        assertEquals(-1, clips.getClip(0).getBackgroundType());
    }

    @Test
    public void aSecondNewProjectOpensAtTheRatioOfAFirstOne() throws Exception {
        // A 360 × 640 project. Its ratio is recorded so the second new project can be compared
        // with it.
        host = EditorHost.newProjectOfSize(360, 640, 3000);
        double first = clips.getRatio();
        // Ratio cell 3, 16:9, is applied from the menu to the first project only.
        host.ratioFromTheMenu(3); // 16:9
        assertEquals(16 / 9.0, clips.getRatio(), 0.001);
        host = EditorHost.newProjectOfSize(360, 640, 3000);
        // The second new project opens at the first project's opening ratio, not at the 16:9 set
        // afterwards.
        assertEquals(first, clips.getRatio(), 0.001);
        // Its Ratio screen marks 1:1 (not Original), the square its frame shows, as a first one's does, and Fit keeps the frame square.
        View screen = EditorHost.ratioScreen(host.activity);
        ViewGroup cells = screen.findViewById(R.id.ratio_list);
        // Cell 1 (1:1) is selected and cell 0 (Original) is not.
        assertTrue(cells.getChildAt(1).isSelected() && !cells.getChildAt(0).isSelected());
        screen.findViewById(R.id.ratio_fit).performClick();
        EditorHost.idle();
        View frame = host.activity.findViewById(R.id.video_view);
        // Tapping Fit keeps the frame square, with equal width and height.
        assertEquals(frame.getWidth(), frame.getHeight());
    }

    @Test
    public void theCropCellsAreWhiteOnTheDarkPanelAndTheChosenOneIsOrange() throws Exception {
        host.project(1, 4);
        ViewGroup cells = host.open(VideoCropFragment.class, clipArgs(0)).requireView().findViewById(R.id.crop_ratio_list);
        // Cell 1 is chosen, so only it should draw in orange 0xFFFE5722 and cell 0 stays white.
        cells.getChildAt(1).performClick();
        Screen screen = new Screen(host.activity);

        assertTrue(screen.shows(cells.getChildAt(0), Color.WHITE));
        assertTrue(screen.shows(cells.getChildAt(1), 0xFFFE5722));
        assertFalse(screen.shows(cells.getChildAt(1), Color.WHITE));
    }

    @Test
    public void theRatioCellsAndFitOrFillAreWhiteOnTheDarkPanelAndTheChosenOnesOrange() throws Exception {
        host.project(1, 4);
        // Position mode 3 is the mode the editor gives a picked clip; the screen is expected to
        // show it as Fit.
        clips.getClip(0).setPositionMode(3); // as the editor adds a picked clip
        View view = host.open(VideoRatioFragment.class, new Bundle()).requireView();
        ViewGroup cells = view.findViewById(R.id.ratio_list);
        View fit = view.findViewById(R.id.ratio_fit);
        View fill = view.findViewById(R.id.ratio_fill);
        Screen screen = new Screen(host.activity);
        // A picked clip's mode shows as Fit, which a ratio turns it into.
        assertTrue(screen.shows(fit, 0xFFFE5722) && screen.shows(fill, Color.WHITE));

        // Cell 2 and then Fill are chosen. The window is redrawn before the colours are checked
        // again.
        cells.getChildAt(2).performClick();
        fill.performClick();
        screen = new Screen(host.activity);
        assertTrue(screen.shows(cells.getChildAt(0), Color.WHITE));
        assertTrue(screen.shows(cells.getChildAt(2), 0xFFFE5722));
        assertFalse(screen.shows(cells.getChildAt(2), Color.WHITE));
        assertTrue(screen.shows(fill, 0xFFFE5722) && screen.shows(fit, Color.WHITE));
    }

    @Test
    public void theBlackBackgroundCellIsFramedOnTheDarkPanelAndTheChosenColourIsOrange() throws Exception {
        host.project(1, 4);
        // The store is opened for this block and closed by try-with-resources, so the colour
        // list's catalogue exists only here.
        try (AutoCloseable store = EditorHost.store()) {
            ViewGroup colors = host.open(VideoRatioFragment.class, new Bundle()).requireView().findViewById(R.id.ratio_color_list);
            // The catalogue's white, then black, which the clip has.
            Screen screen = new Screen(host.activity);
            assertTrue(screen.shows(colors.getChildAt(1), 0xFFFE5722) && !screen.shows(colors.getChildAt(0), 0xFFFE5722));

            // Choosing white moves the orange to cell 0. Black, no longer chosen, is drawn with a
            // grey 0xFF9E9E9E frame and no orange.
            colors.getChildAt(0).performClick();
            screen = new Screen(host.activity);
            assertTrue(screen.shows(colors.getChildAt(0), 0xFFFE5722));
            assertTrue(screen.shows(colors.getChildAt(1), 0xFF9E9E9E) && !screen.shows(colors.getChildAt(1), 0xFFFE5722));
        }
    }

    @Test
    public void theOpenTrimTabAndAMutedClipsMuteAreOrange() throws Exception {
        host.project(1, 4);
        View view = host.open(VideoTrimFragment.class, clipArgs(0)).requireView();
        // The open tab is drawn orange and the other tabs white.
        view.findViewById(R.id.trim_tab_cut).performClick();
        Screen screen = new Screen(host.activity);
        assertTrue(screen.shows(view.findViewById(R.id.trim_tab_cut), 0xFFFE5722));
        assertTrue(screen.shows(view.findViewById(R.id.trim_tab_trim), Color.WHITE));
        // Back closes the trim screen before the volume screen opens, so only one bottom screen is
        // shown.
        host.activity.onBackPressed();
        idle(500);
        assertFalse(host.isShown(VideoTrimFragment.class));

        view = host.open(VideoVolumeFragment.class, clipArgs(0)).requireView();
        View mute = view.findViewById(R.id.volume_mute);
        assertTrue(new Screen(host.activity).shows(mute, Color.WHITE));
        // The mute button turns from white to orange once the clip is muted.
        mute.performClick();
        assertTrue(new Screen(host.activity).shows(mute, 0xFFFE5722));
    }

    private static Bundle clipArgs(int index) {
        Bundle args = new Bundle();
        // The index of the clip the opened screen edits.
        args.putInt("Key.Selected.Clip.Index", index);
        // The player's position is read when the Bundle is built, so it must be seeked before
        // clipArgs is called.
        args.putLong("Key.Player.Current.Position", VideoPlayer.getInstance().getCurrentPosition());
        return args;
    }

    @Test
    public void afterTheVolumeScreenTheEditorsPlayReadsPauseWhilePlaying() throws Exception {
        host = EditorHost.newProject(3000, 5000);
        // Real time past the tap throttle, so the volume menu click is taken.
        Thread.sleep(550);
        host.activity.findViewById(R.id.menu_volume).performClick();
        idle(600);
        host.activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout).requireView()
                .findViewById(R.id.volume_apply).performClick();
        idle(600);
        android.widget.TextView play = host.activity.findViewById(R.id.btn_edit_play);
        play.performClick();
        idle(500);
        // After the volume screen closes, the editor's play button must toggle and read Pause
        // while playing.
        assertEquals(host.context.getString(R.string.editor_pause), play.getText().toString());
    }

    @Test
    public void theSortScreensTimeRunsWhileThePreviewPlays() throws Exception {
        host = EditorHost.newProject(3000, 5000);
        TimelineSeekBar strip = ((VideoEditActivity) host.activity).getTimelineSeekBar();
        // The down time comes from the uptime clock here, unlike splitFromTheClipMenu, which
        // passes 0.
        long down = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            strip.dispatchTouchEvent(MotionEvent.obtain(down, down, action, strip.getWidth() / 2f + 20, strip.getHeight() / 2f, 0));
        }
        idle(500);
        host.activity.findViewById(R.id.clip_menu_sort).performClick(); // the screen plays the project
        // After 1.5 s of looper time the preview must be past 1 s, and the sort screen's time
        // label must show that same position in formatPreciseTime form.
        idle(1500);
        long now = VideoPlayer.getInstance().getCurrentPosition();
        assertTrue(now > 1_000_000);
        assertEquals(com.jalralin.utils.TimeFormatUtils.formatPreciseTime(now),
                ((android.widget.TextView) host.activity.findViewById(R.id.sort_current_time)).getText().toString());
    }

    @Test
    public void afterATransitionScreenOpenedWhilePlayingAndTheSortScreenPlayReadsPlayUntilTapped() throws Exception {
        host = EditorHost.newProject(3000, 5000);
        android.widget.TextView play = host.activity.findViewById(R.id.btn_edit_play);
        // Pass 0 applies a transition screen and pass 1 applies the sort screen. Each pass is
        // opened while the project plays.
        for (int screen = 0; screen < 2; screen++) {
            play.performClick();
            idle(300);
            assertEquals(host.context.getString(R.string.editor_pause), play.getText().toString());
            Thread.sleep(550); // past the strip's tap throttle
            if (screen == 0) {
                host.transitionFromTheStrip();
                host.activity.findViewById(R.id.transition_apply).performClick();
            } else {
                sortFromTheStrip(); // the screen plays the project
                host.activity.findViewById(R.id.sort_apply).performClick();
            }
            idle(500);
            // Closing either screen leaves the player stopped and the play button reading Play.
            assertFalse(VideoPlayer.getInstance().isPlaying());
            assertEquals(host.context.getString(R.string.editor_play), play.getText().toString());
        }
        // The play button still works after both screens.
        play.performClick();
        idle(300);
        assertEquals(host.context.getString(R.string.editor_pause), play.getText().toString());
    }

    @Test
    public void whileTheSortScreenAfterADragAndATransitionScreenOpenedWhilePlayingAreOpenTheEditorsPlayFollowsThePlayer() throws Exception {
        host = EditorHost.newProject(3000, 5000);
        android.widget.TextView play = host.activity.findViewById(R.id.btn_edit_play);
        // Pass 0 opens a transition screen while playing; pass 1 opens the sort screen and drags a
        // clip.
        for (int screen = 0; screen < 2; screen++) {
            Thread.sleep(550); // past the strip's tap throttle
            if (screen == 0) {
                play.performClick();
                idle(300);
                host.transitionFromTheStrip();
            } else {
                sortWithADrag();
            }
            // While either screen is open the play button reads Play, then follows the player once
            // it is tapped.
            assertEquals(host.context.getString(R.string.editor_play), play.getText().toString());
            play.performClick();
            idle(300);
            assertTrue(VideoPlayer.getInstance().isPlaying());
            assertEquals(host.context.getString(R.string.editor_pause), play.getText().toString());
            // Back closes the screen before the next pass.
            host.activity.onBackPressed();
            idle(500);
        }
    }

    @Test
    public void afterTheSortAndTransitionScreensCloseTheStripShowsThePlayersMoment() throws Exception {
        host = EditorHost.newProject(3000, 5000, 4000);
        // The four passes are: sort then Apply, sort then back, transition then Apply, transition
        // then back. The sort passes also press play after the drag.
        for (int close = 0; close < 4; close++) {
            Thread.sleep(550); // past the strip's tap throttle
            if (close < 2) {
                sortWithADrag();
                host.activity.findViewById(R.id.btn_edit_play).performClick();
            } else {
                host.transitionFromTheStrip();
            }
            idle(500);
            if (close % 2 == 0) {
                host.activity.findViewById(close < 2 ? R.id.sort_apply : R.id.transition_apply).performClick();
            } else {
                host.activity.onBackPressed();
            }
            idle(600);
            // After each close the strip and the time label must match the player's position.
            assertTheStripAndTimeShowThePlayersMoment();
        }
    }

    @Test
    public void theTrimScreensPlayShowsPauseInItsStopLookWhileTheClipPlays() throws Exception {
        host = EditorHost.newProject(3000, 5000);
        // The player is at 0, so the trim screen edits the first, 3 s clip.
        android.widget.TextView play = openTab(0, R.id.trim_tab_trim).findViewById(R.id.trim_play);
        for (boolean playing : new boolean[]{true, false}) {
            play.performClick();
            idle(300);
            assertEquals(playing, VideoPlayer.getInstance().isPlaying());
            assertEquals(host.context.getString(playing ? R.string.editor_pause : R.string.editor_play), play.getText().toString());
            // While playing the button reads Pause and is drawn red 0xFFC62828; stopped, it reads
            // Play and is drawn green 0xFF2E7D32.
            assertTrue(new Screen(host.activity).shows(play, playing ? 0xFFC62828 : 0xFF2E7D32));
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void aClipTappedInTheSortScreensRowLeavesTheEditorsStripAndTimeAtItsStart() throws Exception {
        // Clips of 8 s, 6 s and 4 s, so the second clip starts at 8 s.
        host = EditorHost.newProject(8000, 6000, 4000);
        sortFromTheStrip();
        androidx.recyclerview.widget.RecyclerView row = host.activity.findViewById(R.id.sort_clip_list);
        new Screen(host.activity);
        row.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(600);
        long[] at = ((VideoEditActivity) host.activity).getTimelineSeekBar().getCurrentClipTimestamp();
        // The strip must stand at 8 s within 50 ms, and the time label must read 0:08.
        assertEquals(8_000_000, clips.getClipStartTime((int) at[0]) + at[1], 50_000);
        assertEquals("0:08", ((android.widget.TextView) host.activity.findViewById(R.id.tv_current_time)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void whileTheFilterSpeedVolumeSortAndRotateScreensAreOpenTheEditorsStripAndTimeKeepToTheProjectsMoment() throws Exception {
        // Clips of 5 s and 4 s. 7 s is 2 s into the second clip.
        host = EditorHost.newProject(5000, 4000);
        VideoPlayer.getInstance().seekTo(7 * S);
        idle(600);
        assertEquals(7 * S, stripMoment(), 50_000);
        Runnable[] screens = {() -> menu(R.id.menu_filter), () -> menu(R.id.menu_speed), () -> menu(R.id.menu_volume),
                this::sortFromTheStrip, () -> menu(R.id.clip_menu_rotate)};
        for (Runnable open : screens) {
            // The moment is read again in each pass, because the sort screen's preview moves it.
            long moment = stripMoment(); // 0:07, then where the sort screen's preview leaves it
            open.run();
            // Opening a screen must not move the strip, and the label must show formatClipTime of
            // the same moment.
            assertEquals(moment, stripMoment());
            assertEquals(com.jalralin.utils.TimeFormatUtils.formatClipTime(moment),
                    ((android.widget.TextView) host.activity.findViewById(R.id.tv_current_time)).getText().toString());
            host.activity.onBackPressed();
            idle(600);
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void afterTheVolumeScreensPreviewHasPlayedTheEditorsStripAndTimeAgreeWithThePlayer() throws Exception {
        // Clips of 5 s, 8 s and 6 s. 7 s lies 2 s into the 8 s clip.
        host = EditorHost.newProject(5000, 8000, 6000);
        VideoPlayer.getInstance().seekTo(7 * S);
        menu(R.id.menu_volume);
        drag(host.activity.findViewById(R.id.volume_seekbar), 50); // letting go plays the clip
        idle(3000);
        host.activity.findViewById(R.id.volume_apply).performClick();
        idle(600);
        // Letting go of the slider plays from 7 s. After 3 s of looper time the player is past 9
        // s, since 7 + 3 = 10.
        assertTrue(VideoPlayer.getInstance().getCurrentPosition() > 9 * S);
        assertTheStripAndTimeShowThePlayersMoment();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void whileTheTrimScreenPlaysItsPlayheadFollowsTheClipAndTheEditorKeepsToTheProjectsMoment() throws Exception {
        // 7 s is 2 s into the 8 s clip, which the trim screen opens on.
        host = EditorHost.newProject(5000, 8000, 6000);
        VideoPlayer.getInstance().seekTo(7 * S);
        idle(600);
        View trim = openTab(7 * S, R.id.trim_tab_trim);
        SeekBar playhead = trim.findViewById(R.id.trim_position_seekbar);
        int start = playhead.getProgress();
        trim.findViewById(R.id.trim_play).performClick();
        idle(2000);
        // Two seconds of the 8 s clip is a quarter of the playhead's range; the test asks for at
        // least a fifth.
        assertTrue(playhead.getProgress() >= start + playhead.getMax() / 5); // 2 s of the 8 s clip
        // While the trim screen plays only its own playhead moves; the strip and label stay at 7
        // s.
        assertEquals(7 * S, stripMoment(), 50_000);
        assertEquals("0:07", ((android.widget.TextView) host.activity.findViewById(R.id.tv_current_time)).getText().toString());
        host.activity.onBackPressed();
        idle(600);
        assertTheStripAndTimeShowThePlayersMoment();
    }

    @Test
    public void theTrimScreensTotalTimeReadsTheProjectsFromTheMomentItOpens() throws Exception {
        // Three 6 s clips. The trim screen is opened on the second one.
        host = EditorHost.newProject(6000, 6000, 6000);
        View trim = openTab(7 * S, R.id.trim_tab_trim);
        // The total label shows the project's 18 s, not the 6 s clip's length.
        assertEquals("0:18.0", ((android.widget.TextView) trim.findViewById(R.id.trim_total_time)).getText().toString());
    }

    private void assertTheStripAndTimeShowThePlayersMoment() {
        long now = VideoPlayer.getInstance().getCurrentPosition();
        // The strip may differ from the player by up to 50_000 µs, which is 50 ms.
        assertEquals(now, stripMoment(), 50_000);
        assertEquals(com.jalralin.utils.TimeFormatUtils.formatClipTime(now),
                ((android.widget.TextView) host.activity.findViewById(R.id.tv_current_time)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void underOriginalFillKeepsARotatedFirstClipsShapeAndSaveWritesIt() throws Exception {
        // A portrait 720 × 1280, 3 s project. Original makes the frame follow the first clip's
        // shape.
        host = EditorHost.newProjectOfSize(720, 1280, 3000);
        host.ratioFromTheMenu(0); // Original
        TimelineSeekBar strip = ((VideoEditActivity) host.activity).getTimelineSeekBar();
        Thread.sleep(550); // past the strip's tap throttle
        // Real time first passes the strip's tap throttle, then the tap selects the clip so the
        // rotate item can open.
        EditorHost.tap(strip, strip);
        idle(500);
        menu(R.id.clip_menu_rotate);
        host.activity.findViewById(R.id.rotate_rotate).performClick();
        host.activity.findViewById(R.id.rotate_apply).performClick();
        idle(600);
        View frame = host.activity.findViewById(R.id.video_view);
        // Rotated 90 degrees, the 720 × 1280 clip becomes 1280 × 720, so under Original the frame
        // turns 16:9.
        assertEquals(16 / 9.0, frame.getWidth() / (double) frame.getHeight(), 0.02);
        View screen = EditorHost.ratioScreen(host.activity);
        screen.findViewById(R.id.ratio_fill).performClick();
        screen.findViewById(R.id.ratio_apply).performClick();
        idle(600);
        // Fill must keep that 16:9 shape in both the preview and the saved file.
        assertFrameAndSaveOfRatio(16 / 9.0);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void aRatioTappedAfterOriginalAndOriginalOnALaterClipTakeAtOnceInTheFrameAndTheSave() throws Exception {
        // Two 2 s clips of 1280 × 720. The first case picks Original and then 1:1.
        host = EditorHost.newProjectOfSize(1280, 720, 2000, 2000);
        host.ratioFromTheMenu(0); // Original
        host.ratioFromTheMenu(1); // 1:1
        assertFrameAndSaveOfRatio(1);
        // A save ends in the result screen, so the second case has a project of its own.
        host = EditorHost.newProjectOfSize(1280, 720, 2000, 2000);
        host.ratioFromTheMenu(1); // 1:1
        // 3 s is 1 s into the second clip, so Original is chosen while that clip is current. The
        // frame still takes the 16:9 shape of the clips.
        VideoPlayer.getInstance().seekTo(3 * S); // on the second clip
        host.ratioFromTheMenu(0); // Original
        assertFrameAndSaveOfRatio(16 / 9.0);
    }

    private void assertFrameAndSaveOfRatio(double ratio) throws Exception {
        View frame = host.activity.findViewById(R.id.video_view);
        // The preview frame's shape is checked within 0.02 before any export.
        assertEquals(ratio, frame.getWidth() / (double) frame.getHeight(), 0.02);
        ExportTest.deviceStorage();
        // The project is exported at 720p, and the written file's width and height are read back.
        java.io.File file = ExportTest.exportAt720p(host);
        VideoFileInfo saved = new VideoFileInfo();
        VideoEditor.getVideoInfo(host.context, file.getPath(), saved);
        assertEquals(ratio, saved.getWidth() / (double) saved.getHeight(), 0.02);
        // The delete must succeed, which shows the export file was written.
        assertTrue(file.delete());
    }

    private long stripMoment() {
        long[] at = ((VideoEditActivity) host.activity).getTimelineSeekBar().getCurrentClipTimestamp();
        // The strip's time on the whole project: the start of the clip it stands in plus its
        // offset within that clip.
        return clips.getClipStartTime((int) at[0]) + at[1];
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void theSpeedSliderAt1xAndAMutedVolumeSliderShowTheirTracksOnTheDarkPanel() throws Exception {
        // One 4 s clip. Speed is left at 1x; volume is dragged to 0 to mute it.
        host = EditorHost.newProject(4000);
        int[][] sliders = {{R.id.menu_speed, R.id.speed_seekbar}, {R.id.menu_volume, R.id.volume_seekbar}};
        for (int[] slider : sliders) {
            menu(slider[0]);
            android.widget.SeekBar bar = host.activity.findViewById(slider[1]);
            if (slider[1] == R.id.volume_seekbar) {
                drag(bar, 0);
            }
            Screen drawn = new Screen(host.activity);
            // The sample point is 8 px inside the track's right end. Its colour at mid-height is
            // compared with the panel one pixel from the top.
            int x = bar.getWidth() - bar.getPaddingRight() - 8;
            int track = drawn.colourAt(bar, x, bar.getHeight() / 2);
            int panel = drawn.colourAt(bar, x, 1);
            // The unfilled track must be clearly lighter than the panel, by at least 48 in the red
            // channel.
            assertTrue(Color.red(track) - Color.red(panel) >= 48); // the unfilled track's end, beside the panel
            host.activity.onBackPressed();
            idle(600);
        }
    }

    /** The sort screen of the clip tapped on the strip. */
    private void sortFromTheStrip() {
        TimelineSeekBar strip = ((VideoEditActivity) host.activity).getTimelineSeekBar();
        // The tap selects the clip on the strip; 500 ms of looper time lets the clip menu appear
        // before Sort is clicked.
        EditorHost.tap(strip, strip);
        idle(500);
        host.activity.findViewById(R.id.clip_menu_sort).performClick();
        idle(500);
    }

    /** The sort screen of the clip tapped on the strip (it plays the clip), its first clip dragged one place on. */
    private void sortWithADrag() {
        sortFromTheStrip();
        ((VideoSortFragment) host.activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout)).moveItem(0, 1);
    }

    /** The trim screen of the clip at positionUs, opened from the editor's menu, on the tab. */
    private View openTab(long positionUs, int tab) throws Exception {
        // The seek decides which clip the trim screen opens on.
        VideoPlayer.getInstance().seekTo(positionUs);
        // Real time past the menu's tap throttle before Trim is clicked.
        Thread.sleep(550);
        host.activity.findViewById(R.id.menu_trim).performClick();
        idle(600);
        View view = host.activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout).requireView();
        // The tab is clicked after the screen has opened, and 600 ms more lets it set its handles
        // before the root view is returned.
        view.findViewById(tab).performClick();
        idle(600);
        return view;
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs what falls due. Unlike
        // Thread.sleep, it passes no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

}
