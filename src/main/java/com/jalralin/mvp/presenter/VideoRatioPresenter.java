/*
 * Backs the screen that sets the canvas ratio, the clip's position mode, its position and the
 * background (blur or colors) of a multi-clip video project. It edits the clip under the playhead,
 * which onCreate finds and onSeek follows, and writes most changes to every clip through
 * clipManager before asking the player to redraw. Ratio choices go through changePositionMode and
 * updateRatio. Background choices go through applyBackgroundColor, applyFlipState and
 * applyBackground, which share backgroundColors with BackgroundManager and then re-fit the clip
 * with adjustClipToBounds. On leaving, hasRestorableWorkspace either shows the unlock page while a
 * pro selection is not bought, or stores the background in Preferences and closes the fragment.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.video.VideoRatioFragment;
import com.jalralin.instashot.shop.BackgroundManager;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.online.store.StoreElementProvider;
import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.util.CoordinateConverter;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.view.StoreListView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EdgeSnapHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoRatioPresenter extends MultipleClipEditPresenter<StoreListView> implements StoreDataListener {

    /**
     * The clip being edited. onCreate sets it from the playhead and onSeek moves it to the clip at
     * each new position; it stays null if onCreate found no clip, and several methods return early
     * in that case.
     */
    private MediaClip mEditingClip;
    /**
     * Snaps the drags in moveClip; it is built in initRatioValues, so moveClip and
     * releaseRatioCache depend on onCreate having found a clip.
     */
    private EdgeSnapHelper mPaddingHelper;

    /**
     * The last chosen ratio, width over height, or -1 while the project keeps the original ratio.
     */
    private float currentRatio;
    /**
     * The ratio when the screen opened; it is kept across recreation through onSaveInstanceState.
     */
    private float previousRatio;
    private boolean isOriginalRatio;
    /**
     * Colors of the color background; they are shared with BackgroundManager and applied to all
     * clips.
     */
    private int[] backgroundColors;
    private List<com.jalralin.instashot.adapter.adjust.RatioItem> ratioItems;

    /**
     * Store client singleton; the constructor registers this presenter as a listener and
     * processDestroy unregisters it.
     */
    private final OnlineStoreClient mVideoPlayer = OnlineStoreClient.getInstance();
    /**
     * Provider of store type 8, the same type onStoreElementsLoaded filters on;
     * getStoreElementsByName reads the color elements from it.
     */
    private final StoreElementProvider mStoreProvider = mVideoPlayer.getProvider(8);
    private final BackgroundManager mBackgroundManager;

    public VideoRatioPresenter(@NonNull StoreListView view) {
        super(view);
        mVideoPlayer.addListener(this);
        mBackgroundManager = BackgroundManager.getInstance();
    }

    /**
     * Index into ratioItems of the item matching ratio, so ratioItems must be built before this is
     * called.
     */
    private int findRatioIndex(float ratio) {
        return com.jalralin.instashot.adapter.adjust.RatioItem.findIndex(ratioItems, ratio);
    }

    /**
     * Only mode 7 does anything, and only when the edited clip is the first clip: the canvas ratio
     * is then set to that clip's video ratio.
     */
    private void updateClipMode(int position) {
        if (position == 7) {
            MediaClip firstClip = clipManager.getClip(0);
            if (firstClip == mEditingClip) {
                clipManager.setCanvasRatio(mEditingClip.getVideoRatio());
            }
        }
    }

    /**
     * Reads corner values 0-1 as left/top and 6-7 as right/bottom, and returns true only when all
     * four points (±0.99, ±0.99) lie inside, so the clip nearly covers -1..1 on both axes.
     * Example: corners from (-1.2, 1.2) to (1.2, -1.2) pass, while a clip whose right edge is at
     * 0.9 fails.
     */
    private boolean isFrameInsideBounds() {
        float[] fArr = mEditingClip.getCornerPoints();
        RectF rectF = new RectF(fArr[0], fArr[1], fArr[6], fArr[7]);
        return isPointInside(rectF, -0.99f, 0.99f)
                && isPointInside(rectF, 0.99f, 0.99f)
                && isPointInside(rectF, -0.99f, -0.99f)
                && isPointInside(rectF, 0.99f, -0.99f);
    }

    /**
     * Works only when the clip covers the canvas. If the canvas and video ratios differ by at most
     * 0.1 (canvas 1.0 and video 1.05 differ by 0.05), the clip is moved back by its own
     * translation and post-scaled by calculateScale(-25) divided by its current scale. Otherwise
     * its transform is reset and it is post-scaled by 1/getCurrentScale, divided again by
     * getFillRatio in mode 7.
     */
    private void adjustClipToBounds() {
        if (isFrameInsideBounds()) {
            if (Math.abs(clipManager.getCanvasRatio() - mEditingClip.getVideoRatio()) <= 0.1f) {
                float[] old = mEditingClip.getTranslation();
                float rotation = mEditingClip.calculateScale(-25);
                mEditingClip.postTranslate(-old[0], -old[1]);
                mEditingClip.postScale(rotation / mEditingClip.getCurrentScale());
            } else {
                mEditingClip.resetTransform();
                if (mEditingClip.getPositionMode() == 7) {
                    mEditingClip.postScale(1f / mEditingClip.getCurrentScale() / mEditingClip.getFillRatio());
                } else {
                    mEditingClip.postScale(1f / mEditingClip.getCurrentScale());
                }
            }
            // The redraw is requested only when one of the branches changed the clip.
            refreshPlayer();
        }
    }

    /**
     * onCreate calls this after ratioItems is built. -1 stands for the original ratio in both
     * currentRatio and the view, and previousRatio starts equal to currentRatio. The four snap
     * distances are given in dp (10, 20, 5, 10) and converted to pixels for the screen density.
     */
    private void initRatioValues() {
        this.isOriginalRatio = clipManager.isOriginalRatio();
        this.currentRatio = this.isOriginalRatio ? -1 : (float) clipManager.getCanvasRatio();
        this.previousRatio = currentRatio;
        view.setSpeed(currentRatio);
        view.setProgressValue(findRatioIndex(currentRatio));
        mPaddingHelper = new EdgeSnapHelper(
                AppUtils.dpToPxInt(context, 10),
                AppUtils.dpToPxInt(context, 20),
                AppUtils.dpToPxInt(context, 5),
                AppUtils.dpToPxInt(context, 10));
    }

    /**
     * Shown instead of closing the screen while isEditingSuspended holds.
     */
    private void resetView() {
        view.showUnlockPage();
    }

    /**
     * Undoes the constructor's listener registration and hides both centre guide lines, which
     * moveClip may have left visible.
     */
    @Override
    public void processDestroy() {
        super.processDestroy();
        mVideoPlayer.removeListener(this);
        view.setCenterYLineVisible(false);
        view.setCenterXLineVisible(false);
    }

    /**
     * The workspace is not saved while a pro selection is chosen but not bought.
     */
    @Override
    protected boolean shouldSaveWorkspace() {
        return !isEditingSuspended();
    }

    /**
     * Runs when the screen is left and always returns true. The position is read before any change
     * so that updateTimeline can return to it. While editing is suspended, it shows the unlock
     * page and leaves the fragment open.
     */
    @Override
    public boolean hasRestorableWorkspace() {
        videoPlayer.pause();
        long position = videoPlayer.getCurrentPosition();
        if (isEditingSuspended()) {
            resetView();
        } else {
            // With no purchase and no blur selected, every clip gets the manager's saved colors,
            // or black twice when none are saved.
            if (!mBackgroundManager.isBlurSelected() && !GooglePayChecker.isPurchased(context)) {
                for (MediaClip clip : clipManager.getClips()) {
                    int[] colors = mBackgroundManager.getSavedColors();
                    if (colors == null) {
                        colors = new int[] {Color.BLACK, Color.BLACK};
                    }
                    clip.setBackgroundColors(colors);
                }
            }
            // The clip at the current position decides what goes into Preferences; if there is no
            // clip there, nothing is stored.
            com.jalralin.instashot.videoengine.VideoClip2 clip = clipManager.getClipAt(videoPlayer.getCurrentPosition());
            if (clip != null) {
                // With type 3 (the blur type that applyBackground sets), the saved colors are
                // still written into every clip, so the colors stored below come from them.
                if (clip.getBackgroundType() == 3) {
                    for (MediaClip mediaClip : clipManager.getClips()) {
                        int[] colors = mBackgroundManager.getSavedColors();
                        if (colors == null) {
                            colors = new int[] {Color.BLACK, Color.BLACK};
                        }
                        mediaClip.setBackgroundColors(colors);
                    }
                }
                int[] colors = clip.getBackgroundColors();
                // An empty color array is not stored. The type stored is the edited clip's, not
                // this clip's.
                if (colors.length > 0) {
                    Preferences.setBackgroundColors(context, colors);
                    Preferences.setBackgroundColorStyle(context, clip.getColorStyle());
                }
                Preferences.setBackgroundType(context, mEditingClip.getBackgroundType());
            }
            // Seeks back to the position read at the start, then closes the fragment.
            updateTimeline(position, true, true);
            view.removeFragment(VideoRatioFragment.class);
        }
        return true;
    }

    /**
     * Also reports busy while MediaClip is loading.
     */
    @Override
    public boolean isProcessing() {
        return super.isProcessing() || MediaClip.isLoading();
    }

    /**
     * Picks the clip at the playhead. If there is none, it logs and returns, leaving ratioItems,
     * backgroundColors and mPaddingHelper unset. The ratio items are created before
     * initRatioValues because it looks up an index in them.
     */
    @Override
    public void onCreate(Intent intent, Bundle bundle1, Bundle bundle2) {
        super.onCreate(intent, bundle1, bundle2);
        mEditingClip = clipManager.getClipAt(videoPlayer.getCurrentPosition());
        if (mEditingClip == null) {
            AppLogger.logError("VideoRatioPresenter", "onPresenterCreated failed: mMediaClip == null");
            return;
        }
        this.ratioItems = com.jalralin.instashot.adapter.adjust.RatioItem.createItems(context);
        view.setScaleValues(mEditingClip.getInitialScale(), mEditingClip.getInitialScale());
        initRatioValues();
        init();
        backgroundColors = mEditingClip.getBackgroundColors();
        // Any type other than -1 turns the blur toggle on; type -1 is the color background and its
        // colors are shown instead.
        if (mEditingClip.getBackgroundType() != -1) {
            view.setBlurChecked(true);
        } else {
            view.setBlurChecked(false);
            view.setSelectedColors(getBackgroundColorsUnlessBlur());
        }
        view.setRatioTabEnabled(true);
        view.setBackgroundTabEnabled(true);
        // A fresh open resets the manager's selection and a restored one keeps it; after that the
        // current colors and the saved background name are pushed in.
        if (!hasSavedState) {
            mBackgroundManager.reset();
        }
        mBackgroundManager.setCurrentColors(backgroundColors);
        mBackgroundManager.setSelectedName(Preferences.getSelectedBackgroundName(context));

        videoPlayer.requestRender();
    }

    /**
     * Only previousRatio is saved; onCreate rebuilds the rest from clipManager.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putFloat("mPreviousRatio", previousRatio);
    }

    @Override
    public void onRestoreInstanceState(Bundle out) {
        super.onRestoreInstanceState(out);
        previousRatio = out.getFloat("mPreviousRatio");
    }

    /**
     * Post-scales the edited clip by value and redraws. The default-zoom preference is switched
     * off even when no clip is being edited.
     */
    public void setClipRotation(float value) {
        if (mEditingClip != null) {
            mEditingClip.postScale(value);
            refreshPlayer();
        }
        Preferences.setDefaultZoom(context, false);
    }

    /**
     * Mode 2 is kept and any other mode, 7 included, becomes 1. changePositionMode sets a ratio
     * from the current state, and updateRatio then applies the requested one. The original-ratio
     * flag is cleared only afterwards, so changePositionMode still sees the old flag.
     */
    public void setRatio(float ratio) {
        videoPlayer.pause();
        view.setSpeed(ratio);
        if (getClipMode() != 2) {
            changePositionMode(1);
        } else {
            changePositionMode(2);
        }
        updateRatio(ratio);
        clipManager.setOriginalRatio(false);
        this.currentRatio = ratio;
    }

    /**
     * Runs the leaving logic for its side effects and returns false, so the back press is not
     * reported as consumed.
     */
    public boolean onBackPressedHandled() {
        hasRestorableWorkspace();
        return false;
    }

    /**
     * updateClipMode runs before the ratio is set so that mode 7 can first align the canvas with
     * the first clip. The ratio passed on is -1 in mode 7 or in original-ratio mode, and the
     * canvas ratio otherwise. Every clip's transform is reset in all three branches.
     */
    public void changePositionMode(int position) {
        if (mEditingClip == null) {
            AppLogger.logError("VideoRatioPresenter", "changePositionMode failed: mEditingMediaClip == null");
            return;
        }
        updateClipMode(position);
        boolean isOriginal = clipManager.isOriginalRatio();
        updateRatio(isOriginal || position == 7 ? -1 : (float) clipManager.getCanvasRatio());
        // Mode 7 is applied to every clip.
        if (position == 7) {
            for (int i = 0; i < clipManager.getClipCount(); ++i) {
                MediaClip clip = clipManager.getClip(i);
                clip.setPositionMode(position);
                clip.resetTransform();
            }
        } else if (isOriginal) {
            for (int i = 0; i < clipManager.getClipCount(); ++i) {
                MediaClip clip = clipManager.getClip(i);
                if (clip == mEditingClip) {
                    clip.setPositionMode(position);
                } else if (clip.getPositionMode() == 7) {
                    clip.setPositionMode(1);
                }
                clip.resetTransform();
            }
        } else {
            for (int i = 0; i < clipManager.getClipCount(); i++) {
                MediaClip clip = clipManager.getClip(i);
                if (clip == mEditingClip) {
                    clip.setPositionMode(position);
                }
                clip.resetTransform();
            }
        }
        Preferences.setPositionMode(context, position);
        // For mode 7 the view shows -1 as its ratio.
        if (position == 7) {
            view.setSpeed(-1);
        }
        refreshPlayer();
    }

    /**
     * True only when there is no purchase, the manager's selection is pro, and the edited clip is
     * not on type 3, the blur type.
     */
    public boolean isEditingSuspended() {
        return !GooglePayChecker.isPurchased(context)
                && mBackgroundManager.isSelectionPro()
                && mEditingClip.getBackgroundType() != 3;
    }

    /**
     * Background.
     */
    public List<ColorElement> getStoreElements() {
        return getStoreElementsByName(new String[]{Preferences.getSelectedBackgroundName(context)});
    }

    /**
     * For type 3 this returns two zero ints, which are two transparent colors, instead of the
     * stored colors.
     */
    public int[] getBackgroundColorsUnlessBlur() {
        if (mEditingClip.getBackgroundType() == 3) return new int[2];
        return backgroundColors;
    }

    /**
     * Reports mode 1 when no clip is being edited.
     */
    public int getClipMode() {
        return mEditingClip == null ? 1 : mEditingClip.getPositionMode();
    }

    /**
     * The original-ratio flag is set after changePositionMode, which passes -1 for mode 7 anyway.
     */
    public void switchToFullScreen() {
        videoPlayer.pause();
        changePositionMode(7);
        clipManager.setOriginalRatio(true);
        this.currentRatio = -1;
    }

    /**
     * An empty selected name is replaced by a fixed default name before it is saved. When blur is
     * selected, the saved colors are copied into backgroundColors, the view shows transparent as
     * the chosen color, and every clip gets type 3. The manager is reset at the end.
     */
    public void applyBackground() {
        String name = mBackgroundManager.getSelectedName();
        Preferences.setSelectedBackgroundName(context, TextUtils.isEmpty(name) ? "com.jalralin.instashot.color.0" : name);
        view.setColorItems(getStoreElements());
        if (mBackgroundManager.isBlurSelected()) {
            backgroundColors = mBackgroundManager.getSavedColors();
            view.setSelectedColors(new int[]{Color.TRANSPARENT});
            view.setBlurChecked(true);
            for (MediaClip clip : clipManager.getClips()) {
                clip.setBackgroundType(3);
            }
        }
        mBackgroundManager.reset();
        videoPlayer.requestRender();
    }

    /**
     * Clears the snap helper's state and hides both guide lines.
     */
    public void releaseRatioCache() {
        mPaddingHelper.reset();
        view.setCenterXLineVisible(false);
        view.setCenterYLineVisible(false);
    }

    //Store
    @Override
    public void onStoreElementsLoaded(int type, List<StoreElement> arrayList) {
        // Only type 8, the provider type this presenter reads, refreshes the color list.
        if (type == 8) {
            view.setColorItems(getStoreElements());
        }
    }

    @Override
    public void onStoreElementChanged(StoreElement storeElement) {
    }

    /**
     * The edited clip follows the playhead; a position with no clip keeps the previous one.
     */
    @Override
    public void onSeek(long position) {
        super.onSeek(position);
        MediaClip clip = clipManager.getClipAt(position);
        if (clip != null) {
            mEditingClip = clip;
        }
    }

    /**
     * The flag only sets the blur toggle in the view. The new type depends on the edited clip: any
     * type other than -1 switches every clip to -1 (colors), and -1 switches every clip to 3. All
     * clips also get backgroundColors. With no purchase and a selection that is not free, the
     * colors are first saved to the manager and read back.
     */
    public void applyFlipState(boolean horizontal) {
        if (mEditingClip == null) {
            return;
        }
        view.setBlurChecked(horizontal);
        int background = -1;
        if (mEditingClip.getBackgroundType() != -1) {
            if (!mBackgroundManager.isSelectionFree() && !GooglePayChecker.isPurchased(context)) {
                mBackgroundManager.saveColors(backgroundColors);
                backgroundColors = mBackgroundManager.getSavedColors();
            }
            view.setSelectedColors(backgroundColors);
        } else {
            background = 3;
        }
        // Null clips are skipped.
        for (int i = 0; i < clipManager.getClipCount(); ++i) {
            com.jalralin.instashot.videoengine.VideoClip2 clip = clipManager.getClip(i);
            if (clip != null) {
                clip.setBackgroundColors(backgroundColors);
                clip.setBackgroundType(background);
            }
        }
        videoPlayer.requestRender();
        // The clip is re-fitted after the render request.
        adjustClipToBounds();
    }

    /**
     * Works in screen pixels: the translation and bounds are converted using the render rect size,
     * and the snap helper gets the offset from the render centre. The snapped point is divided
     * back by that size; for example, x = 54 px in a 1080 px wide rect gives a translation of
     * 0.05. A guide line appears on each axis the helper reports as not free.
     */
    public void moveClip(float normalizedX, float normalizedY) {
        if (mEditingClip == null) {
            return;
        }
        float[] position = mEditingClip.getTranslation();
        RectF bounds = mEditingClip.getBounds();
        position[0] = CoordinateConverter.toScreenX(position[0], AppGlobals.renderRect.width());
        position[1] = CoordinateConverter.toScreenY(position[1], AppGlobals.renderRect.height());
        bounds.left = CoordinateConverter.toScreenX(bounds.left, AppGlobals.renderRect.width());
        bounds.right = CoordinateConverter.toScreenX(bounds.right, AppGlobals.renderRect.width());
        bounds.top = CoordinateConverter.toScreenY(bounds.top, AppGlobals.renderRect.height());
        bounds.bottom = CoordinateConverter.toScreenY(bounds.bottom, AppGlobals.renderRect.height());
        PointF pointF = mPaddingHelper.calculateSnap(normalizedX, normalizedY,
                position[0] - AppGlobals.renderRect.width() / 2,
                position[1] - AppGlobals.renderRect.height() / 2,
                bounds, AppGlobals.renderRect);
        view.setCenterXLineVisible(!mPaddingHelper.isHorizontalFree());
        view.setCenterYLineVisible(!mPaddingHelper.isVerticalFree());
        mEditingClip.setTranslation(pointF.x / AppGlobals.renderRect.width(), pointF.y / AppGlobals.renderRect.height());
        videoPlayer.requestRender();
    }

    /**
     * The old colors go to the manager before they are replaced. Each clip then gets type -1 with
     * the item's colors and color style, and the clip is re-fitted. Returns false only when no
     * clip is being edited.
     */
    public boolean applyBackgroundColor(ColorElement item) {
        if (mEditingClip == null) {
            AppLogger.logError("VideoRatioPresenter", "processBackgroundColorChanged failed: currentClip == null");
            return false;
        }
        mBackgroundManager.saveColors(backgroundColors);

        backgroundColors = item.colors;
        mBackgroundManager.setCurrentColors(backgroundColors);

        for (int i = 0; i < clipManager.getClipCount(); ++i) {
            VideoClip2 video = clipManager.getClip(i);
            if (video != null) {
                video.setBackgroundType(-1);
                video.setBackgroundColors(item.colors);
                video.setColorStyle(item.colorStyle);
            }
        }
        view.setBlurChecked(false);
        videoPlayer.requestRender();
        adjustClipToBounds();
        return true;
    }

    /**
     * Expects y to grow upward, with bottom lower in value than top. A rect with left >= right or
     * bottom >= top contains no point.
     */
    private boolean isPointInside(RectF rectF, float x, float y) {
        if (rectF.left < rectF.right && rectF.bottom < rectF.top) {
            return x >= rectF.left
                    && x <= rectF.right
                    && y >= rectF.bottom
                    && y <= rectF.top;
        }
        return false;
    }

    /**
     * Joins the provider's elements for each name in the given order. A repeated name repeats its
     * elements, an empty array gives an empty list, and a null array throws
     * IllegalArgumentException.
     */
    List<ColorElement> getStoreElementsByName(String[] ds) {
        if (ds == null) {
            throw new IllegalArgumentException("ds == null");
        }
        List<ColorElement> contacts = new ArrayList<>();
        for (String d : ds) {
            contacts.addAll(mStoreProvider.getElements(d));
        }
        return contacts;
    }

    @Override
    public String getTag() {
        return "VideoRatioPresenter";
    }

    private void init() {}

    /**
     * Sets the canvas to the ratio, width over height; -1 stands for the first clip's own ratio.
     */
    private void updateRatio(float ratio) {
        if (ratio < 0) {
            ratio = (float) clipManager.getOriginalRatio();
        }
        // The ratio is stored on clipManager before changeCanvasRatio applies it.
        clipManager.setCanvasRatio(ratio);
        changeCanvasRatio(ratio);
    }

}
