/*
 * Shows a single gallery item in a preview overlay. The presenter sizes a TextureView through
 * showProgress, toggles a seeking animation through setLoadingVisible, and hides the texture when
 * controls are disabled. Lifting or cancelling a touch anywhere on the layout, or pressing back,
 * closes the fragment through closeFragment. When opening fails, showCount posts an error dialog
 * carrying the count.
 */
package com.jalralin.gallery.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.mvp.presenter2.GalleryPreviewPresenter;
import com.jalralin.mvp.view2.ClipPreviewView;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.view.TextureView;
import com.jalralin.utils.ActionThrottle;
import com.jalralin.utils.DlgUtils;
import com.jalralin.utils.ViewUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class GalleryPreviewFragment extends CommonMvpFragment<ClipPreviewView, GalleryPreviewPresenter>
        implements ClipPreviewView {

    @BindView(R.id.textureView)
    TextureView mTextureView;

    @BindView(R.id.seeking_anim)
    ImageView mSeekAnimView;

    @BindView(R.id.gallery_preview_layout)
    View mGalleryPreviewLayout;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_gallery_preview_layout;
    }

    @Override
    protected GalleryPreviewPresenter onCreatePresenter(@NonNull ClipPreviewView view) {
        return new GalleryPreviewPresenter(view);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // Visibility and the seeking animation change together, so the animation runs only while
        // the view is shown.
        AnimationDrawable animationDrawable = ViewUtils.getAnimationDrawable(mSeekAnimView);
        ViewUtils.setVisible(mSeekAnimView, visible);
        if (visible) {
            ViewUtils.startAnimationSafely(animationDrawable);
        } else
            ViewUtils.stopAnimation(animationDrawable);
    }

    @Override
    protected void cancelReport() {
        super.cancelReport();
        AppLogger.logError("VideoPreviewFragment", "cancelReport");
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        // Disabling controls hides the texture view itself.
        ViewUtils.setVisible(mTextureView, enabled);
    }

    @Override
    public boolean interceptBackPressed() {
        // Returning true tells the caller the back press was consumed.
        closeFragment();
        return true;
    }

    @Override
    public void showCount(int count) {
        AppLogger.logError("VideoPreviewFragment", "showVideoInitFailedView");
        try {
            // Exceptions while building the dialog, such as getString on a detached fragment, are
            // printed and ignored.
            DlgUtils.postErrorDialogWithWrapper(mActivity, false, getString(R.string.open_video_failed_hint), count, getReportViewClickWrapper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void noReport() {
        super.noReport();
        AppLogger.logError("VideoPreviewFragment", "noReport");
        // The preview closes after the base handling.
        closeFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener releases the anonymous listener that holds this fragment. The null
        // check skips this when the field is already empty.
        if (mGalleryPreviewLayout != null)
            mGalleryPreviewLayout.setOnTouchListener(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGalleryPreviewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the end of a gesture closes the preview. The listener removes itself first
                // so further events do not close it again. Returning true consumes every touch, so
                // nothing under the preview receives it.
                if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mGalleryPreviewLayout.setOnTouchListener(null);
                    closeFragment();
                }
                return true;
            }
        });
    }

    @Override
    public void showProgress(int width, int height) {
        // Width and height are applied as layout pixels, and requestLayout makes the new size take
        // effect.
        mTextureView.getLayoutParams().width = (width);
        mTextureView.getLayoutParams().height = (height);
        mTextureView.requestLayout();
    }

    public void closeFragment() {
        // Closing is skipped whenever the default ActionThrottle's allowActionB returns true; only
        // a false result removes this fragment.
        if (ActionThrottle.getDefaultInstance().allowActionB()) {
            return;
        }
        removeFragment(GalleryPreviewFragment.class);
    }

    @Override
    protected String getTAG() {
        return "VideoPreviewFragment";
    }
}
