package testutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalralin.baseutils.utils.ThrottleUtils;
import com.jalralin.gallery.fragments.VideoSelectionFragment;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.EditorParams;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.ProjectManager;
import com.jalralin.instashot.online.store.LocalStoreServer;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.PlayerHelper;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.utils.ActionThrottle;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The editor activity (VideoEditActivity) as the program opens it, with a project of video clips
 * set up through MediaClipManager and the player, a store catalogue served from this machine, and
 * screens added into the editor's containers as the editor adds them.
 */
public final class EditorHost {
    public final AppCompatActivity activity;
    public final ActivityController<VideoEditActivity> controller;
    public final Context context;

    public EditorHost() {
        this(new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("Key.From.Restore.Action", true));
    }

    private EditorHost(Intent intent) {
        forgetEarlierTests();
        context = RuntimeEnvironment.getApplication();
        MediaClipManager manager = MediaClipManager.getInstance(context);
        while (manager.getClipCount() > 0) {
            manager.removeClip(0);
        }
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /** The editor as the home screen's New project opens it, its gallery picker showing. */
    public static EditorHost newProject() {
        forgetEarlierTests();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_new_project).performClick();
        return new EditorHost(shadowOf(home).getNextStartedActivity());
    }

    /** New project with videos a.mp4, b.mp4, ... of these lengths (ms) picked in its gallery (its system picker answering) and confirmed. */
    public static EditorHost newProject(long... lengthsMs) throws Exception {
        return newProjectOfSize(640, 360, lengthsMs);
    }

    /** New project with videos of this size (upright ones under names of their own: media info is kept by path). */
    public static EditorHost newProjectOfSize(int width, int height, long... lengthsMs) throws Exception {
        EditorHost host = newProject();
        VideoSelectionFragment gallery = (VideoSelectionFragment) host.activity.getSupportFragmentManager()
                .findFragmentById(R.id.full_screen_layout);
        for (int i = 0; i < lengthsMs.length; i++) {
            File video = TestMedia.mp4(host.context.getCacheDir(), (char) ('a' + i) + (height > width ? "-tall" : "") + ".mp4", width, height, lengthsMs[i]);
            gallery.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
            for (int wait = 0; wait < 300 && gallery.getCartCount() == i; wait++) {
                Thread.sleep(10);
                idle();
            }
        }
        Thread.sleep(550);
        gallery.requireView().findViewById(R.id.gallery_cart_confirm).performClick();
        for (int wait = 0; wait < 300 && MediaClipManager.getInstance(host.context).getClipCount() < lengthsMs.length; wait++) {
            Thread.sleep(10);
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The confirm's tap throttle runs in real time, as a user's next tap comes later.
        Thread.sleep(550);
        return host;
    }

    /**
     * The player holds the project's clips, in its order, each with its range and its start on the
     * timeline (as noted on the clip and as laid out), and Play runs to the project's end.
     */
    public void assertPlayerHoldsTheProject() {
        List<String> project = new ArrayList<>();
        for (MediaClip clip : MediaClipManager.getInstance(context).getClips()) {
            project.add(clip + " " + clip.getStartTime() + "-" + clip.getEndTime() + " at " + clip.getTimelineStart() + "/" + clip.getTimelineStart());
        }
        Object engine = ReflectionHelpers.getField(VideoPlayer.getInstance(), "player");
        List<?> held = ReflectionHelpers.getField(engine, "clips");
        List<String> player = new ArrayList<>();
        for (int i = 0; i < held.size(); i++) {
            VideoClipProperty p = ReflectionHelpers.getField(held.get(i), "property");
            long laidAt = ReflectionHelpers.callInstanceMethod(engine, "getClipStart", ReflectionHelpers.ClassParameter.from(int.class, i));
            player.add(p.mData + " " + p.startTime + "-" + p.endTime + " at " + p.startTimeInVideo + "/" + laidAt);
        }
        assertEquals(project, player);
        activity.findViewById(R.id.btn_edit_play).performClick();
        long end = MediaClipManager.getInstance(context).getTotalDuration();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end / 1000 + 1000));
        assertEquals(end, VideoPlayer.getInstance().getCurrentPosition());
    }

    /** Replaces the project with count clips of secondsEach seconds, on the player too. */
    public void project(int count, int secondsEach) throws Exception {
        MediaClipManager manager = MediaClipManager.getInstance(context);
        while (manager.getClipCount() > 0) {
            manager.removeClip(0);
        }
        VideoPlayer.getInstance().removeAllClips();
        // FileProvider keeps the roots of the first test's data folder.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        for (int i = 0; i < count; i++) {
            File file = TestMedia.mp4(context.getCacheDir(), "clip" + i + ".mp4", 640, 360, secondsEach * 1000L);
            MediaClip clip = load(file);
            manager.addClip(clip);
            VideoPlayer.getInstance().setTimelineClip(clip, i);
        }
        manager.refreshOffsets();
    }

    /** The clip of a file, read as the program imports one (PlayerHelper). */
    public MediaClip load(File file) throws InterruptedException {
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
                throw new AssertionError("import error " + code);
            }

            public void onClipInitialized(MediaClip clip) {
                result[0] = clip;
            }
        }).initMediaClipInfo(Uri.fromFile(file));
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return result[0];
    }

    /**
     * Serves the shipped store (stubs/store) from this machine, as the README's start does, and has
     * the store read it. It stays served for the item files.
     */
    public static LocalStoreServer store() throws Exception {
        LocalStoreServer server = host.StartProgram.serveStore(0);
        // Waits for this catalogue, not one an earlier test left in the store.
        final boolean[] loaded = {false};
        StoreDataListener listener = new StoreDataListener() {
            @Override
            public void onStoreElementsLoaded(int type, List<StoreElement> elements) {
                loaded[0] = true;
            }
        };
        OnlineStoreClient.getInstance().addListener(listener);
        OnlineStoreClient.getInstance().loadStoreData();
        for (int i = 0; i < 500 && !loaded[0]; i++) {
            Thread.sleep(10);
            idle();
        }
        OnlineStoreClient.getInstance().removeListener(listener);
        return server;
    }

    /** Adds the screen into R.id.bottom_layout with its arguments, as the editor does. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T open(Class<T> cls, Bundle args) {
        Fragment fragment = Fragment.instantiate(activity, cls.getName(), args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.bottom_layout, fragment, cls.getName())
                .addToBackStack(cls.getName())
                .commitAllowingStateLoss();
        idle();
        return (T) fragment;
    }

    /** The transition screen after the first clip, from a tap on its mark on the strip. */
    public void transitionFromTheStrip() {
        com.jalralin.track.seekbar.TimelineSeekBar strip = ((VideoEditActivity) activity).getTimelineSeekBar();
        new Screen(activity); // drawn once, the strip lays out its transition marks
        android.graphics.RectF mark = strip.getTimelineItems().get(0).transitionRect;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            strip.dispatchTouchEvent(MotionEvent.obtain(down, down, action, mark.centerX(), mark.centerY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The editor's Ratio menu, the ratio of the row's cell, and Apply. */
    public void ratioFromTheMenu(int cell) {
        View screen = ratioScreen(activity);
        ((android.view.ViewGroup) screen.findViewById(R.id.ratio_list)).getChildAt(cell).performClick();
        screen.findViewById(R.id.ratio_apply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The Ratio screen that the editor's Ratio menu opens. */
    public static View ratioScreen(AppCompatActivity editor) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the menu's tap throttle
        editor.findViewById(R.id.menu_ratio).performClick();
        idle();
        return editor.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout).requireView();
    }

    public boolean isShown(Class<?> cls) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(cls.getName()) != null;
    }

    /**
     * What outlives a test in the process: the event bus (screens of earlier tests stay subscribed
     * and sticky events stay posted, and would take this test's events), the player's clips, the
     * project's items and music (a restored editor keeps them, as after a process death it would
     * find none), the preview area of the process's first editor (EditorParams, sized by that
     * test's screen), the home screen's draft list (ProjectManager, released only by a home screen
     * that is destroyed), FileProvider's roots, and the tap throttles, whose windows are kept in
     * real time while the test clock starts again.
     */
    public static void forgetEarlierTests() {
        EventBus bus = EventBus.getDefault();
        java.util.Map<Object, ?> subscribers = ReflectionHelpers.getField(bus, "typesBySubscriber");
        for (Object subscriber : new java.util.ArrayList<>(subscribers.keySet())) {
            if (subscriber instanceof android.app.Activity || subscriber instanceof Fragment) {
                bus.unregister(subscriber);
            }
        }
        bus.removeAllStickyEvents();
        VideoPlayer.getInstance().removeAllClips();
        Context app = RuntimeEnvironment.getApplication();
        GraphicItemManager.getInstance(app).restoreItems(app, null);
        AudioClipManager.getInstance(app).restore(null);
        ReflectionHelpers.setStaticField(EditorParams.class, "instance", null);
        ProjectManager.instance.release();
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(ThrottleUtils.class, "lastRunTimes")).clear();
        for (String last : new String[]{"lastActionTimeA", "lastActionTimeB", "lastActionTimeC"}) {
            ReflectionHelpers.setStaticField(ActionThrottle.class, last, 0L);
        }
    }

    /** A tap, as the user taps, on the middle of inside, a view within touched (a timeline cell on its panel). */
    public static void tap(View touched, View inside) {
        int[] insideAt = new int[2];
        int[] touchedAt = new int[2];
        inside.getLocationInWindow(insideAt);
        touched.getLocationInWindow(touchedAt);
        float x = insideAt[0] - touchedAt[0] + inside.getWidth() / 2f;
        float y = insideAt[1] - touchedAt[1] + inside.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touched.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        touched.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A drag of the bar by the user: touch, move to the value, let go. */
    public static void drag(SeekBar seekBar, int value) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(value);
        listener.onProgressChanged(seekBar, value, true);
        listener.onStopTrackingTouch(seekBar);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
