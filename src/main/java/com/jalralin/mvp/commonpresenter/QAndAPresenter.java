/*
 * Loads the Q&A entries held by the online store and shows them in a store view, using colours and
 * an expand type taken from the creation bundle. onCreate shows cached elements of type 6 at once
 * or, if none are cached, asks the store client to load its data. The listener callback then shows
 * them when task id 6 reports its list.
 */
package com.jalralin.mvp.commonpresenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract.StoreView;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class QAndAPresenter extends BasePresenter<StoreView>
        implements StoreDataListener {

    /**
     * Stays 0 when onCreate gets no bundle and is -1 when the bundle lacks the key; every
     * showStoreElements call receives it.
     */
    private int mExpandType;
    private OnlineStoreClient mStoreManager;

    public QAndAPresenter(@NonNull StoreView view) {
        super(view);
        mStoreManager = OnlineStoreClient.getInstance();
        // Undone in processDestroy.
        mStoreManager.addListener(this);
    }

    @Override
    public String getTag() {
        return "QAndAPresenter";
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        mStoreManager.removeListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle1) {
        super.onCreate(intent, bundle, bundle1);
        if (bundle != null) {
            // The defaults are colour resource ids, so a missing key passes the resource id itself
            // to the view.
            int titleColor = bundle.getInt("Key.QA.Title.Color", R.color.bg_tool_bar_color);
            int itemColor = bundle.getInt("Key.QA.Background.Color", R.color.white_color);
            int textColor = bundle.getInt("Key.QA.Text.Color", R.color.white_color);
            mExpandType = bundle.getInt("Key.QA.Expend.Type", -1);
            mView.setStoreFilter(titleColor);
            mView.setStoreItem(itemColor);
            mView.setStoreTab(textColor);
        }

        // store type 6 holds the Q&A elements
        List<StoreElement> elementList = mStoreManager.getElements(6);
        if (elementList.size() == 0) {
            mStoreManager.loadStoreData();
        } else {
            mView.showStoreElements(elementList, mExpandType);
        }
    }

    @Override
    public void onStoreElementsLoaded(int taskId, List<StoreElement> list) {
        // Lists from other task ids are ignored.
        if (taskId == 6) {
            mView.showStoreElements(list, mExpandType);
        }
    }

    @Override
    public void onStoreElementChanged(StoreElement storeElement) {

    }


}
