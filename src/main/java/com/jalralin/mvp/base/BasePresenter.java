package com.jalralin.mvp.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.utils.EventBusUtils;

/**
 * Base of every presenter. It holds the view, the application context, a main-thread handler,
 * the shared event bus and the graphic item manager. The host (activity or fragment) calls
 * onCreate once its views exist, then forwards its lifecycle through the process* methods and the
 * instance-state calls.
 */
public abstract class BasePresenter<V> {

    /**
     * The same application context under both names the presenters use.
     */
    public final Context context;
    public final Context mContext;

    /**
     * The same view under both names the presenters use.
     */
    public final V view;
    public final V mView;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final EventBusUtils appSettings = EventBusUtils.getInstance();
    protected final GraphicItemManager itemManager;

    public BasePresenter(@NonNull V view) {
        this.view = view;
        this.mView = view;
        this.context = InstashotApplication.getAppContext();
        this.mContext = this.context;
        this.itemManager = GraphicItemManager.getInstance(this.context);
    }

    /**
     * Called once by the host after its views exist, with the host's intent, its arguments and
     * the saved state (null on a first start).
     */
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        AppLogger.logError(getTag(), "onCreate");
    }

    public void processStart() {
        AppLogger.logError(getTag(), "processStart");
    }

    public void processResume() {
        AppLogger.logError(getTag(), "processResume");
    }

    public void processPause() {
        AppLogger.logError(getTag(), "processPause");
    }

    public void processStop() {
        AppLogger.logError(getTag(), "processStop");
    }

    /**
     * Runs onDestroy, the hook the presenters override for their own clean-up.
     */
    public void processDestroy() {
        AppLogger.logError(getTag(), "processDestroy");
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        AppLogger.logError(getTag(), "onSaveInstanceState");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        AppLogger.logError(getTag(), "onRestoreInstanceState");
    }

    /**
     * The screen title; presenters of screens without one keep null.
     */
    public String getTitle() {
        return null;
    }

    public abstract String getTag();
}
