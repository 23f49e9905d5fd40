/*
 * General file entry that keeps its mime type in its own field, overriding MediaFile's accessors
 * so the base field stays unset.
 */
package com.zenvafen.filepicker.entity;

public class NormalFile extends MediaFile {
    private String mMimeType;

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }
}
