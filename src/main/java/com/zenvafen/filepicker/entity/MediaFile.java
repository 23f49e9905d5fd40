/*
 * Base record for any picked file: identity, path, bucket, size, date, last-modified time and a
 * selection flag. Identity is the path. equals and hashCode look only at the path, so two records
 * for the same path match in lists and sets whatever their other fields hold. Subclasses add
 * type-specific fields and chain to the copy constructor here.
 */
package com.zenvafen.filepicker.entity;

import android.text.TextUtils;

public class MediaFile implements Cloneable {
    private String mBucketId;
    private String mBucketName;
    private long mId;
    private String mName;
    private String mMimeType;
    private String mPath;
    private long mSize;
    private long mDate;
    /**
     * Selection state; VideoOrImageFile overrides its accessors to mirror the wrapped file.
     */
    private boolean mIsSelected;
    private long mLastModified;

    public String getBucketId() {
        return mBucketId;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public long getDate() {
        return mDate;
    }

    public long getId() {
        return mId;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public long getSize() {
        return mSize;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setBucketId(String bucketId) {
        mBucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        mBucketName = bucketName;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public MediaFile() {
    }

    /**
     * A null source leaves every field at its default. The mime type is not copied, so a copy
     * returns null from getMimeType until setMimeType is called.
     */
    public MediaFile(MediaFile orig) {
        if (orig == null) {
            return;
        }
        mId = orig.mId;
        mName = orig.mName;
        mPath = orig.mPath;
        mBucketId = orig.mBucketId;
        mBucketName = orig.mBucketName;
        mDate = orig.getDate();
        mSize = orig.getSize();
        mIsSelected = orig.isSelected();
        mLastModified = orig.getLastModified();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MediaFile)) return false;
        // TextUtils.equals treats two null paths as equal, so two files without paths compare
        // equal.
        if (TextUtils.equals(mPath, ((MediaFile) obj).getPath())) return true;
        return false;
    }

    @Override
    public int hashCode() {
        // Needs a non-null path; the hash agrees with equals because both use only the path.
        return mPath.hashCode();
    }

    @Override
    public String toString() {
        return mPath;
    }
}
