/*
 * Sets a canvas's size, rotation, scale and alpha as floats for a screen bound to
 * VideoAudioTrimPresenter, and shows names, label pairs, and an AudioClip's details or thumbnail
 * bytes.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoAudioTrimPresenter;

public interface CanvasView extends BaseFragmentView<VideoAudioTrimPresenter> {

    void showCanvas();

    void resetCanvas();

    void setCanvasEnabled(boolean canvasEnabled);

    void setCanvasSize(float value);

    void showCanvasName(String canvasName);

    void showCanvasInfo(AudioClip audioClip);

    void setCanvasRotation(float value);

    void setCanvasScale(float value);

    void showCanvasItem(AudioClip audioClip, long currentPosition);

    void showCanvasLabel(String leftLabel, String rightLabel);

    void showCanvasThumb(byte[] result, AudioClip audioClip);

    void showCanvasPair(String text, String text1);

    void setCanvasAlpha(float value);

    /**
     * The x and y offsets arrive together with an invalidate flag, so a single call carries both
     * the move and that flag.
     */
    void setCanvasOffset(float offsetX, float offsetY, boolean invalidate);
}
