package com.jalralin.instashot.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.instashot.adapter.adjust.DraftItem;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The drafts of the home screen: cover, title and a delete button; in edit mode the delete button
 * gives way to the selection mark. Taps on the cover and the delete button go to the item child
 * click listener.
 */
public class DraftListAdapter extends XBaseAdapter<DraftItem> {

    private FetcherWrapper fetcherWrapper;

    public DraftListAdapter(Context context) {
        super(context);
    }

    public void setFetcherWrapper(FetcherWrapper fetcherWrapper) {
        this.fetcherWrapper = fetcherWrapper;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_draft_layout;
    }

    @Override
    protected void convert(XBaseViewHolder holder, DraftItem item) {
        holder.setText(R.id.tv_title, item.meta.title);
        holder.setGone(R.id.iv_delete, !item.editMode);
        holder.setGone(R.id.iv_select, item.editMode);
        holder.setImageResource(R.id.iv_select, item.selected
                ? R.drawable.draft_icon_selected : R.drawable.draft_icon_unselected);
        holder.addOnClickListener(R.id.iv_cover, R.id.iv_delete);
        holder.addOnLongClickListener(R.id.iv_cover);

        ImageView cover = holder.getView(R.id.iv_cover);
        if (fetcherWrapper != null && !TextUtils.isEmpty(item.meta.cover)) {
            fetcherWrapper.loadThumbnailByPath(item.meta.cover, cover);
        } else {
            cover.setImageDrawable(null);
        }
    }
}
