/*
 * Lists converted audio files kept in a ConvertAudioStore database and records new ones.
 * loadAudioList reads every row on an IO thread. It rewrites stored paths once, guarded by a
 * preference flag, and drops rows whose file no longer exists, deleting them from the database
 * too. It then reverses the order and hands the list to the view on the main thread.
 * onConvertAudio shows a new conversion and posts a sticky event on the main thread while
 * inserting its row on an IO thread. Both subscriptions go into one CompositeDisposable that
 * processDestroy disposes.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.event.ConvertAudioEvent;
import com.jalralin.event.EntityLabel;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.MaterialView;
import com.jalralin.room.ConvertAudioStore;
import com.jalralin.room.entity.ConvertAudio;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.TimeFormatUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AudioConvertPresenter extends BaseAudioPresenter<MaterialView> {
    /**
     * Selection restored from saved state; -1 means none, and onCreate then skips setSelectedItem.
     */
    private int selectedItem;
    private ConvertAudioStore audioDatabase;
    /**
     * Holds the load and insert subscriptions; disposing it in processDestroy cancels any still
     * pending, and RxJava disposes anything added afterwards immediately.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public AudioConvertPresenter(@NonNull MaterialView audioConvertView) {
        super(audioConvertView);
        selectedItem = -1;
        audioDatabase = ConvertAudioStore.getInstance(context);
    }

    @Override
    public String getTag() {
        return "AudioConvertPresenter";
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        disposables.dispose();
    }

    @Override
    protected int getElementPosition(StoreElement storeElement) {
        // Returns 0 for every element; onStoreElementsLoaded below is likewise empty.
        return 0;
    }

    @Override
    public void onStoreElementsLoaded(int loaderId, List<StoreElement> elements) {
    }

    public void loadAudioList() {
        // The emitter calls onNext once with the full row list and never completes, so the chain
        // delivers a single list.
        disposables.add(Observable.create((ObservableOnSubscribe<List>) emitter -> {
            emitter.onNext(audioDatabase.getAll());
        }).subscribeOn(Schedulers.io()).doOnNext((Consumer<List>) list -> {
            applyAudioConvert((List<ConvertAudio>) list);
            // Runs on the IO thread because doOnNext sits before observeOn. Rows are removed
            // through the iterator so the list can be changed while walking it, and each row whose
            // file is missing is also deleted from the database.
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ConvertAudio audioLabel = (ConvertAudio) it.next();
                if (!FileUtils.fileExists(audioLabel.filePath)) {
                    it.remove();
                    audioDatabase.delete(audioLabel);
                }
            }
            // The list is reversed after filtering, so rows returned as A, B, C reach the view as
            // C, B, A.
            Collections.reverse(list);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> ((MaterialView) view).showConvertAudioList(list)));
    }
    private void applyAudioConvert(List<ConvertAudio> convertAudios) {
        // The flag is set before the loop, so later calls skip the path rewrite whatever the
        // outcome of this one.
        if (!Preferences.isAudioConverted(context)) {
            Preferences.setAudioConverted(context, true);
            for (ConvertAudio audio : convertAudios) {
                audio.filePath = AppUtils.convertProfilePath(audio.filePath, context);
                audioDatabase.update(audio);
            }
        }
    }

    @Override
    public void onCreate(Intent intent, @Nullable Bundle bundle, @Nullable Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
        // A restored selection is applied before the view type is set to 2 and the list is loaded.
        int i = selectedItem;
        if (i != -1) {
            view.setSelectedItem(i);
        }
        view.setViewType(2);
        loadAudioList();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("mCurrentSelectedItem", view.getSelectedIndex());
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Stored in selectedItem, which onCreate applies when it is not -1.
        this.selectedItem = bundle.getInt("mCurrentSelectedItem", -1);
    }

    public void onConvertAudio(ConvertAudioEvent audioEvent) {
        String processName = audioEvent.fileName;
        long duration = audioEvent.duration;
        // The duration is stored as formatted text rather than as a number.
        ConvertAudio audioLabel = new ConvertAudio(audioEvent.filePath, processName, TimeFormatUtils.formatPreciseTime(duration));
        // The view update and sticky event run on the main thread through mainHandler, while the
        // insert runs independently on an IO thread, so the row can appear on screen before it is
        // stored.
        mainHandler.post(() -> {
            ((MaterialView) view).showConvertAudio(audioLabel);
            EventBusUtils.getInstance().postSticky(new EntityLabel(new FavoriteAlbum(audioLabel), ((MaterialView) view).getClass().getName()));
        });
        disposables.add(Completable.create(emitter -> {
            audioDatabase.insert(audioLabel);
        }).subscribeOn(Schedulers.io()).subscribe());
    }
}
