/*
 * Wraps the favorite-album DAO from AlbumDatabase in one lazily created, process-wide store that
 * itself implements FavoriteAlbumDao. Every DAO method is forwarded unchanged to the single DAO
 * fetched at construction, and the store adds two boolean lookups that test whether a DAO query
 * returns a row.
 */
package com.jalralin.room;

import android.content.Context;

import com.jalralin.room.dao.FavoriteAlbumDao;
import com.jalralin.room.entity.FavoriteAlbum;

import java.util.List;

public class AlbumStore implements FavoriteAlbumDao {
    private static AlbumStore instance;
    private final FavoriteAlbumDao dao;

    private AlbumStore(AlbumDatabase database) {
        dao = database.albumDao();
    }

    /**
     * The first call builds the store from AlbumDatabase.getInstance. The class lock and the
     * second null check mean that racing first callers create only one store. Later calls return
     * the cached store and ignore the context they pass.
     */
    public static AlbumStore getInstance(Context context) {
        if (instance == null) {
            synchronized (AlbumStore.class) {
                if (instance == null) {
                    instance = new AlbumStore(AlbumDatabase.getInstance(context));
                }
            }
        }
        return instance;
    }

    @Override
    public FavoriteAlbum getBySource(String path) {
        return dao.getBySource(path);
    }

    @Override
    public long insert(FavoriteAlbum album) {
       return dao.insert(album);
    }

    /**
     * Answers through getBySource, so a null row from the DAO means no favorite has this source
     * path.
     */
    public boolean existsByPath(String path) {
        return getBySource(path) != null;
    }

    @Override
    public int delete(FavoriteAlbum album) {
        return dao.delete(album);
    }

    /**
     * Same test keyed by file path through getByFilePath: true only when the DAO returns a row.
     */
    public boolean containsAlbum(String filePath) {
        return getByFilePath(filePath) != null;
    }

    @Override
    public FavoriteAlbum getByFilePath(String filePath) {
        return dao.getByFilePath(filePath);
    }

    @Override
    public List<FavoriteAlbum> getAll() {
        return dao.getAll();
    }

    @Override
    public int update(FavoriteAlbum album) {
        return dao.update(album);
    }
}
