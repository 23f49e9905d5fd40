// Stands in for the notch (display cutout) helper library that the gallery screens were written
// against, which is not served here: moves a screen's content out from under the notch.
package extra.display.support;

import android.graphics.Rect;
import android.view.View;

public final class DisplaySupport {

    private DisplaySupport() {
    }

    /**
     * With a notch, the view's top padding becomes the lowest edge of the notch areas, so its
     * content starts below them. Without one, or without a view, nothing changes.
     */
    public static void applyResult(View view, DisplayResultSource.DisplayResult result) {
        if (view == null || result == null || !result.hasNotch) {
            return;
        }
        int top = 0;
        for (Rect rect : result.notchRects) {
            top = Math.max(top, rect.bottom);
        }
        if (top > 0) {
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
