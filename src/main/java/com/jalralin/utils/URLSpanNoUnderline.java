/*
 * Keeps the link styling the superclass sets on the paint but turns the underline off.
 */
package com.jalralin.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

import androidx.annotation.NonNull;

public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    /**
     * The superclass call enables underlining, so it must run before the underline is cleared.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
}
