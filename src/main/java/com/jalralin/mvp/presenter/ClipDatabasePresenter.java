/*
 * Runs RecentAlbumStore reads and writes off the main thread with RxJava. loadClips reads every
 * recent album on the io scheduler, reverses the list there and delivers it to the listener on the
 * main thread. The write methods run on io and report nothing back. All subscriptions go into one
 * CompositeDisposable, so dispose() cancels pending work, and any subscription added after that is
 * disposed as soon as it is added.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.exception.DatabaseException;
import com.jalralin.room.RecentAlbumStore;
import com.jalralin.room.entity.RecentAlbum;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

class ClipDatabasePresenter {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private RecentAlbumStore database;

    ClipDatabasePresenter(Context context) {
        database = RecentAlbumStore.getInstance(context);
    }

    public void loadClips(ClipsLoadedListener listener) {
        try {
            // The emitter sends one list and never completes, so the subscription stays in the
            // composite until dispose(). Collections.reverse works in place, so the listener gets
            // the rows in the opposite order to the store's.
            disposables.add(Observable.create((ObservableOnSubscribe<List<RecentAlbum>>) emitter -> emitter.onNext(database.getAllRecentAlbums()))
                    .subscribeOn(Schedulers.io())
                    .doOnNext((Consumer<List>) Collections::reverse)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listener::onClipsLoaded));
        } catch (Exception e) {
            // Only failures while building and subscribing the chain reach this block; an error
            // thrown by the store read arrives inside the stream, which has no error consumer
            // here.
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(new DatabaseException(e));
        }
    }

    void insertClip(RecentAlbum clip) {
        // None of these emitters signals completion, so each write's subscription is held in the
        // composite until dispose().
        disposables.add(Completable.create(emitter -> database.insertRecentAlbum(clip))
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    void updateClip(RecentAlbum clip) {
        disposables.add(Completable.create(emitter -> database.updateRecentAlbum(clip))
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    void clearClips() {
        disposables.add(Completable.create(emitter -> database.clearRecentAlbums())
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    void deleteClip(RecentAlbum clip) {
        try {
            disposables.add(Completable.create(emitter -> database.deleteRecentAlbum(clip))
                    .subscribeOn(Schedulers.io())
                    .subscribe());
        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(new DatabaseException(e));
        }
    }

    void dispose() {
        // The guard skips disposing a composite that is already disposed.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public interface ClipsLoadedListener {
        void onClipsLoaded(List<RecentAlbum> clips);
    }
}
