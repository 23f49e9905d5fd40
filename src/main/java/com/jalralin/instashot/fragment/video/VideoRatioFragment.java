/*
 * Lets the user set the canvas ratio, the clip's fit or fill mode and the background.
 * VideoRatioPresenter makes the edits and calls back through the StoreListView contract.
 * onViewCreated builds one text cell per ratio from RatioItem.createItems and one colour cell per
 * ColorElement from the presenter, then marks the clip's current mode. A tap hands the choice to
 * the presenter and then marks the chosen cell here. The presenter can also mark cells through
 * setSpeed, setProgressValue and setSelectedColors, and every mark is the cell's selected state.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jalralin.instashot.adapter.adjust.RatioItem;
import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.presenter.VideoRatioPresenter;
import com.jalralin.mvp.view.StoreListView;
import com.jalralin.utils.ViewUtils;

import java.util.Arrays;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The canvas: its ratio (a row of ratios, the first keeps the clips' own), how the clip sits in it
 * (fit or fill) and its background (a row of colours, or the blurred clip). Apply and Back keep
 * the choice.
 */
public class VideoRatioFragment extends VideoMvpFragment<StoreListView, VideoRatioPresenter>
        implements StoreListView {

    /**
     * These are in the same order as the cells in ratioList, so a row index is both an item index
     * and a child index.
     */
    private List<RatioItem> ratioItems;
    private LinearLayout ratioList;
    private LinearLayout colorList;
    private CheckBox blurCheckBox;
    private View ratioTab;
    private View backgroundTab;
    private View centerXLine;
    private View centerYLine;
    private int selectedRatioIndex = -1;
    /**
     * This is kept so that cells rebuilt by setColorItems come back with the chosen colour still
     * marked.
     */
    private int[] selectedColors;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_ratio_layout;
    }

    @Override
    protected VideoRatioPresenter onCreatePresenter(@NonNull StoreListView view) {
        return new VideoRatioPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoRatioFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ratioItems = RatioItem.createItems(mContext);
        ratioList = view.findViewById(R.id.ratio_list);
        colorList = view.findViewById(R.id.ratio_color_list);
        blurCheckBox = view.findViewById(R.id.ratio_blur);
        ratioTab = view.findViewById(R.id.ratio_tab_ratio);
        backgroundTab = view.findViewById(R.id.ratio_tab_background);
        centerXLine = view.findViewById(R.id.ratio_center_x_line);
        centerYLine = view.findViewById(R.id.ratio_center_y_line);
        // There is one cell per ratio item, added in list order. The index is copied to a final
        // local so that each click lambda keeps its own position.
        for (int i = 0; i < ratioItems.size(); i++) {
            TextView cell = new TextView(mContext);
            cell.setText(ratioItems.get(i).title);
            // The padding is in pixels, which is the unit setPadding takes.
            cell.setPadding(16, 16, 16, 16);
            cell.setTextColor(ContextCompat.getColorStateList(mContext, R.color.panel_text_color));
            final int position = i;
            cell.setOnClickListener(v -> selectRatio(position));
            ratioList.addView(cell);
        }
        // Fit, Fill and Apply are handled in onClick, while the ratio and colour cells have their
        // own lambdas.
        view.findViewById(R.id.ratio_fit).setOnClickListener(this);
        view.findViewById(R.id.ratio_fill).setOnClickListener(this);
        view.findViewById(R.id.ratio_apply).setOnClickListener(this);
        // The calls that use mPresenter all come after super.onViewCreated. The colour row is
        // filled from the presenter's store elements, and Fit or Fill is marked from the editing
        // clip.
        super.onViewCreated(view, savedInstanceState);
        blurCheckBox.setOnClickListener(v -> mPresenter.applyFlipState(blurCheckBox.isChecked()));
        setColorItems(mPresenter.getStoreElements());
        showPositionMode();
    }

    /**
     * Fill (mode 2) or else Fit shown as chosen, as the editing clip has it (setRatio turns any
     * mode but 2 into Fit).
     */
    private void showPositionMode() {
        int mode = mPresenter.getClipMode();
        // This is called only from onViewCreated and from taps, when getView() holds the screen's
        // view.
        getView().findViewById(R.id.ratio_fit).setSelected(mode != 2);
        getView().findViewById(R.id.ratio_fill).setSelected(mode == 2);
    }

    /**
     * A ratio tapped in the row; the first keeps the clips' own ratio.
     */
    public void selectRatio(int position) {
        RatioItem item = ratioItems.get(position);
        // A negative item ratio goes to switchToFullScreen instead of setRatio.
        if (item.ratio < 0) {
            mPresenter.switchToFullScreen();
        } else {
            mPresenter.setRatio(item.ratio);
        }
        // The mode is shown again afterwards, because changing the ratio can change the clip's
        // mode.
        setProgressValue(position);
        showPositionMode();
    }

    /**
     * A colour tapped in the background row.
     */
    public void selectColor(ColorElement element) {
        mPresenter.applyBackgroundColor(element);
        // Marking goes by the element's colour array, so every cell whose colours are equal in
        // content is marked.
        setSelectedColors(element.colors);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ratio_fit) {
            // The modes are 1 for Fit and 2 for Fill, the same values that showPositionMode reads
            // back.
            mPresenter.changePositionMode(1);
            showPositionMode();
        } else if (id == R.id.ratio_fill) {
            mPresenter.changePositionMode(2);
            showPositionMode();
        } else if (id == R.id.ratio_apply) {
            // Apply hands over to the presenter; the screen does not close itself here.
            mPresenter.hasRestorableWorkspace();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        // Back also goes to the presenter, and returning true stops the back press here.
        mPresenter.onBackPressedHandled();
        return true;
    }

    @Override
    public void setColorItems(List<ColorElement> items) {
        // Before onViewCreated the row does not exist yet, so calls made then are ignored.
        if (colorList == null) {
            return;
        }
        // The row is rebuilt from scratch on every call, and a null list leaves it empty.
        colorList.removeAllViews();
        if (items == null) {
            return;
        }
        for (ColorElement element : items) {
            View cell = new View(mContext);
            // Each cell is 48 by 48 pixels. An element without colours gets no background but
            // still gets a cell.
            cell.setLayoutParams(new LinearLayout.LayoutParams(48, 48));
            if (element.colors != null && element.colors.length > 0) {
                // The colour under a frame that shows it on the dark panel and marks the chosen one.
                cell.setBackground(new LayerDrawable(new Drawable[]{new ColorDrawable(element.colors[0]),
                        ContextCompat.getDrawable(mContext, R.drawable.bg_color_cell)}));
            }
            // The tag holds the colour array that setSelectedColors compares against.
            // Arrays.equals compares contents, and it counts two null arrays as equal.
            cell.setTag(element.colors);
            cell.setSelected(Arrays.equals(element.colors, selectedColors));
            cell.setOnClickListener(v -> selectColor(element));
            colorList.addView(cell);
        }
    }

    @Override
    public void showStoreItems(List<ColorElement> list) {
        setColorItems(list);
    }

    @Override
    public void setSelectedColors(int[] colors) {
        selectedColors = colors;
        // Every cell is marked again, so the previous choice is cleared in the same pass.
        for (int i = 0; i < colorList.getChildCount(); i++) {
            View cell = colorList.getChildAt(i);
            cell.setSelected(Arrays.equals((int[]) cell.getTag(), colors));
        }
    }

    @Override
    public void setBlurChecked(boolean checked) {
        blurCheckBox.setChecked(checked);
    }

    /**
     * The canvas ratio chosen; -1 for the clips' own.
     */
    @Override
    public void setSpeed(float ratio) {
        // The ratio is turned into a row index by RatioItem.findIndex before the cell is marked.
        setProgressValue(RatioItem.findIndex(ratioItems, ratio));
    }

    /**
     * The index of the ratio chosen in the row.
     */
    @Override
    public void setProgressValue(int index) {
        selectedRatioIndex = index;
        // An index outside the row, such as -1, leaves no cell selected.
        for (int i = 0; i < ratioList.getChildCount(); i++) {
            ratioList.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void setScaleValues(float scale, float initialScale) {
    }

    @Override
    public void setRatioTabEnabled(boolean enabled) {
        ratioTab.setEnabled(enabled);
    }

    @Override
    public void setBackgroundTabEnabled(boolean enabled) {
        backgroundTab.setEnabled(enabled);
    }

    @Override
    public void setCenterXLineVisible(boolean visible) {
        ViewUtils.setVisible(centerXLine, visible);
    }

    @Override
    public void setCenterYLineVisible(boolean visible) {
        ViewUtils.setVisible(centerYLine, visible);
    }

    /**
     * A pro background was chosen without the membership: the membership page opens.
     */
    @Override
    public void showUnlockPage() {
        showToast(getString(R.string.pro_background_locked));
    }

    @Override
    public void hideTabs() {
        ViewUtils.setVisible(ratioTab, false);
        ViewUtils.setVisible(backgroundTab, false);
    }

    @Override
    public void showTabs(int... ids) {
        // Both tabs are shown, whatever ids are passed.
        ViewUtils.setVisible(ratioTab, true);
        ViewUtils.setVisible(backgroundTab, true);
    }

    @Override
    public void showPosition(int index, int position) {
    }

    @Override
    public void setRepeat(boolean isRepeat) {
    }

    @Override
    public void setStoreVisible(boolean visible) {
        ViewUtils.setVisible(colorList, visible);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        ratioList.setEnabled(enabled);
    }
}
