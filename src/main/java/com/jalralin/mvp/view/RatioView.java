/*
 * View contract for VideoCropPresenter. It supplies the current crop info and ratio items by
 * select type, takes crop bounds with their sizes and vertical offset, and handles the ratio
 * selection, scrolling, position updates and render size.
 */
package com.jalralin.mvp.view;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.jalralin.instashot.adapter.adjust.CropRatioItem;
import com.jalralin.instashot.data.CropInfo;
import com.jalralin.mvp.presenter.VideoCropPresenter;

public interface RatioView extends BaseFragmentView<VideoCropPresenter> {
    CropInfo getCropInfo();

    /**
     * rectF may be null.
     */
    void setCropBounds(@Nullable RectF rectF, int width, int height, int offsetY);

    CropRatioItem getRatioItem(int selectType);

    void setSelectedRatio(int selectType);

    void scrollToRatio(int selectType);

    void setSelectedPosition(int position);

    void requestRender();

    void updatePosition(int index, long timeUs);

    void scrollToPosition(int position);

    void setRenderSize(int width, int height);
}
