/*
 * Drives the video-pick screen. It loads the device's video directories once and passes picked
 * files to VideoSelectionDelegate for examination on the shared player. A chosen URI is turned
 * into an extracted audio file, which is published through a ConvertAudioEvent. Conversion runs on
 * an RxJava io thread and delivers on the main thread. If the view is not resumed, the result
 * waits in convertTask until processResume. onCreate empties the player for examination and
 * processDestroy hands the project's clips back through the delegate, so these two calls bracket
 * the screen's use of the player.
 */
package com.jalralin.mvp.presenter2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.event.ConvertAudioEvent;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view2.PhotoPickView;
import com.jalralin.gallery.fragments.GalleryPreviewFragment;
import com.jalralin.gallery.fragments.VideoFileSelectionFragment;
import com.jalralin.instashot.fragment.ImagePressFragment;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.presenter.PlayerHelper;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.ActionThrottle;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.zenvafen.filepicker.callback.DirectoryCallback;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import app.gallery.GalleryFileManager;
import app.media.util.LoaderInitializer;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoSelectionPresenter2 extends BasePresenter<PhotoPickView>
        implements DirectoryCallback<VideoFile>, PresenterMarker {
    private static final String TAG = "VideoSelectionPresenter";

    /**
     * Cleared in processDestroy, so a conversion still running does not deliver to a destroyed
     * view.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Set after the first directory load; every later load is ignored and the loader is destroyed.
     */
    protected boolean examineFlag;
    private GalleryFileManager mediaPlayerManager;
    private VideoSelectionDelegate videoSelectionDelegate;
    /**
     * Holds a finished conversion while the view is not resumed; processResume runs it once and
     * clears it.
     */
    private ConvertRunnable convertTask;

    public VideoSelectionPresenter2(@NonNull PhotoPickView view) {
        super(view);
        mediaPlayerManager = GalleryFileManager.getInstance(context);
        mediaPlayerManager.setVideoEnabled(true);
        MediaClipManager.getInstance(context);
        // The delegate is built here, so its saved player position is taken at construction,
        // before onCreate clears the player.
        videoSelectionDelegate = new VideoSelectionDelegate(context, view, this);

        initLoader();
    }

    private void initLoader() {
        LoaderInitializer.initVideoLoader(context, view.getLoaderManager(), this);
    }

    private void convertAudioAndImport(MediaClip clip) {
        String currentTimestamp = AppUtils.getCurrentTimestamp();
        // With timestamp T and two files in the convert directory already starting with T,
        // fileName becomes T-03; the extension is added inside the observable.
        String fileName = currentTimestamp.concat(generateFileSuffix(currentTimestamp));

        final String sourcePath = clip.getFilePath();
        final String outputDir = new StringBuilder(AppUtils.getConvertAudioDir(context))
                .append("/")
                .append(fileName).toString();

        compositeDisposable.add(Observable.create((ObservableOnSubscribe<Pair<String, Integer>>) emitter -> {
            String audioInfo = VideoEditor.getAudioInfo(clip.getClipInfo().getAudioPath());
            String outputPath;
            // The extension is the first comma-separated field of the audio info, and falls back
            // to the source file's extension when there is no info.
            if (audioInfo != null) {
                outputPath = outputDir + "." + audioInfo.split(",")[0];
            } else {
                outputPath = outputDir + "." + FileUtils.getFileExtension(sourcePath);
            }
            // A clip without audio yields -1 without calling extractAudio, so it takes the same
            // failure path as a failed extraction.
            int result = clip.getClipInfo().hasAudio() ?
                    VideoEditor.extractAudio(sourcePath, outputPath) : -1;
            emitter.onNext(new Pair<>(outputPath, result));
        }).map(pair -> {
            AppLogger.logError(TAG, "CopyAudio result=" + pair.second +
                    ", extension=" + FileUtils.getFileExtension(pair.first));
            // A negative result deletes any partial output file.
            if (pair.second < 0) {
                FileUtils.deleteFile(pair.first);
                return null;
            }
            // createClipInfo reads the extracted file, so the event later carries that file's path
            // and duration.
            return VideoEditor.createClipInfo(context, pair.first);

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    ((PhotoPickView) view).setEmptyState(false);
                    if (result == null) {
                        EventLogger2.logEvent(context, "audio_convert", "convert_fail");
                        AppUtils.showToast(context, context.getString(R.string.convert_audio_fail));
                    } else {
                        // The generated file name, not the full output path, becomes the task's
                        // second argument; the task runs now if the view is resumed, otherwise in
                        // processResume.
                        convertTask = new ConvertRunnable(result, fileName);
                        if (((PhotoPickView) view).isResumed()) {
                            convertTask.run();
                        }
                    }
                }, error -> {
                    ((PhotoPickView) view).setEmptyState(false);
                    EventLogger2.logEvent(context, "audio_convert", "convert_fail");
                    AppUtils.showToast(context, context.getString(R.string.convert_audio_fail));
                }));

    }

    @Override
    public void processDestroy() {
        // Pending main-thread work and conversions are stopped before the clips are restored, so
        // none of them acts on the player afterwards.
        cancelPendingTasks();
        compositeDisposable.clear();

        if (videoSelectionDelegate != null) {
            videoSelectionDelegate.restoreClipsToPlayer();
            videoSelectionDelegate.onStop();
        }

        super.processDestroy();
    }

    @Override
    public void processResume() {
        super.processResume();
        if (convertTask != null) {
            convertTask.run();
            convertTask = null;
        }
    }

    public void forceCancelExamine() {
        videoSelectionDelegate.forceCancelExamine();
    }

    public void closePreview() {
        // Returns at once when allowActionB() is true; otherwise removes the gallery preview if it
        // is shown, else the image press fragment.
        if (ActionThrottle.getDefaultInstance().allowActionB())
            return;
        if (((PhotoPickView) view).isShowFragment(GalleryPreviewFragment.class)) {
            ((PhotoPickView) view).removeFragment(GalleryPreviewFragment.class);
        } else {
            ((PhotoPickView) view).removeFragment(ImagePressFragment.class);
        }
    }

    public void cancelPendingTasks() {
        // A null token removes every pending callback and message on mainHandler.
        mainHandler.removeCallbacksAndMessages(null);
        mediaPlayerManager.reset();
    }

    @Override
    public String getTitle() {
        return view.getLocalizedResources().getString(R.string.recent);
    }

    private String getErrorMessage(MediaFile mediaFile) {
        // The video message is used for a VideoFile or a VideoOrImageFile that is not an image;
        // every other file gets the image message.
        if (mediaFile instanceof VideoFile ||
                (mediaFile instanceof VideoOrImageFile && !((VideoOrImageFile) mediaFile).isImage())) {
            return context.getString(R.string.original_video_not_found);
        } else {
            return context.getString(R.string.original_image_not_found);
        }
    }

    public void onFileSelected(MediaFile selectedFile) {
        boolean isExists = FileUtils.fileExists(selectedFile.getPath());
        if (!isExists) {
            Toast.makeText(context, getErrorMessage(selectedFile), Toast.LENGTH_SHORT).show();
            return;
        }
        // While an import or preview fragment is shown, a selection is ignored.
        if (((PhotoPickView) view).isShowFragment(VideoImportFragment.class)
                || ((PhotoPickView) view).isShowFragment(GalleryPreviewFragment.class)
                || ((PhotoPickView) view).isShowFragment(ImagePressFragment.class)) {
            AppLogger.logError(TAG, "selectedFile, Blocking-in import or Press preview UI");
            return;
        }
        Uri uri = AppUtils.fileToUri(selectedFile.getPath());
        // A file already tracked by the delegate is rejected with a toast instead of being toggled
        // off.
        if (videoSelectionDelegate.isUriExamining(uri)) {
            AppUtils.showToast(context, view.getLocalizedResources()
                    .getString(R.string.repeatedly_selected_file));
            return;
        }
        videoSelectionDelegate.addExamineUri(uri, 0, false);
    }

    /**
     * Skips the existence, open-fragment and duplicate checks of onFileSelected, and drops
     * ExtractMpegFrames' cache for the path first.
     */
    public void onFileSelectedFast(MediaFile mediaFile) {
        Uri uri = AppUtils.fileToUri(mediaFile.getPath());
        ExtractMpegFrames.getInstance().removeCacheForPaths(Arrays.asList(mediaFile.getPath()));
        videoSelectionDelegate.addExamineUri(uri, 0, false);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle arguments) {
        super.onCreate(intent, savedInstanceState, arguments);
        // Empties the player so each examined clip is placed alone at index 0.
        videoSelectionDelegate.clearClips();
    }

    public void onFileClicked(MediaFile selectedFile) {
        if (selectedFile == null)
            return;

        view.showFile(selectedFile);
    }


    @Override
    public boolean onDirectoriesLoaded(List<Directory<VideoFile>> directories, int totalCount) {
        if (examineFlag) {
            return true;
        }

        view.showItems(directories);
        LoaderInitializer.destroyVideoLoader(view.getLoaderManager());
        examineFlag = true;
        return true;
    }

    public void onUriSelected(Uri uri) {
        view.setEmptyState(true);
        // Reuses the clip info the delegate cached during examination; an unexamined URI is loaded
        // from scratch.
        VideoClip2 clip = videoSelectionDelegate.getClipByUri(uri);
        if (clip == null) {
            extractAudioFromUri(uri);
        } else {
            convertAudioAndImport(new MediaClip(clip));
        }
    }

    public void extractAudioFromUri(Uri uri) {
        view.setEmptyState(true);
        // checkVideoInfo accepts any info, and conversion starts from onClipInitialized, not
        // onClipCreated.
        PlayerHelper initializer = new PlayerHelper(context, new PlayerHelper.Listener() {
            @Override
            public void onError(int error) {
                ((PhotoPickView) view).setEmptyState(false);
                AppUtils.showToast(context, context.getString(R.string.convert_audio_fail));
            }

            @Override
            public void onClipInitialized(MediaClip mediaClip) {
                convertAudioAndImport(mediaClip);
            }

            @Override
            public boolean checkVideoInfo(VideoFileInfo videoFileInfo) {
                return true;
            }

            @Override
            public void onClipCreated(MediaClip mediaClip) {
            }

            @Override
            public void onLoadStart() {
            }
        });
        initializer.initMediaClipInfo(uri);
    }

    private String generateFileSuffix(String str) {
        String suffix;
        // Starts at 1 and counts files whose names start with str: no matches gives -01, and
        // eleven matches give -12.
        int count = 1;
        File[] files = new File(AppUtils.getConvertAudioDir(context)).listFiles();
        for (File file : files) {
            if (file.getName().startsWith(str)) {
                ++count;
            }
        }
        if (count < 10) {
            suffix = "0" + count;
        } else {
            suffix = String.valueOf(count);
        }
        return "-".concat(suffix);
    }

    @Override
    public String getTag() {
        return "VideoSelectionPresenter";
    }

    /**
     * Publishes the converted file's path and duration via postSticky, with the duration cast to
     * long, then closes the file selection fragment; path holds the generated file name.
     */
    class ConvertRunnable implements Runnable {
        VideoClipInfo clipInfo;
        String path;

        ConvertRunnable(VideoClipInfo clipInfo, String path) {
            this.clipInfo = clipInfo;
            this.path = path;
        }

        @Override
        public void run() {
            EventLogger2.logEvent(context, "audio_convert", "convert_success");
            EventBusUtils.getInstance().postSticky(
                    new ConvertAudioEvent(clipInfo.getPath(), path, (long) clipInfo.getDuration())
            );
            ((PhotoPickView) view).removeFragment(VideoFileSelectionFragment.class);
        }
    }
}
