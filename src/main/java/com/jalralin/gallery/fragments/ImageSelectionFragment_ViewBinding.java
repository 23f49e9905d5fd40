/*
 * Connects ImageSelectionFragment's bound view fields to the views in a given root by resource id,
 * and clears them again on unbind. The constructor does all lookups at once, and unbind works only
 * once per instance.
 */
package com.jalralin.gallery.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.gallery.ui.DirectoryListLayout;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class ImageSelectionFragment_ViewBinding implements Unbinder {
  private ImageSelectionFragment target;

  /**
   * Each required lookup fails with an error naming the field, given by the quoted description,
   * when the id is absent or the view has the wrong type, so a layout change surfaces at bind
   * time.
   */
  @UiThread
  public ImageSelectionFragment_ViewBinding(ImageSelectionFragment target, View source) {
    this.target = target;

    target.mWallBackImageView = Utils.findRequiredViewAsType(source, R.id.wallBackImageView, "field 'mWallBackImageView'", AppCompatImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSelectedFolderTextView = Utils.findRequiredViewAsType(source, R.id.selectedFolderTextView, "field 'mSelectedFolderTextView'", AppCompatTextView.class);
    target.mToolbarLayout = Utils.findRequiredView(source, R.id.video_gallery_toolbar_layout, "field 'mToolbarLayout'");
    target.mMoreWallImageView = Utils.findRequiredViewAsType(source, R.id.moreWallImageView, "field 'mMoreWallImageView'", AppCompatImageView.class);
    target.mCameraImageView = Utils.findRequiredViewAsType(source, R.id.cameraImageView, "field 'mCameraImageView'", AppCompatImageView.class);
    target.mDirectoryListLayout = Utils.findRequiredViewAsType(source, R.id.directory_list, "field 'mDirectoryListLayout'", DirectoryListLayout.class);
    target.mGalleryLongPressHint = Utils.findRequiredView(source, R.id.gallery_long_press_hint, "field 'mGalleryLongPressHint'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageSelectionFragment target = this.target;
    // A second unbind throws because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields keeps this binding from ever touching the fragment again.
    this.target = null;

    target.mWallBackImageView = null;
    target.mRecyclerView = null;
    target.mSelectedFolderTextView = null;
    target.mToolbarLayout = null;
    target.mMoreWallImageView = null;
    target.mCameraImageView = null;
    target.mDirectoryListLayout = null;
    target.mGalleryLongPressHint = null;
  }
}
