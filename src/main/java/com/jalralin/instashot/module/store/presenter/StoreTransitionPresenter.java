/*
 * Registers with the shared store client when built, then on create either shows the pro
 * transitions of a catalogue already known or starts a load whose result comes back through
 * onStoreElementsLoaded. Both paths flatten transition packages with getProTransitions before the
 * list reaches the view. onDestroy unregisters, so the long-lived client stops calling a dead
 * presenter.
 */
package com.jalralin.instashot.module.store.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.instashot.module.store.view.StoreTransitionView;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.transition.TransitionPackage;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pro transitions of the store's transition packs (type 10); the catalogue is loaded
 * when none is known yet.
 */
public class StoreTransitionPresenter extends BasePresenter<StoreTransitionView> implements StoreDataListener {
    private static final int TYPE_TRANSITION = 10;
    private final OnlineStoreClient storeClient = OnlineStoreClient.getInstance();

    public StoreTransitionPresenter(@NonNull StoreTransitionView view) {
        super(view);
        // The listener has to be in place before onCreate calls loadStoreData, because a loaded
        // catalogue is announced only to the listeners registered when it arrives.
        storeClient.addListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        List<StoreElement> packages = storeClient.getElements(TYPE_TRANSITION);
        // Empty covers both no catalogue yet and a catalogue without transitions; either way a
        // fresh read starts and the view gets its list from the callback.
        if (packages.isEmpty()) {
            storeClient.loadStoreData();
        } else {
            view.showTransitions(getProTransitions(packages));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        storeClient.removeListener(this);
    }

    @Override
    public void onStoreElementsLoaded(int type, List<StoreElement> elements) {
        // A new catalogue is announced type by type, so every type but transitions is ignored
        // here.
        if (type == TYPE_TRANSITION) {
            view.showTransitions(getProTransitions(elements));
        }
    }

    private static List<MediaClipInfo> getProTransitions(List<StoreElement> packages) {
        List<MediaClipInfo> result = new ArrayList<>();
        for (StoreElement element : packages) {
            if (element instanceof TransitionPackage) {
                for (MediaClipInfo info : ((TransitionPackage) element).items) {
                    // Transitions whose lock type is 0 are left out; only the locked ones reach
                    // the sheet.
                    if (info.getLockType() != 0) {
                        result.add(info);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public String getTag() {
        return "StoreTransitionPresenter";
    }
}
