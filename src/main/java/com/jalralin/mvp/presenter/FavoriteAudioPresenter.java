/*
 * Runs favourite-album reads and writes against AlbumStore on the RxJava io scheduler and, where
 * there is a result, hands it back on the Android main thread to a callback or straight into an
 * ImageView's favourite icon. Every subscription goes into one CompositeDisposable, so release()
 * cancels all pending work together. toggleFavorite is the main path: it checks whether the entry
 * exists, inserts or deletes it, updates the icon and toast, and then uses notifyChanged to reload
 * the list into the callback given to setListCallback.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.widget.ImageView;

import com.jalralin.room.AlbumStore;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.utils.AppUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 *  收藏音乐存储管理
 */
public class FavoriteAudioPresenter {
    /**
     * Shared store instance obtained once in the constructor; every query and write below goes
     * through it on an io thread.
     */
    private AlbumStore roomDatabase;
    /**
     * Holds every subscription made here; after release() disposes it, any subscription added
     * later is disposed as soon as it is added.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Receiver for reloads triggered by toggles; while it is null, notifyChanged does nothing.
     */
    private AudioListCallback listCallback;

    FavoriteAudioPresenter(Context context) {
        this.roomDatabase = AlbumStore.getInstance(context);
    }

    /**
     * Reads all rows on an io thread and reverses that list in place before switching to the main
     * thread, so the callback gets the rows in the opposite order to getAll.
     */
    void loadFavorites(final AudioListCallback callback) {
        disposables.add(Observable.create((ObservableOnSubscribe<List<FavoriteAlbum>>) o_ -> o_.onNext(roomDatabase.getAll()))
                .subscribeOn(Schedulers.io())
                .doOnNext((Consumer<List<FavoriteAlbum>>) Collections::reverse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResult));
    }

    void insertFavorite(FavoriteAlbum info) {
        // Fire-and-forget insert; the constant true only gives fromCallable an item to emit, and
        // nothing observes it.
        disposables.add(Observable.fromCallable((Callable<Boolean>) () -> {
                    roomDatabase.insert(info);
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    /**
     * Looks the id up with existsByPath and shows the selected icon when it is found, otherwise
     * the normal one.
     */
    void refreshFavoriteIconById(String iconId, final ImageView imageView) {
        disposables.add(Observable.create((ObservableOnSubscribe<Boolean>) o_ -> o_.onNext(roomDatabase.existsByPath(iconId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> imageView.setImageResource(b ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal)));
    }

    /**
     * Same as refreshFavoriteIconById, but the lookup is containsAlbum on a file path.
     */
    void refreshFavoriteIconByPath(String path, final ImageView imageView) {
        disposables.add(Observable.create((ObservableOnSubscribe<Boolean>) o_ -> o_.onNext(roomDatabase.containsAlbum(path)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> imageView.setImageResource(b ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal)));
    }

    // true为收藏，false为取消收藏
    void toggleFavorite(FavoriteAlbum table, final ImageView imageView, final FavoriteCallback callback) {
        // Online entries are matched by their source through existsByPath and local ones by file
        // path through containsAlbum; the emitted value is true after an insert and false after a
        // delete.
        disposables.add(Observable.create((ObservableOnSubscribe<Boolean>) o_ -> {
                    boolean exist;
                    if (table.isOnline()) {
                        exist = roomDatabase.existsByPath(table.getSource());
                    } else {
                        exist = roomDatabase.containsAlbum(table.getFilePath()) ;
                    }

                    if (!exist) {
                        roomDatabase.insert(table);
                    } else {
                        roomDatabase.delete(table);
                    }

                    o_.onNext(!exist);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    // The callback is optional, but the toast, icon and list reload below still
                    // run without it.
                    if (callback != null) {
                        callback.onResult(b);
                    }

                    AppUtils.showToast(
                            imageView.getContext(),
                            (CharSequence) imageView.getContext().getString(b ? R.string.insert_audio_favorite : R.string.remove_audio_favorite));
                    imageView.setImageResource(b ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal);
                    // Reloads the whole list after each toggle so a list screen registered through
                    // setListCallback shows the change.
                    notifyChanged();
                }));
    }

    void updateFavorite(FavoriteAlbum info) {
        // Runs the update on an io thread; no result or completion is passed back to the caller.
        disposables.add(Completable.create(c_ -> roomDatabase.update(info))
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    void deleteFavorite(FavoriteAlbum info) {
        // Deletes on an io thread without telling the caller when it is done; the list is not
        // reloaded here.
        disposables.add(Completable.create(c_ -> roomDatabase.delete(info))
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    void release() {
        // Guards against disposing twice; after this point the presenter cannot run any more store
        // work.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * After a toggle, the list callback set through setListCallback gets the favourites again.
     */
    void notifyChanged() {
        // Does nothing until setListCallback has been given a non-null callback.
        if (listCallback != null) {
            loadFavorites(listCallback);
        }
    }

    void setListCallback(AudioListCallback callback) {
        listCallback = callback;
    }

    /**
     * Receives true when toggleFavorite inserted the entry and false when it removed it.
     */
    public interface FavoriteCallback {
        void onResult(boolean found);
    }

    public interface AudioListCallback {
        void onResult(List<FavoriteAlbum> favorites);
    }
}
