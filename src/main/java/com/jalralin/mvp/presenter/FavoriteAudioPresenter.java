package com.jalralin.mvp.presenter;

import android.content.Context;
import android.widget.ImageView;

import com.jalralin.room.AlbumStore;
import com.jalralin.room.table.FavoriteAudio;
import com.jalralin.utils.AppUtils;

import h.a.n_2;
import h.a.p_2;
import h.a.z.c_2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 *  收藏音乐存储管理
 */
public class FavoriteAudioPresenter {
    private AlbumStore roomDatabase;
    /**
     * Every query and write below is passed to disposables, and release() acts on it only while it
     * is not yet disposed.
     */
    private final h.a.x.b_2 disposables = new h.a.x.b_2();

    FavoriteAudioPresenter(Context context) {
        this.roomDatabase = AlbumStore.getInstance(context);
    }

    void loadFavorites(final AudioListCallback callback) {
        // The list from getAll is reversed in place before the callback receives it.
        disposables.b(n_2.a((p_2<List<FavoriteAudio>>) o_ -> o_.onNext(roomDatabase.getAll()))
                .b(h.a.c0.a.b())
                .a((c_2<List<FavoriteAudio>>) Collections::reverse)
                .a(h.a.w.b.a.a())
                .c(callback::onResult));
    }

    void insertFavorite(FavoriteAudio info) {
        disposables.b(n_2.a((Callable<Boolean>) () -> {
                    roomDatabase.save(info);
                    return true;
                })
                .b(h.a.c0.a.b())
                .d());
    }

    /**
     * Shows the selected icon when the id is stored, and the normal icon otherwise.
     */
    void refreshFavoriteIconById(String iconId, final ImageView imageView) {
        disposables.b(n_2.a((p_2<Boolean>) o_ -> o_.onNext(roomDatabase.containsId(iconId)))
                .b(h.a.c0.a.b())
                .a(h.a.w.b.a.a())
                .c(b -> imageView.setImageResource(b ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal)));
    }

    /**
     * Same as above, matched by path.
     */
    void refreshFavoriteIconByPath(String path, final ImageView imageView) {
        disposables.b(n_2.a((p_2<Boolean>) o_ -> o_.onNext(roomDatabase.containsPath(path)))
                .b(h.a.c0.a.b())
                .a(h.a.w.b.a.a())
                .c(b -> imageView.setImageResource(b ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal)));
    }

    // true为收藏，false为取消收藏
    void toggleFavorite(FavoriteAudio table, final ImageView imageView, final FavoriteCallback callback) {
        // Id-based entries are looked up by id, others by path. An existing entry is removed and a
        // missing one is added. The new state then drives the toast, the icon and the callback,
        // which may be null.
        disposables.b(n_2.a((p_2<Boolean>) o_ -> {
                    boolean exist;
                    if (table.isIdBased()) {
                        exist = roomDatabase.containsId(table.getId());
                    } else {
                        exist = roomDatabase.containsPath(table.getPath()) ;
                    }

                    if (!exist) {
                        roomDatabase.add(table);
                    } else {
                        roomDatabase.remove(table);
                    }

                    o_.onNext(!exist);
                })
                .b(h.a.c0.a.b())
                .a(h.a.w.b.a.a())
                .c(b -> {
                    if (callback != null) {
                        callback.onResult(b);
                    }

                    AppUtils.showToastAsync(
                            imageView.getContext(),
                            (CharSequence) imageView.getContext().getString(b ? R.string.insert_audio_favorite : R.string.remove_audio_favorite));
                    imageView.setImageResource(b ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal);
                    notifyChanged();
                }));
    }

    void deleteFavorite(FavoriteAudio info) {
        disposables.b(h.a.b_2.a(c_ -> roomDatabase.remove(info))
                .a(h.a.c0.a.b())
                .a());
    }

    void release() {
        if (!disposables.isDisposed()) {
            disposables.a();
        }
    }

    void notifyChanged() {
    }

    public interface FavoriteCallback {
        void onResult(boolean found);
    }

    public interface AudioListCallback {
        void onResult(List<FavoriteAudio> favorites);
    }
}
