package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.StartProgram;
import videoeditor.videoeditorforyoutube.videomaker.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theLauncherActivityStartsAndShowsTheHomeScreen() throws Exception {
        String launcher = StartProgram.launcherActivity();
        assertEquals(MainActivity.class.getName(), launcher);
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launcher)).setup().get();
        assertTrue(activity.getApplication() instanceof InstashotApplication);
        TextView newProject = activity.findViewById(R.id.btn_new_project);
        assertEquals(View.VISIBLE, newProject.getVisibility());
        assertEquals(activity.getString(R.string.new_project), newProject.getText().toString());
    }
}
