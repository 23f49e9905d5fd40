/*
 * Shows a full-size preview of one video file with its own controls, run by VideoPreviewPresenter
 * through the CropView contract. The presenter pushes state into this screen by calling the
 * contract's methods, which here set the play button's icon and visibility, the two time labels,
 * the seek bar, the picture size and a loading spinner. Taps on the play button and on the picture
 * go back to the presenter. The editor's own player is hidden while the screen is open, and Back
 * removes the screen.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.mvp.presenter.VideoPreviewPresenter;
import com.jalralin.mvp.view.CropView;
import com.jalralin.mvp.view.TextureView;
import com.jalralin.utils.DlgUtils;
import com.jalralin.utils.VideoPlayerUtils;
import com.jalralin.utils.ViewUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Plays one file, named by "Key.Video.Preview.Path", with a play button and a seek bar (0 to 100
 * % of the file). A tap on the picture shows the controls. Back closes it.
 */
public class VideoPreviewFragment extends VideoMvpFragment<CropView, VideoPreviewPresenter>
        implements CropView {

    /**
     * These are found in onViewCreated, and the methods that touch them expect that to have run.
     */
    private TextureView textureView;
    private ProgressBar progressBar;
    private View controlsLayout;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_preview_layout;
    }

    @Override
    protected VideoPreviewPresenter onCreatePresenter(@NonNull CropView view) {
        return new VideoPreviewPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoPreviewFragment";
    }

    /**
     * False asks the editor to hide its own player while this preview plays the file.
     */
    @Override
    public boolean isPlayerVisible() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views are looked up before the base setup in super.onViewCreated runs, and the one
        // call that reads mPresenter comes after it.
        textureView = view.findViewById(R.id.preview_texture_view);
        progressBar = view.findViewById(R.id.preview_progressbar);
        controlsLayout = view.findViewById(R.id.preview_controls);
        playButton = view.findViewById(R.id.preview_play);
        seekBar = view.findViewById(R.id.preview_seekbar);
        currentTimeText = view.findViewById(R.id.preview_current_time);
        totalTimeText = view.findViewById(R.id.preview_total_time);
        // With a maximum of 100, the seek bar's progress reads as a percentage, so 25 is a quarter
        // of the way into the file; setCropRatio writes on the same scale.
        seekBar.setMax(100);
        playButton.setOnClickListener(this);
        textureView.setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
        seekBar.setOnSeekBarChangeListener(mPresenter.getSeekBarChangeListener());
    }

    @Override
    public void onClick(View v) {
        // Both tappable views share this listener, so the tapped view is told apart by identity
        // against the stored fields.
        if (v == playButton) {
            mPresenter.togglePlayback();
        } else if (v == textureView) {
            mPresenter.toggleControls();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        // Removing the screen and returning true keeps the back press from going any further.
        removeFragment(VideoPreviewFragment.class);
        return true;
    }

    /** The play button shows. */
    @Override
    public void setRotateEnabled(boolean enabled) {
        ViewUtils.setVisible(playButton, enabled);
    }

    /** The seek bar and times show. */
    @Override
    public void setMirrorEnabled(boolean enabled) {
        ViewUtils.setVisible(controlsLayout, enabled);
    }

    /** Loading the file failed with this code. */
    @Override
    public void setRotation(int errorCode) {
        // The error dialog gets the text that VideoPlayerUtils maps from the code, the code
        // itself, and the report action from getReportViewClickWrapper.
        DlgUtils.postErrorDialogWithWrapper(mActivity, false, VideoPlayerUtils.getErrorMessage(errorCode),
                errorCode, getReportViewClickWrapper());
    }

    @Override
    public boolean isCropping() {
        return false;
    }

    @Override
    public void setIconResource(int id) {
        playButton.setImageResource(id);
    }

    /** The length of the file. */
    @Override
    public void setIconPath(String text) {
        totalTimeText.setText(text);
    }

    /** The play position. */
    @Override
    public void setCropTitle(String text) {
        currentTimeText.setText(text);
    }

    /** Playback reached the end. */
    @Override
    public void hideCropPanel() {
        // The controls are made visible, so the user can replay or seek once playback has stopped.
        ViewUtils.setVisible(controlsLayout, true);
    }

    @Override
    public void setCropVisible(boolean visible) {
        ViewUtils.setVisible(textureView, visible);
    }

    /** The picture's size in pixels. */
    @Override
    public void setCropSize(int width, int height) {
        // The existing layout params are edited and set back, which makes the view lay out again
        // at the new size.
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        params.width = width;
        params.height = height;
        textureView.setLayoutParams(params);
    }

    /** The seek bar position, in % of the file. */
    @Override
    public void setCropRatio(int percent) {
        seekBar.setProgress(percent);
    }

    @Override
    public Rect getCropRect() {
        // Before layout the texture view measures 0 by 0, so this rect stays empty until then.
        return new Rect(0, 0, textureView.getWidth(), textureView.getHeight());
    }

    @Override
    public void setCropLoading(boolean loading) {
        ViewUtils.setVisible(progressBar, loading);
    }

    @Override
    public boolean isCropEnabled() {
        return false;
    }

    /** The space the picture may take. */
    @Override
    public Rect getPreviewLayoutSize() {
        View view = getView();
        // The fragment view's size is used once it has been laid out. With no view yet, or a size
        // of 0, the display size is used instead; for example, a screen 1080 pixels wide gives a
        // width of 1080.
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : getResources().getDisplayMetrics().heightPixels;
        return new Rect(0, 0, width, height);
    }

    @Override
    public void requestRender() {
        // This redraws the editor's item canvas through the base refresh, not the texture view.
        refresh();
    }
}
