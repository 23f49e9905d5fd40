/*
 * Robolectric tests of the video editor on a project that setUp builds: a red and a blue picture
 * clip in the shared MediaClipManager. openEditor starts the activity with the restore flag, so
 * the editor works on the clips already in the manager, then idles the main looper for start-up.
 * Tests advance time by idling the looper or sleeping. They click menus and send synthesized
 * touches to the timeline strip, then check the clip manager, fragment containers, toasts, dialogs
 * and the saved draft. One test builds its own project through EditorHost instead of setUp's
 * clips.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import org.robolectric.RuntimeEnvironment;

import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.jalralin.utils.TimeFormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import testutil.EditorHost;
import testutil.Screen;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The editor, opened on a two-picture project the way the home screen opens a draft: the clips
 * are in the clip manager and the editor restores them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    private Context context;
    /**
     * The manager is a process-wide singleton, so the editor reads the same clips that setUp puts
     * here.
     */
    private MediaClipManager clipManager;

    @Before
    public void setUp() throws Exception {
        // Resets state that earlier tests left in shared singletons before this test's clips are
        // added.
        testutil.EditorHost.forgetEarlierTests();
        context = RuntimeEnvironment.getApplication();
        clipManager = MediaClipManager.getInstance(context);
        // Removes from index 0 until the count is zero, since clips from an earlier test stay in
        // the singleton.
        while (clipManager.getClipCount() > 0) {
            clipManager.removeClip(0);
        }
        clipManager.addClip(testutil.TestMedia.pictureClip(context, "a.png", Color.RED));
        clipManager.addClip(testutil.TestMedia.pictureClip(context, "b.png", Color.BLUE));
    }

    private ActivityController<VideoEditActivity> openEditor() {
        Intent intent = new Intent(context, VideoEditActivity.class);
        // The restore flag makes the editor pick up the manager's clips, as when a draft is
        // reopened from home.
        intent.putExtra("Key.From.Restore.Action", true);
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        // 300 ms of looper time lets the editor's start-up work run before a test reads its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller;
    }

    private String text(VideoEditActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theEditorShowsBothClipsAndTheTotalDuration() {
        VideoEditActivity activity = openEditor().get();

        assertEquals(2, activity.getClipCount());
        // At least two cells: the strip may hold more cells than there are clips.
        assertTrue(activity.getTimelineSeekBar().getCellItems().size() >= 2);
        // Expected total is the sum of both clips' play durations, run through the same formatter
        // the label uses.
        long total = clipManager.getClip(0).getPlayDuration() + clipManager.getClip(1).getPlayDuration();
        assertEquals(TimeFormatUtils.formatClipTime(total), text(activity, R.id.tv_total_time));
    }

    @Test
    public void playAdvancesTheTimeAndPauseStopsIt() {
        VideoEditActivity activity = openEditor().get();
        String start = text(activity, R.id.tv_current_time);

        activity.findViewById(R.id.btn_edit_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isPlaying());
        String played = text(activity, R.id.tv_current_time);
        // After 1.5 s of looper time in play mode, the current-time label must have moved off its
        // start value.
        assertNotEquals(start, played);

        activity.findViewById(R.id.btn_edit_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String paused = text(activity, R.id.tv_current_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Once paused, the label must stay the same across a further second of looper time.
        assertEquals(paused, text(activity, R.id.tv_current_time));
    }

    @Test
    public void theStripAndThePlayButtonShowTheirPlaceholdersInTheirOwnColours() {
        // Clip 0 gets a transition of type 3 named fade with duration 500_000, so the strip also
        // draws a transition cell.
        clipManager.getClip(0).getTransitionInfo().setType(3, "fade");
        clipManager.getClip(0).getTransitionInfo().setDuration(500_000L);
        VideoEditActivity activity = openEditor().get();
        View play = activity.findViewById(R.id.btn_edit_play);
        Screen screen = new Screen(activity);

        assertEquals(context.getString(R.string.editor_play), ((TextView) play).getText().toString());
        // The play button shows its label and a green 0xFF2E7D32 background while stopped; after a
        // click it turns red 0xFFC62828.
        assertTrue(screen.shows(play, 0xFF2E7D32));
        // The pictures' thumbnails, the transition between them and each cell's volume mark.
        View strip = activity.getTimelineSeekBar();
        for (int color : new int[]{Color.RED, Color.BLUE, 0xFFAB47BC, 0xFF29B6F6}) {
            // The hex string is the failure message, so a failed check names the colour that was
            // missing.
            assertTrue(Integer.toHexString(color), screen.shows(strip, color));
        }

        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(new Screen(activity).shows(play, 0xFFC62828));
    }

    @Test
    public void eachMenuItemOpensItsScreenInItsContainerAndBackClosesIt() throws Exception {
        EditorHost host = new EditorHost();
        host.project(2, 2);
        VideoEditActivity activity = (VideoEditActivity) host.activity;
        FragmentManager fm = activity.getSupportFragmentManager();
        int bottom = R.id.bottom_layout;
        int full = R.id.full_screen_layout;
        String video = "com.jalralin.instashot.fragment.video.";
        // The items clicked in turn, the container the screen opens in, and the screen.
        Object[][] items = {
                {new int[]{R.id.menu_add_clip}, full, "com.jalralin.gallery.fragments.VideoSelectionFragment"},
                {new int[]{R.id.menu_trim}, bottom, video + "VideoTrimFragment"},
                {new int[]{R.id.menu_speed}, bottom, video + "VideoSpeedFragment"},
                {new int[]{R.id.menu_volume}, bottom, video + "VideoVolumeFragment"},
                {new int[]{R.id.menu_crop}, bottom, video + "VideoCropFragment"},
                {new int[]{R.id.menu_ratio}, full, video + "VideoRatioFragment"},
                {new int[]{R.id.menu_filter}, bottom, video + "VideoFilterFragment"},
                {new int[]{R.id.menu_effect}, full, video + "VideoEffectFragment"},
                {new int[]{R.id.menu_music, R.id.audio_menu_music}, full, video + "AudioSelectionFragment"},
                {new int[]{R.id.menu_music, R.id.audio_menu_effects}, full, video + "EffectWallFragment"},
                {new int[]{R.id.menu_text}, bottom, video + "VideoTextFragment"},
                {new int[]{R.id.menu_sticker}, bottom, video + "VideoStickerFragment"},
                {new int[]{R.id.btn_edit_full_screen}, full, video + "VideoEditPreviewFragment"},
        };
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the editor's start has settled
        for (Object[] item : items) {
            String screen = (String) item[2];
            // Ids are clicked in order: the music item opens a submenu first, and its second id
            // picks the audio or effects screen.
            for (int id : (int[]) item[0]) {
                activity.findViewById(id).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            }
            Fragment shown = fm.findFragmentById((Integer) item[1]);
            // The screen name is the message, and an empty container compares as null, so a
            // failure shows which item opened nothing.
            assertEquals(screen, screen, shown == null ? null : shown.getClass().getName());

            activity.onBackPressed();
            if (screen.endsWith("VideoStickerFragment")) {
                // The text screen left the items in edit mode, which the sticker screen's first Back only leaves.
                activity.onBackPressed();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // After Back, both containers must be empty and the main menu visible again before the
            // next item is tried.
            assertNull(screen, fm.findFragmentById(R.id.bottom_layout));
            assertNull(screen, fm.findFragmentById(R.id.full_screen_layout));
            assertTrue(screen, activity.findViewById(R.id.main_menu).isShown());
        }
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aPictureHasNoVolumeToAdjust() {
        VideoEditActivity activity = openEditor().get();

        activity.findViewById(R.id.menu_volume).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A picture clip opens no volume screen; the bottom container stays empty and a toast
        // explains why.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout));
        assertEquals(context.getString(R.string.photo_not_adjust_volume), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingSavesTheDraftAndReturnsHome() throws Exception {
        VideoEditActivity activity = openEditor().get();

        activity.onBackPressed();
        // Back on the editor shows a confirmation dialog; its positive button saves the draft and
        // leaves.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Alternates 20 ms wall-clock sleeps with looper idling, up to about 2 s, so work
        // finishing elsewhere can post back and finish the activity.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        File draft = new File(Preferences.getWorkspacePath(context));
        assertTrue(draft.isFile());
        // The draft file at the workspace path must name the first clip's file, a.png.
        assertTrue(new String(java.nio.file.Files.readAllBytes(draft.toPath())).contains("a.png"));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A single tap on the strip just right of the playhead, confirmed once the double-tap wait is over. */
    private static void tapStrip(TimelineSeekBar strip) {
        View cell = strip.getChildAt(0);
        // The strip's horizontal centre plus 20 px puts the tap just right of the playhead; y is
        // the vertical middle of the first cell.
        float x = strip.getWidth() / 2f + 20;
        float y = (cell.getTop() + cell.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share the same down time, so the strip reads them as one gesture.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            strip.dispatchTouchEvent(event);
            event.recycle();
        }
        // 500 ms of looper time passes the double-tap wait, so the single tap is confirmed.
        idle(500);
    }

    @Test
    public void aClipSelectedOnTheStripGetsTheClipMenuWhichSplitsAndDeletes() {
        // Leaves one picture clip, so the tap and the split both land on clip 0.
        clipManager.removeClip(1);
        VideoEditActivity activity = openEditor().get();
        // Puts the playhead 2_000_000 into clip 0; the split below is expected near that point,
        // with the left part between 1_000_000 and 3_000_000.
        activity.scrollToClip(0, 2_000_000, false);
        idle(300);

        tapStrip(activity.getTimelineSeekBar());
        // Tapping the clip replaces the main menu with the clip menu.
        assertTrue(activity.findViewById(R.id.clip_menu_split).isShown());
        assertFalse(activity.findViewById(R.id.main_menu).isShown());

        activity.findViewById(R.id.clip_menu_split).performClick();
        idle(300);
        assertEquals(2, clipManager.getClipCount());
        long left = clipManager.getClip(0).getDuration();
        assertTrue(left > 1_000_000 && left < 3_000_000);

        activity.findViewById(R.id.clip_menu_delete).performClick();
        idle(300);
        assertEquals(1, clipManager.getClipCount());
        // The remaining clip's duration equals left, so the delete removed the right-hand part
        // made by the split.
        assertEquals(left, clipManager.getTotalDuration());
        assertTrue(activity.findViewById(R.id.main_menu).isShown());
        // With no clip selected, the main menu is back and the secondary menu is hidden.
        assertFalse(activity.findViewById(R.id.secondary_menu).isShown());
    }

    @Test
    public void aSelectedTextGetsTheItemMenuWhoseDeleteRemovesIt() {
        VideoEditActivity activity = openEditor().get();
        GraphicItemManager items = GraphicItemManager.getInstance(context);
        TextItem text = new TextItem(context);
        text.setText("Hello");
        // cutEndTime gives the text an end at 2_000_000; the item is added after the editor is
        // open.
        text.cutEndTime = 2_000_000;
        items.addItem(text);

        items.selectItem(text);
        idle(300);
        assertTrue(activity.findViewById(R.id.item_menu_delete).isShown());
        // With the playhead at the text's start, a split there would leave an empty part, so split
        // is disabled.
        assertFalse("the playhead is at the text's start", activity.findViewById(R.id.item_menu_split).isEnabled());

        activity.findViewById(R.id.item_menu_delete).performClick();
        idle(300);
        // Delete removes the item from the manager and returns to the main menu.
        assertFalse(items.getItems().contains(text));
        assertTrue(activity.findViewById(R.id.main_menu).isShown());
    }
}
