/*
 * Inflates a layout once into a parent ViewGroup, wraps it in an XBaseViewHolder and hands the
 * holder to a callback before adding the view at a given position. Each instance attaches at most
 * one view, because both inflate methods do nothing once a holder or parent is set.
 */
package com.jalralin.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;

public class ItemViewInserter {

  private XBaseViewHolder holder;
  private ViewGroup parent;

  private HolderCallback callback;

  public ItemViewInserter(HolderCallback holderCallback) {
    callback = holderCallback;
  }

  public interface HolderCallback {
    void onHolderReady(XBaseViewHolder holder);
  }

  private void attachView(ViewGroup parent, View view, int pos) {
    this.parent = parent;
    holder = new XBaseViewHolder(view);
    // The callback runs before addView, so it sees the holder while the view is still detached.
    callback.onHolderReady(holder);
    this.parent.addView(holder.itemView, pos);
  }

  public void detachView() {
    if (holder != null && parent != null) {
      // Removal is posted to the parent's message queue. holder and parent are not cleared, so
      // this instance cannot attach a view again.
      parent.post(() -> parent.removeView(holder.itemView));
    }
  }

  public ItemViewInserter inflateAndAttach(@NonNull ViewGroup parent, @LayoutRes int layoutId,
      int pos) {
    if (holder == null && this.parent == null) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      attachView(parent, inflater.inflate(layoutId, parent, false), pos);
    }

    return this;
  }

  public ItemViewInserter inflateAndAttachAtEnd(@NonNull ViewGroup parent,
      @LayoutRes int layoutId) {
    if (holder == null && this.parent == null) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());

      // Position -1 makes addView append after the last child.
      attachView(parent, inflater.inflate(layoutId, parent, false), -1);
    }

    return this;
  }
}
