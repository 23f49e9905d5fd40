/*
 * Exercises the editor's timeline with synthetic MotionEvents and the fake clock of Robolectric's
 * main looper. setUp empties the shared clip, graphic-item and audio managers and loads two
 * picture clips. Each test then opens an editor through openEditor or EditorHost, and taps, drags
 * and pinches are built by hand. Between steps the looper is idled so that handlers, animations
 * and tap timeouts run. Assertions compare the strip's scroll offset, zoom and selection with the
 * audio and item rows, the time labels and the managers' durations. tearDown destroys the editors
 * that openEditor listed and resets the static zoom.
 */
package com.jalralin.track;

import static host.StartProgram.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.layouts.TimelinePanel;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.track.seekbar.TimelineSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testutil.EditorHost;
import testutil.Screen;
import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The editor's timeline: the clip strip and, joined to it, the audio track panel. The project
 * holds two pictures; a music clip is added to it once the editor is open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.jalralin.instashot.fragment.video.MusicAndVoiceOverTest.FrameDelayShadow.class)
public class TimelineTest {

    private Context context;
    private AudioClipManager audioManager;
    private GraphicItemManager items;
    /**
     * Holds every editor opened by openEditor, so tearDown can take each one through pause, stop
     * and destroy. Editors made through EditorHost are not added here.
     */
    private final List<ActivityController<VideoEditActivity>> editors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        testutil.EditorHost.forgetEarlierTests();
        context = RuntimeEnvironment.getApplication();
        MediaClipManager clipManager = MediaClipManager.getInstance(context);
        // Removing index 0 until the count is zero empties the shared manager of whatever an
        // earlier test left. The two pictures then become clips 0 and 1, which the trim test
        // relies on when it adds clip 1's duration.
        while (clipManager.getClipCount() > 0) {
            clipManager.removeClip(0);
        }
        clipManager.addClip(testutil.TestMedia.pictureClip(context, "a.png", Color.RED));
        clipManager.addClip(testutil.TestMedia.pictureClip(context, "b.png", Color.BLUE));
        items = GraphicItemManager.getInstance(context);
        // The loop walks a copy, so removing items never changes the list it is iterating.
        for (BaseItem item : new ArrayList<>(items.getItems())) {
            items.removeItem(item);
        }
        audioManager = AudioClipManager.getInstance(context);
        while (audioManager.getClipCount() > 0) {
            // Clips are removed by object, always taking the current first one, until none are
            // left.
            audioManager.removeClip(audioManager.getClip(0));
        }
    }

    /**
     * Each editor is closed as the user leaves it, and the program then releases the player and
     * the managers' listeners. These singletons outlive a test while Robolectric empties the main
     * looper under them, so an editor left open stalls the next test's playback.
     */
    @After
    public void tearDown() {
        for (ActivityController<VideoEditActivity> editor : editors) {
            // The full lifecycle chain runs in order so that each editor takes the path it would
            // take when the user leaves it.
            editor.pause().stop().destroy();
        }
        // The idle lets the release work posted during destroy run before the static zoom is
        // reset.
        idle(300);
        // The zoom is kept in static state for the whole process.
        TimelineLayout.resetPixelsPerSecond();
        CellItemHelper.resetPixelsPerSecond();
        CellItemHelper.resetFrameDuration();
    }

    private VideoEditActivity openEditor() {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("Key.From.Restore.Action", true);
        // setup() takes the activity through create, start, resume and visible. The 300 ms idle
        // that follows lets posted layout and loading work finish before views are read.
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        editors.add(controller);
        idle(300);
        return controller.get();
    }

    private String currentTime(VideoEditActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_current_time)).getText().toString();
    }

    /** A single tap on the first clip, just right of the playhead, confirmed once the double-tap wait is over. */
    private void tapFirstClip(TimelineSeekBar strip) {
        View cell = strip.getChildAt(0);
        // Half the strip's width is the playhead, and the first clip starts there, so 20 px to the
        // right lands inside that clip.
        float x = strip.getWidth() / 2f + 20;
        float y = (cell.getTop() + cell.getBottom()) / 2f;
        // DOWN and UP share one down time, so they form one gesture. The 500 ms idle then passes
        // the double-tap wait, letting the tap count as single.
        long down = SystemClock.uptimeMillis();
        touch(strip, MotionEvent.ACTION_DOWN, down, x, y);
        touch(strip, MotionEvent.ACTION_UP, down, x, y);
        idle(500);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A two-second music clip at the start of the timeline, added as the music screen adds it. */
    private AudioClip addMusic() {
        AudioClip clip = new AudioClip(null);
        clip.path = new File(context.getFilesDir(), "song.mp3").getAbsolutePath();
        clip.title = "song";
        // Duration and cutEndTime are both 2_000_000 µs (2 s), so the clip plays whole from its
        // start.
        clip.duration = 2_000_000L;
        clip.cutEndTime = 2_000_000L;
        audioManager.addClip(clip);
        // The idle lets the manager's listeners add the clip's cell to the audio row before
        // callers look for it.
        idle(500);
        return clip;
    }

    private RecyclerView firstRow(VideoEditActivity activity) {
        TimelinePanel panel = activity.findViewById(R.id.timeline_panel);
        // The panel's first child is the first audio row, and its recycler holds that row's clip
        // cells.
        return panel.getChildAt(0).findViewById(R.id.recycler_line_list);
    }

    private void touch(View view, int action, long downTime, float x, float y) {
        // Every event of a gesture reuses its down time, while the event time is the current
        // uptime.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers either side of centerX, spreading from fromGap to toGap px from it. */
    private void pinch(View view, float centerX, float y, float fromGap, float toGap) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, centerX - fromGap, y);
        // Pointer 0 is already down from touch, so POINTER_DOWN carries pointer index 1 shifted
        // into the action bits.
        touch2(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, centerX, y, fromGap);
        for (int i = 1; i <= 10; i++) {
            idle(16);
            // The gap grows in ten steps 16 ms apart. For example, with fromGap 20 and toGap 80,
            // each step adds 6 px, so step 5 has a gap of 50.
            touch2(view, MotionEvent.ACTION_MOVE, down, centerX, y, fromGap + (toGap - fromGap) * i / 10);
        }
        // Pointer 1 lifts first. Pointer 0, the only one left, then ends the gesture with
        // ACTION_UP at its final x.
        touch2(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, centerX, y, toGap);
        touch(view, MotionEvent.ACTION_UP, down, centerX - toGap, y);
        idle(500);
    }

    private void touch2(View view, int action, long downTime, float centerX, float y, float gap) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits gap px left of centerX and pointer 1 sits gap px right, so both
            // fingers move apart symmetrically.
            coords[i].x = i == 0 ? centerX - gap : centerX + gap;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments set meta and button state 0, x and y precision 1, and device,
        // edge flags, source and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(View view, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, fromX, y);
        for (int i = 1; i <= 10; i++) {
            idle(16);
            // The finger moves in ten equal steps, one frame apart. For example, on a 720 px strip
            // going from 0.8 to 0.3 of its width, each step moves 36 px left.
            touch(view, MotionEvent.ACTION_MOVE, down, fromX + (toX - fromX) * i / 10, y);
        }
        touch(view, MotionEvent.ACTION_UP, down, toX, y);
        // The idle lets any fling or scroll settle before callers read offsets.
        idle(500);
    }

    @Test
    public void aMusicClipAddedToTheProjectShowsInTheAudioRow() {
        VideoEditActivity activity = openEditor();

        addMusic();

        RecyclerView row = firstRow(activity);
        // Exactly one cell for the one music clip, and at least one child shows that the cell was
        // actually laid out.
        assertEquals(1, row.getAdapter().getItemCount());
        assertTrue(row.getChildCount() >= 1);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theStripsAudioLineReadsAddAudioOverEachNewProjectAndSoundCollectionOnceAudioIsAdded() throws Exception {
        EditorHost first = EditorHost.newProject(6000);
        assertAudioLine(first, R.string.add_audio);
        // Checking the first project's label before and after addMusic shows that the same strip
        // switches its label once audio exists.
        addMusic();
        assertAudioLine(first, R.string.sound_collection);
        // A second, shorter project with no audio (an upright video: a file name of its own).
        assertAudioLine(EditorHost.newProjectOfSize(360, 640, 4000), R.string.add_audio);
    }

    /** The strip's audio line reads the label and is drawn whole, down to its last rows, over the project's length. */
    private void assertAudioLine(EditorHost host, int label) {
        TimelineSeekBar strip = ((VideoEditActivity) host.activity).getTimelineSeekBar();
        // mAudioLine is private, so its label field is read through reflection.
        assertEquals(context.getString(label), ReflectionHelpers.getField(ReflectionHelpers.getField(strip, "mAudioLine"), "label"));
        // The project's end on screen is the centre x plus the total duration converted to pixels.
        int end = (int) (TimelineLayout.getScreenCenterX() + TimelineLayout.durationToPixels(MediaClipManager.getInstance(context).getTotalDuration()));
        // At xhdpi the density is 2, so low is 144 px from the strip's top, inside the audio
        // line's band.
        int low = (int) (72 * context.getResources().getDisplayMetrics().density); // 48 dp down, 25 dp tall
        assertTrue(low < strip.getHeight());
        Screen screen = new Screen(host.activity);
        // Ten px inside the end must be painted and ten px past it must be black, so the line
        // spans exactly the project's length.
        assertNotEquals(Color.BLACK, screen.colourAt(strip, end - 10, low));
        assertEquals(Color.BLACK, screen.colourAt(strip, end + 10, low));
    }

    @Test
    public void draggingTheStripScrollsTheRowsWithIt() {
        VideoEditActivity activity = openEditor();
        addMusic();
        TimelineSeekBar strip = activity.getTimelineSeekBar();
        RecyclerView row = firstRow(activity);
        float stripBefore = strip.getScrollOffset();
        int rowBefore = row.computeHorizontalScrollOffset();
        String timeBefore = currentTime(activity);

        // The finger moves left by half the strip's width, so the content scrolls forward and the
        // offset grows.
        drag(strip, strip.getWidth() * 0.8f, strip.getWidth() * 0.3f, strip.getHeight() / 2f);

        int moved = Math.round(strip.getScrollOffset() - stripBefore);
        assertTrue(moved > 0);
        // The strip's float offset is rounded, and the row must have scrolled by that same whole
        // number of pixels.
        assertEquals(moved, row.computeHorizontalScrollOffset() - rowBefore);
        assertNotEquals(timeBefore, currentTime(activity));
    }

    @Test
    public void duringPlaybackTheRowsFollowTheStrip() {
        VideoEditActivity activity = openEditor();
        addMusic();
        TimelineSeekBar strip = activity.getTimelineSeekBar();
        RecyclerView row = firstRow(activity);
        float stripBefore = strip.getScrollOffset();
        int rowBefore = row.computeHorizontalScrollOffset();

        activity.findViewById(R.id.btn_edit_play).performClick();
        // One second of fake time lets playback advance the strip. The row must keep the same
        // pixel shift as the strip.
        idle(1000);

        int moved = Math.round(strip.getScrollOffset() - stripBefore);
        assertTrue(moved > 0);
        assertEquals(moved, row.computeHorizontalScrollOffset() - rowBefore);
    }

    @Test
    public void tappingAStripClipSelectsItAndTappingAgainCancels() {
        TimelineSeekBar strip = openEditor().getTimelineSeekBar();

        tapFirstClip(strip);
        assertEquals(0, strip.getSelectedIndex());

        tapFirstClip(strip);
        // A second single tap on the selected clip clears the selection, and -1 means nothing is
        // selected.
        assertEquals(-1, strip.getSelectedIndex());
    }

    @Test
    public void draggingASelectedClipsEndHandleTrimsItAndTheTotalFollows() {
        VideoEditActivity activity = openEditor();
        TimelineSeekBar strip = activity.getTimelineSeekBar();
        MediaClipManager clips = MediaClipManager.getInstance(context);
        long before = clips.getClip(0).getPlayDuration();
        tapFirstClip(strip);
        // The first clip starts at the playhead, so its end handle sits one clip length right of it.
        float end = strip.getWidth() / 2f + before / 1e6f * TimelineLayout.getPixelsPerSecond();
        View cell = strip.getChildAt(0);

        // The drag grabs 8 px right of the end handle's x and moves 40 px left. For example, a 3 s
        // clip at 60 px/s puts the handle 180 px right of centre, and the finger goes from centre
        // + 188 to centre + 148.
        drag(strip, end + 8, end - 32, (cell.getTop() + cell.getBottom()) / 2f);

        long after = clips.getClip(0).getPlayDuration();
        assertTrue(after < before);
        assertEquals(TimeFormatUtils.formatClipTime(clips.getTotalDuration()),
                ((TextView) activity.findViewById(R.id.tv_total_time)).getText().toString());
        // The total must equal the trimmed clip 0 plus the untouched clip 1, so only the dragged
        // clip changed.
        assertEquals(after + clips.getClip(1).getPlayDuration(), clips.getTotalDuration());
    }

    @Test
    public void pinchingTheStripOutZoomsIn() {
        TimelineSeekBar strip = openEditor().getTimelineSeekBar();
        float before = TimelineLayout.getPixelsPerSecond();
        long widthBefore = strip.getContentWidth();

        // The gap from centre grows from 20 to 80 px, so the fingers spread apart, which zooms in.
        // The zoom is static, which is why tearDown resets it.
        pinch(strip, strip.getWidth() / 2f, strip.getHeight() / 2f, 20, 80);

        assertTrue(TimelineLayout.getPixelsPerSecond() > before);
        // Content width grows with pixels per second because the same duration now takes more
        // pixels.
        assertTrue(strip.getContentWidth() > widthBefore);
    }

    @Test
    public void tappingTheMusicClipInItsRowSelectsIt() {
        VideoEditActivity activity = openEditor();
        AudioClip clip = addMusic();
        TimelinePanel panel = activity.findViewById(R.id.timeline_panel);
        EditorHost.tap(panel, firstRow(activity).getChildAt(0));
        idle(500);

        // assertSame checks that the manager's selection is the very clip object added, not an
        // equal copy.
        assertSame(clip, audioManager.getSelectedClip());
    }

    /** A text typed on the text screen, opened from the editor's Text menu, at the playhead (0 s). */
    private BaseItem addText(VideoEditActivity activity) {
        AppGlobals.renderRect.set(0, 0, 640, 360);
        activity.findViewById(R.id.menu_text).performClick();
        idle(600);
        // The text screen is whichever fragment occupies bottom_layout after the Text menu is
        // clicked.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout);
        ((EditText) screen.requireView().findViewById(R.id.text_input)).setText("Hi");
        screen.requireView().findViewById(R.id.btn_text_apply).performClick();
        idle(600);
        // setUp emptied the item manager, so the newly typed text is item 0.
        return items.getItems().get(0);
    }

    /** The centre of a child view, in the coordinates of the view that receives the touches. */
    private float[] centre(View view, View in) {
        int[] a = new int[2];
        int[] b = new int[2];
        view.getLocationInWindow(a);
        in.getLocationInWindow(b);
        // Subtracting the two window locations puts the centre in the coordinates of in. For
        // example, a 40 x 20 view at (100, 300) inside a view at (0, 200) gives (120, 110).
        return new float[]{a[0] - b[0] + view.getWidth() / 2f, a[1] - b[1] + view.getHeight() / 2f};
    }

    @Test
    public void theTextItemsCellMovesOnALongPressDragAndItsEndHandleTrimsIt() {
        VideoEditActivity activity = openEditor();
        BaseItem text = addText(activity);
        long duration = text.getDuration();
        TrackLayoutRv rows = activity.findViewById(R.id.track_layout);
        // The id track_layout names both the outer rows view and the frame inside its first row,
        // so the second lookup starts from that row.
        ViewGroup frame = ((ViewGroup) rows.getChildAt(0)).findViewById(R.id.track_layout);
        TrackView cell = (TrackView) frame.getChildAt(0);
        assertSame(text, cell.getItem());
        // Its thumb (child 0) selects it on a tap; a long press on it then drags the cell.
        float[] thumb = centre(cell.getChildAt(0), rows);
        long down = SystemClock.uptimeMillis();
        touch(rows, MotionEvent.ACTION_DOWN, down, thumb[0], thumb[1]);
        touch(rows, MotionEvent.ACTION_UP, down, thumb[0], thumb[1]);
        idle(500);
        down = SystemClock.uptimeMillis();
        touch(rows, MotionEvent.ACTION_DOWN, down, thumb[0], thumb[1]);
        // The finger is held 700 ms before moving, so the long press fires and the following moves
        // drag the cell instead of scrolling.
        idle(700);
        for (int i = 1; i <= 10; i++) {
            idle(16);
            touch(rows, MotionEvent.ACTION_MOVE, down, thumb[0] + 6 * i, thumb[1]);
        }
        // Ten 6 px steps take the finger 60 px right, and UP happens at that same point.
        touch(rows, MotionEvent.ACTION_UP, down, thumb[0] + 60, thumb[1]);
        idle(500);

        long start = text.getStartTime();
        assertTrue(start > 0);
        // The start moves later while the duration is unchanged, so the gesture moved the cell
        // rather than trimming it.
        assertEquals(duration, text.getDuration());

        // The end handle sits just right of the selected cell's bar (child 2).
        View bar = cell.getChildAt(2);
        float[] end = centre(bar, rows);
        // The drag grabs 8 px past the bar's right edge and moves 40 px left. It is 2 px below
        // centre, so it stays within the handle's height.
        drag(rows, end[0] + bar.getWidth() / 2f + 8, end[0] + bar.getWidth() / 2f - 32, end[1] + 2);

        assertEquals(start, text.getStartTime());
        // The start stays where the move left it, and only the end comes in.
        assertTrue(text.getDuration() < duration);
    }

    @Test
    public void aSelectedTextsRowShowsItsTimeBarAndHandlesAndAFingerOnItsDrawnEndHandleShortensIt() throws Exception {
        EditorHost host = EditorHost.newProject(3000, 5000);
        Thread.sleep(1000); // past the menu's tap throttle
        VideoEditActivity activity = (VideoEditActivity) host.activity;
        BaseItem text = addText(activity);
        long duration = text.getDuration();
        View window = activity.getWindow().getDecorView();
        float[] thumb = centre(cell(activity).getChildAt(0), window);
        long down = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, down, thumb[0], thumb[1]);
        touch(window, MotionEvent.ACTION_UP, down, thumb[0], thumb[1]);
        idle(500);
        // The bar (child 2) in the text's colour and, either side of it, its white handles.
        android.graphics.Bitmap drawn = draw(window);
        // The bar is looked up again after the tap, because selection can rebuild or move the
        // cell.
        View bar = cell(activity).getChildAt(2);
        float[] end = centre(bar, window);
        assertEquals(0xFF3A73C6, drawn.getPixel((int) end[0], (int) end[1]));
        // The points checked lie 8 px outside each edge of the bar, on its centre row, where the
        // handles are drawn.
        for (float x : new float[]{end[0] - bar.getWidth() / 2f - 8, end[0] + bar.getWidth() / 2f + 8}) {
            assertEquals(Color.WHITE, drawn.getPixel((int) x, (int) end[1]));
        }
        // This time the drag goes through the decor view, so the finger reaches the handle by the
        // same path as a real touch on the screen.
        drag(window, end[0] + bar.getWidth() / 2f + 8, end[0] + bar.getWidth() / 2f - 32, end[1]);
        assertTrue(text.getDuration() < duration);
    }

    private static TrackView cell(VideoEditActivity activity) {
        // Both track_layout lookups are needed: first the rows view, then the frame inside its
        // first row, whose first child is the text's cell.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.track_layout)).getChildAt(0);
        return (TrackView) ((ViewGroup) row.findViewById(R.id.track_layout)).getChildAt(0);
    }

    @Test
    public void theItemRowAndItsRulerFollowTheStripWhenSeekingDraggingAndPlaying() throws Exception {
        EditorHost host = EditorHost.newProject(3000, 5000);
        // The player is moved to 2_000_000 µs first, so the playhead is away from 0 when the text
        // is added.
        com.jalralin.mvp.presenter.VideoPlayer.getInstance().updateClipPosition(-1, 2_000_000, true);
        idle(500);
        Thread.sleep(1000); // past the menu's tap throttle
        BaseItem text = addText((VideoEditActivity) host.activity);
        host.activity.onBackPressed(); // the text's menu goes
        TimelineSeekBar strip = ((VideoEditActivity) host.activity).getTimelineSeekBar();
        TrackLayoutRv rows = host.activity.findViewById(R.id.track_layout);
        // The bar is checked three times: after the seek, after a drag of a fifth of the strip's
        // width, and after one second of playback.
        assertTheTextsBarStandsAtItsTime(strip, rows, text);

        drag(strip, strip.getWidth() * 0.6f, strip.getWidth() * 0.4f, strip.getHeight() / 2f);
        assertTheTextsBarStandsAtItsTime(strip, rows, text);
        host.activity.findViewById(R.id.btn_edit_play).performClick();
        idle(1000);
        assertTheTextsBarStandsAtItsTime(strip, rows, text);
    }

    /** The text's time bar starts as far from the playhead as its start is from the playhead's time, and the ruler reads that time under the playhead. */
    private void assertTheTextsBarStandsAtItsTime(TimelineSeekBar strip, TrackLayoutRv rows, BaseItem text) {
        long now = com.jalralin.mvp.presenter.VideoPlayer.getInstance().getCurrentPosition();
        TrackView cell = (TrackView) ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).findViewById(R.id.track_layout)).getChildAt(0);
        int[] bar = new int[2];
        cell.getChildAt(2).getLocationInWindow(bar);
        int[] playhead = new int[2];
        strip.getLocationInWindow(playhead);
        // Expected x is the strip's left, plus the playhead's offset, plus the pixels for the
        // text's start minus now. For example, a start of 2_000_000 µs with now at 2_500_000 puts
        // the bar half a second's worth of pixels left of the playhead.
        float expected = playhead[0] + TimelineLayout.getCenterOffset() + TimelineLayout.durationToPixels(text.getStartTime() - now);
        assertEquals("at " + now, expected, bar[0], 2f);
        // A row's scroll offset equals the pixels for now, so time 0 sits at scroll 0. The 2 px
        // tolerance covers rounding between float and int positions.
        assertEquals(TimelineLayout.durationToPixels(now), rows.getScrollOffset(), 2f);
    }
}
