package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.utils.TimeFormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The editor, opened on a two-picture project the way the home screen opens a draft: the clips
 * are in the clip manager and the editor restores them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    private Context context;
    private MediaClipManager clipManager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        clipManager = MediaClipManager.getInstance(context);
        while (clipManager.getClipCount() > 0) {
            clipManager.removeClip(0);
        }
        clipManager.addClip(pictureClip("a.png", Color.RED));
        clipManager.addClip(pictureClip("b.png", Color.BLUE));
    }

    private MediaClip pictureClip(String name, int color) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VideoFileInfo info = new VideoFileInfo();
        info.setPath(file.getAbsolutePath());
        info.setImage(true);
        info.setWidth(64);
        info.setHeight(36);
        MediaClip clip = new MediaClip();
        clip.setAspectRatio(64 / 36.0);
        clip.setFileInfo(info);
        clip.initDuration();
        return clip;
    }

    private ActivityController<VideoEditActivity> openEditor() {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("Key.From.Restore.Action", true);
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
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
        assertTrue(activity.getTimelineSeekBar().getCellItems().size() >= 2);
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
        assertNotEquals(start, played);

        activity.findViewById(R.id.btn_edit_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String paused = text(activity, R.id.tv_current_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(paused, text(activity, R.id.tv_current_time));
    }

    @Test
    public void aMenuItemOpensItsScreenInTheBottomPanelAndBackClosesIt() {
        VideoEditActivity activity = openEditor().get();

        activity.findViewById(R.id.menu_trim).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout);
        assertNotNull(screen);
        assertEquals("com.jalralin.instashot.fragment.video.ImageTrimFragment", screen.getClass().getName());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void leavingSavesTheDraftAndReturnsHome() throws Exception {
        VideoEditActivity activity = openEditor().get();

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        File draft = new File(Preferences.getWorkspacePath(context));
        assertTrue(draft.isFile());
        assertTrue(new String(java.nio.file.Files.readAllBytes(draft.toPath())).contains("a.png"));
    }

    @Test
    public void saveAt720pOpensTheResultScreenThatWritesTheVideo() throws Exception {
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // The device's media store takes the new video's entry (Robolectric's own refuses "video/*").
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new MediaStoreEntries());
        VideoEditActivity activity = openEditor().get();

        activity.findViewById(R.id.btn_edit_save).performClick();
        android.widget.ListView sizes = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        sizes.performItemClick(null, 1, 1);
        com.jalralin.instashot.fragment.VideoResultFragment result = null;
        for (int i = 0; i < 300 && (result == null || !result.isAdded()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            result = (com.jalralin.instashot.fragment.VideoResultFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.full_screen_layout);
        }
        assertNotNull(result);
        android.widget.ProgressBar progress = result.getView().findViewById(R.id.result_progress_bar);
        for (int i = 0; i < 300 && progress.getProgress() < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(100, progress.getProgress());
        File[] saved = new File(com.jalralin.utils.SaveUtils.getMoviesSavePath(context)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp4") && saved[0].length() > 0);
    }

    /** Hands out a row for each insert, as the device's media store does. */
    public static class MediaStoreEntries extends android.content.ContentProvider {
        private long rows;

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return android.content.ContentUris.withAppendedId(uri, ++rows); }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
