/*
 * Pairs a crop area with a flag telling whether it is selected.
 */
package com.jalralin.instashot.crop;

public class CropInfo {
    public boolean selected;
    public CropArea cropArea;
}
