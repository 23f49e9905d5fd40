/*
 * A text view that sends its caps and input-filter settings through an androidx emoji helper so
 * that emoji render correctly. All three constructors lead into the last one, which installs the
 * helper's transformation method.
 */
package com.jalralin.instashot.sticker;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.emoji.widget.EmojiTextViewHelper;

public class CustomTextView extends AppCompatTextView {

    private EmojiTextViewHelper emojiHelper;

    public CustomTextView(final Context context) {
        this(context, null);
    }

    public CustomTextView(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(final Context context, @Nullable AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getEmojiHelper().updateTransformationMethod();
    }

    /**
     * The helper is built on first use because overridden setters can run from the superclass
     * constructor, before this class's field initializers run, and would otherwise find the field
     * still null.
     */
    private EmojiTextViewHelper getEmojiHelper() {
        if (emojiHelper == null) {
            emojiHelper = new EmojiTextViewHelper(this);
        }
        return emojiHelper;
    }

    @Override
    public void setAllCaps(final boolean allCaps) {
        super.setAllCaps(allCaps);
        getEmojiHelper().setAllCaps(allCaps);
    }

    @Override
    public void setFilters(final InputFilter[] filters) {
        super.setFilters(getEmojiHelper().getFilters(filters));
    }
}
