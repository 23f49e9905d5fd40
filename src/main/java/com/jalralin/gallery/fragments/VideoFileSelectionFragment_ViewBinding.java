/*
 * Connects a VideoFileSelectionFragment to the views of its inflated layout and later disconnects
 * them. The constructor looks up nine views by id in the given root and writes them straight into
 * the fragment's fields, so the layout must contain every one of those ids. unbind then nulls the
 * same fields and drops the fragment reference, and it may succeed only once per binding.
 */
package com.jalralin.gallery.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.gallery.ui.DirectoryListLayout;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoFileSelectionFragment_ViewBinding implements Unbinder {

    /**
     * Fragment whose fields are filled. It is set by the constructor and cleared by the first
     * unbind, which is how a repeated unbind is detected.
     */
    private VideoFileSelectionFragment target;

    /**
     * Runs on the main thread once the root view exists. Each required lookup throws if its id is
     * absent, and the typed lookups also fail when the view is not of the stated class; the quoted
     * field name is what appears in that error.
     */
    @UiThread
    public VideoFileSelectionFragment_ViewBinding(VideoFileSelectionFragment videoFileSelectionFragment, View view) {
        this.target = videoFileSelectionFragment;
        videoFileSelectionFragment.mWallBackImageView = Utils.findRequiredViewAsType(view, R.id.wallBackImageView, "field 'mWallBackImageView'", AppCompatImageView.class);
        videoFileSelectionFragment.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        videoFileSelectionFragment.mSelectedFolderTextView = Utils.findRequiredViewAsType(view, R.id.selectedFolderTextView, "field 'mSelectedFolderTextView'", AppCompatTextView.class);
        // The toolbar layout is stored as a plain View, so no class is checked for it.
        videoFileSelectionFragment.mToolbarLayout = Utils.findRequiredView(view, R.id.video_gallery_toolbar_layout, "field 'mToolbarLayout'");
        videoFileSelectionFragment.mMoreWallImageView = Utils.findRequiredViewAsType(view, R.id.moreWallImageView, "field 'mMoreWallImageView'", AppCompatImageView.class);
        videoFileSelectionFragment.mCameraImageView = Utils.findRequiredViewAsType(view, R.id.cameraImageView, "field 'mCameraImageView'", AppCompatImageView.class);
        videoFileSelectionFragment.mDirectoryListLayout = Utils.findRequiredViewAsType(view, R.id.directory_list, "field 'mDirectoryListLayout'", DirectoryListLayout.class);
        videoFileSelectionFragment.mGalleryLongPressHint = Utils.findRequiredView(view, R.id.gallery_long_press_hint, "field 'mGalleryLongPressHint'");
        videoFileSelectionFragment.mExtractAudio = Utils.findRequiredViewAsType(view, R.id.text_extract_audio, "field 'mExtractAudio'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoFileSelectionFragment videoFileSelectionFragment = this.target;
        // A null target means the bindings were already cleared, so a second unbind falls through
        // to the exception instead of silently succeeding.
        if (videoFileSelectionFragment != null) {
            this.target = null;
            videoFileSelectionFragment.mWallBackImageView = null;
            videoFileSelectionFragment.mRecyclerView = null;
            videoFileSelectionFragment.mSelectedFolderTextView = null;
            videoFileSelectionFragment.mToolbarLayout = null;
            videoFileSelectionFragment.mMoreWallImageView = null;
            videoFileSelectionFragment.mCameraImageView = null;
            videoFileSelectionFragment.mDirectoryListLayout = null;
            videoFileSelectionFragment.mGalleryLongPressHint = null;
            videoFileSelectionFragment.mExtractAudio = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
