/*
 * Declares the loading of audio files as a sorted map from folder path to that folder's files;
 * Callback declares no methods.
 */
package com.jalralin.gallery.provider;

import android.content.Context;

import com.jalralin.instashot.data.AudioFileInfo;

import java.util.List;
import java.util.TreeMap;

public interface DirectoryProvider {
    interface Callback {
    }

    TreeMap<String, List<AudioFileInfo>> loadDirectories(Context mEditContext, DirectoryProvider.Callback
            callback, String filter);
}
