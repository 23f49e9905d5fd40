/*
 * Drives the editor's text, sticker, GIF, font, material and animation screens with clicks,
 * touches, key actions and drawn-pixel checks, then asserts on the items in GraphicItemManager.
 * setUp empties that manager, drops sticky EventBus events, starts a local store, builds a
 * one-clip project and parks the playhead at 2 s, which is why assertTimes expects a 2 s start and
 * a 4 s length. Helpers open screens as a user would (typeText, textFromTheMenu,
 * stickersFromTheMenu, chooseAnimation, animateSticker) and hand them back for more steps, while
 * child and row reach nested fragments and list rows. Several tests replace host with a fresh
 * editor, but items stays the manager fetched in setUp.
 */
package com.jalralin.instashot.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.ImportFontFragment;
import com.jalralin.instashot.fragment.MaterialManageFragment;
import com.jalralin.instashot.fragment.video.TextAlignFragment;
import com.jalralin.instashot.fragment.video.TextBorderFragment;
import com.jalralin.instashot.fragment.video.TextColorFragment;
import com.jalralin.instashot.fragment.video.TextFontFragment;
import com.jalralin.instashot.fragment.video.VideoStickerAdjustFragment;
import com.jalralin.instashot.fragment.video.VideoStickerAnimationFragment;
import com.jalralin.instashot.fragment.video.VideoStickerEmojiFragment;
import com.jalralin.instashot.fragment.video.VideoStickerFragment;
import com.jalralin.instashot.fragment.video.VideoStickerGifEmptyFragment;
import com.jalralin.instashot.fragment.video.VideoStickerMaterialFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTextStylePanel;
import com.jalralin.instashot.fragment.video.animation.VideoAnimationFragment;
import com.jalralin.instashot.online.store.LocalStoreServer;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.fragment.StoreAnimationDetailFragment;
import com.jalralin.instashot.store.fragment.StoreFontListFragment;
import com.jalralin.mvp.presenter.VideoEditPresenter2;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.workspace.VideoWorkspace;
import com.jalralin.workspace.material.StorageMaterial;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import com.jalralin.gallery.fragments.ImageSelectionFragment;
import com.jalralin.gallery.fragments.VideoSelectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testutil.EditorHost;
import testutil.Screen;
import testutil.TestMedia;
import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Texts, fonts, stickers, GIFs and animations, added through their screens as in the editor, on a
 * 10 s project with the playhead at 2 s, or from the home screen's New project and the editor's menus.
 * The tests on a phone's screen run in a sandbox of their own (a process, as a device has one
 * screen; "phone" names no class to instrument): the timeline keeps its sizes in pixels of the
 * first screen of the process (TimelineLayout, CellItemHelper), which the other tests would get.
 */
@RunWith(RobolectricTestRunner.class)
public class TextStickerScreensTest {
    /**
     * One second in the microsecond units of item times and player positions; 2 * S is the
     * 2-second playhead set in setUp.
     */
    private static final long S = 1_000_000L;
    /**
     * Set in setUp, then replaced by tests that need a new editor, such as those that go through
     * newProjectWithAVideo.
     */
    private EditorHost host;
    /**
     * The local store server whose fonts, GIFs and animations the screens list. It is closed in
     * tearDown.
     */
    private LocalStoreServer store;
    /**
     * Fetched once from the first editor's context and used by every assertion on items.
     */
    private GraphicItemManager items;

    @Before
    public void setUp() throws Exception {
        host = new EditorHost();
        items = GraphicItemManager.getInstance(host.context);
        // Loops over a copy, so removeItem cannot change the list the loop is walking.
        for (BaseItem item : new ArrayList<>(items.getItems())) {
            items.removeItem(item);
        }
        // Sticky events kept from an earlier test would otherwise reach the screens this test
        // opens.
        EventBus.getDefault().removeAllStickyEvents();
        store = host.store();
        host.project(1, 10);
        // The global render rect is set to 640 by 360 before any screen places an item.
        AppGlobals.renderRect.set(0, 0, 640, 360);
        // Draft saving and opening through VideoWorkspace go to this path in the app's files
        // folder.
        Preferences.setWorkspacePath(host.context, new File(host.context.getFilesDir(), "demo.profile").getPath());
        // The playhead is moved to 2 s, and the idle runs the posted update, so new items start at
        // 2 * S.
        VideoPlayer.getInstance().updateClipPosition(-1, 2 * S, true);
        EditorHost.idle();
    }

    @After
    public void tearDown() throws Exception {
        BillingClient.setPurchasedForTest(false);
        store.close();
    }

    /**
     * Collects every item of the given class and requires exactly one, with a message such as
     * "TextItems" on zero or two. It cannot be used once a second item of that kind exists.
     */
    private <T extends BaseItem> T onlyItem(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (BaseItem item : items.getItems()) {
            if (type.isInstance(item)) {
                found.add(type.cast(item));
            }
        }
        assertEquals(type.getSimpleName() + "s", 1, found.size());
        return found.get(0);
    }

    /**
     * Every item added at the 2 s playhead is expected to run for 4 s, ending at 6 s.
     */
    private static void assertTimes(BaseItem item) {
        assertEquals(2 * S, item.getStartTime());
        assertEquals(4 * S, item.getDuration());
    }

    /**
     * Returns the first child fragment of the given type. If there is none it fails with "no" and
     * the type's simple name, for example "no TextFontFragment".
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The index-th child of the tab's style list. It is null past the end, so a click on it then
     * throws.
     */
    private static View row(Fragment tab, int index) {
        return ((ViewGroup) tab.requireView().findViewById(R.id.style_list)).getChildAt(index);
    }

    /**
     * RecyclerView makes view holders only during layout, so the list is measured at exactly 1080
     * by 600 and laid out first. A position beyond what fits gives a null holder and throws.
     */
    private static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Polls like ExportTest's waitFor but does not assert at the end, so a timeout is silent;
     * callers assert after it where it matters.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            EditorHost.idle();
        }
    }

    /**
     * Opens the text screen with an empty Bundle and types the words into its field without
     * applying them.
     */
    private VideoTextFragment typeText(String text) {
        VideoTextFragment screen = host.open(VideoTextFragment.class, new Bundle());
        ((EditText) screen.requireView().findViewById(R.id.text_input)).setText(text);
        return screen;
    }

    /**
     * Applies the typed text and requires the screen to close and exactly one TextItem to exist,
     * so it fits only tests with no earlier text.
     */
    private TextItem addText(String text) {
        VideoTextFragment screen = typeText(text);
        screen.requireView().findViewById(R.id.btn_text_apply).performClick();
        assertFalse(host.isShown(VideoTextFragment.class));
        return onlyItem(TextItem.class);
    }

    @Test
    public void textWithChosenFontColourAndBorderLastsFourSecondsFromThePlayhead() throws Exception {
        // The app's Roboto font is copied under another name into the files folder and added to
        // store cache task 3. According to the inline comment, it then shows as row 2 of the font
        // tab, after the store's two fonts.
        File font = new File(host.context.getFilesDir(), "Handwriting.ttf");
        java.nio.file.Files.copy(new File("src/main/assets/Roboto-Medium.ttf").toPath(), font.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        OnlineStoreClient.getInstance().getCacheTask(3).add(font.getPath());

        VideoTextFragment screen = typeText("Hello");
        VideoTextStylePanel panel = child(screen, VideoTextStylePanel.class);
        // Idling lets the style panel create its tab fragments before they are looked up.
        EditorHost.idle();
        row(child(panel, TextFontFragment.class), 2).performClick(); // after the store's Book and Typewriter
        // The chosen tab and font in the app's colour on the dark panel, the others white.
        Screen drawn = new Screen(host.activity);
        // The TabLayout's first child is the strip of tab views, so its children are the
        // individual tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) panel.requireView().findViewById(R.id.textTabLayout)).getChildAt(0);
        // Screen draws the activity, and shows checks whether a colour appears inside a view's
        // area.
        assertTrue(drawn.shows(tabs.getChildAt(0), 0xFFFE5722) && drawn.shows(tabs.getChildAt(1), Color.WHITE));
        assertTrue(drawn.shows(row(child(panel, TextFontFragment.class), 2), 0xFFFE5722));
        assertTrue(drawn.shows(child(panel, TextFontFragment.class).requireView().findViewById(R.id.style_reset), Color.WHITE));
        // The Color tab: the white text's row is marked; the black row is framed on the dark panel.
        tabs.getChildAt(1).performClick();
        drawn = new Screen(host.activity);
        Fragment color = child(panel, TextColorFragment.class);
        // Row 0 carries the chosen-row colour, and row 1 its grey frame.
        assertTrue(drawn.shows(row(color, 0), 0xFFFE5722) && drawn.shows(row(color, 1), 0xFF9E9E9E));
        row(color, 1).performClick();
        drawn = new Screen(host.activity);
        // After row 1 is clicked, the mark has moved from row 0 to row 1.
        assertTrue(drawn.shows(row(color, 1), 0xFFFE5722) && !drawn.shows(row(color, 0), 0xFFFE5722));
        // Border row 2 is chosen; the red border colour and a positive border size are asserted
        // once Apply is pressed.
        row(child(panel, TextBorderFragment.class), 2).performClick();
        screen.requireView().findViewById(R.id.btn_text_apply).performClick();

        assertFalse(host.isShown(VideoTextFragment.class));
        TextItem text = onlyItem(TextItem.class);
        assertEquals("Hello", text.getText());
        assertEquals(font.getPath(), text.getFontName());
        // Colour row 1 was chosen, and the text's first colour is black.
        assertEquals(Color.BLACK, text.getTextProperties().getTextColor()[0]);
        assertEquals(Color.RED, text.getTextProperties().getBorderColor());
        assertTrue(text.getTextProperties().getBorderSize() > 0);
        assertTimes(text);

        // The playhead moves into the text's time through the editor; the text is then dragged
        // by one finger and turned by its rotate handle on the preview.
        ReflectionHelpers.<VideoEditPresenter2>getField(host.activity, "presenter")
                .setPlaybackPosition(0, 3 * S, true, true);
        // Idling runs the seek posted by setPlaybackPosition; 3 s lies inside the text's 2 to 6 s
        // span.
        EditorHost.idle();
        View preview = host.activity.findViewById(R.id.item_view);
        float x = text.getCenterX();
        float y = text.getCenterY();
        touch(preview, MotionEvent.ACTION_DOWN, x, y);
        // Every event is built with time 0 (see touch), so this pause exists only in wall-clock
        // time between the down and the move.
        Thread.sleep(250);
        touch(preview, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(preview, MotionEvent.ACTION_UP, x + 30, y + 20);
        // The centre follows the 30 by 20 pixel drag to within 1 pixel.
        assertEquals(x + 30, text.getCenterX(), 1f);
        assertEquals(y + 20, text.getCenterY(), 1f);

        // Drawing the preview into a 1080 by 1920 bitmap refreshes the item's display points after
        // the drag. Entries 4 and 5 are the x and y of the point then pressed as the rotate
        // handle.
        preview.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        float hx = text.getDisplayPoints()[4];
        float hy = text.getDisplayPoints()[5];
        touch(preview, MotionEvent.ACTION_DOWN, hx, hy);
        float cx = text.getCenterX();
        float cy = text.getCenterY();
        // The centre-to-handle vector (dx, dy) is turned a quarter: the finger moves to (cx - dy,
        // cy + dx). For example, a handle 100 pixels right of the centre moves to 100 pixels below
        // it, which is 90 degrees.
        touch(preview, MotionEvent.ACTION_MOVE, cx - (hy - cy), cy + (hx - cx));
        touch(preview, MotionEvent.ACTION_UP, hx, hy);
        // Only the size of the angle is checked, so either turn direction passes.
        assertTrue(Math.abs(text.getRotation()) > 45);
        // Dragging and turning leave the start and length as they were.
        assertTimes(text);
    }

    @Test
    public void theAlignTabReadsTheLineSpacingOfANewText() throws Exception {
        VideoTextFragment screen = typeText("Hello");
        VideoTextStylePanel panel = child(screen, VideoTextStylePanel.class);
        EditorHost.idle();
        ((ViewGroup) ((ViewGroup) panel.requireView().findViewById(R.id.textTabLayout)).getChildAt(0)).getChildAt(6).performClick();
        EditorHost.idle();
        // Tab 6 of the panel's tab strip was clicked above, which shows the align tab.
        View align = child(panel, TextAlignFragment.class).requireView();
        // Line spacing 1.0, the last of its five steps.
        assertEquals(4, ((SeekBar) align.findViewById(R.id.style_seekbar3)).getProgress());
    }

    /**
     * Builds an event with down and event times of 0 at the given point, dispatches it to the
     * view, recycles it back to MotionEvent's pool, then idles so posted work runs.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        EditorHost.idle();
    }

    @Test
    public void aTextLeftEmptyIsDroppedOnApply() {
        // An empty text is applied at once. The screen closes and no item is created.
        typeText("").requireView().findViewById(R.id.btn_text_apply).performClick();
        assertFalse(host.isShown(VideoTextFragment.class));
        assertTrue(items.getItems().isEmpty());
    }

    @Test
    public void aTapOnTheClearIconAtTheFieldsRightEdgeEmptiesIt() {
        EditText field = typeText("Hello").requireView().findViewById(R.id.text_input);
        // Building a Screen lays the field out and draws it, so its width and paddings are real
        // numbers.
        new Screen(host.activity); // laid out and drawn
        // The tap goes halfway between the inner edge of the right drawable area and the outer
        // padding. For example, with width 1000, total right padding 60 and plain right padding
        // 12, x = 1000 - 36 = 964.
        float x = field.getWidth() - (field.getTotalPaddingRight() + field.getPaddingRight()) / 2f; // the icon's middle
        touch(field, MotionEvent.ACTION_DOWN, x, field.getHeight() / 2f);
        touch(field, MotionEvent.ACTION_UP, x, field.getHeight() / 2f);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void localFontFileBecomesChoosable() {
        // External storage is marked mounted so the import screen can list files there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File font = new File(Environment.getExternalStorageDirectory(), "Serif.otf");
        // The copy is wrapped because the method declares no checked exceptions; any failure
        // becomes an AssertionError.
        try {
            java.nio.file.Files.copy(new File("src/main/assets/Roboto-Medium.ttf").toPath(), font.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ImportFontFragment screen = host.open(ImportFontFragment.class, null);
        ViewGroup list = screen.requireView().findViewById(R.id.font_file_list);
        // The first child of the file list holds one TextView per file.
        ViewGroup paths = (ViewGroup) list.getChildAt(0);
        View fontRow = null;
        // The row is found by its file name; if none matches, fontRow stays null and the next
        // assert fails.
        for (int i = 0; i < paths.getChildCount(); i++) {
            if ("Serif.otf".contentEquals(((android.widget.TextView) paths.getChildAt(i)).getText())) {
                fontRow = paths.getChildAt(i);
            }
        }
        assertNotNull(fontRow);
        fontRow.performClick();

        assertFalse(host.isShown(ImportFontFragment.class));
        // The chosen file's path is saved in the font paths preference.
        assertTrue(Preferences.getFontPaths(host.context).contains(font.getPath()));
        boolean listed = false;
        // The same path also appears among store client group 3, which the font tab reads.
        for (StoreElement element : OnlineStoreClient.getInstance().getElements(3)) {
            listed |= font.getPath().equals(element.getFilePath());
        }
        assertTrue(listed);
    }

    @Test
    public void emojiIsAddedAtThePlayhead() {
        VideoStickerEmojiFragment screen = host.open(VideoStickerEmojiFragment.class, null);
        clickItem(screen.requireView().findViewById(R.id.sticker_list), 0);

        EmojiItem emoji = onlyItem(EmojiItem.class);
        // Character.toChars turns the code point, which is above 0xFFFF, into a two-char surrogate
        // pair; the item's text is compared with that String.
        assertEquals(new String(Character.toChars(0x1F600)), emoji.getText());
        assertTimes(emoji);
    }

    @Test
    public void imagePickedFromTheDeviceBecomesASticker() throws Exception {
        File png = TestMedia.png(host.context.getCacheDir(), "cat.png", 64, 48);
        VideoStickerFragment screen = host.open(VideoStickerFragment.class, new Bundle());
        // pickImage opens the gallery's image picker over the editor.
        screen.pickImage();
        EditorHost.idle();
        // The gallery's image picker opened over the editor; its "more" asks the system for an image (request 5).
        host.activity.getSupportFragmentManager().findFragmentByTag(ImageSelectionFragment.class.getName())
                .onActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The sticker appears only after posted work runs, so this polls until the manager holds
        // an item.
        await(() -> !items.getItems().isEmpty());

        StickerItem sticker = onlyItem(StickerItem.class);
        assertTimes(sticker);
        // The picked image is also recorded in the stored material list, by the path of the
        // sticker's Uri.
        assertTrue(StorageMaterial.getInstance(host.context).loadMaterialList().contains(sticker.getStickerUri().getPath()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void shippedGifsFoundByTwoWordsOfTheirNamesShowTheirPicturesAndOneIsAddedAsASticker() throws Exception {
        // Replaces host with an editor built through the home screen's New project and the
        // gallery.
        newProjectWithAVideo();
        VideoStickerFragment stickers = stickersFromTheMenu();
        ((ViewGroup) ((ViewGroup) stickers.requireView().findViewById(R.id.sticker_tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        // Idling after the tab 1 click creates the GIF tab's fragment.
        EditorHost.idle();
        View tab = child(stickers, VideoStickerGifEmptyFragment.class).requireView();
        RecyclerView list = tab.findViewById(R.id.sticker_list);
        // Four rows before any search is made.
        await(() -> list.getAdapter().getItemCount() == 4); // all shipped GIFs, before a search
        EditText field = (EditText) ((ViewGroup) tab.findViewById(R.id.sticker_bar)).getChildAt(0);
        // The grey of the hint shows while the field is empty.
        assertTrue(new Screen(host.activity).shows(field, 0xFF9E9E9E)); // its hint
        field.setText("circle square");
        // Sending IME_ACTION_SEARCH to the field starts the search, as the keyboard's search key
        // does.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Two names match the two words.
        await(() -> list.getAdapter().getItemCount() == 2);
        // The pictures load after the rows do, so this waits until row 1 shows its red.
        await(() -> new Screen(host.activity).shows(list.getChildAt(1), 0xFFE53935)); // their pictures
        assertTrue(new Screen(host.activity).shows(list.getChildAt(0), 0xFF1E88E5));
        // The typed words are drawn in white.
        assertTrue(new Screen(host.activity).shows(field, Color.WHITE));
        // Row 1 is the red circle, as the file and recent-GIF checks below show.
        list.getChildAt(1).performClick();
        await(() -> !items.getItems().isEmpty());

        AnimationItem gif = onlyItem(AnimationItem.class);
        assertTrue(gif.getPaths().get(0).endsWith("red-circle.gif"));
        // The added GIF heads the recent list under its id.
        assertEquals("red-circle", Preferences.getRecentGifs(host.context).get(0).getId());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void aServedGifThatCannotBeShownIsFetchedAgainOnlyOnce() throws Exception {
        // A folder of served GIFs is created, holding one file whose bytes are not a GIF.
        File gifs = new File(host.context.getCacheDir(), "served-gifs");
        assertTrue(gifs.mkdirs());
        java.nio.file.Files.write(new File(gifs, "broken.gif").toPath(), "not a gif".getBytes());
        // The folder is named in a JVM-wide system property before the editor is built.
        System.setProperty("videoeditor.gif.dir", gifs.getPath());
        newProjectWithAVideo();
        VideoStickerFragment stickers = stickersFromTheMenu();
        ((ViewGroup) ((ViewGroup) stickers.requireView().findViewById(R.id.sticker_tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        EditorHost.idle();
        VideoStickerGifEmptyFragment tab = child(stickers, VideoStickerGifEmptyFragment.class);
        RecyclerView list = tab.requireView().findViewById(R.id.sticker_list);
        // The broken file is listed as the tab's one row.
        await(() -> list.getAdapter().getItemCount() == 1);
        list.getChildAt(0).performClick();

        // Two reflective reads reach the presenter's map of pending downloads, so both field names
        // must stay in step with the fragment and its presenter.
        java.util.Map<?, ?> downloads = ReflectionHelpers.getField(ReflectionHelpers.getField(tab, "mPresenter"), "downloadCalls");
        // Waits until no download is pending, then asserts it, since await itself never fails.
        await(downloads::isEmpty);
        assertTrue(downloads.isEmpty());
        // A GIF that cannot be shown is not added as an item.
        assertTrue(items.getItems().isEmpty());
    }

    @Test
    public void theAnimationTabsAndRowsAreReadableAndTheChosenOnesOrange() throws Exception {
        Bundle args = new Bundle();
        // The new text's index is passed under this key, so the animation screen works on that
        // item.
        args.putInt("Key.Selected.Text.Index", items.indexOf(addText("Hi")));
        View view = child(host.open(VideoStickerAnimationFragment.class, args), VideoAnimationFragment.class).requireView();
        ViewGroup rows = view.findViewById(R.id.anim_list);
        // One drawing is used for every colour check, all made before the loop tab is clicked.
        Screen screen = new Screen(host.activity);

        // In and None are chosen, Out and the store's Fade are not.
        assertTrue(screen.shows(view.findViewById(R.id.anim_tab_in), 0xFFFE5722));
        assertTrue(screen.shows(view.findViewById(R.id.anim_tab_out), Color.WHITE));
        assertTrue(screen.shows(rows.getChildAt(0), 0xFFFE5722));
        assertEquals("Fade", ((TextView) rows.getChildAt(1)).getText().toString());
        assertTrue(screen.shows(rows.getChildAt(1), Color.WHITE));
        // The locked Slide and, among the loops, Swing say PRO.
        String pro = " " + host.context.getString(R.string.pro_item);
        assertEquals("Slide" + pro, ((TextView) rows.getChildAt(3)).getText().toString());
        // The loop tab fills the same list, so row 3 now reads the loop's name.
        view.findViewById(R.id.anim_tab_loop).performClick();
        assertEquals("Swing" + pro, ((TextView) rows.getChildAt(3)).getText().toString());
    }

    @Test
    public void inAnimationIsSetOnTheTextOnceAnimationsArePaidAndAllSurviveADraft() throws Exception {
        TextItem text = addText("Hi");
        Bundle args = new Bundle();
        args.putInt("Key.Selected.Text.Index", items.indexOf(text));
        VideoStickerAnimationFragment screen = host.open(VideoStickerAnimationFragment.class, args);
        VideoAnimationFragment animations = child(screen, VideoAnimationFragment.class);
        ((ViewGroup) animations.requireView().findViewById(R.id.anim_list)).getChildAt(1).performClick();

        // Unpaid, the pro animation opens its store page and the screen stays.
        screen.requireView().findViewById(R.id.btn_apply).performClick();
        // While unpaid, Apply opens the animation's store page and leaves the animation screen
        // open under it.
        assertTrue(host.isShown(StoreAnimationDetailFragment.class));
        assertTrue(host.isShown(VideoStickerAnimationFragment.class));

        // The purchase flag is static; tearDown sets it back to false.
        BillingClient.setPurchasedForTest(true);
        screen.requireView().findViewById(R.id.btn_apply).performClick();
        assertFalse(host.isShown(VideoStickerAnimationFragment.class));
        // Once paid, Apply sets in-type 101 with an in-duration of one second.
        assertEquals(101, text.getAnimation().animationInType);
        assertEquals(S, text.getAnimation().inDuration);

        // With an emoji beside it (added with nothing selected), the text survives a draft save and open.
        items.deselectItem(text);
        // The text was deselected first, so the emoji is a new item and does not change the text.
        clickItem(host.open(VideoStickerEmojiFragment.class, null).requireView().findViewById(R.id.sticker_list), 0);
        ((java.util.concurrent.ExecutorService) org.robolectric.util.ReflectionHelpers.getStaticField(
                com.jalralin.mvp.base.BaseEditPresenter.class, "SAVE_EXECUTOR")).submit(() -> { }).get();
        // The empty task above was waited on with get(), so on a one-thread executor every save
        // queued before it has run. saveItemCount must then report success.
        assertTrue(new VideoWorkspace(host.context).saveItemCount());
        // The manager is emptied, so the items afterwards come from the draft alone.
        for (BaseItem item : new ArrayList<>(items.getItems())) {
            items.removeItem(item);
        }
        // openWorkspace returns 1 for the saved draft.
        assertEquals(1, new VideoWorkspace(host.context).openWorkspace());
        // The draft gives back the text first and the emoji second, with their times and the
        // text's in-animation.
        assertEquals(2, items.getItems().size());
        text = (TextItem) items.getItems().get(0);
        assertEquals("Hi", text.getText());
        assertTimes(text);
        assertEquals(101, text.getAnimation().animationInType);
        EmojiItem emoji = (EmojiItem) items.getItems().get(1);
        assertEquals(new String(Character.toChars(0x1F600)), emoji.getText());
        assertTimes(emoji);
    }

    /** The item menu's Animation opens the text screen on its animation tab; its kind tab, row 1 and Apply. */
    private void animateFromTheItemMenu(TextItem text, int kindTab) {
        // Always picks row 1 of the given kind tab. The panel's view pager must be on page 2 when
        // the item menu opens it.
        VideoTextFragment screen = chooseAnimation(text, kindTab, 1);
        VideoTextStylePanel panel = child(screen, VideoTextStylePanel.class);
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) panel.requireView().findViewById(R.id.text_viewPager)).getCurrentItem());
        screen.requireView().findViewById(R.id.btn_text_apply).performClick();
        assertFalse(host.isShown(VideoTextFragment.class));
    }

    @Test
    public void twoTextsGetAnInAndALoopAnimationFromTheirOwnMenu() {
        TextItem first = addText("One");
        // The second text is applied directly, because addText would fail on finding two
        // TextItems.
        typeText("Two").requireView().findViewById(R.id.btn_text_apply).performClick();
        // With two items at indexes 0 and 1, one minus the first text's index gives the other; for
        // example 1 - 0 = 1.
        TextItem second = (TextItem) items.getItems().get(1 - items.indexOf(first));

        animateFromTheItemMenu(first, 0);
        animateFromTheItemMenu(second, 2);

        // Each text got only its own kind: the first an in-animation and no loop, the second a
        // loop and no in.
        assertEquals(101, first.getAnimation().animationInType);
        assertEquals(0, first.getAnimation().animationLoopType);
        assertEquals(0, second.getAnimation().animationInType);
        assertEquals(202, second.getAnimation().animationLoopType);
        // The loop's total duration is one second.
        assertEquals(S, second.getAnimation().totalDuration);
    }

    /** The editor's Text menu opens the text screen; the typed words and Apply. */
    private VideoTextFragment textFromTheMenu(String typed) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the menu's tap throttle
        host.activity.findViewById(R.id.menu_text).performClick();
        EditorHost.idle();
        // The screen is found by its class-name tag; if the menu tap was swallowed, this is null
        // and the next line throws.
        VideoTextFragment screen = (VideoTextFragment) host.activity.getSupportFragmentManager()
                .findFragmentByTag(VideoTextFragment.class.getName());
        ((EditText) screen.requireView().findViewById(R.id.text_input)).setText(typed);
        return screen;
    }

    @Test
    public void twoTextsTypedOneAfterTheOtherBothKeepTheirWords() throws Exception {
        textFromTheMenu("Hello").requireView().findViewById(R.id.btn_text_apply).performClick();
        // The new text's item menu: Split, disabled at the text's start, is dimmed beside the white Delete.
        Screen drawn = new Screen(host.activity);
        // The dimmed Split draws no white, while Delete does.
        assertFalse(drawn.shows(host.activity.findViewById(R.id.item_menu_split), Color.WHITE));
        assertTrue(drawn.shows(host.activity.findViewById(R.id.item_menu_delete), Color.WHITE));
        // The back press closes the first text's item menu before the Text menu is used again.
        host.activity.onBackPressed(); // closes the new text's item menu
        EditorHost.idle();
        textFromTheMenu("World").requireView().findViewById(R.id.btn_text_apply).performClick();
        EditorHost.idle();
        List<String> words = new ArrayList<>();
        for (BaseItem item : items.getItems()) {
            // The cast assumes only texts exist, which holds because setUp emptied the manager.
            words.add(((TextItem) item).getText());
        }
        // Both texts keep their own words, in the order they were added.
        assertEquals(java.util.Arrays.asList("Hello", "World"), words);
    }

    @Test
    public void aSplitTextsFirstPartKeepsTheItemMenuAndThePartsAreNotFramedOnceNothingIsSelected() {
        TextItem text = addText("Hello");
        // The playhead moves to 4 s, inside the text's 2 to 6 s span, and the split is made there.
        VideoPlayer.getInstance().updateClipPosition(-1, 4 * S, true);
        items.selectItem(text);
        EditorHost.idle();
        host.activity.findViewById(R.id.item_menu_split).performClick();
        EditorHost.idle();
        assertEquals(2, items.getItems().size());
        // The first part is still the selected item after the split.
        assertSame(text, items.getSelectedItem());
        assertTrue(host.activity.findViewById(R.id.item_menu_delete).isShown());
        // Clearing the selection must leave neither part selected.
        items.clearSelection();
        for (BaseItem part : items.getItems()) {
            assertFalse(part.isSelected());
        }
    }

    @Test
    public void aCopyMadeFromTheItemMenuIsFramedUnderItsItemMenuWhoseDeleteLeavesTheMainMenu() {
        TextItem text = addText("Twin");
        // The playhead moves to 3 s, inside the text's span, before the copy is made.
        VideoPlayer.getInstance().updateClipPosition(-1, 3 * S, true);
        EditorHost.idle();
        host.activity.findViewById(R.id.item_menu_copy).performClick();
        EditorHost.idle();
        assertEquals(2, items.getItems().size());
        // The selected item is the new copy, and it is itself marked selected.
        assertTrue(items.getSelectedItem() != text && items.getSelectedItem().isSelected());
        assertTrue(host.activity.findViewById(R.id.item_menu_delete).isShown());
        // The copy's item menu replaces the main menu.
        assertFalse(host.activity.findViewById(R.id.main_menu).isShown());
        host.activity.findViewById(R.id.item_menu_delete).performClick();
        EditorHost.idle();
        // Deleting the copy leaves only the original text, with nothing selected and the main menu
        // back.
        assertEquals(java.util.Collections.singletonList(text), items.getItems());
        assertNull(items.getSelectedItem());
        assertTrue(host.activity.findViewById(R.id.main_menu).isShown());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void anEmojisCopyFromTheItemMenuLandsInsideThePreview() throws Exception {
        // A fresh editor replaces host for this test.
        host = EditorHost.newProject(6000, 6000);
        VideoStickerFragment stickers = stickersFromTheMenu();
        clickItem(child(stickers, VideoStickerEmojiFragment.class).requireView().findViewById(R.id.sticker_list), 0);
        stickers.requireView().findViewById(R.id.btn_sticker_apply).performClick();
        EmojiItem emoji = onlyItem(EmojiItem.class);
        View canvas = host.activity.findViewById(R.id.item_view);
        // Moved to the lower right of the frame, as a drag moves it.
        emoji.translateBy(canvas.getWidth() * 0.7f - emoji.getCenterX(), canvas.getHeight() * 0.75f - emoji.getCenterY());
        // translateBy above shifts the emoji by the gap to the target point. On a 1000 by 1000
        // canvas its centre lands at (700, 750), wherever it started. Selecting it then shows its
        // item menu.
        items.selectItem(emoji);
        EditorHost.idle();
        host.activity.findViewById(R.id.item_menu_copy).performClick();
        EditorHost.idle();
        BaseItem copy = items.getSelectedItem();
        assertTrue(copy != emoji && copy instanceof EmojiItem);
        // The copy's centre is in the message, so a failure shows where it landed.
        assertTrue(copy.getCenterX() + "," + copy.getCenterY(), new android.graphics.RectF(0, 0, canvas.getWidth(), canvas.getHeight())
                .contains(copy.getCenterX(), copy.getCenterY()));
    }

    /** The selected text's item menu Animation: the text screen on its animation tab, on the kind tab, row chosen. */
    private VideoTextFragment chooseAnimation(TextItem text, int kindTab, int row) {
        items.selectItem(text);
        EditorHost.idle();
        host.activity.findViewById(R.id.item_menu_animation).performClick();
        EditorHost.idle();
        VideoTextFragment screen = (VideoTextFragment) host.activity.getSupportFragmentManager()
                .findFragmentByTag(VideoTextFragment.class.getName());
        // The animation tab is a child of the style panel, which is itself a child of the text
        // screen.
        View tab = child(child(screen, VideoTextStylePanel.class), VideoAnimationFragment.class).requireView();
        // kindTab picks in, out or loop as 0, 1 or 2; any other value throws
        // ArrayIndexOutOfBoundsException.
        tab.findViewById(new int[]{R.id.anim_tab_in, R.id.anim_tab_out, R.id.anim_tab_loop}[kindTab]).performClick();
        ((ViewGroup) tab.findViewById(R.id.anim_list)).getChildAt(row).performClick();
        return screen;
    }

    @Test
    public void cancelAfterChoosingAnAnimationLeavesTheTextsEarlierOne() throws Exception {
        textFromTheMenu("Hi").requireView().findViewById(R.id.btn_text_apply).performClick();
        TextItem text = onlyItem(TextItem.class);
        // The out-animation in row 2 is applied and kept.
        chooseAnimation(text, 1, 2).requireView().findViewById(R.id.btn_text_apply).performClick(); // out: Zoom
        // A loop is then chosen and cancelled.
        chooseAnimation(text, 2, 1).requireView().findViewById(R.id.btn_text_cancel).performClick(); // loop: Shake

        assertFalse(host.isShown(VideoTextFragment.class));
        // The out-type 102 kept from the first apply remains; the cancelled loop leaves loop type
        // 0.
        assertEquals(102, text.getAnimation().animationOutType);
        assertEquals(0, text.getAnimation().animationLoopType);
    }

    @Test
    public void unpaidApplyWithALockedAnimationOpensTheStorePageAndTheAnimationComesOff() throws Exception {
        textFromTheMenu("Hi").requireView().findViewById(R.id.btn_text_apply).performClick();
        TextItem text = onlyItem(TextItem.class);
        View screen = chooseAnimation(text, 0, 3).requireView(); // in: Slide, locked
        // The first Apply while unpaid opens the store page over the text screen.
        screen.findViewById(R.id.btn_text_apply).performClick();
        assertTrue(host.isShown(StoreAnimationDetailFragment.class));
        assertTrue(host.isShown(VideoTextFragment.class));

        // A second Apply closes the screen without the locked animation, so the in-type falls back
        // to 0.
        screen.findViewById(R.id.btn_text_apply).performClick();
        assertFalse(host.isShown(VideoTextFragment.class));
        assertEquals(0, text.getAnimation().animationInType);
    }

    /**
     * The font file source, copied to the device's storage as name, imported from the text screen's font tab
     * (its font list's file entry, then the file); the copy is returned.
     */
    private File importFont(VideoTextFragment screen, String source, String name) throws Exception {
        // External storage is marked mounted, and the source is copied to its root under the given
        // name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File font = new File(Environment.getExternalStorageDirectory(), name);
        java.nio.file.Files.copy(new File(source).toPath(), font.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        child(child(screen, VideoTextStylePanel.class), TextFontFragment.class).requireView()
                .findViewById(R.id.style_reset).performClick();
        // The font tab's reset button opens the store font list, which is found by its class-name
        // tag.
        EditorHost.idle();
        ((ViewGroup) host.activity.getSupportFragmentManager().findFragmentByTag(StoreFontListFragment.class.getName())
                .requireView().findViewById(R.id.font_file_list)).getChildAt(0).performClick();
        // The list's first entry opens the file import screen.
        EditorHost.idle();
        ViewGroup paths = (ViewGroup) ((ViewGroup) host.activity.getSupportFragmentManager()
                .findFragmentByTag(ImportFontFragment.class.getName()).requireView().findViewById(R.id.font_file_list)).getChildAt(0);
        // Every row whose text equals the name is clicked; if none matches, nothing is clicked and
        // the caller's asserts fail.
        for (int i = 0; i < paths.getChildCount(); i++) {
            if (name.contentEquals(((TextView) paths.getChildAt(i)).getText())) {
                paths.getChildAt(i).performClick();
            }
        }
        EditorHost.idle();
        return font;
    }

    @Test
    public void aFontImportedFromTheFontListIsOnTheTextWithTheTextScreenOnTop() throws Exception {
        VideoTextFragment screen = textFromTheMenu("Hi");
        // The app's Roboto file is imported under the name Serif.otf.
        File font = importFont(screen, "src/main/assets/Roboto-Medium.ttf", "Serif.otf");
        try {
            assertFalse(host.isShown(ImportFontFragment.class));
            assertFalse(host.isShown(StoreFontListFragment.class));
            List<Fragment> shown = host.activity.getSupportFragmentManager().getFragments();
            // The last fragment in the manager's list is the text screen, so it is on top once
            // both font screens have closed.
            assertTrue(shown.get(shown.size() - 1) instanceof VideoTextFragment);
            assertEquals(font.getPath(), onlyItem(TextItem.class).getFontName());
        } finally {
            // The store keeps its imported fonts for the later tests: this one goes.
            font.delete();
            // refresh is called after the file is deleted, so store cache task 3 is refreshed
            // without it.
            OnlineStoreClient.getInstance().getCacheTask(3).refresh();
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void onAPhoneTheStyleTabTitlesReadWholeAndTheTypedTextShows() throws Exception {
        VideoTextFragment screen = textFromTheMenu("Hello");
        Screen drawn = new Screen(host.activity);
        // The typed white text shows in the field.
        assertTrue(drawn.shows(screen.requireView().findViewById(R.id.text_input), Color.WHITE));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) child(screen, VideoTextStylePanel.class).requireView()
                .findViewById(R.id.textTabLayout)).getChildAt(0);
        // For every visible TextView in every tab, the laid-out title must have one line and no
        // ellipsis, so each title is shown whole.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                if (tab.getChildAt(j) instanceof TextView && tab.getChildAt(j).getVisibility() == View.VISIBLE) {
                    android.text.Layout title = ((TextView) tab.getChildAt(j)).getLayout();
                    assertEquals(1, title.getLineCount());
                    assertEquals(0, title.getEllipsisCount(0));
                }
            }
        }
    }

    @Test
    public void ofTwoImportedMaterialsTheOneMarkedInTheManageScreenIsDeleted() throws Exception {
        StorageMaterial materials = StorageMaterial.getInstance(host.context);
        // The stored list is emptied first, so only the two imports are listed.
        materials.saveMaterialList(new ArrayList<>());
        // importMaterial returns the stored string for each PNG, and that string is compared with
        // the list at the end.
        String first = materials.importMaterial(host.context, Uri.fromFile(TestMedia.png(host.context.getCacheDir(), "a.png", 24, 24)));
        String second = materials.importMaterial(host.context, Uri.fromFile(TestMedia.png(host.context.getCacheDir(), "b.png", 24, 24)));
        VideoStickerFragment screen = host.open(VideoStickerFragment.class, new Bundle());
        ((androidx.viewpager.widget.ViewPager) screen.requireView().findViewById(R.id.sticker_view_pager)).setCurrentItem(2);
        // Idling after page 2 is set lets the image tab's fragment and tab marks update.
        EditorHost.idle();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.requireView().findViewById(R.id.sticker_tab_layout)).getChildAt(0);
        Screen drawn = new Screen(host.activity);
        // Tab 2 is marked as chosen and tab 0 is drawn white.
        assertTrue(drawn.shows(tabs.getChildAt(2), 0xFFFE5722) && drawn.shows(tabs.getChildAt(0), Color.WHITE));
        View imageTab = child(screen, VideoStickerMaterialFragment.class).requireView();
        ((ViewGroup) imageTab.findViewById(R.id.sticker_bar)).getChildAt(0).performClick();
        // The bar's first child, clicked above, opens the manage screen, which is found by its
        // tag.
        EditorHost.idle();

        View manage = host.activity.getSupportFragmentManager()
                .findFragmentByTag(MaterialManageFragment.class.getName()).requireView();
        // Back: its word on its own colour.
        View back = manage.findViewById(R.id.btn_material_back);
        drawn = new Screen(host.activity);
        // Both the back button's own colour and its white word appear in its area.
        assertTrue(drawn.shows(back, 0xFF455A64) && drawn.shows(back, Color.WHITE));
        RecyclerView list = manage.findViewById(R.id.material_list);
        await(() -> list.getAdapter().getItemCount() == 2);
        // Delete stays disabled until a row is marked.
        assertFalse(manage.findViewById(R.id.btn_material_delete).isEnabled());
        // Row 1 is the first import, since the second import is the one that remains.
        clickItem(list, 1);
        assertTrue(manage.findViewById(R.id.btn_material_delete).isEnabled());
        manage.findViewById(R.id.btn_material_delete).performClick();
        // Deletion finishes after posted work, so this waits until one row is left.
        await(() -> list.getAdapter().getItemCount() == 1);

        assertEquals(java.util.Collections.singletonList(second), materials.loadMaterialList());
        // The image tab keeps its add cell and the image left.
        assertEquals(2, ((RecyclerView) imageTab.findViewById(R.id.sticker_list)).getAdapter().getItemCount());
    }

    @Test
    public void backInStickerEditingFirstLeavesEditModeThenCloses() {
        addText("Hi");
        // The message states the precondition: the text screen leaves the items in edit mode.
        assertTrue("the text screen leaves the items in edit mode", items.isEditMode());
        host.open(VideoStickerFragment.class, new Bundle());

        // The first back press only leaves edit mode and keeps the sticker screen open.
        host.activity.onBackPressed();
        assertFalse(items.isEditMode());
        assertTrue(host.isShown(VideoStickerFragment.class));

        // The second back press closes the sticker screen.
        host.activity.onBackPressed();
        assertFalse(host.isShown(VideoStickerFragment.class));
    }

    /** The editor as the home screen's New project opens it, with a 10 s video picked in its gallery. */
    private void newProjectWithAVideo() throws Exception {
        // The new editor opens with the gallery in the full-screen slot.
        host = EditorHost.newProject();
        VideoSelectionFragment gallery = (VideoSelectionFragment) host.activity.getSupportFragmentManager()
                .findFragmentById(R.id.full_screen_layout);
        File video = TestMedia.mp4(host.context.getCacheDir(), "picked.mp4", 640, 360, 10_000);
        // The gallery gets the MP4's file Uri through its result handler, as if it were picked
        // there.
        gallery.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Waits until the pick is in the gallery's cart.
        await(() -> gallery.getCartCount() == 1);
        Thread.sleep(550);
        gallery.requireView().findViewById(R.id.gallery_cart_confirm).performClick();
        // Confirm closes the gallery; this waits until it has gone.
        await(() -> !host.isShown(VideoSelectionFragment.class));
    }

    /** The editor's Sticker menu opens the sticker screen. */
    private VideoStickerFragment stickersFromTheMenu() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the menu's tap throttle
        host.activity.findViewById(R.id.menu_sticker).performClick();
        EditorHost.idle();
        // The sticker screen is found by its class-name tag; it is null if the tap did not open
        // it.
        return (VideoStickerFragment) host.activity.getSupportFragmentManager().findFragmentByTag(VideoStickerFragment.class.getName());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void theTypedTextAndAStickerShowOnThePreviewWhileTheirScreensAreOpen() throws Exception {
        newProjectWithAVideo();
        View preview = host.activity.findViewById(R.id.item_view);
        VideoTextFragment text = textFromTheMenu("Hello");
        // White on the preview shows the typed text drawn while its screen is open.
        assertTrue(new Screen(host.activity).shows(preview, Color.WHITE));
        text.requireView().findViewById(R.id.btn_text_cancel).performClick();

        VideoStickerFragment stickers = stickersFromTheMenu();
        clickItem(child(stickers, VideoStickerEmojiFragment.class).requireView().findViewById(R.id.sticker_list), 0);
        assertTrue(new Screen(host.activity).shows(preview, Color.WHITE)); // the emoji's frame
        stickers.requireView().findViewById(R.id.btn_sticker_apply).performClick();
        assertFalse(host.isShown(VideoStickerFragment.class));
        // Once the sticker screen closes, the timeline is shown again.
        assertTrue(host.activity.findViewById(R.id.timeline_seekbar).isShown());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void aStickersAdjustOpensTheStickerScreenAtItsAdjustPageWithTheStickerDrawn() throws Exception {
        newProjectWithAVideo();
        View preview = host.activity.findViewById(R.id.item_view);
        VideoStickerFragment stickers = stickersFromTheMenu();
        clickItem(child(stickers, VideoStickerEmojiFragment.class).requireView().findViewById(R.id.sticker_list), 0);
        stickers.requireView().findViewById(R.id.btn_sticker_apply).performClick();
        EditorHost.idle();
        // The one emoji is selected so its item menu, with Adjust, appears.
        items.selectItem(items.getItems().get(0));
        EditorHost.idle();
        host.activity.findViewById(R.id.item_menu_adjust).performClick();
        EditorHost.idle();
        stickers = (VideoStickerFragment) host.activity.getSupportFragmentManager().findFragmentByTag(VideoStickerFragment.class.getName());
        // Adjust opens the sticker screen on page 3, its adjust page.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) stickers.requireView().findViewById(R.id.sticker_view_pager)).getCurrentItem());
        assertTrue(new Screen(host.activity).shows(preview, Color.WHITE)); // the sticker, in its frame
        View adjust = child(stickers, VideoStickerAdjustFragment.class).requireView();
        SeekBar opacity = adjust.findViewById(R.id.sticker_opacity_seekbar);
        EditorHost.drag(opacity, 30);
        // 102 is 40 % of 255, which is the opacity the drag sets.
        assertEquals(102, ((EmojiItem) items.getItems().get(0)).getTextProperties().getOpacity()); // 40 %
        adjust.findViewById(R.id.btn_sticker_delete).performClick(); // the tab's trash
        EditorHost.idle();
        assertTrue(items.getItems().isEmpty());
        // After the trash, the slider is disabled and at 0.
        assertFalse(opacity.isEnabled()); // as with nothing selected
        assertEquals(0, opacity.getProgress());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void withAPortraitClipTheCanvasFillsThePreviewAndANewTextAndStickerAreCentredOnIt() throws Exception {
        host = EditorHost.newProjectOfSize(360, 640, 10_000);
        View area = host.activity.findViewById(R.id.video_view_layout);
        View canvas = host.activity.findViewById(R.id.item_view);
        // The preview area reached EditorParams; the project's 1:1 canvas is as high as the area, in its middle.
        android.graphics.Rect rect = com.jalralin.instashot.common.EditorParams.getInstance(host.context).getRect(1f);
        // The square canvas rect for ratio 1 has the same height as the preview area.
        assertEquals(area.getHeight(), rect.height());
        // Both the item canvas and the video view must have that rect's size, and their centres
        // must sit at the area's centre.
        for (View view : new View[]{canvas, host.activity.findViewById(R.id.video_view)}) {
            assertEquals(rect.width() + "x" + rect.height(), view.getWidth() + "x" + view.getHeight());
            // Integer centres are compared as strings; for example, a 360 by 500 area gives
            // "180,250".
            assertEquals(area.getWidth() / 2 + "," + area.getHeight() / 2, (view.getLeft() + view.getRight()) / 2 + "," + (view.getTop() + view.getBottom()) / 2);
        }
        textFromTheMenu("Portrait").requireView().findViewById(R.id.btn_text_apply).performClick();
        assertEquals("on one line at the default size", 1, onlyItem(TextItem.class).getLineCount());
        // The back press closes the new text's item menu so the Sticker menu can be reached.
        host.activity.onBackPressed(); // the text's menu goes
        VideoStickerFragment stickers = stickersFromTheMenu();
        clickItem(child(stickers, VideoStickerEmojiFragment.class).requireView().findViewById(R.id.sticker_list), 0);
        stickers.requireView().findViewById(R.id.btn_sticker_apply).performClick();
        assertEquals(2, items.getItems().size());
        for (BaseItem item : items.getItems()) {
            // Both items sit at the canvas centre to within 1 pixel, and their bounds lie wholly
            // inside the canvas.
            assertEquals(canvas.getWidth() / 2f, item.getCenterX(), 1f);
            assertEquals(canvas.getHeight() / 2f, item.getCenterY(), 1f);
            android.graphics.RectF bounds = item.getBounds();
            assertTrue(bounds.toString(), bounds.left >= 0 && bounds.top >= 0 && bounds.right <= canvas.getWidth() && bounds.bottom <= canvas.getHeight());
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void afterARatioTheCanvasTakesItAtOnceAndTheItemsKeepTheirPlacesOnIt() throws Exception {
        host = EditorHost.newProjectOfSize(360, 640, 10_000);
        textFromTheMenu("Hi").requireView().findViewById(R.id.btn_text_apply).performClick();
        host.activity.onBackPressed(); // the text's menu goes
        VideoStickerFragment stickers = stickersFromTheMenu();
        clickItem(child(stickers, VideoStickerEmojiFragment.class).requireView().findViewById(R.id.sticker_list), 0);
        stickers.requireView().findViewById(R.id.btn_sticker_apply).performClick();
        View area = host.activity.findViewById(R.id.video_view_layout);
        View canvas = host.activity.findViewById(R.id.item_view);
        // Cells 3 and 4 are applied in turn, and after each one the views and items are checked
        // again.
        for (int cell : new int[]{3, 4}) { // 16:9, then 9:16
            host.ratioFromTheMenu(cell);
            // The expected rect is computed for the clip manager's current ratio after each menu
            // change.
            android.graphics.Rect rect = com.jalralin.instashot.common.EditorParams.getInstance(host.context)
                    .getRect((float) MediaClipManager.getInstance(host.context).getRatio());
            for (View view : new View[]{canvas, host.activity.findViewById(R.id.video_view)}) {
                assertEquals(rect.width() + "x" + rect.height(), view.getWidth() + "x" + view.getHeight());
                // Centres are compared as floats with 1 pixel of slack, since odd sizes halve to
                // fractions.
                assertEquals(area.getWidth() / 2f, (view.getLeft() + view.getRight()) / 2f, 1f);
                assertEquals(area.getHeight() / 2f, (view.getTop() + view.getBottom()) / 2f, 1f);
            }
            for (BaseItem item : items.getItems()) {
                assertEquals(canvas.getWidth() / 2f, item.getCenterX(), 1f);
                assertEquals(canvas.getHeight() / 2f, item.getCenterY(), 1f);
                android.graphics.RectF bounds = item.getBounds();
                assertTrue(bounds.toString(), bounds.left >= 0 && bounds.top >= 0 && bounds.right <= canvas.getWidth() && bounds.bottom <= canvas.getHeight());
            }
        }
        // The ratio menu is closed before the last text is typed.
        host.activity.onBackPressed();
        textFromTheMenu("Tall").requireView().findViewById(R.id.btn_text_apply).performClick();
        // The last added item is the new text; only its horizontal fit is checked.
        android.graphics.RectF bounds = items.getItems().get(items.getItems().size() - 1).getBounds();
        assertTrue(bounds.toString(), bounds.left >= 0 && bounds.right <= canvas.getWidth());
    }

    @Test
    public void afterCancelOnANewTextNoTextRowStaysOnTheTimeline() throws Exception {
        newProjectWithAVideo();
        textFromTheMenu("Hello").requireView().findViewById(R.id.btn_text_cancel).performClick();
        EditorHost.idle();
        assertTrue(items.getItems().isEmpty());
        // No TrackView is left anywhere under the track layout.
        assertEquals(0, count(host.activity.findViewById(R.id.track_layout), com.jalralin.track.TrackView.class));
    }

    /**
     * Counts the view itself when it is of the type, then every descendant. For example, a group
     * holding two TrackViews and a TextView gives 2; a plain view gives 0 or 1.
     */
    private static int count(View view, Class<?> type) {
        int found = type.isInstance(view) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += count(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }

    @Test
    public void cancelOnTheStickerAnimationScreenGivesTheStickerBackItsAnimation() throws Exception {
        // Paid first, so the chosen animations are not locked.
        BillingClient.setPurchasedForTest(true);
        newProjectWithAVideo();
        VideoStickerFragment stickers = stickersFromTheMenu();
        clickItem(child(stickers, VideoStickerEmojiFragment.class).requireView().findViewById(R.id.sticker_list), 0);
        stickers.requireView().findViewById(R.id.btn_sticker_apply).performClick();
        EmojiItem emoji = onlyItem(EmojiItem.class);
        // The in-animation in row 1 is applied.
        animateSticker(emoji, 0, 1).findViewById(R.id.btn_apply).performClick(); // in: Fade
        // A loop in row 1 is then chosen, and Cancel drops it.
        animateSticker(emoji, 2, 1).findViewById(R.id.btn_cancel).performClick(); // loop, then Cancel

        assertFalse(host.isShown(VideoStickerAnimationFragment.class));
        // In-type 101 from the apply is kept; the loop is back to 0.
        assertEquals(101, emoji.getAnimation().animationInType);
        assertEquals(0, emoji.getAnimation().animationLoopType);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void theStickerAnimationScreenTakesThePlaceOfTheTimelineAndTheStickerStaysInSight() throws Exception {
        newProjectWithAVideo();
        VideoStickerFragment stickers = stickersFromTheMenu();
        clickItem(child(stickers, VideoStickerEmojiFragment.class).requireView().findViewById(R.id.sticker_list), 0);
        stickers.requireView().findViewById(R.id.btn_sticker_apply).performClick();
        EmojiItem emoji = onlyItem(EmojiItem.class);
        View screen = animateSticker(emoji, 0, 1);
        // Building a Screen draws the activity, so view locations are current.
        new Screen(host.activity); // drawn, as it is laid out
        // The animation screen hides the timeline.
        assertFalse(host.activity.findViewById(R.id.timeline_seekbar).isShown());
        View canvas = host.activity.findViewById(R.id.item_view);
        View area = host.activity.findViewById(R.id.video_view_layout);
        int[] at = new int[2];
        int[] areaAt = new int[2];
        canvas.getLocationInWindow(at);
        area.getLocationInWindow(areaAt);
        // The emoji's window y is the canvas top plus its centre times the canvas's y scale; for
        // example, a top of 200, a centre of 300 and a scale of 0.5 give 350.
        float y = at[1] + emoji.getCenterY() * canvas.getScaleY();
        // That y must lie strictly inside the preview area.
        assertTrue(y + " in " + areaAt[1] + "+" + area.getHeight(), y > areaAt[1] && y < areaAt[1] + area.getHeight());
        screen.findViewById(R.id.btn_cancel).performClick();
        EditorHost.idle();
        // Cancel brings the timeline back.
        assertTrue(host.activity.findViewById(R.id.timeline_seekbar).isShown());
    }

    @Test
    public void aStoreFontNotYetDownloadedIsDownloadedWhenTappedInTheFontTabAndPutOnTheText() throws Exception {
        newProjectWithAVideo();
        TextFontFragment fonts = child(child(textFromTheMenu("Hi"), VideoTextStylePanel.class), TextFontFragment.class);
        // Store font 1 of group 3 is not downloaded yet.
        StoreElement font = OnlineStoreClient.getInstance().getElements(3).get(1);
        assertFalse(font.isAvailable());
        // Tapping its row in the font tab starts the download.
        row(fonts, 1).performClick();
        // Once the download is done, the text takes that font's file path.
        await(() -> font.getFilePath().equals(onlyItem(TextItem.class).getFontName()));
        assertEquals(font.getFilePath(), onlyItem(TextItem.class).getFontName());
    }

    /** The sticker's item menu Animation: the sticker animation screen, on the kind tab, row chosen. */
    private View animateSticker(BaseItem sticker, int kindTab, int row) {
        items.selectItem(sticker);
        EditorHost.idle();
        host.activity.findViewById(R.id.item_menu_animation).performClick();
        EditorHost.idle();
        // The sticker animation screen is found by its class-name tag, and its animation tab is a
        // child fragment.
        Fragment screen = host.activity.getSupportFragmentManager().findFragmentByTag(VideoStickerAnimationFragment.class.getName());
        View tab = child(screen, VideoAnimationFragment.class).requireView();
        // kindTab 0, 1 or 2 picks in, out or loop, as in chooseAnimation.
        tab.findViewById(new int[]{R.id.anim_tab_in, R.id.anim_tab_out, R.id.anim_tab_loop}[kindTab]).performClick();
        ((ViewGroup) tab.findViewById(R.id.anim_list)).getChildAt(row).performClick();
        // Returns the screen's view, so the caller chooses Apply or Cancel.
        return screen.requireView();
    }

    @Test
    public void aStoreFontDownloadedOnTheFontPageIsChosenInTheFontTabWhereAnotherCanBePicked() throws Exception {
        newProjectWithAVideo();
        TextFontFragment fonts = child(child(textFromTheMenu("Hi"), VideoTextStylePanel.class), TextFontFragment.class);
        // The font tab's reset button opens the store font page.
        fonts.requireView().findViewById(R.id.style_reset).performClick();
        EditorHost.idle();
        View page = host.activity.getSupportFragmentManager().findFragmentByTag(StoreFontListFragment.class.getName()).requireView();
        List<StoreElement> store = OnlineStoreClient.getInstance().getElements(3);
        TextItem text = onlyItem(TextItem.class);
        // Row 0 of the page is the file entry, so font element k sits at row k + 1. Thus i = 0
        // clicks row 2 for element 1, and i = 1 clicks row 1 for element 0. Each click waits until
        // the text takes that font.
        for (int i = 0; i < 2; i++) { // Typewriter, then Book
            StoreElement font = store.get(1 - i);
            ((ViewGroup) page.findViewById(R.id.font_file_list)).getChildAt(2 - i).performClick();
            await(() -> font.getFilePath().equals(text.getFontName()));
        }
        // The page's back button returns to the font tab.
        page.findViewById(R.id.btn_font_back).performClick();
        EditorHost.idle();

        // Element 0, the last one put on the text, is shown selected in the tab's row 0.
        assertTrue(row(fonts, 0).isSelected());
        // Picking row 1 in the tab switches the text to element 1 and marks that row.
        row(fonts, 1).performClick();
        assertEquals(store.get(1).getFilePath(), text.getFontName());
        assertTrue(row(fonts, 1).isSelected());
    }

    @Test
    public void aStoreFontAndAnImportedFontEachChangeTheLettersOnThePreview() throws Exception {
        newProjectWithAVideo();
        VideoTextFragment screen = textFromTheMenu("Hello");
        TextFontFragment fonts = child(child(screen, VideoTextStylePanel.class), TextFontFragment.class);
        View preview = host.activity.findViewById(R.id.item_view);
        // The drawing before any font change, which later drawings are compared with.
        Screen first = new Screen(host.activity);
        row(fonts, 1).performClick(); // Typewriter, downloaded
        // Typewriter is store element 1; this waits until the text uses its file.
        await(() -> OnlineStoreClient.getInstance().getElements(3).get(1).getFilePath().equals(onlyItem(TextItem.class).getFontName()));
        Screen typewriter = new Screen(host.activity);
        // sameAs compares only the preview's area of two drawings.
        assertFalse(typewriter.sameAs(first, preview));

        // The store's Book file is imported under the name Serif.ttf.
        File font = importFont(screen, "stubs/store/files/fonts/Book.ttf", "Serif.ttf");
        font.delete(); // the store keeps its imported fonts for the later tests
        // The cache task is refreshed after the delete, so later tests do not see the imported
        // file.
        OnlineStoreClient.getInstance().getCacheTask(3).refresh();
        screen.requireView().findViewById(R.id.btn_text_apply).performClick();
        Screen applied = new Screen(host.activity);
        assertEquals(font.getPath(), onlyItem(TextItem.class).getFontName());
        // The applied drawing differs from both the drawing before any font change and the
        // Typewriter drawing.
        assertFalse(applied.sameAs(typewriter, preview) || applied.sameAs(first, preview));
    }
}
