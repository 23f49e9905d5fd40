/*
 * Drives the gallery end to end under Robolectric. A fake media store provider lists the test
 * files, the home screen's new-project button opens the editor, and the picker over it adds picks
 * to its cart and confirms them into the shared clip manager. Tests then read the clip list, the
 * player's clips and filters through reflection, and the colours on screen. Since the clip manager
 * and gallery manager are singletons, setUp empties them before each test. Helpers wait by
 * advancing the main looper's clock and, where the code times taps by wall clock, by real sleeps.
 */
package com.jalralin.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.gallery.fragments.GalleryPreviewFragment;
import com.jalralin.gallery.fragments.VideoFileSelectionFragment;
import com.jalralin.gallery.fragments.VideoSelectionFragment;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.GalleryDiscardFragment;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.compositor.CompositeLayer;
import com.jalralin.instashot.compositor.CompositeRequest;
import com.jalralin.instashot.fragment.video.AudioConvertFragment;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.fragment.video.VideoVolumeFragment;
import com.jalralin.instashot.fragment.video.VideoEffectFragment;
import com.jalralin.instashot.fragment.video.VideoSortFragment;
import com.jalralin.instashot.online.store.LocalStoreServer;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.mvp.presenter.VideoPlayer;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GlitchFilter;
import jp.co.cyberagent.android.gpuimage.ClipFilterGroup;

import testutil.EditorHost;
import testutil.Screen;
import testutil.TestMedia;
import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The gallery as the program reaches it: media the device's media store lists, picked from the
 * editor's picker that the home screen's new project opens, and the editor the picks open into.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private Context context;
    /**
     * A Camera folder under the external cache folder, where the test media files are written
     * before they are listed.
     */
    private File camera;
    /**
     * Controller of the editor the test opened, kept so tearDown can destroy it; tests declare a
     * local editor of the same name for the activity itself.
     */
    private ActivityController<VideoEditActivity> editor;

    @Before
    public void setUp() {
        testutil.EditorHost.forgetEarlierTests();
        context = RuntimeEnvironment.getApplication();
        // Every query and insert on the media store authority goes to a fresh MediaStoreRows, so
        // each test starts with empty tables.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreRows());
        camera = new File(context.getExternalCacheDir(), "Camera");
        camera.mkdirs();
        // The gallery's file manager and the clip manager outlive a test, so both are reset here;
        // clips are removed from index 0 until the count reaches zero.
        app.gallery.GalleryFileManager.getInstance(context).reset();
        MediaClipManager clips = MediaClipManager.getInstance(context);
        while (clips.getClipCount() > 0) {
            clips.removeClip(0);
        }
    }

    /**
     * Destroys the editor opened through newProject or EditorHost so its activity does not carry
     * into the next test.
     */
    @After
    public void tearDown() {
        if (editor != null) {
            editor.destroy();
        }
    }

    /**
     * One photo and one 3 s video picked together become two clips. Their order is not fixed, so
     * the test finds which index is the image and expects the video at the other index. Its 3000
     * ms listing becomes 3,000,000 µs of original duration.
     */
    @Test
    public void newProjectPicksAVideoAndAnImageIntoTheEditor() throws Exception {
        addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TestMedia.png(camera, "photo.png", 64, 36), 0);
        File movie = TestMedia.mp4(camera, "movie.mp4", 640, 360, 3000);
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, movie, 3000);
        VideoEditActivity editor = newProjectOfTwoPicks();

        MediaClipManager clips = MediaClipManager.getInstance(context);
        assertEquals(2, editor.getClipCount());
        int image = clips.getClip(0).isImage() ? 0 : 1;
        assertTrue(clips.getClip(image).isImage());
        assertEquals(movie.getAbsolutePath(), clips.getClip(1 - image).getPath());
        assertEquals(3000000L, clips.getClip(1 - image).getOriginalDuration());
        // The timeline has at least one cell per clip, and once the picks are confirmed the picker
        // fragment is no longer attached under its tag.
        assertTrue(editor.getTimelineSeekBar().getCellItems().size() >= 2);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(VideoSelectionFragment.class.getName()));
    }

    /**
     * Picked videos start at volume 1.0. The volume screen opened for clip 0 shows 100 on its seek
     * bar. Mute followed by apply-to-all sets both clips to 0.
     */
    @Test
    public void twoPickedVideosKeepTheirSoundUntilMuted() throws Exception {
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TestMedia.mp4(camera, "a.mp4", 640, 360, 3000), 3000);
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TestMedia.mp4(camera, "b.mp4", 640, 360, 3000), 3000);
        VideoEditActivity editor = newProjectOfTwoPicks();

        MediaClipManager clips = MediaClipManager.getInstance(context);
        assertEquals(1.0f, clips.getClip(0).getVolume(), 0);
        assertEquals(1.0f, clips.getClip(1).getVolume(), 0);
        Bundle args = new Bundle();
        args.putInt("Key.Selected.Clip.Index", 0);
        // The screen reads the clip index from this argument key, so the key must match the one
        // the fragment looks up.
        Fragment volume = Fragment.instantiate(editor, VideoVolumeFragment.class.getName(), args);
        editor.getSupportFragmentManager().beginTransaction().add(R.id.bottom_layout, volume).commitNow();
        assertEquals(100, ((SeekBar) volume.getView().findViewById(R.id.volume_seekbar)).getProgress());
        volume.getView().findViewById(R.id.volume_mute).performClick();
        volume.getView().findViewById(R.id.volume_apply_all).performClick();
        assertEquals(0f, clips.getClip(0).getVolume(), 0);
        assertEquals(0f, clips.getClip(1).getVolume(), 0);
    }

    /**
     * Videos of 3 s and 5 s are picked into a new project, then picked again through Add, giving
     * four clips. Each clip's duration must match its own file: 3 + 5 + 3 + 5 s = 16,000,000 µs in
     * total.
     */
    @Test
    public void videosPickedAgainThroughAddComeInAtTheirLength() throws Exception {
        File a = TestMedia.mp4(camera, "a.mp4", 640, 360, 3000);
        File b = TestMedia.mp4(camera, "b.mp4", 640, 360, 5000);
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, a, 3000);
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, b, 5000);
        VideoEditActivity editor = newProjectOfTwoPicks();

        // The gallery kept both picks when it closed; Add picks them again.
        Thread.sleep(550);
        editor.findViewById(R.id.menu_add_clip).performClick();
        idle(600);
        // pickBoth waits for a cart of two and for four clips, since the two new clips join the
        // two already in the project.
        pickBoth(editor, 4);

        MediaClipManager clips = MediaClipManager.getInstance(context);
        for (int i = 0; i < 4; i++) {
            boolean isA = clips.getClip(i).getPath().equals(a.getAbsolutePath());
            assertEquals(isA ? 3000000L : 5000000L, clips.getClip(i).getDuration());
        }
        assertEquals(16000000L, clips.getTotalDuration());
    }

    /**
     * On the photo tab (tab 1), the photo's cell must show its colour. The selected tab's label is
     * white and the other grey. Back, More and Camera each show their own colour with white words.
     * Switching to the mixed tab (2) must take Camera's white word off the screen.
     */
    @Test
    public void thePhotoTabShowsThePictureUnderReadableTabsAndWordedButtons() throws Exception {
        addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TestMedia.png(camera, "photo.png", 64, 36), 0);
        VideoEditActivity editor = newProject();
        VideoSelectionFragment gallery = picker(editor);
        gallery.selectWallTab(1);
        RecyclerView[] wall = new RecyclerView[1];
        // The photo tab's list is read from the fragment's view, so the lambda stores it in a
        // one-element array to return it from the wait.
        waitUntil(() -> (wall[0] = gallery.getView().findViewById(R.id.image_wall_list_view)) != null
                && wall[0].getChildCount() > 0);
        // The thumbnail is decoded off the main thread.
        waitUntil(() -> new Screen(editor).shows(wall[0].getChildAt(0), 0xFF3366CC));
        Screen screen = new Screen(editor);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) gallery.getView().findViewById(R.id.wallTabLayout)).getChildAt(0);
        assertTrue(screen.shows(tabs.getChildAt(1), Color.WHITE));
        assertTrue(screen.shows(tabs.getChildAt(0), 0xFF9E9E9E));
        // Back and More: the word over each button's own colour.
        View back = gallery.getView().findViewById(R.id.wallBackImageView);
        View more = gallery.getView().findViewById(R.id.moreWallImageView);
        assertTrue(screen.shows(back, 0xFF455A64) && screen.shows(back, Color.WHITE));
        assertTrue(screen.shows(more, 0xFF6A1B9A) && screen.shows(more, Color.WHITE));
        // Camera's word shows with it on the photo tab and goes with it on the mixed tab.
        View camera = gallery.getView().findViewById(R.id.cameraImageView);
        assertTrue(screen.shows(camera, 0xFF00838F) && screen.shows(camera, Color.WHITE));
        gallery.selectWallTab(2);
        assertFalse(new Screen(editor).shows(camera, Color.WHITE));
    }

    /**
     * On the mixed tab a photo has no time strip. The cart's Next button turns from grey to the
     * app colour once a pick is in, and both the single and the remove-all buttons show their
     * colour and white words.
     */
    @Test
    public void aPhotoOfTheMixedTabHasNoTimeStripAndTheCartsRemoveButtonsHaveTheirWords() throws Exception {
        addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TestMedia.png(camera, "photo.png", 64, 36), 0);
        VideoEditActivity editor = newProject();
        VideoSelectionFragment gallery = picker(editor);
        RecyclerView wall = waitForWall(gallery, 1);
        View cell = wall.getChildAt(0);
        waitUntil(() -> new Screen(editor).shows(cell, 0xFF3366CC));
        // The photo without the time strip: its colour under the strip's 40 % black.
        assertFalse(new Screen(editor).shows(cell, 0xFF1F3D7A));
        // Next is grey on the empty cart and in the app's colour once it takes the pick.
        View next = gallery.getView().findViewById(R.id.gallery_cart_confirm);
        assertTrue(new Screen(editor).shows(next, 0xFF4A4A4A));

        tapItem(wall, 0);
        waitUntil(() -> gallery.getCartCount() == 1);
        RecyclerView cart = gallery.getView().findViewById(R.id.gallery_cart_rv);
        waitUntil(() -> cart.getChildCount() == 1);
        Screen screen = new Screen(editor);
        // Both checks on one screen capture: the new colour is shown and the grey one is gone.
        assertTrue(screen.shows(next, 0xFFFE5722) && !screen.shows(next, 0xFF4A4A4A));
        for (View remove : new View[]{cart.getChildAt(0).findViewById(R.id.thumbnail_delete),
                gallery.getView().findViewById(R.id.gallery_delete_all)}) {
            assertTrue(screen.shows(remove, 0xFFF42F56) && screen.shows(remove, Color.WHITE));
        }
    }

    /**
     * A 200 s video opens the import screen instead of joining at once. Moving its start bar to
     * 500 and applying gives a clip that keeps its 200 s original length but starts at 100 s and
     * runs the other 100 s.
     */
    @Test
    public void aLongVideoIsPreTrimmedInTheImportScreenBeforeItJoins() throws Exception {
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TestMedia.mp4(camera, "long.mp4", 640, 360, 200000), 200000);
        VideoEditActivity editor = newProject();
        VideoSelectionFragment gallery = picker(editor);

        tapItem(waitForWall(gallery, 1), 0);
        Fragment[] screen = new Fragment[1];
        waitUntil(() -> (screen[0] = editor.getSupportFragmentManager().findFragmentByTag(VideoImportFragment.class.getName())) != null
                && screen[0].getView() != null
                && screen[0].getView().findViewById(R.id.import_content_layout).getVisibility() == View.VISIBLE);
        SeekBar start = screen[0].getView().findViewById(R.id.import_start_seekbar);
        // The listener is called by hand around setProgress so the screen sees a complete user
        // drag: touch start, a change marked as from the user, then touch stop.
        SeekBar.OnSeekBarChangeListener handle = shadowOf(start).getOnSeekBarChangeListener();
        handle.onStartTrackingTouch(start);
        start.setProgress(500);
        handle.onProgressChanged(start, 500, true);
        handle.onStopTrackingTouch(start);
        idle(600);
        screen[0].getView().findViewById(R.id.import_apply).performClick();
        waitUntil(() -> editor.getSupportFragmentManager().findFragmentByTag(VideoImportFragment.class.getName()) == null);
        // The import screen closes before the pick is confirmed; one clip is expected.
        confirm(gallery, 1);

        MediaClip clip = MediaClipManager.getInstance(context).getClip(0);
        assertEquals(200000000L, clip.getOriginalDuration());
        assertEquals(100000000L, clip.getStartTime());
        assertEquals(100000000L, clip.getCutDuration());
    }

    /**
     * A back press with one pick in the cart shows the discard dialog. Yes finishes the editor and
     * starts MainActivity.
     */
    @Test
    public void backWithAPickAsksToDiscardAndThenReturnsHome() throws Exception {
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TestMedia.mp4(camera, "movie.mp4", 640, 360, 3000), 3000);
        VideoEditActivity editor = newProject();
        tapItem(waitForWall(picker(editor), 1), 0);

        editor.onBackPressed();
        idle(300);
        DialogFragment discard = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(GalleryDiscardFragment.class.getName());
        discard.getDialog().findViewById(R.id.btn_yes).performClick();
        idle(300);

        assertTrue(editor.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A 64-byte .wmv handed back by the system picker is refused with the file-not-supported
     * toast, and nothing reaches the cart.
     */
    @Test
    public void aVideoOfAnUnsupportedFormatFromTheSystemPickerIsRefused() throws Exception {
        File wmv = new File(camera, "old.wmv");
        Files.write(wmv.toPath(), new byte[64]);
        VideoSelectionFragment gallery = picker(newProject());

        // The "more" button's system picker answers request 7 (video) with the file.
        gallery.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wmv)));
        idle(300);

        assertEquals(context.getString(R.string.file_not_support), ShadowToast.getTextOfLatestToast());
        assertEquals(0, gallery.getCartCount());
    }

    /**
     * From the music screen's extract button, the video picker lists the one video that has a
     * sound track. A tap on it and then the extract text add one row to the convert screen.
     */
    @Test
    public void theMusicScreensVideoPickerExtractsTheAudioOfAListedVideo() throws Exception {
        // withSound gives the listed mp4 an audio track, so the picker and the extraction have
        // sound to find.
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, withSound(TestMedia.mp4(camera, "talk.mp4", 640, 360, 4000)), 4000);
        EditorHost host = new EditorHost();
        AudioConvertFragment converted = host.open(AudioConvertFragment.class, null);
        converted.getView().findViewById(R.id.extract_audio_btn).performClick();
        idle(300);
        Fragment picker = host.activity.getSupportFragmentManager().findFragmentByTag(VideoFileSelectionFragment.class.getName());
        RecyclerView videos = picker.getView().findViewById(R.id.recyclerView);
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) videos.getAdapter()).getData().size() == 1 && videos.getChildCount() > 0);

        // The tap is sent as raw down and up events at the row's centre, in the list's
        // coordinates, so the list's own touch handling picks the row.
        View item = videos.findViewHolderForAdapterPosition(0).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        videos.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        videos.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
        Thread.sleep(550);
        picker.getView().findViewById(R.id.text_extract_audio).performClick();

        waitUntil(() -> converted.getRowCount() == 1);
    }

    /**
     * A long press on a wall thumbnail puts GalleryPreviewFragment in the full-screen container,
     * with the video's file Uri as its argument. The preview's texture view must become visible,
     * and an ACTION_UP on the preview layout removes it.
     */
    @Test
    public void holdingAWallVideoPreviewsItOverTheEditorUntilReleased() throws Exception {
        File movie = TestMedia.mp4(camera, "movie.mp4", 640, 360, 3000);
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, movie, 3000);
        VideoEditActivity editor = newProject();
        RecyclerView wall = waitForWall(picker(editor), 1);

        wall.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_thumbnail).performLongClick();
        idle(300);
        Fragment preview = editor.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout);
        assertTrue(preview instanceof GalleryPreviewFragment);
        assertEquals(Uri.fromFile(movie), preview.getArguments().getParcelable("Key.Selected.Uri"));
        waitUntil(() -> preview.getView().findViewById(R.id.textureView).getVisibility() == View.VISIBLE);

        Thread.sleep(550);
        preview.getView().findViewById(R.id.gallery_preview_layout)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(300);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(GalleryPreviewFragment.class.getName()));
    }

    @Test
    @Config(shadows = MediaScanner.class)
    public void aVideoTakenWithTheCameraIsScannedIntoTheCart() throws Exception {
        ComponentName cameraApp = new ComponentName("camera", "camera.Record");
        IntentFilter records = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        records.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(cameraApp, records);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, the public Movies folder lies in the external storage the file provider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        VideoEditActivity editor = newProject();
        VideoSelectionFragment gallery = picker(editor);
        // Tab 0 is the one where the camera button starts a video capture.
        gallery.selectWallTab(0);
        idle(300);

        Thread.sleep(550);
        gallery.getView().findViewById(R.id.cameraImageView).performClick();
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app records into the file behind the provider's "external" root.
        File recorded = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        File take = TestMedia.mp4(camera, "take.mp4", 640, 360, 2000);
        Files.copy(take.toPath(), recorded.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        waitUntil(() -> gallery.getCartCount() == 1);

        // The recording is renamed out of its temporary name before the scanner hears of it.
        assertTrue(!recorded.exists() && MediaScanner.scanned.endsWith(".mp4"));
        // The file the scanner was told of has take.mp4's length, so it is the recording under its
        // new name and not another file.
        assertEquals(take.length(), new File(MediaScanner.scanned).length());
    }

    /**
     * Two 3 s videos make a 6 s project. Play shows the pause text and the red look while playing.
     * After 6000 ms of looper time playback has ended, and the button is back to the play text and
     * green.
     */
    @Test
    public void playShowsItsPlayingLookWhileTheClockRunsAndItsPausedLookAfter() throws Exception {
        VideoEditActivity editor = newProjectOfTwoVideos();
        View play = editor.findViewById(R.id.btn_edit_play);

        play.performClick();
        idle(500);
        assertTrue(editor.isPlaying());
        assertTrue(new Screen(editor).shows(play, 0xFFC62828));
        assertEquals(context.getString(R.string.editor_pause), ((TextView) play).getText().toString());

        idle(6000);
        assertFalse(editor.isPlaying());
        assertTrue(new Screen(editor).shows(play, 0xFF2E7D32));
        assertEquals(context.getString(R.string.editor_play), ((TextView) play).getText().toString());
    }

    /**
     * After the first picks, and again after a third video is added, the player's clip list equals
     * the clip manager's list, one entry per clip. Two taps on the strip's mute area set all three
     * volumes to 0 and then back to 1.
     */
    @Test
    public void thePlayerHoldsEachClipOnceAfterPicksAndAddAndTheStripsMuteReachesThemAll() throws Exception {
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TestMedia.mp4(camera, "c.mp4", 640, 360, 3000), 3000);
        VideoEditActivity editor = newProjectOfTwoVideos();
        MediaClipManager clips = MediaClipManager.getInstance(context);
        assertEquals(clips.getClips(), playerClips(p -> p.mData));

        Thread.sleep(550);
        editor.findViewById(R.id.menu_add_clip).performClick();
        idle(300);
        VideoSelectionFragment gallery = picker(editor);
        // The wall lists a.mp4, b.mp4 and c.mp4 after newProjectOfTwoVideos; item 2 is the third,
        // added on its own.
        tapItem(waitForWall(gallery, 3), 2);
        waitUntil(() -> gallery.getCartCount() == 1);
        confirm(gallery, 3);
        assertEquals(clips.getClips(), playerClips(p -> p.mData));

        // The strip's Mute, placed where the screen draws it, left of the first clip.
        new Screen(editor);
        // The mute area's rectangle is read from the seek bar's private fields, so the tap lands
        // where the bar hit-tests it.
        Rect mute = ReflectionHelpers.getField(ReflectionHelpers.getField(editor.getTimelineSeekBar(), "mMuteLine"), "muteRect");
        tap(editor.getTimelineSeekBar(), mute.centerX(), mute.centerY());
        assertEquals(Arrays.asList(0f, 0f, 0f), playerClips(p -> p.volume));
        tap(editor.getTimelineSeekBar(), mute.centerX(), mute.centerY());
        assertEquals(Arrays.asList(1f, 1f, 1f), playerClips(p -> p.volume));
    }

    /**
     * Three clips of 3, 5 and 4 s are selected by a tap right of the strip's centre, and the sort
     * menu opens their list. Dragging the last row onto the first gives the order 2, 0, 1. The
     * clip manager and the player must both take that order. A long press on the selected clip
     * opens the sort screen again.
     */
    @Test
    public void theSortScreenListsTheClipsAndADragPlusApplyReordersThem() throws Exception {
        EditorHost host = EditorHost.newProject(3000, 5000, 4000);
        // The host's controller is stored in the field so tearDown destroys this editor too.
        this.editor = host.controller;
        VideoEditActivity editor = host.controller.get();
        List<MediaClip> before = new ArrayList<>(MediaClipManager.getInstance(context).getClips());
        TimelineSeekBar strip = editor.getTimelineSeekBar();
        float x = strip.getWidth() / 2f + 20, y = strip.getHeight() / 2f;
        tap(strip, x, y);
        editor.findViewById(R.id.clip_menu_sort).performClick();
        idle(300);
        RecyclerView list = sortList(editor, before);

        // A long press lifts the last clip; dragged a pixel past the first one's start (let go
        // there at once, as the list would scroll at its edge), it takes the first place.
        View first = list.getChildAt(0), last = list.getChildAt(2);
        // from is the last row's centre. Moving it by the gap between the two rows' left edges
        // puts it over the first row's centre, and the final point one pixel short of that ends
        // the drag.
        float from = (last.getLeft() + last.getRight()) / 2f, to = from + first.getLeft() - last.getLeft();
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, from, list.getHeight() / 2f);
        // 700 ms of looper time with the finger down is long enough for the long press that lifts
        // the row.
        idle(700);
        // Ten moves of a tenth of the distance each, 16 ms apart, let the drag follow the finger
        // step by step rather than jump.
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, down, from + (to - from) * i / 10, list.getHeight() / 2f);
            idle(16);
        }
        touch(list, MotionEvent.ACTION_MOVE, down, to - 1, list.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, down, to - 1, list.getHeight() / 2f);
        idle(300);
        editor.findViewById(R.id.sort_apply).performClick();
        idle(300);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(VideoSortFragment.class.getName()));
        List<MediaClip> after = Arrays.asList(before.get(2), before.get(0), before.get(1));
        assertEquals(after, MediaClipManager.getInstance(context).getClips());
        host.assertPlayerHoldsTheProject();
        VideoPlayer.getInstance().seekTo(0);
        idle(300);

        // A long press on the strip's selected clip opens the screen too.
        tap(strip, x, y);
        down = SystemClock.uptimeMillis();
        touch(strip, MotionEvent.ACTION_DOWN, down, x, y);
        // 800 ms between down and up makes this a long press on the strip rather than a tap.
        idle(800);
        touch(strip, MotionEvent.ACTION_UP, down, x, y);
        idle(500);
        sortList(editor, after);
    }

    /**
     * With playback at 1 s, the first effect is held for 2000 ms of looper time, so it covers
     * about 1 s to 3 s. The frame at 2 s of clip 0 must end its filter chain with GlitchFilter.
     * The frame at 5 s, in clip 1, must have none.
     */
    @Test
    public void anEffectHeldForTwoSecondsFromOneIsDrawnOnlyOnItsOwnFrames() throws Exception {
        // The local store server is closed by try-with-resources when the test ends, even on
        // failure.
        try (LocalStoreServer store = EditorHost.store()) {
            VideoEditActivity editor = newProjectOfTwoVideos();
            VideoPlayer.getInstance().seekTo(1_000_000L);
            idle(300);
            editor.findViewById(R.id.menu_effect).performClick();
            idle(600);
            Fragment screen = editor.getSupportFragmentManager().findFragmentByTag(VideoEffectFragment.class.getName());
            RecyclerView effects = screen.requireView().findViewById(R.id.effect_list);
            waitUntil(() -> effects.getChildCount() > 0);

            View glitch = effects.findViewHolderForAdapterPosition(0).itemView;
            glitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            idle(2000);
            glitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

            MediaClipManager clips = MediaClipManager.getInstance(context);
            assertTrue(frameFilters(5_000_000L, clips.getClip(1)).stream().noneMatch(f -> f instanceof GlitchFilter));
            List<?> atTwo = frameFilters(2_000_000L, clips.getClip(0));
            assertTrue(atTwo.get(atTwo.size() - 1) instanceof GlitchFilter);
        }
    }

    /** A new project of two 3 s videos, a.mp4 and b.mp4, picked from the wall. */
    private VideoEditActivity newProjectOfTwoVideos() throws Exception {
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TestMedia.mp4(camera, "a.mp4", 640, 360, 3000), 3000);
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TestMedia.mp4(camera, "b.mp4", 640, 360, 3000), 3000);
        return newProjectOfTwoPicks();
    }

    /** What the player holds for each of its clips, in its order. */
    private static <T> List<T> playerClips(java.util.function.Function<VideoClipProperty, T> of) {
        List<?> held = ReflectionHelpers.getField(ReflectionHelpers.getField(VideoPlayer.getInstance(), "player"), "clips");
        List<T> result = new ArrayList<>();
        for (Object clip : held) {
            result.add(of.apply(ReflectionHelpers.getField(clip, "property")));
        }
        return result;
    }

    /** The sort screen's list, whose rows name the clips in their order, readable on its dark panel. */
    private static RecyclerView sortList(VideoEditActivity editor, List<MediaClip> clips) {
        Fragment sort = editor.getSupportFragmentManager().findFragmentByTag(VideoSortFragment.class.getName());
        RecyclerView list = sort.requireView().findViewById(R.id.sort_clip_list);
        assertEquals(clips.size(), list.getChildCount());
        for (int i = 0; i < clips.size(); i++) {
            assertEquals(clips.get(i).getFileName(), ((TextView) list.getChildAt(i)).getText().toString());
        }
        assertTrue(new Screen(editor).shows(list, Color.WHITE));
        return list;
    }

    /** The filters the player's GL thread chains for the clip's frame at the time. */
    private static List<?> frameFilters(long timeUs, MediaClip clip) {
        CompositeRequest request = new CompositeRequest();
        request.timestamp = timeUs;
        request.primaryLayer = new CompositeLayer();
        request.primaryLayer.clip = clip;
        request.primaryLayer.bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        VideoPlayer player = VideoPlayer.getInstance();
        player.seekTo(timeUs);
        player.onFrameAvailable(request, true);
        player.setSize(360, 640);
        Map<MediaClip, ClipFilterGroup> chains = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "frameComposer"), "clipFilters");
        return chains.get(clip).getFilters();
    }

    /** A single tap, confirmed once the double-tap wait is over. */
    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, x, y);
        touch(view, MotionEvent.ACTION_UP, down, x, y);
        idle(500);
    }

    /**
     * Each event is stamped with the gesture's down time and the current uptime, then recycled
     * after dispatch because obtain takes it from the shared pool.
     */
    private static void touch(View view, int action, long downTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Opens the editor the way the app does: the intent that the home screen's new-project button
     * starts is replayed into a fresh VideoEditActivity. The controller is kept for tearDown.
     */
    private VideoEditActivity newProject() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_new_project).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        idle(300);
        return editor.get();
    }

    /** A new project of the two media the wall lists, both tapped and confirmed. */
    private VideoEditActivity newProjectOfTwoPicks() throws Exception {
        VideoEditActivity editor = newProject();
        pickBoth(editor, 2);
        return editor;
    }

    /** The gallery over the editor: both media of its wall tapped and confirmed, the project then of clips clips. */
    private void pickBoth(VideoEditActivity editor, int clips) throws Exception {
        VideoSelectionFragment gallery = picker(editor);
        RecyclerView wall = waitForWall(gallery, 2);
        tapItem(wall, 0);
        tapItem(wall, 1);
        waitUntil(() -> gallery.getCartCount() == 2);
        confirm(gallery, clips);
    }

    /**
     * Finds the picker in the full-screen container, failing if it is not there, and switches it
     * to tab 2, the mixed wall the tap helpers read.
     */
    private VideoSelectionFragment picker(VideoEditActivity editor) {
        VideoSelectionFragment gallery = (VideoSelectionFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.full_screen_layout);
        assertNotNull(gallery);
        gallery.selectWallTab(2);
        return gallery;
    }

    /**
     * Waits until the clip manager holds the expected count and then lets the looper run 300 ms
     * more.
     */
    private void confirm(VideoSelectionFragment gallery, int clips) throws Exception {
        Thread.sleep(550);
        gallery.getView().findViewById(R.id.gallery_cart_confirm).performClick();
        waitUntil(() -> MediaClipManager.getInstance(context).getClipCount() == clips);
        idle(300);
    }

    /**
     * Searches the picker's child pages for a visible one whose video wall adapter has at least
     * the given number of items. If several match, the last one checked is returned. The wait
     * fails if none matches in time.
     */
    private RecyclerView waitForWall(VideoSelectionFragment gallery, int items) throws Exception {
        RecyclerView[] wall = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment page : gallery.getChildFragmentManager().getFragments()) {
                View list = page.getView() == null ? null : page.getView().findViewById(R.id.video_wall_list_view);
                if (page.isVisible() && list != null
                        && ((BaseQuickAdapter<?, ?>) ((RecyclerView) list).getAdapter()).getData().size() >= items) {
                    wall[0] = (RecyclerView) list;
                }
            }
            return wall[0] != null;
        });
        return wall[0];
    }

    private void tapItem(RecyclerView wall, int position) throws Exception {
        Thread.sleep(250); // taps closer than 200 ms (wall clock) are ignored as too fast
        // The real sleep covers the wall-clock check; the 100 ms idle lets posted work run before
        // the click.
        idle(100);
        wall.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_thumbnail).performClick();
        idle(600);
    }

    /**
     * Inserts one row into the given media store table. BUCKET_ID is the hash of the parent path,
     * so files of one folder share a bucket. DATE_ADDED is in seconds and DURATION in
     * milliseconds. The returned Uri ends in the row's id.
     */
    private static Uri addToMediaStore(Uri table, File file, long durationMs) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.TITLE, file.getName());
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.BUCKET_ID, file.getParent().hashCode());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.MediaColumns.DURATION, durationMs);
        row.put(MediaStore.MediaColumns.ORIENTATION, 0);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
    }

    /** The video with an AAC sound track added to its movie box, its sample data after it. */
    private static File withSound(File video) throws Exception {
        byte[] bytes = Files.readAllBytes(video.toPath());
        // The first four bytes are the ftyp box's big-endian size, used as the offset where the
        // following box starts.
        int ftyp = ByteBuffer.wrap(bytes).getInt(0);
        byte[] mp4a = new byte[28];
        mp4a[17] = 2;
        mp4a[19] = 16;
        ByteBuffer.wrap(mp4a).putInt(24, 44100 << 16);
        byte[] hdlr = new byte[25];
        System.arraycopy("soun".getBytes(), 0, hdlr, 8, 4);
        // stsd and stco bodies begin with four bytes of version and flags, followed by an entry
        // count of 1.
        byte[] stsd = box("stsd", ByteBuffer.allocate(8).putInt(4, 1).array(), box("mp4a", mp4a));
        byte[] stco = box("stco", ByteBuffer.allocate(12).putInt(4, 1).putInt(8, bytes.length + 1000).array());
        // In the ISO base media mdhd layout, offset 12 holds the timescale and offset 16 the
        // duration: 4000 at 1000 per second is 4 s, the length of talk.mp4.
        byte[] mdhd = box("mdhd", ByteBuffer.allocate(24).putInt(12, 1000).putInt(16, 4000).array());
        byte[] trak = box("trak", box("tkhd", new byte[84]), box("mdia", mdhd, box("hdlr", hdlr),
                box("minf", box("stbl", stsd, stco))));
        // Everything after the ftyp box and the next box's 8-byte header becomes the new moov's
        // body, with the new trak after it.
        byte[] moov = box("moov", Arrays.copyOfRange(bytes, ftyp + 8, bytes.length), trak);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes, 0, ftyp);
            out.write(moov);
            out.write(box("mdat", new byte[1200 - moov.length - ftyp]));
        }
        return video;
    }

    /**
     * Builds a box as a 4-byte big-endian size covering the 8-byte header plus the body, then the
     * 4-byte type, then the parts joined in order.
     */
    private static byte[] box(String type, byte[]... parts) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part);
        }
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size()).put(type.getBytes()).put(body.toByteArray()).array();
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Tries up to 300 times, each with a 10 ms real sleep and 20 ms of looper time, so about 3 s
     * real and 6 s looper at most. The final assert checks the condition once more and fails the
     * test if it still does not hold.
     */
    private static void waitUntil(Condition condition) throws Exception {
        for (int i = 0; i < 300 && !condition.holds(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        assertTrue(condition.holds());
    }

    /**
     * Advances the main looper's clock by the given time, running every task due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The device's media scanner: a scanned video joins the media store and its row's Uri is answered. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Path of the last file scanned, left for the test to read; it is static because the
         * shadowed method is static.
         */
        static String scanned;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener done) {
            // Only the first path is handled. It is listed as a 2000 ms video, and the listener
            // gets that row's Uri at once, on the calling thread.
            scanned = paths[0];
            done.onScanCompleted(scanned, addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(scanned), 2000));
        }
    }

    /** The device's media store: rows inserted into a table are listed by queries on it. */
    public static class MediaStoreRows extends ContentProvider {
        private final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
            // Ids start at 1 and follow the table's size, so the Uri returned below carries the id
            // just stored.
            values.put(MediaStore.MediaColumns._ID, (long) rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean one = uri.getLastPathSegment().matches("\\d+");
            String table = one ? uri.getPath().substring(0, uri.getPath().lastIndexOf('/')) : uri.getPath();
            for (ContentValues row : tables.getOrDefault(table, new ArrayList<>())) {
                if (one && row.getAsLong(MediaStore.MediaColumns._ID) != ContentUris.parseId(uri)) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column the row does not hold comes back as null in the cursor.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }
}
