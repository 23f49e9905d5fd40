package com.jalralin.instashot.fragment.common;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's small dialogs. A subclass configures the dialog in build(); a null result
 * keeps the defaults.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract Builder build(Builder builder);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Builder builder = build(new Builder());
        if (builder != null) {
            setCancelable(builder.cancelable);
        }
    }

    /**
     * The dialog's settings.
     */
    public static class Builder {
        private boolean cancelable = true;

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }
}
