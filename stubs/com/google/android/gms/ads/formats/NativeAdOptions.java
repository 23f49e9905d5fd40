// Stand-in for Google Mobile Ads (play-services-ads is not served here).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    private final Builder builder;

    private NativeAdOptions(Builder builder) {
        this.builder = builder;
    }

    public int getAdChoicesPlacement() {
        return builder.adChoicesPlacement;
    }

    public static class Builder {
        /**
         * These values are kept but only the AdChoices placement can be read back, while the SDK's
         * class also returns the image, aspect-ratio and video settings.
         */
        private boolean returnUrlsForImageAssets;
        private boolean requestMultipleImages;
        private int adChoicesPlacement = 1;
        private int mediaAspectRatio;
        private VideoOptions videoOptions;

        public Builder setReturnUrlsForImageAssets(boolean returnUrlsForImageAssets) {
            this.returnUrlsForImageAssets = returnUrlsForImageAssets;
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            this.mediaAspectRatio = mediaAspectRatio;
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
