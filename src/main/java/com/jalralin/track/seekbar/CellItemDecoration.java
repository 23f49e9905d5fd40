/*
 * Pads the strip with half a screen width before its first cell and after its last, so either end
 * can be scrolled to the screen centre.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CellItemDecoration extends RecyclerView.ItemDecoration {
  private Context context;

  public CellItemDecoration(Context context) {
    this.context = context;
  }

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    int index = parent.getChildAdapterPosition(view);
    RecyclerView.Adapter adapter = parent.getAdapter();
    if (adapter == null) {
      return;
    }
    // A single-item list gets both paddings.
    if (index == 0) {
      outRect.left = CellItemHelper.halfScreenWidth(context);
    }
    if (index == adapter.getItemCount() - 1) {
      outRect.right = CellItemHelper.halfScreenWidth(context);
    }
  }
}
