/*
 * Shows the recent-album clips held by a SelectionListPresenter and acts on the clip the user
 * picks. onCreate asks the list presenter for the clips and runs two one-time passes over them:
 * one copies a name and musician from store album elements into online clips that lack them, the
 * other converts stored file paths. It then keeps the list in clips and hands it to the view.
 * Picking a clip starts a download, posts it as a sticky EntityLabel event, or removes it from the
 * view and the store when its local file is gone. The selected position goes into the saved bundle
 * and comes back to the view through mIndex in onCreate.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.event.AlbumDetailsClosedEvent;
import com.jalralin.event.EntityLabel;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.store.element.AudioEffectItem;
import com.jalralin.instashot.store.element.AlbumElement;
import com.jalralin.instashot.store.element.StoreAudioInfo;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.ItemListView;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.room.entity.RecentAlbum;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailsPresenter2 extends BaseAudioPresenter<ItemListView> implements PresenterContract {
    private List<RecentAlbum> clips;
    /**
     * Field initialisers run after super(itemListView) returns, so context and view here hold
     * whatever the base constructor left in them; this presenter is passed in as the list
     * presenter's callback.
     */
    private SelectionListPresenter clipPresenter = new SelectionListPresenter(context, view, this);

    public AlbumDetailsPresenter2(@NonNull ItemListView itemListView) {
        super(itemListView);
    }

    /**
     * Runs only while the audio-info preference is unset, and sets it before doing any work, so a
     * pass that throws part way is not repeated on later loads. For each online clip it scans
     * store elements of type 5 for an AlbumElement whose albumId equals the clip's album. Inside
     * that album it looks for an entry whose source equals the clip's source, copies its name and
     * musician, and writes the clip back through the list presenter.
     */
    private void updateStoreInfo(List<RecentAlbum> clips) {
        try {
            if (!Preferences.isAudioInfoUpdated(context)) {
                Preferences.setAudioInfoUpdated(context, true);
                List<StoreElement> storeElements = new ArrayList<>(mStoreManager.getElements(5));
                for (RecentAlbum clip : clips) {
                    // A clip with exactly this name gets a fixed source before the lookup below,
                    // so it is matched by that source.
                    if (clip.name != null && clip.name.equals("Coser")) {
                        clip.source = "https://media.example/music/travel/closer.mp3";
                    }
                    // Only online clips with an empty musician are looked up; clips that already
                    // have one keep their metadata.
                    if (clip.isOnline() && TextUtils.isEmpty(clip.musician)) {
                        for (StoreElement storeElement : storeElements) {
                            if (storeElement instanceof AlbumElement && clip.album.equals(((AlbumElement) storeElement).albumId)) {
                                for (StoreAudioInfo storeAudioInfo : ((AlbumElement) storeElement).elements) {
                                    if (clip.source.equals(storeAudioInfo.source)) {
                                        clip.name = storeAudioInfo.name;
                                        clip.musician = storeAudioInfo.musician;
                                        clipPresenter.updateClip(clip);
                                        // The break ends only the search inside one album element;
                                        // later album elements with the same id are still scanned.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the pass for every clip after the failing one, and since the flag
            // is already set those clips are not retried.
            e.printStackTrace();
        }
    }

    /**
     * Uses the same one-time pattern as updateStoreInfo under its own preference flag. Every
     * clip's filePath goes through AppUtils.convertProfilePath and each clip is saved back,
     * whether or not its path changed.
     */
    private void fixClipPaths(List<RecentAlbum> clips) {
        if (!Preferences.isAudioPathConverted(context)) {
            Preferences.setAudioPathConverted(context, true);
            for (RecentAlbum clip : clips) {
                clip.filePath = AppUtils.convertProfilePath(clip.filePath, context);
                clipPresenter.updateClip(clip);
            }
        }
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        if (clipPresenter != null) {
            // Stops the list presenter so its pending work ends together with this presenter.
            clipPresenter.onStop();
        }
    }

    public void closeDetails() {
        try {
            view.getActivity().getSupportFragmentManager().popBackStack();
            // Posted sticky, so a subscriber that registers after the pop still receives the close
            // event.
            EventBusUtils.getInstance().postSticky(new AlbumDetailsClosedEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean canTrim() {
        return clipPresenter != null && clipPresenter.removeSelected();
    }

    public SelectionListPresenter getClipDelegate() {
        return clipPresenter;
    }

    public void resetDelegate() {
        if (clipPresenter != null) {
            clipPresenter.toggleSelectAll();
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        if (clipPresenter != null) {
            clipPresenter.loadClips(clips -> {
                // Both passes change the clip objects in place before they are stored and shown,
                // so the view receives the updated names and paths.
                updateStoreInfo(clips);
                fixClipPaths(clips);
                this.clips = clips;
                view.showItems(clips);
            });
        }
        // -1 means no position was restored.
        if (mIndex != -1) {
            view.setSelectedIndex(mIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onRestoreInstanceState, with -1 as the default.
        outState.putInt("mCurrentSelectedItem", view.getSelectedPosition());
    }

    @Override
    protected int getElementPosition(StoreElement item) {
        // Returns the index of the first clip matching item, or -1 for a null or empty list or
        // when nothing matches. Online clips compare audio ids after casting item to
        // AudioEffectItem; other clips compare getId. Both use TextUtils.equals, so two null ids
        // count as equal.
        if (clips == null || clips.size() == 0) {
            return -1;
        }
        for (int i = 0; i < clips.size(); i++) {
            RecentAlbum clip = clips.get(i);
            if (clip.isOnlineType()) {
                try {
                    if (TextUtils.equals(clip.getAudioId(), ((AudioEffectItem) item).getAudioId())) {
                        return i;
                    }
                } catch (Exception e) {
                    // A failed cast or id lookup is printed and the search goes on with the next
                    // clip.
                    e.printStackTrace();
                }
            } else {
                if (TextUtils.equals(clip.getId(), item.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void selectAt(int position) {
        if (clipPresenter == null) {
            return;
        }
        clipPresenter.toggleSelection(position);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIndex = savedInstanceState.getInt("mCurrentSelectedItem", -1);
    }

    /**
     * Returns true when the clip can be used and false when it was dropped. An online clip that
     * still needs downloading starts a download instead of being selected.
     */
    public boolean processSelectedMediaItem(RecentAlbum clip, int position) {
        AppLogger.logError("AlbumDetailsPresenter", "processSelectedMediaItem, AudioItem");
        if (clip.isOnline() || FileUtils.isFileExists(clip.getFilePath())) {
            if (clip.isOnline() && clip.isDownloadNeeded()) {
                startDownload(new StoreAudioInfo(context, clip));
            } else {
                view.setSelectedIndex(position);
                // The sticky event carries the clip wrapped as a FavoriteAlbum, together with the
                // view's class name.
                EventBusUtils.getInstance().postSticky(new EntityLabel(new FavoriteAlbum(clip), view.getClass().getName()));
            }
            return true;
        }
        // A local clip whose file no longer exists is taken off the list and deleted from the
        // store.
        view.refreshItems();
        view.removeItem(position);
        if (clipPresenter != null) {
            clipPresenter.deleteClip(clip);
        }
        return false;
    }

    @Override
    public void onStoreElementsLoaded(int type, List<StoreElement> list) {

    }

    @Override
    public String getTag() {
        return "AlbumDetailsPresenter";
    }

}
