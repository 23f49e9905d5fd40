/*
 * Runs a crop session on the clip being edited. onCreate first snapshots the clip's crop info, its
 * clip info and the clip manager's display and original-mode ratios. It then clears the clip's
 * crop, sizes the preview to the clip's own proportions and sends the previous crop to the view.
 * hasRestorableWorkspace applies the view's crop on top of the snapshot, ends editing and saves
 * the workspace. cancelCrop puts the snapshot back and removes the crop fragment. The snapshot
 * fields survive recreation as Gson JSON in the bundle. The presenter registers with editorParams
 * in its constructor so size changes redraw the crop bounds, and each exit path unregisters.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.instashot.adapter.adjust.CropRatioItem;
import com.jalralin.instashot.common.CropContract;
import com.jalralin.instashot.common.EditorParams;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.CropInfo;
import com.jalralin.instashot.fragment.video.VideoCropFragment;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.view.RatioView;
import com.jalralin.utils.ReportLog;

import com.google.gson.Gson;

import java.util.List;

public class VideoCropPresenter extends SingleClipEditPresenter<RatioView> implements CropContract {

    private CropInfo oldCropInfo;
    private VideoClip2 oldClipInfo;
    private double oldDisplayRatio;
    private double oldOriginalRatio;
    private CropInfo currentCropInfo;
    private List<CropRatioItem> cropRatioItems;

    public VideoCropPresenter(@NonNull RatioView view) {
        super(view);
        editorParams.addListener(this);
    }

    @Nullable
    private RectF calcCropRect(int width, int height) {
        // Returns null when no crop was carried over, and the view then receives null bounds.
        if (currentCropInfo != null) {
            return currentCropInfo.getCropRect(width, height);
        }
        return null;
    }

    private Rect toRect(float displayRatio) {
        return editorParams.getRect(displayRatio);
    }

    private void backupClip(MediaClip mediaClip) {
        try {
            // Two separate clones are taken: oldCropInfo stays as the cancel snapshot while
            // currentCropInfo drives the view. If getCropInfo or clone throws, both stay unset,
            // but the ratios below are still captured.
            oldCropInfo = (CropInfo) mediaClip.getCropInfo().clone();
            currentCropInfo = (CropInfo) mediaClip.getCropInfo().clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        oldClipInfo = mediaClip.cloneInfo();
        oldDisplayRatio = clipManager.getDisplayRatio();
        oldOriginalRatio = clipManager.getOriginalModeRatio();
    }

    private float getClipRatio(MediaClip mediaClip) {
        float clipRatio;
        // At 90 or 270 degrees of rotation the frame shows sideways, so width and height swap. For
        // example, 1920x1080 rotated 90 gives 1080/1920 = 0.5625.
        if (mediaClip.getRotation() % 180 == 0) {
            clipRatio = mediaClip.getWidth() / (float) mediaClip.getHeight();
        } else {
            clipRatio = mediaClip.getHeight() / (float) mediaClip.getWidth();
        }
        return clipRatio;
    }

    private void setUpClipForCrop(MediaClip mediaClip) {
        if (mediaClip == null) {
            AppLogger.logError("VideoCropPresenter", "setUpMediaClipInfoForCrop failed: clip == null");
            return;
        }

        // Type 7 is the value hasRestorableWorkspace compares getRatioType against.
        mediaClip.setRatioType(7);

        float clipRatio = getClipRatio(mediaClip);

        // Display and original-mode ratio both become the clip's own ratio. setProgress then
        // resizes the render area and the clip to match.
        clipManager.setDisplayRatio(clipRatio);
        clipManager.setOriginalModeRatio(clipRatio);

        setProgress(clipRatio);

        videoPlayer.requestRender();
    }

    private int getRatioValue(int position) {
        CropRatioItem cropRatioItem = null;
        if (currentCropInfo != null) {
            cropRatioItem = mView.getRatioItem(position);
        }
        // Falls back to 1 when no crop was carried over or the view has no item at that position.
        return cropRatioItem != null ? cropRatioItem.ratioValue : 1;
    }

    private int getSelectedRatioIndex() {
        // An uncropped or absent crop selects index 0; otherwise the list entry matching the
        // crop's ratio is selected.
        return currentCropInfo != null && currentCropInfo.isCropped() ?
            CropRatioItem.findIndex(cropRatioItems, currentCropInfo.getCropRatio()) : 0;
    }

    /**
     * 更新裁剪上下文
     */
    private void updateCropView() {
        // The crop rectangle is computed in the pixel size of the area that editorParams gives for
        // the current display ratio.
        Rect rect = toRect((float) clipManager.getDisplayRatio());

        int selectedIndex = getSelectedRatioIndex();
        int ratioValue = getRatioValue(selectedIndex);

        //计算裁剪比例
        RectF cropRect = calcCropRect(rect.width(), rect.height());

        mView.setCropBounds(cropRect, ratioValue, rect.width(), rect.height());
        mView.setSelectedPosition(selectedIndex);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();

        editorParams.removeListener(this);

        // Overlays that onCreate hid are shown and enabled again. The player's last position is
        // kept so playback can resume there.
        videoPlayer.showOverlays();
        videoPlayer.setOverlayEnabled(true);
        mView.requestRender();
        setRestorePositionUs(videoPlayer.getLastPosition());
    }

    @Override
    public boolean hasRestorableWorkspace() {
        // Playback is paused and its position captured first, so the seek at the end returns to
        // the frame the user was on.
        videoPlayer.pause();
        long position = videoPlayer.getCurrentPosition();
        ReportLog.appendLog("VideoCrop:Crop:Apply");
        // Unregistering stops onSizeChanged from redrawing crop bounds while the clip is being
        // rewritten.
        editorParams.removeListener(this);
        MediaClip mediaClip = getEditingClip();
        if (mediaClip == null) {
            return false;
        }

        CropInfo cropInfo = mView.getCropInfo();

        // 没有裁剪信息则自动创建
        if (cropInfo == null) {
            cropInfo = new CropInfo();
        }

        int selectedRatio = getRatioType();

        // In ratio mode 1, the original-mode ratio is recomputed from the new crop, with the frame
        // sides swapped for 90 and 270 degree rotation as in getClipRatio.
        if (clipManager.getRatioMode() == 1) {
            //使用原始宽高比
            float maxRatio = cropInfo.calcRatio(mediaClip.getWidth(), mediaClip.getHeight());
            maxRatio = mediaClip.getRotation() % 180 == 0 ? maxRatio : cropInfo.calcRatio(mediaClip.getHeight(), mediaClip.getWidth());
            clipManager.setOriginalModeRatio(maxRatio);
        }

        // The clip is restored from the snapshot so the session's ratio type and size changes are
        // undone. The matrix is then reset before the new crop is attached.
        mediaClip.copyFrom(oldClipInfo);
        MatrixUtils.setIdentity(mediaClip.getMatrix());

        mediaClip.setCropInfo(cropInfo);

        // Only mode 1 with the ratio type 7 follows the newly computed original ratio; every other
        // case returns to the display ratio saved at session start.
        if (clipManager.getRatioMode() == 1 && selectedRatio == 7) {
            setProgress((float) clipManager.getOriginalModeRatio());
            clipManager.setDisplayRatio(clipManager.getOriginalModeRatio());
        } else {
            setProgress((float) oldDisplayRatio);
            clipManager.setDisplayRatio(oldDisplayRatio);
        }

        mediaClip.update();

        // Editing ends before the view and player are moved back to the captured position, and the
        // workspace is then saved in the background.
        finishEditing(editingClipIndex);

        mView.updatePosition(editingClipIndex, position);
        setPlaybackPosition(editingClipIndex, position, true, true);

        saveWorkspaceAsync(null);
        return true;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onCreate(intent, savedInstanceState, bundle);

        // The ratio list must exist before updateCropView, because getSelectedRatioIndex searches
        // it.
        cropRatioItems = CropRatioItem.createList(mContext);

        MediaClip mediaClip = getEditingClip();
        if (mediaClip == null) {
            return;
        }

        // The snapshot is taken only on a fresh start. After recreation, onRestoreInstanceState
        // has already refilled the fields.
        if (bundle == null) {
            // 备份原始数据
            backupClip(mediaClip);
        }

        // 确保初始化
        mediaClip.setCropInfo(new CropInfo());

        // The backup above must come first: after this reset the clip's crop info is empty, while
        // the previous crop lives on in currentCropInfo for the view.
        startEditing(editingClipIndex);

        setUpClipForCrop(mediaClip);
        updateCropView();

        mView.scrollToPosition(getSelectedRatioIndex());

        // Graphic items are disabled and overlays hidden for the session; processDestroy turns
        // overlays back on.
        itemManager.setEnabled(false);
        videoPlayer.hideOverlays();
        videoPlayer.setOverlayEnabled(false);
        mView.requestRender();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("mOldDisplayRatio", oldDisplayRatio);
        outState.putDouble("mOldOriginalModeRatio", oldOriginalRatio);

        Gson gson = new Gson();

        if (oldCropInfo != null) {
            outState.putString("mOldCropProperty",
                gson.toJson(oldCropInfo));
        }

        // currentCropInfo is refreshed from the view so the crop in progress, not the one the
        // session started with, survives recreation. Each value is written only when non-null.
        currentCropInfo = mView.getCropInfo();
        if (currentCropInfo != null) {
            outState.putString("mCurrentCropProperty",
                gson.toJson(currentCropInfo));
        }

        if (oldClipInfo != null) {
            outState.putString("mOldMediaClipInfo",
                gson.toJson(oldClipInfo));
        }
    }

    @Override
    public void onSizeChanged(EditorParams p, int width, int height) {
        updateCropView();
    }

    public boolean cancelCrop() {
        videoPlayer.pause();
        long position = videoPlayer.getCurrentPosition();

        ReportLog.appendLog("VideoCrop:Crop:Cancel");

        editorParams.removeListener(this);

        // 恢复原始宽高比
        MediaClip mediaClip = getEditingClip();
        if (mediaClip != null) {
            // Both ratios and the clip go back to the snapshot, but only when an editing clip
            // exists. Editing still ends and the workspace is still saved either way.
            clipManager.setDisplayRatio(oldDisplayRatio);
            clipManager.setOriginalModeRatio(oldOriginalRatio);
            mediaClip.copyFrom(oldClipInfo);
        }

        finishEditing(editingClipIndex);

        mView.updatePosition(editingClipIndex, position);

        saveWorkspaceAsync(null);

        mView.removeFragment(VideoCropFragment.class);
        return true;
    }

    @Override
    public String getTag() {
        return "VideoCropPresenter";
    }

    @Override
    public void setProgress(float value) {
        // The render size follows the new ratio even when there is no editing clip. Only the clip
        // update is skipped in that case.
        Rect rect = editorParams.getRect(value);

        mView.setRenderSize(rect.width(), rect.height());

        MediaClip mediaClip = getEditingClip();
        if (mediaClip == null) {
            return;
        }

        mediaClip.setRatio((double) value);
        mediaClip.update();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads back as 0.0.
        oldDisplayRatio = savedInstanceState.getDouble("mOldDisplayRatio");
        oldOriginalRatio = savedInstanceState.getDouble("mOldOriginalModeRatio");

        Gson gson = new Gson();

        String cropStr = savedInstanceState.getString("mOldCropProperty");
        // Each JSON value is parsed only when present. A parse failure is caught and leaves the
        // field as it was.
        if (!TextUtils.isEmpty(cropStr)) {
            try {
                oldCropInfo = gson.fromJson(cropStr, CropInfo.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        cropStr = savedInstanceState.getString("mCurrentCropProperty");
        if (!TextUtils.isEmpty(cropStr)) {
            try {
                currentCropInfo = gson.fromJson(cropStr, CropInfo.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        cropStr = savedInstanceState.getString("mOldMediaClipInfo");
        if (!TextUtils.isEmpty(cropStr)) {
            try {
                oldClipInfo = gson.fromJson(cropStr, VideoClip2.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
