/*
 * Computes the cell width for a four-column gallery grid from the screen width.
 */
package com.jalralin.gallery;

import android.content.Context;

import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.utils.AppUtils;

public class GridLayoutUtils {
    public static int getColumnWidth(Context context) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int space = AppUtils.dpToPxInt(context, 3);
        int numColumns = 4;
        // 3 dp of spacing is subtracted once before the split; for example, 1080 px at 3 px per dp
        // gives (1080 - 9) / 4 = 267 after integer division.
        return (screenWidth - space) / numColumns;
    }
}
