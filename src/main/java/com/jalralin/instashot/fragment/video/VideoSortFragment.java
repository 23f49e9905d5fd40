package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoSortPresenter;
import com.jalralin.mvp.view.MediaSelectView;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Puts the clips in another order: the clips are listed in a row and one is dragged to its new
 * place (a long press starts the drag); a tap previews a clip. Apply and Back close the screen.
 */
public class VideoSortFragment extends VideoMvpFragment<MediaSelectView, VideoSortPresenter>
        implements MediaSelectView {

    private RecyclerView clipList;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private final ClipAdapter adapter = new ClipAdapter();

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_sort_layout;
    }

    @Override
    protected VideoSortPresenter onCreatePresenter(@NonNull MediaSelectView view) {
        return new VideoSortPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoSortFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        clipList = view.findViewById(R.id.sort_clip_list);
        currentTimeText = view.findViewById(R.id.sort_current_time);
        totalTimeText = view.findViewById(R.id.sort_total_time);
        clipList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        clipList.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                                  @NonNull RecyclerView.ViewHolder to) {
                moveItem(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(clipList);
        view.findViewById(R.id.sort_apply).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A clip dragged from one place to another.
     */
    public void moveItem(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) {
            return;
        }
        mPresenter.moveClip(fromIndex, toIndex);
        adapter.notifyItemMoved(fromIndex, toIndex);
        // The presenter's chosen clip is the one moved, where Apply and Back leave the editor.
        adapter.selected = toIndex;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sort_apply) {
            mPresenter.hasRestorableWorkspace();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        mPresenter.hasRestorableWorkspace();
        return true;
    }

    @Override
    public void showClips(List<MediaClip> clips, int selectedIndex) {
        adapter.setClips(clips, selectedIndex);
    }

    @Override
    public void showMediaClips(List<VideoClip2> clipList, int currentClipIndex) {
        adapter.setClips(clipList, currentClipIndex);
    }

    /**
     * Called after each move of a drag, which moveItem has shown; a full refresh would end the drag.
     */
    @Override
    public void refreshClips() {
    }

    /** A clip tapped in the row: the row marks it, and the editor's strip goes to its start. */
    @Override
    public void selectItem(int index) {
        adapter.select(index);
        updateItemTime(index, 0);
    }

    @Override
    public void highlightClip(int index) {
        adapter.select(index);
    }

    @Override
    public void setMediaIndex(int index) {
        adapter.select(index);
    }

    @Override
    public void setTabIndex(int index) {
    }

    @Override
    public void removeMedia(int index) {
        adapter.notifyItemRemoved(index);
    }

    @Override
    public int getMediaCount() {
        return adapter.getItemCount();
    }

    @Override
    public void stopScrolling() {
        clipList.stopScroll();
    }

    @Override
    public int getFocusedClipIndex() {
        return adapter.selected;
    }

    /** The row of clips shows the clip, and the editor's strip the time in it. */
    @Override
    public void scrollToClip(int index, long timeUs) {
        if (index >= 0 && index < adapter.getItemCount()) {
            clipList.scrollToPosition(index);
        }
        updateItemTime(index, timeUs);
    }

    @Override
    public void updateCurrentTimeText(String text) {
        currentTimeText.setText(text);
    }

    @Override
    public void updateTotalTimeText(String text) {
        totalTimeText.setText(text);
    }

    /**
     * One text cell per clip, naming its file; the chosen one is marked selected.
     */
    private class ClipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<? extends VideoClip2> clips = new ArrayList<>();
        private int selected = -1;

        void setClips(List<? extends VideoClip2> clips, int selected) {
            this.clips = clips != null ? clips : new ArrayList<>();
            this.selected = selected;
            notifyDataSetChanged();
        }

        void select(int index) {
            selected = index;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView cell = new TextView(parent.getContext());
            cell.setPadding(16, 16, 16, 16);
            cell.setTextColor(ContextCompat.getColorStateList(mContext, R.color.panel_text_color));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView cell = (TextView) holder.itemView;
            cell.setText(clips.get(position).getFileName());
            cell.setSelected(position == selected);
            cell.setOnClickListener(v -> mPresenter.selectPosition(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return clips.size();
        }
    }
}
