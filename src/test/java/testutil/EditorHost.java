package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.online.store.LocalStoreServer;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.libhttputil.retrofit.ServiceFactory;
import com.jalralin.mvp.presenter.PlayerHelper;
import com.jalralin.mvp.presenter.VideoPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * A stand-in for the editor activity while its screens are tested: a plain activity with the
 * editor's two containers, a project of video clips set up through MediaClipManager and the
 * player, a store catalogue served from this machine, and screens added as the editor adds them.
 */
public final class EditorHost {
    public final AppCompatActivity activity;
    public final Context context;

    public EditorHost() {
        context = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller =
                Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout bottom = new FrameLayout(activity);
        bottom.setId(R.id.bottom_layout);
        FrameLayout full = new FrameLayout(activity);
        full.setId(R.id.full_screen_layout);
        root.addView(bottom);
        root.addView(full);
        activity.setContentView(root);
    }

    /** Replaces the project with count clips of secondsEach seconds, on the player too. */
    public void project(int count, int secondsEach) throws Exception {
        MediaClipManager manager = MediaClipManager.getInstance(context);
        while (manager.getClipCount() > 0) {
            manager.removeClip(0);
        }
        VideoPlayer.getInstance().removeAllClips();
        for (int i = 0; i < count; i++) {
            File file = TestMedia.mp4(context.getCacheDir(), "clip" + i + ".mp4", 640, 360, secondsEach * 1000L);
            MediaClip clip = load(file);
            manager.addClip(clip);
            VideoPlayer.getInstance().setTimelineClip(clip, i);
        }
        manager.refreshOffsets();
    }

    private MediaClip load(File file) throws InterruptedException {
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

    /** Serves the catalogue JSON from this machine and has the store read it. */
    public void store(String catalogueJson) throws Exception {
        File root = new File(context.getCacheDir(), "store-root");
        root.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "catalogue.json"))) {
            out.write(catalogueJson.getBytes(StandardCharsets.UTF_8));
        }
        LocalStoreServer server = LocalStoreServer.start(0, root);
        System.setProperty(ServiceFactory.BASE_URL_PROPERTY, server.getBaseUrl());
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
        server.close();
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

    public boolean isShown(Class<?> cls) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(cls.getName()) != null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
