package app.rate.h;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The rate flow's event log. Its analytics service is not available here, so events and
 * exceptions go to the Android log only.
 */
public class Analytics {
  private static final String TAG = "RateAnalytics";
  private static final Analytics sInstance = new Analytics();

  private String appKey;

  private Analytics() {
  }

  public static Analytics getInstance() {
    return sInstance;
  }

  public void init(String appKey) {
    this.appKey = appKey;
  }

  public void logEvent(Context context, String event, String category, String label, Map<String, String> params) {
    Log.d(TAG, event + " " + category + " " + label + (params != null ? " " + params : ""));
  }

  public void logException(Context context, String where, Throwable throwable, boolean fatal) {
    Log.w(TAG, where, throwable);
  }
}
