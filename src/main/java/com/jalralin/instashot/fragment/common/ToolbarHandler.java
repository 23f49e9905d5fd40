package com.jalralin.instashot.fragment.common;

/**
 * Marks a screen that draws its own toolbar (the gallery picker does), so the host keeps its own
 * toolbar out of the way while the screen is shown. The screens call nothing on it.
 */
public interface ToolbarHandler {
}
