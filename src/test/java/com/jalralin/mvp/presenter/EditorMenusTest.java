/*
 * Drives the editor's menu presenters under Robolectric, with proxied views in place of a real
 * activity. The EditActivityView proxy records each called method name and answers from the test's
 * fields; the ClipEditView proxy reports the shared player's position. Each test imports generated
 * videos through PlayerHelper into the clip manager and player obtained by getInstance. It then
 * clicks a menu item by id and checks the clip or item lists, or the sticky FragmentLaunchParams
 * that names the screen to open. setUp empties the player, clips and items first, because these
 * instances carry over between tests.
 */
package com.jalralin.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.event.RequestArgs;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.video.AudioSelectionFragment;
import com.jalralin.instashot.fragment.video.VideoRecordFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.view.EditActivityView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testutil.EditorHost;
import testutil.TestMedia;
import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The editor's menus, driven as VideoEditPresenter2 drives them: each menu presenter gets the
 * editor view and the main presenter, works on the shared clip and item managers and the player,
 * and opens screens by posting a sticky FragmentLaunchParams.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMenusTest {
    /**
     * One second in microseconds: a 10_000 ms import has a duration of 10 * S.
     */
    private static final long S = 1_000_000L;
    private Application context;
    private MediaClipManager clips;
    private GraphicItemManager items;
    private VideoPlayer player;
    /** The names of the editor view's methods the presenters called. */
    private final List<String> viewCalls = new ArrayList<>();
    /**
     * The index getSelectedClipIndex returns; tests change it before each clip menu click.
     */
    private int selectedClip;
    /**
     * The value getSplitPosition returns; it stays null until a test sets it.
     */
    private long[] splitPosition;
    private EditActivityView view;
    private ClipEditView editor;

    @Before
    public void setUp() {
        // Editors of earlier tests stay subscribed and would take the screens these menus open.
        EditorHost.forgetEarlierTests();
        context = RuntimeEnvironment.getApplication();
        clips = MediaClipManager.getInstance(context);
        items = GraphicItemManager.getInstance(context);
        player = VideoPlayer.getInstance();
        player.removeClip(-10000);
        // Removes index 0 until the clip manager is empty.
        while (clips.getClipCount() > 0) {
            clips.removeClip(0);
        }
        for (BaseItem item : new ArrayList<>(items.getItems())) {
            items.removeItem(item);
        }
        // Runs main-looper work that is due within one second, so callbacks queued by the clearing
        // finish before the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ready and clip-selected checks answer true; the selected index and the split position
        // come from the test fields; all other methods get their return type's default.
        view = (EditActivityView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{EditActivityView.class}, (proxy, method, args) -> {
                    viewCalls.add(method.getName());
                    switch (method.getName()) {
                        case "isReadyForMenu":
                        case "isClipSelected":
                            return true;
                        case "getSelectedClipIndex":
                            return selectedClip;
                        case "getSplitPosition":
                            return splitPosition;
                        case "getLocalizedResources":
                            return context.getResources();
                        default:
                            return defaultValue(method.getReturnType());
                    }
                });
        // Only getCurrentPosition is answered, with the player's position, so presenters read the
        // playhead set by seek.
        editor = (ClipEditView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ClipEditView.class},
                (proxy, method, args) -> "getCurrentPosition".equals(method.getName())
                        ? player.getCurrentPosition() : defaultValue(method.getReturnType()));
    }

    /**
     * Gives zero or false for boolean, int, long and float, and null for everything else,
     * including object types.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }

    /** Imports a 640x360 video of the given length and puts it on the timeline and the player. */
    private MediaClip addVideo(String name, long durationMs) throws Exception {
        // An array holds the result because the anonymous listener cannot assign a local variable.
        final MediaClip[] result = new MediaClip[1];
        new PlayerHelper(context, new PlayerHelper.Listener() {
            public void onLoadStart() {
            }

            public boolean checkVideoInfo(VideoFileInfo info) {
                return true;
            }

            public void onClipCreated(MediaClip clip) {
            }

            public void onError(int code) {
            }

            // Only this callback delivers the finished clip; the other callbacks are ignored.
            public void onClipInitialized(MediaClip clip) {
                result[0] = clip;
            }
        }).initMediaClipInfo(Uri.fromFile(TestMedia.mp4(context.getCacheDir(), name, 640, 360, durationMs)));
        // Polls for up to about 5 s, idling the main looper so the import's callbacks can run.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull("import of " + name, result[0]);
        clips.addClip(result[0]);
        // The clip goes to the player at the last index, matching its place in the clip manager.
        player.setTimelineClip(result[0], clips.getClipCount() - 1);
        return result[0];
    }

    private void seek(long timeUs) {
        player.seekTo(timeUs);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the last sticky FragmentLaunchParams, or null if none was posted since they were
     * cleared.
     */
    private static FragmentLaunchParams launched() {
        return EventBus.getDefault().getStickyEvent(FragmentLaunchParams.class);
    }

    @Test
    public void clipMenuSplitsCopiesAndDeletesInPlace() throws Exception {
        VideoSecondaryMenuPresenter menu = new VideoSecondaryMenuPresenter(context, view, editor);
        MediaClip clip = addVideo("a.mp4", 10_000);
        idle();

        // Menu id 40 deletes, but the only clip on the timeline is kept.
        assertTrue(menu.onMenuItemClick(new MenuItem(40, 0, 0)));
        assertEquals("the only clip is not deleted", 1, clips.getClipCount());

        selectedClip = 0;
        // A split at 4 s of the 10 s clip leaves the same object with 4 s and a new clip of 6 s
        // starting 4 s into the source.
        splitPosition = new long[]{0, 4 * S};
        assertTrue(menu.onMenuItemClick(new MenuItem(37, 0, 0)));
        idle();
        assertEquals(2, clips.getClipCount());
        assertSame(clip, clips.getClip(0));
        assertEquals(4 * S, clips.getClip(0).getDuration());
        assertEquals(6 * S, clips.getClip(1).getDuration());
        assertEquals(4 * S, clips.getClip(1).getStartTime());

        selectedClip = 1;
        // Id 39 copies clip 1: 4 + 6 + 6 gives 16 s, and the copy starts at the same source time.
        assertTrue(menu.onMenuItemClick(new MenuItem(39, 0, 0)));
        idle();
        assertEquals(3, clips.getClipCount());
        assertEquals(16 * S, clips.getTotalDuration());
        assertEquals(clips.getClip(1).getStartTime(), clips.getClip(2).getStartTime());

        selectedClip = 0;
        // Deleting clip 0, the 4 s part, leaves 6 + 6 = 12 s and removes the original object.
        assertTrue(menu.onMenuItemClick(new MenuItem(40, 0, 0)));
        idle();
        assertEquals(2, clips.getClipCount());
        assertEquals(12 * S, clips.getTotalDuration());
        assertFalse(clips.getClips().contains(clip));
    }

    @Test
    public void mainMenuTrimOpensTheTrimScreenForTheClipUnderThePlayhead() throws Exception {
        VideoMenuPresenter menu = new VideoMenuPresenter(context, view, editor);
        addVideo("a.mp4", 4_000);
        addVideo("b.mp4", 6_000);
        // The clips last 4 s and 6 s, so the 5 s playhead lies in clip 1.
        seek(5 * S);

        // Request 10 opens the trim screen in bottom_layout for clip 1, passing the 5 s position.
        menu.processSwitchMenuEvent(new RequestArgs(10));

        FragmentLaunchParams params = launched();
        assertNotNull(params);
        assertSame(VideoTrimFragment.class, params.targetClass);
        assertEquals(R.id.bottom_layout, params.containerId);
        assertEquals(1, params.args.getInt("Key.Selected.Clip.Index"));
        assertEquals(5 * S, params.args.getLong("Key.Player.Current.Position"));
    }

    @Test
    public void recordingOpensOnlyWithTheMicrophonePermission() throws Exception {
        VideoMenuPresenter menu = new VideoMenuPresenter(context, view, editor);
        addVideo("a.mp4", 4_000);
        shadowOf(context).denyPermissions(Manifest.permission.RECORD_AUDIO);

        // With the microphone denied, request 23 asks the view for the permission and posts no
        // screen.
        menu.processSwitchMenuEvent(new RequestArgs(23));
        assertNull(launched());
        assertTrue(viewCalls.contains("requestRecordAudioPermission"));

        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.processSwitchMenuEvent(new RequestArgs(23));
        FragmentLaunchParams params = launched();
        assertNotNull(params);
        assertSame(VideoRecordFragment.class, params.targetClass);
        assertEquals(R.id.full_screen_layout, params.containerId);
    }

    @Test
    public void audioMenuAddsMusicOnlyWhereTheVideoGoesOn() throws Exception {
        MainMenuPresenter menu = new MainMenuPresenter(context, view, editor);
        addVideo("a.mp4", 4_000);
        seek(0);

        // At 0 s all three flags are true and menu 13 opens the audio selection full screen.
        assertEquals(Arrays.asList(true, true, true), menu.registerCloseDialogReceiver());
        menu.onMenuItemClick(new MenuItem(13, 0, 0));
        assertSame(AudioSelectionFragment.class, launched().targetClass);
        assertEquals(R.id.full_screen_layout, launched().containerId);

        // Clears the sticky launch so the second check cannot see the first screen.
        EventBus.getDefault().removeAllStickyEvents();
        // At 4 s, the end of the 4 s video, all flags are false and menu 13 posts nothing.
        seek(4 * S);
        assertEquals(Arrays.asList(false, false, false), menu.registerCloseDialogReceiver());
        menu.onMenuItemClick(new MenuItem(13, 0, 0));
        assertNull(launched());
    }

    /**
     * Places a "Hello" text from startUs for durationUs, cut from 0, then adds and selects it.
     */
    private TextItem addText(long startUs, long durationUs) {
        TextItem text = new TextItem(context);
        text.setText("Hello");
        text.startTime = startUs;
        text.cutStartTime = 0;
        text.cutEndTime = durationUs;
        items.addItem(text);
        items.selectItem(text);
        return text;
    }

    @Test
    public void textMenuSplitsAtThePlayheadAndDeletes() throws Exception {
        GraphicItemPresenter menu = new GraphicItemPresenter(context, view, editor);
        addVideo("a.mp4", 10_000);
        TextItem text = addText(2 * S, 4 * S);

        // The playhead is 0.2 s into the text, so id 54 refuses the split because one part would
        // be under 0.3 s.
        seek(2 * S + 200_000);
        menu.onSecondaryMenuClick(new MenuItem(54, 0, 0));
        assertEquals("a part under 0.3 s is refused", 1, items.getItems().size());

        seek(3 * S);
        // A split at 3 s ends the first part at 3 s minus 1 µs and runs the new part from 3 s to 6
        // s, within 1 µs.
        menu.onSecondaryMenuClick(new MenuItem(54, 0, 0));
        assertEquals(2, items.getItems().size());
        BaseItem second = items.getItems().get(1);
        assertEquals(3 * S - 1, text.getEndTime());
        assertEquals(3 * S, second.startTime);
        assertEquals(6 * S, second.getEndTime(), 1);

        items.selectItem(second);
        // Id 56 deletes the selected second part and leaves only the original text.
        menu.onSecondaryMenuClick(new MenuItem(56, 0, 0));
        assertEquals(Arrays.asList((BaseItem) text), items.getItems());
    }

    @Test
    public void canvasGesturesOpenTheTextScreenAndDeleteTheItem() throws Exception {
        // The listener proxy answers every call with its return type's default.
        ItemOperationPresenter gestures = new ItemOperationPresenter(context, view,
                (BaseItemListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[]{BaseItemListener.class}, (p, m, a) -> defaultValue(m.getReturnType())));
        TextItem text = addText(0, 2 * S);

        // Selecting the text on the canvas opens the text screen for text index 0.
        gestures.registerCloseDialogReceiver().onItemSelected(null, null, text);
        FragmentLaunchParams params = launched();
        assertSame(VideoTextFragment.class, params.targetClass);
        assertEquals(0, params.args.getInt("Key.Selected.Text.Index"));

        // onItemEditRequested here leaves the item list empty.
        gestures.registerCloseDialogReceiver().onItemEditRequested(null, text);
        assertTrue(items.getItems().isEmpty());
    }
}
