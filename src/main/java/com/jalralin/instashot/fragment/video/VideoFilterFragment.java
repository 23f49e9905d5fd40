/*
 * Lets the user pick a lookup filter with a strength and set adjustment values, all read from and
 * written to the presenter's current FilterProperty. Store packs of type 2 expand into
 * filterInfos, with a parallel lookupPaths list, and the filter list shows them one row below an
 * "Original" row. Adjust rows map through ADJUST_IDS to FilterAdjuster ids, and toProgress, minOf
 * and maxOf convert between property values and integer bar steps. Bar moves are sent to the
 * presenter as step differences, and refresh re-reads the property after the presenter changes it.
 * The store listener lives from onViewCreated to onDestroyView, and a RemoveProEvent from the
 * store's filter page has the presenter drop the pro filter.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.event.RemoveProEvent;
import com.jalralin.instashot.adapter.adjust.AdjustItem;
import com.jalralin.instashot.filter.FilterAdjuster;
import com.jalralin.instashot.filter.FilterInfoUtils;
import com.jalralin.instashot.filter.model.FilterInfo;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.store.element.FilterStoreElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.fragment.StoreFilterDetailFragment;
import com.jalralin.mvp.presenter.VideoFilterPresenter;
import com.jalralin.mvp.view.FilterEditView;
import com.jalralin.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.model.FilterProperty;
import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Filter and adjust one clip ("Key.Selected.Clip.Index"). The Filter tab lists "Original" and the
 * filters of the store's filter packs (type 2) with a strength bar; the Adjust tab lists the
 * adjustments, each set with one bar. Apply keeps the filter on the clip, Apply to all copies it
 * to every clip; a pro filter opens the store's filter page first and the screen stays open.
 */
public class VideoFilterFragment extends VideoMvpFragment<FilterEditView, VideoFilterPresenter>
        implements FilterEditView, StoreDataListener {

    /** FilterAdjuster id of each row of AdjustItem.createAdjustItems; -1 is the tint colour. */
    private static final int[] ADJUST_IDS = {FilterAdjuster.BRIGHTNESS, FilterAdjuster.CONTRAST,
            FilterAdjuster.WARMTH, FilterAdjuster.GREEN, FilterAdjuster.SATURATION, FilterAdjuster.FADE,
            FilterAdjuster.HIGHLIGHTS, FilterAdjuster.SHADOWS, -1, FilterAdjuster.HUE,
            FilterAdjuster.VIGNETTE, FilterAdjuster.SHARPEN, FilterAdjuster.GRAIN};
    /** Tint colours of the colour row; bar position 0 is no tint. */
    private static final int[] TINT_COLORS = {0xFFFF5A5A, 0xFFFFB347, 0xFFFFF05A, 0xFF6BE07A,
            0xFF5AC8FF, 0xFF5A6BFF, 0xFFB45AFF};

    private TextView filterTab;
    private TextView adjustTab;
    private View filterPanel;
    private View adjustPanel;
    /**
     * Receives the bitmap of showFilterPreview.
     */
    private ImageView previewView;
    private SeekBar strengthSeekBar;
    private SeekBar adjustSeekBar;
    /**
     * Visible only while setFilterLoading was last called with true.
     */
    private View applyAllButton;
    /**
     * Row 0 is Original; row i stands for filterInfos[i - 1].
     */
    private NameListAdapter filterAdapter;
    private NameListAdapter adjustAdapter;
    /**
     * Kept index for index with lookupPaths; loadFilters fills both together, and onFilterClick
     * reads both at the same index.
     */
    private final List<FilterInfo> filterInfos = new ArrayList<>();
    /** The lookup file of each filter of filterInfos: the file of its pack. */
    private final List<String> lookupPaths = new ArrayList<>();
    /**
     * 0 is the Filter tab, 1 the Adjust tab; setFilterTab stores it and getSelectedTab returns it.
     */
    private int selectedTab;
    /**
     * Index into ADJUST_IDS of the selected adjust row, which onAdjustProgress uses to know which
     * value a bar move changes.
     */
    private int adjustRow;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_filter_layout;
    }

    @Override
    protected VideoFilterPresenter onCreatePresenter(@NonNull FilterEditView view) {
        return new VideoFilterPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoFilterFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        filterTab = view.findViewById(R.id.filter_tab);
        adjustTab = view.findViewById(R.id.adjust_tab);
        filterPanel = view.findViewById(R.id.filter_panel);
        adjustPanel = view.findViewById(R.id.adjust_panel);
        previewView = view.findViewById(R.id.filter_preview);
        strengthSeekBar = view.findViewById(R.id.filter_strength_seekbar);
        adjustSeekBar = view.findViewById(R.id.adjust_seekbar);
        applyAllButton = view.findViewById(R.id.filter_apply_all);

        filterAdapter = new NameListAdapter(this::onFilterClick);
        RecyclerView filterList = view.findViewById(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);
        adjustAdapter = new NameListAdapter(this::onAdjustClick);
        RecyclerView adjustList = view.findViewById(R.id.adjust_list);
        adjustList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        adjustList.setAdapter(adjustAdapter);
        // Row names come in createAdjustItems order; the row index is also used to index
        // ADJUST_IDS, so both lists must keep the same order and length.
        List<String> adjustNames = new ArrayList<>();
        for (AdjustItem item : AdjustItem.createAdjustItems(mContext)) {
            adjustNames.add(getString(item.titleRes));
        }
        adjustAdapter.setNames(adjustNames);

        filterTab.setOnClickListener(v -> setFilterTab(0));
        adjustTab.setOnClickListener(v -> setFilterTab(1));
        // Apply goes through the same handleBackPress as Back, so both keep the filter or show the
        // pro prompt alike.
        view.findViewById(R.id.filter_apply).setOnClickListener(v -> mPresenter.handleBackPress());
        applyAllButton.setOnClickListener(v -> mPresenter.applyAndClose());
        view.findViewById(R.id.filter_reset).setOnClickListener(v -> mPresenter.resetFilter());
        // The presenter's compare mode is on only while the button is held; returning true keeps
        // the touch stream so the UP or CANCEL that ends it arrives.
        view.findViewById(R.id.filter_compare).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPresenter.setCompareMode(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mPresenter.setCompareMode(false);
            }
            return true;
        });
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // There is no fromUser check, so updateFilterViews' setProgress also lands here
                // and writes the rounded value back. For example, an alpha of 0.754 shows as 75
                // and is stored as 0.75, and the player refreshes.
                mPresenter.getCurrentFilter().setAlpha(progress / 100.0f);
                mPresenter.refreshPlayer();
            }
        });
        adjustSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a move of the bar sets the row's value; onAdjustClick's setMax and setProgress show it.
                if (fromUser) {
                    onAdjustProgress(progress);
                }
            }
        });

        // The listener is added before the current elements are read, so packs that finish loading
        // later still reach onStoreElementsLoaded.
        OnlineStoreClient.getInstance().addListener(this);
        loadFilters(OnlineStoreClient.getInstance().getElements(2));
        // Panels are set from selectedTab, which is 0 unless setFilterIndex has already changed
        // it.
        setFilterTab(selectedTab);
        super.onViewCreated(view, savedInstanceState);
        // Run after super because it reads the presenter's current filter.
        updateFilterViews();
        // Starts on the first adjust row, so the adjust bar shows a real value before any row is
        // tapped.
        onAdjustClick(0);
    }

    @Override
    public void onDestroyView() {
        // Removed here so store callbacks stop reaching this screen once its views are gone.
        OnlineStoreClient.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public boolean interceptBackPressed() {
        // The presenter closes the screen itself once the filter may be kept.
        mPresenter.handleBackPress();
        return true;
    }

    @Override
    public void onStoreElementsLoaded(int type, List<StoreElement> elements) {
        // Only filter packs matter, and a load arriving while the screen has no view is ignored.
        if (type == 2 && getView() != null) {
            loadFilters(elements);
            updateFilterViews();
        }
    }

    private void loadFilters(List<StoreElement> elements) {
        filterInfos.clear();
        lookupPaths.clear();
        for (StoreElement element : elements) {
            if (element instanceof FilterStoreElement) {
                // collectFilterInfos takes a list; passing one pack at a time lets every filter it
                // yields be paired with that pack's file path.
                List<StoreElement> pack = new ArrayList<>();
                pack.add(element);
                for (FilterInfo info : FilterInfoUtils.collectFilterInfos(pack)) {
                    filterInfos.add(info);
                    lookupPaths.add(element.getFilePath());
                }
                // A free pack's lookup file is fetched here; a pro pack's on the store's filter page.
                if (element.getUnlockType() == 0 && !element.isAvailable()) {
                    OnlineStoreClient.getInstance().download(element);
                }
            }
        }
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.original));
        for (FilterInfo info : filterInfos) {
            // A filter whose getCount() is nonzero gets the pro_item label after its name.
            names.add(info.getCount() != 0 ? info.getName() + " " + getString(R.string.pro_item) : info.getName());
        }
        filterAdapter.setNames(names);
    }

    private void onFilterClick(int position) {
        if (position == 0) {
            // Original is sent as filter id 0 with no lookup file.
            mPresenter.applyLookup(0, null);
        } else {
            FilterInfo info = filterInfos.get(position - 1);
            // The row is one past the list index, because row 0 is Original.
            mPresenter.applyLookup(info.getFilterId(), lookupPaths.get(position - 1));
        }
        // Re-reads the property the presenter just changed, so the selection and strength bar
        // match it.
        updateFilterViews();
    }

    /** Shows the clip's filter as selected and its strength. */
    private void updateFilterViews() {
        FilterProperty property = mPresenter.getCurrentFilter();
        int position = FilterInfoUtils.findFilterInfoPosition(filterInfos, property.getEffectType());
        // The +1 turns a list index into its row; if the lookup returns -1, row 0, Original, is
        // selected.
        filterAdapter.setSelected(position + 1);
        // An alpha of 0.6 shows as 60.
        strengthSeekBar.setProgress(Math.round(property.getAlpha() * 100));
    }

    private void onAdjustClick(int row) {
        adjustRow = row;
        adjustAdapter.setSelected(row);
        // row must lie within ADJUST_IDS, which has 13 entries.
        int id = ADJUST_IDS[row];
        FilterProperty property = mPresenter.getCurrentFilter();
        if (id == -1) {
            // Positions 0 to 7: 0 is no tint, and position i stands for TINT_COLORS[i - 1].
            adjustSeekBar.setMax(TINT_COLORS.length);
            // A tint colour that is not in the table shows as position 0.
            adjustSeekBar.setProgress(tintPosition(property.getShadowsTintColor()));
        } else {
            // The bar's max is the top value in steps: brightness, from -1 to 1, gives (1 - (-1))
            // * 100 = 200, and hue, from -180 to 180, gives 360.
            adjustSeekBar.setMax(toProgress(id, maxOf(id)));
            // A brightness of 0.25 shows as round((0.25 + 1) * 100) = 125.
            adjustSeekBar.setProgress(toProgress(id, valueOf(property, id)));
        }
    }

    private void onAdjustProgress(int progress) {
        int id = ADJUST_IDS[adjustRow];
        if (id == -1) {
            // Position 3 picks TINT_COLORS[2].
            int color = progress == 0 ? 0 : TINT_COLORS[progress - 1];
            mPresenter.setFilterType(color);
            mPresenter.setFilterOption(color);
        } else {
            // The presenter takes a change rather than a value: with the current value at 125 and
            // the bar at 140, adjustFilterValue gets +15. Nothing is sent when they are equal.
            int current = toProgress(id, valueOf(mPresenter.getCurrentFilter(), id));
            if (progress != current) {
                mPresenter.adjustFilterValue(id, progress - current);
            }
        }
    }

    /**
     * Returns the 1-based position of color in the table, or 0 when the table does not hold it.
     */
    private static int tintPosition(int color) {
        for (int i = 0; i < TINT_COLORS.length; i++) {
            if (TINT_COLORS[i] == color) {
                return i + 1;
            }
        }
        return 0;
    }

    /** FilterAdjuster steps hundredths (degrees for hue) from the lowest value. */
    private static int toProgress(int id, float value) {
        // Hue is stepped in whole degrees; every other value in hundredths, rounded to the nearest
        // step.
        float scale = id == FilterAdjuster.HUE ? 1.0f : 100.0f;
        return Math.round((value - minOf(id)) * scale);
    }

    /**
     * Lowest value per id: brightness and warmth start at -1, hue at -180, everything else at 0.
     */
    private static float minOf(int id) {
        switch (id) {
            case FilterAdjuster.BRIGHTNESS:
            case FilterAdjuster.WARMTH:
                return -1.0f;
            case FilterAdjuster.HUE:
                return -180.0f;
            default:
                return 0.0f;
        }
    }

    /**
     * Highest value per id; with minOf, contrast runs from 0 to 2 (200 steps) and fade from 0 to 1
     * (100 steps).
     */
    private static float maxOf(int id) {
        switch (id) {
            case FilterAdjuster.CONTRAST:
            case FilterAdjuster.SATURATION:
            case FilterAdjuster.GREEN:
            case FilterAdjuster.HIGHLIGHTS:
            case FilterAdjuster.SHADOWS:
                return 2.0f;
            case FilterAdjuster.HUE:
                return 180.0f;
            default:
                return 1.0f;
        }
    }

    /**
     * Callers handle the tint row (-1) before calling this, so it is never asked for it; SHARPEN
     * and any id not listed fall to getSharpen.
     */
    private static float valueOf(FilterProperty property, int id) {
        switch (id) {
            case FilterAdjuster.BRIGHTNESS:
                return property.getBrightness();
            case FilterAdjuster.CONTRAST:
                return property.getContrast();
            case FilterAdjuster.SATURATION:
                return property.getSaturation();
            case FilterAdjuster.HUE:
                return property.getHue();
            case FilterAdjuster.WARMTH:
                return property.getWarmth();
            case FilterAdjuster.GREEN:
                return property.getGreen();
            case FilterAdjuster.FADE:
                return property.getFade();
            case FilterAdjuster.HIGHLIGHTS:
                return property.getHighlights();
            case FilterAdjuster.SHADOWS:
                return property.getShadows();
            case FilterAdjuster.VIGNETTE:
                return property.getVignette();
            case FilterAdjuster.GRAIN:
                return property.getGrain();
            default:
                return property.getSharpen();
        }
    }

    // ---- FilterEditView ----

    @Override
    public void setFilterTab(int index) {
        selectedTab = index;
        // Only 0 and 1 show a panel; any other index hides both and selects neither tab.
        filterPanel.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        adjustPanel.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        filterTab.setSelected(index == 0);
        adjustTab.setSelected(index == 1);
    }

    /** Restores the tab that was open before the screen was recreated. */
    @Override
    public void setFilterIndex(int index) {
        setFilterTab(index);
    }

    /**
     * The presenter's prompt before closing with a pro filter: the store's filter page, whose
     * "Remove pro items" answers with a RemoveProEvent.
     */
    @Override
    public void hideFilterPreview() {
        // Posted as a sticky event, which EventBus keeps for subscribers that register after the
        // post.
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(StoreFilterDetailFragment.class, null, true, true));
    }

    @Subscribe
    public void onEvent(RemoveProEvent event) {
        // The event is skipped when there is no presenter to act on it.
        if (mPresenter != null) {
            mPresenter.removeProFilter();
        }
    }

    @Override
    public int getSelectedTab() {
        return selectedTab;
    }

    /** True when the project has more than one clip: Apply to all is offered. */
    @Override
    public void setFilterLoading(boolean loading) {
        applyAllButton.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The filter on the clip; Original or a filter no pack lists is a free one of no pack, so Back
     * and Apply close the screen on it too.
     */
    @Override
    public FilterInfo getFilterInfo() {
        FilterInfo info = FilterInfoUtils.findFilterInfo(filterInfos, mPresenter.getCurrentFilter().getEffectType());
        // findFilterInfo can yield null; callers then get a new FilterInfo instead of null.
        return info != null ? info : new FilterInfo();
    }

    @Override
    public void showFilterPreview(FilterProperty info, Bitmap bitmap, String key) {
        // Only the bitmap is used; the property and key are ignored here.
        previewView.setImageBitmap(bitmap);
    }

    @Override
    public void refresh() {
        // Null checks cover a refresh that comes before onViewCreated has made the adapters or the
        // presenter exists.
        super.refresh();
        if (filterAdapter != null && mPresenter != null) {
            updateFilterViews();
            // Reloads the bar of the row already selected, so it shows that row's value from the
            // new property.
            onAdjustClick(adjustRow);
        }
    }

    /**
     * Empty touch callbacks, so the strength and adjust bars only need to override
     * onProgressChanged.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
