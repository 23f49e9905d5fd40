package com.jalralin.libhttputil.retrofit;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * A service call made by CallAdapterFactory. enqueue runs it and hands the answer to an
 * AnimCallback on the main thread: a 2xx answer to onSuccess, anything else to onError. A call
 * cancelled before its answer reports nothing.
 */
public class Call<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final retrofit2.Call<T> delegate;

    Call(retrofit2.Call<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Cancels this call when the provider's lifecycle reaches ON_DESTROY.
     */
    public Call<T> bindUntilDestroy(LifecycleProvider provider) {
        if (provider != null) {
            final Lifecycle lifecycle = provider.getLifecycle();
            MAIN.post(() -> lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    cancel();
                }
            }));
        }
        return this;
    }

    public void enqueue(final AnimCallback<T> callback) {
        callback.onStart();
        delegate.enqueue(new Callback<T>() {
            @Override
            public void onResponse(retrofit2.Call<T> call, final Response<T> response) {
                MAIN.post(() -> {
                    callback.onFinish();
                    if (isCanceled()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        callback.onSuccess(Call.this, response.body());
                    } else {
                        callback.onError(Call.this, new HttpError(response.code(), response.message()));
                    }
                });
            }

            @Override
            public void onFailure(retrofit2.Call<T> call, final Throwable t) {
                MAIN.post(() -> {
                    callback.onFinish();
                    if (!isCanceled()) {
                        callback.onError(Call.this, new HttpError(-1, t.getMessage()));
                    }
                });
            }
        });
    }

    public void cancel() {
        delegate.cancel();
    }

    public boolean isCanceled() {
        return delegate.isCanceled();
    }
}
