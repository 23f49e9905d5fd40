/*
 * Checks whether a video can be saved and reports save problems for the result screen. Free space
 * is compared with an estimate built from the profile's duration minus the files already on disk.
 * Missing original media is checked video first, then audio, and returned as a status code.
 * reportMissingFiles turns that code into an analytics event. Workspace duration, item count and
 * draft flags are written to Preferences.
 */
package com.jalralin.mvp.commonpresenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.AnalyticsTracker;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoProfile;
import com.jalralin.mvp.view.MainBaseView;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.AppUtils;

import java.util.List;

public class VideoResultPresenter extends BaseIndiaPresenter<MainBaseView> {
    private MediaClipManager clipManager = MediaClipManager.getInstance(context);

    public VideoResultPresenter(@NonNull MainBaseView view) {
        super(view);
    }

    public void reportNoSpace() {
        EventLogger2.logEvent(context, "save_check", "no_space_available");
    }

    public void reportSaveFailure() {
        EventLogger2.logEvent(context, "save_check", "failure");
    }

    public void reportMissingSavedFile() {
        EventLogger2.logEvent(context, "save_check", "missing_saved_file");
    }

    /**
     * The item count is always stored. The total duration is stored only when the count is not 7.
     */
    public void saveWorkspaceSettings() {
        int itemCount = clipManager.getClipCount();
        if (itemCount != 7) {
            double duration = clipManager.getTotalDuration();
            Preferences.setWorkspaceDuration(context, (float) duration);
        }
        Preferences.setSavedItemCount(context, itemCount);
    }

    public void clearDraftInfo() {
        Preferences.setDraftInfo(context, null);
        Preferences.setDraftSaved(context, false);
    }

    /**
     * Uses getNeededSpace's megabyte figure against the app root directory. When that fails, it
     * logs both sizes, sends a NoSpace screen event and returns false.
     */
    public boolean hasEnoughSpace(VideoProfile profile) {
        long videoTotalSize = getNeededSpace(profile);
        String videoPath = AppUtils.getAppRootDir(context);
        if (!StorageUtils.hasEnoughSpace(videoPath, videoTotalSize)) {
            AppLogger.logError(getTag(), "NoEnoughSpace/NeededSpace=" + videoTotalSize + "M, " +
                    "AvailableSpace=" + StorageUtils.getAvailableBytes(videoPath) / 1024 / 1024 + "M");
            AnalyticsTracker.sendScreenView(context, "VideoEditActivity", "SaveFailed", "NoSpace");
            return false;
        }
        return true;
    }

    /**
     * True only for a non-null profile whose profilePath file does not exist.
     */
    public boolean isDraftValid(VideoProfile profile) {
        return profile != null && !FileUtils.fileExists(profile.profilePath);
    }

    // Estimated output size in MB
    private int estimateBitrate(int durationSeconds, long durationUs) {
        // durationUs / 1000000L is long division, so fractions of a second are dropped. For
        // example 60,000,000 µs and 60 seconds give 60 × 188 × 1.2 / 1024 / 8 + 10 ≈ 11.65, which
        // rounds to 12 and doubles to 24.
        int videoBitRate = Math.round(durationUs / 1000000L * (durationSeconds + 128.0F) * 1.2F / 1024.0F / 8.0F + 10.0F) * 2;
        return videoBitRate;
    }

    public long getNeededSpace(VideoProfile profile) {
        // Integer division, so for example 59,999 ms counts as 59 seconds.
        int durationSeconds = profile.durationMs / 1000;
        int videoBitRate = estimateBitrate(durationSeconds, profile.durationUs);
        long originalSize = getOriginalFilesSize(profile);

        // The size of the existing files is divided by 1024 twice and subtracted from the
        // estimate. With an estimate of 24 and 10,485,760 bytes on disk the result is 14. Large
        // originals can push it below zero.
        return videoBitRate - originalSize / 1024 / 1024;
    }

    /**
     * Adds the sizes of the profile path and of the name with ".h264" and ".h" appended, each
     * added only when its base field is non-null.
     */
    private long getOriginalFilesSize(VideoProfile profile) {
        long originalSize = 0;
        if (profile.path != null) {
            originalSize += FileUtils.getFileSize(profile.path);
        }
        if (profile.name != null) {
            originalSize += FileUtils.getFileSize(profile.name + ".h264");
            originalSize += FileUtils.getFileSize(profile.name + ".h");
        }
        return originalSize;
    }

    /**
     * Returns 0 when nothing is missing. The codes match the branches of reportMissingFiles.
     */
    public int checkMissingOriginalFiles(VideoProfile profile) {
        AppLogger.logError(getTag(), "isMissingOriginalFiles");
        // A null profile or clip list is treated the same as every video being missing.
        if (profile == null || profile.videoClips == null || profile.audioClips == null)
            return 4362;

        int status = 0;
        status = checkVideoMissing(profile.videoClips);
        // The audio check runs only when the video check returns 0.
        if (status != 0)
            return status;

        status = checkAudioMissing(profile.audioClips);
        return status;
    }

    private int checkVideoMissing(List<VideoClip2> videoClips) {
        int status = 0;
        // An empty video list counts as all missing, because isAllVideoMissing finds no present
        // clip.
        if (isAllVideoMissing(videoClips)) {
            status = 4362;
        } else {
            for (VideoClip2 clip : videoClips) {
                // Any missing or sourceless clip sets 4361. The loop goes on, but the status
                // cannot change back.
                if (clip.getVideoSource() == null || !FileUtils.fileExists(clip.getVideoSource().getPath())) {
                    AppLogger.logError(getTag(), "Missing original video");
                    status = 4361;
                    continue;
                }
            }
        }
        return status;
    }

    private int checkAudioMissing(List<AudioClip> audioClips) {
        int status = 0;
        // Unlike video, an empty audio list is not all missing, so it passes with 0.
        if (isAllAudioMissing(audioClips)) {
            status = 6148;
        } else {
            for (AudioClip audio : audioClips) {
                // 原始音频文件可能被删除了
                if (!TextUtils.isEmpty(audio.path) && !FileUtils.fileExists(audio.path)) {
                    AppLogger.logError(getTag(), "Missing original audio");
                    status = 6147;
                }
            }
        }
        return status;
    }

    /**
     * Returns false at the first clip whose source file exists. Otherwise it logs and returns
     * true.
     */
    private boolean isAllVideoMissing(List<VideoClip2> videoClips) {
        for (VideoClip2 clip : videoClips) {
            if (clip.getVideoSource() == null || !FileUtils.fileExists(clip.getVideoSource().getPath()))
                continue;
            else
                return false;
        }
        AppLogger.logError(getTag(), "Missing all original video");
        return true;
    }

    private boolean isAllAudioMissing(List<AudioClip> audioClips) {
        if (audioClips.size() <= 0)
            return false;
        for (AudioClip audio : audioClips) {
            // 原始音频文件可能被删除了
            if (TextUtils.isEmpty(audio.path) || !FileUtils.fileExists(audio.path)) {
                continue;
            } else
                return false;
        }

        AppLogger.logError(getTag(), "Missing all original audio");
        return true;
    }

    /**
     * Any code other than these four, including 0, logs nothing.
     */
    public void reportMissingFiles(int type) {
        if (type == 4362) {
            EventLogger2.logEvent(context, "save_check", "all_video_missing");
        } else if (type == 4361) {
            EventLogger2.logEvent(context, "save_check", "partial_video_missing");
        } else if (type == 6148) {
            EventLogger2.logEvent(context, "save_check", "all_audio_missing");
        } else if (type == 6147) {
            EventLogger2.logEvent(context, "save_check", "partial_audio_missing");
        }
    }

    @Override
    public String getTag() {
        return "VideoResultPresenter";
    }
}
