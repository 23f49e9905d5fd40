/*
 * Drives the editor's store pages and subscribe screen under Robolectric. Each test picks a locked
 * item in a filter, transition, animation or font screen and follows the app to its store detail
 * page. It then checks the listed pro elements, the downloads, the payment outcome or the export.
 * setUp clears the graphic items and sticky events, gets the store server from the host, builds a
 * project and fixes the render rectangle. tearDown resets the purchase flag, the user and the
 * base-URL property and closes the server, so each test starts unpaid with an empty canvas. The
 * helpers lay out recycler lists before a tap, fetch a shown fragment's view, and poll a condition
 * while idling the main looper.
 */
package com.jalralin.instashot.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.UserManager;
import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.instashot.billing.ProStatusManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.entity.User;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.filter.model.EffectItem;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.VideoResultFragment;
import com.jalralin.instashot.fragment.video.SubscribeProLauncher;
import com.jalralin.instashot.fragment.video.VideoFilterFragment;
import com.jalralin.instashot.fragment.video.VideoStickerAnimationFragment;
import com.jalralin.instashot.fragment.video.VideoStickerEmojiFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.animation.VideoAnimationFragment;
import com.jalralin.instashot.online.store.LocalStoreServer;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.saver.ExportTest;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.fragment.StoreAnimationDetailFragment;
import com.jalralin.instashot.store.fragment.StoreFilterDetailFragment;
import com.jalralin.instashot.store.fragment.StoreFontListFragment;
import com.jalralin.instashot.store.fragment.StoreTransitionDetailFragment;
import com.jalralin.instashot.transition.fragment.VideoTransitionFragment;
import com.jalralin.libhttputil.retrofit.ServiceFactory;
import com.jalralin.mvp.presenter.GraphicItemPresenter;
import com.jalralin.mvp.presenter.PlaybackView;
import com.jalralin.mvp.view.EditActivityView;
import com.jalralin.utils.SaveUtils;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import testutil.EditorHost;
import testutil.LocalServer;
import testutil.Screen;
import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The store page and the subscribe screen as the editor reaches them, against a store catalogue
 * and item files served from this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndProTest {
    /**
     * The test host whose activity and context every test and helper uses.
     */
    private EditorHost host;
    /**
     * The store server returned by host.store(); tearDown closes it.
     */
    private LocalStoreServer server;

    @Before
    public void setUp() throws Exception {
        host = new EditorHost();
        GraphicItemManager items = GraphicItemManager.getInstance(host.context);
        // Iterates over a copy so that removeItem can change the manager's own list during the
        // loop.
        for (BaseItem item : new ArrayList<>(items.getItems())) {
            items.removeItem(item);
        }
        // Sticky events left by an earlier test would otherwise still be delivered to subscribers
        // in this one.
        EventBus.getDefault().removeAllStickyEvents();
        server = host.store();
        host.project(2, 4);
        // Gives AppGlobals.renderRect a fixed 640 by 360 size for the code that reads it.
        AppGlobals.renderRect.set(0, 0, 640, 360);
    }

    @After
    public void tearDown() throws Exception {
        // Puts the billing test flag back to unpaid and drops the user, so no later test starts
        // with pro status.
        BillingClient.setPurchasedForTest(false);
        UserManager.getInstance().setUser(null);
        // Removes the base URL that the Alipay test points at its local order server.
        System.clearProperty(ServiceFactory.BASE_URL_PROPERTY);
        server.close();
    }

    @Test
    public void anAnimationAppliedUnpaidOpensItsStorePageWhichListsTheProAnimations() throws Exception {
        // A sticker on the canvas, then its animation entry of the item menu (48).
        VideoStickerEmojiFragment stickers = host.open(VideoStickerEmojiFragment.class, null);
        // Tapping the first sticker puts an item on the canvas; selecting it makes it the target
        // of the presenter's item menu.
        clickItem(stickers.requireView().findViewById(R.id.sticker_list), 0);
        GraphicItemManager items = GraphicItemManager.getInstance(host.context);
        items.selectItem(items.getItems().get(0));
        // The proxy answers methods that return long with 0 and all others with null, which is all
        // the presenter needs from playback here.
        PlaybackView playback = (PlaybackView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PlaybackView.class}, (proxy, method, args) ->
                        method.getReturnType() == long.class ? 0L : null);
        new GraphicItemPresenter(host.context, (EditActivityView) host.activity, playback)
                .onSecondaryMenuClick(new MenuItem(48, 0, 0));
        // Runs the posted fragment transaction so the animation screen exists before it is looked
        // up.
        EditorHost.idle();
        Fragment screen = host.activity.getSupportFragmentManager()
                .findFragmentByTag(VideoStickerAnimationFragment.class.getName());
        // The animation list lives in a child fragment of the animation screen, inside its
        // fl_content container.
        Fragment animations = screen.getChildFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(animations instanceof VideoAnimationFragment);
        // None, Fade, Zoom, then the locked Slide.
        ((ViewGroup) animations.requireView().findViewById(R.id.anim_list)).getChildAt(3).performClick();
        // Applying a locked animation while unpaid opens its store page instead of keeping the
        // choice.
        screen.requireView().findViewById(R.id.btn_apply).performClick();

        assertTrue(host.isShown(StoreAnimationDetailFragment.class));
        Fragment page = host.activity.getSupportFragmentManager()
                .findFragmentByTag(StoreAnimationDetailFragment.class.getName());
        RecyclerView list = page.requireView().findViewById(R.id.store_pro_rv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Only the pro animations are listed, Slide then Swing, and not the free ones before them.
        assertEquals(2, adapter.getItemCount());
        assertEquals("Slide", ((StoreElement) adapter.getItem(0)).getName());
        assertEquals("Swing", ((StoreElement) adapter.getItem(1)).getName());
    }

    @Test
    public void aLockedTransitionOpensItsStorePageWhoseGetProEndsUnpaid() throws Exception {
        // clipArgs selects clip 0, so the transition screen works on the first clip's transition.
        VideoTransitionFragment transitions = host.open(VideoTransitionFragment.class, clipArgs());
        // Dissolve, Flash, Fade to black, then the locked Slide.
        clickItem(transitions.requireView().findViewById(R.id.transition_list), 3);
        transitions.requireView().findViewById(R.id.transition_apply).performClick();

        View page = shown(StoreTransitionDetailFragment.class);
        // The transition store page lists two pro elements.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.store_pro_rv)).getAdapter().getItemCount());
        // Get Pro opens the subscribe screen over the transition screen, which stays shown beneath
        // it.
        page.findViewById(R.id.store_pro_buy).performClick();
        assertTrue(host.isShown(VideoTransitionFragment.class));
        View screen = shown(SubscribeProFragment.class);
        // The chosen membership, yearly, in the app's colour; the other white.
        Screen drawn = new Screen(host.activity);
        assertTrue(drawn.shows(screen.findViewById(R.id.pro_yearly_item), 0xFFFE5722));
        assertTrue(drawn.shows(screen.findViewById(R.id.pro_permanent_item), Color.WHITE));
        // The yearly item shows the price 19.0 and the permanent item 69.0.
        assertTrue(((TextView) screen.findViewById(R.id.pro_yearly_item)).getText().toString().contains("19.0"));
        assertTrue(((TextView) screen.findViewById(R.id.pro_permanent_item)).getText().toString().contains("69.0"));

        // A WeChat payment here ends with the not-paid text, and neither the billing flag nor the
        // user turns pro.
        screen.findViewById(R.id.pro_pay_wechat_btn).performClick();
        EditorHost.idle();
        assertEquals(host.activity.getString(R.string.pro_not_paid),
                ((TextView) screen.findViewById(R.id.pro_pay_state_text)).getText().toString());
        assertFalse(BillingClient.isPurchased());
        assertFalse(UserManager.getInstance().isProUser());
    }

    @Test
    public void theSubscribeScreensSentencesAreSpaced() throws Exception {
        VideoTransitionFragment transitions = host.open(VideoTransitionFragment.class, clipArgs());
        clickItem(transitions.requireView().findViewById(R.id.transition_list), 3); // the locked Slide
        transitions.requireView().findViewById(R.id.transition_apply).performClick();
        shown(StoreTransitionDetailFragment.class).findViewById(R.id.store_pro_buy).performClick();
        TextView detail = shown(SubscribeProFragment.class).findViewById(R.id.pro_detail_text);
        // The message argument prints the actual text if the sentence check fails.
        assertTrue(detail.getText().toString(), detail.getText().toString().contains("animation. No watermark, no ads."));
    }

    @Test
    public void aProFilterIsRefusedAtSaveUntilItsStorePageRemovesItThenTheFilterBeforeIsExported() throws Exception {
        // Prepares the storage that the later export writes into, which is counted as the movies
        // save path at the end.
        ExportTest.deviceStorage();
        MediaClip clip = MediaClipManager.getInstance(host.context).getClip(0);
        // Effect type 1 is the clip's filter before the pro one; removing the pro filter later
        // brings it back.
        clip.getFilterProperty().setEffectType(1);
        View filters = host.open(VideoFilterFragment.class, clipArgs()).requireView();
        // Position 3 is the locked filter, which sets effect type 3 once its store page returns to
        // the editor.
        clickItem(filters.findViewById(R.id.filter_list), 3);
        filters.findViewById(R.id.filter_apply).performClick();
        View page = shown(StoreFilterDetailFragment.class);
        // Get Pro's sign says PRO in the sign's colour.
        assertTrue(new Screen(host.activity).shows(page.findViewById(R.id.image_buy_pro), 0xFFFFD54F));
        // The page lists the locked pack; a tap downloads its lookup file.
        RecyclerView packs = page.findViewById(R.id.store_pro_rv);
        // The first listed pack is Film, not yet downloaded, so isAvailable is false.
        StoreElement film = (StoreElement) ((BaseQuickAdapter<?, ?>) packs.getAdapter()).getItem(0);
        assertEquals("Film", film.getName());
        assertFalse(film.isAvailable());
        // The tap downloads Film's lookup file from the local server; waitFor polls until the
        // element reports it available.
        clickItem(packs, 0);
        waitFor(film::isAvailable);
        assertTrue(film.getFilePath().endsWith("/store/files/filters/film.png"));
        // The edit arrow goes back to the filter with Film applied, so the clip's effect type
        // becomes 3.
        page.findViewById(R.id.store_pro_edit_arrow).performClick();
        assertEquals(3, clip.getFilterProperty().getEffectType());

        // Saving with an unpaid pro filter opens the subscribe screen instead of exporting;
        // closing it leaves neither the subscribe nor the result screen.
        ExportTest.saveAt720p(host);
        shown(SubscribeProFragment.class).findViewById(R.id.pro_close_btn).performClick();
        assertFalse(host.isShown(SubscribeProFragment.class));
        assertFalse(host.isShown(VideoResultFragment.class));

        filters.findViewById(R.id.filter_apply).performClick();
        // Remove closes the filter screen and restores the earlier effect type 1.
        shown(StoreFilterDetailFragment.class).findViewById(R.id.store_pro_remove).performClick();
        assertFalse(host.isShown(VideoFilterFragment.class));
        assertEquals(1, clip.getFilterProperty().getEffectType());
        // Without pro content the export runs: the result screen appears and its progress reaches
        // 100.
        ExportTest.saveAt720p(host);
        waitFor(() -> host.isShown(VideoResultFragment.class));
        ProgressBar progress = shown(VideoResultFragment.class).findViewById(R.id.result_progress_bar);
        waitFor(() -> progress.getProgress() == 100);
        // Exactly one file is written to the movies folder, and the clip still carries effect type
        // 1.
        assertEquals(1, new File(SaveUtils.getMoviesSavePath(host.context)).list().length);
        assertEquals(1, clip.getFilterProperty().getEffectType());
    }

    @Test
    public void proContentIsALockedFilterTransitionEffectOrAnimationInTheProject() {
        ProStatusManager pro = ProStatusManager.getInstance();
        MediaClip clip = MediaClipManager.getInstance(host.context).getClip(1);
        // A freshly built project has no pro content.
        assertFalse(pro.hasProContent());
        // Effect type 3 is the locked Film filter, so the project now counts as pro.
        clip.getFilterProperty().setEffectType(3);
        assertTrue(pro.hasProContent());
        // Marking "filters.film" as not needing a purchase makes the same clip count as free.
        GooglePayChecker.setPurchaseRequired(host.context, "filters.film", false);
        assertFalse(pro.hasProContent());
        // Transition source 5 is locked; reset clears it so the next checks see only effects and
        // items.
        clip.getTransition().setSource(5, null);
        assertTrue(pro.hasProContent());
        clip.getTransition().reset();

        FilterHelper effects = FilterHelper.getInstance(host.context);
        // A snow effect on the timeline counts as pro content until all effects are removed.
        effects.addEffect(0, new EffectItem("GPUSnowFilter", 0));
        assertTrue(pro.hasProContent());
        effects.removeAllEffects();
        TextItem text = new TextItem(host.context);
        // A text item whose out-animation type is 104 counts as pro content; it is removed again
        // at the end.
        text.getAnimation().animationOutType = 104;
        GraphicItemManager.getInstance(host.context).addItem(text);
        assertTrue(pro.hasProContent());
        GraphicItemManager.getInstance(host.context).removeItem(text);
    }

    @Test
    public void aFontDownloadedFromTheTextScreensFontPageIsPutOnTheText() throws Exception {
        // An empty Bundle opens the text screen for a new text, which the input turns into "Hi".
        VideoTextFragment text = host.open(VideoTextFragment.class, new Bundle());
        ((EditText) text.requireView().findViewById(R.id.text_input)).setText("Hi");
        EditorHost.idle();
        // In this flow style_reset opens the font store page, StoreFontListFragment.
        text.requireView().findViewById(R.id.style_reset).performClick();

        View page = shown(StoreFontListFragment.class);
        ViewGroup list = page.findViewById(R.id.font_file_list);
        // The fonts sit at children 1 and 2 of the list, Book then Typewriter.
        assertEquals("Book", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("Typewriter", ((TextView) list.getChildAt(2)).getText().toString()); // no font is locked
        // Dark on the white page, and a worded Back.
        TextView back = page.findViewById(R.id.btn_font_back);
        assertEquals(host.activity.getString(R.string.editor_back), back.getText().toString());
        Screen drawn = new Screen(host.activity);
        assertTrue(drawn.shows(list.getChildAt(1), 0xFF212121));
        // The Back button shows both its dark colour and white.
        assertTrue(drawn.shows(back, 0xFF455A64) && drawn.shows(back, Color.WHITE));
        // Typewriter, unpaid, is downloaded and put on the text.
        list.getChildAt(2).performClick();
        // getElements(3).get(1) is the Typewriter element, the same one as the tapped row.
        StoreElement typewriter = OnlineStoreClient.getInstance().getElements(3).get(1);
        TextItem item = GraphicItemManager.getInstance(host.context).getSelectedTextItem();
        // Waits until the selected text item's font name is the path of the downloaded Typewriter
        // file.
        waitFor(() -> typewriter.getFilePath().equals(item.getFontName()));
        assertTrue(typewriter.isAvailable());
    }

    @Test
    public void anAlipayOrderOfTheServerGoesToAlipayWhereItEndsUnpaid() throws Exception {
        // The app server's order, answered from this machine.
        HttpServer orders = LocalServer.answer("/api/order/alipay",
                "{\"code\":200,\"data\":{\"orderId\":\"1\",\"orderInfo\":\"yearly\"}}");
        // Points ServiceFactory at the local order server on its chosen port; tearDown clears the
        // property.
        System.setProperty(ServiceFactory.BASE_URL_PROPERTY, "http://127.0.0.1:" + orders.getAddress().getPort() + "/");
        // A single yearly product at 19.0 is stored for the subscribe screen.
        Preferences.setProductsJson(host.context, "{\"data\":[{\"id\":1,\"productTag\":\"com.jalralin.instashot.vip.yearly\",\"price\":19.0}]}");
        UserManager.getInstance().setUser(new User());
        // Opens the subscribe screen directly with the source tag "pro_filter".
        SubscribeProLauncher.show(host.activity, "pro_filter");
        TextView state = shown(SubscribeProFragment.class).findViewById(R.id.pro_pay_state_text);
        // The payment state is blank until a payment is tried.
        assertEquals("", state.getText().toString());

        ((View) state.getParent()).findViewById(R.id.pro_pay_alipay_btn).performClick();
        // Waits for the state text, which appears once the server's order has gone to Alipay and
        // come back.
        waitFor(() -> state.length() > 0);
        // Stops the order server at once, with no grace delay.
        orders.stop(0);
        assertEquals(host.activity.getString(R.string.pro_not_paid), state.getText().toString());
        assertFalse(UserManager.getInstance().isProUser());
    }

    @Test
    public void weChatFindsItsCallbackScreensByTheirNamesInThePackage() {
        // Each WeChat callback activity must resolve under the package's wxapi subpackage and be
        // exported; a null ResolveInfo makes the test fail on activityInfo.
        for (String name : new String[]{"WXEntryActivity", "WXPayEntryActivity"}) {
            String pkg = host.context.getPackageName();
            ResolveInfo info = host.context.getPackageManager()
                    .resolveActivity(new Intent().setClassName(pkg, pkg + ".wxapi." + name), 0);
            assertTrue(info.activityInfo.exported);
        }
    }

    /**
     * Selects the first clip under the key the clip screens read.
     */
    private static Bundle clipArgs() {
        Bundle args = new Bundle();
        args.putInt("Key.Selected.Clip.Index", 0);
        return args;
    }

    /**
     * Asserts the fragment is shown, then returns the view of the fragment tagged with the class
     * name.
     */
    private View shown(Class<?> cls) {
        assertTrue(host.isShown(cls));
        return host.activity.getSupportFragmentManager().findFragmentByTag(cls.getName()).requireView();
    }

    /**
     * A RecyclerView binds no rows until it is measured and laid out, so without this
     * findViewHolderForAdapterPosition would return null.
     */
    private static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time so posted
     * callbacks run; the final assert fails if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            EditorHost.idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
