/*
 * Keeps per-video trim and examine state in the shared VideoSelectionHelper, looked up by Uri.
 * Callers record examine success or failure, store or restore a clip's trim range, and read the
 * stored range back as a new MediaClip. Uris with no state are skipped; for them getClip returns
 * null and isExamining returns false. onStop clears the blockage flag on the shared helper.
 */
package com.jalralin.mvp.delegate2;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter2.MediaExamineState;
import com.jalralin.mvp.presenter2.VideoSelectionHelper;
import com.jalralin.mvp.view.TrackEditView;

public class VideoPrecutDelegate extends BaseDelegate<TrackEditView, ExtendedDelegate> {
    /**
     * This is a singleton, so state written here is seen by every other user of
     * VideoSelectionHelper.
     */
    private VideoSelectionHelper clipCache = VideoSelectionHelper.getInstance();

    public VideoPrecutDelegate(@NonNull Context context, @NonNull TrackEditView view, @NonNull ExtendedDelegate delegate) {
        super(context, view, delegate);
    }

    //if the clip info is missing, rebuild it from the MediaClip
    private void resetClipInfo(MediaExamineState clipWrapper, MediaClip prev) {
        if (clipWrapper.clipInfo == null) {
            // Fills only a missing entry and leaves an existing trim range untouched, so a cancel
            // never overwrites stored info.
            clipWrapper.clipInfo = prev.copyClipInfo();
            clipWrapper.syncClipInfo();
        }
    }

    private VideoClip2 createTrimInfo(MediaClip current) {
        VideoClip2 trim = current.copyClipInfo();
        // Trim and cut ranges both take the clip's current range, so start 2000 and end 8000 give
        // trim 2000–8000 and cut 2000–8000.
        trim.setTrimStartTime(trim.getStartTime());
        trim.setTrimEndTime(trim.getEndTime());

        trim.setCutStartTime(trim.getStartTime());
        trim.setCutEndTime(trim.getEndTime());
        return trim;
    }

    public MediaClip getClip(Uri dataSource) {
        MediaExamineState clipWrapper = clipCache.findClipByUri(dataSource);
        if (clipWrapper != null && clipWrapper.clipInfo != null) {
            // Returns null when the Uri has no state or its state holds no clip info yet.
            return toMediaClip(clipWrapper.clipInfo);
        }
        return null;
    }

    public boolean isExamining(Uri uri) {
        MediaExamineState examineState = clipCache.findClipByUri(uri);
        // True only when the Uri has a state and that state's isAvailable returns true.
        return examineState != null && examineState.isAvailable();
    }

    public void cancelTrim(MediaClip clip) {
        if (clip == null) {
            AppLogger.logError("VideoPrecutDelegate", "cancel, mediaClip=null");
            return;
        }

        MediaExamineState clipWrapper = clipCache.findClipByUri(clip.getUri());
        if (clipWrapper != null) {
            resetClipInfo(clipWrapper, clip);
        }
        AppLogger.logError("VideoPrecutDelegate", "cancel trim clip info");
    }

    private MediaClip toMediaClip(VideoClip2 clipInfo) {
        MediaClip mediaClip = new MediaClip(clipInfo);
        mediaClip.setVideoFileInfo(clipInfo.getVideoFileInfo());

        // The time range comes from the clip info's start and end, so the returned clip covers
        // exactly the stored range.
        mediaClip.setTimeRange(clipInfo.getStartTime(), clipInfo.getEndTime());
        return mediaClip;
    }

    public void applyExamineFinish(MediaClip clip) {
        MediaExamineState clipWrapper = clipCache.findClipByUri(clip.getUri());
        // Only states not yet available are updated. Missing clip info is filled from the clip,
        // and examineResponse is set to 0, the field that applyExamineError sets to -1.
        if (clipWrapper != null && !clipWrapper.isAvailable()) {
            if (clipWrapper.clipInfo == null) {
                clipWrapper.clipInfo = clip.copyClipInfo();
                clipWrapper.syncClipInfo();
                AppLogger.logError("VideoPrecutDelegate", "Make sure the clipInfo is not null, and resetClipInfo");
            }
            clipWrapper.examineResponse = 0;
            AppLogger.logError("VideoPrecutDelegate", "applyExamineFinish, clipWrapper=" + clipWrapper);
        }
    }

    public void applyTrimInfo(MediaClip current) {
        MediaExamineState clipWrapper = clipCache.findClipByUri(current.getUri());
        if (clipWrapper != null) {
            // Unlike cancelTrim, this replaces any stored info with the clip's current range.
            clipWrapper.clipInfo = createTrimInfo(current);
        }
        AppLogger.logError("VideoPrecutDelegate", "apply trim clip info");
    }

    public void applyExamineError(Uri dataSource) {
        MediaExamineState clipWrapper = clipCache.findClipByUri(dataSource);
        if (clipWrapper != null) {
            clipWrapper.examineResponse = -1;
        }
        AppLogger.logError("VideoPrecutDelegate", "applyExamineError, clipWrapper=" + clipWrapper);
    }

    @Override
    public void onStop() {
        super.onStop();
        clipCache.setBlockageExamine(false);
        AppLogger.logError("VideoPrecutDelegate", "destroy");
    }
}
