/*
 * Robolectric tests of the app's start: the launcher activity, named by StartProgram, must be
 * MainActivity and show a visible New project button. Two tests run a LocalStoreServer and build
 * the home screen, which must then deliver store elements of nine types to listeners and store the
 * served cloud settings.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalralin.instashot.online.store.LocalStoreServer;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.store.element.StoreElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.StartProgram;
import testutil.EditorHost;
import videoeditor.videoeditorforyoutube.videomaker.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theLauncherActivityStartsAndShowsTheHomeScreen() throws Exception {
        // The launcher is loaded by name through Class.forName, so the activity built is the one
        // StartProgram declares.
        String launcher = StartProgram.launcherActivity();
        assertEquals(MainActivity.class.getName(), launcher);
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launcher)).setup().get();
        assertTrue(activity.getApplication() instanceof InstashotApplication);
        TextView newProject = activity.findViewById(R.id.btn_new_project);
        assertEquals(View.VISIBLE, newProject.getVisibility());
        assertEquals(activity.getString(R.string.new_project), newProject.getText().toString());
    }

    @Test
    public void theHomeScreenReadsTheShippedStoreThatTheEditorsListsShow() throws Exception {
        Map<Integer, List<StoreElement>> loaded = new HashMap<>();
        // Records each loaded element list by its type; a later load of the same type replaces the
        // earlier one.
        StoreDataListener listener = new StoreDataListener() {
            @Override
            public void onStoreElementsLoaded(int type, List<StoreElement> elements) {
                loaded.put(type, elements);
            }
        };
        OnlineStoreClient.getInstance().addListener(listener);
        try (LocalStoreServer store = StartProgram.serveStore(0)) {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Waits up to about 5 s, idling the main looper, until nine types have arrived, as
            // many as the assertions below check.
            for (int i = 0; i < 500 && loaded.size() < 9; i++) {
                Thread.sleep(10);
                EditorHost.idle();
            }
        } finally {
            // The listener is removed even when loading fails, so later tests receive no stale
            // callbacks.
            OnlineStoreClient.getInstance().removeListener(listener);
        }
        for (int type : new int[]{2, 3, 5, 6, 7, 8, 9, 10, 11}) {
            assertFalse("type " + type, loaded.get(type).isEmpty());
        }
    }

    @Test
    public void theHomeScreenStoresTheCloudSettingsTheStartServes() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        try (LocalStoreServer store = StartProgram.serveStore(0)) {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Waits up to about 5 s until a load time is recorded; this loop does not idle the
            // looper.
            for (int i = 0; i < 500 && com.jalralin.utils.CloudSettingUtils.getLastLoadTime(context) == 0; i++) {
                Thread.sleep(10);
            }
        }
        // The served update frequency must be 43200 * 1000, with the served image filter blacklist
        // entry read from the cloudsetting preferences.
        assertEquals(43200 * 1000, com.jalralin.utils.CloudSettingUtils.getUpdateFrequency(context));
        assertEquals("Lenovo S968t", context.getSharedPreferences("cloudsetting", 0).getString("imageFilterBlackList", ""));
    }
}
