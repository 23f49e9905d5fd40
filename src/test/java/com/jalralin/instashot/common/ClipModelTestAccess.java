package com.jalralin.instashot.common;

import android.content.Context;

import java.io.File;

/** Lets other tests import media the way ClipModelTest does. */
public final class ClipModelTestAccess {
    private ClipModelTestAccess() {
    }

    public static MediaClip load(Context context, File file) throws InterruptedException {
        return ClipModelTest.load(context, file);
    }
}
