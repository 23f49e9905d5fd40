// Stands in for the notch (display cutout) helper library that the gallery screens were written
// against, which is not served here. A screen that implements this gets the cutout of its window
// through onResult.
package extra.display.support;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public interface DisplayResultSource {

    void onResult(DisplayResult result);

    /**
     * Whether the window has a notch, and where (window coordinates).
     */
    final class DisplayResult {
        public final boolean hasNotch;
        public final List<Rect> notchRects;

        public DisplayResult(boolean hasNotch, List<Rect> notchRects) {
            this.hasNotch = hasNotch;
            this.notchRects = notchRects != null ? notchRects : new ArrayList<>();
        }
    }
}
