/*
 * The constructor fills WhatNewImageFragment's three view fields by id, and findRequiredViewAsType
 * fails if a view is missing or has the wrong type. unbind clears those fields and this binding's
 * reference to the fragment.
 */
package com.jalralin.instashot.fragment.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The view binding ButterKnife's processor makes for WhatNewImageFragment's @BindView fields (the
 * build runs no annotation processor).
 */
public class WhatNewImageFragment_ViewBinding implements Unbinder {
  private WhatNewImageFragment target;

  @UiThread
  public WhatNewImageFragment_ViewBinding(WhatNewImageFragment target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", ImageView.class);
    target.mNewTitle = Utils.findRequiredViewAsType(source, R.id.new_title, "field 'mNewTitle'", TextView.class);
    target.mNewDes = Utils.findRequiredViewAsType(source, R.id.new_des, "field 'mNewDes'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WhatNewImageFragment target = this.target;
    // A second unbind throws. CommonFragment nulls its Unbinder after the first call, so it never
    // unbinds twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mNewTitle = null;
    target.mNewDes = null;
  }
}
