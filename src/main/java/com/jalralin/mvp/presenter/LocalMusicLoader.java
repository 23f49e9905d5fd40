/*
 * Runs reads and inserts on the recent audio effects database off the main thread using RxJava.
 * Reads run on the io scheduler and hand their result to a callback on the Android main thread.
 * Inserts run on the io scheduler with no callback. Each subscription is added to one
 * CompositeDisposable owned by the loader.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.room.RecentAudioEffectStore;
import com.jalralin.room.entity.RecentAudioEffect;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

class LocalMusicLoader {
    private RecentAudioEffectStore database;
    private final CompositeDisposable disposables = new CompositeDisposable();

    LocalMusicLoader(Context context) {
        database = RecentAudioEffectStore.getInstance(context);
    }

    /**
     * Emits the full list once and reverses it in place on the io thread before the callback, so
     * the last stored entry comes first. Example: stored A, B, C arrive as C, B, A.
     */
    public void loadAllReversed(ListCallback callback) {
        disposables.add(
                Observable.create((ObservableOnSubscribe<List<RecentAudioEffect>>) emitter -> {
                    emitter.onNext(database.getAllRecentAudioEffects());
                })
                        .subscribeOn(Schedulers.io())
                        .doOnNext((Consumer<List<RecentAudioEffect>>) Collections::reverse)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback::onLoaded));
    }

    /**
     * Same threading as loadAllReversed, but it delivers the stored row count.
     */
    public void loadCount(CountCallback callback) {
        disposables.add(
                Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
                    emitter.onNext(database.countRecentAudioEffects());
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback::onCount));
    }

    public interface ListCallback {
        void onLoaded(List<RecentAudioEffect> musics);
    }

    public interface CountCallback {
        void onCount(int musicsCount);
    }

    /**
     * The insert runs on the io scheduler, and nothing is reported back to the caller.
     */
    void insertItem(RecentAudioEffect recentAudioEffect) {
        disposables.add(
                Completable.create(e -> database.insertRecentAudioEffect(recentAudioEffect))
                        .subscribeOn(Schedulers.io())
                        .subscribe());
    }
}
