/*
 * Sits on DataBindingView for MainPresenter and handles the main page, loading, tab, main and
 * bottom bar visibility, ad and menu switches, and a typed tip, with two queries for notification
 * state and an Android Context.
 */
package com.jalralin.mvp.view;

import android.content.Context;

import com.jalralin.mvp.view3.DataBindingView;
import com.jalralin.mvp.commonpresenter.MainPresenter;

public interface MainView extends DataBindingView<MainPresenter> {
    void showMainPage();

    void setMainLoading(boolean loading);

    void setCurrentTab(int tabValue);

    void setMainVisible(boolean visible);

    void setAdEnabled(boolean enabled);

    void setMenuEnabled(boolean enabled);

    void setBottomBarVisible(boolean visible);

    boolean isNotificationShown();

    Context getContext();

    void showMainTip(int type, String tip);
}
