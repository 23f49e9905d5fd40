/*
 * Edits the border of the current text item through a 0 to 100 slider whose full range is maxWidth
 * pixels. Width and color are read from and written to playbackHelper, and a width change then
 * refreshes the text item's style renderer. Each color change records the old and new color pair
 * in fontManager, and both entries of each pair are the same border color. onCreate sets the
 * slider from the current width and sets the view's enabled flag to false when a border exists,
 * true otherwise.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.adjust.TextMetrics;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.view.AdjustView;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class ImageTextBorderPresenter extends BaseTextStylePresenter<AdjustView> {

    private float maxWidth;

    public ImageTextBorderPresenter(@NonNull AdjustView adjustView) {
        super(adjustView);
        // Upper end of the slider in pixels, taken once from TextMetrics.getEightDp.
        this.maxWidth = TextMetrics.getEightDp(context);
    }

    @Override
    public List<ColorElement> getTextStoreElements() {
        return getStoreElements(new String[]{Preferences.getTextBorderStyleId(context)});
    }

    public int getProgress() {
        // Truncating percentage of maxWidth. Example: maxWidth 24 px and a border of 12 px give
        // 50; a border of 0.2 px gives 0.
        return (int) ((playbackHelper.getBorderSize() / maxWidth) * 100);
    }

    public void resetBorder() {
        // Width goes to 0 first, then the current color is recorded as the old pair before the
        // color becomes black.
        setBorderWidth(0);
        fontManager.setOldColors(new int[]{ playbackHelper.getBorderColor(), playbackHelper.getBorderColor()});
        playbackHelper.setBorderColor(Color.BLACK);
    }

    public boolean hasBorder() {
        // A border narrower than one percent of maxWidth reads as progress 0 and so counts as no
        // border.
        return getProgress() > 0;
    }

    public int[] getBorderColors() {
        return new int[]{playbackHelper.getBorderColor(), playbackHelper.getBorderColor()};
    }

    @Override
    public void onCreate(Intent intent, Bundle saveInstanceState, Bundle args) {
        super.onCreate(intent, saveInstanceState, args);

        // Without a helper the view keeps its defaults.
        if (playbackHelper == null) {
            return;
        }
        view.setColor(getProgress());
        if (hasBorder()) {
            view.setEnabledFlag(false);
            view.setValues(playbackHelper.getBorderColor(), playbackHelper.getBorderColor());
        } else {
            view.setEnabledFlag(true);
        }
    }

    public float percentToPx(float progress) {
        // Inverse of getProgress, without truncation. Example: progress 50 with maxWidth 24 gives
        // 12 px.
        return maxWidth * progress / 100;
    }

    public void setBorderWidth(float progress) {
        playbackHelper.setBorderSize(percentToPx(progress));
        currentTextItem.updateStyleRenderer();
        view.refreshView();
    }

    public void setBorderColor(int color) {
        // Picking a color while there is no border gives it half of maxWidth and moves the view to
        // 50, so the slider matches that width.
        if (playbackHelper.getBorderSize() == 0f) {
            playbackHelper.setBorderSize(maxWidth / 2f);
            view.setAlpha(50);
            view.setColor(50);
        }

        // The old pair must be read before the helper's color is overwritten below.
        fontManager.setOldColors(new int[]{ playbackHelper.getBorderColor(), playbackHelper.getBorderColor()});
        fontManager.setNewColors(new int[]{ color, color});
        playbackHelper.setBorderColor(color);

        view.refreshView();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.onPropertyChanged(evt);
    }

    @Override
    public void onStoreElementsLoaded(int tab, List<StoreElement> list) {
        super.onStoreElementsLoaded(tab, list);

        switch (tab) {
            // Tab 8 reloads the border styles for the style id stored in preferences.
            case 8:
                ((AdjustView) view).showStyles(getTextStoreElements());
                break;
        }
    }

    @Override
    public String getTag() {
        return "ImageTextBorderPresenter";
    }
}
