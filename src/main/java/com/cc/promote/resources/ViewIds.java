package com.cc.promote.resources;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The view ids the banner adapters look up in the ad layouts. Names the adapters use for the same
 * slot share one id.
 */
public final class ViewIds {
    public static final int title = R.id.ad_title;
    public static final int text = R.id.ad_body;
    public static final int body = R.id.ad_body;
    public static final int action = R.id.ad_action;
    public static final int callToAction = R.id.ad_action;
    public static final int icon = R.id.ad_icon;
    public static final int iconImage = R.id.ad_icon;
    public static final int iconContainer = R.id.ad_icon_container;
    public static final int mainImage = R.id.ad_cover_image;
    public static final int coverImage = R.id.ad_cover_image;
    public static final int coverContainer = R.id.ad_cover_container;
    public static final int coverFrame = R.id.root_card_layout;
    public static final int adBadge = R.id.ad_badge;
    public static final int adMarkImage = R.id.ad_badge;
    public static final int adChoicesContainer = R.id.ad_choices_container;
    public static final int privacyInformationIcon = R.id.ad_privacy_icon;
}
