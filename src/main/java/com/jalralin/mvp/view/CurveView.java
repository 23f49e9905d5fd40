/*
 * Declares three calls for VideoStickerAdjustPresenter, which enable the curve, set its index or
 * reset it.
 */
package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.mvp.presenter.VideoStickerAdjustPresenter;

public interface CurveView extends FragmentContractView<VideoStickerAdjustPresenter> {
    void setCurveEnabled(boolean visible);

    void setCurveIndex(int index);

    void resetCurve();
}
