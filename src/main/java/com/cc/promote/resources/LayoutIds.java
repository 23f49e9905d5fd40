package com.cc.promote.resources;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The ad layouts the banner adapters inflate unless the caller's extras name another.
 */
public final class LayoutIds {
    /** The recommend and MoPub native banners' layout: title, text, icon, cover and action. */
    public static final int defaultAdLayout = R.layout.promote_native_ad;
    /** The Facebook and AdMob native banners' layout, with the media containers they fill. */
    public static final int nativeBanner = R.layout.promote_native_banner;
}
