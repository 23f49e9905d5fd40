/*
 * Shows the last workspace's thumbnail and reopens that workspace when either the thumbnail or the
 * reopen button is tapped; both taps go to the same presenter call. The presenter drives the
 * screen through the view contract: it enables or disables the two controls, draws into the
 * thumbnail returned by getPreviewView, and reports a failed open through showSaveResult. A
 * successful open arrives as clearEdit, which hands control to whichever parent fragment or
 * activity implements MainView.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.commonpresenter.VideoDraftPresenter;
import com.jalralin.mvp.contract.ImageEditView;
import com.jalralin.mvp.view.MainView;
import com.jalralin.utils.DlgUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The continue-last-edit entry (VideoDraftPresenter), opened from the home screen: the thumbnail
 * of the last workspace and its reopen, by the button or the thumbnail.
 */
public class VideoDraftFragment extends CommonMvpFragment<ImageEditView, VideoDraftPresenter> implements ImageEditView {

    private ImageView thumbnail;
    private View reopenButton;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_draft_layout;
    }

    @Override
    protected VideoDraftPresenter onCreatePresenter(@NonNull ImageEditView view) {
        return new VideoDraftPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views are found and the listeners set before super.onViewCreated, because the
        // presenter is created and gets onCreate there and may call back into setApplyEnabled,
        // setSaveEnabled or getPreviewView at once. The lambdas read mPresenter only when tapped,
        // so setting them before it exists is fine.
        thumbnail = view.findViewById(R.id.draft_thumbnail);
        reopenButton = view.findViewById(R.id.draft_reopen);
        thumbnail.setOnClickListener(v -> mPresenter.openWorkspace());
        reopenButton.setOnClickListener(v -> mPresenter.openWorkspace());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setApplyEnabled(boolean enabled) {
        // The contract's "apply" switch maps to the reopen button here.
        reopenButton.setEnabled(enabled);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // The contract's "save" switch maps to the thumbnail, which is also tappable.
        thumbnail.setEnabled(enabled);
    }

    /**
     * The workspace is open: on to the editor.
     */
    @Override
    public void clearEdit() {
        getRegisterListener(MainView.class).showMainPage();
    }

    @Override
    public void showSaveResult(boolean success, String savePath, int errorCode) {
        DlgUtils.postErrorDialogWithWrapper(mActivity, success, savePath, errorCode, getReportViewClickWrapper());
    }

    @Override
    public ImageView getPreviewView() {
        // Null until onViewCreated has run.
        return thumbnail;
    }
}
