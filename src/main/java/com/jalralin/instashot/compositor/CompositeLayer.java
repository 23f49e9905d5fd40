package com.jalralin.instashot.compositor;

import android.graphics.Bitmap;

import com.jalralin.instashot.common.MediaClip;

/**
 * One clip's picture in a composite: its texture, or a bitmap to be uploaded when the texture is
 * null.
 */
public class CompositeLayer {
    public MediaClip clip;
    public Bitmap bitmap;
    public GlTexture texture;
}
