package com.jalralin.mvp.view;

import android.graphics.Bitmap;

import com.jalralin.instashot.filter.model.FilterInfo;
import com.jalralin.mvp.presenter.VideoFilterPresenter;

import jp.co.cyberagent.android.gpuimage.model.FilterProperty;

/**
 * Bound to VideoFilterPresenter. showFilterPreview receives a gpuimage FilterProperty together with a
 * Bitmap and a String key.
 */
public interface FilterEditView extends BaseFragmentView<VideoFilterPresenter> {
    void setFilterTab(int index);

    void setFilterIndex(int index);

    void hideFilterPreview();

    int getSelectedTab();

    void setFilterLoading(boolean loading);

    FilterInfo getFilterInfo();

    void showFilterPreview(FilterProperty info, Bitmap bitmap, String key);
}
