/*
 * Groups media files under one folder for the picker. A Directory holds a main list of type T and
 * a separate temp list of plain MediaFile. changeTempList2AllList rebuilds the main list by
 * wrapping each temp entry as a VideoOrImageFile, so callers fill the temp list, optionally sort
 * it, then convert. Equality and hashing go only by the folder path, which lets loaders use list
 * contains and indexOf to merge files into one directory.
 */
package com.zenvafen.filepicker.entity;

import android.text.TextUtils;

import com.jalralin.baseutils.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Directory<T extends MediaFile> implements Cloneable {
    private String mId;
    private String mName;
    private String mPath;
    private List<T> mFiles;

    /**
     * Staging list for mixed VideoFile and ImageFile entries, read only by sortTempList and
     * changeTempList2AllList.
     */
    private List<MediaFile> mTempFiles = new ArrayList<>();

    public Directory() {
        this.mFiles = new ArrayList<>();
    }

    public void addFile(T file) {
        mFiles.add(file);
    }

    public void addFiles(List<T> files) {
        mFiles.addAll(files);
    }

    /**
     * 随便放
     */
    public void addTempFiles(List files) {
        mTempFiles.addAll(files);
    }


    /**
     * 视频转换
     */
    public void changeTempList2AllList() {
        // Clearing first means the main list ends up holding only wrappers of temp entries. The
        // temp list is kept, so another call builds new wrappers for the same entries.
        mFiles.clear();
        for (MediaFile temp : mTempFiles) {
            VideoOrImageFile vf;
            if (temp instanceof VideoFile){
                vf = new VideoOrImageFile((VideoFile) temp);
            } else {
                // Any entry that is not a VideoFile is cast to ImageFile, so the temp list must
                // hold only those two types, and the unchecked cast below requires T to accept
                // VideoOrImageFile.
                vf = new VideoOrImageFile((ImageFile) temp);
            }
            mFiles.add((T) vf);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Directory)) {
            return false;
        }

        Directory dir = (Directory) obj;
        // Id, name and files are ignored; only the two paths, compared by
        // StringUtils.isSameLastSegment, decide equality.
        return StringUtils.isSameLastSegment(mPath, dir.mPath);
    }

    /**
     * Returns the first file, which is the newest after sortList, or null when the list is empty.
     */
    public T getCover() {
        if (mFiles != null && mFiles.size() > 0) {
            return mFiles.get(0);
        }
        return null;
    }

    /**
     *
     * @return 0 位置存放 video 个数，1 位置存放 image 个数
     */
    public int[] getVideoOrImageCount() {
        if (mFiles.size() == 0) {
            return new int[]{0, 0};
        }

        int videoCount = 0;
        int imageCount = 0;

        // Counting happens only when the first file is a VideoOrImageFile, so a non-empty list of
        // other types gives {0, 0}; image, video, video gives {2, 1}.
        if (mFiles.get(0) instanceof VideoOrImageFile ) {
            for (int i = 0; i < mFiles.size(); i++) {
                if (((VideoOrImageFile) mFiles.get(i)).isImage()) {
                    imageCount ++;
                } else {
                    videoCount ++;
                }
            }
        }

        return new int[]{videoCount, imageCount};
    }

    /**
     * Returns the live list, so a caller's changes alter this directory.
     */
    public List<T> getFiles() {
        return mFiles;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(mPath)) {
            return super.hashCode();
        }
        // Hash only the last path segment so that directories equal under equals share a hash.
        return new File(mPath).getName().toLowerCase(Locale.ROOT).hashCode();
    }

    public int indexOfFile(T file) {
        return mFiles.indexOf(file);
    }

    public void removeFile(T file) {
        mFiles.remove(file);
    }

    public void setFiles(List<T> files) {
        mFiles = files;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Null-checked because setFiles may store null.
     */
    public int size() {
        return mFiles != null ? mFiles.size() : 0;
    }

    public void sortList() {
        Collections.sort(mFiles, new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile o1, MediaFile o2) {
                // Newest first: a file modified at 200 sorts before one at 100. Equal times keep
                // their relative order because Collections.sort is stable.
                return (o1.getLastModified() == o2.getLastModified()) ? 0
                        : (o1.getLastModified() > o2.getLastModified()) ? -1 : 1;
            }
        });
    }

    /**
     * Same newest-first order as sortList, applied to the temp list before conversion.
     */
    public void sortTempList() {
        Collections.sort(mTempFiles, new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile o1, MediaFile o2) {
                return (o1.getLastModified() == o2.getLastModified()) ? 0
                        : (o1.getLastModified() > o2.getLastModified()) ? -1 : 1;
            }
        });
    }
}
