package com.jalralin.mvp.view;

import android.graphics.Bitmap;

import com.jalralin.instashot.filter.model.FilterProperty;
import com.jalralin.mvp.presenter.VideoFilterPresenter;

import jp.co.cyberagent.android.gpuimage.model.d_2;

/**
 * Bound to VideoFilterPresenter. showFilterPreview receives a gpuimage model d_2 together with a
 * Bitmap and a String key.
 */
public interface FilterEditView extends BaseFragmentView<VideoFilterPresenter> {
    void setFilterTab(int index);

    void setFilterIndex(int index);

    void hideFilterPreview();

    int getSelectedTab();

    void setFilterLoading(boolean loading);

    FilterProperty getFilterInfo();

    void showFilterPreview(d_2 info, Bitmap bitmap, String key);
}
