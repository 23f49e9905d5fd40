/*
 * Starts and tracks online store downloads of audio items and audio effects for a list view, and
 * reports each one's progress to that view. The presenter registers itself with the shared
 * OnlineStoreClient in onCreate and unregisters in processDestroy. Between those calls,
 * startDownload records a key in mDownloadingKeys before asking the store to download. Each store
 * callback first checks that key, so downloads this presenter did not start are ignored.
 * Subclasses map an element to its row through getElementPosition. When the most recently
 * requested download finishes, a sticky EntityLabel carrying a FavoriteAlbum is posted on the
 * event bus.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.event.EntityLabel;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract.ProgressView;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDownloadListener;
import com.jalralin.instashot.store.element.AudioEffectItem;
import com.jalralin.instashot.store.element.StoreAudioInfo;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.utils.EventBusUtils;
import com.cc.promote.utils.NetworkUtils;

import java.util.Set;

import videoeditor.videoeditorforyoutube.videomaker.R;

public abstract class BaseAudioPresenter<V extends ProgressView> extends BasePresenter<V>
        implements StoreDataListener, StoreDownloadListener {

    OnlineStoreClient mStoreManager;
    /**
     * Holds the keys of downloads started here and not yet finished or cancelled; every callback
     * ignores elements whose key is absent.
     */
    private Set<String> mDownloadingKeys = new ArraySet<>();
    int mIndex = -1;

    BaseAudioPresenter(@NonNull V view) {
        super(view);
        mStoreManager = OnlineStoreClient.getInstance();
    }

    /**
     * Effects are keyed by their audio id and every other element by getId, so the set,
     * AppGlobals.currentDownloadKey and the callbacks must all use this one method to agree.
     */
    private String getElementKey(StoreElement element) {
        return element instanceof AudioEffectItem ? ((AudioEffectItem) element).getAudioId() : element.getId();
    }

    /**
     * Returns the element's row in the view, or -1 when it is not shown; each callback skips view
     * updates on -1.
     */
    protected abstract int getElementPosition(StoreElement element);

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Clearing the keys first means any callback that still arrives is dropped by the contains
        // checks.
        mDownloadingKeys.clear();
        mStoreManager.removeListener(this);
        AppLogger.logError(getTag(), "removeOnStoreDownloadListener");
        mStoreManager.removeDownloadListener(this);
    }

    @Override
    public void processPause() {
        super.processPause();
        view.setViewType(2);
    }

    @Override
    public void processStop() {
        super.processStop();
        view.setViewType(2);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // Registration here is undone in processDestroy.
        mStoreManager.addListener(this);
        mStoreManager.addDownloadListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void startDownload(StoreElement element) {
        // Elements that are neither store audio nor effects are treated as online and need the
        // network check.
        boolean isNetwork = true;
        AppLogger.logError("BaseAudioPresenter", "processDownloadMediaItem, audioItem");
        if (element instanceof StoreAudioInfo) {
            isNetwork = ((StoreAudioInfo) element).isOnlineAudio();
        } else if (element instanceof AudioEffectItem) {
            isNetwork = ((AudioEffectItem) element).isOnlineEffect();
        }

        // Check network
        if (isNetwork && !NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show();
            return;
        }
        // Set before the duplicate check, so tapping an item that is already downloading still
        // makes it the current one and gets its finish message.
        AppGlobals.currentDownloadKey = getElementKey(element);
        if (mDownloadingKeys.contains(getElementKey(element))) {
            AppLogger.logError("BaseAudioPresenter", "download: isDownloading return");
            return;
        }
        // A second tap on the same key is refused above, so the store gets one download request
        // per key at a time.
        mDownloadingKeys.add(getElementKey(element));
        mStoreManager.download(element);
    }

    @Override
    public void onDownloadCancelled(StoreElement element, int position) {
        if (!mDownloadingKeys.contains(getElementKey(element))) {
            return;
        }
        mDownloadingKeys.remove(getElementKey(element));
        int index = getElementPosition(element);
        if (index != -1) {
            view.setProgress(index);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDownloadStart(StoreElement element) {
        if (!mDownloadingKeys.contains(getElementKey(element))) {
            return;
        }
        int index = getElementPosition(element);
        if (index != -1) {
            view.onClipRemoved(index);
        }
    }

    @Override
    public void onDownloadProgress(StoreElement element, int progress) {
        if (!mDownloadingKeys.contains(getElementKey(element))) {
            return;
        }
        int index = getElementPosition(element);
        if (index != -1) {
            view.setSelectedClip(progress, index);
        }
    }

    @Override
    public void onDownloadFinished(StoreElement element, String path) {
        if (!mDownloadingKeys.contains(getElementKey(element))) {
            return;
        }
        mDownloadingKeys.remove(getElementKey(element));
        int index = getElementPosition(element);
        if (index != -1) {
            view.setSelectedItem(index);
        }

        // Only the download last requested through startDownload shows the message and posts the
        // sticky event; other finished downloads just refresh their row.
        if (getElementKey(element).equals(AppGlobals.currentDownloadKey)) {
            view.showMessage(index);
            if (element instanceof StoreAudioInfo) {
                EventBusUtils.getInstance().postSticky(new EntityLabel(
                        new FavoriteAlbum((StoreAudioInfo) element),
                        view.getClass().getName()));
            } else if (element instanceof AudioEffectItem) {
                EventBusUtils.getInstance().postSticky(new EntityLabel(
                        new FavoriteAlbum((AudioEffectItem) element),
                        view.getClass().getName()));
            }
        }
    }
}
