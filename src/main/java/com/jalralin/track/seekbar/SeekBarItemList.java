/*
 * Holds a timeline's visible and hidden cells and numbers both lists in one sequence.
 */
package com.jalralin.track.seekbar;

import java.util.ArrayList;
import java.util.List;

public class SeekBarItemList {
    public List<CellItemInfo> visibleItems = new ArrayList<>();
    public List<CellItemInfo> hiddenItems = new ArrayList<>();

    /**
     * The base is (type + 1) × 100 of the first item met; type 2 gives 300, 301 and so on,
     * continuing into hiddenItems.
     */
    public void assignIndices() {
        int nextIndex = 0;
        for (CellItemInfo item : visibleItems) {
            if (nextIndex == 0)
                nextIndex = (item.type + 1) * 100;
            item.index = nextIndex++;
        }

        for (CellItemInfo item : hiddenItems) {
            if (nextIndex == 0)
                nextIndex = (item.type + 1) * 100;
            item.index = nextIndex++;
        }
    }
}
