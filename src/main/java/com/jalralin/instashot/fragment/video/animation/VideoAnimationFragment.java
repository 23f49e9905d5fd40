package com.jalralin.instashot.fragment.video.animation;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.instashot.entity.VideoAnimationInfo;
import com.jalralin.instashot.fragment.video.VideoMvpFragment;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.VideoAnimationPresenter;
import com.jalralin.mvp.view.StickerEditView;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The in, out and loop animation of a text or sticker ("Key.Selected.Item.Index"): a tab per kind,
 * the animations of that kind (the store's, type 11; in and out types are below 200, loop types
 * from 200) with "None", and the duration slider (steps of 0.1 s). The item previews the kind
 * being edited.
 */
public class VideoAnimationFragment extends VideoMvpFragment<StickerEditView, VideoAnimationPresenter>
        implements StickerEditView {

    private static final int LOOP_TYPE = 200;

    private final TextView[] tabs = new TextView[3];
    private SeekBar durationSeekBar;
    private LinearLayout animationList;
    private final List<VideoAnimationInfo> animations = new ArrayList<>();
    private int currentTab;
    private int currentType;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_animation_layout;
    }

    @Override
    protected VideoAnimationPresenter onCreatePresenter(@NonNull StickerEditView view) {
        return new VideoAnimationPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabs[0] = view.findViewById(R.id.anim_tab_in);
        tabs[1] = view.findViewById(R.id.anim_tab_out);
        tabs[2] = view.findViewById(R.id.anim_tab_loop);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        animationList = view.findViewById(R.id.anim_list);
        durationSeekBar = view.findViewById(R.id.anim_duration_seekbar);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mPresenter.setAnimationDuration(currentTab, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                currentTab = i;
                mPresenter.selectAnimationType(i);
                setStickerIndex(i);
            }
        }
    }

    private void showAnimations() {
        animationList.removeAllViews();
        TextView none = addRow(getString(R.string.none));
        none.setSelected(currentType == 0);
        none.setOnClickListener(v -> {
            mPresenter.resetAnimationType(currentTab);
            currentType = 0;
            showAnimations();
        });
        for (final VideoAnimationInfo info : animations) {
            if ((currentTab == 2) != (info.type >= LOOP_TYPE)) {
                continue;
            }
            String name = info.name != null ? info.name : String.valueOf(info.type);
            // A locked animation is marked as the filter list marks a pro filter.
            TextView row = addRow(info.getUnlockType() != 0 ? name + " " + getString(R.string.pro_item) : name);
            row.setSelected(info.type == currentType);
            row.setOnClickListener(v -> {
                mPresenter.applyAnimation(info, currentTab);
                currentType = info.type;
                showAnimations();
            });
        }
    }

    private TextView addRow(String text) {
        TextView row = new TextView(mContext);
        row.setText(text);
        row.setPadding(24, 0, 24, 0);
        row.setTextColor(ContextCompat.getColorStateList(mContext, R.color.panel_text_color));
        animationList.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return row;
    }

    @Override
    public void requestRender() {
        refresh();
    }

    /**
     * Cancel of the screen around it: the item gets back the animation it had.
     */
    @Override
    public void cancelEditing() {
        mPresenter.cancelEdit(false);
    }

    /**
     * An Apply refused to a non-member: the members-only animations come off the item.
     */
    public void resetAnimation() {
        mPresenter.resetAnimation();
    }

    /**
     * The reset is offered only while some animation is set.
     */
    @Override
    public void setStickerEnabled(boolean hasEffect) {
        if (animationList.getChildCount() > 0) {
            animationList.getChildAt(0).setEnabled(hasEffect);
        }
    }

    /**
     * A frame of the preview was set on the item: redraw.
     */
    @Override
    public void hideStickers() {
        refresh();
    }

    @Override
    public void showStickerInfo(BaseItem baseItem) {
        refresh();
    }

    @Override
    public void setStickerTime(long position) {
        setTimestamp(position);
    }

    /**
     * The kind shown (0 in, 1 out, 2 loop) and its animation type (0 none).
     */
    @Override
    public void updateStickerRange(int currentIndex, int animationType) {
        currentTab = currentIndex;
        currentType = animationType;
        showAnimations();
    }

    @Override
    public void setStickerIndex(int selectedIndex) {
        currentTab = selectedIndex;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == selectedIndex);
        }
    }

    /**
     * The duration slider: progress and max in steps of 0.1 s.
     */
    @Override
    public void setStickerRange(int progress, int max, boolean loop) {
        durationSeekBar.setMax(max);
        durationSeekBar.setProgress(progress);
    }

    @Override
    public void showStickerList(List<StoreElement> list) {
        animations.clear();
        for (StoreElement element : list) {
            if (element instanceof VideoAnimationInfo) {
                animations.add((VideoAnimationInfo) element);
            }
        }
        showAnimations();
    }

    @Override
    public void showStickerPanel() {
        showAnimations();
    }

    /**
     * A loop was chosen, which clears in and out.
     */
    @Override
    public void resetStickers() {
        showAnimations();
    }

    /**
     * 4 for a text, 8 for a sticker; both offer the same animations.
     */
    @Override
    public void setStickerColor(int layoutType) {
        refresh();
    }

    @Override
    public void onLoopAnimationSelected() {
        setStickerIndex(2);
    }
}
