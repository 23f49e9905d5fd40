/*
 * Reads device-specific feature switches from two sources: the remote JSON config returned by
 * PackageUtils.getRemoteConfig, looked up through getCloudValue, and the private "cloudsetting"
 * SharedPreferences, which fetchCloudSettings fills from a settings URL in the background.
 * fetchUrlAsync does an HTTP GET on a new thread and hands the body to a CloudResponseTask, whose
 * run() parses the JSON and writes all preferences in one commit. The list checks compare
 * Build.MODEL, Build.DEVICE or the stored GPU model string against cloud lists. When the cloud
 * value is empty, they use built-in lists instead. When a cloud value is present but fails to
 * parse, the error is printed and each check returns its own fixed fallback rather than the
 * built-in list.
 */
package com.jalralin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.jalralin.baseutils.AppConfig;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.StringSetUtils;
import com.jalralin.graphicproc.filter.FilterConfig;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.SupportedFormats;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cc.promote.utils.PackageUtils;

public class CloudSettingUtils {
    /**
     * Built-in fallback for isHwAccelerateBlocked, used only when the cloud device list is absent
     * or empty.
     */
    public static final List<String> deviceBlackList = Arrays.asList("Lenovo S968t");
    /**
     * Built-in GPU substrings for isGrainFilterBlocked, matched case-insensitively against the
     * stored GPU model; e.g. a model "PowerVR SGX 544MP" contains "powervr sgx 544mp" once both
     * are lower-cased.
     */
    public static final List<String> gpuBlackList = Arrays.asList("gc1000", "powervr sgx 544mp");

    // Receives the downloaded response body before run() is called
    public static abstract class CloudResponseTask implements Runnable {
        /**
         * Set on the download thread by setResponse just before run(), so it is null until a body
         * has been received.
         */
        protected String response;

        public void setResponse(String response) {
            this.response = response;
        }
    }

    /**
     * Does nothing when there is no connected active network, and in that case the callback never
     * runs. Otherwise it starts a new thread, so callback.run() executes on that background thread
     * and not the caller's. The callback runs only for HTTP 200. Other status codes, timeouts, and
     * any thrown Exception or Error are printed and swallowed, with no failure notice to the
     * caller.
     */
    public static void fetchUrlAsync(final Context context, final String url, final CloudResponseTask callback) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    InputStreamReader reader = null;
                    try {
                        // 建立一个URL连接
                        URL serverURL = new URL(url);
                        HttpURLConnection urlConnection = (HttpURLConnection) serverURL.openConnection();
                        urlConnection.setDoInput(true);
                        // 10 * 1000 = 10000 ms for both connecting and reading, so a stalled
                        // server ends the attempt after about 10 seconds per phase.
                        urlConnection.setConnectTimeout( 10 * 1000);
                        urlConnection.setReadTimeout(10 * 1000);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoInput(true);
                        urlConnection.connect();
                        final int responseCode = urlConnection.getResponseCode();
                        if (HttpURLConnection.HTTP_OK == responseCode) {
                            is = urlConnection.getInputStream();
                            // The body is accumulated in 1024-char chunks; read returns -1 at end
                            // of stream, which ends the loop. Bytes are decoded with the platform
                            // default charset.
                            char[] buffer = new char[1024];
                            StringBuilder sb = new StringBuilder();
                            reader = new InputStreamReader(urlConnection.getInputStream());
                            // 读取流中的数据
                            int len;
                            while ((len = reader.read(buffer)) > 0) {
                                sb.append(buffer, 0, len);
                            }
                            // The complete body is stored before run() so the task always sees the
                            // whole response, never a partial one.
                            callback.setResponse(sb.toString());
                            callback.run();
                        }
                        urlConnection.disconnect();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    } finally {
                        // Both the stream and the reader are closed here whether or not the
                        // request succeeded; a failure while closing is only printed.
                        try {
                            if (is != null)
                                is.close();
                            if (reader != null)
                                reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * The rate-control cloud value defaults to "2" when the key is absent, which yields false
     * here. Example: "3" gives true, "2" gives false. An empty or non-numeric value skips the
     * return and falls through to true.
     */
    public static boolean isRateControlModeOneOrThree(Context context) {
        String cloudModeValues = CloudSettingUtils.getCloudValue(context, "indonesia_rate_control", "2");
        if (!TextUtils.isEmpty(cloudModeValues)) {
            try {
                int cloudMode = Integer.parseInt(cloudModeValues);
                return cloudMode == 1 || cloudMode == 3;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Same lookup as the check above. "2" (also the default when the key is absent) or "3" gives
     * true, "1" gives false, and an empty or unparsable value falls through to true.
     */
    public static boolean isRateControlModeTwoOrThree(Context context) {
        String cloudModeValues = CloudSettingUtils.getCloudValue(context, "indonesia_rate_control", "2");
        if (!TextUtils.isEmpty(cloudModeValues)) {
            try {
                int cloudMode = Integer.parseInt(cloudModeValues);
                return cloudMode == 2 || cloudMode == 3;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Epoch milliseconds written by fetchCloudSettings after a successful parse; 0 means settings
     * were never stored.
     */
    public static long getLastLoadTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE);
        return preferences.getLong("lastLoadTime", 0l);
    }

    public static int getUpdateFrequency(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE);
        // The stored value is in seconds and is returned in milliseconds; the default 24 * 3600 =
        // 86400 s becomes 86,400,000 ms. The multiplication is int arithmetic, so a stored value
        // above 2,147,483 seconds wraps around.
        return preferences.getInt("updateFrequency", 24 * 3600) * 1000;
    }

    /**
     * logControl is expected to be a JSON object. Its "serverUrl" field is returned, and the
     * built-in address is used when the key is absent or empty, when the value is not a JSON
     * object, or when the field is missing.
     */
    public static String getErrorServerUrl(Context context) {
        String cloudSettings = getCloudValue(context, "logControl", "");
        String serverUrl = "feedback.example/error_service_zip.php";
        if (TextUtils.isEmpty(cloudSettings)) {
            return serverUrl;
        }
        try {
            JSONObject jsonObject = new JSONObject(cloudSettings);
            serverUrl = jsonObject.optString("serverUrl",
                    "feedback.example/error_service_zip.php");
        } catch (Exception e) {
            e.printStackTrace();
            return serverUrl;
        }
        return serverUrl;
    }

    /**
     * Low-performance devices return true without looking at any list. Otherwise a non-empty
     * stored "blurFixDeviceList" (written by fetchCloudSettings) replaces the built-in
     * SupportedFormats list entirely. If parsing or matching that stored value throws, the result
     * is false rather than falling back to the built-in list.
     */
    public static boolean isBlurFixDevice(Context context) {
        if (DeviceUtils.isLowPerformanceDevice()) {
            return true;
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE);
        String settings = sharedPrefs.getString("blurFixDeviceList", null);
        if (settings == null || settings.equals("")) {
            return AppUtils.anyDeviceMatches(SupportedFormats.blurFixDeviceList);
        } else {
            try {
                HashSet<String> blurFixDeviceList = (HashSet<String>) StringSetUtils.parseStringSet(settings);
                return AppUtils.anyDeviceMatchesSet(blurFixDeviceList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * A non-empty stored cloud list replaces FilterConfig's built-in black list completely. A
     * parse failure or no match gives false.
     */
    public static boolean isImageFilterBlackListed(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE);
        String settings = sharedPrefs.getString("imageFilterBlackList", null);
        if (settings == null || settings.equals("")) {
            return AppUtils.anyDeviceMatches(FilterConfig.imageFilterBlackList);
        } else {
            try {
                HashSet<String> blackList = (HashSet<String>) StringSetUtils.parseStringSet(settings);
                if (AppUtils.anyDeviceMatchesSet(blackList)) {
                    AppLogger.logError("FilterUtils","In BlackList");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Same as the image check but for the video list key. TextUtils.isEmpty covers both the null
     * default and an empty string.
     */
    public static boolean isVideoFilterBlackListed(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE);
        String settings = sharedPrefs.getString("videoFilterBlackList", null);
        if (TextUtils.isEmpty(settings)) {
            return AppUtils.anyDeviceMatches(FilterConfig.videoFilterBlackList);
        } else {
            try {
                HashSet<String> blackList = (HashSet<String>) StringSetUtils.parseStringSet(settings);
                if (AppUtils.anyDeviceMatchesSet(blackList)) {
                    AppLogger.logError("FilterUtils","In BlackList");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * A match here lets isFilterSupported skip its GPU test. An empty store falls back to
     * FilterConfig's built-in white list.
     */
    public static boolean isImageFilterWhiteListed(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE);
        String settings = sharedPrefs.getString("imageFilterWhiteList", null);
        if (settings == null || settings.equals("")) {
            return AppUtils.anyDeviceMatches(FilterConfig.imageFilterWhiteList);
        } else {
            try {
                HashSet<String> whiteList = (HashSet<String>) StringSetUtils.parseStringSet(settings);
                if (AppUtils.anyDeviceMatchesSet(whiteList)) {
                    AppLogger.logError("FilterUtils","In WhiteList");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * A missing stored GPU model counts as blocked. The cloud "grainFilterBlackList" is a JSON
     * array text whose entries are case-insensitive substrings of the GPU model. An absent cloud
     * list means the built-in gpuBlackList is used. Invalid JSON gives false, not the built-in
     * list.
     */
    public static boolean isGrainFilterBlocked(Context context) {
        String gpuModel = Preferences.getGpuModel(context);
        if (TextUtils.isEmpty(gpuModel)) {
            return true;
        }

        String grainFilterCloudDeviceList = CloudSettingUtils.getCloudValue(context, "grainFilterBlackList", "");
        if (TextUtils.isEmpty(grainFilterCloudDeviceList)) {
            for (String gpuString : gpuBlackList) {
                if (gpuModel.toLowerCase().contains(gpuString.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }

        boolean result;
        try {
            JSONArray jsonArray = new JSONArray(grainFilterCloudDeviceList);
            result = false;
            // The first match ends the loop. An empty array leaves result false.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (gpuModel.toLowerCase().contains(jsonArray.getString(i).toLowerCase())) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return  result;
    }

    /**
     * Checks the device list first, then the GPU list, both read from the remote config as JSON
     * array text. With no cloud device list, only the built-in checks decide and the GPU list is
     * never consulted. Cloud device entries are case-sensitive prefixes of Build.MODEL or
     * Build.DEVICE, so "SM-G9" matches model "SM-G950F".
     */
    public static boolean isHwAccelerateBlocked(Context context) {
        String deviceBlackListCloudValue = CloudSettingUtils.getCloudValue(context, "HWAccelerateDeviceBlackList", "");
        AppLogger.logError("CloudUtils", "deviceBlackList = " + deviceBlackListCloudValue);
        if (TextUtils.isEmpty(deviceBlackListCloudValue)) {
            return AppUtils.anyDeviceMatches(deviceBlackList) ||
                    AppUtils.anyContainedIn(deviceBlackList, Build.DEVICE.toLowerCase());
        }
        try {
            JSONArray jsonArray = new JSONArray(deviceBlackListCloudValue);
            for (int i = 0; i < jsonArray.length(); i++) {
                String deviceString = jsonArray.getString(i);
                if(Build.MODEL.startsWith(deviceString) || Build.DEVICE.startsWith(deviceString)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // A malformed device list is logged, and execution continues to the GPU list instead
            // of returning.
            e.printStackTrace();
            AppLogger.logError("CloudUtils", "deviceBlackList e : " + e);
        }

        String gpuBlackListCloudValue = CloudSettingUtils.getCloudValue(context, "HWAccelerateGPUBlackList", "");
        AppLogger.logError("CloudUtils", "gpuBlackList = " + gpuBlackListCloudValue);
        if (TextUtils.isEmpty(gpuBlackListCloudValue)) {
            return false;
        }

        try {
            JSONArray jsonArray = new JSONArray(gpuBlackListCloudValue);
            String gpuModel = Preferences.getGpuModel(context);

            for(int i = 0; i < jsonArray.length(); i++) {
                String gpuString = jsonArray.getString(i);
                // Empty entries are skipped because contains("") is true for every string and
                // would block every device.
                if (!gpuString.isEmpty() && gpuModel.toLowerCase().contains(gpuString.toLowerCase())){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("CloudUtils", "gpuBlackList e : " + e);
        }

        return false;
    }

    /**
     * Defaults to true when logControl is absent, is not a JSON object, or lacks an "enabledWrite"
     * field.
     */
    public static boolean isLogWriteEnabled(Context context) {
        String logControlString = getCloudValue(context, "logControl", "");

        if (TextUtils.isEmpty(logControlString)) {
            return true;
        }

        try {
            JSONObject jsonObject = new JSONObject(logControlString);
            return jsonObject.optBoolean("enabledWrite", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Order matters. FilterConfig support and the image black list can veto first, the white list
     * then overrides the GPU rule, and only after that are VideoCore IV GPUs refused. An unknown
     * (empty) GPU model is allowed.
     */
    public static boolean isFilterSupported(Context context) {
        if (!FilterConfig.isSupported(context) || CloudSettingUtils.isImageFilterBlackListed(context)) {
            AppLogger.logError("FilterUtils","No supported");
            return false;
        }

        if (CloudSettingUtils.isImageFilterWhiteListed(context)) {
            AppLogger.logError("FilterUtils","In WhiteList");
            return true;
        }

        String gpuModel = Preferences.getGpuModel(context);
        AppLogger.logError("FilterUtils","GPU model=" + gpuModel);
        if (TextUtils.isEmpty(gpuModel)) {
            return true;
        }

        // The first test is exact but ignores case. The second is a case-sensitive substring test,
        // so "Broadcom VideoCore IV" is refused while "videocore iv 3d" is allowed.
        return !(gpuModel.equalsIgnoreCase("VideoCore IV HW")
                || gpuModel.contains("VideoCore IV"));
    }

    /**
     * No logControl means every device matches. A current versionCode below "startVersion" gives
     * false; e.g. startVersion 120 with version 118. startVersion defaults to the current version,
     * so a missing field sets no limit. With both lists absent or empty, the result is true.
     * Otherwise the result is true if Build.MODEL contains any "modelList" entry or the GPU model
     * contains any "GPUList" entry, both compared case-insensitively.
     */
    public static boolean isMatchedByLogControl(Context context) {
        String logControlString = getCloudValue(context, "logControl", "");
        if (TextUtils.isEmpty(logControlString)) {
            return true;
        }

        try {
            int versionCode = AppUtils.getVersionCodeCompat(context);
            JSONObject jsonObject = new JSONObject(logControlString);
            int startVersion = jsonObject.optInt("startVersion", versionCode);
            if (versionCode < startVersion) {
                return false;
            }

            JSONArray deviceList = jsonObject.optJSONArray("modelList");
            JSONArray gpuList = jsonObject.optJSONArray("GPUList");
            // Both lists absent or empty means every device at or above startVersion passes.
            if ((deviceList == null || deviceList.length() == 0)
                    && (gpuList == null || gpuList.length() == 0)) {
                return true;
            }

            boolean deviceMatched = false;
            if (deviceList != null) {
                for (int i = 0; i < deviceList.length(); i++) {
                    if(Build.MODEL.toLowerCase().contains(deviceList.getString(i).toLowerCase())) {
                        deviceMatched = true;
                        break;
                    }
                }
            }

            if (deviceMatched) {
                return true;
            }

            if (gpuList != null) {
                String gpuModel = Preferences.getGpuModel(context);
                for (int i = 0; i < gpuList.length(); i++) {
                    if(gpuModel.toLowerCase().contains(gpuList.getString(i).toLowerCase())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON or type error yields false, unlike isLogWriteEnabled, which falls back to
            // true.
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * The video black list is checked first, then the whole image path of isFilterSupported.
     * FilterConfig.isSupported is therefore evaluated twice, and both black lists plus the GPU
     * rule apply to video.
     */
    public static boolean isVideoFilterSupported(Context context) {
        if (!FilterConfig.isSupported(context) || CloudSettingUtils.isVideoFilterBlackListed(context)) {
            AppLogger.logError("FilterUtils","No supported");
            return false;
        }
        return isFilterSupported(context);
    }

    /**
     * Parses the full remote config string on every call, with no caching. getString returns
     * non-string values as their text, so an array value comes back as JSON array text, which is
     * why callers re-parse it with new JSONArray. An empty config, an empty key, a missing key or
     * a parse failure all return defaultValue.
     */
    public static String getCloudValue(Context context, String key, String defaultValue) {
        String cloudValues = PackageUtils.getRemoteConfig(context);
        if(!TextUtils.isEmpty(cloudValues) && !TextUtils.isEmpty(key)){
            try {
                JSONObject jsonObject = new JSONObject(cloudValues);
                if (jsonObject.has(key)) {
                    return jsonObject.getString(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * The whole response is handled on the download thread. Each listed key is copied only when
     * present. List fields are stored as serialized sets, so duplicate entries collapse.
     * lastLoadTime and videoAdPosition (defaulting to 0) are written on every successful parse.
     * Any exception, such as a field of the wrong type, skips the commit, so none of that
     * response's editor changes are saved.
     */
    public static void fetchCloudSettings(Context context) {
        fetchUrlAsync(context, AppConfig.getInstance().getCloudSettingsUrl(), new CloudResponseTask() {
            @Override
            public void run() {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    SharedPreferences sp = context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    JSONArray jsonArray;

                    if (responseJson.has("updateFrequency")) {
                        editor.putInt("updateFrequency", responseJson.getInt("updateFrequency"));
                    }

                    if (responseJson.has("enableFBAd")) {
                        editor.putBoolean("enableFBAd", responseJson.getBoolean("enableFBAd"));
                    }

                    if (responseJson.has("logServerUseJalraLinHost")) {
                        Boolean isUseDefault = responseJson.getBoolean("logServerUseJalraLinHost");
                        editor.putBoolean("logServerUseJalraLinHost", isUseDefault);
                        // Pushed into Preferences immediately, before the commit. This change
                        // stays in effect even if a later field throws and the editor is
                        // discarded.
                        Preferences.setLogServerHost(context, isUseDefault);
                    }

                    if (responseJson.has("disabledFBCountryList")) {
                        // Read with getString and then re-parsed, so the field works whether the
                        // server sends a real JSON array or a string holding array text.
                        jsonArray = new JSONArray(responseJson.getString("disabledFBCountryList"));
                        HashSet<String> set = new HashSet<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            set.add(jsonArray.getString(i));
                        }
                        editor.putString("disabledFBCountryList", StringSetUtils.serializeSet(set));
                    }

                    if (responseJson.has("mpeg4DeviceList")) {
                        jsonArray = new JSONArray(responseJson.getString("mpeg4DeviceList"));
                        HashSet<String> set = new HashSet<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            set.add(jsonArray.getString(i));
                        }
                        editor.putString("mpeg4DeviceList", StringSetUtils.serializeSet(set));
                    }

                    if (responseJson.has("imageFilterBlackList")) {
                        jsonArray = new JSONArray(responseJson.getString("imageFilterBlackList"));
                        HashSet<String> set = new HashSet<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            set.add(jsonArray.getString(i));
                        }
                        editor.putString("imageFilterBlackList", StringSetUtils.serializeSet(set));
                    }

                    if (responseJson.has("imageFilterWhiteList")) {
                        jsonArray = new JSONArray(responseJson.getString("imageFilterWhiteList"));
                        HashSet<String> set = new HashSet<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            set.add(jsonArray.getString(i));
                        }
                        editor.putString("imageFilterWhiteList", StringSetUtils.serializeSet(set));
                    }

                    if (responseJson.has("blurFixDeviceList")) {
                        jsonArray = new JSONArray(responseJson.getString("blurFixDeviceList"));
                        HashSet<String> set = new HashSet<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            set.add(jsonArray.getString(i));
                        }
                        editor.putString("blurFixDeviceList", StringSetUtils.serializeSet(set));
                    }

                    if (responseJson.has("minVersionToSendLog")) {
                        int minVerson = responseJson.getInt("minVersionToSendLog");
                        editor.putInt("minVersionToSendLog", minVerson);
                    }

                    if (responseJson.has("showAppWallEntrance")) {
                        boolean showAppWallEntrance = responseJson.getBoolean("showAppWallEntrance");
                        editor.putBoolean("showAppWallEntrance",showAppWallEntrance);
                    }

                    if (responseJson.has("enableFanNativeInResultPage")) {
                        boolean enableFanNativeInResultPage = responseJson.getBoolean(
                                "enableFanNativeInResultPage");
                        editor.putBoolean("enableFanNativeInResultPage",enableFanNativeInResultPage);
                    }

                    // Written only after every earlier field parsed; getLastLoadTime reads it
                    // back.
                    long currentTs = System.currentTimeMillis();
                    editor.putLong("lastLoadTime", currentTs);
                    int videoAdPosition = responseJson.optInt("videoAdPosition", 0);
                    editor.putInt("videoAdPosition", videoAdPosition);
                    // A single synchronous commit on the worker thread stores all fields together.
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
