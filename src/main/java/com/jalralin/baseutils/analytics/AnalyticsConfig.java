/*
 * Holds a set of analytics tracking ids, an on/off flag and an optional
 * AnalyticsTracker.TrackingGate for other code to read. Every setter stores its argument unchecked
 * and returns the same instance, so a configuration can be built in one chained expression such as
 * new AnalyticsConfig().setEnabled(true).setAppTrackingId(id). Nothing here reads the ids or the
 * gate; it is a plain value holder with no synchronization.
 */
package com.jalralin.baseutils.analytics;

import com.jalralin.baseutils.utils.AnalyticsTracker;

public class AnalyticsConfig {
    private String debugTrackingId;
    private String releaseTrackingId;
    private String exportTrackingId;

    private String previewTrackingId;
    private String appTrackingId;

    private String videoTrackingId;
    private String cameraTrackingId;

    private String shareTrackingId;
    private String editTrackingId;

    private String storeTrackingId;
    private String collageTrackingId;
    private String websiteTrackingId;

    /**
     * Stays null unless setListener is called; getListener hands back whatever was stored, null
     * included.
     */
    private AnalyticsTracker.TrackingGate listener;

    /**
     * Set to false in the constructor, so a config is off until setEnabled(true) is chained.
     */
    private boolean enabled;

    /**
     * Gives each id a fixed default string; the website id gets a different one from the rest.
     * Preview, store and website ids have getters but no setters in this class, so they keep these
     * defaults.
     */
    public AnalyticsConfig() {
        enabled = false;
        appTrackingId = "YOUR_TRACKING_ID";
        videoTrackingId = "YOUR_TRACKING_ID";
        releaseTrackingId = "YOUR_TRACKING_ID";
        debugTrackingId = "YOUR_TRACKING_ID";
        previewTrackingId = "YOUR_TRACKING_ID";
        exportTrackingId = "YOUR_TRACKING_ID";
        editTrackingId = "YOUR_TRACKING_ID";
        storeTrackingId = "YOUR_TRACKING_ID";
        cameraTrackingId = "YOUR_TRACKING_ID";
        collageTrackingId = "YOUR_TRACKING_ID";
        shareTrackingId = "YOUR_TRACKING_ID";
        websiteTrackingId = "YOUR_SECONDARY_TRACKING_ID";
    }

    /**
     * Like every setter here, it accepts null or empty input as is and returns this for chaining.
     */
    public AnalyticsConfig setCameraTrackingId(String trackingId) {
        this.cameraTrackingId = trackingId;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AnalyticsConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AnalyticsConfig setDebugTrackingId(String flurryId) {
        this.debugTrackingId = flurryId;
        return this;
    }

    public AnalyticsConfig setReleaseTrackingId(String flurryId) {
        this.releaseTrackingId = flurryId;
        return this;
    }

    public String getDebugTrackingId() {
        return debugTrackingId;
    }

    public String getReleaseTrackingId() {
        return releaseTrackingId;
    }

    public AnalyticsTracker.TrackingGate getListener() {
        return listener;
    }

    /**
     * Replacing the gate is a plain field write; any earlier gate is simply dropped.
     */
    public AnalyticsConfig setListener(AnalyticsTracker.TrackingGate listener) {
        this.listener = listener;
        return this;
    }

    public AnalyticsConfig setAppTrackingId(String trackingId) {
        this.appTrackingId = trackingId;
        return this;
    }

    public AnalyticsConfig setVideoTrackingId(String trackingId) {
        this.videoTrackingId = trackingId;
        return this;
    }

    public String getAppTrackingId() {
        return appTrackingId;
    }

    public String getVideoTrackingId() {
        return videoTrackingId;
    }

    public String getExportTrackingId() {
        return exportTrackingId;
    }

    public String getPreviewTrackingId() {
        return previewTrackingId;
    }

    public AnalyticsConfig setExportTrackingId(String exportTrackingId) {
        this.exportTrackingId = exportTrackingId;
        return this;
    }

    public String getCameraTrackingId() {
        return cameraTrackingId;
    }

    public AnalyticsConfig setCollageTrackingId(String trackingId) {
        this.collageTrackingId = trackingId;
        return this;
    }

    public AnalyticsConfig setEditTrackingId(String trackingId) {
        this.editTrackingId = trackingId;
        return this;
    }

    public String getEditTrackingId() {
        return editTrackingId;
    }

    public String getStoreTrackingId() {
        return storeTrackingId;
    }

    public String getCollageTrackingId() {
        return collageTrackingId;
    }

    public String getWebsiteTrackingId() {
        return websiteTrackingId;
    }

    public AnalyticsConfig setShareTrackingId(String trackingId) {
        this.shareTrackingId = trackingId;
        return this;
    }

    public String getShareTrackingId() {
        return shareTrackingId;
    }
}
