/*
 * View contract for QAndAPresenter on a store screen: it selects the filter, tab and item by view
 * id, and shows store elements for a given tab index.
 */
package com.jalralin.mvp.contract;

import androidx.annotation.IdRes;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.commonpresenter.QAndAPresenter;

import java.util.List;

public interface StoreView extends BaseFragmentView<QAndAPresenter> {
    void setStoreFilter(@IdRes int viewId);
    void setStoreTab(@IdRes int viewId);
    void setStoreItem(@IdRes int viewId);
    void showStoreElements(List<StoreElement> elements, int tabIndex);
}
