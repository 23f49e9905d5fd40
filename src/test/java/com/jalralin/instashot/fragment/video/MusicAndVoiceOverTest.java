/*
 * Drives the editor's music, sound-effect and voice-over screens end to end, over a project built
 * by EditorHost. Each test opens a screen from the audio menu, from a tap on the timeline strip or
 * from a clip's own menu, picks or records a track, then checks the AudioClip list, the timeline
 * cells, the colours drawn on the Screen and the player's own audio list. Singletons carry state
 * from one test to the next: AudioClipManager, VideoPlayer, sticky EventBus events and the music
 * Room stores. setUp resets these, and tearDown detaches the editor from EventBus. Songs arrive by
 * a posted sticky EntityLabel, the fake MediaStore provider, a system-picker result or the
 * LocalStoreServer from host.store(), and background work is waited out by waitFor.
 */
package com.jalralin.instashot.fragment.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testutil.TestMedia.box;
import static testutil.TestMedia.concat;
import static testutil.TestMedia.ints;
import static testutil.TestMedia.timed;
import static org.robolectric.Shadows.shadowOf;
import static testutil.EditorHost.drag;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;

import com.jalralin.event.EntityLabel;
import com.jalralin.gallery.fragments.VideoFileSelectionFragment;
import com.jalralin.gallery.fragments.VideoSelectionFragment;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.WaveformCache;
import com.jalralin.instashot.online.store.LocalStoreServer;
import com.jalralin.instashot.player.AudioClipProperty;
import com.jalralin.instashot.widget.AudioSecondaryMenuRv;
import com.jalralin.mvp.presenter.EffectWallPresenter;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.room.AlbumDatabase;
import com.jalralin.room.AlbumStore;
import com.jalralin.room.ConvertAudioDatabase;
import com.jalralin.room.ConvertAudioStore;
import com.jalralin.room.RecentAlbumDatabase;
import com.jalralin.room.RecentAlbumStore;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.layouts.TimelinePanel;
import com.jalralin.utils.TimeFormatUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.jalralin.instashot.online.store.LocalStoreServer;

import pub.devrel.easypermissions.RationalFullFragment;
import testutil.EditorHost;
import testutil.Screen;
import testutil.TestMedia;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The music, voice-over and audio clip screens, opened from the editor (VideoEditActivity) over a
 * project of one 10 s video; "Use" reaches the editor, which puts the clip on the timeline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicAndVoiceOverTest.FrameDelayShadow.class)
public class MusicAndVoiceOverTest {
    /**
     * One second in the clips' time unit, microseconds: a 6_000 ms audio track gives getDuration()
     * == 6 * S, and 3 * S / 10 seeks the playhead to 0.3 s.
     */
    private static final long S = 1_000_000L;
    private Application context;
    /**
     * The editor under test, set up fresh in setUp; tests that need the home screen's New project
     * path replace it through EditorHost.newProject.
     */
    private EditorHost host;

    /** The device's MediaStore audio table. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so every provider instance that buildContentProvider creates serves the same
         * rows; insert appends here and query reads from here.
         */
        static final List<ContentValues> ROWS = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Returns one cursor row per stored row, in insertion order, with exactly the requested
         * projection columns; selection, arguments and sort order are ignored, and a column the
         * row lacks reads as null.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : ROWS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * The returned uri ends with the new row count, so the first insert into the audio table
         * gives .../1.
         */
        public Uri insert(Uri uri, ContentValues values) {
            ROWS.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(ROWS.size()));
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates change nothing and report zero rows affected.
         */
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Robolectric 4.18 binds Choreographer.getFrameDelay() to its shadow's getter of the same name,
     * which returns a Duration, and fails; this answers ValueAnimator.getFrameDelay() in its place.
     */
    @Implements(ValueAnimator.class)
    public static class FrameDelayShadow extends ShadowValueAnimator {
        @Implementation
        protected static long getFrameDelay() {
            // Duration.toMillis truncates, so a frame delay of 16.6 ms would be reported as 16.
            return ShadowChoreographer.getFrameDelay().toMillis();
        }
    }

    @Before
    public void setUp() throws Exception {
        // The order here matters: stale sticky songs, store instances and audio clips are all
        // cleared before the editor is built, so the new editor starts from none of them.
        context = RuntimeEnvironment.getApplication();
        // Sticky events outlive a test; without this, a song that an earlier test posted would
        // reach this test's music screen as soon as it subscribes.
        EventBus.getDefault().removeAllStickyEvents();
        restartStores();
        // The loop walks a copy, so it is unaffected if getClips returns the manager's own list,
        // which removeClip changes.
        for (AudioClip clip : new ArrayList<>(AudioClipManager.getInstance(context).getClips())) {
            AudioClipManager.getInstance(context).removeClip(clip);
        }
        host = new EditorHost();
        // One 10 s video, the project that every test works over unless it builds its own.
        host.project(1, 10);
        // VideoPlayer is a singleton and keeps the playhead from the previous test; the audio
        // tests place clips at the playhead and expect it at 0.
        VideoPlayer.getInstance().seekTo(0);
        idle();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Else this editor would still take the screens and "Use" events of the next test.
        EventBus.getDefault().unregister(host.activity);
        // The music screens look their rows up in the favourites database off the main thread; the
        // lookups end before Robolectric closes the database after the test.
        Thread.sleep(300);
    }

    /** The music entry of the audio menu that the editor's R.id.menu_music shows. */
    private AudioSelectionFragment openMusic() {
        // Returns null when the editor refuses to show the screen, as it does with the playhead at
        // the video's end.
        host.activity.findViewById(R.id.audio_menu_music).performClick();
        idle();
        return (AudioSelectionFragment) host.activity.getSupportFragmentManager()
                .findFragmentByTag(AudioSelectionFragment.class.getName());
    }

    /**
     * Clicks the tab, then looks its fragment up by class name in the music screen's child
     * manager; the result is null if that tab's fragment was not added.
     */
    private Fragment tab(AudioSelectionFragment selection, int tabId, Class<?> cls) {
        selection.getView().findViewById(tabId).performClick();
        idle();
        return selection.getChildFragmentManager().findFragmentByTag(cls.getName());
    }

    @Test
    public void theMusicScreensBackShowsItsWordOnItsOwnColourBesideTabsThatShowTheChosenOne() {
        // The back word is checked for two colours, its fill and its text, while the tabs are told
        // apart by colour: the album tab is drawn differently from the local one.
        View view = openMusic().requireView();
        TextView back = view.findViewById(R.id.btn_back);
        Screen screen = new Screen(host.activity);

        assertEquals(context.getString(R.string.editor_back), back.getText().toString());
        assertTrue(screen.shows(back, 0xFF455A64) && screen.shows(back, Color.WHITE));
        assertTrue(screen.shows(view.findViewById(R.id.tab_album), 0xFFFE5722));
        assertTrue(screen.shows(view.findViewById(R.id.tab_local), Color.WHITE));
        // A click on back must close the screen.
        back.performClick();
        assertFalse(host.isShown(AudioSelectionFragment.class));
    }

    @Test
    public void aTrackOfTheDeviceIsUsedTrimmedFadedAndSetToHalfVolume() throws Exception {
        // At 10 s, the video's end, the music screen must not open and a toast must say why.
        VideoPlayer.getInstance().seekTo(10 * S);
        idle();
        assertNull("no music where the video ends", openMusic());
        assertEquals(context.getString(R.string.can_not_add_item), ShadowToast.getTextOfLatestToast());
        VideoPlayer.getInstance().seekTo(0);
        idle();

        // A 6 s audio-only file, with no video track because videoMs is -1.
        File song = mp4("song.m4a", -1, 6_000);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore.AUTHORITY makes the resolver's queries for device audio
        // reach MediaProvider's rows.
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, song.getPath());
        // MediaStore keeps DATE_MODIFIED in seconds, so the current time in milliseconds is
        // divided by 1000.
        row.put(MediaStore.Audio.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.Audio.Media.DURATION, 6_000L);
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.m4a");
        row.put(MediaStore.Audio.Media.ARTIST, "artist");
        row.put(MediaStore.Audio.Media.ALBUM, "album");
        row.put(MediaStore.Audio.Media.ALBUM_ID, 1L);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);

        // With these two preferences the screen opens showing AudioLocalFragment, which is looked
        // up below without a tab click.
        Preferences.setAudioTab(context, 1);
        Preferences.setMusicTab(context, 0);
        AudioSelectionFragment selection = openMusic();
        AudioLocalFragment local = (AudioLocalFragment) selection.getChildFragmentManager()
                .findFragmentByTag(AudioLocalFragment.class.getName());
        // The device list loads off the main thread, so the single inserted row is waited for.
        waitFor(() -> local.getRowCount() == 1);
        clickRow(local, 0);
        // The row shows its DURATION of 6_000 ms as 0:06.
        assertEquals("0:06", ((TextView) row(local, 0).findViewById(R.id.music_duration)).getText().toString());
        waitFor(() -> selection.getCurrentClip() != null);
        selection.getView().findViewById(R.id.btn_use_audio).performClick();
        // idleFor advances the looper clock, so the screen's delayed close and the editor's
        // insertion of the clip both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertFalse(host.isShown(AudioSelectionFragment.class));
        AudioClip clip = AudioClipManager.getInstance(context).getClip(0);
        // The whole 6 s track, placed at the playhead at 0.
        assertEquals(6 * S, clip.getDuration());
        assertEquals(0, clip.getStartTime());
        TimelinePanel panel = host.activity.findViewById(R.id.timeline_panel);
        RecyclerView audioRow = panel.getChildAt(0).findViewById(R.id.recycler_line_list);
        assertEquals(1, audioRow.getAdapter().getItemCount());
        // The timeline cell is exactly as wide as durationToPixels gives for the clip's 6 s.
        assertEquals((int) TimelineLayout.durationToPixels(6 * S),
                audioRow.getChildAt(0).findViewById(R.id.track_item).getLayoutParams().width);

        Bundle args = new Bundle();
        // Index 0 names the clip just added to the audio panels opened below.
        args.putInt("Key.Selected.Music.Index", 0);
        VideoAudioTrimFragment trim = host.open(VideoAudioTrimFragment.class, args);
        View apply = trim.getView().findViewById(R.id.btn_apply);
        Screen drawn = new Screen(host.activity);
        assertTrue(drawn.shows(apply, 0xFF2E7D32) && drawn.shows(apply, Color.WHITE));
        View bar = trim.getView().findViewById(R.id.audio_cut_seekbar);
        // A 1000 px bar turns the x of each touch into a fraction of the clip: the start handle
        // dragged from 0 to 250 cuts off a quarter of 6 s, so cutStartTime becomes 1.5 s and 4.5 s
        // are left.
        bar.layout(0, 0, 1000, 100);
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_MOVE, 250);
        touch(bar, MotionEvent.ACTION_UP, 250);
        apply.performClick();
        idle();
        assertEquals(1500_000, clip.cutStartTime);
        assertEquals(4500_000, clip.getDuration());

        VideoAudioFadeFragment fade = host.open(VideoAudioFadeFragment.class, args);
        SeekBar fadeIn = fade.getView().findViewById(R.id.first_seekbar);
        assertEquals("steps of 0.1 s over the clip's 4.5 s", 45, fadeIn.getMax());
        // 20 steps of 0.1 s gives a fade-in of 2 s, which is 2 * S.
        drag(fadeIn, 20);
        fade.getView().findViewById(R.id.btn_apply).performClick();
        idle();
        assertEquals(2 * S, clip.fadeInDuration);

        VideoAudioVolumeFragment volume = host.open(VideoAudioVolumeFragment.class, args);
        SeekBar percent = volume.getView().findViewById(R.id.first_seekbar);
        assertEquals(100, percent.getMax());
        // 50 out of a maximum of 100 gives a volume of 0.5.
        drag(percent, 50);
        volume.getView().findViewById(R.id.btn_apply).performClick();
        idle();
        assertEquals(0.5f, clip.volume, 0.001f);
    }

    @Test
    public void aFavouriteIsStillThereAfterTheStoreRestarts() throws Exception {
        FavoriteAlbum song = new FavoriteAlbum();
        // A 3 s audio-only file stands for the favourite's track; name and duration are what the
        // favourites row would show.
        song.filePath = mp4("fav.m4a", -1, 3_000).getPath();
        song.name = "fav";
        song.duration = "0:03";
        AudioSelectionFragment selection = openMusic();
        // The sticky post hands the song to the open screen as the current song, as if it had been
        // picked in a list.
        EventBus.getDefault().postSticky(new EntityLabel(song, "test"));
        idle();
        selection.getView().findViewById(R.id.btn_favorite).performClick();
        String added = context.getString(R.string.insert_audio_favorite);
        waitFor(() -> added.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Thread.sleep(300); // as in tearDown: the screen's icon lookup off the main thread ends before the stores close
        idle();
        // New store instances read the favourite back from the database, so the row counted below
        // comes from storage and not from memory.
        restartStores();
        AudioFavoriteFragment favorites = (AudioFavoriteFragment) tab(selection, R.id.tab_favorite, AudioFavoriteFragment.class);
        waitFor(() -> favorites.getRowCount() == 1);
    }

    @Test
    public void theAudioOfAVideoIsExtractedAndListed() throws Exception {
        // The convert tab's extract button opens the video picker, which is looked up by its tag
        // below.
        AudioConvertFragment converted = (AudioConvertFragment) tab(openMusic(), R.id.tab_convert, AudioConvertFragment.class);
        converted.getView().findViewById(R.id.extract_audio_btn).performClick();
        idle();
        // The video picker's "more" button asks the system for a video (request 7); its answer:
        host.activity.getSupportFragmentManager().findFragmentByTag(VideoFileSelectionFragment.class.getName())
                .onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4("clip.mp4", 4_000, 4_000))));
        waitFor(() -> converted.getRowCount() == 1);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void aTapOnTheStripsAudioLineShowsTheAudioMenuWhoseScreensOpenAndBackBringsTheEditorsMenusBack() throws Exception {
        // With the microphone already allowed, record opens VideoRecordFragment directly instead
        // of the explanation screen.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        int[] entries = {R.id.audio_menu_music, R.id.audio_menu_effects, R.id.audio_menu_record};
        Class<?>[] screens = {AudioSelectionFragment.class, EffectWallFragment.class, VideoRecordFragment.class};
        // entries[i] and screens[i] pair each audio menu entry with the screen it opens.
        for (int i = 0; i < entries.length; i++) {
            tapOnTheStripsAudioLine();
            assertTrue(host.activity.findViewById(R.id.audio_menu).isShown());
            // The audio menu takes the main menu's place rather than sitting above it.
            assertFalse(host.activity.findViewById(R.id.main_menu).isShown());
            host.activity.findViewById(entries[i]).performClick();
            idle();
            assertTrue(host.isShown(screens[i]));
            host.activity.onBackPressed();
            // The delayed close needs looper time; after it, the main menu and the save button
            // must both be back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertFalse(host.isShown(screens[i]));
            assertTrue(host.activity.findViewById(R.id.main_menu).isShown());
            assertTrue(host.activity.findViewById(R.id.btn_edit_save).isShown());
        }
    }

    /** A tap on the strip's audio line, past the strip's tap throttle. */
    private void tapOnTheStripsAudioLine() throws InterruptedException {
        View strip = ((VideoEditActivity) host.activity).getTimelineSeekBar();
        // A real sleep advances the wall clock; audioMenu passes the main menu's throttle with
        // idleFor instead.
        Thread.sleep(550);
        // The Screen is built and then discarded, so only its effect on the window matters here,
        // and that happens before the strip's width is read.
        new Screen(host.activity);
        // 60 dp in pixels; under the xhdpi qualifier that these tests use, density is 2, so lineY
        // is 120 px.
        float lineY = 60 * context.getResources().getDisplayMetrics().density;
        // One down time shared by both events makes them a single gesture.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // 20 px right of the strip's centre.
            strip.dispatchTouchEvent(MotionEvent.obtain(down, down, action, strip.getWidth() / 2f + 20, lineY, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The audio menu, shown by the main menu's Music (path 0) or a tap on the strip's audio line (path 1). */
    private void audioMenu(int path) throws InterruptedException {
        if (path == 0) {
            // Looper time, not wall time, passes this throttle, so idleFor is enough.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the menu's tap throttle
            host.activity.findViewById(R.id.menu_music).performClick();
            idle();
        } else {
            tapOnTheStripsAudioLine();
        }
        assertTrue(host.activity.findViewById(R.id.audio_menu).isShown());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void aClipTappedWhileTheAudioMenuIsUpShowsTheClipMenuAloneAndBackBringsTheMainMenu() throws Exception {
        // A project built by EditorHost.newProject, replacing the one built in setUp.
        host = EditorHost.newProject(4000, 3000);
        View preview = host.activity.findViewById(R.id.video_view_layout);
        new Screen(host.activity);
        // The preview's laid-out height, the reference for each check of its size below.
        int height = preview.getHeight();
        // Both paths to the audio menu are tried: path 0 through the main menu's Music, path 1
        // through a tap on the strip's audio line.
        for (int path = 0; path < 2; path++) {
            audioMenu(path);
            Thread.sleep(550); // past the strip's tap throttle
            View strip = ((VideoEditActivity) host.activity).getTimelineSeekBar();
            // A tap on the strip selects the video clip, which brings up the clip menu with its
            // trim entry.
            EditorHost.tap(strip, strip);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            new Screen(host.activity);
            assertTrue(host.activity.findViewById(R.id.clip_menu_trim).isShown());
            assertFalse(host.activity.findViewById(R.id.audio_menu).isShown());
            assertFalse(host.activity.findViewById(R.id.main_menu).isShown());
            assertTrue(host.activity.findViewById(R.id.btn_edit_save).isShown());
            // The menus swap places without resizing the preview.
            assertEquals(height, preview.getHeight());
            host.activity.onBackPressed();
            idle();
            new Screen(host.activity);
            assertTrue(host.activity.findViewById(R.id.main_menu).isShown());
            assertFalse(host.activity.findViewById(R.id.clip_menu_trim).isShown());
            assertEquals(height, preview.getHeight());
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void backFromASongsMenuReachedFromTheAudioMenuBringsTheMainMenuAndTheTopBar() throws Exception {
        // The project comes from the home screen's New project, so the editor is the one
        // EditorHost.newProject builds.
        newProject();
        // The store server is needed only while the track is fetched, so it is closed straight
        // after.
        try (AutoCloseable store = host.store()) {
            useMorningWalk();
        }
        for (int path = 0; path < 2; path++) {
            // Using a song leaves its menu up; this back takes it down before the audio menu is
            // reached, and in the second round it takes down the menu brought by the previous
            // round's last tap.
            host.activity.onBackPressed(); // the song's menu, shown as it is added or tapped
            idle();
            audioMenu(path);
            tapOnAudioRow(0);
            // The song's own menu must show even when the audio menu was up.
            assertEquals(View.VISIBLE, host.activity.findViewById(R.id.audio_secondary_menu).getVisibility());
            host.activity.onBackPressed();
            idle();
            assertTrue(host.activity.findViewById(R.id.main_menu).isShown());
            assertTrue(host.activity.findViewById(R.id.btn_edit_save).isShown());
            // Brings the song's menu back, so the next round starts as the first did.
            tapOnAudioRow(0);
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void theAudioMenuThatTheMainMenusMusicShowsTakesItsPlaceAndThePreviewKeepsItsSize() throws Exception {
        // The height is read after a Screen lays the window out, and read again after the audio
        // menu shows.
        View preview = host.activity.findViewById(R.id.video_view_layout);
        new Screen(host.activity);
        int height = preview.getHeight();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the menu's tap throttle
        host.activity.findViewById(R.id.menu_music).performClick();
        idle();
        new Screen(host.activity);
        assertTrue(host.activity.findViewById(R.id.audio_menu).isShown());
        assertEquals(height, preview.getHeight());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void aVoiceOverInTheMenuRowsPlaceShowsTheTakesRunningTimeTakesItsLengthAndReadsRecordAgain() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, a WAV is no image
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Path 0 here is the main menu's Music button.
        audioMenu(0);
        host.activity.findViewById(R.id.audio_menu_record).performClick();
        idle();
        VideoRecordFragment record = (VideoRecordFragment) host.activity.getSupportFragmentManager()
                .findFragmentByTag(VideoRecordFragment.class.getName());
        // Cancel and Apply: each word on its own colour.
        View cancel = record.getView().findViewById(R.id.btn_cancel);
        View apply = record.getView().findViewById(R.id.btn_apply);
        Screen screen = new Screen(host.activity);
        assertTrue(screen.shows(cancel, 0xFF455A64) && screen.shows(cancel, Color.WHITE));
        assertTrue(screen.shows(apply, 0xFF2E7D32) && screen.shows(apply, Color.WHITE));
        // At the window's foot over the menu row, below the strip.
        int[] bar = new int[2];
        int[] strip = new int[2];
        int[] menuRow = new int[2];
        record.getView().getLocationInWindow(bar);
        host.activity.findViewById(R.id.timeline_seekbar).getLocationInWindow(strip);
        ((View) host.activity.findViewById(R.id.main_menu).getParent()).getLocationInWindow(menuRow);
        // The record panel's bottom edge sits on the window's bottom edge.
        assertEquals(host.activity.getWindow().getDecorView().getHeight(), bar[1] + record.getView().getHeight());
        // Its top lies between the strip's bottom and the top of the menu row.
        assertTrue(bar[1] >= strip[1] + host.activity.findViewById(R.id.timeline_seekbar).getHeight() && bar[1] <= menuRow[1]);
        TextView button = record.getView().findViewById(R.id.btn_record);
        TextView time = host.activity.findViewById(R.id.tv_current_time);
        // Cleared so that the toast count below covers the take alone.
        ShadowToast.reset();
        button.performClick();
        // 1.2 s of looper time into the take, so the button reads a running time beginning 0:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The take's running time on the button; the editor's time row follows the take, with no toast.
        assertTrue(button.getText().toString().startsWith("0:01."));
        assertEquals(TimeFormatUtils.formatClipTime(VideoPlayer.getInstance().getCurrentPosition()), time.getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());
        // The take stops after 1200 + 800 ms, so its clip is checked for 2 s, within 0.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        VideoPlayer.getInstance().pause();
        button.performClick();
        // The clip is added once the take has been stopped.
        waitFor(() -> AudioClipManager.getInstance(context).getClipCount() == 1);
        AudioClip take = AudioClipManager.getInstance(context).getClip(0);
        // The take is added as a clip of type 2.
        assertEquals(2, take.clipType);
        assertEquals(2 * S, take.getDuration(), 100_000);
        assertEquals(context.getString(R.string.audio_record_start), button.getText().toString());
        // Back with a take asks first; the positive button discards it, leaving no clips.
        host.activity.onBackPressed(); // asks before the take goes
        idle();
        androidx.appcompat.app.AlertDialog question = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Discard the recording?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, AudioClipManager.getInstance(context).getClipCount());
    }

    @Test
    public void withoutTheMicrophoneTheExplanationAsksAndOnlyAnAllowOpensTheVoiceOver() {
        shadowOf(context).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // A refusal must leave the record screen unopened; an allow, in the second call, must open
        // it.
        answerTheExplanation(false);
        assertNull(host.activity.getSupportFragmentManager().findFragmentByTag(VideoRecordFragment.class.getName()));

        answerTheExplanation(true);
        assertNotNull(host.activity.getSupportFragmentManager().findFragmentByTag(VideoRecordFragment.class.getName()));
    }

    /** Record in the audio menu: the explanation shows, its button asks for the microphone, the user answers. */
    private void answerTheExplanation(boolean allow) {
        // With the microphone denied, record shows RationalFullFragment first, whose button asks
        // the system for the permission.
        host.activity.findViewById(R.id.audio_menu_record).performClick();
        idle();
        RationalFullFragment explanation = (RationalFullFragment) host.activity.getSupportFragmentManager()
                .findFragmentByTag(RationalFullFragment.class.getName());
        explanation.requireDialog().findViewById(R.id.rational_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // The grant is made before the result is delivered, so a later permission check agrees
        // with the answer the activity receives.
        if (allow) {
            shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        // The request's own code and permissions are handed back, with a single grant result
        // matching the single permission asked for.
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    /** The song picked in a list of the music screen, used: the editor puts it at the playhead. */
    private AudioClip use(String path) throws Exception {
        // A FavoriteAlbum serves as the picked song; only its path and name are set.
        FavoriteAlbum song = new FavoriteAlbum();
        song.filePath = path;
        song.name = "song";
        AudioSelectionFragment selection = openMusic();
        // Posted after the screen is open; the screen picks the song up as its current clip, which
        // is waited for.
        EventBus.getDefault().postSticky(new EntityLabel(song, "test"));
        waitFor(() -> selection.getCurrentClip() != null);
        return use(selection);
    }

    private AudioClip use(AudioSelectionFragment selection) {
        // The clip count is taken before Use, so the new clip is found at index count of the
        // manager's list.
        int count = AudioClipManager.getInstance(context).getClipCount();
        selection.getView().findViewById(R.id.btn_use_audio).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(count + 1, AudioClipManager.getInstance(context).getClipCount());
        // Reads the new clip at index count, which holds only if the manager appends it at the
        // end.
        return AudioClipManager.getInstance(context).getClips().get(count);
    }

    /** A tap on the entry of the selected audio clip's menu with that id (AudioSecondaryMenuRv.MENU_ITEM_IDS). */
    private void tapEntry(int menuId) {
        AudioSecondaryMenuRv menu = host.activity.findViewById(R.id.audio_secondary_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Scans MENU_ITEM_IDS for the entry's adapter position; an id absent from the array runs
        // past the end and throws.
        int position = 0;
        while (AudioSecondaryMenuRv.MENU_ITEM_IDS[position] != menuId) {
            position++;
        }
        // A 3000 px wide layout lays out every entry, so findViewHolderForAdapterPosition finds a
        // holder for the wanted position instead of null.
        menu.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 3000, 100);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The entry's action and any screen it opens need looper time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void anAudioClipsMenuSplitsCopiesAndDeletesIt() throws Exception {
        use(mp4("song.m4a", -1, 6_000).getPath()); // at the playhead, selected, its menu shown
        AudioClipManager clips = AudioClipManager.getInstance(context);
        // Entry 19 is split. At 0 s, the clip's own start, it is refused with a toast.
        tapEntry(19);
        assertEquals(context.getString(R.string.secondary_audio_menu_disable), ShadowToast.getTextOfLatestToast());
        VideoPlayer.getInstance().seekTo(S / 2);
        // At 0.5 s one part would be shorter than 1.0 s, the value formatted into the toast.
        tapEntry(19);
        assertEquals(String.format(context.getString(R.string.clip_is_least_than_xs), 1.0f), ShadowToast.getTextOfLatestToast());
        VideoPlayer.getInstance().seekTo(3 * S);
        // At 3 s the 6 s song is split into two halves, the first 3 s long.
        tapEntry(19);
        assertEquals(2, clips.getClipCount());
        assertEquals(3 * S, clips.getClip(0).getDuration(), 10);

        // Entry 17, copy: the copy is selected and starts one microsecond after 6 s, the end of
        // the halves.
        tapEntry(17);
        assertEquals(3, clips.getClipCount());
        assertEquals(6 * S + 1, clips.getSelectedClip().getStartTime());
        // Entry 18 deletes the selected copy, leaving the two halves.
        tapEntry(18);
        assertEquals(2, clips.getClipCount());
    }

    @Test
    public void ofTwoCopiesOfASongAtOneStartTheDeletedOneIsGoneFromThePlayerAndTheOtherStays() throws Exception {
        String song = mp4("song.m4a", -1, 6_000).getPath();
        // Both copies go in at the playhead, 0 s, so they share one start.
        use(song);
        // Entry 20 is the volume panel; 50 of its bar sets the first copy to half volume.
        tapEntry(20); // the first at half volume
        drag(host.activity.findViewById(R.id.first_seekbar), 50);
        host.activity.findViewById(R.id.btn_apply).performClick();
        idle();
        use(song);
        // The second copy, selected after Use, is deleted; the first keeps its 0.5.
        tapEntry(18);
        assertEquals(0.5f, AudioClipManager.getInstance(context).getClip(0).volume, 0.001f);
        // The player must lose only the deleted copy's entry, though both copies had the same file
        // and start.
        assertThePlayerHoldsTheProjectsAudio();
    }

    @Test
    public void aDisabledResetTheNoneTransitionChosenAndASelectedSongsHandlesShowTheirState() throws Exception {
        host.project(2, 5);
        Bundle args = new Bundle();
        // Index 0 names the first video clip for the transition and trim screens.
        args.putInt("Key.Selected.Clip.Index", 0);
        TextView none = host.open(com.jalralin.instashot.transition.fragment.VideoTransitionFragment.class, args)
                .requireView().findViewById(R.id.transition_none);
        // The none transition is shown as the chosen one.
        assertTrue(new Screen(host.activity).shows(none, 0xFFFE5722)); // the chosen look
        host.activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View trim = host.open(VideoTrimFragment.class, args).requireView();
        TextView reset = trim.findViewById(R.id.trim_reset);
        // Before any trim, reset is drawn in the dimmed grey and has no white.
        assertTrue(new Screen(host.activity).shows(reset, 0xFF808080) && !new Screen(host.activity).shows(reset, Color.WHITE)); // dimmed
        // The start handle is moved by 200, so the clip is trimmed and reset turns active.
        drag(trim.findViewById(R.id.trim_start_seekbar), 200);
        trim.findViewById(R.id.trim_apply).performClick();
        idle();
        reset = host.open(VideoTrimFragment.class, args).requireView().findViewById(R.id.trim_reset);
        assertTrue(new Screen(host.activity).shows(reset, Color.WHITE)); // ready, the clip being trimmed
        host.activity.onBackPressed();
        idle();
        // A 3 s song is used; the back closes its menu, and the tap below selects it again.
        use(mp4("song.m4a", -1, 3_000).getPath());
        host.activity.onBackPressed();
        idle();
        tapOnAudioRow(0); // selected: its handles show white beside its cell
        View panel = host.activity.findViewById(R.id.timeline_panel);
        // The selected song's white handles show in the panel, and back removes all white from the
        // panel.
        assertTrue(new Screen(host.activity).shows(panel, Color.WHITE));
        host.activity.onBackPressed();
        idle();
        assertFalse(new Screen(host.activity).shows(panel, Color.WHITE));
    }

    @Test
    public void anAudioClipsPanelsOpenFromItsMenuAndItsMarksAreKeptOnApply() throws Exception {
        AudioClip clip = use(mp4("song.m4a", -1, 6_000).getPath());
        Class<?>[] panels = {VideoAudioVolumeFragment.class, VideoAudioFadeFragment.class, VideoAudioTrimFragment.class};
        // Entries 20, 21 and 23 open the volume, fade and trim panels, in the order of panels.
        int[] ids = {20, 21, 23};
        for (int i = 0; i < ids.length; i++) {
            tapEntry(ids[i]);
            assertTrue(host.isShown(panels[i]));
            host.activity.onBackPressed();
            idle();
        }
        VideoPlayer.getInstance().seekTo(2 * S);
        // Entry 22 opens the mark screen; a mark is placed at the playhead, at 2 s.
        tapEntry(22);
        host.activity.findViewById(R.id.btn_mark).performClick();
        assertEquals(1, clip.markers.size());
        host.activity.onBackPressed();
        idle();
        // Back leaves the screen without keeping the new mark.
        assertTrue("back cancels", clip.markers.isEmpty());
        tapEntry(22);
        host.activity.findViewById(R.id.btn_mark).performClick();
        host.activity.findViewById(R.id.btn_apply).performClick();
        idle();
        assertFalse(host.isShown(VideoAudioMarkFragment.class));
        // Apply keeps the mark at 2 s.
        assertEquals(1, clip.markers.size());
        tapEntry(22); // marks at 1, 2 and 4 s; a tap right on the middle one removes it
        // The playhead visits 1, 4 and then 2 s. The first two add marks, while the tap at 2 s
        // lands on the kept mark and removes it, leaving two marks, at 1 and 4 s.
        for (long at : new long[]{1 * S, 4 * S, 2 * S}) {
            VideoPlayer.getInstance().seekTo(at);
            idle();
            host.activity.findViewById(R.id.btn_mark).performClick();
        }
        host.activity.findViewById(R.id.btn_apply).performClick();
        idle();
        assertEquals(2, clip.markers.size());
    }

    @Test
    public void anAudioClipsVolumeAppliedAfterAClipsVolumeKeepsTheEditsMadeSince() throws Exception {
        Bundle args = new Bundle();
        args.putInt("Key.Selected.Clip.Index", 0);
        // Applies the video clip's volume screen without changes, so that a clip-volume apply
        // comes before the audio edits.
        host.open(VideoVolumeFragment.class, args).requireView().findViewById(R.id.volume_apply).performClick();
        idle();
        com.jalralin.instashot.common.MediaClip video = com.jalralin.instashot.common.MediaClipManager.getInstance(context).getClip(0);
        // A speed change made after that apply, set directly on the clip.
        video.setSpeed(2f);
        use(mp4("song.m4a", -1, 6_000).getPath());
        tapEntry(20);
        drag(host.activity.findViewById(R.id.first_seekbar), 50);
        host.activity.findViewById(R.id.btn_apply).performClick();
        idle();
        // The audio volume apply must not bring back the video's speed from before the change: it
        // stays at 2.
        assertEquals(2f, video.getSpeed(), 0);
        assertEquals(0.5f, AudioClipManager.getInstance(context).getClip(0).volume, 0.001f);
    }

    @Test
    public void aReplacedEffectOpensTheEffectsScreen() throws Exception {
        // In the editor of setUp, the audio menu's effects entry is clicked without first opening
        // the menu.
        host.activity.findViewById(R.id.audio_menu_effects).performClick();
        idle();
        View effects = host.activity.getSupportFragmentManager().findFragmentByTag(EffectWallFragment.class.getName()).getView();
        FavoriteAlbum effect = new FavoriteAlbum();
        effect.filePath = mp4("bell.m4a", -1, 2_000).getPath();
        EventBus.getDefault().postSticky(new EntityLabel(effect, "test"));
        // The time text fills once the effect has loaded, so Use acts on a loaded effect.
        waitFor(() -> ((TextView) effects.findViewById(R.id.audio_time)).length() > 0);
        effects.findViewById(R.id.btn_use_audio).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(AudioClip.TYPE_EFFECT, AudioClipManager.getInstance(context).getClip(0).clipType);
        assertFalse(host.isShown(EffectWallFragment.class));
        // The closed screen no longer hears the waveform cache.
        assertTrue(((List<?>) ReflectionHelpers.getField(WaveformCache.INSTANCE, "listeners")).stream().noneMatch(l -> l instanceof EffectWallPresenter));

        // Entry 24, on the selected effect's menu, opens the effects screen again.
        tapEntry(24);
        assertTrue(host.isShown(EffectWallFragment.class));
    }

    /** The editor through the home screen's New project, a 10 s video picked in its gallery. */
    private void newProject() throws Exception {
        // EditorHost.newProject lands in the gallery; the picked video, confirmed, forms the
        // project.
        host = EditorHost.newProject();
        pickVideo("first.mp4");
    }

    /** A video the gallery's system picker (request 7) answers with, confirmed into the project. */
    private void pickVideo(String name) throws Exception {
        VideoSelectionFragment gallery = (VideoSelectionFragment) host.activity.getSupportFragmentManager()
                .findFragmentById(R.id.full_screen_layout);
        // The count before the pick, so the wait below sees exactly one clip added.
        int count = MediaClipManager.getInstance(context).getClipCount();
        File video = TestMedia.mp4(context.getCacheDir(), name, 640, 360, 10_000);
        // Request 7 is the gallery's system picker; its answer puts the 640x360, 10 s video in the
        // cart.
        gallery.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        waitFor(() -> gallery.getCartCount() == 1);
        // A wall-clock pause longer than 500 ms, the tap window this class waits out before a
        // later add-clip tap.
        Thread.sleep(550);
        gallery.getView().findViewById(R.id.gallery_cart_confirm).performClick();
        waitFor(() -> MediaClipManager.getInstance(context).getClipCount() == count + 1);
        // The clip count grows first; the gallery closing is waited for as well, before the editor
        // is touched.
        waitFor(() -> !host.isShown(VideoSelectionFragment.class));
    }

    /** The store's "Morning walk" (3 s) of the album "Calm", picked on the album wall and used. */
    private AudioClip useMorningWalk() throws Exception {
        // Tab 0 opens the album wall.
        Preferences.setAudioTab(context, 0);
        AudioSelectionFragment selection = openMusic();
        AlbumWallFragment wall = (AlbumWallFragment) selection.getChildFragmentManager()
                .findFragmentByTag(AlbumWallFragment.class.getName());
        // 16 rows: the store's one album, Calm, comes first, followed by 15 built-in rows.
        waitFor(() -> wall.getRowCount() == 16);
        clickRow(wall, 0);
        // A one-element array lets the lambda both assign the fragment and read it back, since
        // captured locals must be effectively final.
        AlbumDetailsFragment[] album = new AlbumDetailsFragment[1];
        // Calm's details screen is waited for until it has its two tracks; row 0 is Morning walk.
        waitFor(() -> (album[0] = find(selection, AlbumDetailsFragment.class)) != null && album[0].getRowCount() == 2);
        clickRow(album[0], 0);
        waitFor(() -> selection.getCurrentClip() != null);
        return use(selection);
    }

    /** The store's effect "Click" of the pack "Everyday", picked on the effects screen and used. */
    private AudioClip useClick() throws Exception {
        host.activity.findViewById(R.id.audio_menu_effects).performClick();
        idle();
        EffectWallFragment effects = (EffectWallFragment) host.activity.getSupportFragmentManager()
                .findFragmentByTag(EffectWallFragment.class.getName());
        ViewGroup packs = effects.requireView().findViewById(R.id.effect_group_list);
        // Two pack tabs, the recent pack and then the store's pack, so child 1 is the store's
        // pack.
        waitFor(() -> packs.getChildCount() == 2);
        packs.getChildAt(1).performClick();
        AudioEffectFragment[] pack = new AudioEffectFragment[1];
        // The pack's list fragment is waited for until it has both its effects; row 0 is Click.
        waitFor(() -> (pack[0] = find(effects, AudioEffectFragment.class)) != null && pack[0].getRowCount() == 2);
        clickRow(pack[0], 0);
        waitFor(() -> ((TextView) effects.requireView().findViewById(R.id.audio_time)).length() > 0);
        // The count before Use locates the new clip, which is appended at index count.
        int count = AudioClipManager.getInstance(context).getClipCount();
        effects.requireView().findViewById(R.id.btn_use_audio).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(count + 1, AudioClipManager.getInstance(context).getClipCount());
        return AudioClipManager.getInstance(context).getClips().get(count);
    }

    private static <T extends Fragment> T find(Fragment parent, Class<T> cls) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            // Only a child that already has a view is returned, so the waits above keep polling
            // until the fragment is created and shown; the first match in the manager's order
            // wins.
            if (cls.isInstance(child) && child.getView() != null) {
                return cls.cast(child);
            }
        }
        return null;
    }

    /** A tap on the cell at position of the audio row, as the user taps it. */
    private void tapOnAudioRow(int position) {
        TimelinePanel panel = host.activity.findViewById(R.id.timeline_panel);
        // The panel's first child holds the first audio row's list of cells; position indexes the
        // cells in that list.
        EditorHost.tap(panel, ((RecyclerView) panel.getChildAt(0).findViewById(R.id.recycler_line_list)).getChildAt(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void inANewProjectASongAndAnEffectTappedOnTheAudioRowShowTheirMenu() throws Exception {
        newProject();
        try (AutoCloseable store = host.store()) {
            AudioClip song = useMorningWalk();
            // The Click goes in at 5 s, after the 3 s song, so both land in row 0's list, the song
            // at position 0 and the Click at 1.
            VideoPlayer.getInstance().seekTo(5 * S);
            idle();
            AudioClip click = useClick();
            AudioClipManager clips = AudioClipManager.getInstance(context);

            tapOnAudioRow(0);
            // A tap on cell 0 selects the song.
            assertSame(song, clips.getSelectedClip());
            tapEntry(20);
            drag(host.activity.findViewById(R.id.first_seekbar), 50);
            host.activity.findViewById(R.id.btn_apply).performClick();
            idle();
            assertEquals(0.5f, song.volume, 0.001f);
            // The volume set through the song's menu leaves the Click at full volume.
            assertEquals(1f, click.volume, 0.001f);

            tapOnAudioRow(1);
            assertSame(click, clips.getSelectedClip());
            // Entry 24 on the Click's menu opens the effects screen.
            tapEntry(24);
            assertTrue(host.isShown(EffectWallFragment.class));
        }
    }

    @Test
    public void aTappedSongShowsItsFrameWhoseEndHandleShortensItAndBackDropsTheFrame() throws Exception {
        newProject();
        AudioClip song;
        try (AutoCloseable store = host.store()) {
            song = useMorningWalk();
        }
        View menu = host.activity.findViewById(R.id.audio_secondary_menu);
        // Back drops the menu and the frame; a tap on the clip brings both, twice over.
        for (int i = 0; i < 2; i++) {
            host.activity.onBackPressed();
            idle();
            assertEquals(View.GONE, menu.getVisibility());
            tapOnAudioRow(0);
            assertEquals(View.VISIBLE, menu.getVisibility());
        }
        // Its end handle, just right of its cell, dragged 1 s to the left.
        TimelinePanel panel = host.activity.findViewById(R.id.timeline_panel);
        View cell = ((RecyclerView) panel.getChildAt(0).findViewById(R.id.recycler_line_list)).getChildAt(0);
        // The end handle sits just right of the cell, 4 px past its right edge.
        float end = cell.getRight() + 4;
        // 1 s to the left, in pixels, so the clip is expected to end 1 s sooner.
        float to = end - TimelineLayout.durationToPixels(S);
        float y = (cell.getTop() + cell.getBottom()) / 2f;
        long before = song.getDuration();
        long down = SystemClock.uptimeMillis();
        // The down lands on the handle; the two moves and the up all land at the target, each
        // followed by 16 ms of looper time.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            panel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, action == MotionEvent.ACTION_DOWN ? end : to, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        idle();
        assertEquals(before - S, song.getDuration());
        // The shortened song must be on the player with its new range.
        assertThePlayerHoldsTheProjectsAudio();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void afterEachDeleteTheClipTheMenuMovesToIsFramedAndTheNextDeleteRemovesIt() throws Exception {
        // The Click at 5 s, between the two songs on their row; then at 1 s, under the first, on a row of its own.
        for (int clickAt : new int[]{5, 1}) {
            // A fresh project each round; the two songs go in at 0 and 8 s, the Click at clickAt
            // seconds.
            newProject();
            AudioClip click;
            try (AutoCloseable store = host.store()) {
                useMorningWalk();
                VideoPlayer.getInstance().seekTo(clickAt * S);
                idle();
                click = useClick();
                VideoPlayer.getInstance().seekTo(8 * S);
                idle();
                useMorningWalk();
            }
            VideoPlayer.getInstance().seekTo(4 * S); // under no clip: the menu moves to the first one
            idle();
            // The tap goes to the Click's own cell, found by its row and column.
            EditorHost.tap(host.activity.findViewById(R.id.timeline_panel), cell(click));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AudioClipManager clips = AudioClipManager.getInstance(context);
            // Deletes the selected clip until no clip is selected: each delete must remove that
            // clip, and any clip selected next must be framed.
            for (AudioClip selected = click; selected != null; selected = clips.getSelectedClip()) {
                tapEntry(18);
                assertFalse(clips.getClips().contains(selected));
                AudioClip next = clips.getSelectedClip();
                // The frame's white start handle just left of the cell.
                assertTrue(next == null || new Screen(host.activity).colourAt(cell(next), -8, 20) == Color.WHITE);
            }
            // The chain of deletes reaches all three clips.
            assertEquals(0, clips.getClipCount());
        }
    }

    /** The audio row's cell of the clip. */
    private View cell(AudioClip clip) {
        TimelinePanel panel = host.activity.findViewById(R.id.timeline_panel);
        // clip.row indexes the panel's children and clip.column the cell within that row.
        return ((RecyclerView) panel.getChildAt(clip.row)).getChildAt(clip.column);
    }

    @Test
    public void afterTheVolumeFadeAndMarkScreensADeletedEffectIsGoneFromThePlayer() throws Exception {
        newProject();
        try (AutoCloseable store = host.store()) {
            useMorningWalk();
            VideoPlayer.getInstance().seekTo(5 * S);
            idle();
            useClick();
        }
        // Entries 20, 21 and 22, volume, fade and mark, are each opened on the selected Click and
        // applied unchanged.
        for (int screen : new int[]{20, 21, 22}) {
            tapEntry(screen);
            host.activity.findViewById(R.id.btn_apply).performClick();
            idle();
        }
        // Deleting the Click leaves only the song, and the player must have dropped the Click.
        tapEntry(18);
        assertEquals(1, AudioClipManager.getInstance(context).getClipCount());
        assertThePlayerHoldsTheProjectsAudio();
    }

    /** Each audio clip of the project once on the player, with its start, range and volume. */
    private void assertThePlayerHoldsTheProjectsAudio() {
        List<String> project = new ArrayList<>();
        for (AudioClip clip : AudioClipManager.getInstance(context).getClips()) {
            // Each clip becomes one line of file name, start on the timeline, cut range and
            // volume, in the same layout as the player's lines below.
            project.add(new File(clip.path).getName() + " " + clip.startTime + " " + clip.cutStartTime + "-" + clip.cutEndTime + " " + clip.volume);
        }
        List<String> player = new ArrayList<>();
        // Reads VideoPlayer's player and its audios list by reflection; each entry's property
        // holds startTimeInVideo, the cut range startTime to endTime, and the volume.
        for (Object audio : (List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(VideoPlayer.getInstance(), "player"), "audios")) {
            AudioClipProperty p = ReflectionHelpers.getField(audio, "property");
            player.add(new File((String) ReflectionHelpers.getField(audio, "path")).getName() + " " + p.startTimeInVideo + " " + p.startTime + "-" + p.endTime + " " + p.volume);
        }
        // Both lists are sorted, so their order does not count, but their lengths do: a clip
        // missing from the player, or a stale extra entry, fails the comparison.
        java.util.Collections.sort(project);
        java.util.Collections.sort(player);
        assertEquals(project, player);
    }

    @Test
    public void aTrimASplitAndAMoveMadeAfterAPauseStayWhenAVideoIsAdded() throws Exception {
        newProject();
        try (AutoCloseable store = host.store()) {
            useMorningWalk();
        }
        // Trims, splits and moves are made after a pause and resume of the editor.
        host.controller.pause().resume();
        idle();
        AudioClipManager clips = AudioClipManager.getInstance(context);
        // Entry 23 opens trim; on the 1000 px bar the end handle is dragged from 1000 to 900.
        tapEntry(23);
        View bar = host.activity.findViewById(R.id.audio_cut_seekbar);
        bar.layout(0, 0, 1000, 100);
        touch(bar, MotionEvent.ACTION_DOWN, 1000);
        touch(bar, MotionEvent.ACTION_MOVE, 900);
        touch(bar, MotionEvent.ACTION_UP, 900);
        host.activity.findViewById(R.id.btn_apply).performClick();
        idle();
        long trimmedEnd = clips.getClip(0).cutEndTime;
        // The end is cut below the song's 3 s.
        assertTrue(trimmedEnd < 3 * S);
        ((VideoEditActivity) host.activity).scrollToClip(0, 3 * S / 2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Selected again at the playhead's new place, the menu offers the split there.
        clips.clearSelection();
        tapOnAudioRow(0);
        // A split at 1.5 s gives two clips, the first 1.5 s long.
        tapEntry(19);
        assertEquals(2, clips.getClipCount());
        // A long press on the second half's cell, then a drag 1 s to the right: it moves alone.
        TimelinePanel panel = host.activity.findViewById(R.id.timeline_panel);
        View cell = ((RecyclerView) panel.getChildAt(0).findViewById(R.id.recycler_line_list)).getChildAt(1);
        float x = (cell.getLeft() + cell.getRight()) / 2f;
        float y = (cell.getTop() + cell.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A hold of 700 ms of looper time before moving turns the touch into a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        for (int i = 1; i <= 10; i++) {
            // Ten steps of a tenth of a second's width move the cell 1 s in all, so the second
            // half starts at 1.5 + 1 = 2.5 s.
            x += TimelineLayout.durationToPixels(S) / 10;
            panel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertThePlayerHoldsTheProjectsAudio();

        // Taps within 500 ms of the gallery's confirm are measured on the wall clock, so idleFor
        // would not pass them; a real sleep does.
        Thread.sleep(550); // taps within 500 ms (wall clock) of the gallery's confirm are ignored
        host.activity.findViewById(R.id.menu_add_clip).performClick();
        idle();
        pickVideo("second.mp4");
        assertEquals(2, clips.getClipCount());
        // The first half keeps its 1.5 s, within 10 microseconds.
        assertEquals(3 * S / 2, clips.getClip(0).getDuration(), 10);
        assertEquals(trimmedEnd, clips.getClip(1).cutEndTime);
        // The moved half keeps its trimmed end and its 2.5 s start after the second video is
        // added.
        assertEquals(5 * S / 2, clips.getClip(1).getStartTime(), 10);
        assertThePlayerHoldsTheProjectsAudio();
    }

    /** The built-in track of MusicUtils.appMusics[index], picked on the album wall and used. */
    private AudioClip useBuiltIn(int index) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        Preferences.setAudioTab(context, 0);
        AudioSelectionFragment selection = openMusic();
        AlbumWallFragment wall = (AlbumWallFragment) selection.getChildFragmentManager()
                .findFragmentByTag(AlbumWallFragment.class.getName());
        // At least the 15 built-in rows, with any store albums before them.
        waitFor(() -> wall.getRowCount() >= 15);
        // The store's albums come first.
        clickRow(wall, wall.getRowCount() - 15 + index);
        waitFor(() -> selection.getCurrentClip() != null);
        return use(selection);
    }

    @Test
    public void twoBuiltInTracksAreAddedAndWhereThreeClipsPlayMusicAndSoundEffectsAreRefused() throws Exception {
        // Built-ins go in at 0, 0.3 and 0.6 s.
        AudioClip first = useBuiltIn(0);
        VideoPlayer.getInstance().seekTo(3 * S / 10);
        AudioClip second = useBuiltIn(1);
        assertTrue(first.path.endsWith("/Good_time_01.mp3"));
        assertTrue(second.path.endsWith("/Good_time_02.mp3"));
        assertEquals(28 * 576 * S / 16_000, second.getDuration());

        VideoPlayer.getInstance().seekTo(6 * S / 10);
        AudioClip third = useBuiltIn(0);
        VideoPlayer.getInstance().seekTo(7 * S / 10);
        // At 0.7 s three clips play, so both the music and the effects entries are refused with
        // the same toast.
        for (int entry : new int[]{R.id.audio_menu_music, R.id.audio_menu_effects}) {
            ShadowToast.reset();
            host.activity.findViewById(entry).performClick();
            idle();
            assertFalse(host.isShown(AudioSelectionFragment.class) || host.isShown(EffectWallFragment.class));
            assertEquals(context.getString(R.string.can_not_add_item), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(3, AudioClipManager.getInstance(context).getClipCount());
        // Where one clip plays and three a little later, a track goes on the first row with room, cut to it.
        VideoPlayer.getInstance().seekTo(S / 10);
        // At 0.1 s the track goes on the second track's row and is cut to the room left there
        // before the second starts at 0.3 s, which is 0.3 − 0.1 = 0.2 s.
        AudioClip cut = useBuiltIn(1);
        assertEquals(second.row, cut.row);
        assertEquals(2 * S / 10, cut.getDuration(), 10);
        // Where two play and the third row is free for 0.05 s, a track goes there, cut to it.
        VideoPlayer.getInstance().seekTo(55 * S / 100);
        // At 0.55 s the third track's row is free until 0.6 s, so the new track is cut to 0.05 s.
        AudioClip shortest = useBuiltIn(0);
        assertEquals(third.row, shortest.row);
        assertEquals(5 * S / 100, shortest.getDuration(), 10);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void theClipThatUseCopyAndSplitGiveIsFramedUnderItsMenu() throws Exception {
        AudioClipManager clips = AudioClipManager.getInstance(context);
        use(mp4("song.m4a", -1, 4_000).getPath());
        // Entry 0 taps nothing and checks the clip Use gave; 17 is copy and 19 is split, made at 6
        // s, within the copy.
        for (int entry : new int[]{0, 17, 19}) {
            if (entry == 19) {
                VideoPlayer.getInstance().seekTo(6 * S);
                idle();
            }
            AudioClip before = clips.getSelectedClip();
            if (entry != 0) {
                tapEntry(entry);
                // Each entry moves the selection to a new clip.
                assertNotSame(before, clips.getSelectedClip());
            }
            // The frame's white start handle just left of the new clip's cell.
            assertEquals(Color.WHITE, new Screen(host.activity).colourAt(cell(clips.getSelectedClip()), -8, 20));
        }
        // The clip from the split starts one microsecond past 6 s.
        assertEquals(6 * S + 1, clips.getSelectedClip().getStartTime());
        // A tap on the framed clip takes its frame and menu down for the main menu and the top
        // bar; the next tap frames it under its menu again, whose Delete takes it off.
        AudioClip last = clips.getSelectedClip();
        // The first tap on the framed clip takes the frame and menu down; the second frames it
        // again under its menu.
        for (boolean framed : new boolean[]{false, true}) {
            EditorHost.tap(host.activity.findViewById(R.id.timeline_panel), cell(last));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(framed, host.activity.findViewById(R.id.audio_secondary_menu).isShown());
            assertEquals(!framed, ((View) host.activity.findViewById(R.id.main_menu).getParent()).isShown()
                    && host.activity.findViewById(R.id.edit_toolbar).isShown());
            assertEquals(framed, new Screen(host.activity).colourAt(cell(last), -8, 20) == Color.WHITE);
        }
        // Delete, entry 18, removes the clip framed by the last tap.
        tapEntry(18);
        assertFalse(clips.getClips().contains(last));
    }

    @Test
    public void aStoreAlbumsTrackIsDownloadedAndAddedWithItsLength() throws Exception {
        try (LocalStoreServer store = host.store()) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
            Preferences.setAudioTab(context, 0);
            AudioSelectionFragment selection = openMusic();
            AlbumWallFragment wall = (AlbumWallFragment) selection.getChildFragmentManager()
                    .findFragmentByTag(AlbumWallFragment.class.getName());
            // With the store up, the wall shows its 16 rows, the album Calm first.
            waitFor(() -> wall.getRowCount() == 16);
            // The store's album says so; a built-in track shows its length.
            assertEquals("Calm", ((TextView) row(wall, 0).findViewById(R.id.music_name_tv)).getText().toString());
            assertEquals(context.getString(R.string.audio_album),
                    ((TextView) row(wall, 0).findViewById(R.id.music_duration)).getText().toString());
            // Row 1 is the first built-in track, which shows its length.
            assertEquals("0:01", ((TextView) row(wall, 1).findViewById(R.id.music_duration)).getText().toString());
            clickRow(wall, 0);
            // The album's details fragment is read straight from the child manager after the
            // click, without waiting.
            AlbumDetailsFragment album = (AlbumDetailsFragment) selection.getChildFragmentManager()
                    .getFragments().stream().filter(f -> f instanceof AlbumDetailsFragment).findFirst().get();
            assertEquals(2, album.getRowCount());
            // The locked second track's name ends with the pro label.
            assertEquals("Evening glow " + context.getString(R.string.pro_item),
                    ((TextView) row(album, 1).findViewById(R.id.music_name_tv)).getText().toString());
            clickRow(album, 0);
            waitFor(() -> selection.getCurrentClip() != null);
            AudioClip track = use(selection);
            // The track is used from its downloaded copy in the store's files.
            assertTrue(track.path.endsWith("/store/files/music/calm/morning.mp3"));
            assertEquals(84 * 576 * S / 16_000, track.getDuration());
        }
    }

    @Test
    public void aStoreSoundEffectIsDownloadedAndAddedWithItsLength() throws Exception {
        try (LocalStoreServer store = host.store()) {
            host.activity.findViewById(R.id.audio_menu_effects).performClick();
            idle();
            EffectWallFragment wall = (EffectWallFragment) host.activity.getSupportFragmentManager()
                    .findFragmentByTag(EffectWallFragment.class.getName());
            // Recent, then the store's pack.
            ViewGroup packs = wall.requireView().findViewById(R.id.effect_group_list);
            // Child 0 is the recent pack, shown as chosen until the store's pack is clicked.
            assertEquals("Everyday", ((TextView) packs.getChildAt(1)).getText().toString());
            assertTrue(new Screen(host.activity).shows(packs.getChildAt(0), 0xFFFE5722));
            packs.getChildAt(1).performClick();
            idle();
            // The chosen pack's tab in the app's colour; its locked effect says PRO.
            Screen screen = new Screen(host.activity);
            assertTrue(screen.shows(packs.getChildAt(1), 0xFFFE5722) && screen.shows(packs.getChildAt(0), Color.WHITE));
            AudioEffectFragment effects = (AudioEffectFragment) wall.getChildFragmentManager()
                    .findFragmentById(R.id.effect_list_container);
            // Row 1, Whoosh, is locked and shows the pro label.
            assertEquals("Whoosh " + context.getString(R.string.pro_item),
                    ((TextView) row(effects, 1).findViewById(R.id.music_name_tv)).getText().toString());
            clickRow(effects, 0);
            TextView time = wall.requireView().findViewById(R.id.audio_time);
            // A filled time text means the effect is loaded and can be used.
            waitFor(() -> time.length() > 0);
            wall.requireView().findViewById(R.id.btn_use_audio).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AudioClip effect = AudioClipManager.getInstance(context).getClip(0);
            assertEquals(AudioClip.TYPE_EFFECT, effect.clipType);
            // The used effect is the downloaded copy, added as an effect clip.
            assertTrue(effect.path.endsWith("/store/files/effects/everyday/click.mp3"));
            assertEquals(28 * 576 * S / 16_000, effect.getDuration());
        }
    }

    @Test
    public void aSongPickedInTheSystemPickerIsAdded() throws Exception {
        ComponentName picker = new ComponentName("files", "files.Pick");
        IntentFilter audio = new IntentFilter(Intent.ACTION_PICK);
        audio.addCategory(Intent.CATEGORY_DEFAULT);
        audio.addDataType("audio/*");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(picker, audio);
        Preferences.setAudioTab(context, 1);
        Preferences.setMusicTab(context, 0);
        AudioSelectionFragment selection = openMusic();
        // The local tab's pick button starts the picker for a result, which is read back below.
        tab(selection, R.id.tab_local, AudioLocalFragment.class).getView().findViewById(R.id.pick_audio_btn).performClick();
        Intent pick = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File song = mp4("picked.m4a", -1, 5_000);
        // Hands the picked 5 s file back as the picker's answer to that very intent.
        shadowOf(host.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        waitFor(() -> selection.getCurrentClip() != null);
        // The preview's Play (playing: the pause shape) and Favorite: each word on its shape.
        View play = selection.getView().findViewById(R.id.btn_play);
        View favorite = selection.getView().findViewById(R.id.btn_favorite);
        Screen screen = new Screen(host.activity);
        // While playing, the play button shows its pause shape; both it and favorite are drawn in
        // two colours, word and shape.
        assertTrue(screen.shows(play, 0xFFFB8C00) && screen.shows(play, 0xFF212121));
        assertTrue(screen.shows(favorite, 0xFF888888) && screen.shows(favorite, 0xFF212121));
        // The picked file's 5 s becomes the clip's duration.
        assertEquals(5 * S, use(selection).getDuration());
    }

    @Test
    public void twoRecentTracksAreDeleted() throws Exception {
        // Two built-ins, used one after the other, become the recent tab's two rows.
        useBuiltIn(0);
        useBuiltIn(1);
        RecentAlbumFragment recent = (RecentAlbumFragment) tab(openMusic(), R.id.tab_recent, RecentAlbumFragment.class);
        waitFor(() -> recent.getRowCount() == 2);
        // A long click starts selection mode, in which select all marks both rows.
        row(recent, 0).performLongClick();
        recent.getView().findViewById(R.id.btn_select_all).performClick();
        assertTrue(row(recent, 1).isSelected());
        recent.getView().findViewById(R.id.btn_delete_selected).performClick();
        assertEquals(0, recent.getRowCount());
        // The screen's delete clears the list at once; the database rows go later, off the main
        // thread.
        waitFor(() -> storedRecentCount() == 0);
        // Select all on the emptied list selects nothing, so Delete stays off.
        recent.getView().findViewById(R.id.btn_select_all).performClick();
        assertFalse(recent.getView().findViewById(R.id.btn_delete_selected).isEnabled());
    }

    /** The rows of the recent music store, read off the main thread as Room requires. */
    private int storedRecentCount() {
        java.util.concurrent.FutureTask<Integer> count = new java.util.concurrent.FutureTask<>(
                () -> RecentAlbumStore.getInstance(context).getAllRecentAlbums().size());
        new Thread(count).start();
        try {
            return count.get();
        } catch (Exception e) {
            // Any failure of the query becomes an assertion failure of the test.
            throw new AssertionError(e);
        }
    }

    /** Drops the music stores and closes their databases, as a new process would start them. */
    private static void restartStores() throws Exception {
        // Each class keeps its singleton in a static field named instance.
        for (Class<?> store : new Class[]{AlbumStore.class, AlbumDatabase.class, RecentAlbumStore.class,
                RecentAlbumDatabase.class, ConvertAudioStore.class, ConvertAudioDatabase.class}) {
            Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            // An instance that is a RoomDatabase is closed before the field is cleared; a store
            // instance is only dropped.
            if (instance.get(null) instanceof RoomDatabase) {
                ((RoomDatabase) instance.get(null)).close();
            }
            // With the field null, the next getInstance builds a new instance, which reads from
            // storage again.
            instance.set(null, null);
        }
    }

    /**
     * Clicks the row, then lets the click's main-thread work run.
     */
    private static void clickRow(AudioListFragment<?, ?> list, int position) {
        row(list, position).performClick();
        idle();
    }

    /** The row at position of a list, laid out 1000 px square so that it is bound. */
    private static View row(AudioListFragment<?, ?> list, int position) {
        RecyclerView rv = list.getView().findViewById(R.id.audio_list);
        // A 20000 px tall list lays out every row, so the holder for position exists; a position
        // past the last row gives a null holder and throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View view, int action, float x) {
        // Both times are read from the current uptime; y is 50, the middle of the 100 px bars the
        // callers lay out.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 50, 0));
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now, without advancing the looper clock; delayed
        // work needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep, which lets background threads progress, and an idle,
        // which runs what they posted to the main thread: about 5 s in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // If the condition never held, the test fails here.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * An MP4 with a 640x360 video track of videoMs (none when negative) and an AAC sound track of
     * audioMs, and a small media data box.
     */
    private File mp4(String name, long videoMs, long audioMs) throws IOException {
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        // The movie header's duration is the longer of the two tracks, in milliseconds; with
        // videoMs of -1, it is audioMs.
        moov.write(box("mvhd", timed(1000, Math.max(videoMs, audioMs), 80)));
        // A negative videoMs leaves out the video track.
        if (videoMs >= 0) {
            moov.write(trak("vide", videoMs, box("stsd", concat(ints(0, 1), box("avc1", new byte[78])))));
        }
        byte[] mp4a = new byte[28];
        mp4a[17] = 2;               // channels
        mp4a[19] = 16;              // bits
        mp4a[24] = (byte) 0xAC;     // 44100 << 16
        mp4a[25] = 0x44;
        // moov.size() is read while this argument is built, so it counts only the boxes written
        // above: the movie header and any video track.
        moov.write(trak("soun", audioMs, concat(box("stsd", concat(ints(0, 1), box("mp4a", mp4a))),
                box("stco", ints(0, 1, 8 + 16 + 8 + moov.size() + 200)))));
        // Written under the app's external files directory, which is created if it is missing.
        File dir = context.getExternalFilesDir(null);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ftyp comes first, then moov, then mdat.
            out.write(box("ftyp", concat("M4A ".getBytes(), new byte[4], "isom".getBytes())));
            out.write(box("moov", moov.toByteArray()));
            out.write(box("mdat", new byte[64]));
        }
        return file;
    }

    private static byte[] trak(String handler, long durationMs, byte[] stbl) throws IOException {
        byte[] tkhd = new byte[84];
        tkhd[76] = 0x02;            // width 640
        tkhd[77] = (byte) 0x80;
        tkhd[80] = 0x01;            // height 360
        tkhd[81] = 0x68;
        // hdlr holds 8 zero bytes, then the handler type, such as vide or soun, then 13 zero
        // bytes.
        byte[] hdlr = concat(new byte[8], handler.getBytes(), new byte[13]);
        byte[] minf = box("minf", box("stbl", stbl));
        // A trak box: tkhd, then mdia, which holds mdhd with timescale 1000 and the track's
        // duration, hdlr, and minf wrapping the sample table.
        return box("trak", concat(box("tkhd", tkhd), box("mdia", concat(box("mdhd", timed(1000, durationMs, 4)), box("hdlr", hdlr), minf))));
    }
}
