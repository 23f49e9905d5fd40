package com.jalralin.track.seekbar;

import java.util.List;
import java.util.Map;

public class SeekBarLayout {

    /**
     * indexRanges holds indices into this list.
     */
    public List<CellItemInfo> items;

    // clip index -> first and last item index of that clip
    public Map<Integer, List<Integer>> indexRanges;
}
