/*
 * Binds the store animation detail fragment's views. The constructor looks up each id in the
 * source view and assigns the result to a field on the target, and unbind releases those fields.
 * The fields are usable only after construction, and unbind may be called only once per instance.
 */
package com.jalralin.instashot.store.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class StoreAnimationDetailFragment_ViewBinding implements Unbinder {
  private StoreAnimationDetailFragment target;

  @UiThread
  public StoreAnimationDetailFragment_ViewBinding(StoreAnimationDetailFragment target,
      View source) {
    this.target = target;

    // ButterKnife's findRequiredView throws IllegalStateException, naming the field, when the id
    // is missing from source. The AsType variants also throw when the view found has a different
    // class.
    target.mEffectProLayout = Utils.findRequiredView(source, R.id.dialog_edit_layout, "field 'mEffectProLayout'");
    target.mEffectProBgLayout = Utils.findRequiredView(source, R.id.effect_pro_bg_layout, "field 'mEffectProBgLayout'");
    target.mEffectProArrowLayout = Utils.findRequiredView(source, R.id.store_pro_edit_arrow, "field 'mEffectProArrowLayout'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.store_pro_rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mEffectProRemove = Utils.findRequiredViewAsType(source, R.id.store_pro_remove, "field 'mEffectProRemove'", FrameLayout.class);
    target.mEffectProBuy = Utils.findRequiredViewAsType(source, R.id.store_pro_buy, "field 'mEffectProBuy'", FrameLayout.class);
    target.mFullMask = Utils.findRequiredView(source, R.id.full_mask_layout, "field 'mFullMask'");
    target.mRemoveText = Utils.findRequiredViewAsType(source, R.id.filterNameTextView, "field 'mRemoveText'", TextView.class);
    target.mRemoveImg = Utils.findRequiredViewAsType(source, R.id.image_buy_pro, "field 'mRemoveImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreAnimationDetailFragment target = this.target;
    // The target reference is cleared before the fields are, so a second call to unbind reaches
    // this check and throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEffectProLayout = null;
    target.mEffectProBgLayout = null;
    target.mEffectProArrowLayout = null;
    target.mRecyclerView = null;
    target.mEffectProRemove = null;
    target.mEffectProBuy = null;
    target.mFullMask = null;
    target.mRemoveText = null;
    target.mRemoveImg = null;
  }
}
