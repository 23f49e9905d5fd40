package com.giphy.sdk.ui.pagination;

import com.giphy.sdk.ui.GPHContentType;

/**
 * Stands in for the GIF service SDK's content request (com.giphy.sdk:ui is not served): the
 * trending list of one content type.
 */
public final class GPHContent {
    public static final Companion Companion = new Companion();

    private final GPHContentType mediaType;

    private GPHContent(GPHContentType mediaType) {
        this.mediaType = mediaType;
    }

    public static final class Companion {
        private Companion() {
        }

        public GPHContent getTrendingGifs() {
            return new GPHContent(GPHContentType.gif);
        }

        public GPHContent getTrendingStickers() {
            return new GPHContent(GPHContentType.sticker);
        }

        public GPHContent getTrendingText() {
            return new GPHContent(GPHContentType.text);
        }

        public GPHContent getEmoji() {
            return new GPHContent(GPHContentType.emoji);
        }
    }
}
