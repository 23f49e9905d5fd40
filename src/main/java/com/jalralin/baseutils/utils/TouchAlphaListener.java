/*
 * Dims a touched view and all of its descendants while a finger is down, then restores them. On
 * ACTION_DOWN, TextViews get their text color alpha set to 51 (255 * 0.2) and ImageViews get image
 * alpha 51. On ACTION_UP or ACTION_CANCEL both go back to 255, whatever alpha they had before.
 */
package com.jalralin.baseutils.utils;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

public class TouchAlphaListener implements View.OnTouchListener {

    private void applyTouchAlpha(View view, MotionEvent motionEvent) {
        // Children are handled first, depth first, so every nested TextView and ImageView under a
        // touched container is dimmed along with it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                applyTouchAlpha(child, motionEvent);
            }

        }

        final int action = MotionEventCompat.getActionMasked(motionEvent);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (view instanceof TextView) {
                    final int color = ((TextView) view).getCurrentTextColor();
                    ((TextView) view).setTextColor(Color.argb((int) (255 * 0.2f),
                            Color.red(color), Color.green(color), Color.blue(color)));
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setAlpha((int) (255 * 0.2f));
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (view instanceof TextView) {
                    final int color = ((TextView) view).getCurrentTextColor();
                    ((TextView) view).setTextColor(Color.argb(255,
                            Color.red(color), Color.green(color), Color.blue(color)));
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setAlpha(255);
                }
                break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        applyTouchAlpha(v, event);
        // Returning false leaves the event unconsumed, so the view's own click and press handling
        // still run.
        return false;
    }

}
