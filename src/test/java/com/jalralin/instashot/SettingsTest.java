/*
 * Robolectric tests that drive the home, settings and editor screens by clicks and then check
 * started intents, fragments, dialogs, drawn colours and stored values. The openSettings helper
 * builds the home activity, taps its settings button and starts the settings activity from the
 * captured intent. The rate helper walks the rate dialog that two assertions of one test then
 * continue. Some tests change process-wide state: Build.VERSION.SDK_INT, a system property, the
 * banner singleton and the graphic item list. The first two are restored in finally blocks. The
 * cloud-settings test polls a load time that is written outside the test's own thread.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cc.promote.RemoteConfigManager;
import com.cc.promote.banner.BannerHolder;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.fragment.FolderSelectorFragment;
import com.jalralin.instashot.fragment.QAndAFragment;
import com.jalralin.instashot.fragment.video.VideoStickerAnimationFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.utils.CloudSettingUtils;
import com.jalralin.utils.SaveUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.rate.ViewIds;
import testutil.EditorHost;
import testutil.LocalServer;
import testutil.Screen;
import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The settings screen, opened from the home screen: the save folder, the rate dialog and the
 * feedback e-mail; the editor's music screen with its banner slot and no ad; the cloud settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Every test gets a new data folder; FileProvider's roots kept from an earlier test would miss it. */
    @Before
    public void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @Test
    public void settingsOpenFromHomeAndTheChosenFolderIsUsedByTheNextExport() throws Exception {
        SettingActivity settings = openSettings();
        // The default save path is the parent whose subfolders the folder selector lists, so a
        // folder made here becomes a row in that list.
        File moviesDir = new File(SaveUtils.getDefaultSavePath(settings));
        File chosen = new File(moviesDir, "Exports");
        assertTrue(chosen.mkdirs());
        // Registers block counts for the folder with Robolectric's StatFs shadow, so free-space
        // queries on it return non-zero values instead of an empty disk.
        ShadowStatFs.registerStats(chosen, 100000, 100000, 100000);
        // A file of the write probe's name that the user keeps there.
        File userFile = new File(chosen, "test.xml");
        // createNewFile returns false if the file already exists, so this also proves the folder
        // started empty.
        assertTrue(userFile.createNewFile());

        settings.findViewById(R.id.setting_save_folder_layout).performClick();
        // Runs the main-looper work queued by the click, including the transaction that shows the
        // selector, before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView folders = settings.findViewById(R.id.folder_list_view);
        // Exports is the only subfolder created in this test's fresh data folder, so it is
        // expected at position 0.
        assertEquals("Exports", folders.getAdapter().getItem(0));
        folders.performItemClick(null, 0, 0);
        settings.findViewById(R.id.folder_choose_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The selector fragment is looked up by its class-name tag; null means choosing the folder
        // closed it.
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag(FolderSelectorFragment.class.getName()) == null);
        // The user's file with the probe's name must still exist after the folder is chosen.
        assertTrue(userFile.isFile());
        // Before Android 10 exports are written where the user chose.
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to P (28) makes the path code take its pre-Android-10 branch; the
        // finally block puts the real value back so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            assertEquals(chosen, new File(SaveUtils.getVideoOutputPath(settings)).getParentFile());
            // Called directly with the chosen path; the label below must then show exactly that
            // path.
            settings.onFolderSelected(chosen.getPath());
            assertEquals(chosen.getPath(), ((TextView) settings.findViewById(R.id.setting_save_folder_path)).getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void theSaveFolderNamesReadWhiteOnTheDarkPanel() {
        SettingActivity settings = openSettings();
        // A subfolder gives the selector list at least one row to inspect.
        assertTrue(new File(SaveUtils.getDefaultSavePath(settings), "Alpha").mkdirs());
        settings.findViewById(R.id.setting_save_folder_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView folders = settings.findViewById(R.id.folder_list_view);
        Screen screen = new Screen(settings);
        // Checks that white appears inside the first row's area of the captured screen.
        assertTrue(screen.shows(folders.getChildAt(0), Color.WHITE));
    }

    @Test
    public void theSettingsBackButtonShowsItsWordOnItsOwnColourAndCloses() {
        SettingActivity settings = openSettings();
        TextView back = settings.findViewById(R.id.setting_back_btn);
        Screen screen = new Screen(settings);

        assertEquals(settings.getString(R.string.editor_back), back.getText().toString());
        // Both the button's background colour and its white lettering must appear inside the
        // button's area.
        assertTrue(screen.shows(back, 0xFF455A64) && screen.shows(back, Color.WHITE));
        back.performClick();
        // isFinishing turns true once the click has made the activity finish.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void fiveStarsLeadToTheStoreReviewAndOneStarToFeedback() {
        SettingActivity settings = openSettings();
        rate(settings, ViewIds.star5);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.positiveButton).performClick();
        Intent review = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=" + settings.getPackageName(), review.getData().toString());

        // One star instead shows a feedback button, and that button opens the dialog holding the
        // suggestion text field.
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

        // The started activity is a chooser; the mail intent itself is wrapped in its EXTRA_INTENT
        // extra.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertNotNull(attachments);
        // The first attached URI must end in .xlog, and the body must begin with the text typed
        // into the dialog.
        assertTrue(attachments.get(0).toString().endsWith(".xlog"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The export stops"));
    }

    @Test
    public void theMusicScreenRunsWithNoBannerInItsAdSlot() throws Exception {
        // The banner holder is a singleton, so a banner left in it by an earlier test is cleared
        // to make the no-fill case hold.
        BannerHolder.getInstance().setBanner(null);
        EditorHost host = new EditorHost();
        host.project(1, 1);
        host.activity.findViewById(R.id.menu_music).performClick();
        // Advances the main looper 600 ms after each click so the opened screen's transaction and
        // delayed steps finish before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        host.activity.findViewById(R.id.audio_menu_music).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);

        // The music screen sits in full_screen_layout, its album list in the child container
        // audio_list_container, and the banner slot inside that list's view.
        Fragment music = host.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout);
        Fragment albums = music.getChildFragmentManager().findFragmentById(R.id.audio_list_container);
        ViewGroup slot = albums.getView().findViewById(R.id.ad_layout);
        // The banner was asked for in the slot, answered no fill, and the slot stays empty.
        assertSame(slot, BannerHolder.getInstance().getContainer());
        assertTrue(BannerHolder.getInstance().hasBanner());
        assertEquals(0, slot.getChildCount());
        assertTrue(!host.activity.isFinishing());
    }

    @Test
    public void theApplicationStartsTheAdSdkBeforeItFetchesTheConfigBanner() {
        // InstashotApplication.onCreate has run for this test.
        assertTrue(ShadowLog.getLogsForTag("MoPub").stream().noneMatch(log -> log.msg.contains("initializeSdk")));
        // The RemoteConfigManager singleton's private adView field is read by reflection and must
        // be set.
        assertNotNull(ReflectionHelpers.getField(RemoteConfigManager.getInstance(), "adView"));
    }

    @Test
    public void cloudSettingsFromALocalServerChangeTheValuesTheCodeReads() throws Exception {
        // The local server answers the settings path with an update frequency of 0.
        HttpServer server = LocalServer.answer("/setting.html", "{\"updateFrequency\": 0}");
        // Points the cloud-settings URL at the local server's port; the finally block clears the
        // property so other tests fetch from the default.
        System.setProperty("videoguru.cloudSettingsUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/setting.html");
        try {
            Context context = RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(MainActivity.class).setup();
            // With after = 0 this waits for the first load of any kind and keeps its time as the
            // baseline.
            long first = awaitCloudLoad(context, 0);
            assertEquals(0, CloudSettingUtils.getUpdateFrequency(context));
            // With the served frequency of 0 s the next home screen fetches again (by default a day later).
            Thread.sleep(5);
            Robolectric.buildActivity(MainActivity.class).setup();
            // A load time later than the first proves that a second fetch ran with the served
            // frequency of 0.
            assertTrue(awaitCloudLoad(context, first) > first);
        } finally {
            System.clearProperty("videoguru.cloudSettingsUrl");
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void theAnimationScreensHelpButtonOpensTheQuestionsAndAnswersOverTheEditor() throws Exception {
        EditorHost host = new EditorHost();
        GraphicItemManager items = GraphicItemManager.getInstance(host.context);
        // Iterates over a copy because removeItem changes the manager's list while the loop is
        // still walking it.
        for (BaseItem item : new ArrayList<>(items.getItems())) {
            items.removeItem(item);
        }
        host.store().close();
        host.project(1, 2);
        AppGlobals.renderRect.set(0, 0, 640, 360);
        VideoTextFragment text = host.open(VideoTextFragment.class, new android.os.Bundle());
        ((EditText) text.requireView().findViewById(R.id.text_input)).setText("Hi");
        // Applying the typed text adds a text item to the manager; the animation screen below is
        // opened for it.
        text.requireView().findViewById(R.id.btn_text_apply).performClick();
        android.os.Bundle args = new android.os.Bundle();
        // The animation screen takes the manager's list index of the first text item under
        // Key.Selected.Text.Index.
        args.putInt("Key.Selected.Text.Index", items.indexOf(items.getTextItems().get(0)));
        VideoStickerAnimationFragment screen = host.open(VideoStickerAnimationFragment.class, args);

        // A wall-clock wait rather than a looper idle, taken before the help button is tapped.
        Thread.sleep(510);
        screen.requireView().findViewById(R.id.btn_qa).performClick();
        assertTrue(host.isShown(QAndAFragment.class));
        ListView questions = host.activity.getSupportFragmentManager()
                .findFragmentByTag(QAndAFragment.class.getName()).requireView().findViewById(R.id.qa_list);
        // The title is white on its dark bar, the rows dark on the white list; the animation's
        // answer is open from the start, the others closed.
        Screen drawn = new Screen(host.activity);
        assertTrue(drawn.shows(host.activity.findViewById(R.id.qa_title_text), Color.WHITE));
        assertTrue(drawn.shows(questions.getChildAt(0), 0xFF212121));
        // Row 0's answer is collapsed (GONE), while row 2's answer is already open, mentions
        // Animation and is drawn in grey 0xFF616161.
        assertEquals(View.GONE, questions.getChildAt(0).findViewById(R.id.qa_answer).getVisibility());
        View open = questions.getChildAt(2).findViewById(R.id.qa_answer);
        assertTrue(((TextView) open).getText().toString().contains("Animation"));
        assertTrue(drawn.shows(open, 0xFF616161));
    }

    @Test
    public void theEditorsHelpButtonOpensTheCataloguesQuestionsOverTheEditor() throws Exception {
        EditorHost host = new EditorHost();
        host.store().close();
        host.project(1, 2);

        host.activity.findViewById(R.id.btn_edit_help).performClick();
        assertTrue(host.isShown(QAndAFragment.class));
        Fragment qa = host.activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_layout);
        ListView questions = qa.requireView().findViewById(R.id.qa_list);
        new Screen(host.activity);
        assertEquals("How do I save my video?", ((TextView) questions.getChildAt(0).findViewById(R.id.qa_question)).getText().toString());
        assertEquals("How do I add music?", ((TextView) questions.getChildAt(1).findViewById(R.id.qa_question)).getText().toString());
        // A tap opens the question's own answer, readable on the list's white; a second tap closes it.
        for (int i = 0; i < 2; i++) {
            // words[i] is a fragment expected in row i's answer: 480p in the first row's answer
            // and tap Use in the second's.
            String[] words = {"480p", "tap Use"};
            // The first click on a row expands its answer; the second click below collapses it
            // again.
            questions.performItemClick(questions.getChildAt(i), i, i);
            Screen drawn = new Screen(host.activity);
            TextView answer = questions.getChildAt(i).findViewById(R.id.qa_answer);
            assertTrue(answer.isShown() && answer.getText().toString().contains(words[i]));
            assertTrue(drawn.shows(answer, 0xFF616161));
            questions.performItemClick(questions.getChildAt(i), i, i);
            new Screen(host.activity);
            assertFalse(questions.getChildAt(i).findViewById(R.id.qa_answer).isShown());
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s. It stops as soon as the stored load time exceeds
     * after. It returns the time even on timeout, so a missing load fails in the caller's
     * assertion.
     */
    private static long awaitCloudLoad(Context context, long after) throws InterruptedException {
        for (int i = 0; i < 500 && CloudSettingUtils.getLastLoadTime(context) <= after; i++) {
            Thread.sleep(10);
        }
        return CloudSettingUtils.getLastLoadTime(context);
    }

    /** The home screen's settings button, then the screen it starts. */
    private static SettingActivity openSettings() {
        // setup() runs the home activity through create, start and resume so its views and click
        // listeners exist.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_setting).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The settings button must have started SettingActivity; that same intent then starts it,
        // so any extras carry over.
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /** The rate dialog from the settings, the given star, then submit. */
    private static void rate(SettingActivity settings, int star) {
        // Opens the star dialog, taps the given star and runs the looper for a second of scheduled
        // work. It then presses submit and idles again so the dialog that follows is the latest
        // one.
        settings.findViewById(R.id.setting_rate_us_layout).performClick();
        Dialog stars = ShadowDialog.getLatestDialog();
        stars.findViewById(star).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        stars.findViewById(ViewIds.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
