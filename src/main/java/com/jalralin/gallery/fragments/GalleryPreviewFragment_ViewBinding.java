/*
 * Connects the preview fragment's three view fields to views found in the inflated layout, and
 * clears them again on unbind.
 */
package com.jalralin.gallery.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import videoeditor.videoeditorforyoutube.videomaker.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.mvp.view.TextureView;

public class GalleryPreviewFragment_ViewBinding implements Unbinder {
    private GalleryPreviewFragment target;

    @UiThread
    public GalleryPreviewFragment_ViewBinding(GalleryPreviewFragment target, View source) {
        this.target = target;

        // Each lookup is required, so a missing id or wrong view type fails here, with the field
        // name in the message.
        target.mTextureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'mTextureView'", TextureView.class);
        target.mSeekAnimView = Utils.findRequiredViewAsType(source, videoeditor.videoeditorforyoutube.videomaker.R.id.seeking_anim, "field 'mSeekAnimView'", ImageView.class);
        target.mGalleryPreviewLayout = Utils.findRequiredView(source, videoeditor.videoeditorforyoutube.videomaker.R.id.gallery_preview_layout, "field 'mGalleryPreviewLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        GalleryPreviewFragment target = this.target;
        // A second unbind throws, since target is set to null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextureView = null;
        target.mSeekAnimView = null;
        target.mGalleryPreviewLayout = null;
    }
}
