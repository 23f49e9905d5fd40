/*
 * Backs the text color panel with playbackHelper. onCreate shows the current text opacity,
 * converted by alphaToProgress, and the text colors. selectColor writes the opacity back through
 * progressToAlpha. applyStoreItem saves the old colors for undo with fontManager.pushUndoColors,
 * then applies a store element's text and label colors.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.view.ThemeListView;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class ImageTextColorPresenter extends BaseTextStylePresenter<ThemeListView> {

    public ImageTextColorPresenter(@NonNull ThemeListView view) {
        super(view);
    }

    public int[] getTextColors() {
        return playbackHelper.getTextColor();
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle original) {
        super.onCreate(intent, savedInstanceState, original);
        // If playbackHelper is null after base creation, the view is left without theme values.
        if (playbackHelper == null) {
            return;
        }
        view.setThemeIndex(alphaToProgress(playbackHelper.getTextOpacity()));
        view.setThemeColors(playbackHelper.getTextColor());
    }

    public void selectColor(int progress) {
        playbackHelper.setTextOpacity(progressToAlpha(progress));
        view.showEmptyThemes();
    }

    public void applyStoreItem(ColorElement store) {
        // Undo is pushed before the colors are overwritten, so the old colors can be restored.
        fontManager.pushUndoColors(playbackHelper.getTextColor());
        fontManager.setRecentTextColors(store.colors);
        playbackHelper.setTextColor(store.colors);
        playbackHelper.setLabelColor(store.labelColors);
        view.showEmptyThemes();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

    }

    @Override
    public void onStoreElementsLoaded(int type, List<StoreElement> elements) {
        super.onStoreElementsLoaded(type, elements);
        // The base class handles every type. Only type 8 refreshes the theme list.
        if (type == 8) {
            view.showThemes(getTextStoreElements());
        }
    }

    @Override
    public String getTag() {
        return "ImageTextColorPresenter";
    }
}
