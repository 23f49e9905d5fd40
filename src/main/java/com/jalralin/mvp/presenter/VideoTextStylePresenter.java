/*
 * Wraps the text properties of the selected text item in an observable style and registers itself
 * as its listener. onCreate reads the selected index from the launch bundle (0 when the bundle or
 * key is missing) and looks the item up in the shared graphic item manager. It then logs the
 * lookup at error level and wraps the item's properties.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.mvp.view.SilentView;
import com.jalralin.bitmap.text.ObservableTextStyle;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class VideoTextStylePresenter extends BasePresenter<SilentView> implements PropertyChangeListener {

    private GraphicItemManager textItems;
    private TextItem currentTextItem;
    private ObservableTextStyle textStyleHelper;


    private int getSelectedItemIndex(Bundle bundle) {
        return bundle != null ? bundle.getInt("Key.Selected.Item.Index", 0) : 0;
    }

    public VideoTextStylePresenter(@NonNull SilentView silentView) {
        super(silentView);
        // The manager is fetched once here; onCreate looks items up in it.
        textItems = GraphicItemManager.getInstance(this.context);
    }

    @Override
    public String getTag() {
        return "VideoTextStylePresenter";
    }


    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
        int selectedIndex = getSelectedItemIndex(bundle);
        // The item at this index must be a non-null TextItem, since its text properties are read
        // straight after the lookup.
        this.currentTextItem = (TextItem) this.textItems.getItem(selectedIndex);
        AppLogger.logError("VideoTextStylePresenter", "currentItemIndex=" + selectedIndex + ", mCurrentTextItem="
                + this.currentTextItem + ", size=" + this.textItems.getItemCount());
        this.textStyleHelper = new ObservableTextStyle(this.currentTextItem.getTextProperties());
        this.textStyleHelper.addListener(this);
    }
}
