/*
 * Base presenter for text-style editing that links the selected text item to an observable style
 * wrapper and to color data from the online store. The constructor registers with the store client
 * singleton, takes the provider for type 8, starts a store load when no type-8 elements are
 * cached, and fetches the graphic item and font managers. onCreate picks the item by the index in
 * the bundle and wraps its text properties in an ObservableTextStyle that reports back to this
 * presenter. processDestroy removes both listeners. The store callbacks do nothing here.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract.BaseFragmentView;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.resources.FontManager;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.online.store.StoreElementProvider;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.bitmap.text.ObservableTextStyle;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseTextStylePresenter<V extends BaseFragmentView> extends BasePresenter<V>
        implements PropertyChangeListener, StoreDataListener {

    TextItem currentTextItem;
    OnlineStoreClient storeCenter;
    GraphicItemManager textItemManager;
    ObservableTextStyle playbackHelper;
    StoreElementProvider storeElementProvider;
    protected final FontManager fontManager;

    BaseTextStylePresenter(@NonNull V view) {
        super(view);
        storeCenter = OnlineStoreClient.getInstance();
        // The element lookup below uses the same type code 8.
        storeElementProvider = storeCenter.getProvider(8);
        // Paired with removeListener in processDestroy, which detaches this presenter from the
        // singleton again.
        storeCenter.addListener(this);

        textItemManager = GraphicItemManager.getInstance(context);

        // A load is requested only when the cached list is null or empty.
        List<StoreElement> storeElements = storeCenter.getElements(8);
        if (storeElements == null || storeElements.size() == 0) {
            storeCenter.loadStoreData();
        }
        fontManager = FontManager.getInstance();
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);

        getTabPosition(bundle);
        // A missing bundle or key gives index 0, so the first item is used.
        int currentItemIndex = getSelectedItemIndex(bundle);
        currentTextItem = (TextItem) textItemManager.getItem(currentItemIndex);
        AppLogger.logError("BaseTextStylePresenter", "currentItemIndex=" + currentItemIndex + ", mCurrentTextItem=" + currentTextItem
                        + ", size=" + textItemManager.getItemCount());
        // With no item at that index, playbackHelper stays null, which processDestroy checks for
        // and getPlayerDuration does not.
        if (currentTextItem == null) {
            return;
        }
        playbackHelper = new ObservableTextStyle(currentTextItem.getTextProperties());
        playbackHelper.addListener(this);
    }

    private int getSelectedItemIndex(Bundle bundle) {
        return bundle != null ? bundle.getInt("Key.Selected.Item.Index", 0) : 0;
    }

    private int getTabPosition(Bundle bundle) {
        return bundle != null ? bundle.getInt("Key.Tab.Position", -1) : -1;
    }

    public List<ColorElement> getTextStoreElements() {
        return getStoreElements(new String[] {Preferences.getTextColorTag(context)});
    }

    /**
     * Collects elements tag by tag in array order; a null array throws and an empty array gives an
     * empty list.
     */
    List<ColorElement> getStoreElements(String[] ds) {
        if (ds == null) {
            throw new IllegalArgumentException("ds == null");
        }
        List<ColorElement> result = new ArrayList<>();
        for (String tag : ds) {
            result.addAll(storeElementProvider.getElements(tag));
        }
        return result;
    }

    @Override
    public void onStoreElementsLoaded(int type, List<StoreElement> elements) {
    }

    @Override
    public void onStoreElementChanged(StoreElement element) {
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Not created when no text item was selected
        if (playbackHelper != null) {
            playbackHelper.removeListener(this);
        }
        storeCenter.removeListener(this);
    }

    /**
     * Returns the helper's shadow radius, so it depends on onCreate having found an item.
     */
    float getPlayerDuration() {
        return playbackHelper.getShadowRadius();
    }

    /**
     * Example: alpha 255 gives 255/255*100-10 = 90, and alpha 0 gives -10.
     */
    protected int alphaToProgress(int alpha) {
        return (int) (alpha / 255.0f * 100.0f - 10);
    }

    /**
     * Example: progress 90 gives (100/100)*255 = 255; progress 0 gives 25.5, truncated to 25, and
     * alphaToProgress(25) truncates -0.2 to 0.
     */
    protected int progressToAlpha(int progress) {
        return (int) ((progress + 10) / 100.0f * 255);
    }
}
