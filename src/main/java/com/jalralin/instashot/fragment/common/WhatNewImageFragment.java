/*
 * Shows a title, a description and an image, each given as a resource id in the fragment's
 * arguments under titleRes, desRes and imageRes.
 */
package com.jalralin.instashot.fragment.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class WhatNewImageFragment extends CommonFragment {

    /**
     * ButterKnife assigns these fields from the view ids, and they must be bound before
     * onViewCreated reads them.
     */
    @BindView(R.id.image_view)
    ImageView mImageView;
    @BindView(R.id.new_title)
    TextView mNewTitle;
    @BindView(R.id.new_des)
    TextView mNewDes;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the views keep their layout content. A missing key reads as 0:
        // setText(0) throws Resources.NotFoundException, while setImageResource(0) clears the
        // image.
        if (bundle != null) {
            int title = bundle.getInt("titleRes");
            int des = bundle.getInt("desRes");
            int imageRes = bundle.getInt("imageRes");
            bundle.getInt("maskRes");

            mNewTitle.setText(title);
            mNewDes.setText(des);
            mImageView.setImageResource(imageRes);
        }
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_what_new_image_layout;
    }
}
