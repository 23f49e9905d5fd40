package androidx.emoji.widget;

import android.text.InputFilter;
import android.widget.TextView;

/**
 * Stands in for androidx.emoji:emoji's EmojiTextViewHelper (not served). The platform font draws
 * the emoji, so the text view keeps its own transformation, caps and filters.
 */
public final class EmojiTextViewHelper {
    public EmojiTextViewHelper(TextView textView) {
    }

    public void updateTransformationMethod() {
    }

    public void setAllCaps(boolean allCaps) {
    }

    public InputFilter[] getFilters(InputFilter[] filters) {
        return filters;
    }
}
