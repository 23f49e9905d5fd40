package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.adapter.DraftListAdapter;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.ProjectManager;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.workspace.DraftProfileUtils;
import com.jalralin.workspace.VideoWorkspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.TestMedia;
import videoeditor.videoeditorforyoutube.videomaker.R;

/** The home screen's drafts, through MainActivity and MainPresenter as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenDraftsTest {
    private static final long S = 1_000_000L;

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSavedDraftIsListedOpensWithItsClipsAndCanBeDuplicatedRenamedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaClipManager clips = MediaClipManager.getInstance(context);
        while (clips.getClipCount() > 0) {
            clips.removeClip(0);
        }
        clips.addClip(com.jalralin.instashot.common.ClipModelTestAccess.load(context,
                TestMedia.mp4(context.getCacheDir(), "a.mp4", 640, 360, 10_000)));
        clips.addClip(com.jalralin.instashot.common.ClipModelTestAccess.load(context,
                TestMedia.mp4(context.getCacheDir(), "b.mp4", 640, 360, 4_000)));
        assertTrue(new VideoWorkspace(context).saveItemCount());
        while (clips.getClipCount() > 0) {
            clips.removeClip(0);
        }

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_drafts);
        DraftListAdapter adapter = (DraftListAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals(1, adapter.getItemCount());

        assertEquals(1, new VideoWorkspace(context).openWorkspace());
        assertEquals(2, clips.getClipCount());
        assertEquals(14 * S, clips.getTotalDuration());

        activity.presenter.insertDraft(0);
        assertEquals(2, adapter.getItemCount());
        activity.presenter.renameDraft(0, "Trip");
        assertEquals("Trip", adapter.getItem(0).meta.title);
        activity.presenter.deleteItem(0);
        assertEquals(1, adapter.getItemCount());

        // Destroying the screen reaches the presenter, which lets the drafts go.
        controller.pause().stop().destroy();
        assertTrue(ProjectManager.instance.getDrafts().isEmpty());
    }

    @Test
    public void aDamagedDraftIsRefusedWithItsMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VideoWorkspace workspace = new VideoWorkspace(context);
        FileUtils.writeStringToFile(workspace.getDefaultPath(), "{ not a draft");
        Preferences.setWorkspacePath(context, workspace.getDefaultPath());
        int result = new VideoWorkspace(context).openWorkspace();
        assertNotEquals(1, result);
        assertTrue(DraftProfileUtils.getErrorMessage(context, result).length() > 0);
    }
}
