package com.jalralin.instashot.common;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.thumbnail.ThumbnailHelper;
import com.jalralin.track.seekbar.CellItemInfo;
import com.jalralin.utils.AppUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes the cover picture of a draft: a frame of the project shown in the draft list.
 */
public class DraftCoverHelper {

    /** Path of the cover of the draft whose profile is at draftPath. */
    public static String getCoverPath(String draftPath) {
        String name = TextUtils.isEmpty(draftPath) ? "draft" : new File(draftPath).getName();
        return AppUtils.getDraftCoverDir(InstashotApplication.getAppContext()) + File.separator + name + ".jpg";
    }

    public static class Generator {
        private static final Generator INSTANCE = new Generator();

        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public static Generator getInstance() {
            return INSTANCE;
        }

        /**
         * Writes, off the main thread, the frame the seek bar cell shows (the frame of its clip at
         * the cell's start time, at most 512 pixels a side) as the cover of the draft whose
         * profile is at draftPath (see getCoverPath).
         */
        public void generate(MediaClipManager clipManager, CellItemInfo cell, String draftPath) {
            if (cell == null) {
                return;
            }
            MediaClip clip = clipManager.getClip(cell.index);
            final String sourcePath = !TextUtils.isEmpty(cell.path) ? cell.path : clip != null ? clip.getPath() : null;
            if (sourcePath == null) {
                return;
            }
            final long timeUs = cell.startTime;
            final String coverPath = getCoverPath(draftPath);
            executor.execute(() -> {
                Bitmap frame = ThumbnailHelper.loadThumbnail(sourcePath, timeUs, 1);
                boolean saved = BitmapUtils.saveToFile(frame, Bitmap.CompressFormat.JPEG, coverPath);
                AppLogger.logError("DraftCoverHelper", "cover " + coverPath + " saved=" + saved);
            });
        }
    }
}
