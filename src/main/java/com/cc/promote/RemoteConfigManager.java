/*
 * Lazily created singleton that loads a MoPub banner, with auto-refresh off, whose ad unit id
 * comes from application meta-data, and answers string config lookups. fetchConfig waits for the
 * MoPub SDK by re-posting itself on the main looper, creates the banner at most once, and hands
 * the load result to the caller's listener. getConfig reads a JSON object from PromotePrefs first
 * and falls back to extras set through setExtras.
 */
package com.cc.promote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cc.promote.prefs.PromotePrefs;
import com.cc.promote.utils.EmptyBannerListener;
import com.cc.promote.utils.PackageUtils;
import com.mopub.common.MoPub;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfigManager {
    private static RemoteConfigManager instance;

    /**
     * Caller-supplied defaults for getConfig, and the source of the fallback config key used by
     * fetchConfig.
     */
    private Map<String, Object> extras = new HashMap<>();
    private MoPubView adView;
    private MoPubView.BannerAdListener listener;

    private RetryFetchTask retryTask;
    private Handler handler;

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    private RemoteConfigManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Replaces all extras; a null map leaves the current ones as they are.
     */
    public void setExtras(Map<String, Object> map) {
        if (map != null) {
            extras.clear();
            extras.putAll(map);
        }
    }

    private boolean isSdkReady() {
        return MoPub.getPersonalInformationManager() != null && MoPub.isSdkInitialized();
    }

    /**
     * The listener is stored before the readiness check so a scheduled retry reuses it, and null
     * becomes an EmptyBannerListener. Once adView exists, further calls return without loading
     * again.
     */
    public void fetchConfig(Context context, @Nullable MoPubView.BannerAdListener l) {
        if (l != null) {
            listener = l;
        } else {
            listener = new EmptyBannerListener();
        }

        if (!isSdkReady()) {
            // The delayed task keeps the application context rather than the caller's context.
            context = context.getApplicationContext();
            scheduleRetry(context);
            MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM,
                    "Make sure to call MoPub#initializeSdk before fetching config. Delayed retry fetch");
            return;
        }

        if (adView != null) {
            return;
        }
        try {
            // The meta-data value under mopub.remote.configKey wins; the extras value under the
            // same key is only the default.
            String id = readConfigFromMetaData(context, getConfigKeyFromExtras());

            adView = new MoPubView(context.getApplicationContext());
            adView.setAdUnitId(id);
            adView.setAutorefreshEnabled(false);
            adView.setBannerAdListener(listener);
            adView.loadAd();

            MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "Fetching remote data");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * One task is created with the first context and reused; removing its pending post first keeps
     * at most one retry queued.
     */
    private void scheduleRetry(Context context) {
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
        } else {
            retryTask = new RetryFetchTask(context);
        }
        //delay two seconds.
        handler.postDelayed(retryTask, 2000);
    }

    /**
     * Never returns null; a missing or empty value yields an empty string.
     */
    public String getConfig(Context context, String key) {
        String remoteVal = resolveConfig(context, key);
        if (!TextUtils.isEmpty(remoteVal)) {
            return remoteVal;
        }
        return "";
    }

    /**
     * A JSON value in prefs wins over extras: with prefs {"a":"1"} and extras a=2, key a gives 1,
     * while key b with extras b=3 gives 3. Invalid JSON is printed and falls through to extras.
     */
    private String resolveConfig(Context context, String key) {
        String customizeVal = getExtra(key);
        String remoteVal = PromotePrefs.getRemoteConfig(context);
        if (!TextUtils.isEmpty(remoteVal) && !TextUtils.isEmpty(key)) {
            try {
                JSONObject jObject = new JSONObject(remoteVal);
                if (jObject.has(key)) {
                    return jObject.getString(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return customizeVal;
    }

    /**
     * If the key is absent, String.valueOf turns the null into the text null, not an empty string.
     */
    private String getConfigKeyFromExtras() {
        try {
            return String.valueOf(extras.get("mopub.remote.configKey"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Any failure, such as absent meta-data, returns the default.
     */
    private String readConfigFromMetaData(Context context, String defVal) {
        try {
            Bundle metaData = PackageUtils.getApplicationInfo(context).metaData;
            return metaData.getString("mopub.remote.configKey", defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }

    /**
     * Null maps to an empty string; other values use their toString form.
     */
    private String getExtra(String key) {
        Object _val = extras.get(key);
        if (_val == null) {
            return "";
        }
        try {
            return String.valueOf(_val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posted on the main looper; it calls fetchConfig with the current listener field, so it keeps
     * rescheduling until the SDK reports ready.
     */
    class RetryFetchTask implements Runnable {
        private Context appContext;

        RetryFetchTask(Context context) {
            appContext = context;
        }

        @Override
        public void run() {
            fetchConfig(appContext, listener);
        }
    }
}
