/*
 * Controls a crop panel for VideoPreviewPresenter: rotation in degrees, rotate and mirror
 * switches, an icon given by drawable id or by path, a title, crop size and ratio, visibility and
 * loading. It also reports crop state and two Rects, the crop area and the preview layout size.
 */
package com.jalralin.mvp.view;

import android.graphics.Rect;

import androidx.annotation.DrawableRes;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.mvp.presenter.VideoPreviewPresenter;

public interface CropView extends FragmentContractView<VideoPreviewPresenter> {

    void setRotateEnabled(boolean enabled);

    void setMirrorEnabled(boolean enabled);

    void setRotation(int degree);

    boolean isCropping();

    void setIconResource(@DrawableRes int id);

    void setIconPath(String path);

    void setCropTitle(String text);

    void hideCropPanel();

    void setCropVisible(boolean cropVisible);

    void setCropSize(int width, int height);

    void setCropRatio(int ratio);

    Rect getCropRect();

    void setCropLoading(boolean isLoading);

    boolean isCropEnabled();

    Rect getPreviewLayoutSize();
}
