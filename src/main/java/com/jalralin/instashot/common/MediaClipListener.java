package com.jalralin.instashot.common;

/**
 * A view that follows the list of clips; registered with MediaClipManager as a callback.
 */
public interface MediaClipListener extends MediaClipCallback {
}
