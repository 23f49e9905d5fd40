/*
 * Lists transitions with at most one highlighted row, tracked by selectedPosition, where -1 means
 * none. Changing the selection or the selectable flag rebinds every row, since both the old and
 * the new highlighted row must be redrawn.
 */
package com.jalralin.instashot.transition.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.videoengine.MediaClipInfo;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The transitions of the transition packs, each with its name and a PRO mark when locked. When
 * selectable, the chosen one is highlighted.
 */
public class VideoTransitionAdapter extends BaseQuickAdapter<MediaClipInfo, BaseViewHolder> {
    private final Context context;
    private boolean selectable = true;
    /**
     * -1 means nothing is chosen; an index past the end of the list is tolerated by
     * getSelectedItem.
     */
    private int selectedPosition = -1;

    public VideoTransitionAdapter(Context context) {
        super(R.layout.item_transition_layout, null);
        this.context = context;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** The chosen transition, or null. */
    public MediaClipInfo getSelectedItem() {
        // With position 5 and 3 items this returns null. The selection is returned even when
        // selectable is false, since that flag only affects the highlight.
        return selectedPosition >= 0 && selectedPosition < getData().size() ? getData().get(selectedPosition) : null;
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaClipInfo item) {
        // Falls back to the numeric id when there is no name; a non-zero lock type appends the
        // pro_item text after a space.
        String name = item.getName() != null ? item.getName() : String.valueOf(item.getId());
        if (item.getLockType() != 0) {
            name += " " + context.getString(R.string.pro_item);
        }
        helper.setText(R.id.transition_name, name);
        // The highlight follows the position, not the item, so after new data the caller has to
        // set the position again.
        boolean selected = selectable && helper.getAdapterPosition() == selectedPosition;
        helper.setBackgroundColor(R.id.transition_name, context.getResources().getColor(
                selected ? R.color.edit_item_selected_color : R.color.edit_item_color));
    }
}
