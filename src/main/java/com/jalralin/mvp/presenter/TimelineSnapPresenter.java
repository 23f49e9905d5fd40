/*
 * Works out horizontal shifts for an overlay icon placed over the timeline. It returns a pair of
 * zeros when there is no seek bar or a timeline item is already selected. Otherwise it walks the
 * timeline items left to right until one lies past the screen's right edge, and keeps the
 * candidate whose shift from the screen centre is smallest. The first value is the icon's shift
 * from the centre; the second, set only for items near the screen edges, places a second element
 * relative to the item.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.DisplayUtils;
import com.jalralin.mvp.delegate.ReceiverDelegate;
import com.jalralin.mvp.view.EditActivityView;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.jalralin.track.utils.ItemLayout;

public class TimelineSnapPresenter extends ReceiverDelegate<EditActivityView, PlaybackView> {
    public TimelineSnapPresenter(@NonNull Context context, @NonNull EditActivityView view, @NonNull PlaybackView callbacks) {
        super(context, view, callbacks);
    }

    public int[] calculateSnapOffset(int iconWidth, int itemWidth) {
        TimelineSeekBar timelineSeekBar = view.getTimelineSeekBar();
        int[] translationXArray = new int[] {0, 0};
        if (timelineSeekBar == null) {
            return translationXArray;
        }

        if (timelineSeekBar.getSelectedIndex() >= 0) {
            return translationXArray;
        }

        int screenWidth = DisplayUtils.getScreenWidth(context);
        // Starts at the full screen width so the first qualifying item always wins the comparison.
        float translationX = screenWidth;
        for (ItemLayout itemLayout : timelineSeekBar.getTimelineItems()) {
            float itemCenter = itemLayout.iconRect.centerX();

            if (itemCenter > screenWidth) {
                break;
            }

            // Example with screen 1080 and icon 100: a centre of 600 lies between 50 and 1030, so
            // the shift is 600 - 540 = 60, stored as 59. A centre exactly on 50 or 1030 matches no
            // branch.
            if (itemCenter > iconWidth / 2
                    && itemCenter < screenWidth - iconWidth / 2) {
                float offsetToCenter = itemCenter - screenWidth / 2;
                if (Math.abs(offsetToCenter) < Math.abs(translationX)) {
                    translationX = offsetToCenter - 1;
                    translationXArray[0] = (int) translationX;
                }
            } else if (itemCenter > screenWidth - iconWidth / 2) {
                float offsetToCenter = screenWidth - iconWidth / 2 - screenWidth / 2;
                if (offsetToCenter < Math.abs(translationX)) {
                    translationX = offsetToCenter;
                    translationXArray[0] = (int) translationX;
                    translationXArray[1] = (int) (translationX + itemWidth / 2
                            + (itemCenter - (screenWidth - iconWidth / 2)));
                }
            } else if (itemCenter < iconWidth / 2) {
                // Example: a centre of 20 clamps the icon to -(540 - 50) = -490; with itemWidth
                // 200 the second value is -490 + 100 + (20 - 50) = -420. Items with a centre at or
                // below 0 are skipped.
                if (itemCenter > 0) {
                    float offsetToCenter = screenWidth / 2 - iconWidth / 2;
                    if (offsetToCenter < Math.abs(translationX)) {
                        translationX = -offsetToCenter;
                        translationXArray[0] = (int) translationX;
                        translationXArray[1] = (int) (translationX + itemWidth / 2
                                + (itemCenter - iconWidth / 2));
                    }
                }
            }
        }

        return translationXArray;
    }
}
