/*
 * Asks an optional, dynamically named class whether hardware-accelerated rendering is supported.
 * The class is loaded through the context's class loader, must implement
 * HwAccelerationRenderSupported, and is created with its public no-argument constructor.
 * isRenderSupported falls back to true for an empty name or for any failure while loading,
 * creating or querying the class.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class RenderSupportChecker {
    /**
     * Failures surface as exceptions: the listed reflection errors through throwLoadError, and a
     * class of the wrong type as a ClassCastException from asSubclass.
     */
    private HwAccelerationRenderSupported createRenderSupport(Context context, String className) {
        Class<? extends HwAccelerationRenderSupported> renderClass = null;
        try {
            Class<?> initClass = context.getClassLoader().loadClass(className);
            renderClass = initClass.asSubclass(HwAccelerationRenderSupported.class);
            Constructor<? extends HwAccelerationRenderSupported> initConstructor;
            try {
                initConstructor = renderClass.getConstructor();
            }
            catch(NoSuchMethodException e1) {
                try {
                    initConstructor = renderClass.getConstructor();
                }
                catch(NoSuchMethodException e2) {
                    e2.initCause(e1);
                    throw new IllegalStateException("Error creating RemoteConfigModule " + className, e2);
                }
            }
            initConstructor.setAccessible(true);
            return initConstructor.newInstance();
        }
        catch(InstantiationException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            throwLoadError(renderClass, e);
            // Never reached, because throwLoadError always throws; the return only satisfies the
            // method's return type.
            return null;
        }
    }

    public boolean isRenderSupported(Context context, String className) {
        if(!TextUtils.isEmpty(className)) {
            try {
                // Catching Throwable means any error from loading or from the queried class still
                // reports the renderer as supported.
                return this.createRenderSupport(context, className).isHwAccelerationRenderSupported(context);
            }
            catch(Throwable ignored) {
                return true;
            }
        }
        return true;
    }

    private static void throwLoadError(Class<?> remoteConfigClass, Exception e) {
        throw new RuntimeException("Unable to instantiate RemoteConfigModule implementation for " + remoteConfigClass, e);
    }
}
