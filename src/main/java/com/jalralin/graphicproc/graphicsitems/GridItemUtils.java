package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

/**
 * Hit test and path scaling for the cells of a GridContainerItem.
 */
final class GridItemUtils {

    private GridItemUtils() {
    }

    /**
     * Returns {number of cells containing the point, index of the topmost (last) one}; the index
     * is -1 when none does.
     */
    static int[] findItemAt(List<GridImageItem> items, float x, float y) {
        int count = 0;
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            GridImageItem item = items.get(i);
            if (item != null && item.containsPoint(x, y)) {
                count++;
                index = i;
            }
        }
        return new int[]{count, index};
    }

    /**
     * Scales the path in place by scale about the centre of a width x height canvas, as
     * canvas.scale(scale, scale, width / 2, height / 2) would.
     */
    static void scalePath(Path path, int width, int height, float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, width / 2.0f, height / 2.0f);
        path.transform(matrix);
    }
}
