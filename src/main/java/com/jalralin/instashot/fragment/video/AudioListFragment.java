package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Base of the lists of the music screen (albums, the device's music, extracted audio, favourites,
 * recent music, an album's songs, a pack of sound effects): one row per entry with its name and
 * length. A tap on a row goes to onItemClick. It also answers the download and selection calls of
 * mvp.contract.ProgressView, which BaseAudioPresenter makes with the position of a row.
 */
public abstract class AudioListFragment<V, P extends BasePresenter<V>> extends CommonMvpFragment<V, P> {

    protected RecyclerView mRecyclerView;
    protected TextView mEmptyView;
    protected int mSelectedItem = -1;
    private final List<String[]> mRows = new ArrayList<>();
    private final RowAdapter mAdapter = new RowAdapter();

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_audio_list_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.audio_list);
        mEmptyView = view.findViewById(R.id.empty_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract void onItemClick(int position);

    /**
     * A long press on a row; true when it was taken.
     */
    protected boolean onItemLongClick(int position) {
        return false;
    }

    /**
     * Whether the row shows as selected: the row picked last, unless the list selects otherwise.
     */
    protected boolean isRowSelected(int position) {
        return position == mSelectedItem;
    }

    /**
     * Each row is {name, length}.
     */
    protected void setRows(List<String[]> rows) {
        mRows.clear();
        mRows.addAll(rows);
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public int getRowCount() {
        return mRows.size();
    }

    protected void notifyRow(int position) {
        if (position >= 0 && position < mRows.size()) {
            mAdapter.notifyItemChanged(position);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setProgress(int position) {
        notifyRow(position);
    }

    public void setViewType(int viewType) {
    }

    public void setSelectedItem(int position) {
        mSelectedItem = position;
        notifyRow(position);
    }

    public void setSelectedClip(int progress, int position) {
        notifyRow(position);
    }

    public void onClipRemoved(int position) {
        notifyRow(position);
    }

    public int getProgress() {
        return mSelectedItem;
    }

    public void showMessage(int position) {
        notifyRow(position);
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_row_layout, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String[] row = mRows.get(position);
            ((TextView) holder.itemView.findViewById(R.id.music_name_tv)).setText(row[0]);
            ((TextView) holder.itemView.findViewById(R.id.music_duration)).setText(row[1]);
            holder.itemView.setSelected(isRowSelected(position));
            holder.itemView.setOnClickListener(v -> {
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    onItemClick(index);
                }
            });
            holder.itemView.setOnLongClickListener(v -> holder.getAdapterPosition() != RecyclerView.NO_POSITION
                    && onItemLongClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }
}
