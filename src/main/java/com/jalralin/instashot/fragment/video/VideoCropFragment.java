/*
 * Lets the user crop a clip in a CropFrameView that draws the shared CropArea. Its rect holds the
 * crop as fractions 0..1 of the frame, and its ratio is 0 or less for a free crop. Ratio cells set
 * a centred rectangle; with a free ratio, touches on the frame move one edge. The presenter sends
 * the crop in pixels and the frame size through setCropBounds, and reads the fractions back
 * through getCropInfo. Apply calls the presenter and removes this fragment; Cancel and Back go to
 * cancelCrop.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jalralin.instashot.adapter.adjust.CropRatioItem;
import com.jalralin.instashot.crop.CropArea;
import com.jalralin.instashot.crop.CropFrameView;
import com.jalralin.instashot.data.CropInfo;
import com.jalralin.mvp.presenter.VideoCropPresenter;
import com.jalralin.mvp.view.RatioView;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Crops a clip: a row of ratios (free, 1:1, 4:5, 16:9, ...) sets the crop rectangle to the largest
 * centred one of that ratio, and dragging on the frame moves the nearest edge of the rectangle.
 * The clip index arrives as "Key.Selected.Clip.Index". Apply stores the crop on the clip; Cancel
 * and Back leave it as it was.
 */
public class VideoCropFragment extends VideoMvpFragment<RatioView, VideoCropPresenter>
        implements RatioView {

    /**
     * This object is shared with cropFrame, which draws it; changes made here appear after
     * cropFrame is invalidated.
     */
    private final CropArea cropArea = new CropArea();
    private List<CropRatioItem> ratioItems;
    private LinearLayout ratioList;
    private CropFrameView cropFrame;
    /**
     * Both start at 1, so the ratio in setSelectedRatio never divides by zero before setCropBounds
     * runs.
     */
    private int frameWidth = 1;
    private int frameHeight = 1;
    /**
     * Holds the index of the chosen ratio cell, which is also its index in ratioItems.
     */
    private int selectedPosition;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_crop_layout;
    }

    @Override
    protected VideoCropPresenter onCreatePresenter(@NonNull RatioView view) {
        return new VideoCropPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoCropFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The cell at position i stands for ratioItems.get(i), so setSelectedPosition,
        // scrollToPosition and getRatioItem share one index.
        ratioItems = CropRatioItem.createList(mContext);
        ratioList = view.findViewById(R.id.crop_ratio_list);
        cropFrame = view.findViewById(R.id.crop_frame);
        for (int i = 0; i < ratioItems.size(); i++) {
            TextView cell = new TextView(mContext);
            cell.setText(ratioItems.get(i).title);
            // The padding is in raw pixels, not dp.
            cell.setPadding(16, 16, 16, 16);
            cell.setTextColor(ContextCompat.getColorStateList(mContext, R.color.panel_text_color));
            final int position = i;
            cell.setOnClickListener(v -> setSelectedRatio(position));
            ratioList.addView(cell);
        }
        cropFrame.setCropArea(cropArea);
        // Touch edits go straight into cropArea; the presenter sees them only through getCropInfo.
        cropFrame.setOnTouchListener(this::onFrameTouched);
        view.findViewById(R.id.crop_apply).setOnClickListener(this);
        view.findViewById(R.id.crop_cancel).setOnClickListener(this);
        setFullScreen(true);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Moves the edge of the crop rectangle nearest to the touch onto it; a fixed ratio only allows
     * the choice of a new ratio.
     */
    private boolean onFrameTouched(View v, MotionEvent event) {
        // Returning false leaves the touch unhandled. A fixed ratio blocks edge drags, and a view
        // not yet laid out has zero size.
        if (cropArea.ratio > 0 || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        // Touches are clamped to the frame: x at 1200 px on a 1000 px view becomes 1.0.
        float x = Math.max(0f, Math.min(1f, event.getX() / v.getWidth()));
        float y = Math.max(0f, Math.min(1f, event.getY() / v.getHeight()));
        RectF r = cropArea.rect;
        // The distances are to the left, top, right and bottom edges, in that order; indexes 0..3
        // below follow it.
        float[] distances = {Math.abs(x - r.left), Math.abs(y - r.top), Math.abs(x - r.right), Math.abs(y - r.bottom)};
        int nearest = 0;
        // On a tie the lower index wins, so left beats right when both are equally near.
        for (int i = 1; i < 4; i++) {
            if (distances[i] < distances[nearest]) {
                nearest = i;
            }
        }
        // An edge moves only if it stays on its side of the opposite edge, and a touch that would
        // cross is ignored. Example: a rect from 0.2 to 0.8 across, with top 0 and bottom 1, and a
        // touch at x 0.25, y 0.5. Left is nearest (0.05), so left becomes 0.25.
        if (nearest == 0 && x < r.right) {
            r.left = x;
        } else if (nearest == 1 && y < r.bottom) {
            r.top = y;
        } else if (nearest == 2 && x > r.left) {
            r.right = x;
        } else if (nearest == 3 && y > r.top) {
            r.bottom = y;
        }
        // Redraws the frame so the moved edge shows at once.
        v.invalidate();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.crop_apply) {
            // The presenter is called before the fragment is removed, while getCropInfo can still
            // answer.
            mPresenter.hasRestorableWorkspace();
            removeFragment(VideoCropFragment.class);
        } else if (id == R.id.crop_cancel) {
            // Unlike Apply, this branch makes no removeFragment call.
            mPresenter.cancelCrop();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        mPresenter.cancelCrop();
        // Back is always consumed here.
        return true;
    }

    /**
     * The crop as fractions of the frame, with its ratio.
     */
    @Override
    public CropInfo getCropInfo() {
        CropInfo info = new CropInfo();
        info.left = cropArea.rect.left;
        info.top = cropArea.rect.top;
        info.right = cropArea.rect.right;
        info.bottom = cropArea.rect.bottom;
        info.cropRatio = cropArea.ratio;
        return info;
    }

    /**
     * The crop in pixels of a frame of width x height (null for the whole frame).
     */
    @Override
    public void setCropBounds(@Nullable RectF rectF, int ratioValue, int width, int height) {
        // Both are clamped to at least 1, so the divisions below and the ratio maths never divide
        // by zero.
        frameWidth = Math.max(1, width);
        frameHeight = Math.max(1, height);
        // Pixels become fractions: left 100 on a width of 400 gives 0.25. With null, cropArea.rect
        // keeps its current value.
        if (rectF != null) {
            cropArea.rect.set(rectF.left / frameWidth, rectF.top / frameHeight,
                    rectF.right / frameWidth, rectF.bottom / frameHeight);
        }
        cropFrame.invalidate();
    }

    @Override
    public CropRatioItem getRatioItem(int selectType) {
        // An index outside the list gives null, which setSelectedRatio treats as no change.
        return selectType >= 0 && selectType < ratioItems.size() ? ratioItems.get(selectType) : null;
    }

    /**
     * Fixes the crop to the ratio of the item: the largest centred rectangle of that ratio.
     */
    @Override
    public void setSelectedRatio(int selectType) {
        CropRatioItem item = getRatioItem(selectType);
        if (item == null) {
            return;
        }
        setSelectedPosition(selectType);
        // The stored ratio also decides whether frame touches are allowed: a value above 0 blocks
        // them.
        cropArea.ratio = item.ratio;
        cropFrame.invalidate();
        // A ratio of 0 or less is free, and the crop resets to the whole frame.
        if (item.ratio <= 0) {
            cropArea.rect.set(0f, 0f, 1f, 1f);
            return;
        }
        // Example: a 1920x1080 frame has ratio 1.778. An item ratio of 1.0 is smaller, so w is
        // 0.5625 and the rect spans 0.219 to 0.781 across at full height. A wider item ratio
        // shrinks the height instead.
        float frameRatio = frameWidth / (float) frameHeight;
        if (item.ratio < frameRatio) {
            float w = item.ratio / frameRatio;
            cropArea.rect.set((1f - w) / 2f, 0f, (1f + w) / 2f, 1f);
        } else {
            float h = frameRatio / item.ratio;
            cropArea.rect.set(0f, (1f - h) / 2f, 1f, (1f + h) / 2f);
        }
    }

    @Override
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Only the chosen cell is marked selected; every other cell is cleared.
        for (int i = 0; i < ratioList.getChildCount(); i++) {
            ratioList.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void scrollToRatio(int selectType) {
        scrollToPosition(selectType);
    }

    @Override
    public void scrollToPosition(int position) {
        // A position outside the list is ignored.
        if (position >= 0 && position < ratioList.getChildCount()) {
            ratioList.getChildAt(position).requestFocus();
        }
    }

    @Override
    public void requestRender() {
        refresh();
    }

    @Override
    public void updatePosition(int index, long timeUs) {
    }

    /**
     * The frame takes the size the clip is shown at.
     */
    @Override
    public void setRenderSize(int width, int height) {
        // The frame gets the clip's display size in pixels, and the new size applies on the next
        // layout pass.
        ViewGroup.LayoutParams params = cropFrame.getLayoutParams();
        params.width = width;
        params.height = height;
        cropFrame.setLayoutParams(params);
    }
}
