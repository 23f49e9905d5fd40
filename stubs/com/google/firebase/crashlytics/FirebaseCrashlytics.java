// Stand-in for Firebase Crashlytics (the SDK and its server are not available here): it keeps the
// recent log lines and the recorded non-fatal exceptions in memory and prints the exceptions to
// the Android log, sending nothing anywhere.
package com.google.firebase.crashlytics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class FirebaseCrashlytics {
    private static final int MAX_LOG_LINES = 64;
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private final Deque<String> logLines = new ArrayDeque<>();
    private final List<Throwable> recordedExceptions = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    /** Keeps the line among the last 64, as breadcrumbs for the next recorded exception. */
    public synchronized void log(String message) {
        if (logLines.size() == MAX_LOG_LINES) {
            logLines.removeFirst();
        }
        logLines.addLast(String.valueOf(message));
    }

    /** Records a non-fatal exception; null is ignored. */
    public void recordException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        synchronized (this) {
            recordedExceptions.add(throwable);
        }
        android.util.Log.w(TAG, "recordException", throwable);
    }
}
