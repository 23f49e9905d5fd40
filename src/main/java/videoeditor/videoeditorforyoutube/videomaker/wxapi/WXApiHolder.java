/*
 * Creates the process-wide WeChat IWXAPI lazily and registers the app id on it; later calls return
 * the stored instance.
 */
package videoeditor.videoeditorforyoutube.videomaker.wxapi;

import android.content.Context;

import com.jalralin.utils.WeChatConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXApiHolder {
    private static IWXAPI api;

    private WXApiHolder() {
    }

    public static IWXAPI getApi(Context context) {
        if (api == null) {
            synchronized (WXApiHolder.class) {
                // The application context is used so the static field never holds an Activity.
                api = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
                api.registerApp(WeChatConfig.appId);
            }
        }
        return api;
    }
}
