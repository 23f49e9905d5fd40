package com.jalralin.instashot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One GIF or sticker of a search answer: its id and the renditions to preview and to download.
 */
public class GifData {
    @SerializedName("id")
    private String id;
    @SerializedName("images")
    private Images images;

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }

    public static class Images {
        @SerializedName("fixed_width")
        private Rendition previewBean;
        @SerializedName("original")
        private Rendition downloadBean;

        public Rendition getPreviewBean() {
            return previewBean;
        }

        public Rendition getDownloadBean() {
            return downloadBean;
        }
    }

    public static class Rendition {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
