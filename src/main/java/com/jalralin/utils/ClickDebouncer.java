/*
 * Provides two independent throttles: a static time gate for clicks and a per-instance debounce
 * for delayed callbacks. isClickAllowed compares against one shared timestamp, so every caller in
 * the process shares one 1500 ms window. runDelayed builds an RxJava debounce chain on first use
 * and pushes a signal into it on each call. dispose tears the chain down so the next call rebuilds
 * it.
 */
package com.jalralin.utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class ClickDebouncer {
    public static long lastClickTime = 0;
    private Subscriber<? super Object> emitter;
    private Disposable disposable;

    /**
     * Example: the last accepted click was at 10000 ms. A call at 11000 gives a diff of 1000,
     * returns false and keeps the timestamp. A call at 11600 gives 1600, returns true and stores
     * the new time.
     */
    public static boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastClickTime;
        boolean click = diffTime > 1500;
        // 重置点击时间
        if (click) lastClickTime = System.currentTimeMillis();
        return click;
    }

    /**
     * 重置点击时间
     */
    public static void resetClickTime() {
        lastClickTime = 0;
    }

    /**
     * Constructing any instance clears the shared timestamp, which reopens the click gate for all
     * callers.
     */
    public ClickDebouncer() {
        resetClickTime();
    }

    /**
     * 经过delay时间, 会回调onDelayed
     */
    public void runDelayed(long delay, final DelayedCallback callback) {
        // The delay and callback are captured only when the chain is built, so later calls reuse
        // them until dispose. Each call restarts the wait, and onDelayed fires once, with 0, after
        // delay ms pass with no further call.
        if (emitter == null) {
            Subscription subscription = Observable.create((Observable.OnSubscribe<Object>) emitter -> ClickDebouncer.this.emitter = emitter).
                    debounce(delay, TimeUnit.MILLISECONDS).
                    subscribe((Action1<Object>) value -> {
                        try {
                            callback.onDelayed(0L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
            disposable = Disposables.fromAction(subscription::unsubscribe);
        }
        emitter.onNext(null);
    }

    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
        emitter = null;
    }

    public interface DelayedCallback {

        void onDelayed(long value);
    }
}
