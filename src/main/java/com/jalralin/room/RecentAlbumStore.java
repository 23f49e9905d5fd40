/*
 * Wraps RecentAlbumDatabase's DAO in one lazily built store that implements RecentAlbumDao. Clear,
 * insert, update, delete and list calls go through this object to the same DAO, and their row ids,
 * affected-row counts and lists are returned exactly as the DAO produces them.
 */
package com.jalralin.room;

import android.content.Context;

import com.jalralin.room.dao.RecentAlbumDao;
import com.jalralin.room.entity.RecentAlbum;

import java.util.List;

public class RecentAlbumStore implements RecentAlbumDao {
    private static RecentAlbumStore instance;
    private final RecentAlbumDao dao;

    private RecentAlbumStore(RecentAlbumDatabase database) {
        dao = database.recentAlbumDao();
    }

    /**
     * The first use builds the store over RecentAlbumDatabase.getInstance. The class lock and
     * second null check stop concurrent first callers from building two stores. Later calls return
     * the cached store and ignore their context.
     */
    public static RecentAlbumStore getInstance(Context context) {
        if (instance == null) {
            synchronized (RecentAlbumStore.class) {
                if (instance == null) {
                    instance = new RecentAlbumStore(RecentAlbumDatabase.getInstance(context));
                }
            }
        }
        return instance;
    }

    /**
     * Emptying the recent list is left entirely to the DAO. Which rows it removes is decided by
     * that DAO's statement, not here.
     */
    @Override
    public void clearRecentAlbums() {
        dao.clearRecentAlbums();
    }

    @Override
    public long insertRecentAlbum(RecentAlbum recentAlbum) {
        return dao.insertRecentAlbum(recentAlbum);
    }

    @Override
    public int updateRecentAlbum(RecentAlbum recentAlbum) {
        return dao.updateRecentAlbum(recentAlbum);
    }

    @Override
    public int deleteRecentAlbum(RecentAlbum recentAlbum) {
        return dao.deleteRecentAlbum(recentAlbum);
    }

    @Override
    public List<RecentAlbum> getAllRecentAlbums() {
        return dao.getAllRecentAlbums();
    }
}
