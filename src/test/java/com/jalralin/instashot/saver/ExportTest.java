/*
 * Drives the editor's save path under Robolectric, from the save button's size popup through
 * VideoEditPresenter2's checks to the result fragment, and then inspects what was written to the
 * Movies save path. Each export waits on the main looper until the result fragment's progress bar
 * reads 100. Refusals are read from the latest dialog instead, and the result fragment must be
 * absent. deviceStorage runs before every test, and again before each fresh editor in a loop, so
 * FileProvider roots, free space and the media store are reset. The nested classes record ad
 * preloads, gate and count the engine's saves, and answer media-store inserts with new row ids.
 */
package com.jalralin.instashot.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.mvp.presenter.VideoEditPresenter2;

import com.jalralin.advertisement.interstitial.AdType;
import com.jalralin.advertisement.preload.AdPreloader;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.instashot.fragment.VideoResultFragment;
import com.jalralin.instashot.udpate.UpdateChecker;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.utils.SaveUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import testutil.EditorHost;
import testutil.TestMedia;
import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The export from the editor: the size menu of the save button, the checks of VideoEditPresenter2,
 * then the result screen that runs the save and offers the file to share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExportTest.AdRequests.class)
public class ExportTest {

    /**
     * Runs before each test, so every export starts with storage and media-store handling reset.
     */
    @Before
    public void setUp() {
        deviceStorage();
    }

    /** The device's storage and media store as an export needs them. */
    public static void deviceStorage() {
        // Every test gets a new data folder; FileProvider's roots kept from an earlier test would miss it.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // As on a device, Movies is a folder of the external storage, with 400 MB free.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The three counts are total, free and available blocks of Robolectric's 4096-byte StatFs
        // block. The low-space test registers the same root again with a single free block.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // The device's media store takes the new video's entry (Robolectric's own refuses "video/*").
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreEntries());
    }

    @Test
    public void exportAt720pOfTwoClipsWritesTheFileAndOffersItToShare() throws Exception {
        // Two clips are built, and each clip's file then gets a 2000-length sampled MP4. The
        // 4.0-second duration asserted below is the sum of these two files.
        EditorHost host = new EditorHost();
        host.project(2, 2);
        for (int i = 0; i < 2; i++) { // the clips' files get samples to join
            TestMedia.sampledMp4(host.context.getCacheDir(), "clip" + i + ".mp4", 640, 360, 2000);
        }

        // Chooses row 1 of the size popup. The second export further down chooses row 2, and that
        // export's file is asserted to be 1080 wide.
        saveAt720p(host);
        waitFor(() -> host.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout) instanceof VideoResultFragment);
        VideoResultFragment result = (VideoResultFragment) host.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout);
        ProgressBar progress = result.getView().findViewById(R.id.result_progress_bar);
        // waitFor fails the test if 100 is not reached within its 500 polling rounds.
        waitFor(() -> progress.getProgress() == 100);

        File[] saved = new File(SaveUtils.getMoviesSavePath(host.context)).listFiles();
        // Exactly one file is expected, because the Movies folder held nothing before this export.
        assertEquals(1, saved.length);
        VideoFileInfo info = new VideoFileInfo();
        assertEquals(VideoEditor.RESULT_OK, VideoEditor.getVideoInfo(host.context, saved[0].getPath(), info));
        // The clips are 640 by 360, yet the output is 720 by 720, so the encoded size follows the
        // project canvas and not the clip.
        assertEquals(720, info.getWidth()); // the project's square canvas
        assertEquals(720, info.getHeight());
        assertEquals(4.0, info.getDuration(), 0.01);

        result.getView().findViewById(R.id.result_share_btn).performClick();
        // getNextStartedActivity hands back the intent passed to startActivity by the share
        // button's click.
        Intent share = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri comes from FileProvider. Its last segment is the saved file's name, which
        // needs FileProvider's cache cleared in deviceStorage so the current data folder is used.
        assertTrue(uri.toString().endsWith(saved[0].getName()));

        // The saved video, as a new project's clip, saved again at 1080p keeps its samples.
        File first = new File(host.context.getCacheDir(), "saved.mp4");
        // Moving the file out of Movies leaves that folder empty, so listFiles()[0] after the
        // second export is the new file.
        assertTrue(saved[0].renameTo(first));
        EditorHost again = new EditorHost();
        // A second editor loads the first export as a media clip, and the clip is then added to
        // the clip manager and put on the player's timeline at index 0.
        MediaClip clip = again.load(first);
        MediaClipManager.getInstance(again.context).addClip(clip);
        VideoPlayer.getInstance().setTimelineClip(clip, 0);
        again.activity.findViewById(R.id.btn_edit_save).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView)).performItemClick(null, 2, 2);
        waitFor(() -> again.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout) instanceof VideoResultFragment);
        ProgressBar second = again.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout)
                .requireView().findViewById(R.id.result_progress_bar);
        waitFor(() -> second.getProgress() == 100);
        // Movies holds only the second export now, because the first was renamed away.
        File joined = new File(SaveUtils.getMoviesSavePath(host.context)).listFiles()[0];
        assertEquals(VideoEditor.RESULT_OK, VideoEditor.getVideoInfo(host.context, joined.getPath(), info));
        assertEquals(1080, info.getWidth());
        // The size may differ by up to a tenth of the first file's length; for example, a
        // 2,000,000-byte file allows 1,800,000 to 2,200,000 bytes.
        assertEquals(first.length(), joined.length(), first.length() / 10);
    }

    @Test
    public void theSavedVideoHasTheShapeOfThePreviewsFrame() throws Exception {
        // A project of one upright clip, as a new project opens (square), at 16:9, and at 16:9 after a crop of the clip.
        for (int step = 0; step < 3; step++) {
            // Each of the three steps builds its own editor, so FileProvider, free space and the
            // media store are reset before each one.
            deviceStorage();
            EditorHost host = EditorHost.newProjectOfSize(720, 1280, 2000);
            if (step > 0) {
                // Menu cell 3 sets the 16:9 ratio for steps 1 and 2. Step 0 keeps the square of a
                // new project.
                host.ratioFromTheMenu(3);
            }
            if (step > 1) {
                host.activity.findViewById(R.id.menu_crop).performClick();
                EditorHost.idle();
                android.view.View crop = host.activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout).requireView();
                ((android.view.ViewGroup) crop.findViewById(R.id.crop_ratio_list)).getChildAt(1).performClick();
                crop.findViewById(R.id.crop_apply).performClick();
                EditorHost.idle();
            }
            android.view.View frame = host.activity.findViewById(R.id.video_view);
            // The preview frame is read before the export. Its laid-out size is compared with the
            // file once the save is done.
            File saved = exportAt720p(host);
            VideoFileInfo info = new VideoFileInfo();
            assertEquals(VideoEditor.RESULT_OK, VideoEditor.getVideoInfo(host.context, saved.getPath(), info));
            // Width over height of both must agree to within 0.01. For example, a 16:9 frame gives
            // about 1.778, and a 1280 by 720 file gives the same.
            assertEquals(frame.getWidth() / (double) frame.getHeight(), info.getWidth() / (double) info.getHeight(), 0.01);
            // The file is deleted so the next step's exportAt720p, which returns listFiles()[0],
            // sees only its own output.
            assertTrue(saved.delete());
        }
    }

    @Test
    public void aProjectWhoseSourceWasDeletedIsRefusedWithItsMessage() throws Exception {
        EditorHost host = new EditorHost();
        host.project(2, 2);
        // The second clip's source file is removed before the save starts, so the presenter's
        // source check has a missing file to find.
        assertTrue(new File(MediaClipManager.getInstance(host.context).getClip(1).getPath()).delete());

        saveAt720p(host);

        // The refusal surfaces as an AlertDialog, which is read as the latest shown dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(host.context.getString(R.string.original_video_not_found), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No result fragment means the save never began.
        assertFalse(host.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout) instanceof VideoResultFragment);
    }

    @Test
    public void aSaveWithoutTheSpaceItNeedsIsRefusedWithTheSpaceNeeded() throws Exception {
        EditorHost host = new EditorHost();
        host.project(2, 2);
        // One free block of 4096 bytes leaves about 4 KB, far below any estimate.
        ShadowStatFs.registerStats("/", 100, 1, 1); // 4 KB free

        saveAt720p(host);

        // The estimate for 4 s at 720p, doubled: 22 MB.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The whole hint text is compared, including the rounded megabyte figure.
        assertEquals("There is not enough free space. About 22 MB is needed.",
                ((android.widget.TextView) dialog.findViewById(R.id.no_enough_space_hint)).getText().toString());
        assertFalse(host.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout) instanceof VideoResultFragment);
    }

    @Test
    public void theThresholdsExportShowsTheEnjoyDialogOnceAndNotReallyLeadsToFeedback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The trigger count is set one below the first rate threshold, so the export that follows
        // is the one at the threshold.
        Preferences.setRateTriggerCount(context, UpdateChecker.getRateThresholds(context)[0] - 1);
        exportOneClip();
        // The decline button of the enjoy dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.not_really_btn).performClick();
        EditorHost.idle();
        // The dialog that follows has a send-feedback button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.send_feedback_btn));

        // The declined prompt moved the count back, so the next export shows none.
        exportOneClip();
        // Counts, across every dialog shown in both exports, those with a Yes button. One means
        // the second export showed no enjoy dialog.
        long prompts = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.Yes_btn) != null).count();
        assertEquals(1, prompts);
    }

    @Test
    public void aSaveAsksForTheInterstitialAndGoesOnWithNoFill() throws Exception {
        // ASKED is static, so it is cleared first and holds only this test's requests.
        AdRequests.ASKED.clear();
        exportOneClip();
        // Exactly one preload of the after-save type is asked for, and exportOneClip still reaches
        // 100 although the shadowed preload loads nothing.
        assertEquals(java.util.Collections.singletonList(AdType.AD_TYPE_VIDEO_AFTER_SAVE), AdRequests.ASKED);
    }

    /** A new editor on a project of one clip, saved at 720p up to the result page's 100 %. */
    private static void exportOneClip() throws Exception {
        // A fresh editor with a one-clip project, saved through the 720p row and waited on like
        // exportAt720p, but without reading the file.
        EditorHost host = new EditorHost();
        host.project(1, 1);
        saveAt720p(host);
        waitFor(() -> host.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout) instanceof VideoResultFragment);
        ProgressBar progress = host.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout)
                .requireView().findViewById(R.id.result_progress_bar);
        waitFor(() -> progress.getProgress() == 100);
    }

    @Test
    public void anExportCutShortIsOfferedAgainFromHomeWhichReopensItsProjectToSave() throws Exception {
        EditorHost host = new EditorHost();
        host.project(2, 2);
        // The save starts, and the app is killed while the file is written: its end never comes back.
        host.activity.findViewById(R.id.btn_edit_save).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // The loop below runs main-looper tasks one at a time and sleeps 10 ms when the looper is
        // idle. It stops as soon as the result fragment is found, so tasks queued after that stay
        // unrun, unlike waitFor, which idles the looper each round.
        FragmentManager fm = host.activity.getSupportFragmentManager();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !(fm.findFragmentById(R.id.full_screen_layout) instanceof VideoResultFragment); i++) {
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
        // commitNow removes the result fragment at once, before any further main-looper task runs.
        fm.beginTransaction().remove(fm.findFragmentById(R.id.full_screen_layout)).commitNow();
        // The presenter is read from the activity's private field named "presenter", so that name
        // must stay in step with VideoEditActivity.
        VideoEditPresenter2 presenter = ReflectionHelpers.getField(host.activity, "presenter");
        // Waits until the presenter stops processing, so the interrupted save is over before the
        // clip state is cleared.
        waitFor(() -> !presenter.isProcessing());
        MediaClipManager.getInstance(host.context).restore(null);

        // On its start the home screen offers the export again: the editor reopens the project and
        // offers its save.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The offer is the latest dialog once MainActivity has been set up, and its message is
        // compared with the draft_redo_save string.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.context.getString(R.string.draft_redo_save),
                ((android.widget.TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditorHost.idle();
        // The positive button started the editor from the home activity. That intent is reused to
        // build a new VideoEditActivity.
        Intent reopen = shadowOf(home.get()).getNextStartedActivity();
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, reopen).setup().get();
        EditorHost.idle();
        // Both clips of the interrupted project come back in the reopened editor.
        assertEquals(2, editor.getClipCount());
        // The reopened editor shows the save's popup again without a tap.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // A day later it is no longer offered, and forgotten.
        Preferences.setLastSaveTime(host.context, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        home.pause().stop().destroy();
        // A second home screen is set up with the old save time and then torn down.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // The latest dialog is still the first offer, so the second home screen showed none.
        assertSame(offer, ShadowDialog.getLatestDialog());
        // The stored save parameters are gone once the offer has lapsed.
        assertNull(SaveParamsHelper.load(host.context));
    }

    @Test
    @Config(shadows = Saves.class)
    public void aRotationDuringTheExportKeepsItsOneExportAndShowsItsResult() throws Exception {
        // COUNT and GO are static, so both are reset at the start of this test.
        Saves.COUNT.set(0);
        // The shadowed save blocks on this latch on its own thread, so the save has started but
        // cannot finish until the latch is counted down after the recreate.
        Saves.GO = new java.util.concurrent.CountDownLatch(1); // the export runs once the device has turned
        EditorHost host = new EditorHost();
        host.project(2, 2);
        saveAt720p(host);
        waitFor(() -> host.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout) instanceof VideoResultFragment);

        // recreate destroys and rebuilds the activity as a rotation does. The rebuilt activity is
        // then read through host.controller.get().
        host.controller.recreate();
        Saves.GO.countDown();
        android.view.View screen = host.controller.get().getSupportFragmentManager().findFragmentById(R.id.full_screen_layout).requireView();
        waitFor(() -> screen.findViewById(R.id.result_share_btn).getVisibility() == android.view.View.VISIBLE);
        // A count of one shows that the rebuilt activity reattached to the running save and did
        // not start another.
        assertEquals(1, Saves.COUNT.get());
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.result_progress_bar)).getProgress());
        // One file in Movies agrees with the single save.
        assertEquals(1, new File(SaveUtils.getMoviesSavePath(host.context)).listFiles().length);
    }

    /**
     * Taps the save button and clicks row 1 of the latest popup window, which the first test shows
     * gives 720-wide output. It then idles so the presenter's checks and any dialog or fragment
     * are posted and run. The latest popup must be the size list, or the click lands elsewhere.
     */
    public static void saveAt720p(EditorHost host) {
        host.activity.findViewById(R.id.btn_edit_save).performClick();
        ListView sizes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        sizes.performItemClick(null, 1, 1);
        EditorHost.idle();
    }

    /** The file of the editor's save at 720p, once its result page reaches 100 %. */
    public static File exportAt720p(EditorHost host) throws Exception {
        saveAt720p(host);
        waitFor(() -> host.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout) instanceof VideoResultFragment);
        ProgressBar progress = host.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout)
                .requireView().findViewById(R.id.result_progress_bar);
        waitFor(() -> progress.getProgress() == 100);
        // Returns the first entry of the Movies folder, so callers must make sure no earlier
        // export is still there.
        return new File(SaveUtils.getMoviesSavePath(host.context)).listFiles()[0];
    }

    /**
     * Each round sleeps 10 ms of real time so background threads can run, then idles the main
     * looper so their posted results are applied. That is at most 500 rounds, or about 5 s of
     * sleep. The final assert checks the condition once more, so a timeout fails the test and does
     * not return quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            EditorHost.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Hears what the ad SDK is asked to load; as its stand-in, it loads nothing (no fill). */
    @Implements(AdPreloader.class)
    public static class AdRequests {
        /**
         * The AdType values in the order they were asked for. The list is static and so shared
         * across tests; callers clear it first.
         */
        static final List<AdType> ASKED = new ArrayList<>();

        /**
         * Replaces AdPreloader.preload. It records the type and does nothing else, so no ad ever
         * arrives.
         */
        @Implementation
        protected static void preload(Context context, AdType type) {
            ASKED.add(type);
        }
    }

    /** Counts the engine's saves, each run as the engine runs it once GO opens. */
    @Implements(VideoEditor.class)
    public static class Saves {
        /**
         * Atomic, because the shadowed save runs on the engine's thread while the test reads the
         * count on its own.
         */
        static final java.util.concurrent.atomic.AtomicInteger COUNT = new java.util.concurrent.atomic.AtomicInteger();
        /**
         * Must be set before any save runs in a test using this shadow, because the shadowed save
         * awaits it.
         */
        static java.util.concurrent.CountDownLatch GO;

        /**
         * Counts the call, blocks until GO is opened, then calls the real VideoEditor.save through
         * Robolectric's reflector and returns its result.
         */
        @Implementation
        protected static int save(com.jalralin.instashot.videoengine.SaveParams params, VideoEditor.SaveListener listener) throws InterruptedException {
            COUNT.incrementAndGet();
            GO.await();
            return org.robolectric.util.reflector.Reflector.reflector(Engine.class).save(params, listener);
        }

        @org.robolectric.util.reflector.ForType(VideoEditor.class)
        interface Engine {
            @org.robolectric.util.reflector.Static
            @org.robolectric.util.reflector.Direct
            int save(com.jalralin.instashot.videoengine.SaveParams params, VideoEditor.SaveListener listener);
        }
    }

    /** Hands out a row for each insert, as the device's media store does. */
    public static class MediaStoreEntries extends ContentProvider {
        /**
         * The last row id handed out. It starts at 0, so the first insert gets 1.
         */
        private long rows;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Returns the given Uri with the next id appended, so the first insert ends in /1 and the
         * next in /2. The values are not kept.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++rows); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
