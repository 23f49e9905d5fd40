package com.jalralin.instashot.entity;

/**
 * The WeChat account kept after a WeChat sign-in: its union id, nickname and avatar.
 */
public class WeiChatInfo {
    private String uid;
    private String name;
    private String iconUrl;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
