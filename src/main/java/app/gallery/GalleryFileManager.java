/*
 * Process-wide singleton that holds the media picker's state: the scanned image and video
 * directories, a merged mixed directory list, and the user's selection. The selection is stored
 * twice. selectedFiles keeps the order of picks, and the selected directory lists group the picks
 * by bucket name and parent path. selectFile and deselectFile update both views and notify the
 * SelectionListener first. getSelectedFiles rebuilds the pick order from the grouped lists.
 * saveState writes the selection through GalleryManagerInfo to shared preferences, and
 * restoreState reads it back into the selection fields.
 */
package app.gallery;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.FileUtils;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GalleryFileManager {
    private final Context appContext;
    private List<Directory<VideoFile>> videoDirectories = new ArrayList<>();
    private List<Directory<ImageFile>> imageDirectories = new ArrayList<>();
    private List<Directory<VideoOrImageFile>> allDirectories = new ArrayList<>();

    /**
     * selectFile appends here without checking for an existing entry, so this list records every
     * selectFile call in call order.
     */
    private LinkedList<MediaFile> selectedFiles = new LinkedList<>();
    private List<Directory<ImageFile>> selectedImageDirectories = new ArrayList<>();
    private List<Directory<VideoFile>> selectedVideoDirectories = new ArrayList<>();
    /**
     * Raw-typed. setCurrentDirectory notifies the DirectoryListener, but restoreManagerInfo
     * assigns this field directly without notifying.
     */
    private Directory currentDirectory;

    private boolean changed;
    private boolean imageEnabled = true;
    private boolean videoEnabled = true;
    private boolean finished;
    private boolean mixedEnabled = true;
    private DirectoryListener directoryListener;
    private SelectionListener selectionListener;
    /**
     * Only stored and returned. Nothing in this class enforces it, and reset returns it to 0.
     */
    private int selectionLimit = 0;
    private boolean singleMode;

    public interface DirectoryListener {
        void onDirectorySet(Directory directory);
    }

    private static GalleryFileManager instance;

    /**
     * The first caller's context decides creation; later calls ignore their argument. Only the
     * application context is kept, so a passed activity is not retained.
     */
    public static GalleryFileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GalleryFileManager.class) {
                if (instance == null) {
                    instance = new GalleryFileManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private GalleryFileManager(Context context) {
        this.appContext = context;
    }

    /**
     * When nothing has been saved, loadState returns null and Gson parses null to null.
     * restoreManagerInfo then logs and leaves all state unchanged. Scanned directories are never
     * touched here.
     */
    public void restoreState(Context context) {
        GalleryManagerInfo info = GalleryManagerInfo.fromJson(GalleryPreferences.loadState(context));
        restoreManagerInfo(info);
    }

    public int getSelectedCount() {
        return selectedFiles.size();
    }

    /**
     * Compares element-wise with List.equals, which relies on Directory.equals. Equal content
     * keeps the old list and returns false. Otherwise the passed list object itself is adopted,
     * not copied, and the method returns true.
     */
    public boolean updateImageDirectories(List dirs) {

        if (dirs.equals(imageDirectories))
            return false;
        else {
            this.imageDirectories = dirs;
            return true;
        }
    }

    /**
     * Same rule as updateImageDirectories, applied to the video list.
     */
    public boolean updateVideoDirectories(List dirs) {

        if (dirs.equals(videoDirectories))
            return false;
        else {
            this.videoDirectories = dirs;
            return true;
        }
    }

    public List<Directory<ImageFile>> getSelectedImageDirectories() {
        return selectedImageDirectories;
    }

    /**
     * Keyed by file path, so if two selected directories hold the same path, the later directory's
     * entry wins.
     */
    public Map<String, ImageFile> getSelectedImageMap() {
        Map<String, ImageFile> fileMap = new HashMap<>();
        for (Directory<ImageFile> imageDirectory : selectedImageDirectories) {
            for (ImageFile imageFile : imageDirectory.getFiles()) {
                fileMap.put(imageFile.getPath(), imageFile);
            }
        }
        return fileMap;
    }

    public List<Directory<VideoFile>> getSelectedVideoDirectories() {
        return selectedVideoDirectories;
    }

    public Map<String, VideoFile> getSelectedVideoMap() {
        Map<String, VideoFile> fileMap = new HashMap<>();
        for (Directory<VideoFile> videoDirectory : selectedVideoDirectories) {
            for (VideoFile videoFile : videoDirectory.getFiles()) {
                fileMap.put(videoFile.getPath(), videoFile);
            }
        }
        return fileMap;
    }

    public int getSelectionLimit() {
        return selectionLimit;
    }

    public List<Directory<ImageFile>> getImageDirectories() {
        return this.imageDirectories;
    }

    public List<Directory<VideoFile>> getVideoDirectories() {
        return this.videoDirectories;
    }

    public boolean isSingleMode() {
        return singleMode;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isImageEnabled() {
        return imageEnabled;
    }

    public boolean isMixedEnabled() {
        return mixedEnabled;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Unlike reset, this keeps the selection, currentDirectory, selection limit, single mode and
     * mixedEnabled.
     */
    public void clearDirectories() {

        videoDirectories.clear();
        imageDirectories.clear();
        allDirectories.clear();

        imageEnabled = true;
        videoEnabled = true;
        changed = false;
        finished = false;
    }

    /**
     * Only the selection, currentDirectory and mixedEnabled are persisted. The scanned lists,
     * selection limit, single mode and enable flags are not saved.
     */
    public void saveState() {
        GalleryManagerInfo info = new GalleryManagerInfo();
        info.directory = currentDirectory;
        info.selectedFiles = selectedFiles;
        info.videoDirs = selectedVideoDirectories;
        info.imageDirs = selectedImageDirectories;
        info.mixed = mixedEnabled;
        GalleryPreferences.saveState(appContext, info.toJson());
    }

    /**
     * mixedEnabled and both listeners survive a reset.
     */
    public void reset() {
        videoDirectories.clear();
        imageDirectories.clear();
        allDirectories.clear();
        selectedFiles.clear();
        selectedVideoDirectories.clear();
        selectedImageDirectories.clear();
        currentDirectory = null;
        imageEnabled = true;
        videoEnabled = true;
        changed = false;
        finished = false;
        selectionLimit = 0;
        singleMode = false;
    }

    public List<Directory<VideoOrImageFile>> getAllDirectories() {
        return allDirectories;
    }

    public Directory getCurrentDirectory() {
        return currentDirectory;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public List<MediaFile> getSelectedFiles() {
        // Placeholders keep the selection order; they are replaced by the matching files below
        List<MediaFile> files = new ArrayList<>();
        // The returned list always has selectedFiles.size() slots. A slot is filled with the
        // matching object taken from the grouped directories, not from selectedFiles. If no
        // grouped file equals an entry, its slot stays a blank MediaFile. indexOf finds only the
        // first equal entry, so a file selected twice fills one slot. Example: picks [v1, i1] give
        // [blank, blank], the video pass sets slot 0 and the image pass sets slot 1.
        for (int i = 0; i < selectedFiles.size(); i++) {
            files.add(new MediaFile());
        }

        for (Directory<VideoFile> directory : selectedVideoDirectories) {
            for (MediaFile mediaFile : directory.getFiles()) {
                // An index of -1 means the grouped file has no equal entry in selectedFiles, and
                // it is skipped.
                int index = selectedFiles.indexOf(mediaFile);
                AppLogger.logError("GalleryFileManager", "getSelectedFiles: " + index);
                if (index >= 0) {
                    files.set(index, mediaFile);
                }
            }
        }
        for (Directory<ImageFile> directory : selectedImageDirectories) {
            for (MediaFile mediaFile : directory.getFiles()) {
                int index = selectedFiles.indexOf(mediaFile);
                AppLogger.logError("GalleryFileManager", "getSelectedFiles: " + index);
                if (index >= 0) {
                    files.set(index, mediaFile);
                }
            }
        }

        return files;
    }

    /**
     * The saved lists replace the current selection objects outright instead of being merged into
     * them.
     */
    private void restoreManagerInfo(GalleryManagerInfo managerInfo) {
        if (managerInfo == null) {
            AppLogger.logError("GalleryFileManager", "createMediaClipsFromSavedState: managerInfo == null");
            return;
        }

        selectedFiles = managerInfo.selectedFiles;

        currentDirectory = managerInfo.directory;
        selectedVideoDirectories = managerInfo.videoDirs;
        selectedImageDirectories = managerInfo.imageDirs;
        mixedEnabled=managerInfo.mixed;
    }

    public void setImageEnabled(boolean imageEnabled) {
        this.imageEnabled = imageEnabled;
    }

    public void setMixedEnabled(boolean mixedEnabled) {
        this.mixedEnabled = mixedEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setImageDirectories(List<Directory<ImageFile>> imageDirectories) {
        this.imageDirectories = imageDirectories;
    }

    public void setVideoDirectories(List<Directory<VideoFile>> videoDirectories) {
        this.videoDirectories = videoDirectories;
    }

    /**
     * The listener is called synchronously, also when the directory is null.
     */
    public void setCurrentDirectory(Directory currentDirectory) {
        this.currentDirectory = currentDirectory;
        if (directoryListener != null) {
            directoryListener.onDirectorySet(currentDirectory);
        }
    }

    // Merges video and image directories into combined directories, matching by Directory equality
    public List buildAllDirectories() {
        // Each video directory becomes a new combined directory with its path, name and id copied.
        // An image directory that equals an existing combined directory by Directory.equals adds
        // its files to it; otherwise it becomes a new combined directory. Example: videos in A,
        // images in A and B give two combined directories.
        List<Directory<VideoOrImageFile>> allDirs = new ArrayList<>();
        for (Directory<VideoFile> videoDir : videoDirectories) {
            Directory<VideoOrImageFile> vdir = new Directory<>();
            vdir.setPath(videoDir.getPath());
            vdir.setName(videoDir.getName());
            vdir.setId(videoDir.getId());
            vdir.addTempFiles(videoDir.getFiles());
            allDirs.add(vdir);
        }

        for (Directory<ImageFile> imageDir : imageDirectories) {
            if (allDirs.contains(imageDir)) {
                Directory<VideoOrImageFile> vdir = allDirs.get(allDirs.indexOf(imageDir));
                vdir.addTempFiles(imageDir.getFiles());
            } else {
                Directory<VideoOrImageFile> vdir = new Directory<>();
                vdir.setPath(imageDir.getPath());
                vdir.setName(imageDir.getName());
                vdir.setId(imageDir.getId());
                vdir.addTempFiles(imageDir.getFiles());
                allDirs.add(vdir);
            }
        }

        // Sorting runs only after both passes, so a directory holding both kinds is sorted once
        // over its merged files.
        for (int i = 0; i < allDirs.size(); i++) {
            Directory<VideoOrImageFile> videoOrImageFileDirectory = allDirs.get(i);
            videoOrImageFileDirectory.sortTempList();
            videoOrImageFileDirectory.changeTempList2AllList();
        }

        allDirectories = allDirs;
        return allDirs;
    }

    /**
     * The listener hears about the pick before any state changes. selectedFiles stores the object
     * as passed, while the grouped lists store the unwrapped ImageFile or VideoFile. Precondition:
     * a file that is not an image must be a VideoFile or a VideoOrImageFile, or the cast in the
     * else branch throws.
     */
    public <T extends MediaFile> void selectFile(T mediaFile) {
        if (selectionListener != null) {
            selectionListener.onItemAdded(mediaFile);
        }

        // A VideoOrImageFile goes to the image group only when isImage() is true; every other case
        // goes to the video group.
        if (mediaFile instanceof ImageFile || (mediaFile instanceof VideoOrImageFile && ((VideoOrImageFile) mediaFile).isImage())) {
            if (mediaFile instanceof ImageFile) {
                addImageFile((ImageFile) mediaFile);
            } else {
                ImageFile imageFile = ((VideoOrImageFile) mediaFile).getImageFile();
                addImageFile(imageFile);
            }
        } else {
            if (mediaFile instanceof VideoFile) {
                addVideoFile((VideoFile) mediaFile);
            } else {
                VideoFile videoFile = ((VideoOrImageFile) mediaFile).getVideoFile();
                addVideoFile(videoFile);
            }
        }

        selectedFiles.add(mediaFile);
    }

    /**
     * Builds a probe directory from the bucket name and parent path, and finds the group through
     * Directory.equals. Example: /sdcard/DCIM/a.jpg in bucket DCIM probes path /sdcard/DCIM. A
     * group is created with the first file it receives.
     */
    private void addImageFile(ImageFile imageFile) {
        Directory<ImageFile> dir = new Directory<>();
        dir.setName(imageFile.getBucketName());
        dir.setPath(FileUtils.getParentPath(imageFile.getPath()));

        int indexDir = selectedImageDirectories.indexOf(dir);
        if (indexDir >= 0) {
            Directory<ImageFile> sdir = selectedImageDirectories.get(indexDir);
            sdir.addFile(imageFile);
        } else {
            dir.addFile(imageFile);
            selectedImageDirectories.add(dir);
        }
    }

    /**
     * The key must match addVideoFile. A group emptied by its last removal stays in the list.
     */
    private void removeVideoFile(VideoFile videoFile) {
        Directory<VideoFile> dir = new Directory<>();
        dir.setName(videoFile.getBucketName());

        // Only a bucket named exactly otherBucketName uses that name as its path. Empty or other
        // names use the file's parent path.
        if (TextUtils.isEmpty(videoFile.getBucketName())
                || !videoFile.getBucketName().equals(GalleryConstants.otherBucketName)) {
            dir.setPath(FileUtils.getParentPath(videoFile.getPath()));
        } else {
            dir.setPath(GalleryConstants.otherBucketName);
        }

        int indexDir = selectedVideoDirectories.indexOf(dir);
        if (indexDir >= 0) {
            Directory<VideoFile> sdir = selectedVideoDirectories.get(indexDir);
            sdir.removeFile(videoFile);
        }
    }

    private void addVideoFile(VideoFile videoFile) {
        Directory<VideoFile> dir = new Directory<>();
        dir.setName(videoFile.getBucketName());
        if (TextUtils.isEmpty(videoFile.getBucketName())
                || !videoFile.getBucketName().equals(GalleryConstants.otherBucketName)) {
            dir.setPath(FileUtils.getParentPath(videoFile.getPath()));
        } else {
            dir.setPath(GalleryConstants.otherBucketName);
        }

        int indexDir = selectedVideoDirectories.indexOf(dir);
        if (indexDir >= 0) {
            Directory<VideoFile> sdir = selectedVideoDirectories.get(indexDir);
            sdir.addFile(videoFile);
        } else {
            dir.addFile(videoFile);
            selectedVideoDirectories.add(dir);
        }
    }

    /**
     * Uses the same name and path key as addImageFile. Groups left empty are not removed.
     */
    private void removeImageFile(ImageFile imageFile) {
        Directory<ImageFile> dir = new Directory<>();
        dir.setName(imageFile.getBucketName());
        dir.setPath(FileUtils.getParentPath(imageFile.getPath()));

        int indexDir = selectedImageDirectories.indexOf(dir);
        if (indexDir >= 0) {
            Directory<ImageFile> sdir = selectedImageDirectories.get(indexDir);
            sdir.removeFile(imageFile);
        }
    }

    /**
     * Unwraps like selectFile. LinkedList.remove drops only the first equal entry from
     * selectedFiles.
     */
    public <T extends MediaFile> void deselectFile(T mediaFile) {
        // The listener is notified before removal, even if the file was never selected.
        if (selectionListener != null) {
            selectionListener.onItemRemoved(mediaFile);
        }

        if (mediaFile instanceof ImageFile || (mediaFile instanceof VideoOrImageFile && ((VideoOrImageFile) mediaFile).isImage())) {
            if (mediaFile instanceof ImageFile) {
                removeImageFile((ImageFile) mediaFile);
            } else {
                ImageFile imageFile = ((VideoOrImageFile) mediaFile).getImageFile();
                removeImageFile(imageFile);
            }
        } else {
            if (mediaFile instanceof VideoFile) {
                removeVideoFile((VideoFile) mediaFile);
            } else {
                VideoFile videoFile = ((VideoOrImageFile) mediaFile).getVideoFile();
                removeVideoFile(videoFile);
            }
        }

        selectedFiles.remove(mediaFile);
    }

    /**
     * Unmarks every file in all three scanned lists and empties the selection, without notifying
     * the SelectionListener.
     */
    public void clearSelection() {
        for (Directory<VideoFile> directory : videoDirectories) {
            for (VideoFile videoFile : directory.getFiles()) {
                videoFile.setSelected(false);
            }
        }

        for (Directory<ImageFile> directory : imageDirectories) {
            for (ImageFile imageFile : directory.getFiles()) {
                imageFile.setSelected(false);
            }
        }

        for (Directory<VideoOrImageFile> directory : allDirectories) {
            for (VideoOrImageFile videoOrImageFilel : directory.getFiles()) {
                videoOrImageFilel.setSelected(false);
            }
        }
        selectedVideoDirectories.clear();
        selectedImageDirectories.clear();
        selectedFiles.clear();

    }

    public void setDirectoryListener(DirectoryListener directoryListener) {
        this.directoryListener = directoryListener;
    }

    public interface SelectionListener {
        void onItemAdded(MediaFile mediaFile);

        void onItemRemoved(MediaFile mediaFile);
    }

    public void setSelectionLimit(int selectionLimit) {
        this.selectionLimit = selectionLimit;
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }
}
