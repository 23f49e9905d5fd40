package com.jalralin.mvp.delegate;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Base of the helpers a presenter hands part of its work to. It keeps the context, the
 * presenter's view and the data object (usually the presenter, seen through an interface). The
 * owning presenter forwards onStart/onResume/onPause/onStop/onDestroy and saveState/restoreState
 * to it.
 */
public class BaseDelegate<V, D> {

    protected final Context context;
    protected final V view;
    protected final D data;

    public BaseDelegate(@NonNull Context context, @NonNull V view, @NonNull D data) {
        this.context = context;
        this.view = view;
        this.data = data;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onStop() {
    }

    public void saveState(Bundle outState) {
    }

    public void restoreState(Bundle savedState) {
    }
}
