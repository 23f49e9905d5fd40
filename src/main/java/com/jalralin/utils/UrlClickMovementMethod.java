/*
 * Lets a listener intercept taps on URL spans in a TextView before the default link handling runs.
 * On ACTION_UP it maps the touch to a character offset and offers the first URLSpan found there to
 * the listener. A true result consumes the event, and anything else falls back to
 * LinkMovementMethod.
 */
package com.jalralin.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class UrlClickMovementMethod extends LinkMovementMethod {
    public interface UrlClickListener {
        boolean onUrlClick(String url);
    }

    private UrlClickListener listener;

    public UrlClickMovementMethod(UrlClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Removing padding and adding scroll converts view coordinates into the layout
            // coordinates that getLineForVertical and getOffsetForHorizontal expect.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
            if (links.length != 0) {
                URLSpan urlSpan = links[0];
                String url = urlSpan.getURL();
                // listener must be non-null once a link is hit. A false result lets the superclass
                // handle the tap.
                boolean isProgress = listener.onUrlClick(url);
                if (isProgress) {
                    return true;
                }
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
