/*
 * Exposes ConvertAudioDatabase's DAO through one lazily built store that implements
 * ConvertAudioDao. It forwards insert, delete, update and getAll unchanged, so the row ids,
 * affected-row counts and lists come straight from the DAO.
 */
package com.jalralin.room;

import android.content.Context;

import com.jalralin.room.dao.ConvertAudioDao;
import com.jalralin.room.entity.ConvertAudio;

import java.util.List;

public class ConvertAudioStore implements ConvertAudioDao {
    private static ConvertAudioStore instance;
    private final ConvertAudioDao dao;

    private ConvertAudioStore(ConvertAudioDatabase database) {
        dao = database.convertAudioDao();
    }

    /**
     * The first call builds the store over ConvertAudioDatabase.getInstance. Locking on the class
     * and re-checking for null keeps concurrent first callers from each creating a store. Every
     * later call returns the cached one, whatever context it passes.
     */
    public static ConvertAudioStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ConvertAudioStore.class) {
                if (instance == null) {
                    instance = new ConvertAudioStore(ConvertAudioDatabase.getInstance(context));
                }
            }
        }
        return instance;
    }

    @Override
    public long insert(ConvertAudio convertAudio) {
        return dao.insert(convertAudio);
    }

    @Override
    public int delete(ConvertAudio convertAudio) {
        return dao.delete(convertAudio);
    }

    @Override
    public List<ConvertAudio> getAll() {
        return dao.getAll();
    }

    @Override
    public int update(ConvertAudio convertAudio) {
        return dao.update(convertAudio);
    }

}
