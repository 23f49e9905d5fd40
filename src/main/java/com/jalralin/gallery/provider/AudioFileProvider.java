/*
 * Reads audio rows from the MediaStore external audio table and turns each row whose file still
 * exists into an AudioFileInfo. queryAudioFiles builds the query and walks the cursor newest
 * first. The query can be narrowed to the last 60 days or to one directory. loadDirectories runs
 * that query with no filter and groups the results by parent folder. It returns them in a TreeMap
 * whose comparator orders folders by their last path segment.
 */
package com.jalralin.gallery.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.jalralin.instashot.data.AudioFileInfo;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 加载系统音频库
 */
public class AudioFileProvider implements DirectoryProvider {

    /**
     * Returns the matching files, newest modification first, and never null. On an error or an
     * interrupted thread it returns whatever was collected so far. A null filter selects every
     * row, "/Recent" selects rows modified in the last 60 days, and any other value is treated as
     * a directory path.
     */
    private List<AudioFileInfo> queryAudioFiles(Context mEditContext, Callback callback, String filter) {
        List<AudioFileInfo> allPhotos = new ArrayList<AudioFileInfo>();
        ContentResolver contentResolver = mEditContext.getContentResolver();
        Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projectionPhotos = {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID
        };

        Cursor imageCursor = null;
        try {
            String recentSelection = null;
            String[] selectionArgs = null;

            if (filter != null) {
                if (filter.equals("/Recent")) {
                    // DATE_MODIFIED is in seconds, so the current time is cut to seconds and 60
                    // days (60*24*60*60 = 5,184,000 seconds) is subtracted.
                    recentSelection = MediaStore.Audio.AudioColumns.DATE_MODIFIED + " >= " + (System.currentTimeMillis() / 1000L - 60 * 24 * 60 * 60);
                } else {
                    // The trailing slash lets REPLACE strip the separator too. Without it,
                    // "/sdcard/Music" would leave "/a.mp3", and that slash would fail the length
                    // test below.
                    if (!filter.endsWith("/")) {
                        filter += "/";
                    }

                    // Only files directly inside the filter directory, not in its subdirectories
                    recentSelection = "LENGTH(" + "REPLACE(" + projectionPhotos[0] + ",?,'')" + ")=LENGTH(" +
                            "REPLACE (" + "REPLACE(" + projectionPhotos[0] + ",?,'')" + " ,'/','')" + ")";
                    // Both placeholders get the same path. With "/sdcard/Music/", the path
                    // "/sdcard/Music/a.mp3" leaves "a.mp3", which is length 5 with or without
                    // slashes, so it matches. The path "/sdcard/Music/sub/b.mp3" leaves
                    // "sub/b.mp3", which is 9 against 8, so it is dropped.
                    selectionArgs = new String[]{filter, filter};
                }
            }

            // The newest-first order carries into each folder's list in loadDirectories, because
            // the grouping appends in cursor order.
            imageCursor = contentResolver.query(queryUri, projectionPhotos, recentSelection,
                    selectionArgs, "date_modified DESC");

            if (imageCursor != null) {
                while (imageCursor.moveToNext()) {
                    // Checked per row, so a cancelled loader thread stops early with a partial
                    // list.
                    if (Thread.currentThread().isInterrupted()) return allPhotos;

                    String path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Audio.Media
                            .DATA));
                    long date = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore
                            .Audio.Media.DATE_MODIFIED));
                    long duration = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore
                            .Audio.Media.DURATION));
                    String displayName = imageCursor.getString(imageCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Media.DISPLAY_NAME));
                    String artist = imageCursor.getString(imageCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Media.ARTIST));
                    String album = imageCursor.getString(imageCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Media.ALBUM));
                    Long id = imageCursor.getLong(imageCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Media.ALBUM_ID));

                    // Rows are skipped silently when the path is empty, when the file is gone from
                    // disk, or when AppUtils.isStringAllowed rejects the path.
                    if (!TextUtils.isEmpty(path) && FileUtils.fileExists(path) && AppUtils.isStringAllowed(path)) {
                        AudioFileInfo mediaFile = new AudioFileInfo();
                        mediaFile.setPath(path);
                        mediaFile.setDisplayName(displayName);
                        mediaFile.setType(2);
                        mediaFile.setDateModified(date);
                        mediaFile.setDuration(duration);
                        mediaFile.setAlbum(album);
                        mediaFile.setArtist(artist);
                        mediaFile.setAlbumId(id);
                        allPhotos.add(mediaFile);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the walk, including a missing column reported by
            // getColumnIndexOrThrow. The list built so far is still returned.
            e.printStackTrace();
            Log.getStackTraceString(e);
        } finally {
            AppUtils.closeCursor(imageCursor);
        }

        return allPhotos;
    }

    @Override
    public TreeMap<String, List<AudioFileInfo>> loadDirectories(Context mEditContext, Callback callback, String filter) {
        // Keys compare by the part from the last slash on, ignoring case, so "/x/Alarms" sorts
        // before "/a/Music". When two names differ only in case, the case-sensitive order is
        // reversed: for "/a/Music" against "/b/music", 'M' < 'm', so "/b/music" comes first.
        // Identical names fall back to comparing the parent paths, so 0 is returned only for equal
        // keys and no two folders merge.
        TreeMap<String, List<AudioFileInfo>> folders = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                String name1 = lhs.substring(lhs.lastIndexOf("/"));
                String name2 = rhs.substring(rhs.lastIndexOf("/"));

                if (name1.toLowerCase().equals(name2.toLowerCase())) {
                    int result = name1.compareTo(name2);
                    if (result > 0) {
                        return -1;
                    } else if (result == 0) {
                        return lhs.substring(0, lhs.lastIndexOf("/")).compareTo(
                                rhs.substring(0, rhs.lastIndexOf("/")));
                    } else {
                        return 1;
                    }
                } else {
                    return name1.compareToIgnoreCase(name2);
                }
            }
        });

        // Queries with a null filter, so every audio row in the store is grouped.
        List<AudioFileInfo> files = queryAudioFiles(mEditContext, callback, null);
        if (files == null || files.size() == 0) return folders;

        // Group all audio files by Directory
        HashMap<String, List<AudioFileInfo>> folderMap = new HashMap<>();
        List<AudioFileInfo> temp;
        for (AudioFileInfo file : files) {
            // The key is the full parent path as File.getParent returns it, e.g. "/sdcard/Music"
            // for "/sdcard/Music/a.mp3".
            String folderName = (new File(file.getPath())).getParent();

            if (folderName == null) continue;

            temp = folderMap.get(folderName);

            if (temp == null) {
                temp = new ArrayList<>();
                folderMap.put(folderName, temp);
            }

            temp.add(file);
        }

        folders.putAll(folderMap);
        return folders;
    }
}
