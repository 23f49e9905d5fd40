package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.room.RecentAudioEffectStore;
import com.jalralin.room.entity.RecentAudioEffect;

import h.a.n_2;
import h.a.p_2;
import h.a.z.c_2;

import java.util.Collections;
import java.util.List;

/**
 * Reads and writes recent audio effects through RecentAudioEffectStore. Each request is kept in
 * disposables.
 */
class LocalMusicLoader {
    private RecentAudioEffectStore database;
    private final h.a.x.b_2 disposables = new h.a.x.b_2();

    LocalMusicLoader(Context context) {
        database = RecentAudioEffectStore.getInstance(context);
    }

    /**
     * The list from getAllRecentAudioEffects is reversed in place before onLoaded receives it, so
     * callers get the stored order backwards.
     */
    public void loadAllReversed(ListCallback callback) {
        disposables.b(
                n_2.a((p_2<List<RecentAudioEffect>>) emitter -> {
                    emitter.onNext(database.getAllRecentAudioEffects());
                })
                        .b(h.a.c0.a.b())
                        .a((c_2<List<RecentAudioEffect>>) Collections::reverse)
                        .a(h.a.w.b.a.a())
                        .c(callback::onLoaded));
    }

    /**
     * Delivers countRecentAudioEffects through onCount.
     */
    public void loadCount(CountCallback callback) {
        disposables.b(
                n_2.a((p_2<Integer>) emitter -> {
                    emitter.onNext(database.countRecentAudioEffects());
                })
                        .b(h.a.c0.a.b())
                        .a(h.a.w.b.a.a())
                        .c(callback::onCount));
    }

    public interface ListCallback {
        void onLoaded(List<RecentAudioEffect> musics);
    }

    public interface CountCallback {
        void onCount(int musicsCount);
    }

    /**
     * Inserts without a callback, so callers are not told when the write finishes.
     */
    void insertItem(RecentAudioEffect recentAudioEffect) {
        disposables.b(
                h.a.b_2.a(e -> database.insertRecentAudioEffect(recentAudioEffect))
                        .a(h.a.c0.a.b())
                        .a());
    }
}
