/*
 * Shows the imported images in a four-column grid and leaves every decision to the presenter. Taps
 * on an item, "Select all" and Delete all go to it. It answers through the view callbacks, which
 * here redraw one item, replace the list, enable Delete and set the select-all box. The adapter's
 * list is the data the presenter works on: it is handed over on each tap and on select-all, and
 * showImages replaces it.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.commonpresenter.MaterialManagePresenter;
import com.jalralin.mvp.contract.ImageSelectView;
import com.zenvafen.filepicker.entity.ImageFile;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Manages the images imported as stickers (opened from the sticker screen's image tab): a tap
 * marks or unmarks an image, "Select all" marks all or none, Delete removes the marked ones.
 */
public class MaterialManageFragment extends CommonMvpFragment<ImageSelectView, MaterialManagePresenter>
        implements ImageSelectView, View.OnClickListener {

    private BaseQuickAdapter<ImageFile, BaseViewHolder> adapter;
    private CheckBox selectAll;
    private View delete;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_material_manage_layout;
    }

    @Override
    protected MaterialManagePresenter onCreatePresenter(@NonNull ImageSelectView view) {
        return new MaterialManagePresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each cell shows the image loaded by the presenter and a check mark when the file is
        // selected, or an empty label otherwise.
        adapter = new BaseQuickAdapter<ImageFile, BaseViewHolder>(R.layout.sticker_item_layout, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, ImageFile item) {
                ImageView image = helper.getView(R.id.sticker_item_image);
                // The size passed is the view's current layout size, which is 0 for a cell that
                // has not been laid out yet.
                mPresenter.loadImage(item, image, image.getWidth(), image.getHeight());
                helper.setText(R.id.sticker_item_text, item.isSelected() ? "\u2713" : "");
            }
        };
        // A tap passes the adapter's current list and the tapped position. The changed mark comes
        // back through setSelectedCount.
        adapter.setOnItemClickListener((a, v, position) -> mPresenter.removeItemAt(adapter.getData(), position));
        RecyclerView list = view.findViewById(R.id.material_list);
        // Four images per row.
        list.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
        list.setAdapter(adapter);
        selectAll = view.findViewById(R.id.material_select_all);
        delete = view.findViewById(R.id.btn_material_delete);
        // One listener serves all three buttons; onClick tells them apart by identity.
        for (View button : new View[]{view.findViewById(R.id.btn_material_back), selectAll, delete}) {
            button.setOnClickListener(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before its click listener runs, so isChecked() is already the
        // new state. A tap on an unchecked box asks the presenter to mark everything.
        if (v == selectAll) {
            mPresenter.setSelectionState(selectAll.isChecked(), adapter.getData());
        } else if (v == delete) {
            mPresenter.applySelection();
        } else {
            // Only the back button reaches this branch.
            removeFragment(MaterialManageFragment.class);
        }
    }

    /**
     * The list itself is the only content; an empty one shows nothing.
     */
    @Override
    public void hideEmptyView() {
    }

    /**
     * The presenter passes the position of the image whose mark changed.
     */
    @Override
    public void setSelectedCount(int position) {
        // Redraws just that cell, so its check mark follows the new state without rebinding the
        // whole grid.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void showImages(List<ImageFile> imageFiles) {
        // Replaces the adapter's list with the one given, which later taps and select-all then
        // pass back.
        adapter.setNewData(imageFiles);
    }

    /**
     * Delete is offered while some image is marked.
     */
    @Override
    public void setRefreshing(boolean hasSelection) {
        delete.setEnabled(hasSelection);
    }

    /**
     * Checked when every image is marked.
     */
    @Override
    public void setEmptyState(boolean allSelected) {
        selectAll.setChecked(allSelected);
    }
}
