/*
 * Robolectric tests that run the home screen (MainActivity) and the editor (VideoEditActivity)
 * together, joined by the intents each starts. A project is built or saved in the editor. The
 * in-memory clip, audio and item managers are then emptied to mimic a process death, so only the
 * files on disk carry the project. A home screen is then built whose draft or workspace list is
 * used to duplicate, rename, delete or reopen it. The reopened editor's clips, text, ratio, colour
 * and audio line are checked against what was saved. The static helpers all work on the one main
 * looper: waitFor polls while idling it, tap and menu drive list rows and their dialogs, and
 * saveAndLeave presses Back until the save dialog appears.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.mvp.presenter.VideoPlayer;

import com.jalralin.instashot.adapter.DraftListAdapter;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.ProjectManager;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.workspace.DraftProfileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import testutil.EditorHost;
import testutil.TestMedia;
import testutil.Screen;
import videoeditor.videoeditorforyoutube.videomaker.R;

/** The home screen's drafts, through MainActivity and MainPresenter as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenDraftsTest {
    /**
     * Times here are counted in millionths of a second, so S is one second; for example, 2 * S is
     * the 2 s playhead position where the first test types its text.
     */
    private static final long S = 1_000_000L;

    /**
     * Polls at most 500 times, sleeping 10 ms and idling the main looper each round, so roughly 5
     * s in all; idling lets results that background work posts to the main thread arrive. It
     * returns quietly when time runs out, so every caller asserts the condition again afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View itemView(RecyclerView list, int position, int viewId) {
        // A RecyclerView binds no view holders until it has been measured and laid out, so each
        // lookup forces an exact 1080x1920 pass first; without it findViewHolderForAdapterPosition
        // would find nothing for the position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /** Taps a view of the draft at position, past the list's tap throttle. */
    private static void tap(RecyclerView list, int position, int viewId) throws InterruptedException {
        // Waits just over half a second before each tap so that back-to-back taps in one test are
        // not swallowed by the throttle.
        Thread.sleep(510);
        itemView(list, position, viewId).performClick();
        // Idling runs whatever the click handler posted, such as showing a dialog, before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The draft's menu (its delete button): delete, duplicate or rename. */
    private static void menu(RecyclerView list, int position, int action) throws InterruptedException {
        // The action is the index of the menu entry; the test uses 0 to delete, 1 to duplicate and
        // 2 to rename, and checks each by the list's count and titles.
        tap(list, position, R.id.iv_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the type, or null if the tree has none;
     * the rename dialog's EditText is found this way rather than by id.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the positive button of whichever dialog appeared last, then idles so its handler's
     * posted work completes.
     */
    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDraftSavedInTheEditorIsListedReopensAndCanBeDuplicatedRenamedAndDeleted() throws Exception {
        // Two clips and a text typed on the text screen at 2 s, then Back and save.
        EditorHost host = new EditorHost();
        Context context = host.context;
        // Two 3 s clips, so the project runs 6 s.
        host.project(2, 3);
        AppGlobals.renderRect.set(0, 0, 640, 360);
        // Places the playhead at 2 s so that the text added next starts there; the reopened text
        // is checked for a 2 s start and a 4 s duration, the 6 s project minus 2 s.
        VideoPlayer.getInstance().updateClipPosition(-1, 2 * S, true);
        EditorHost.idle();
        VideoTextFragment textScreen = host.open(VideoTextFragment.class, new Bundle());
        ((EditText) textScreen.requireView().findViewById(R.id.text_input)).setText("Hello");
        textScreen.requireView().findViewById(R.id.btn_text_apply).performClick();
        assertFalse(host.isShown(VideoTextFragment.class));
        MediaClipManager clips = MediaClipManager.getInstance(context);
        GraphicItemManager items = GraphicItemManager.getInstance(context);
        String[] paths = {clips.getClip(0).getFilePath(), clips.getClip(1).getFilePath()};
        long[] durations = {clips.getClip(0).getPlayDuration(), clips.getClip(1).getPlayDuration()};
        // With the new text selected, the first Back only closes its item menu; the second Back
        // brings up the save dialog that positive() confirms.
        host.activity.onBackPressed(); // closes the new text's item menu
        host.activity.onBackPressed();
        positive();
        waitFor(host.activity::isFinishing);
        // The intent for home is taken now, before the managers are emptied, and is used to build
        // MainActivity as the editor would have started it.
        Intent home = shadowOf(host.activity).getNextStartedActivity();
        // The process may die meanwhile: only the draft file keeps the project.
        while (clips.getClipCount() > 0) {
            clips.removeClip(0);
        }
        // Iterates over a copy because removeItem changes the manager's list while the loop runs.
        for (BaseItem item : new ArrayList<>(items.getItems())) {
            items.removeItem(item);
        }

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        MainActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_drafts);
        DraftListAdapter adapter = (DraftListAdapter) list.getAdapter();
        // The draft list fills asynchronously, so the test waits for its single entry before
        // reading it.
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals(1, adapter.getItemCount());
        String title = adapter.getItem(0).meta.title;
        // Saving also wrote a cover picture file for the draft.
        assertTrue(new File(adapter.getItem(0).meta.cover).isFile());

        // Duplicating adds the copy at position 0, with the original's title followed by a space
        // and a suffix.
        menu(list, 0, 1);
        assertEquals(2, adapter.getItemCount());
        assertTrue(adapter.getItem(0).meta.title.startsWith(title + " "));
        // Renames the copy at position 0 through the EditText of the rename dialog; its title row
        // then reads Trip.
        menu(list, 0, 2);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Trip");
        positive();
        assertEquals("Trip", ((TextView) itemView(list, 0, R.id.tv_title)).getText().toString());
        // The original now sits at position 1; its path is kept to check that deleting it also
        // removes its file.
        String original = adapter.getItem(1).path;
        menu(list, 1, 0);
        positive();
        assertEquals(1, adapter.getItemCount());
        assertFalse(new File(original).exists());

        // Tapping the copy opens it in the editor with the same clips and text.
        tap(list, 0, R.id.iv_cover);
        waitFor(activity::isFinishing);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        VideoEditActivity reopened = Robolectric.buildActivity(VideoEditActivity.class, editor).setup().get();
        EditorHost.idle();
        // The copy must bring back the same clip files with the same play durations as the saved
        // project.
        assertEquals(2, reopened.getClipCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(paths[i], clips.getClip(i).getFilePath());
            assertEquals(durations[i], clips.getClip(i).getPlayDuration());
        }
        assertEquals(1, items.getTextItems().size());
        TextItem text = (TextItem) items.getTextItems().get(0);
        assertEquals("Hello", text.getText());
        assertEquals(2 * S, text.getStartTime());
        assertEquals(4 * S, text.getDuration());

        // Destroying the screen reaches the presenter, which lets the drafts go.
        controller.pause().stop().destroy();
        assertTrue(ProjectManager.instance.getDrafts().isEmpty());
    }

    /** The editor with a project of two 3 s clips and no items. */
    private static EditorHost clipsOnly() throws Exception {
        EditorHost host = new EditorHost();
        // Restoring items from null leaves the editor with no graphic items, so the saved project
        // holds clips alone.
        GraphicItemManager.getInstance(host.context).restoreItems(host.context, null);
        host.project(2, 3);
        return host;
    }

    /** The editor that the activity started. */
    private static VideoEditActivity editor(Activity from) {
        // getNextStartedActivity consumes the intent it returns, so each start must be read
        // exactly once.
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        EditorHost.idle();
        return editor;
    }

    /** Adds a text typed on the text screen that the editor's Text menu opens. */
    private static void addText(VideoEditActivity editor, String typed) {
        editor.findViewById(R.id.menu_text).performClick();
        EditorHost.idle();
        // The text screen is found by the fragment tag that equals its class name.
        View screen = editor.getSupportFragmentManager().findFragmentByTag(VideoTextFragment.class.getName()).requireView();
        ((EditText) screen.findViewById(R.id.text_input)).setText(typed);
        screen.findViewById(R.id.btn_text_apply).performClick();
        EditorHost.idle();
    }

    /** Back until the editor asks, then Save: it saves its draft and returns home. */
    private static void saveAndLeave(VideoEditActivity editor) throws InterruptedException {
        // The number of Back presses needed depends on how many menus or screens are open; the
        // loop stops once the latest dialog is a showing AlertDialog.
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
            editor.onBackPressed();
            EditorHost.idle();
        }
        positive();
        waitFor(editor::isFinishing);
    }

    @Test
    public void twoNewProjectsGiveTwoDraftsThatEachReopenAndDrawTheirClipsAndText() throws Exception {
        EditorHost.forgetEarlierTests();
        Context context = RuntimeEnvironment.getApplication();
        MediaClipManager clips = MediaClipManager.getInstance(context);
        GraphicItemManager items = GraphicItemManager.getInstance(context);
        // The background colour is set before either project is saved and checked again after each
        // reopening.
        Preferences.setBackgroundColor(context, Color.RED);
        String[] texts = {"First", "Second"};
        for (int p = 0; p < 2; p++) {
            // From home, New project: the editor starts empty, in a draft file of its own.
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            home.get().findViewById(R.id.btn_new_project).performClick();
            VideoEditActivity editor = editor(home.get());
            assertEquals(0, editor.getClipCount());
            assertTrue(items.getItems().isEmpty());
            // A new project gets its own workspace path, which is the draft file it will be saved
            // to.
            assertFalse(Preferences.getWorkspacePath(context).isEmpty());
            // The project's pictures, as the gallery hands them over, and a text at the start.
            editor.removeFragment(com.jalralin.gallery.fragments.VideoSelectionFragment.class);
            // Project p gets p + 1 pictures, so the First draft holds one clip and the Second
            // holds two; the clip count later tells which draft was opened.
            for (int i = 0; i <= p; i++) {
                MediaClip clip = TestMedia.pictureClip(context, "p" + p + "c" + i + ".png", Color.GREEN);
                clips.addClip(clip);
                VideoPlayer.getInstance().setTimelineClip(clip, i);
            }
            clips.refreshOffsets();
            AppGlobals.renderRect.set(0, 0, 640, 360);
            addText(editor, texts[p]);
            saveAndLeave(editor);
            home.pause().stop().destroy();
        }

        // Collects the reopened texts; a size of 2 at the end proves the two positions opened
        // different drafts.
        java.util.Set<String> reopened = new java.util.HashSet<>();
        for (int position = 0; position < 2; position++) {
            // The process may die meanwhile: only the draft files keep the projects.
            clips.restore(null);
            items.restoreItems(context, null);
            EditorHost.forgetEarlierTests();
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            RecyclerView list = home.get().findViewById(R.id.rv_drafts);
            waitFor(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(2, list.getAdapter().getItemCount());
            tap(list, position, R.id.iv_cover);
            waitFor(home.get()::isFinishing);
            VideoEditActivity editor = editor(home.get());
            String text = ((TextItem) items.getTextItems().get(0)).getText();
            reopened.add(text);
            // First means one clip and Second means two, matching the counts each project was
            // built with.
            assertEquals(text.equals(texts[0]) ? 1 : 2, editor.getClipCount());
            // The text is drawn over the picture.
            Bitmap drawn = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
            editor.findViewById(R.id.item_view).draw(new Canvas(drawn));
            int inked = 0;
            for (int x = 0; x < drawn.getWidth(); x++) {
                for (int y = 0; y < drawn.getHeight(); y++) {
                    inked += Color.alpha(drawn.getPixel(x, y)) > 0 ? 1 : 0;
                }
            }
            assertTrue(inked > 0);
            // The draft carries the version it was saved by: its background colour is kept.
            assertEquals(Color.RED, Preferences.getBackgroundColor(context));
            home.pause().stop().destroy();
        }
        assertEquals(2, reopened.size());
    }

    @Test
    public void aDraftReopensAtItsRatioWhichItsRatioScreenMarks() throws Exception {
        EditorHost host = EditorHost.newProjectOfSize(1280, 720, 2000, 2000);
        // Picks the fourth ratio cell, index 3, which is 16:9.
        host.ratioFromTheMenu(3); // 16:9
        View frame = host.activity.findViewById(R.id.video_view);
        // The frame's size is recorded as a WxH string to compare with the reopened editor's
        // frame.
        String shape = frame.getWidth() + "x" + frame.getHeight();
        saveAndLeave((VideoEditActivity) host.activity);
        // The process dies: only the draft keeps the project.
        MediaClipManager.getInstance(host.context).restore(null);

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = home.get().findViewById(R.id.rv_drafts);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        tap(list, 0, R.id.iv_cover);
        waitFor(home.get()::isFinishing);
        VideoEditActivity editor = editor(home.get());
        frame = editor.findViewById(R.id.video_view);
        assertEquals(shape, frame.getWidth() + "x" + frame.getHeight());
        ViewGroup cells = EditorHost.ratioScreen(editor).findViewById(R.id.ratio_list);
        // The reopened ratio screen must mark cell 3 and no longer the first cell.
        assertTrue(cells.getChildAt(3).isSelected());
        assertFalse(cells.getChildAt(0).isSelected());
        home.pause().stop().destroy();
    }

    @Test
    public void theDraftSavedLastHeadsTheHomeScreensList() throws Exception {
        EditorHost.forgetEarlierTests();
        Context context = RuntimeEnvironment.getApplication();
        String[] saved = new String[2];
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        for (int p = 0; p < 2; p++) {
            home.get().findViewById(R.id.btn_new_project).performClick();
            VideoEditActivity editor = editor(home.get());
            editor.removeFragment(com.jalralin.gallery.fragments.VideoSelectionFragment.class);
            MediaClip clip = TestMedia.pictureClip(context, "last" + p + ".png", Color.GREEN);
            MediaClipManager.getInstance(context).addClip(clip);
            VideoPlayer.getInstance().setTimelineClip(clip, 0);
            saveAndLeave(editor);
            // The workspace path right after a save is the file of that project's draft.
            saved[p] = Preferences.getWorkspacePath(context);
            // The home screen that the editor goes back to.
            home = Robolectric.buildActivity(MainActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
        }
        RecyclerView list = home.get().findViewById(R.id.rv_drafts);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The second project saved must head the list.
        assertEquals(saved[1], ((DraftListAdapter) list.getAdapter()).getItem(0).path);
    }

    @Test
    public void theWorkspaceListAndTheContinueEntryOfTheHomeScreenOpenASavedDraft() throws Exception {
        EditorHost host = clipsOnly();
        Context context = host.context;
        saveAndLeave((VideoEditActivity) host.activity);
        // Overwriting the default profile path with text that is not a draft leaves a damaged file
        // beside the saved one, so the workspace list has two rows.
        File damaged = new File(DraftProfileUtils.getDefaultProfilePath(context));
        FileUtils.writeStringToFile(damaged.getPath(), "{ not a draft");
        MediaClipManager clips = MediaClipManager.getInstance(context);
        clips.restore(null);

        // The list names the draft folder's files; the damaged one says why it can't be opened.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.btn_workspaces).performClick();
        EditorHost.idle();
        RecyclerView list = home.get().findViewById(R.id.workspace_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The damaged row is picked by its file name, since the test does not rely on row order.
        int bad = ((TextView) itemView(list, 0, R.id.workspace_name)).getText().toString().equals(damaged.getName()) ? 0 : 1;
        ((View) itemView(list, bad, R.id.workspace_name).getParent()).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.err_description_tv);
        assertEquals(context.getString(R.string.no_draft_profile), message.getText().toString());
        // Deleting the damaged row removes its file and leaves one row.
        itemView(list, bad, R.id.workspace_delete).performClick();
        assertFalse(damaged.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        ((View) itemView(list, 0, R.id.workspace_name).getParent()).performClick();
        waitFor(home.get()::isFinishing);
        assertEquals(2, editor(home.get()).getClipCount());
        home.pause().stop().destroy();

        // The continue entry shows the last workspace's thumbnail and reopens it.
        clips.restore(null);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.btn_continue_edit).performClick();
        EditorHost.idle();
        ImageView thumbnail = home.get().findViewById(R.id.draft_thumbnail);
        // The thumbnail is loaded asynchronously.
        waitFor(() -> thumbnail.getDrawable() != null);
        assertNotNull(thumbnail.getDrawable());
        home.get().findViewById(R.id.draft_reopen).performClick();
        // Reopening finishes home at once, with no wait needed before the check.
        assertTrue(home.get().isFinishing());
        assertEquals(2, editor(home.get()).getClipCount());
        home.pause().stop().destroy();
    }

    @Test
    public void aDamagedDraftIsRefusedWithItsMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A single damaged file at the default profile path makes the draft list show one entry
        // that cannot be opened.
        FileUtils.writeStringToFile(DraftProfileUtils.getDefaultProfilePath(context), "{ not a draft");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_drafts);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        tap(list, 0, R.id.iv_cover);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.err_description_tv);
        assertEquals(context.getString(R.string.no_draft_profile), message.getText().toString());
        // Home stays open after the refusal.
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aDraftsMenuButtonShowsItsWordOnItsOwnColour() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileUtils.writeStringToFile(DraftProfileUtils.getDefaultProfilePath(context), "{ not a draft");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_drafts);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The menu button of a draft row is a TextView showing the word more.
        TextView menu = (TextView) itemView(list, 0, R.id.iv_delete);
        Screen screen = new Screen(activity);

        assertEquals(context.getString(R.string.more), menu.getText().toString());
        // Screen.shows checks that the rendered screen has pixels of both the button's colour and
        // white.
        assertTrue(screen.shows(menu, 0xFFC62828) && screen.shows(menu, Color.WHITE));
    }

    @Test
    public void theEditorRecreatedAfterTheProcessDiedRestoresAProjectOfClipsAlone() throws Exception {
        EditorHost host = clipsOnly();
        MediaClipManager clips = MediaClipManager.getInstance(host.context);
        String first = clips.getClip(0).getFilePath();
        VideoEditActivity recreated = recreatedAfterTheProcessDied(host);
        assertEquals(2, recreated.getClipCount());
        assertEquals(first, clips.getClip(0).getFilePath());
        // The strip's audio line spans the restored project.
        Object audioLine = ReflectionHelpers.getField(recreated.getTimelineSeekBar(), "mAudioLine");
        assertEquals((int) com.jalralin.track.config.TimelineLayout.durationToPixels(clips.getTotalDuration()), (int) ReflectionHelpers.getField(audioLine, "trackWidth"));
    }

    @Test
    public void theEditorRecreatedAfterTheProcessDiedNamesTheRestoredSongsOnTheAudioLine() throws Exception {
        EditorHost host = clipsOnly();
        AudioClip song = new AudioClip(null);
        song.path = TestMedia.mp4(host.context.getCacheDir(), "song.mp4", 64, 36, 2000).getPath();
        // 2_000_000 is 2 s in these units; cutEndTime equal to duration keeps the whole song.
        song.duration = 2_000_000L;
        song.cutEndTime = 2_000_000L;
        AudioClipManager.getInstance(host.context).addClip(song);
        VideoEditActivity recreated = recreatedAfterTheProcessDied(host);
        assertEquals(1, AudioClipManager.getInstance(host.context).getClipCount());
        Object audioLine = ReflectionHelpers.getField(recreated.getTimelineSeekBar(), "mAudioLine");
        // The restored audio line's label must be the sound collection string.
        assertEquals(host.context.getString(R.string.sound_collection), ReflectionHelpers.getField(audioLine, "label"));
    }

    /** The editor of two clips rebuilt from its saved state after leaving it for another app (which saves the project) and a process death. */
    private static VideoEditActivity recreatedAfterTheProcessDied(EditorHost host) throws Exception {
        Context context = host.context;
        // Pausing the activity is what makes the editor save its project.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.activity);
        com.jalralin.mvp.presenter.VideoEditPresenter2 presenter = ReflectionHelpers.getField(host.activity, "presenter");
        // The save runs in the background; the test waits until the presenter reports no work in
        // progress.
        waitFor(() -> !presenter.isProcessing());
        // The saved count must be 2 for both callers, with or without the song.
        assertEquals(2, Preferences.getItemCountForGc(context));
        MediaClipManager.getInstance(context).restore(null);
        AudioClipManager.getInstance(context).restore(null);
        // Passing a Bundle to setup sends the activity through its saved-state path with the
        // original intent, as after a process death.
        VideoEditActivity recreated = Robolectric.buildActivity(VideoEditActivity.class, host.activity.getIntent())
                .setup(new Bundle()).get();
        EditorHost.idle();
        return recreated;
    }
}
