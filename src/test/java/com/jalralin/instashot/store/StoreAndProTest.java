package com.jalralin.instashot.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.UserManager;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.online.store.LocalStoreServer;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.fragment.StoreFilterDetailFragment;
import com.jalralin.libhttputil.retrofit.ServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * A store page and the membership screen over the home screen, against the local store server.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndProTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalStoreServer server;
    private final byte[] filterPack = "filter pack".getBytes(StandardCharsets.UTF_8);

    @Before
    public void startServer() throws Exception {
        File root = folder.newFolder("store");
        Files.write(new File(root, "catalogue.json").toPath(), ("{\"types\": {\"2\": ["
                + "{\"id\": \"free\", \"name\": \"Free\", \"source\": \"filters/free.zip\"},"
                + "{\"id\": \"film\", \"name\": \"Film\", \"source\": \"filters/film.zip\", \"unlockType\": 1}]}}")
                .getBytes(StandardCharsets.UTF_8));
        File files = new File(root, "files/filters");
        assertTrue(files.mkdirs());
        Files.write(new File(files, "film.zip").toPath(), filterPack);
        server = LocalStoreServer.start(0, root);
        System.setProperty(ServiceFactory.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(ServiceFactory.BASE_URL_PROPERTY);
        server.close();
    }

    @Test
    public void aStorePageListsTheCatalogueAndDownloadsAnElement() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StoreFilterDetailFragment page = (StoreFilterDetailFragment) open(activity, new StoreFilterDetailFragment());
        RecyclerView list = page.getView().findViewById(R.id.store_pro_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        StoreElement film = (StoreElement) adapter.getItem(0);
        assertEquals("Film", film.getName());
        assertFalse(film.isAvailable());
        adapter.setOnItemClick(null, 0);
        waitFor(film::isAvailable);
        assertArrayEquals(filterPack, Files.readAllBytes(new File(film.getFilePath()).toPath()));
        assertTrue(film.getFilePath().endsWith("store/files/filters/film.zip"));
    }

    @Test
    public void theSubscribeScreenShowsTheProductsAndAPurchaseEndsUnpaid() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment screen = open(activity, new SubscribeProFragment());
        shadowOf(Looper.getMainLooper()).idle();
        TextView yearly = screen.getView().findViewById(R.id.pro_yearly_item);
        TextView lifetime = screen.getView().findViewById(R.id.pro_permanent_item);
        assertTrue(yearly.getText().toString().contains("19.0"));
        assertTrue(lifetime.getText().toString().contains("69.0"));

        screen.getView().findViewById(R.id.pro_pay_wechat_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView state = screen.getView().findViewById(R.id.pro_pay_state_text);
        assertEquals(activity.getString(R.string.pro_not_paid), state.getText().toString());
        assertFalse(BillingClient.isPurchased());
        assertFalse(UserManager.getInstance().isProUser());
    }

    private static Fragment open(MainActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_layout, fragment, fragment.getClass().getName()).commitNow();
        return fragment;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
