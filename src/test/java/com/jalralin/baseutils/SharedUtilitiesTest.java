/*
 * Checks three helpers in Robolectric: a thumbnail cache that keeps bitmaps in memory and on disk,
 * the stored save folder being the path read back, and formatting of microsecond durations. The
 * cache test builds a cache in the app's cache folder, drops only its memory layer and expects the
 * disk copy to come back at full size.
 */
package com.jalralin.baseutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.utils.TimeFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The shared utilities the jobs rest on: the image cache, the preferences, time formatting. */
@RunWith(RobolectricTestRunner.class)
public class SharedUtilitiesTest {

    /**
     * With PNG compression, the 64×36 bitmap is written lossless. After clearMemoryCache the
     * drawable lookup misses, but getBitmap still finds the key on disk.
     */
    @Test
    public void aThumbnailDroppedFromMemoryIsReadBackFromDisk() {
        Context context = RuntimeEnvironment.getApplication();
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(
                new File(context.getCacheDir(), "thumbs").getAbsolutePath());
        params.compressFormat = Bitmap.CompressFormat.PNG;
        ImageCache cache = ImageCache.getInstance(context, params);
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        cache.addBitmapToCache("clip-1", new BitmapDrawable(context.getResources(), bitmap));
        assertNotNull(cache.getBitmapDrawable("clip-1"));

        cache.clearMemoryCache();
        assertNull(cache.getBitmapDrawable("clip-1"));
        Bitmap fromDisk = cache.getBitmap("clip-1");
        assertEquals(64, fromDisk.getWidth());
        assertEquals(36, fromDisk.getHeight());
    }

    @Test
    public void theChosenSaveFolderIsTheOneTheSaveCodeReads() {
        Context context = RuntimeEnvironment.getApplication();
        // The folder written through Preferences is the one PathUtils reports, so the two agree on
        // one stored value.
        Preferences.setSavePath(context, "/sdcard/Movies/Mine");
        assertEquals("/sdcard/Movies/Mine", PathUtils.getSaveRootPath(context));
    }

    @Test
    public void durationsAreFormattedFromMicroseconds() {
        // Minutes are not zero-padded, zero is shown as "0:01" rather than "0:00", and an hour
        // adds a third field: 3,600,000,000 µs gives "1:00:00".
        assertEquals("0:30", TimeFormatUtils.formatMicrosTime(30_000_000L));
        assertEquals("1:30", TimeFormatUtils.formatMicrosTime(90_000_000L));
        assertEquals("0:01", TimeFormatUtils.formatMicrosTime(0));
        assertEquals("1:00:00", TimeFormatUtils.formatMicrosTime(3_600_000_000L));
    }
}
