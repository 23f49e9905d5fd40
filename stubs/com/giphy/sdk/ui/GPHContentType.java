package com.giphy.sdk.ui;

/**
 * Stands in for the GIF service SDK's content types (com.giphy.sdk:ui is not served).
 */
public enum GPHContentType {
    gif, sticker, text, emoji
}
