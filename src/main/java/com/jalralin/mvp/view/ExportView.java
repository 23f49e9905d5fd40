/*
 * Drives an export screen bound to VideoTransitionPresenter. It shows StoreElement packages and
 * tracks the selected package and item positions, sets export progress, format and loading, shows
 * the result or an error report, and reads export settings and the selected transition back as
 * MediaClipInfo. It also runs a preview timeline with seek bar limits, a play icon, current and
 * total time text and a preview redraw.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.presenter.VideoTransitionPresenter;

import java.util.List;

public interface ExportView extends BaseFragmentView<VideoTransitionPresenter> {
    void showExportList(List<StoreElement> list);

    void setExportIndex(int checkedId);

    void setExportEnabled(boolean successful);

    void setExportLoading(boolean loading);

    void hideExportPanel();

    void setProgress(int value);

    void setExportProgress(int progress);

    /**
     * The outcome, the output path and an int duration all arrive in a single call.
     */
    void showExportResult(boolean success, String path, int duration);

    void setExportFormat(int format);

    MediaClipInfo getExportConfig();

    int getExportQuality();

    MediaClipInfo getSelectedTransition();

    void showSubscribeProDialog();

    void setStoreElements(List<StoreElement> list);

    void setTimelineEnabled(boolean enabled);

    void setCurrentPosition(long positionUs);

    void setPlayIcon(int resId);

    void refreshPreview();

    void setSeekBarEnabled(boolean enabled);

    void setSeekBarMax(int max);

    void setSelectedPackagePosition(int position);

    void setSelectedItemPosition(int position);

    void setApplyToAllVisible(boolean visible);

    int getDefaultPackagePosition();

    /**
     * Carries a report flag, a message and an int error code together.
     */
    void showErrorReport(boolean report, String message, int errorCode);

    /**
     * A seek names the clip by index along with the position, and is not expressed as a single
     * global time.
     */
    void seekTimelineTo(int clipIndex, long positionUs);

    void updateTimeline();

    void setCurrentTimeText(String text);

    void setTotalTimeText(String text);

    /**
     * Redraws the preview (the video frame and the items over it).
     */
    void requestRender();
}
