/*
 * Connects a VideoSelectionFragment to eighteen views of its inflated layout: the tab layout and
 * view pager, toolbar controls, the directory list, a cart area with its list, text, tool bar and
 * confirm control, hints, a pro prompt and a progress bar layout. The constructor fills the
 * fragment's fields by id and stops at the first missing or mistyped view. unbind nulls all
 * eighteen fields and the stored fragment, and a second unbind throws.
 */
package com.jalralin.gallery.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.gallery.ui.DirectoryListLayout;
import com.jalralin.instashot.widget.CustomTabLayout;
import com.jalralin.instashot.widget.NoScrollViewPager;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoSelectionFragment_ViewBinding implements Unbinder {

    /**
     * Fragment whose fields are filled. It stays non-null until the first unbind, and unbind uses
     * it to reject repeated calls.
     */
    private VideoSelectionFragment target;

    /**
     * Lookups run in the order written and assign as they go. If a later id is missing, the
     * exception leaves the earlier fields already set on the fragment. The tab layout and view
     * pager must be the CustomTabLayout and NoScrollViewPager classes, or the typed lookup fails.
     */
    @UiThread
    public VideoSelectionFragment_ViewBinding(VideoSelectionFragment videoSelectionFragment, View view) {
        this.target = videoSelectionFragment;
        videoSelectionFragment.mWallTabLayout = Utils.findRequiredViewAsType(view, R.id.wallTabLayout, "field 'mWallTabLayout'", CustomTabLayout.class);
        videoSelectionFragment.mWallViewPager = Utils.findRequiredViewAsType(view, R.id.wallViewPager, "field 'mWallViewPager'", NoScrollViewPager.class);
        videoSelectionFragment.mWallBackImageView = Utils.findRequiredViewAsType(view, R.id.wallBackImageView, "field 'mWallBackImageView'", AppCompatImageView.class);
        videoSelectionFragment.mSelectedFolderTextView = Utils.findRequiredViewAsType(view, R.id.selectedFolderTextView, "field 'mSelectedFolderTextView'", AppCompatTextView.class);
        // The toolbar layout, cart tool bar, long press hint, cart confirm control, pro hint and
        // progress bar layout are bound as plain View with no class check, so any view type under
        // those ids is accepted.
        videoSelectionFragment.mToolbarLayout = Utils.findRequiredView(view, R.id.video_gallery_toolbar_layout, "field 'mToolbarLayout'");
        videoSelectionFragment.mMoreWallImageView = Utils.findRequiredViewAsType(view, R.id.moreWallImageView, "field 'mMoreWallImageView'", AppCompatImageView.class);
        videoSelectionFragment.mCameraImageView = Utils.findRequiredViewAsType(view, R.id.cameraImageView, "field 'mCameraImageView'", AppCompatImageView.class);
        videoSelectionFragment.mDirectoryListLayout = Utils.findRequiredViewAsType(view, R.id.directory_list, "field 'mDirectoryListLayout'", DirectoryListLayout.class);
        videoSelectionFragment.mGalleryDeleteAll = Utils.findRequiredViewAsType(view, R.id.gallery_delete_all, "field 'mGalleryDeleteAll'", TextView.class);
        videoSelectionFragment.mGalleryCartText = Utils.findRequiredViewAsType(view, R.id.gallery_cart_text, "field 'mGalleryCartText'", TextView.class);
        videoSelectionFragment.mGalleryCartRv = Utils.findRequiredViewAsType(view, R.id.gallery_cart_rv, "field 'mGalleryCartRv'", RecyclerView.class);
        videoSelectionFragment.mGalleryCartToolBar = Utils.findRequiredView(view, R.id.gallery_cart_tool_bar, "field 'mGalleryCartToolBar'");
        videoSelectionFragment.mGalleryLongPressHint = Utils.findRequiredView(view, R.id.gallery_long_press_hint, "field 'mGalleryLongPressHint'");
        videoSelectionFragment.mGalleryCartConfirm = Utils.findRequiredView(view, R.id.gallery_cart_confirm, "field 'mGalleryCartConfirm'");
        videoSelectionFragment.mGalleryCartSwapHint = Utils.findRequiredViewAsType(view, R.id.gallery_cart_swap_hint, "field 'mGalleryCartSwapHint'", TextView.class);
        videoSelectionFragment.mBuyProHint = Utils.findRequiredView(view, R.id.gallery_pro_hint_layout, "field 'mBuyProHint'");
        videoSelectionFragment.mBuyProText = Utils.findRequiredViewAsType(view, R.id.pro_import_text, "field 'mBuyProText'", TextView.class);
        videoSelectionFragment.progressbarLayout = Utils.findRequiredView(view, R.id.progressbar_layout, "field 'progressbarLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoSelectionFragment videoSelectionFragment = this.target;
        // A null target means this binding was already cleared, and control drops to the exception
        // below.
        if (videoSelectionFragment != null) {
            this.target = null;
            videoSelectionFragment.mWallTabLayout = null;
            videoSelectionFragment.mWallViewPager = null;
            videoSelectionFragment.mWallBackImageView = null;
            videoSelectionFragment.mSelectedFolderTextView = null;
            videoSelectionFragment.mToolbarLayout = null;
            videoSelectionFragment.mMoreWallImageView = null;
            videoSelectionFragment.mCameraImageView = null;
            videoSelectionFragment.mDirectoryListLayout = null;
            videoSelectionFragment.mGalleryDeleteAll = null;
            videoSelectionFragment.mGalleryCartText = null;
            videoSelectionFragment.mGalleryCartRv = null;
            videoSelectionFragment.mGalleryCartToolBar = null;
            videoSelectionFragment.mGalleryLongPressHint = null;
            videoSelectionFragment.mGalleryCartConfirm = null;
            videoSelectionFragment.mGalleryCartSwapHint = null;
            videoSelectionFragment.mBuyProHint = null;
            videoSelectionFragment.mBuyProText = null;
            // Any field added to the constructor needs a matching null here; otherwise the
            // fragment keeps a reference to that view after unbinding.
            videoSelectionFragment.progressbarLayout = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
