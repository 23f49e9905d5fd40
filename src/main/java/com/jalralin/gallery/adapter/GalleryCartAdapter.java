/*
 * Binds the draggable strip of picked media: each SelectionItem becomes a square thumbnail with
 * duration text, an edit icon, a delete button and a highlight border. convert chooses among three
 * row states: flagged selected, resolved to a clip, or having no clip. The selectedPosition field
 * drives the border, and setSelectedPosition triggers the rebinds that apply it. The lookups by
 * file, tag or id and the type counts all scan the same mData list. release empties that list and
 * drops the fetcher, so any later bind skips fetcher loads.
 */
package com.jalralin.gallery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.gallery.GalleryConstants;
import com.jalralin.cart.SelectionItem;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.instashot.adapter.base.CBaseItemDraggableAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.VideoThumbnailCache;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class GalleryCartAdapter extends CBaseItemDraggableAdapter<SelectionItem, GalleryCartAdapter.CartViewHolder> {

    /**
     * Thumbnail source for rows keyed by file; release sets it to null, and every use in convert
     * checks for that first.
     */
    private FetcherWrapper fetcher;
    /**
     * Pixel edge used for both width and height of every thumbnail request; computed once from 75
     * through AppUtils.dpToPxInt.
     */
    private int thumbnailSize;

    /**
     * Adapter position whose border is highlighted; -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public GalleryCartAdapter(Context context, FetcherWrapper wrapper) {
        super(context);
        fetcher = wrapper;
        thumbnailSize = AppUtils.dpToPxInt(mContext, 75.0F);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.gallery_cart_item_layout;
    }

    @Override
    protected void convert(CartViewHolder holder, SelectionItem item) {
        // The progress bar, duration text and error mark are set explicitly on each path because
        // holders are recycled and would otherwise keep the previous row's values.
        if (item.isSelected()) {
            // A missing file, a null bucket name or the GalleryConstants.otherBucketName bucket
            // all take the placeholder path: the spinner is shown and the thumbnail is painted
            // with the loading background colour instead of being fetched.
            if (item.getFile() == null || item.getFile().getBucketName() == null || item.getFile().getBucketName().equals(GalleryConstants.otherBucketName)) {
                holder.setVisible(R.id.loading_progressbar, true)
                        .setText(R.id.thumbnail_duration, "")
                        .setImageResource(R.id.thumbnail_view, R.color.gallery_shopcart_loading_bg)
                        .setVisible(R.id.thumbnail_wrong, false);
            } else {
                if (fetcher != null) {
                    fetcher.loadThumbnail(item.getFile(), holder.thumbnailView, thumbnailSize, thumbnailSize);
                }
                holder.setVisible(R.id.loading_progressbar, false)
                        .setText(R.id.thumbnail_duration, "")
                        .setVisible(R.id.thumbnail_wrong, false);
            }
            holder.setVisible(R.id.thumbnail_edit, false);
        } else {
            holder.setVisible(R.id.loading_progressbar, false);
            // For a row that is not flagged selected, a clip gives the clip-based display, and no
            // clip gives the thumbnail_wrong mark over the loading colour.
            if (item.hasClip()) {
                MediaClip clip = item.getClip();
                holder.setVisible(R.id.thumbnail_wrong, false);
                // Only a disabled video clip is drawn from VideoThumbnailCache using the clip
                // itself; image clips and enabled video clips still load from the item's file
                // through the fetcher.
                if (!item.getClip().isImage() && item.getClip().isDisabled()) {
                    VideoThumbnailCache.getInstance().loadImage(item.getClip(), holder.thumbnailView, thumbnailSize, thumbnailSize);
                } else {
                    if (fetcher != null) {
                        fetcher.loadThumbnail(item.getFile(), holder.thumbnailView, thumbnailSize, thumbnailSize);
                    }
                }
                if (clip.isImage()) {
                    holder.setVisible(R.id.thumbnail_edit, false);
                    holder.setText(R.id.thumbnail_duration, "");
                } else {
                    // Disabled video clips tint the edit icon 0xFFF42F56 and all others opaque
                    // white; both paths set a tint so a recycled icon never keeps the other
                    // colour.
                    if (clip.isDisabled()) {
                        holder.editView.setColorFilter(0xFFF42F56);
                    } else {
                        holder.editView.setColorFilter(0xFFFFFFFF);
                    }
                    holder.setVisible(R.id.thumbnail_edit, true);
                    // The length shown comes from the clip rather than the file, formatted by
                    // TimeFormatUtils.formatPreciseTime.
                    holder.setText(R.id.thumbnail_duration, TimeFormatUtils.formatPreciseTime(clip.getDuration()));
                }
            } else {
                holder.setVisible(R.id.thumbnail_wrong, true)
                        .setText(R.id.thumbnail_duration, "")
                        .setImageResource(R.id.thumbnail_view, R.color.gallery_shopcart_loading_bg);
            }
        }
        // The border is recomputed on every bind, so it changes only once setSelectedPosition has
        // caused the affected rows to rebind.
        holder.setSelectedState(R.id.thumbnail_border, selectedPosition == holder.getAdapterPosition());
        // Delete taps are routed to the adapter's child click listener rather than handled here.
        holder.addOnClickListener(R.id.thumbnail_delete);
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * -1 clears the highlight and rebinds every row. Any other value rebinds that row and the
     * previously highlighted row.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        if (position != -1) {
            // Reselecting the same row skips the old-row notify, so that row is rebound once;
            // moving from 2 to 5 rebinds rows 2 and 5.
            if (oldPosition != -1 && oldPosition != position)
                notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
        } else
            notifyDataSetChanged();
    }

    /**
     * A VideoOrImageFile is first unwrapped into its image or video part, so matching runs against
     * the concrete file. The result is null when that part or the argument is null; otherwise it
     * is the first matching item in list order, or null.
     */
    public <T extends MediaFile> SelectionItem findItemByFile(T file) {
        if (file instanceof VideoOrImageFile) {
            VideoOrImageFile mixedFile = (VideoOrImageFile) file;
            if (mixedFile.isImage()) {
                file = (T) mixedFile.getImageFile();
            } else {
                file = (T) mixedFile.getVideoFile();
            }
        }
        if (file == null) {
            return null;
        }
        SelectionItem item = null;
        for (SelectionItem selectionItem : mData) {
            if (selectionItem.equals(file)) {
                item = selectionItem;
                break;
            }
        }
        return item;
    }

    /**
     * Takes the item out of the cart; the caller refreshes the list.
     */
    public void removeItem(SelectionItem item) {
        // List.remove drops only the first element equal to item.
        mData.remove(item);
    }

    public SelectionItem findItemByKey(String fileKey) {
        if (fileKey == null) {
            return null;
        }
        // Scans from the end, so when two items share a tag the later one is returned.
        for (int i = mData.size() - 1; i >= 0; i--) {
            SelectionItem selectionItem = mData.get(i);
            if (selectionItem == null) {
                return null;
            }

            String uiKey = selectionItem.getTag();
            if (uiKey != null && uiKey.equals(fileKey)) {
                return selectionItem;
            }
        }
        return null;
    }

    /**
     * Unlike findItemByKey, this scans from the front and returns the first item whose tag equals
     * id.
     */
    public SelectionItem findItemById(String id) {
        for (SelectionItem selectionItem : mData) {
            if (selectionItem.getTag().equals(id)) {
                return selectionItem;
            }
        }
        return null;
    }

    /**
     * Returns {non-image count, image count}. A clip decides the type when present, otherwise the
     * file, where only an ImageFile counts as an image; items with neither are not counted.
     * Example: an image clip, a video clip and a clipless ImageFile give {1, 2}.
     */
    public int[] getCounts() {
        int count1 = 0, count2 = 0;
        for (SelectionItem item : mData) {
            if (item.getClip() != null) {
                if (item.getClip().isImage()) {
                    count2 += 1;
                } else {
                    count1 += 1;
                }
            } else {
                MediaFile file = item.getFile();
                if (file != null) {
                    if (file instanceof ImageFile) {
                        count2 += 1;
                    } else {
                        count1 += 1;
                    }
                }
            }
        }
        return new int[]{count1, count2};
    }

    /**
     * Empties mData through clearData and drops the fetcher; because convert checks for null, any
     * later bind skips fetcher loads.
     */
    public void release() {
        clearData();
        fetcher = null;
    }

    public int getDataCount() {
        return mData.size();
    }

    /**
     * Looks up the thumbnail and edit ImageViews once per holder, so convert can hand them to
     * loaders and tint them directly on each bind.
     */
    public static class CartViewHolder extends XBaseViewHolder {
        ImageView thumbnailView;
        ImageView editView;

        public CartViewHolder(View view) {
            super(view);
            thumbnailView = view.findViewById(R.id.thumbnail_view);
            editView = view.findViewById(R.id.thumbnail_edit);
        }
    }
}
