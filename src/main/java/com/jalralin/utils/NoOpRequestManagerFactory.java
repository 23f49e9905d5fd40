/*
 * Supplies Glide with a connectivity monitor that does nothing, plus helpers that detect devices
 * by brand and OS level. build ignores the listener and every lifecycle callback is empty, so
 * Glide is never told about connectivity changes when this factory is installed.
 */
package com.jalralin.utils;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;

public class NoOpRequestManagerFactory implements ConnectivityMonitorFactory {

    static boolean isHuaweiOrHonor() {
        // Matches either brand substring anywhere in the lowercased Build.BRAND.
        String deviceName = Build.BRAND.toLowerCase();
        return deviceName.contains("huawei") || deviceName.contains("honor");
    }

    public static boolean isHuaweiBelowMarshmallow() {
        // True only on those brands when running below API 23 (M).
        return isHuaweiOrHonor() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    @NonNull
    @Override
    public ConnectivityMonitor build(@NonNull Context context, @NonNull ConnectivityMonitor.ConnectivityListener listener) {
        return new ConnectivityMonitor() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }
        };
    }
}
