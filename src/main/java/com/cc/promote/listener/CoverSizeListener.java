package com.cc.promote.listener;

import android.view.View;

/**
 * Lets the banner's owner size the cover view. The width and height are the decoded image's, or
 * -1 when the adapter does not know them yet.
 */
public interface CoverSizeListener {
    void onCoverSize(View coverView, int width, int height);
}
