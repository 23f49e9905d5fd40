/*
 * Shows a popup list anchored below a view, where each row is built from a pair: the first value
 * sets the row text and the second the icon resource. The constructor builds the popup and its
 * RecyclerView straight away, so showPopup only has to position it. A row click passes its
 * position to the pick listener and then closes the popup. Rows are bound twice: the first pass
 * measures every row's width, and once every position has been seen the adapter refreshes so all
 * rows share the widest width.
 */
package com.jalralin.instashot.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ViewUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class ApplyAllPopupHelper {
    private PopupWindowUtils popupWindowUtils;
    private OnItemPickListener listener;
    private Activity activity;
    /**
     * Widest measured row width in pixels; it stays -1 until the first measurement arrives.
     */
    private int maxItemWidth = -1;
    /**
     * Adapter positions bound during the measuring pass; when its size matches the data size,
     * every row has been bound once.
     */
    private Set<Integer> shownPositions = new HashSet<>();
    /**
     * Set on the refresh pass; after that, rows get maxItemWidth instead of being measured again.
     */
    private boolean allItemsShown;
    private List<Pair<Integer, Integer>> items;
    private View anchorView;
    private int offsetX;
    private int offsetY;

    public ApplyAllPopupHelper(Activity activity, List<Pair<Integer, Integer>> items, View anchorView, int offsetX, int offsetY) {
        this.activity = activity;
        this.items = items;
        this.anchorView = anchorView;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        setupView();
    }

    private void setupView() {
        RecyclerView recyclerView = new RecyclerView(activity);
        PopupWindowUtils.PopupWindowBuilder popupWindowBuilder = new PopupWindowUtils.PopupWindowBuilder(activity);
        popupWindowBuilder.setView(recyclerView);
        popupWindowBuilder.setAnimationStyle(R.style.apply_to_all_popup_window_anim_style);
        popupWindowUtils = popupWindowBuilder.build();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ApplyAllAdapter allAdapter = new ApplyAllAdapter(activity);
        recyclerView.setAdapter(allAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Puts a 5dp gap above every row, including the first.
                outRect.set(0, AppUtils.dpToPxInt(activity, 5), 0, 0);
            }
        });
        allAdapter.setOnItemClickListener((adapter, v, position) -> {
            if (listener != null) {
                listener.onItemClicked(position);
            }
            // Runs even when no listener is set, so a click always closes the popup.
            popupWindowUtils.dismiss();
        });
        allAdapter.setData(items);
    }

    public void showPopup() {
        // Returning early keeps a second call while the popup is open from showing the window
        // again.
        if (popupWindowUtils.isShowing()) {
            return;
        }
        if (anchorView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            // The y offset is negated, so a positive offsetY lifts the popup above the anchor's
            // bottom edge.
            popupWindowUtils.showAsDropDown(anchorView, offsetX, -offsetY);
        } else {
            // The showAsDropDown overload that takes a gravity exists only from API 19, so older
            // versions use the three-argument form; in right-to-left layouts the x offset is the
            // screen's shorter side instead of offsetX.
            if (Build.VERSION.SDK_INT >= 19) {
                popupWindowUtils.showAsDropDown(anchorView, AppUtils.getScreenShortSide(anchorView.getContext()), -offsetY, Gravity.TOP);
            } else {
                popupWindowUtils.showAsDropDown(anchorView, AppUtils.getScreenShortSide(anchorView.getContext()), -offsetY);
            }
        }
    }

    public void setOnItemPickListener(OnItemPickListener onItemPickListener) {
        this.listener = onItemPickListener;
    }

    public void dismiss() {
        if (popupWindowUtils != null) {
            popupWindowUtils.dismiss();
        }
        // Also drops the activity reference, which row binding uses to read resources.
        activity = null;
    }

    public interface OnItemPickListener {
        void onItemClicked(int position);
    }

    class ApplyAllAdapter extends XBaseAdapter<Pair<Integer, Integer>> {

        ApplyAllAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutResId(int viewType) {
            return R.layout.popup_apply_to_all_layout;
        }

        @Override
        protected void convert(XBaseViewHolder baseViewHolder, Pair<Integer, Integer> item) {
            int position = baseViewHolder.getAdapterPosition();
            // The check comes before the add, so the first pass only fills the set, and a rebind
            // after the refresh sees it full. For example, with 3 rows, positions 0, 1 and 2 are
            // added; the refresh then binds row 0 with a size of 3 equal to 3 and switches to the
            // shared width.
            if (shownPositions.size() == mData.size()) {
                allItemsShown = true;
            } else {
                shownPositions.add(position);
            }
            baseViewHolder.setText(R.id.applyAllTextView, item.first);
            baseViewHolder.setImageResource(R.id.applyAllImageView, item.second);
            // Tints each icon with the apply_all_icon_color resource.
            ViewUtils.setImageColorFilter((ImageView) baseViewHolder.getView(R.id.applyAllImageView),
                    activity.getResources().getColor(R.color.apply_all_icon_color));
            View applyAllLayout = baseViewHolder.getView(R.id.applyAllLayout);
            if (allItemsShown) {
                baseViewHolder.setViewWidth(R.id.applyAllLayout, maxItemWidth);
            } else {
                // Measure each item once laid out so all rows can share the widest width
                applyAllLayout.post(() -> {
                    int realItemWidth = applyAllLayout.getWidth();
                    maxItemWidth = Math.max(maxItemWidth, realItemWidth);
                    // Only the callback that finds every position in the set triggers the refresh;
                    // earlier callbacks just raise the maximum.
                    if (shownPositions.size() == mData.size()) {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
