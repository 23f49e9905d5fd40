/*
 * For ImageTrimPresenter: a volume level, progress with a maximum, an enable switch and an
 * apply-to-all switch.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.ImageTrimPresenter;

public interface VolumeView extends BaseFragmentView<ImageTrimPresenter> {
    void setVolumeLevel(int level);

    void setProgress(int progress);

    void setVolumeEnabled(boolean visible);

    void setMaxProgress(int max);

    void setApplyAllEnabled(boolean enabled);
}
