/*
 * Binds thumbnail cells of the seek-bar strip. Each CellItemInfo sizes its cell and is handed to
 * the CellClipView, which then gets a dark placeholder, any bitmap SeekBarThumbnailCache already
 * holds, and a draw request to the CellSourceProvider. getItemOffset turns an index into a pixel
 * offset along the strip by summing cell widths. The clip-group map is only stored and returned
 * here.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.MediaClip;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Holds its own copy of the cell list. setCellItems replaces the contents and redraws everything.
 */
public class AsyncListDifferAdapter extends RecyclerView.Adapter<XBaseViewHolder>
    implements CellCache.LoadCallback {

  private List<CellItemInfo> clipInfos = new ArrayList<>();

  private Context context;

  private Map<Integer, List<Integer>> clipGroups;

  private CellSourceProvider imageLoader;

  public AsyncListDifferAdapter(Context context, CellSourceProvider imageLoader) {
    this.context = context;
    this.imageLoader = imageLoader;
  }

  @Override
  public void onBitmapReady(MediaClip clip, CellItemInfo info, Bitmap bitmap) {

  }

  @Override
  public void onError(MediaClip clip, CellItemInfo info, String error) {

  }

  @Override
  public void onBindViewHolder(@NonNull XBaseViewHolder holder, int position) {
    CellItemInfo cellItemInfo = clipInfos.get(position);
    // Every cell hides its volume view.
    holder.setGone(R.id.volume_view, true);

    // Width comes straight from the info; height is truncated from a float.
    holder.itemView.getLayoutParams().width = cellItemInfo.width;
    holder.itemView.getLayoutParams().height = (int) cellItemInfo.height;
    ((CellClipView) holder.getView(R.id.thumbnail_view)).setClipInfo(cellItemInfo);

    Bitmap bitmap = SeekBarThumbnailCache.getInstance().getCachedBitmap(cellItemInfo);
    ImageView imageView = (ImageView) holder.getView(R.id.thumbnail_view);
    // The placeholder is set first so a recycled view does not keep the previous cell's image when
    // nothing is cached for this one.
    imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#ff181818")));

    if (BitmapUtils.isValid(bitmap)) {
      imageView.setImageBitmap(bitmap);
    }
    // The provider is called whether or not a cached bitmap was shown.
    imageLoader.drawCellThumbnail(context, (ImageView) holder.getView(R.id.thumbnail_view), cellItemInfo);
  }

  @Override
  public int getItemCount() {
    return clipInfos != null ? clipInfos.size() : 0;
  }

  @NonNull
  @Override
  public XBaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
    View view =
        LayoutInflater.from(this.context).inflate(R.layout.clip_item_layout, viewGroup, false);
    return new XBaseViewHolder(view);
  }

  public List<CellItemInfo> getClipInfoList() {
    return clipInfos;
  }

  public CellItemInfo findItem(int index) {
    // Out-of-range indexes give null instead of throwing.
    return (index >= 0 && index < clipInfos.size()) ? clipInfos.get(index) : null;
  }

  public float getItemOffset(int index) {
    float offset = 0.0F;
    // Sums the widths of the cells before index: widths 100 and 120 give 220 for index 2, and an
    // index past the end gives the whole strip width.
    for (int i = 0; i < index && i < clipInfos.size(); i++) {
      offset += clipInfos.get(i).width;
    }
    return offset;
  }

  public CellItemInfo getItem(int index) {
    return findItem(index);
  }

  public Map<Integer, List<Integer>> getClipIndexMap() {
    return clipGroups;
  }

  public List<CellItemInfo> getCellItems() {
    return clipInfos;
  }

  public void setClipIndexMap(Map<Integer, List<Integer>> clipGroups) {
    this.clipGroups = clipGroups;
  }

  public void setCellItems(List<CellItemInfo> clipInfos) {
    // A null list is logged and ignored, keeping the current cells.
    if (clipInfos == null) {
      AppLogger.logError("CelllineAdapter", "setCellClipInfos failed: list == null");
      return;
    }
    this.clipInfos.clear();
    this.clipInfos.addAll(clipInfos);
    notifyDataSetChanged();
  }
}
