/*
 * Gives presenters a shared layer over two helpers: one for favorite albums and one for recent
 * clips stored as RecentAlbum entities. Both helpers are created in the constructor and shut down
 * in onStop, and every public method forwards to one of them.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jalralin.mvp.delegate.BaseDelegate;
import com.jalralin.mvp.view3.DataBindingView;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.room.entity.RecentAlbum;

public class BaseImagePresenter<V extends DataBindingView, D extends AudioEffectContract>
        extends BaseDelegate<V, D> {
    
    /**
     * Owned by this delegate; onStop calls its release, just as it disposes clipDatabasePresenter.
     */
    protected final FavoriteAudioPresenter favoriteAudioPresenter;
    protected final ClipDatabasePresenter clipDatabasePresenter;

    BaseImagePresenter(@NonNull Context context, @NonNull V view, @NonNull D data) {
        super(context, view, data);
        favoriteAudioPresenter = new FavoriteAudioPresenter(context);
        clipDatabasePresenter = new ClipDatabasePresenter(context);
    }

    /**
     * A null entity is silently ignored here, as in insertClip, deleteFavorite and deleteClip.
     * insertFavorite and updateClip pass their argument on without a null check.
     */
    public void toggleFavorite(FavoriteAlbum musicEntity, ImageView imageView, FavoriteAudioPresenter.FavoriteCallback onResult) {
        if (musicEntity != null) {
            favoriteAudioPresenter.toggleFavorite(musicEntity, imageView, onResult);
        }
    }

    public void refreshFavoriteIconById(String itemId, ImageView imageView) {
        favoriteAudioPresenter.refreshFavoriteIconById(itemId, imageView);
    }

    public void updateClip(RecentAlbum musicEntity) {
        clipDatabasePresenter.updateClip(musicEntity);
    }

    public void refreshFavoriteIconByPath(String path, ImageView imageView) {
        favoriteAudioPresenter.refreshFavoriteIconByPath(path, imageView);
    }

    public void insertFavorite(FavoriteAlbum musicEntity) {
        favoriteAudioPresenter.insertFavorite(musicEntity);
    }

    @Override
    public void onStop() {
        // The base class stops first, then the favorites helper is released and the clip helper
        // disposed.
        super.onStop();
        favoriteAudioPresenter.release();
        clipDatabasePresenter.dispose();
    }

    public void insertClip(RecentAlbum musicEntity) {
        if (musicEntity != null) {
            clipDatabasePresenter.insertClip(musicEntity);
        }
    }

    /**
     * Hands the callback to loadFavorites, so every call starts a new load rather than only
     * storing the callback.
     */
    public void setListCallback(FavoriteAudioPresenter.AudioListCallback callback) {
        favoriteAudioPresenter.loadFavorites(callback);
    }

    public void deleteFavorite(FavoriteAlbum musicEntity) {
        if (musicEntity != null) {
            favoriteAudioPresenter.deleteFavorite(musicEntity);
        }
    }

    public void clearClips() {
        clipDatabasePresenter.clearClips();
    }

    public void loadClips(ClipDatabasePresenter.ClipsLoadedListener callback) {
        clipDatabasePresenter.loadClips(callback);
    }

    public void deleteClip(RecentAlbum musicEntity) {
        if (musicEntity != null) {
            clipDatabasePresenter.deleteClip(musicEntity);
        }
    }
}
