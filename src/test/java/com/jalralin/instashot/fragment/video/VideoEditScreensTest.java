/*
 * Robolectric tests that open the filter, effect and transition screens over a project built by
 * EditorHost and drive them with clicks, drags and raw touch events. They then check the results
 * in several places: the clips' properties, FilterHelper's effect list, the saved draft, the frame
 * the VideoPlayer composes, and colours read back from the drawn window. setUp gives each test a
 * fresh host, store server and clip manager and restores FilterHelper; some tests replace the host
 * with a new project. tearDown clears the static purchase flag and closes the store. compose,
 * layer and chain push one synthetic frame through the player and read its per-clip filter chain
 * by reflection, while itemView and clickItem lay out a RecyclerView so a given row has a view.
 */
package com.jalralin.instashot.fragment.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.EditorHost.drag;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.compositor.ClipCompositor;
import com.jalralin.instashot.compositor.CompositeLayer;
import com.jalralin.instashot.compositor.CompositeRequest;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.online.store.LocalStoreServer;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.store.fragment.StoreFilterDetailFragment;
import com.jalralin.instashot.transition.fragment.VideoTransitionFragment;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.track.TrackView;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.workspace.VideoWorkspace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GlitchFilter;
import jp.co.cyberagent.android.gpuimage.ImageToolsFilter;
import jp.co.cyberagent.android.gpuimage.AlphaMixFilter;
import jp.co.cyberagent.android.gpuimage.ClipFilterGroup;
import jp.co.cyberagent.android.gpuimage.LookupFilter;
import jp.co.cyberagent.android.gpuimage.model.FilterProperty;
import jp.co.cyberagent.android.gpuimage.transition.ColorFadeTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.GPUImageTransitionFilter;
import testutil.EditorHost;
import testutil.Screen;
import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The filter, effect and transition screens, driven through their views as in the editor, on the
 * shipped store's items.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditScreensTest {
    /**
     * One second in the player's microsecond units: project(3, 4) totals 12 * S, and the 3.5 s
     * preview start is asserted as 3_500_000.
     */
    private static final long S = 1_000_000L;
    /**
     * Replaced by EditorHost.newProject in some tests; the tests that restart the activity read it
     * through host.controller.get().
     */
    private EditorHost host;
    private LocalStoreServer store;
    /**
     * Fetched once in setUp from the first host's context; tests that swap in a new host keep
     * asserting through this same reference.
     */
    private MediaClipManager clips;

    @Before
    public void setUp() throws Exception {
        host = new EditorHost();
        store = host.store();
        clips = MediaClipManager.getInstance(host.context);
        // FilterHelper is obtained through getInstance, so it is restored before each test; the
        // effect tests assert exact counts of its effects.
        FilterHelper.getInstance(host.context).restore(null);
    }

    @After
    public void tearDown() throws Exception {
        // The purchase flag is static. proFilterOpensItsStorePageUntilPaid sets it, and the effect
        // test expects the unpaid subscribe screen, so it is cleared after every test.
        BillingClient.setPurchasedForTest(false);
        store.close();
    }

    /**
     * Filter, strength and two adjustments are set on clip 0 only, then checked on the clip, in
     * the player's filter chain, and again after the clips are dropped and the draft reopened.
     */
    @Test
    public void filterWithStrengthAndAdjustmentsIsKeptOnTheClipAndInTheDraft() throws Exception {
        // Two clips of 4 s each; the first argument is the clip count and the second the length in
        // seconds, as project(3, 4) totalling 12 s shows.
        host.project(2, 4);
        VideoFilterFragment screen = host.open(VideoFilterFragment.class, clipArgs(0));
        View view = screen.requireView();
        RecyclerView filters = view.findViewById(R.id.filter_list);
        // Measures and lays out the list so every row has a view holder; names reads them through
        // findViewHolderForAdapterPosition, which would give null for rows never laid out.
        itemView(filters, 0);
        assertEquals(Arrays.asList("Original", "Sunset", "Ocean", "Noir PRO"), names(filters));
        // The free packs' lookup files are fetched from the store as the list shows.
        File lookup = new File(OnlineStoreClient.getInstance().getElements(2).get(0).getFilePath());
        // waitFor polls for up to 500 rounds of 10 ms and idles the main looper each round, so the
        // download can land before Sunset (row 1) is tapped.
        waitFor(lookup::isFile);
        // Row 1 is Sunset, whose lookup path ends in warm.png; the strength bar then goes to 60,
        // which assertFilter reads back as alpha 0.6.
        clickItem(filters, 1);
        ((SeekBar) view.findViewById(R.id.filter_strength_seekbar)).setProgress(60);
        // The open tab, first Filter then Adjust, is orange and the other white.
        View filterTab = view.findViewById(R.id.filter_tab);
        View adjustTab = view.findViewById(R.id.adjust_tab);
        Screen drawn = new Screen(host.activity);
        assertTrue(drawn.shows(filterTab, 0xFFFE5722) && drawn.shows(adjustTab, Color.WHITE));
        adjustTab.performClick();
        drawn = new Screen(host.activity);
        assertTrue(drawn.shows(adjustTab, 0xFFFE5722) && drawn.shows(filterTab, Color.WHITE));
        SeekBar adjust = view.findViewById(R.id.adjust_seekbar);
        // Row 0 dragged to 130 ends as brightness 0.3 on the clip and exposure 0.3 in the chain;
        // row 1 dragged to 150 ends as contrast 1.5.
        clickItem(view.findViewById(R.id.adjust_list), 0);
        drag(adjust, 130);
        clickItem(view.findViewById(R.id.adjust_list), 1);
        drag(adjust, 150);
        view.findViewById(R.id.filter_apply).performClick();

        // Apply closes the screen and touches only the selected clip; clip 1 keeps effect type 0.
        assertFalse(host.isShown(VideoFilterFragment.class));
        assertFilter(clips.getClip(0).getFilterProperty());
        assertEquals(0, clips.getClip(1).getFilterProperty().getEffectType());
        // The player draws the clip through its chain: the strength mixes 0.4 of the unfiltered frame back in.
        List<?> chain = chain(compose(0, clips.getClip(0), null, 0), clips.getClip(0)).getFilters();
        // compose draws a frame at time 0 with clip 0 alone, and chain picks that clip's filter
        // group; the lookup filter comes first and the strength mix last.
        LookupFilter lookupFilter = (LookupFilter) chain.get(0);
        assertEquals(64, ((Bitmap) ReflectionHelpers.getField(lookupFilter, "bitmap")).getWidth());
        ImageToolsFilter tools = (ImageToolsFilter) chain.stream().filter(f -> f instanceof ImageToolsFilter).findFirst().get();
        assertEquals(0.3f, (float) ReflectionHelpers.getField(tools, "exposure"), 1e-4);
        assertEquals(1.5f, (float) ReflectionHelpers.getField(tools, "contrast"), 1e-4);
        // The mix is 1 minus the strength: a bar at 60 gives alpha 0.6, so 0.4 of the unfiltered
        // frame is blended back.
        AlphaMixFilter strength = (AlphaMixFilter) chain.get(chain.size() - 1);
        assertEquals(0.4f, (float) ReflectionHelpers.getField(strength, "mix"), 1e-4);

        // The editor's own saves (on each screen's pause) run on its save thread: let them finish first.
        ((java.util.concurrent.ExecutorService) org.robolectric.util.ReflectionHelpers.getStaticField(
                com.jalralin.mvp.base.BaseEditPresenter.class, "SAVE_EXECUTOR")).submit(() -> { }).get();
        // Waiting on an empty task first means the editor's queued saves on that executor have run
        // before the draft is checked.
        assertTrue(new VideoWorkspace(host.context).saveItemCount());
        // Clip 1 is removed before clip 0 so both indices stay valid; removing 0 first would shift
        // the second clip down to index 0.
        clips.removeClip(1);
        clips.removeClip(0);
        // Reopening the draft must bring back exactly one item, and clip 0's filter must come back
        // intact, so the settings are proven to be in the draft and not just in memory.
        assertEquals(1, new VideoWorkspace(host.context).openWorkspace());
        assertFilter(clips.getClip(0).getFilterProperty());
    }

    /**
     * Shared by the live check and the reopened-draft check; effect type 1 matches the row index
     * of Sunset, the row tapped.
     */
    private static void assertFilter(FilterProperty filter) {
        assertEquals(1, filter.getEffectType());
        assertTrue(filter.getLookupPath().endsWith("/store/files/filters/warm.png"));
        assertEquals(0.6f, filter.getAlpha(), 1e-4);
        assertEquals(0.3f, filter.getBrightness(), 1e-4);
        assertEquals(1.5f, filter.getContrast(), 1e-4);
    }

    /**
     * Opened from the editor's menu instead of host.open, so the screen is fetched from the
     * bottom_layout container.
     */
    @Test
    public void inANewProjectOpeningFilterAndTappingTheAdjustRowsChangeNothingAndABarOnlyItsValue() throws Exception {
        host = EditorHost.newProject(4000, 4000);
        host.activity.findViewById(R.id.menu_filter).performClick();
        EditorHost.idle();
        View view = host.activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout).requireView();
        view.findViewById(R.id.adjust_tab).performClick();
        RecyclerView rows = view.findViewById(R.id.adjust_list);
        // Tapping every adjust row without moving the bar must leave the clip's FilterProperty
        // equal to a default one.
        for (int row = 0; row < rows.getAdapter().getItemCount(); row++) {
            clickItem(rows, row);
        }
        assertEquals(new FilterProperty(), clips.getClip(0).getFilterProperty());

        // Only the contrast row's bar is moved; Back then closes the screen and the clip keeps
        // just that change, equal to a default property with contrast 1.5.
        clickItem(rows, 1);
        drag(view.findViewById(R.id.adjust_seekbar), 150);
        host.activity.onBackPressed();
        EditorHost.idle();
        assertFalse(host.isShown(VideoFilterFragment.class));
        FilterProperty contrast = new FilterProperty();
        contrast.setContrast(1.5f);
        assertEquals(contrast, clips.getClip(0).getFilterProperty());
    }

    @Test
    public void proFilterOpensItsStorePageUntilPaid() throws Exception {
        // Row 3 is Noir PRO; while unpaid, Apply to all opens its store page over the filter
        // screen and leaves clip 1 unfiltered.
        host.project(2, 4);
        VideoFilterFragment screen = host.open(VideoFilterFragment.class, clipArgs(0));
        View view = screen.requireView();
        clickItem(view.findViewById(R.id.filter_list), 3);
        view.findViewById(R.id.filter_apply_all).performClick();

        assertTrue(host.isShown(StoreFilterDetailFragment.class));
        assertTrue(host.isShown(VideoFilterFragment.class));
        assertEquals(0, clips.getClip(1).getFilterProperty().getEffectType());

        // Once paid, the same button closes the screen and copies the filter to clip 1: effect
        // type 3, matching row 3, and the same lookup path as clip 0.
        BillingClient.setPurchasedForTest(true);
        view.findViewById(R.id.filter_apply_all).performClick();
        assertFalse(host.isShown(VideoFilterFragment.class));
        assertEquals(3, clips.getClip(1).getFilterProperty().getEffectType());
        assertEquals(clips.getClip(0).getFilterProperty().getLookupPath(), clips.getClip(1).getFilterProperty().getLookupPath());
    }

    /**
     * The player is first put at 1 s, so a 2 s hold on the first effect gives an effect starting
     * at S and lasting 2 * S, within 50 ms of looper timing.
     */
    @Test
    public void effectHeldFromOneToThreeSecondsIsStoredAndUndone() throws Exception {
        host.project(2, 4);
        VideoPlayer.getInstance().updateClipPosition(-1, S, true);
        EditorHost.idle();
        VideoEffectFragment screen = host.open(VideoEffectFragment.class, null);
        View view = screen.requireView();
        // Undo is dimmed until there is something to undo.
        View undo = view.findViewById(R.id.effect_undo);
        // Before any effect exists, the undo button does not show white anywhere.
        assertFalse(new Screen(host.activity).shows(undo, Color.WHITE));
        View effect = itemView(view.findViewById(R.id.effect_list), 0);
        // The effect runs from ACTION_DOWN to ACTION_UP; the looper is advanced 2 s between the
        // two events to set its length.
        effect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        effect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        List<EffectClip> effects = FilterHelper.getInstance(host.context).getEffects();
        assertEquals(1, effects.size());
        assertEquals("GPUGlitchFilter", effects.get(0).effectProperty.getEffectClassName());
        assertEquals(S, effects.get(0).getStartTime());
        assertEquals(2 * S, effects.get(0).getDuration(), 50_000);
        assertTrue(FilterHelper.getInstance(host.context).getTrackItems().contains(effects.get(0)));
        // 2 s lies inside the effect's span of 1 s to 3 s, so the chain composed there ends with a
        // GlitchFilter.
        List<?> chain = chain(compose(2 * S, clips.getClip(0), null, 0), clips.getClip(0)).getFilters();
        assertTrue(chain.get(chain.size() - 1) instanceof GlitchFilter);
        assertTrue(new Screen(host.activity).shows(undo, Color.WHITE));
        // At the project's end a hold is refused and changes no effect, not even the framed one.
        VideoPlayer.getInstance().updateClipPosition(-1, 8 * S, true);
        EditorHost.idle();
        // 8 * S is the end of the two 4 s clips; a hold there must neither add an effect nor
        // stretch the existing one, still 2 s long.
        effect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        EditorHost.idle();
        effect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // effects was read before these steps and is checked again here; the tests rely on
        // getEffects returning the helper's live list.
        assertEquals(1, effects.size());
        assertEquals(2 * S, effects.get(0).getDuration(), 50_000);
        // Unpaid, Apply with an effect opens the subscribe screen and the effect screen stays.
        view.findViewById(R.id.effect_apply).performClick();
        // Unpaid, Apply opens the subscribe screen and the effect screen stays open under it.
        assertTrue(host.isShown(SubscribeProFragment.class));
        assertTrue(host.isShown(VideoEffectFragment.class));

        // After Undo there is no effect left, so Apply closes the screen.
        view.findViewById(R.id.effect_undo).performClick();
        assertTrue(FilterHelper.getInstance(host.context).getEffects().isEmpty());
        view.findViewById(R.id.effect_apply).performClick();
        assertFalse(host.isShown(VideoEffectFragment.class));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void theRowsUnderTheStripHoldOneBlockPerEffectThroughUndoRedoATurnAndBackAndDeleteTakesOffTheFramedOne() throws Exception {
        // Two effects are held for 1 s each from the player at 1 s, so the rows hold two blocks.
        // The second one, Mosaic, is the one deleted and tapped below.
        host.project(2, 4);
        VideoPlayer.getInstance().updateClipPosition(-1, S, true);
        EditorHost.idle();
        View view = host.open(VideoEffectFragment.class, null).requireView();
        for (int i = 0; i < 2; i++) {
            View effect = itemView(view.findViewById(R.id.effect_list), i);
            effect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The effect held shows its plain mark.
            View held = mark(FilterHelper.getInstance(host.context).getCurrentEffect());
            // During a hold, the held effect's mark is sampled at its centre for its plain colour.
            assertEquals(0xFF9C72B9, new Screen(host.controller.get()).colourAt(held, held.getWidth() / 2, held.getHeight() / 2));
            effect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            EditorHost.idle();
            // After each release the blocks, sorted by start, must match the effect list in the
            // same order.
            assertEquals(FilterHelper.getInstance(host.context).getEffects(), blocks());
        }
        List<EffectClip> effects = FilterHelper.getInstance(host.context).getEffects();
        // Delete takes off the effect just held (Mosaic), then is greyed with none framed; Undo
        // brings Mosaic back.
        assertTrue(view.findViewById(R.id.effect_delete).isEnabled());
        // Deleting the second effect leaves one effect and greys Delete, because none is framed
        // any longer.
        view.findViewById(R.id.effect_delete).performClick();
        EditorHost.idle();
        assertEquals(1, effects.size());
        assertFalse(view.findViewById(R.id.effect_delete).isEnabled());
        assertEquals(effects, blocks());
        view.findViewById(R.id.effect_undo).performClick();
        EditorHost.idle();
        // A tap on Mosaic's block frames it; after a turn no block is drawn selected, and a tap
        // and Delete take Mosaic off.
        for (int turn = 0; turn < 2; turn++) {
            // First pass: tap Mosaic's mark, see the framed colour, then recreate the activity,
            // after which nothing is drawn framed and Delete is greyed. Second pass: tap again so
            // Delete is enabled.
            EditorHost.tap(host.controller.get().getWindow().getDecorView(), mark(effects.get(1)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ViewGroup rows = host.controller.get().findViewById(R.id.track_layout);
            assertTrue(new Screen(host.controller.get()).shows(rows, 0xFFE1BEE7));
            if (turn == 0) {
                // After recreate the old activity and fragment views are gone, so rows and view
                // are looked up again through host.controller.get().
                host.controller.recreate();
                EditorHost.idle();
                rows = host.controller.get().findViewById(R.id.track_layout);
                assertFalse(new Screen(host.controller.get()).shows(rows, 0xFFE1BEE7));
                view = host.controller.get().getSupportFragmentManager().findFragmentById(R.id.bottom_layout).requireView();
                assertFalse(view.findViewById(R.id.effect_delete).isEnabled());
            }
        }
        view = host.controller.get().getSupportFragmentManager().findFragmentById(R.id.bottom_layout).requireView();
        assertTrue(view.findViewById(R.id.effect_delete).isEnabled());
        // Kept by reference because removal shifts the list; the assertion checks this exact clip
        // is gone.
        EffectClip tapped = effects.get(1);
        view.findViewById(R.id.effect_delete).performClick();
        EditorHost.idle();
        assertEquals(1, effects.size());
        assertFalse(effects.contains(tapped));
        view.findViewById(R.id.effect_undo).performClick();
        EditorHost.idle();

        ViewGroup rows = host.controller.get().findViewById(R.id.track_layout);
        int height = rows.getHeight();
        // Undo and redo are alternated twice. After each step the blocks must still match the
        // effects, the rows keep the height measured before, and nothing stays framed.
        for (int id : new int[]{R.id.effect_undo, R.id.effect_redo, R.id.effect_undo, R.id.effect_redo}) {
            view.findViewById(id).performClick();
            EditorHost.idle();
            assertEquals(effects, blocks());
            // The framed effect is taken off: the rows keep their height, no block is drawn
            // selected and Delete is greyed.
            assertEquals(height, rows.getHeight());
            assertFalse(new Screen(host.controller.get()).shows(rows, 0xFFE1BEE7));
            assertFalse(view.findViewById(R.id.effect_delete).isEnabled());
        }
        assertEquals(2, blocks().size());
        // Mosaic's mark, over the end of Glitch's, shows its own darker edge.
        View mosaic = mark(effects.get(1));
        // Sampled at x 0, the left edge of Mosaic's mark, where it lies over the end of Glitch's
        // mark.
        assertEquals(0xFF5E3F75, new Screen(host.controller.get()).colourAt(mosaic, 0, mosaic.getHeight() / 2));
        // Back drops the effects: no block, nor the frame of the last one held, is drawn.
        host.controller.get().onBackPressed();
        // After Back the rows keep their height, but neither the held colour nor the framed colour
        // is drawn anywhere in them.
        EditorHost.idle();
        assertTrue(blocks().isEmpty());
        assertEquals(height, rows.getHeight());
        Screen screen = new Screen(host.controller.get());
        assertFalse(screen.shows(rows, 0xFF9C72B9) || screen.shows(rows, 0xFFE1BEE7));
    }

    /** The mark (thumb) of the effect's block on the rows under the strip. */
    private View mark(EffectClip effect) {
        // The first child of the outer track_layout holds its own track_layout, whose children are
        // TrackViews. Items are matched by identity and the thumb is each TrackView's first child;
        // null if no block carries the effect.
        ViewGroup rows = host.controller.get().findViewById(R.id.track_layout);
        ViewGroup frame = rows.getChildAt(0).findViewById(R.id.track_layout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (((TrackView) frame.getChildAt(i)).getItem() == effect) {
                return ((ViewGroup) frame.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    /** The clips of the blocks on the rows under the strip, in start order. */
    private List<Object> blocks() {
        // Same lookup as mark. Sorting by start time lets the result be compared with getEffects
        // with assertEquals, which checks order.
        ViewGroup rows = host.controller.get().findViewById(R.id.track_layout);
        ViewGroup frame = rows.getChildAt(0).findViewById(R.id.track_layout);
        List<Object> clips = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            clips.add(((TrackView) frame.getChildAt(i)).getItem());
        }
        clips.sort((a, b) -> Long.compare(((EffectClip) a).getStartTime(), ((EffectClip) b).getStartTime()));
        return clips;
    }

    @Test
    public void transitionWithItsDurationIsStoredAndAppliedToAllClips() throws Exception {
        // Three 4 s clips; transition row 2 ends as type 3, and a duration bar at 3 ends as
        // 500_000 µs. The listener is called directly with fromUser true, as a user drag would.
        host.project(3, 4);
        VideoTransitionFragment screen = host.open(VideoTransitionFragment.class, clipArgs(0));
        View view = screen.requireView();
        clickItem(view.findViewById(R.id.transition_list), 2);
        SeekBar duration = view.findViewById(R.id.transition_duration_seekbar);
        shadowOf(duration).getOnSeekBarChangeListener().onProgressChanged(duration, 3, true);

        MediaClip first = clips.getClip(0);
        assertEquals(3, first.getTransitionInfo().getType());
        assertEquals(500_000L, first.getTransitionInfo().getDuration());

        // Apply to all sets the transition on clips 0 and 1. Clip 2 has no clip after it and stays
        // at type 0.
        view.findViewById(R.id.transition_apply_all).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(host.isShown(VideoTransitionFragment.class));
        for (int i = 0; i < 2; i++) {
            assertEquals(3, clips.getClip(i).getTransitionInfo().getType());
            assertEquals(500_000L, clips.getClip(i).getTransitionInfo().getDuration());
        }
        assertEquals(0, clips.getClip(2).getTransitionInfo().getType());
        // Each transition overlaps two clips by its length: 3 × 4 s minus 2 × 0.5 s gives 11 s.
        assertEquals(12 * S - 2 * 500_000L, clips.getTotalDuration());

        // 3.75 s is halfway through the last 0.5 s of clip 0's 4 s, matching the progress 0.5
        // passed with both clips. The filter's duration field holds 0.5, the 500_000 µs transition
        // in seconds.
        GPUImageTransitionFilter fade = ReflectionHelpers.getField(
                compose(3_750_000L, clips.getClip(0), clips.getClip(1), 0.5f), "transitionFilter");
        assertTrue(fade instanceof ColorFadeTransitionFilter);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(fade, "progress"), 1e-4);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(fade, "duration"), 1e-4);
    }

    @Test
    public void inANewProjectAPickedTransitionsLengthIsSetOnItsBarAndThePlayButtonPlaysItsPreviewShowingItsState() throws Exception {
        host = EditorHost.newProject(4000, 4000);
        host.transitionFromTheStrip();
        View view = host.activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout).requireView();
        // The bar starts enabled once a transition is picked; a drag to 3 gives 500_000 µs, as
        // with the setProgress-free listener call in the previous test.
        clickItem(view.findViewById(R.id.transition_list), 0);
        SeekBar duration = view.findViewById(R.id.transition_duration_seekbar);
        assertTrue(duration.isEnabled());
        drag(duration, 3);
        assertEquals(500_000L, clips.getClip(0).getTransitionInfo().getDuration());

        // The times read the preview's position and length. The play button shows its stop look (red) while the
        // preview plays, and its Play look (green) once it has ended; closed, the editor's Play follows the player.
        View play = view.findViewById(R.id.transition_play);
        // The preview starts at 0:00.0 and lasts 0:02.5.
        assertEquals("0:00.0", ((TextView) view.findViewById(R.id.transition_current_time)).getText().toString());
        assertEquals("0:02.5", ((TextView) view.findViewById(R.id.transition_total_time)).getText().toString());
        // After 3 s the 2.5 s preview has ended, so the player is stopped and the button shows its
        // green Play look; a click starts it again and turns it red.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(VideoPlayer.getInstance().isPlaying());
        assertTrue(new Screen(host.activity).shows(play, 0xFF2E7D32));
        play.performClick();
        assertTrue(VideoPlayer.getInstance().isPlaying());
        assertTrue(new Screen(host.activity).shows(play, 0xFFC62828));
        // Once the screen closes, the editor's own Play button must drive the player, its text
        // switching to the pause string.
        host.activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView editorPlay = host.activity.findViewById(R.id.btn_edit_play);
        editorPlay.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(host.context.getString(R.string.editor_pause), editorPlay.getText().toString());
    }

    @Test
    public void theTransitionScreenLeavesTheEditorWhereItsPreviewBeginsBeforeTheTransition() throws Exception {
        host = EditorHost.newProject(5000, 4000);
        // Both ways out, Apply and Back, are checked; each pass opens the screen again from the
        // strip, and each must leave the player at 3.5 s.
        for (boolean apply : new boolean[]{true, false}) {
            host.transitionFromTheStrip();
            if (apply) {
                host.activity.findViewById(R.id.transition_apply).performClick();
            } else {
                host.activity.onBackPressed();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The 3 s preview (1.5 s either side of the transition at 5 s) begins at 3.5 s.
            assertEquals(3_500_000, VideoPlayer.getInstance().getCurrentPosition());
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "phone")
    public void withTransitionsTheStripKeepsToThePlayerEndsWithTheProjectAndMarksEachTransitionOverItsSpan() throws Exception {
        host = EditorHost.newProject(5000, 8000, 6000);
        com.jalralin.track.seekbar.TimelineSeekBar strip = ((com.jalralin.instashot.VideoEditActivity) host.activity).getTimelineSeekBar();
        // The value is unused; it is built so the window is drawn before the strip's item geometry
        // is read.
        new Screen(host.activity);
        for (com.jalralin.track.utils.ItemLayout cut : strip.getTimelineItems()) {
            assertEquals(0, cut.transitionRect.width(), 0.5f); // a plain cut has no span to mark
        }
        host.transitionFromTheStrip();
        clickItem(host.activity.findViewById(R.id.transition_list), 0);
        host.activity.findViewById(R.id.transition_apply_all).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        new Screen(host.activity);
        for (com.jalralin.track.utils.ItemLayout mark : strip.getTimelineItems()) {
            // Each mark's transition span, in pixels, must match its own clip's transition length,
            // within 1 px.
            assertEquals(TimelineLayout.durationToPixels(clips.getClip(mark.index).getTransitionInfo().getDuration()), mark.transitionRect.width(), 1);
        }
        // Only cells with a path count towards the total; their widths must add up to the pixel
        // length of the project shortened by its transitions.
        int cells = 0;
        for (com.jalralin.track.seekbar.CellItemInfo cell : strip.getCellItems()) {
            cells += cell.hasNoPath() ? 0 : cell.width;
        }
        assertEquals(TimelineLayout.durationToPixels(clips.getTotalDuration()), cells, 1);
        // While playing, the strip's scroll offset is checked every 3 s against the player
        // position in pixels, within 2 px, for 9 s in all.
        host.activity.findViewById(R.id.btn_edit_play).performClick();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(TimelineLayout.durationToPixels(VideoPlayer.getInstance().getCurrentPosition()), strip.getContentOffset(), 2);
        }
    }

    @Test
    public void aTransitionTakenOffWithNoneLeavesAPlainCutOnTheProjectThePlayerAndTheStrip() throws Exception {
        // Picking a transition and then None must restore the plain cut: the total stays 5 s + 4 s
        // = 9 s with no overlap.
        host = EditorHost.newProject(5000, 4000);
        host.transitionFromTheStrip();
        clickItem(host.activity.findViewById(R.id.transition_list), 0);
        host.activity.findViewById(R.id.transition_none).performClick();
        host.activity.findViewById(R.id.transition_apply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(9 * S, clips.getTotalDuration());
        View strip = ((com.jalralin.instashot.VideoEditActivity) host.activity).getTimelineSeekBar();
        Screen drawn = new Screen(host.activity);
        // The cut's icon is the amber "no transition" one, not the purple "has transition" one.
        assertTrue(drawn.shows(strip, 0xFFFFCA28) && !drawn.shows(strip, 0xFFAB47BC));
        // Beyond the clip manager and the strip's icon colours, the player must also hold the
        // project.
        host.assertPlayerHoldsTheProject();
    }

    /** One frame of the clips handed to the player as the engine hands it, drawn as its GL thread draws it. */
    private static ClipCompositor compose(long timestamp, MediaClip primary, MediaClip secondary, float progress) {
        // Builds a request as the engine hands it to the player. The secondary layer is filled
        // only when a second clip is given, as for transitions. The compositor is then read from
        // the player's frameComposer field.
        CompositeRequest request = new CompositeRequest();
        request.timestamp = timestamp;
        request.progress = progress;
        request.primaryLayer = layer(primary);
        request.secondaryLayer = secondary != null ? layer(secondary) : null;
        VideoPlayer player = VideoPlayer.getInstance();
        player.seekTo(timestamp);
        player.onFrameAvailable(request, true);
        player.setSize(360, 640);
        return ReflectionHelpers.getField(player, "frameComposer");
    }

    /**
     * Each layer gets a fresh blank 64×36 ARGB bitmap; only the clip it belongs to matters to the
     * filter chains read afterwards.
     */
    private static CompositeLayer layer(MediaClip clip) {
        CompositeLayer layer = new CompositeLayer();
        layer.clip = clip;
        layer.bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        return layer;
    }

    /**
     * The compositor keeps one filter group per clip in its clipFilters map; null if the clip was
     * never drawn.
     */
    private static ClipFilterGroup chain(ClipCompositor compositor, MediaClip clip) {
        Map<MediaClip, ClipFilterGroup> chains = ReflectionHelpers.getField(compositor, "clipFilters");
        return chains.get(clip);
    }

    /**
     * The screens read the index of the clip to edit under this key.
     */
    private static Bundle clipArgs(int index) {
        Bundle args = new Bundle();
        args.putInt("Key.Selected.Clip.Index", index);
        return args;
    }

    /**
     * Measures and lays the list out at 1080×200 after scrolling, so the row at position has a
     * view holder; without a layout findViewHolderForAdapterPosition would return null.
     */
    private static View itemView(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickItem(RecyclerView list, int position) {
        itemView(list, position).performClick();
    }

    /**
     * Expects each row's view to be a TextView, and the list to have been laid out already by
     * itemView.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        return names;
    }

    /**
     * Gives up after 500 rounds of 10 ms plus a looper idle each, then asserts, so a download that
     * never lands fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            EditorHost.idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
