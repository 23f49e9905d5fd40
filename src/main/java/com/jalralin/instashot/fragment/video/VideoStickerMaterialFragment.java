/*
 * Lists previously imported images in a four-column grid and turns a tapped one into a sticker
 * through MaterialShowPresenter, which also loads each thumbnail. The presenter pushes the list in
 * through showImageList or showEmpty, and an empty list becomes a single path-less cell. That cell
 * shows the platform add icon and, when tapped, asks the parent VideoStickerFragment to pick an
 * image. A "Manage" label added to the sticker bar posts a sticky launch event for
 * MaterialManageFragment. The grid and adapter are set up before super.onViewCreated, so a list
 * pushed from there already has an adapter to land in.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.instashot.fragment.MaterialManageFragment;
import com.jalralin.mvp.commonpresenter.MaterialShowPresenter;
import com.jalralin.mvp.contract.ImageWallView;
import com.jalralin.utils.EventBusUtils;
import com.zenvafen.filepicker.entity.ImageFile;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The image tab: the images imported as stickers before. The first cell picks another image from
 * the device (through VideoStickerFragment), a tapped image becomes a sticker; "Manage" opens
 * MaterialManageFragment, where imported images are deleted.
 */
public class VideoStickerMaterialFragment extends VideoMvpFragment<ImageWallView, MaterialShowPresenter>
        implements ImageWallView {

    /**
     * Backs the grid; an ImageFile whose path is null is the add cell, and both convert and
     * onImageClick branch on that.
     */
    private BaseQuickAdapter<ImageFile, BaseViewHolder> adapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_sticker_list_layout;
    }

    @Override
    protected MaterialShowPresenter onCreatePresenter(@NonNull ImageWallView view) {
        return new MaterialShowPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // convert passes the view's current size, which is 0 by 0 before its first layout, so the
        // presenter's loadImage must cope with that.
        adapter = new BaseQuickAdapter<ImageFile, BaseViewHolder>(R.layout.sticker_item_layout, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, ImageFile item) {
                ImageView image = helper.getView(R.id.sticker_item_image);
                if (item.getPath() == null) {
                    image.setImageResource(android.R.drawable.ic_input_add);
                } else {
                    mPresenter.loadImage(item, image, image.getWidth(), image.getHeight());
                }
            }
        };
        // getItem answers null for a position outside the data, which onImageClick ignores.
        adapter.setOnItemClickListener((a, v, position) -> onImageClick(adapter.getItem(position)));
        TextView manage = new TextView(view.getContext());
        manage.setText(R.string.material_manage);
        manage.setTextColor(Color.WHITE);
        // Padding is in pixels, not dp, so the label's padding does not scale with screen density.
        manage.setPadding(24, 24, 24, 24);
        // A sticky post keeps the launch event for a subscriber that registers after the click.
        manage.setOnClickListener(v -> EventBusUtils.getInstance().postSticky(
                new FragmentLaunchParams(MaterialManageFragment.class, null, true, true)));
        ((LinearLayout) view.findViewById(R.id.sticker_bar)).addView(manage);
        RecyclerView list = view.findViewById(R.id.sticker_list);
        list.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
        list.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Outside a VideoStickerFragment parent, tapping the add cell does nothing.
     */
    private void onImageClick(ImageFile file) {
        if (file == null) {
            return;
        }
        if (file.getPath() == null) {
            if (getParentFragment() instanceof VideoStickerFragment) {
                ((VideoStickerFragment) getParentFragment()).pickImage();
            }
        } else {
            mPresenter.applyImageSticker(file.getPath());
        }
    }

    @Override
    public void showDuration(long duration) {
        setTimestamp(duration);
    }

    @Override
    public void showImageList(List<ImageFile> imageFiles) {
        // Copying keeps the add cell out of the caller's list.
        List<ImageFile> files = new ArrayList<>(imageFiles);
        // The first cell adds an image; with no images yet it is the only one.
        if (files.isEmpty()) {
            files.add(new ImageFile());
        }
        adapter.setNewData(files);
    }

    @Override
    public void showEmpty() {
        // Gives a grid that holds only the add cell.
        showImageList(new ArrayList<>());
    }

    /**
     * While the tab is shown a new sticker starts at the playhead.
     */
    @Override
    public boolean isEditing() {
        return isAdded();
    }
}
