package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.instashot.online.store.LocalStoreServer;
import com.jalralin.libhttputil.retrofit.ServiceFactory;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;

/**
 * Starts the program in its host, Robolectric, on a phone's screen (360 x 640 dp at xhdpi: 720 x 1280
 * px): the manifest's launcher activity, or the activity named by -Dstart.activity, with
 * -Dstart.extras=key=value,key=value as string extras. Draws its window to target/screen.png and
 * prints the visible view tree. The store (stubs/store) is served for the run by LocalStoreServer,
 * on the address that the setting videoeditor.server.url names, with its cloud settings
 * (videoguru.cloudSettingsUrl) and its GIFs (videoeditor.gif.dir).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        try (LocalStoreServer store = serveStore(URI.create(ServiceFactory.getBaseUrl()).getPort())) {
            start(store);
        }
    }

    /**
     * Serves the shipped store, stubs/store, on this machine (port 0: a free one) and points the
     * settings at it: the store's address, its cloud settings file and its folder of GIFs.
     */
    public static LocalStoreServer serveStore(int port) throws IOException {
        LocalStoreServer store = LocalStoreServer.start(port, new File("stubs/store"));
        System.setProperty(ServiceFactory.BASE_URL_PROPERTY, store.getBaseUrl());
        System.setProperty("videoguru.cloudSettingsUrl", store.getBaseUrl() + "setting.json");
        System.setProperty("videoeditor.gif.dir", new File("stubs/store/gifs").getAbsolutePath());
        return store;
    }

    private void start(LocalStoreServer store) throws Exception {
        Intent intent = new Intent();
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            name = launcherActivity();
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        Bitmap bitmap = draw(root);
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + name + ", drawn to " + out.getAbsolutePath() + "; store at " + store.getBaseUrl());
        print(root, "");
    }

    /**
     * The window at 720 x 1280 (the start's screen), as a device shows it once the first frame's
     * animations (a loaded picture's fade-in, timed from the frame that first draws it) have run:
     * two frames, 300 ms apart.
     */
    public static Bitmap draw(View root) {
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 2; frame++) {
            if (frame > 0) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            root.draw(new android.graphics.Canvas(bitmap));
        }
        return bitmap;
    }

    /** The activity that the manifest marks MAIN and LAUNCHER. */
    public static String launcherActivity() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        return found.get(0).activityInfo.name;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }
}
