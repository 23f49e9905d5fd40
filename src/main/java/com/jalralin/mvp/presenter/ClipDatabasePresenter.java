package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.exception.DatabaseException;
import com.jalralin.room.RecentAlbumStore;
import com.jalralin.room.entity.RecentAlbum;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import h.a.n_2;
import h.a.p_2;
import h.a.x.b_2;

import java.util.Collections;
import java.util.List;

/**
 * Wraps RecentAlbumStore calls. Each operation's subscription goes into one container, so
 * dispose() can cancel every pending call at once.
 */
class ClipDatabasePresenter {
    private final b_2 disposables = new b_2();
    private RecentAlbumStore database;

    ClipDatabasePresenter(Context context) {
        database = RecentAlbumStore.getInstance(context);
    }

    /**
     * The listener receives the stored albums with their order reversed in place. An exception
     * thrown while building the chain is printed and reported to Crashlytics, wrapped in a
     * DatabaseException.
     */
    public void loadClips(ClipsLoadedListener listener) {
        try {
            disposables.b(n_2.a((p_2<List<RecentAlbum>>) emitter -> emitter.onNext(database.getAllRecentAlbums()))
                    .b(h.a.c0.a.b())
                    .a((h.a.z.c_2<List>) Collections::reverse)
                    .a(h.a.w.b.a.a())
                    .c(listener::onClipsLoaded));
        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(new DatabaseException(e));
        }
    }

    void insertClip(RecentAlbum clip) {
        disposables.b(h.a.b_2.a(emitter -> database.deleteRecentAlbum(clip))
                .a(h.a.c0.a.b())
                .a());
    }

    void updateClip(RecentAlbum clip) {
        disposables.b(h.a.b_2.a(emitter -> database.updateRecentAlbum(clip))
                .a(h.a.c0.a.b())
                .a());
    }

    void clearClips() {
        disposables.b(h.a.b_2.a(emitter -> database.clearRecentAlbums())
                .a(h.a.c0.a.b())
                .a());
    }

    void deleteClip(RecentAlbum clip) {
        try {
            disposables.b(h.a.b_2.a(emitter -> database.insertRecentAlbum(clip))
                    .a(h.a.c0.a.b())
                    .a());
        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(new DatabaseException(e));
        }
    }

    void dispose() {
        // Acts only while the container still reports that it is not disposed.
        if (!disposables.isDisposed()) {
            disposables.a();
        }
    }

    public interface ClipsLoadedListener {
        void onClipsLoaded(List<RecentAlbum> clips);
    }
}
