package com.jalralin.libhttputil.retrofit;

import androidx.lifecycle.LifecycleOwner;

/**
 * A screen whose lifecycle bounds the requests bound to it (Call.bindUntilDestroy).
 */
public interface LifecycleProvider extends LifecycleOwner {
}
