/*
 * Turns MediaStore cursor rows into picker data on a new background thread and delivers the result
 * on the Android main thread. Images and videos are grouped into per-folder Directory lists plus
 * one extra catch-all directory, named and pathed after the callback title, that holds every kept
 * file. DirectorySorter then orders the list so the catch-all comes first. Both media loaders
 * share state with the GalleryFileManager singleton: its flags decide whether to rescan the cursor
 * or hand back cached directories, and its selected-directory lists are updated in place so
 * earlier selections carry over to the fresh file objects. Fonts come back as a flat list of rows
 * whose files exist.
 */
package app.media.load;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.gallery.GalleryFileManager;
import app.media.util.DirectorySorter;
import app.media.util.MediaUtils;

import com.jalralin.baseutils.utils.FileUtils;
import com.zenvafen.filepicker.callback.DirectoryCallback;
import com.zenvafen.filepicker.callback.ListCallback;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.FontFile;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.VideoFile;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static entry points; each call rewinds the cursor it is given and reads it on another
 * thread, so the caller must keep the cursor open until the callback has run.
 */
public class MediaLoader {

    /**
     * Rescans only when the manager's video-enabled or finished flag is set; otherwise it returns
     * manager.getImageDirectories() synchronously on the calling thread. Nothing happens when
     * callback is null. A rescan reports through onDirectoriesLoaded with type 0 and then clears
     * both flags. A failure reports an empty list and leaves the flags set, so the next call
     * rescans.
     */
    @SuppressLint("CheckResult")
    public static void loadImages(final Context context, final Cursor cursor, final DirectoryCallback<ImageFile> callback) {
        final GalleryFileManager manager = GalleryFileManager.getInstance(context);
        if (callback != null) {
            if (manager.isVideoEnabled() || manager.isFinished()) {
                // A null or empty title becomes "". That value is both the name and path of the
                // catch-all directory and the rootPath the sorter puts first.
                final String directoryName = TextUtils.isEmpty(callback.getTitle()) ? "" : callback.getTitle();
                Observable.create(new ObservableOnSubscribe<List<Directory<ImageFile>>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<Directory<ImageFile>>> emitter) throws Exception {
                        List<Directory<ImageFile>> directories = new ArrayList<Directory<ImageFile>>();
                        final Directory<ImageFile> rootDirectory = new Directory<ImageFile>();
                        rootDirectory.setName(directoryName);
                        rootDirectory.setPath(directoryName);
                        // An earlier load may already have walked the cursor; position -1 makes
                        // the first moveToNext land on row 0. An empty cursor yields only the
                        // empty catch-all directory.
                        if (cursor.getPosition() != -1)
                            cursor.moveToPosition(-1);
                        List<Directory<ImageFile>> selectedDirectories = manager.getSelectedImageDirectories();
                        while (cursor.moveToNext()) {
                            ImageFile imageFile = new ImageFile();
                            // getColumnIndexOrThrow throws IllegalArgumentException when a column
                            // is missing from the projection; that escapes subscribe and reaches
                            // the error consumer, which reports an empty list.
                            imageFile.setId(cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                            imageFile.setName(cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)));
                            imageFile.setPath(cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                            imageFile.setSize(cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
                            imageFile.setBucketId(cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID)));
                            imageFile.setBucketName(cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
                            imageFile.setDate(cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)));
                            imageFile.setLastModified(FileUtils.getFileLastModified(imageFile.getPath()));
                            imageFile.setOrientation(cursor.getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION)));
                            // A fresh Directory is built for each row. It serves only as a lookup
                            // key when an equal one, by Directory's equals, is already listed;
                            // otherwise it becomes the new entry. A null bucket name is shown as
                            // "root".
                            Directory<ImageFile> directory = new Directory<ImageFile>();
                            directory.setId(imageFile.getBucketId());
                            directory.setName(imageFile.getBucketName() == null ? "root" : imageFile.getBucketName());
                            String path = FileUtils.getParentPath(imageFile.getPath());
                            // Rows with no parent path, or whose file no longer exists on disk,
                            // are dropped before grouping, so they reach neither a folder nor the
                            // catch-all directory.
                            if (TextUtils.isEmpty(path) || !FileUtils.isFileExists(imageFile.getPath()))
                                continue;
                            directory.setPath(path);
                            if (directories.contains(directory)) {
                                directories.get(directories.indexOf(directory)).addFile(imageFile);
                            } else {
                                directory.addFile(imageFile);
                                directories.add(directory);
                            }
                            // Selection carry-over: if the manager holds an equal selected
                            // directory that contains a matching file, the new object is marked
                            // selected and swapped into the manager's list, so later selection
                            // changes act on the instance the UI shows.
                            int index = selectedDirectories.indexOf(directory);
                            if (selectedDirectories.size() > 0 && index >= 0) {
                                int selectedIndex = selectedDirectories.get(index).indexOfFile(imageFile);
                                if (selectedIndex >= 0) {
                                    imageFile.setSelected(true);
                                    selectedDirectories.get(index).getFiles().set(selectedIndex, imageFile);
                                }
                            }
                        }
                        // Each folder is sorted first and its files are then appended to the
                        // catch-all, which is sorted again as a whole; every kept file ends up
                        // both in its folder and in the catch-all.
                        for (Directory<ImageFile> directory : directories) {
                            directory.sortList();
                            rootDirectory.addFiles(directory.getFiles());
                        }
                        rootDirectory.sortList();
                        // The catch-all is appended last; the sorter moves it to the front because
                        // its path equals directoryName.
                        directories.add(rootDirectory);
                        DirectorySorter.sortImageDirectories(directories, directoryName);
                        emitter.onNext(directories);
                        emitter.onComplete();
                    }
                })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<Directory<ImageFile>>>() {
                            @Override
                            public void accept(List<Directory<ImageFile>> directories) throws Exception {
                                callback.onDirectoriesLoaded(directories, 0);
                                manager.setVideoEnabled(false);
                                manager.setFinished(false);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("MediaLoader", "Failed to load images", throwable);
                                callback.onDirectoriesLoaded(new ArrayList<Directory<ImageFile>>(), 0);
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                            }
                        });
            } else {
                // Cached path: no cursor access and no flag changes.
                callback.onDirectoriesLoaded(manager.getImageDirectories(), 0);
            }
        }
    }

    /**
     * Mirrors loadImages for videos. It rescans when the manager's image-enabled or changed flag
     * is set, reports with type 1, and on success clears those two flags. It also skips selection
     * carry-over when the manager has no selected video list, and keeps only paths that
     * MediaUtils.isVideoFile accepts.
     */
    @SuppressLint("CheckResult")
    public static void loadVideos(final Context context, final Cursor cursor, final DirectoryCallback<VideoFile> callback) {
        final GalleryFileManager manager = GalleryFileManager.getInstance(context);
        if (callback != null) {
            if (manager.isImageEnabled() || manager.isChanged()) {
                final String directoryName = TextUtils.isEmpty(callback.getTitle()) ? "" : callback.getTitle();
                Observable.create(new ObservableOnSubscribe<List<Directory<VideoFile>>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<Directory<VideoFile>>> emitter) throws Exception {
                        List<Directory<VideoFile>> directories = new ArrayList<Directory<VideoFile>>();
                        final Directory<VideoFile> rootDirectory = new Directory<VideoFile>();
                        rootDirectory.setName(directoryName);
                        rootDirectory.setPath(directoryName);
                        if (cursor.getPosition() != -1)
                            cursor.moveToPosition(-1);
                        List<Directory<VideoFile>> selectedDirectories = manager.getSelectedVideoDirectories();
                        while (cursor.moveToNext()) {
                            VideoFile videoFile = new VideoFile();
                            videoFile.setId(cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                            videoFile.setName(cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
                            videoFile.setPath(cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                            videoFile.setSize(cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                            videoFile.setBucketId(cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_ID)));
                            videoFile.setBucketName(cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME)));
                            videoFile.setDate(cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED)));
                            videoFile.setLastModified(FileUtils.getFileLastModified(videoFile.getPath()));
                            videoFile.setDuration(cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                            Directory<VideoFile> directory = new Directory<VideoFile>();
                            directory.setId(videoFile.getBucketId());
                            directory.setName(videoFile.getBucketName() == null ? "root" : videoFile.getBucketName());
                            String path = FileUtils.getParentPath(videoFile.getPath());
                            // Besides the missing-parent and missing-file checks, a row is skipped
                            // when its path lacks an extension listed in MediaUtils.isVideoFile,
                            // so that test also decides what enters the catch-all directory.
                            if (TextUtils.isEmpty(path) || !MediaUtils.isVideoFile(videoFile.getPath()) ||
                                    !FileUtils.isFileExists(videoFile.getPath()))
                                continue;
                            directory.setPath(path);
                            if (directories.contains(directory)) {
                                directories.get(directories.indexOf(directory)).addFile(videoFile);
                            } else {
                                directory.addFile(videoFile);
                                directories.add(directory);
                            }
                            // A null selected list turns off carry-over instead of failing.
                            if (selectedDirectories != null) {
                                int index = selectedDirectories.indexOf(directory);
                                if (selectedDirectories.size() > 0 && index >= 0) {
                                    int selectedIndex = selectedDirectories.get(index).indexOfFile(videoFile);
                                    if (selectedIndex >= 0) {
                                        videoFile.setSelected(true);
                                        selectedDirectories.get(index).getFiles().set(selectedIndex, videoFile);
                                    }
                                }
                            }
                        }
                        for (Directory<VideoFile> directory : directories) {
                            directory.sortList();
                            rootDirectory.addFiles(directory.getFiles());
                        }
                        rootDirectory.sortList();
                        directories.add(rootDirectory);
                        // Same ordering rule as images: the catch-all first, then folders by name.
                        DirectorySorter.sortVideoDirectories(directories, directoryName);
                        emitter.onNext(directories);
                        emitter.onComplete();
                    }
                })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<Directory<VideoFile>>>() {
                            @Override
                            public void accept(List<Directory<VideoFile>> directories) throws Exception {
                                callback.onDirectoriesLoaded(directories, 1);
                                manager.setImageEnabled(false);
                                manager.setChanged(false);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("MediaLoader", "Failed to load videos", throwable);
                                callback.onDirectoriesLoaded(new ArrayList<Directory<VideoFile>>(), 1);
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                            }
                        });
            } else {
                callback.onDirectoriesLoaded(manager.getVideoDirectories(), 1);
            }
        }
    }

    /**
     * Unlike the media loaders, this has no manager cache or flags, so every call rescans the
     * cursor. A null callback still lets the scan run, but the result is discarded. Kept rows stay
     * in cursor order, with no grouping or sorting.
     */
    public static void loadFonts(final Context context, final Cursor cursor, final ListCallback<FontFile> listCallback) {
        Observable.create(new ObservableOnSubscribe<List<FontFile>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FontFile>> emitter) throws Exception {
                List<FontFile> fonts = new ArrayList<>();
                if (cursor.getPosition() != -1)
                    cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    FontFile fontFile = new FontFile();
                    fontFile.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                    fontFile.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)));
                    fontFile.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    fontFile.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
                    fontFile.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)));
                    if (FileUtils.isFileExists(fontFile.getPath())) {
                        fonts.add(fontFile);
                    }
                }
                // A cursor with no surviving rows emits an empty list rather than an error.
                emitter.onNext(fonts);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<FontFile>>() {
            @Override
            public void accept(List<FontFile> fonts) throws Exception {
                if (listCallback != null) {
                    listCallback.handleList(fonts);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors, including a missing column, are logged and reported as an empty list, so
                // a non-null callback gets exactly one handleList call per load.
                Log.e("MediaLoader", "Failed to load fonts", throwable);
                if (listCallback != null) {
                    listCallback.handleList(new ArrayList<FontFile>());
                }
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
            }
        });
    }
}
