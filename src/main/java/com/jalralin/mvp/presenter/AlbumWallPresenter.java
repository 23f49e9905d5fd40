/*
 * Builds and shows the album wall: store elements of type 5 followed by the built-in app tracks.
 * The wall is rebuilt when the screen is created and again each time the store reports that type-5
 * elements have loaded. Each rebuild replaces storeElements, hands the list to view.showAudioWall
 * and releases the container presenter, which is stopped on destroy. Picking a track either starts
 * its download or, when it is already available, shows a message and posts a sticky event carrying
 * it as a FavoriteAlbum. As a ViewTransition, it loads a banner into the given container and then
 * runs the caller's action at once.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cc.promote.BannerAdManager;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.event.EntityLabel;
import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.adapter.AudioWallAdapter;
import com.jalralin.instashot.common.MusicLoader;
import com.jalralin.instashot.store.bean.OwnMusicItem;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.StoreAudioInfo;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.mvp.view.AudioWallView;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.MusicUtils;
import com.jalralin.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the album wall. It shows store elements of type 5 and the tracks built into the app.
 */
public class AlbumWallPresenter extends BaseAudioPresenter<AudioWallView>
        implements ViewTransition {

    private static final String TAG = "AlbumWallPresenter";
    
    /**
     * The list last given to the view. onCreate and onStoreElementsLoaded set it and
     * processDestroy empties it, so processDestroy relies on onCreate having run first.
     */
    private List<StoreElement> storeElements;

    /**
     * Created in the constructor, released after every rebuild of the wall, and stopped in
     * processDestroy.
     */
    private ContainerPresenter containerPresenter;

    public AlbumWallPresenter(@NonNull AudioWallView view) {
        super(view);
        // The container receives this presenter as its ViewTransition, in addition to the view.
        containerPresenter = new ContainerPresenter(context, view, this);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();

        storeElements.clear();

        if (containerPresenter != null) {
            containerPresenter.onStop();
        }
    }

    public ContainerPresenter getContainerPresenter() {
        return containerPresenter;
    }

    public void releaseContainer() {
        if (containerPresenter != null) {
            containerPresenter.release();
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(intent, savedInstanceState, persistentState);

        storeElements = getWallElements();
        view.showAudioWall(storeElements);

        if (containerPresenter != null) {
            containerPresenter.release();
        }
    }

    /**
     * The store's albums, then the tracks that come with the app (MusicUtils.appMusics, copied
     * into the sound folder, with their lengths), which are picked from the wall itself.
     */
    private List<StoreElement> getWallElements() {
        // Copies the store's list into a new ArrayList, so appending the built-in tracks below
        // never changes the list that the store manager returned.
        List<StoreElement> elements = new ArrayList<>(mStoreManager.getElements(5));
        for (OwnMusicItem music : MusicUtils.appMusics) {
            if (!music.isBuiltIn()) {
                continue;
            }
            StoreAudioInfo track = new StoreAudioInfo();
            track.name = music.getName();
            track.path = MusicUtils.getOwnMusicPath(context, music.getFileName());
            VideoClipInfo info = MusicLoader.getAudioInfo(context, track.path);
            // A track whose audio info can't be read gets an empty duration string and still stays
            // on the wall.
            track.duration = info != null ? TimeFormatUtils.formatTimeMillis((long) info.getDuration()) : "";
            elements.add(track);
        }
        return elements;
    }

    @Override
    protected int getElementPosition(StoreElement element) {
        // Counts every wall item of any type, so the result is an index into view.getAudioItems();
        // only type-2 items are compared by key. For example, items of types 1, 2, 2 with the
        // match in the third give 2. No match returns -1.
        int i = 0;
        for (AudioWallAdapter.WallItem category : view.getAudioItems()) {
            if (category.getItemType() == 2) {
                if (element.getKey().equals(category.getElement().getKey())) {
                    return i;
                }
            }
            i++;
        }
        return -1;
    }

    @Override
    public void onStoreElementsLoaded(int elementType, List<StoreElement> list) {
        // Other element types are ignored, and the list argument is not used: the wall is rebuilt
        // from the store manager instead.
        if (elementType == 5) {
            storeElements = getWallElements();
            view.showAudioWall(storeElements);

            if (containerPresenter != null) {
                containerPresenter.release();
            }
        }
    }

    public void processSelectedMediaItem(StoreAudioInfo element, int msg) {
        AppLogger.logError(TAG, "processSelectedMediaItem, " + "MusicElement");
        // A track that needs a download goes only to startDownload; the message and the sticky
        // event come only for a track that is already available.
        if (element.needsDownload()) {
            startDownload(element);
        } else {
            view.showMessage(msg);
            EventBusUtils.getInstance()
                    .postSticky(new EntityLabel(new FavoriteAlbum(element), view.getClass().getName()));
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void animateView(ViewGroup viewGroup, Runnable runnable) {
        // The activity behind the view must be a BaseActivity, or this cast throws
        // ClassCastException.
        showAd(((BaseActivity) view.getActivity()).getAdHelper(), viewGroup, "YOUR_AD_UNIT_ID", runnable);
    }

    /**
     * Places the activity's banner in the container and goes on at once: the screen never waits
     * for an ad, which may not load at all.
     */
    private void showAd(BannerAdManager adHelper, ViewGroup container, String adUnitId, Runnable endAction) {
        if (adHelper != null) {
            adHelper.loadBanner(view.getActivity(), adUnitId, null, container, null);
        }
        if (endAction != null) {
            endAction.run();
        }
    }
}
