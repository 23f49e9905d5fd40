/*
 * Decides whether a promotion screen should be pulled up at app launch, using a JSON config read
 * once from remote config under the key vip_pull_live_android. The constructor captures the
 * application context, remote config, a payment-support flag and the system locale, then parses
 * the config; a missing or unparsable config leaves vipConfig null and turns both checks off.
 * canPullPromotion gates on purchase state and the config's pull flag, while shouldPullLive counts
 * launches in Preferences and steps through the configured frequency list, so its answer depends
 * on counters kept across launches.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.o_2;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.remote.RemoteConfig;
import com.jalralin.instashot.widget.AdConfig;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;

public class AppPromotions {

    private Context appContext;
    private RemoteConfig remoteConfig;
    private boolean googlePaySupported;
    private Locale locale;
    private VipConfig vipConfig;

    public AppPromotions(Context context) {
        this.appContext  = context.getApplicationContext();
        this.remoteConfig = RemoteConfig.getInstance(context);
        this.googlePaySupported = AdConfig.isGooglePaySupported(context);
        this.locale = getSystemLocale();
        // remoteConfig must already be assigned here, because loadVipConfig reads from it.
        this.vipConfig = loadVipConfig();// 远程配置
        this.getBillingProducts(context);
    }

    /**
     * 得到系统设置的语言
     */
    private Locale getSystemLocale() {
        // Reads the system Resources rather than the app's, so the result is the device setting;
        // on API 24 and above the first entry of the locale list replaces the single legacy
        // locale.
        Locale systemLocale = Resources.getSystem().getConfiguration().locale;
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
            if (localeList != null && localeList.size() > 0) {
                systemLocale = localeList.get(0);
            }
        }
        return systemLocale;
    }

    /**
     * 读取远程配置
     */
    private VipConfig loadVipConfig() {
        try{

            String configString = remoteConfig.getString("vip_pull_live_android");
            // An empty or absent value means no config, which makes shouldPullLive and
            // canPullPromotion both answer false.
            if (TextUtils.isEmpty(configString)) {
                return null;
            }
            return new Gson().fromJson(configString,
                    new TypeToken<VipConfig>() {
                    }.getType());
        } catch (Throwable ignored) {
            // Any parse failure, including malformed JSON, is treated the same as having no
            // config.
            ignored.printStackTrace();
            return null;
        }
    }

    private o_2[] getBillingProducts(Context context) {
        return null;
    }

    /**
     * Increments the launch counters on every call that gets past the null check, then decides.
     * Example with frequency [3,5,8], interval 10, active, next 3: launch 3 pulls and sets next 5;
     * launch 5 sets next 8; launch 8 is the last entry, so it pulls, deactivates and sets next
     * back to 3; launches 9 to 17 return false because pulling is inactive; launch 18 reaches 10 +
     * 8, resets the count to 3 and reactivates, so it pulls again and the cycle repeats. The
     * frequency array must be non-empty.
     */
    boolean shouldPullLive() {
        if (vipConfig == null || vipConfig.frequency == null) {
            return false;
        }

        incrementLaunchCount();
        int launchCount = Preferences.getVipLaunchCount(appContext);

        if (launchCount >= vipConfig.interval + vipConfig.frequency[vipConfig.frequency.length - 1]){

            // Resetting to the first entry rather than zero means that, when the stored next count
            // is frequency[0], this same launch pulls at once.
            launchCount = vipConfig.frequency[0];
            Preferences.setVipLaunchCount(appContext, launchCount);

            // 启动次数超过配置的频率后 再启动固定的次数后开始重新弹出
            Preferences.setVipPullActive(appContext, true);
        }

        // 启动次数大于等于当前配置的频率时会变（下一次启动次数）
        int nextPullCount = Preferences.getNextVipPullCount(appContext);
        // Both conditions must hold; once deactivated, launches return false until the reset
        // above.
        if (launchCount >= nextPullCount){
            if (Preferences.isVipPullActive(appContext)) {
                // 计算下一次弹出需要启动多少次
                for (int i = 0; i < vipConfig.frequency.length; i++) {
                    // Only an exact match advances the cycle; index i + 1 is the next step,
                    // wrapping to index 0 after the last entry.
                    if (nextPullCount == vipConfig.frequency[i]) {
                        int nextIndex ;
                        if (i == vipConfig.frequency.length - 1) {
                            Preferences.setVipPullActive(appContext, false);
                            nextIndex = 0;
                        } else {
                            // 循环弹出
                            nextIndex = i + 1;
                        }
                        Preferences.setNextVipPullCount(appContext, vipConfig.frequency[nextIndex]);
                        return true;
                    }
                }
                // 存储的次数不在配置中时，取下一个大于当前启动次数的频率，没有则停止直到重置
                Preferences.setVipPullActive(appContext, false);
                Preferences.setNextVipPullCount(appContext, vipConfig.frequency[0]);
                for (int count : vipConfig.frequency) {
                    if (count > launchCount) {
                        Preferences.setVipPullActive(appContext, true);
                        Preferences.setNextVipPullCount(appContext, count);
                        break;
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Raises two counters: the VIP count, which shouldPullLive may reset, and a total count it
     * never touches. shouldPullLive calls this itself, so a separate call on the same launch
     * counts twice.
     */
    public void incrementLaunchCount() {
        int launchCount = Preferences.getVipLaunchCount(appContext);
        Preferences.setVipLaunchCount(appContext, launchCount + 1);
        int startupCount = Preferences.getTotalLaunchCount(appContext);
        Preferences.setTotalLaunchCount(appContext, startupCount + 1);
    }

    public boolean canPullPromotion() {
        boolean feature = false;
        // A purchase overrides the config; without a config the answer is false.
        if (GooglePayChecker.isPurchased(appContext)) {
            return false;
        }

        if (vipConfig != null) {
            feature = vipConfig.pull;
        }

        return feature;
    }

    /**
     * Fields map the JSON keys pull, frequency and interval; frequency lists the launch counts at
     * which a pull happens, in the order shouldPullLive steps through them.
     */
    public class VipConfig {

        @SerializedName("pull")
        boolean pull;
        @SerializedName("frequency")
        int[] frequency;
        @SerializedName("interval")
        int interval;
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("mIsGooglePaySupported:").append(googlePaySupported);
        // Gson writes a null vipConfig as the text null.
        builder.append(", ").append(new Gson().toJson(vipConfig));
        return builder.toString();
    }

}
