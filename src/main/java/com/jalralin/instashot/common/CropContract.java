package com.jalralin.instashot.common;

/**
 * Marks the presenter of the crop screen.
 */
public interface CropContract {
}
