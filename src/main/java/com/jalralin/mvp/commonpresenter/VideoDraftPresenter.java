/*
 * Shows a thumbnail of the current video workspace's config path and opens that workspace for
 * editing. Thumbnails are loaded by a FetcherWrapper that follows the screen lifecycle: cleared on
 * destroy, told to exit tasks early and flushed on pause, and allowed to run again on resume.
 * openWorkspace reports the result to the view and to analytics.
 */
package com.jalralin.mvp.commonpresenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.mvp.contract.ImageEditView;
import com.jalralin.utils.AnalyticsHelper;
import com.jalralin.utils.AppUtils;
import com.jalralin.workspace.VideoWorkspace;
import com.jalralin.workspace.DraftProfileUtils;
import com.jalralin.instashot.data.Preferences;
import com.zenvafen.filepicker.entity.NormalFile;
import com.zenvafen.filepicker.entity.MediaFile;

import app.media.util.MediaUtils;

public class VideoDraftPresenter extends BasePresenter<ImageEditView> {
    private FetcherWrapper fetcher;
    /**
     * Built in a field initializer, so it gets the context as set when the base constructor
     * returns.
     */
    private VideoWorkspace workspace = new VideoWorkspace(context);

    public VideoDraftPresenter(@NonNull ImageEditView view) {
        super(view);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, "diskCache");
        cacheParams.diskCacheEnabled = true;
        cacheParams.setMemCacheSizePercent(0.25f);

        fetcher = new FetcherWrapper(context);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();

        fetcher.clearMediaThumbnail();
    }

    @Override
    public void processPause() {
        super.processPause();
        // On pause, pending work is unpaused but told to exit early, so queued loads finish fast.
        // The cache is then flushed. processResume clears only the early-exit flag.
        fetcher.setPauseWork(false);
        fetcher.setExitTasksEarly(true);
        fetcher.flushCache();
    }

    @Override
    public void processResume() {
        super.processResume();
        fetcher.setExitTasksEarly(false);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        // Without a config path, no thumbnail is requested.
        String configPath = workspace.getConfigPath();
        if (configPath != null) {
            NormalFile file = buildNormalFile(configPath);
            // The preview thumbnail is a 36dp square, converted to pixels for the current screen
            // density.
            int w = DimensionUtils.dpToPx(context, 36);
            int h = DimensionUtils.dpToPx(context, 36);
            loadThumbnail(file, view.getPreviewView(), w, h);
        }
    }

    /**
     * Wraps a path as a NormalFile for the thumbnail fetcher. A null path returns null.
     */
    private NormalFile buildNormalFile(String configPath) {
        NormalFile normalFile = null;
        if (configPath != null) {
            normalFile = new NormalFile();
            normalFile.setPath(configPath);
            String mimeType;
            // A path with no extension gets "unknown/". Otherwise MediaUtils decides between
            // "video/" and "image/".
            if (TextUtils.isEmpty(AppUtils.getFileExtension(normalFile.getPath())))
                mimeType = "unknown/";
            else
                mimeType = MediaUtils.isVideoFile(normalFile.getPath()) ? "video/" : "image/";
            normalFile.setMimeType(mimeType);
        }
        return normalFile;
    }

    public void loadThumbnail(MediaFile mediaFile, ImageView imageView, int width, int height) {
        fetcher.loadThumbnail(mediaFile, imageView, width, height);
    }

    public boolean openWorkspace() {
        // Clears the current draft id before opening, so it stays -1 whether or not the open
        // succeeds.
        Preferences.setCurrentDraftId(context, -1);
        boolean success = false;
        int result = workspace.openWorkspace();
        // Only 1 counts as success. On any other code the workspace is reset, apply and save are
        // disabled, and the code with its message goes to the view.
        if (result == 1) {
            AnalyticsHelper.trackEventWhenEnabled(context, getTag(), "VideoDraft", "OpenVideoWSSuccess");
            view.clearEdit();
            success = true;
        } else {
            workspace.reset();
            view.setApplyEnabled(false);
            view.setSaveEnabled(false);
            view.showSaveResult(true, DraftProfileUtils.getErrorMessage(context, result), result);
        }

        // Logged for every attempt, whether it succeeds or fails.
        AnalyticsHelper.trackDetail(context, "VideoDraft", "SelectDraft", "");
        return success;
    }

    @Override
    public String getTag() {
        return "VideoDraftPresenter";
    }
}
