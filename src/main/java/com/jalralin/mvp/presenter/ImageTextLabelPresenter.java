/*
 * Backs the text label panel with playbackHelper. onCreate shows the label type, the opacity
 * converted by alphaToProgress, and the label colors. selectLabel writes opacity back through
 * progressToAlpha. resetLabel and applyStoreLabel change the label only after
 * fontManager.pushUndoColors has saved the current label colors. Property changes are forwarded to
 * the view, and store elements of type 8 fill the list when loaded.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.adjust.TextMetrics;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.view.FilterListView;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class ImageTextLabelPresenter extends BaseTextStylePresenter<FilterListView> {

    public ImageTextLabelPresenter(@NonNull FilterListView view) {
        super(view);
    }

    public int[] getLabelColors() {
        return playbackHelper.getLabelColor();
    }

    /**
     * Clears the label by setting type -1 and a single -1 color. The previous colors are pushed
     * for undo first.
     */
    public void resetLabel() {
        playbackHelper.setLabelType(-1);
        fontManager.pushUndoColors(playbackHelper.getLabelColor());
        playbackHelper.setLabelColor(new int[]{-1});
        view.hideEmpty();
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle original) {
        super.onCreate(intent, savedInstanceState, original);
        // If playbackHelper is null after base creation, the view is left unset.
        if (playbackHelper == null) {
            return;
        }
        view.setSelection(playbackHelper.getLabelType());
        view.setIndex(alphaToProgress(playbackHelper.getLabelOpacity()));
        view.setColors(playbackHelper.getLabelColor());
    }

    public void selectLabel(int progress) {
        playbackHelper.setLabelOpacity(progressToAlpha(progress));
        view.hideEmpty();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.onValueChanged(evt);
    }

    public void applyStoreLabel(ColorElement store) {
        if (store == null) {
            return;
        }
        // The old colors are pushed for undo before being replaced, and the colors are recorded as
        // recent label colors.
        fontManager.pushUndoColors(playbackHelper.getLabelColor());
        fontManager.setRecentLabelColors(store.colors);
        // Applying a store label turns off the default label on the current text item. It also
        // sets padding from TextMetrics, type 2 and a corner radius of 12.
        currentTextItem.setUseDefaultLabel(false);
        playbackHelper.setLabelPadding(TextMetrics.getPaddings(context));
        playbackHelper.setLabelColor(store.colors);
        playbackHelper.setLabelType(2);
        playbackHelper.setLabelRadius(12.0F);
        view.hideEmpty();
    }

    @Override
    public void onStoreElementsLoaded(int type, List<StoreElement> elements) {
        super.onStoreElementsLoaded(type, elements);
        // Only type 8 updates the label list; other types go to the base class alone.
        if (type == 8) {
            view.showList(getTextStoreElements());
        }
    }

    @Override
    public String getTag() {
        return "ImageTextLabelPresenter";
    }
}
