package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.instashot.fragment.FolderSelectorFragment;
import com.jalralin.utils.SaveUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.rate.ViewIds;
import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The settings screen, opened from the home screen: the save folder, the rate dialog and the
 * feedback e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Every test gets a new data folder; FileProvider's roots kept from an earlier test would miss it. */
    @Before
    public void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @Test
    public void settingsOpenFromHomeAndTheChosenFolderIsUsedByTheNextExport() {
        SettingActivity settings = openSettings();
        File moviesDir = new File(SaveUtils.getDefaultSavePath(settings));
        File chosen = new File(moviesDir, "Exports");
        assertTrue(chosen.mkdirs());
        ShadowStatFs.registerStats(chosen, 100000, 100000, 100000);

        settings.findViewById(R.id.setting_save_folder_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView folders = settings.findViewById(R.id.folder_list_view);
        assertEquals("Exports", folders.getAdapter().getItem(0));
        folders.performItemClick(null, 0, 0);
        settings.findViewById(R.id.folder_choose_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.getSupportFragmentManager().findFragmentByTag(FolderSelectorFragment.class.getName()) == null);
        // Before Android 10 exports are written where the user chose.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            assertEquals(chosen, new File(SaveUtils.getVideoOutputPath(settings)).getParentFile());
            settings.onFolderSelected(chosen.getPath());
            assertEquals(chosen.getPath(), ((TextView) settings.findViewById(R.id.setting_save_folder_path)).getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void fiveStarsLeadToTheStoreReviewAndOneStarToFeedback() {
        SettingActivity settings = openSettings();
        rate(settings, ViewIds.star5);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.positiveButton).performClick();
        Intent review = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=" + settings.getPackageName(), review.getData().toString());

        rate(settings, ViewIds.star1);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.feedbackButton).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.suggest_feedback_et));
    }

    @Test
    public void theFeedbackEmailCarriesTheLogFile() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_feedback_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.suggest_feedback_et)).setText("The export stops");
        dialog.findViewById(R.id.submit_btn).performClick();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertNotNull(attachments);
        assertTrue(attachments.get(0).toString().endsWith(".xlog"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The export stops"));
    }

    /** The home screen's settings button, then the screen it starts. */
    private static SettingActivity openSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_setting).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /** The rate dialog from the settings, the given star, then submit. */
    private static void rate(SettingActivity settings, int star) {
        settings.findViewById(R.id.setting_rate_us_layout).performClick();
        Dialog stars = ShadowDialog.getLatestDialog();
        stars.findViewById(star).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        stars.findViewById(ViewIds.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
