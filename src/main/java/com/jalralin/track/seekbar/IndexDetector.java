/*
 * After each scroll, finds the visible cells that contain the screen centre and passes each one's
 * type to the listener. Cells are located through the layout manager, and their types are read
 * from the adapter.
 */
package com.jalralin.track.seekbar;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.utils.HoldScrollListener;

public class IndexDetector extends HoldScrollListener {

  private LinearLayoutManager layoutManager;

  private Consumer<Integer> indexListener;

  private AsyncListDifferAdapter adapter;

  public IndexDetector(LinearLayoutManager layoutManager, AsyncListDifferAdapter adapter, Consumer<Integer> indexListener) {
    this.layoutManager = layoutManager;
    this.adapter = adapter;
    this.indexListener = indexListener;
  }

  @Override
  public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    int first = layoutManager.findFirstVisibleItemPosition();
    int last = layoutManager.findLastVisibleItemPosition();
    // findFirstVisibleItemPosition can return -1 when nothing is shown, and end is capped by the
    // item count.
    int start = Math.max(first, 0);
    int end = Math.min(last + 1, adapter.getItemCount());

    for (int i = start; i < end; i++) {
      View itemView = layoutManager.findViewByPosition(i);
      float center = TimelineLayout.getScreenCenterX();
      // Both edges are inclusive, so with the centre exactly on the border of two cells the
      // listener is called for each.
      if (itemView != null && center >= itemView.getLeft() && center <= itemView.getRight()) {
        CellItemInfo item = adapter.getItem(i);
        if (indexListener != null && item != null) {
          indexListener.accept(item.type);
        }
      }
    }
  }
}
