package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.mvp.presenter.AudioMenuPresenter;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The row of the selected audio clip's menu. MENU_ITEM_IDS holds its entries in display order
 * (17 copy, 18 delete, 19 split, 20 volume, 21 fade, 22 beat marks, 23 trim, 24 replace);
 * AudioMenuPresenter builds one enabled flag per entry in this order. A disabled entry is shown
 * dimmed, and its tap still goes to the presenter, which tells the user why it is disabled.
 */
public class AudioSecondaryMenuRv extends RecyclerView {
    public static final int[] MENU_ITEM_IDS = {17, 18, 19, 20, 21, 22, 23, 24};
    private static final int[] TITLES = {R.string.editor_menu_copy, R.string.delete, R.string.editor_menu_split,
            R.string.editor_menu_volume, R.string.fade, R.string.audio_mark_add, R.string.editor_menu_trim,
            R.string.editor_menu_replace};

    private final List<MenuItem> items = new ArrayList<>();
    private AudioMenuPresenter presenter;

    public AudioSecondaryMenuRv(@NonNull Context context) {
        this(context, null);
    }

    public AudioSecondaryMenuRv(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < MENU_ITEM_IDS.length; i++) {
            items.add(new MenuItem(MENU_ITEM_IDS[i], 0, TITLES[i]));
        }
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView entry = new TextView(parent.getContext(), null, 0, R.style.EditorMenuItem);
                entry.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                return new ViewHolder(entry) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                MenuItem item = items.get(position);
                ((TextView) holder.itemView).setText(item.getTitleRes());
                holder.itemView.setAlpha(item.isEnabled() ? 1f : 0.4f);
                holder.itemView.setOnClickListener(v -> presenter.onAudioMenuClick(item));
            }

            @Override
            public int getItemCount() {
                return presenter != null ? items.size() : 0;
            }
        });
    }

    /**
     * The playhead stopped at positionUs: split is enabled while it lies on the selected clip.
     */
    public void setPosition(long positionUs) {
        setMenuStates(presenter, presenter.getMenuStates(positionUs));
    }

    /**
     * Shows the entries, each enabled by its flag in states, with their taps going to presenter.
     */
    public void setMenuStates(AudioMenuPresenter presenter, List<Boolean> states) {
        this.presenter = presenter;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setEnabled(states.get(i));
        }
        getAdapter().notifyDataSetChanged();
    }
}
