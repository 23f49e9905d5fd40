/*
 * Holds one compile-time int constant that is used as an icon resource id.
 */
package com.jalralin.crop;

public final class CropResources {
    public static final int iconResId = 2131231230;
}
