package com.jalralin.instashot.fragment.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalralin.instashot.sticker.adapter.StickerViewPagerAdapter;
import com.jalralin.mvp.presenter.VideoStickerPresenter;
import com.jalralin.mvp.view.ResultView;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The sticker panel: emoji, GIF, image (material) and adjust tabs. An image picked from the
 * device (pickImage, from the image tab) becomes a sticker through applyImageSticker. Apply or
 * Back closes the panel.
 */
public class VideoStickerFragment extends VideoMvpFragment<ResultView, VideoStickerPresenter>
        implements ResultView {

    private static final int REQUEST_PICK_IMAGE = 11;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_sticker_layout;
    }

    @Override
    protected VideoStickerPresenter onCreatePresenter(@NonNull ResultView view) {
        return new VideoStickerPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_sticker_apply).setOnClickListener(this);
        ViewPager pager = view.findViewById(R.id.sticker_view_pager);
        pager.setAdapter(new StickerViewPagerAdapter(mActivity, getChildFragmentManager(), true));
        ((TabLayout) view.findViewById(R.id.sticker_tab_layout)).setupWithViewPager(pager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sticker_apply) {
            interceptBackPressed();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        if (mPresenter.hasRestorableWorkspace()) {
            removeFragment(VideoStickerFragment.class);
        }
        return true;
    }

    /**
     * Asks the device for an image; the result is added as a sticker.
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null) {
            mPresenter.applyImageSticker(data.getData());
        }
    }

    @Override
    public void requestRender() {
        refresh();
    }

    @Override
    public void showResult() {
        refresh();
    }
}
