/*
 * Finds the timeline's list adapter and adds up the pixel widths of its cells.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.track.utils.OffsetDrawable;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

class SeekBarWidthHelper {
    private RecyclerView recyclerView;
    private AsyncListDifferAdapter adapter;

    SeekBarWidthHelper(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        Drawable drawVideo = ContextCompat.getDrawable(context, R.drawable.icon_video_volume);
        new OffsetDrawable(drawVideo, DimensionUtils.dpToPx(context, 2));
    }

    /**
     * Looks the adapter up only until one is found, and only accepts an AsyncListDifferAdapter;
     * once found it is kept.
     */
    private void ensureAdapter() {
        if (adapter != null) {
            return;
        }

        if (recyclerView.getAdapter() instanceof AsyncListDifferAdapter) {
            adapter = (AsyncListDifferAdapter) recyclerView.getAdapter();
        }
    }

    public int getTotalWidth() {
        ensureAdapter();
        List<CellItemInfo> itemInfoList = adapter.getClipInfoList();

        // Widths add up directly: cells of 120, 120 and 60 give 300.
        int totalWidth = 0;
        for (CellItemInfo itemInfo : itemInfoList) {
            totalWidth += itemInfo.width;
        }

        return totalWidth;
    }
}
