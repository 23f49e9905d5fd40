/*
 * Image entry that adds an orientation value to MediaFile.
 */
package com.zenvafen.filepicker.entity;

public class ImageFile extends MediaFile {
    private int mOrientation;

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public ImageFile() {
    }

    /**
     * Copies the base fields through super, then the orientation; a null source leaves the
     * defaults.
     */
    public ImageFile(ImageFile orig) {
        super(orig);
        if (orig == null) {
            return;
        }
        mOrientation = orig.mOrientation;
    }
}
