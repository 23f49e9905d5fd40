/*
 * Shows a list of names, marks the selected row by its background and reports taps by position to
 * the consumer. A tap does not change the mark; the caller has to call setSelected. Both setNames
 * and setSelected redraw every row. An optional touch listener sees raw press and release events
 * per row.
 */
package com.jalralin.instashot.fragment.video;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * A row of named items (filters, adjustments, effects); a tap reports the position, and the
 * selected item is highlighted.
 */
class NameListAdapter extends RecyclerView.Adapter<NameListAdapter.Holder> {
    /**
     * The adapter's own copy: setNames clears and refills it, so later changes to the caller's
     * list are not seen.
     */
    private final List<String> names = new ArrayList<>();
    private final Consumer<Integer> onClick;
    /**
     * -1 marks no row, because no position equals it.
     */
    private int selected = -1;
    /**
     * Read when a row is bound, so a listener set later reaches only rows bound after that.
     */
    private ItemTouchListener touchListener;

    /** Press and release on an item, e.g. to hold an effect while the video plays. */
    interface ItemTouchListener {
        boolean onItemTouch(int position, MotionEvent event);
    }

    void setItemTouchListener(ItemTouchListener listener) {
        touchListener = listener;
    }

    NameListAdapter(Consumer<Integer> onClick) {
        this.onClick = onClick;
    }

    void setNames(List<String> list) {
        names.clear();
        names.addAll(list);
        notifyDataSetChanged();
    }

    void setSelected(int position) {
        // Both the old and the new selected rows change, so every row is redrawn.
        selected = position;
        notifyDataSetChanged();
    }

    int getSelected() {
        return selected;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_edit_list_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(names.get(position));
        holder.name.setBackgroundResource(position == selected ? R.color.edit_item_selected_color : R.color.edit_item_color);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not at bind time, since rows may have moved;
            // NO_POSITION during a layout change makes the tap do nothing.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                onClick.accept(adapterPosition);
            }
        });
        // Setting null clears a listener left on a recycled view. If the listener returns true it
        // consumes the event, and the view's click then does not fire.
        holder.itemView.setOnTouchListener(touchListener == null ? null : (v, event) -> {
            int adapterPosition = holder.getAdapterPosition();
            // Without a valid position false is returned, so the event goes on to the view.
            return adapterPosition != RecyclerView.NO_POSITION && touchListener.onItemTouch(adapterPosition, event);
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_name);
        }
    }
}
