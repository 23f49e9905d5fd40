/*
 * onViewCreated picks one of three paths: show a file already saved before the screen was
 * recreated, leave a running export alone, or start a new one. startSave checks the kept
 * parameters, the free space and the original files, then runs VideoEditor.save on a worker
 * thread. Progress and the final result come back through mainHandler to setProgress and
 * onSaveFinished. setRetainInstance(true) marks a running export, and savedPath, once set by
 * showSaved, is read by share and by onSaveInstanceState.
 */
package com.jalralin.instashot.fragment;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.SaveTracker;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.saver.SaveParamsHelper;
import com.jalralin.instashot.udpate.UpdateChecker;
import com.jalralin.instashot.videoengine.SaveParams;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoProfile;
import com.jalralin.mvp.commonpresenter.VideoResultPresenter;
import com.jalralin.mvp.view.MainBaseView;
import com.jalralin.utils.DlgUtils;
import com.jalralin.utils.ShareTargetHandler;

import java.io.File;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The saved-video screen, opened by the editor once the save parameters are built and kept
 * (SaveParamsHelper). It checks the free space and the original files (VideoResultPresenter),
 * runs the export with its progress, has the new file scanned into the media store, and offers it
 * to share. A refused or failed save says why.
 */
public class VideoResultFragment extends CommonMvpFragment<MainBaseView, VideoResultPresenter> implements MainBaseView {
    /**
     * The Bundle key for savedPath, so a screen recreated after a finished export shows the result
     * instead of exporting again.
     */
    private static final String KEY_SAVED_PATH = "Key.Saved.Path";
    /**
     * Used for both the media scan and the share, so the two always agree.
     */
    private static final String MIME_TYPE = "video/mp4";

    /**
     * Progress and the result are produced on the worker thread, but views may only be touched on
     * the main thread, so both are posted through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView messageView;
    private View shareButton;
    /**
     * Set only by showSaved, so null means no file is ready to share.
     */
    private String savedPath;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_result_layout;
    }

    @Override
    protected VideoResultPresenter onCreatePresenter(@NonNull MainBaseView view) {
        return new VideoResultPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Super runs first so mPresenter exists before startSave uses it.
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.result_title);
        progressBar = view.findViewById(R.id.result_progress_bar);
        progressText = view.findViewById(R.id.result_progress_text);
        messageView = view.findViewById(R.id.result_message);
        shareButton = view.findViewById(R.id.result_share_btn);
        shareButton.setOnClickListener(v -> share());
        view.findViewById(R.id.result_home_btn).setOnClickListener(v -> goHome());

        String restored = savedInstanceState != null ? savedInstanceState.getString(KEY_SAVED_PATH) : null;
        if (restored != null) {
            showSaved(restored);
        } else if (!getRetainInstance()) { // retained only while its export runs, which reports here
            startSave();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before a save finishes this stores null, so a recreated screen that is not retained
        // starts the export again.
        outState.putString(KEY_SAVED_PATH, savedPath);
    }

    private void startSave() {
        SaveParams params = SaveParamsHelper.load(mContext);
        // Without kept parameters there is nothing to export, so the generic failure text is
        // shown.
        if (params == null) {
            showFailed(mContext.getString(R.string.video_convert_failed_hint2));
            return;
        }
        // The presenter's space and file checks work on a VideoProfile, so the parameters are
        // copied into one first.
        VideoProfile profile = toProfile(params);
        if (!mPresenter.hasEnoughSpace(profile)) {
            mPresenter.reportNoSpace();
            SaveTracker.markSaveFailed(mContext);
            showFailed(mContext.getString(R.string.sd_card_space_not_enough_hint));
            // The text on screen already says space ran out; the dialog adds how much space is
            // needed.
            DlgUtils.showNoEnoughSpaceDialog(mActivity, mPresenter.getNeededSpace(profile));
            return;
        }
        int missing = mPresenter.checkMissingOriginalFiles(profile);
        if (missing != 0) {
            mPresenter.reportMissingFiles(missing);
            SaveTracker.markSaveFailed(mContext);
            // The codes 6148 and 6147 select the music message, and any other nonzero code selects
            // the video message.
            boolean audio = missing == 6148 || missing == 6147;
            showFailed(mContext.getString(audio ? R.string.original_music_not_found : R.string.original_video_not_found));
            return;
        }
        // Kept with the parameters until the export finishes, so that the home screen can offer
        // an export cut short again.
        mPresenter.saveWorkspaceSettings();
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        // Resets the bar, so a retry from the failure dialog starts again from 0.
        setProgress(0);
        // Keeps this same fragment object across a configuration change, so the worker's posted
        // callbacks still reach live fields, and tells onViewCreated not to start a second export.
        setRetainInstance(true);
        new Thread(() -> {
            // VideoEditor.save blocks until the export ends and returns its result code. Each
            // progress callback is posted separately to the main thread.
            int result = VideoEditor.save(params, percent -> mainHandler.post(() -> setProgress(percent)));
            // The result is posted after every progress post on the same handler, so
            // onSaveFinished runs after the last setProgress.
            mainHandler.post(() -> onSaveFinished(params, result));
        }, "VideoSave").start();
    }

    private VideoProfile toProfile(SaveParams params) {
        VideoProfile profile = new VideoProfile();
        profile.path = params.outputPath;
        profile.name = params.outputPath;
        profile.durationUs = params.durationUs;
        // Integer division truncates, e.g. 12,345,678 µs becomes 12345 ms.
        profile.durationMs = (int) (params.durationUs / 1000);
        profile.videoClips.addAll(params.videoClips);
        profile.audioClips.addAll(params.audioClips);
        return profile;
    }

    private void onSaveFinished(SaveParams params, int result) {
        // The saving flag and the retain flag are cleared before the isAdded check, so they are
        // reset even if the screen is gone.
        SaveTracker.setSaving(mContext, false);
        setRetainInstance(false);
        // Once detached, the views and mContext may no longer be usable, so nothing is shown.
        if (!isAdded()) {
            return;
        }
        if (result != VideoEditor.RESULT_OK) {
            mPresenter.reportSaveFailure();
            // The two not-found codes only get a message, since a retry cannot succeed. Any other
            // code also opens a dialog whose button calls startSave again.
            if (result == VideoEditor.ERROR_VIDEO_NOT_FOUND || result == VideoEditor.ERROR_MUSIC_NOT_FOUND) {
                showFailed(mContext.getString(result == VideoEditor.ERROR_VIDEO_NOT_FOUND
                        ? R.string.original_video_not_found : R.string.original_music_not_found));
            } else {
                showFailed(mContext.getString(R.string.video_convert_failed_hint2));
                DlgUtils.showSaveVideoFailedDialog(mActivity, result, v -> startSave());
            }
            return;
        }
        // An OK result is still treated as a failure when the output file does not exist.
        if (!new File(params.outputPath).isFile()) {
            mPresenter.reportMissingSavedFile();
            showFailed(mContext.getString(R.string.video_convert_failed_hint2));
            return;
        }
        // The export is complete, so null is passed in place of the kept parameters, ending what
        // the home screen could offer again.
        SaveParamsHelper.save(mContext, null, false);
        // The application context is used because the scan runs asynchronously and can outlive
        // this fragment. No completion callback is needed.
        MediaScannerConnection.scanFile(mContext.getApplicationContext(), new String[]{params.outputPath},
                new String[]{MIME_TYPE}, null);
        showSaved(params.outputPath);
        // Each finished export counts toward the rate prompt; DlgUtils lowers the count on a decline.
        Preferences.setRateTriggerCount(mContext, Preferences.getRateTriggerCount(mContext) + 1);
        // Only the first threshold is used. With a threshold of 3 and a count of 2, this export
        // makes the count 3 and shows the prompt, unless rating is already finished.
        if (Preferences.getRateTriggerCount(mContext) >= UpdateChecker.getRateThresholds(mContext)[0]
                && !Preferences.isRateFinished(mContext)) {
            DlgUtils.showEnjoyUsingAppDialog((BaseActivity) mActivity);
        }
    }

    private void setProgress(int percent) {
        // A progress post can arrive before the views are found.
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(percent);
        progressText.setText(mContext.getString(R.string.result_progress, percent));
    }

    private void showSaved(String path) {
        // savedPath is set first, so share and onSaveInstanceState see the file.
        savedPath = path;
        setProgress(100);
        titleView.setText(R.string.result_saved);
        messageView.setText(mContext.getString(R.string.result_saved_to, path));
        shareButton.setVisibility(View.VISIBLE);
    }

    private void showFailed(String message) {
        // The title keeps its current text; only the progress views and the share button are
        // hidden.
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        messageView.setText(message);
        shareButton.setVisibility(View.GONE);
    }

    /**
     * The chooser of the apps that take a video (code 12297 of the share helpers).
     */
    private void share() {
        // A tap before the save finishes does nothing.
        if (savedPath == null) {
            return;
        }
        // The file is handed to other apps through a FileProvider content URI rather than a raw
        // path.
        new ShareTargetHandler(mActivity, null, savedPath, MIME_TYPE)
                .shareFile(12297, FileProvider.getUriForFile(mContext, new File(savedPath)));
    }

    /**
     * Back to the home screen, closing the editor under this screen.
     */
    private void goHome() {
        // CLEAR_TOP with SINGLE_TOP brings back the existing home activity and removes the
        // activities above it. Finishing this activity then closes the editor stack.
        Intent intent = new Intent().setClassName(mContext, "com.jalralin.instashot.MainActivity")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        mActivity.finish();
    }
}
