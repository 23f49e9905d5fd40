/*
 * Sends the rotate and flip buttons to VideoRotatePresenter, which edits the clip. Apply and Back
 * both go to the presenter's hasRestorableWorkspace.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.mvp.presenter.VideoRotatePresenter;
import com.jalralin.mvp.view.BlankFragmentView;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Turns a clip a quarter turn clockwise or mirrors it, a button each. The clip index arrives as
 * "Key.Selected.Clip.Index". Apply and Back close the screen.
 */
public class VideoRotateFragment extends VideoMvpFragment<BlankFragmentView, VideoRotatePresenter>
        implements BlankFragmentView {

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_rotate_layout;
    }

    @Override
    protected VideoRotatePresenter onCreatePresenter(@NonNull BlankFragmentView view) {
        return new VideoRotatePresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoRotateFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The listeners are set before the base setup, and onClick tells the three buttons apart
        // by id.
        view.findViewById(R.id.rotate_rotate).setOnClickListener(this);
        view.findViewById(R.id.rotate_flip).setOnClickListener(this);
        view.findViewById(R.id.rotate_apply).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tap makes one presenter call, passing true.
        if (id == R.id.rotate_rotate) {
            mPresenter.rotate(true);
        } else if (id == R.id.rotate_flip) {
            mPresenter.setFlipHorizontal(true);
        } else if (id == R.id.rotate_apply) {
            mPresenter.hasRestorableWorkspace();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        // Back does what Apply does and returns true, so the back press goes no further.
        mPresenter.hasRestorableWorkspace();
        return true;
    }
}
