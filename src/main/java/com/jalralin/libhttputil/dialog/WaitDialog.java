/*
 * Builds its content in code, without a layout resource: a vertically centred row of a spinner and
 * a text view that setMessage fills from a string resource.
 */
package com.jalralin.libhttputil.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinner and a message, shown while a request runs.
 */
public class WaitDialog extends Dialog {
    private final TextView messageView;

    public WaitDialog(Context context) {
        super(context);
        // Back presses and outside taps cannot dismiss it; only code can.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, e.g. 48 at density 3.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }
}
