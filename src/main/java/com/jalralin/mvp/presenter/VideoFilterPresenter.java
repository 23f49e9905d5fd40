/*
 * Edits the filter of the clip being edited, including saturation, brightness, contrast, shadow
 * and highlight tints, and the lookup effect, refreshing the player after each change. onCreate
 * starts editing, keeps the clip's filter and a clone of it, restores the selected tab after a
 * state restore, and loads a thumbnail for the filter previews. Compare mode swaps in
 * FilterProperty.DEFAULT and puts the kept filter back when compare ends or the screen pauses.
 * Closing by back or by apply builds a pending action. If the chosen pack needs an unmade
 * purchase, the preview is hidden and the action waits for runPendingAction or removeProFilter;
 * otherwise it runs at once.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.cache.ImageWorker;
import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.filter.FilterAdjuster;
import com.jalralin.instashot.filter.model.FilterInfo;
import com.jalralin.instashot.fragment.video.VideoFilterFragment;
import com.jalralin.instashot.helper.FilterClipHolder;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.view.FilterEditView;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.VideoThumbnailCache2;

import jp.co.cyberagent.android.gpuimage.model.FilterProperty;

public class VideoFilterPresenter extends SingleClipEditPresenter<FilterEditView>
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    private static final String TAG = "VideoFilterPresenter";
    
    /**
     * Tab restored from saved state. -1 means none, and in that case onCreate leaves the view's
     * tab as it is.
     */
    private int previousSelectedTab = -1;
    /**
     * The last compare state acted on; it lets setCompareMode ignore a repeated call with the same
     * value.
     */
    private boolean compareActive = false;
    /**
     * The filter to put back when compare ends or the screen pauses during compare.
     */
    private FilterProperty previousFilter;
    /** A copy of the clip's filter as the screen opened, put back by removeProFilter. */
    private FilterProperty initialFilter;
    /**
     * Set on every setCompareMode call. While it is true, back and apply do nothing, and pausing
     * puts previousFilter back.
     */
    private boolean isComparing;
    // Deferred close action, run directly or after the unlock prompt
    private Runnable pendingAction;

    public VideoFilterPresenter(@NonNull FilterEditView view) {
        super(view);
    }

    private void loadThumbnail(MediaClip clip) {
        if (clip == null) {
            return;
        }

        // Thumbnails fit a 72 dp square and are sized by the clip's width-to-height ratio.
        int thumbSize = AppUtils.dpToPxInt(context, 72.0F);
        ImageSize imageSize = CellItemHelper.calcThumbnailSize(thumbSize, thumbSize,
                (float) clip.getWidth() / clip.getHeight());

        VideoThumbnailCache2.getInstance(context).loadImage(
                clip,
                imageSize.getWidth(),
                imageSize.getHeight(),
                new ImageWorker.ImageWorkerListener() {
                    @Override
                    public void onLoadStart(Object data) {
                    }

                    @Override
                    public void onLoadSuccess(Object data, BitmapDrawable drawable) {
                        // A drawable that fails the validity check is dropped without showing a
                        // preview.
                        if (clip != null && BitmapUtils.isValid(drawable)) {
                            Bitmap bitmap = BitmapUtils.toBitmap(drawable);
                            view.showFilterPreview(clip.getFilterProperty(), bitmap, clip.getUri().getEncodedPath() + "_");
                        }
                    }

                    @Override
                    public void onLoadError(Throwable e) {
                        AppLogger.logErrorWithError(TAG, "extract filter thumbnail failed", e);
                    }

                    @Override
                    public void onLoadComplete() {
                        AppLogger.logError(TAG, "extract filter thumbnail finished");
                    }

                    @Override
                    public Bitmap.Config getBitmapConfig() {
                        // RGB_565 stores no alpha and uses two bytes per pixel, half of what
                        // ARGB_8888 uses.
                        return Bitmap.Config.RGB_565;
                    }
                });
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(intent, savedInstanceState, persistentState);

        if (clip == null) {
            return;
        }
        MediaClip mediaClip = clip;
        if (mediaClip != null) {
            // Editing of the clip at editingClipIndex starts before its filter is read.
            startEditing(editingClipIndex);
            previousFilter = mediaClip.getFilterProperty();
            try {
                // If cloning is unsupported, initialFilter falls back to a new FilterProperty
                // instead of staying null.
                initialFilter = (FilterProperty) previousFilter.clone();
            } catch (CloneNotSupportedException e) {
                initialFilter = new FilterProperty();
            }
        }

        if (previousSelectedTab != -1) {
            this.view.setFilterIndex(previousSelectedTab);
        }

        loadThumbnail(clip);
        // Registered here and unregistered in processDestroy; a change is only logged.
        GooglePayChecker.getPreferences(context).registerOnSharedPreferenceChangeListener(this);
        // Passes whether the clip manager holds more than one clip.
        this.view.setFilterLoading(clipManager.size() > 1);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // onRestoreInstanceState reads this same key back, defaulting to -1.
        bundle.putInt("mPreviousSelectedTab", this.view.getSelectedTab());
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        previousSelectedTab = bundle.getInt("mPreviousSelectedTab", -1);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        GooglePayChecker.getPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void processPause() {
        // Puts the kept filter back, so pausing during compare doesn't leave the clip on the
        // default filter.
        if (isComparing) {
            VideoClip2 mediaClip = getCurrentClip();
            if (mediaClip == null) {
                AppLogger.logError(TAG, "processCompareFilter failed: mediaClip == null");
            } else {
                mediaClip.setFilterProperty(previousFilter);
            }
        }
        super.processPause();
    }

    private void applyFilterToAllClips() {
        VideoClip2 mediaClip = getCurrentClip();
        if (mediaClip != null) {
            FilterProperty filterProperty = mediaClip.getFilterProperty();
            try {
                // Each other clip gets its own clone rather than the same object. A clone that
                // throws ends the loop, and the clips after it keep their own filters.
                for (int i = 0; i < clipManager.size(); i++) {
                    VideoClip2 clip = clipManager.get(i);
                    if (clip != mediaClip) {
                        clip.setFilterProperty((FilterProperty) filterProperty.clone());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshPlayer();
        }
        // Runs even when there is no current clip.
        savePlaybackPosition();
    }

    private void savePlaybackPosition() {
        VideoPlayer videoPlayer = this.videoPlayer;
        if (videoPlayer != null) {
            // Pausing first means the position read next is where playback stopped. finishEditing
            // then runs before the view's item time is updated.
            videoPlayer.pause();
            long position = this.videoPlayer.getCurrentPosition();
            finishEditing(editingClipIndex);
            view.updateItemTime(editingClipIndex, position);
        }
    }

    private void showExitConfirm() {
        view.hideFilterPreview();
    }

    @Override
    public boolean handleBackPress() {
        // Back is ignored while comparing; every path through this method returns false.
        if (isComparing) return false;

        videoPlayer.pause();
        FilterInfo filterInfo = view.getFilterInfo();

        if (filterInfo == null) {
            return false;
        }

        // Stores the pack so that shouldShowGuide can check it.
        FilterClipHolder.clip = filterInfo.getClip();
        pendingAction = () -> {
            savePlaybackPosition();
            view.removeFragment(VideoFilterFragment.class);
        };

        // When a purchase is needed, only the preview is hidden, and pendingAction waits for
        // runPendingAction or removeProFilter. Otherwise it runs now and is cleared.
        if (shouldShowGuide()) {
            showExitConfirm();
        } else {
            pendingAction.run();
            pendingAction = null;
        }
        return false;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    protected boolean checkReadyToExit() {
        FilterInfo filterInfo = view.getFilterInfo();
        if (filterInfo == null) {
            // No filter info counts as ready; otherwise, only the purchase state and the pack
            // decide.
            return true;
        }
        return isFilterAvailable(filterInfo.getClip(), null);
    }

    /**
     * A filter of a pack is available when the membership is bought or the pack is unlocked.
     */
    private boolean isFilterAvailable(String pack, String key) {
        // Example: with no purchase and a pack that needs one, the result is false; either a
        // purchase or a free pack gives true.
        return GooglePayChecker.isPurchased(context) || !GooglePayChecker.isPurchaseRequired(context, pack);
    }

    public FilterProperty getCurrentFilter() {
        VideoClip2 mediaClip = getCurrentClip();
        if (mediaClip == null) {
            return new FilterProperty();
        }
        return mediaClip.getFilterProperty();
    }

    public boolean isComparing() {
        return isComparing;
    }

    public void setCompareMode(boolean compare) {
        this.isComparing = compare;
        // isComparing is always updated, but the clip is touched only when the compare state
        // actually changes.
        if (compareActive == compare) return;
        compareActive = compare;

        VideoClip2 mediaClip = getCurrentClip();
        if (mediaClip == null) {
            AppLogger.logError(TAG, "processCompareFilter failed: mediaClip == null");
            return;
        }

        if (compare) {
            previousFilter = mediaClip.getFilterProperty();
            // The current filter is kept in previousFilter and put back when compare ends.
            mediaClip.setFilterProperty(FilterProperty.DEFAULT);
        } else {
            mediaClip.setFilterProperty(previousFilter);
        }
        refreshPlayer();
    }

    public void adjustFilterValue(int valueId, int delta) {
        VideoClip2 mediaClip = getCurrentClip();
        if (mediaClip == null) return;
        
        FilterAdjuster.adjust(mediaClip.getFilterProperty(), valueId, delta);
        refreshPlayer();
    }

    public void setFilterType(int type) {
        VideoClip2 mediaClip = getCurrentClip();
        if (mediaClip == null) return;

        FilterProperty filterProperty = mediaClip.getFilterProperty();
        filterProperty.setShadowsTintColor(type);
        // Any nonzero color turns the shadow tint on at 0.5; color 0 sets it to 0.
        if (filterProperty.getShadowsTintColor() != 0) {
            filterProperty.setShadowsTint(0.5f);
        } else {
            filterProperty.setShadowsTint(0.0f);
        }
        refreshPlayer();
    }

    public void setFilterOption(int option) {
        VideoClip2 mediaClip = getCurrentClip();
        if (mediaClip == null) return;

        FilterProperty filterProperty = mediaClip.getFilterProperty();
        filterProperty.setHighlightsTintColor(option);
        // Same rule for highlights: any nonzero color gives a tint of 0.5, and color 0 gives 0.
        if (filterProperty.getHighlightsTintColor() != 0) {
            filterProperty.setHighlightTint(0.5f);
        } else {
            filterProperty.setHighlightTint(0.0f);
        }
        refreshPlayer();
    }

    public void setSaturation(float value) {
        VideoClip2 mediaClip = getCurrentClip();
        if (mediaClip == null) return;

        mediaClip.getFilterProperty().setSaturation(value);
        refreshPlayer();
    }

    public void setBrightness(float value) {
        VideoClip2 mediaClip = getCurrentClip();
        if (mediaClip == null) return;

        mediaClip.getFilterProperty().setBrightness(value);
        refreshPlayer();
    }

    public void setContrast(float value) {
        VideoClip2 mediaClip = getCurrentClip();
        if (mediaClip == null) return;

        mediaClip.getFilterProperty().setContrast(value);
        refreshPlayer();
    }

    public void applyLookup(int clip, String lookupSrc) {
        VideoClip2 mediaClip = getCurrentClip();
        if (mediaClip == null) return;

        FilterProperty filterProperty = mediaClip.getFilterProperty();
        // The first argument is used as the effect type; reset() runs after both the type and the
        // lookup path are set.
        filterProperty.setEffectType(clip);
        filterProperty.setLookupPath(lookupSrc);
        filterProperty.reset();
        refreshPlayer();
    }

    public void resetFilter() {
        // Applies FilterProperty.DEFAULT's values through applyLookup, then returns to the first tab.
        applyLookup(FilterProperty.DEFAULT.getEffectType(), FilterProperty.DEFAULT.getLookupPath());
        view.setFilterTab(0);
        view.refresh();
    }

    public void applyAndClose() {
        // Same flow as handleBackPress, except that the pending action copies the current filter
        // to every other clip before closing.
        if (isComparing) return;

        videoPlayer.pause();
        FilterInfo filterInfo = view.getFilterInfo();

        if (filterInfo == null) {
            return;
        }

        FilterClipHolder.clip = filterInfo.getClip();
        pendingAction = () -> {
            applyFilterToAllClips();
            view.removeFragment(VideoFilterFragment.class);
        };

        if (shouldShowGuide()) {
            showExitConfirm();
        } else {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public boolean onBackPressed() {
        // Always returns false, whatever handleBackPress did.
        handleBackPress();
        return false;
    }

    /**
     * The store page's "Remove pro items": the clip gets back the filter it had when the screen
     * opened, then the pending close runs.
     */
    public void removeProFilter() {
        VideoClip2 mediaClip = getCurrentClip();
        if (mediaClip != null && initialFilter != null) {
            // The clip gets back the filter kept in onCreate. The pending close runs whether or
            // not a clip was present.
            mediaClip.setFilterProperty(initialFilter);
            refreshPlayer();
        }
        runPendingAction();
    }

    public void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
        }
    }

    public boolean shouldShowGuide() {
        // Needs getFilterInfo() to be non-null; handleBackPress and applyAndClose call it only
        // after checking that. Returns true only when there is no purchase, the filter info count
        // is nonzero, and the stored pack needs a purchase.
        return !GooglePayChecker.isPurchased(context) && view.getFilterInfo().getCount() != 0
                && GooglePayChecker.isPurchaseRequired(context, FilterClipHolder.clip);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppLogger.logError(TAG, "key=" + key);
    }
}
