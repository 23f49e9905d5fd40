/*
 * Puts RecentAudioEffectDatabase's DAO behind one lazily built store that implements
 * RecentAudioEffectDao. Count, insert and list calls are passed to that DAO, and its results are
 * returned unchanged.
 */
package com.jalralin.room;

import android.content.Context;

import com.jalralin.room.dao.RecentAudioEffectDao;
import com.jalralin.room.entity.RecentAudioEffect;

import java.util.List;

public class RecentAudioEffectStore implements RecentAudioEffectDao {
    private static RecentAudioEffectStore instance;
    private final RecentAudioEffectDao dao;

    private RecentAudioEffectStore(RecentAudioEffectDatabase database) {
        dao = database.getRecentAudioEffectDao();
    }

    /**
     * The first call builds the store over RecentAudioEffectDatabase.getInstance. The class lock
     * and repeated null check prevent a second store from racing first callers. Later calls reuse
     * the cached store, whatever context they pass.
     */
    public static RecentAudioEffectStore getInstance(Context context) {
        if (instance == null) {
            synchronized (RecentAudioEffectStore.class) {
                if (instance == null) {
                    instance = new RecentAudioEffectStore(RecentAudioEffectDatabase.getInstance(context));
                }
            }
        }
        return instance;
    }

    /**
     * Passes the DAO's count straight through with no caching, so each call asks the DAO again.
     */
    @Override
    public int countRecentAudioEffects() {
        return dao.countRecentAudioEffects();
    }

    @Override
    public long insertRecentAudioEffect(RecentAudioEffect recentAudioEffect) {
        // Returns the DAO's insert result as-is, so the meaning of the returned long is the DAO's.
        return dao.insertRecentAudioEffect(recentAudioEffect);
    }

    @Override
    public List<RecentAudioEffect> getAllRecentAudioEffects() {
        return dao.getAllRecentAudioEffects();
    }
}
