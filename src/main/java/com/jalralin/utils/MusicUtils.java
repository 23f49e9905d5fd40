/*
 * Supplies the app's bundled music and cover thumbnails for music items. The static appMusics list
 * describes fifteen built-in tracks. getOwnMusicPath copies a track's mp3 asset into the sound
 * directory on first use, and prepareOwnAppMusics does that for every built-in track on a
 * background thread. The shared instance is a ClipImageLoader whose processBitmap treats each key
 * as a media-store album id. getCoverBitmap returns the default drawable's bitmap for id -1,
 * otherwise tries decodeAlbumArt and falls back to the default when that yields nothing.
 */
package com.jalralin.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.jalralin.baseutils.cache.ClipImageLoader;
import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.store.bean.OwnMusicItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class MusicUtils extends ClipImageLoader {
    private final int thumbHeight;
    private final int thumbWidth;
    private BitmapDrawable defaultCover;
    private static MusicUtils sInstance;

    /**
     * This is a fixed-size list from Arrays.asList, so add and remove throw. Every entry is marked
     * built-in, and each file name is the asset base name without ".mp3".
     */
    public static final List<OwnMusicItem> appMusics;

    static {
        OwnMusicItem[] musics = new OwnMusicItem[15];
        OwnMusicItem music = new OwnMusicItem();
        music.setName("Good time 01");
        music.setFileName("Good_time_01");
        music.setBuiltIn(true);
        musics[0] = music;
        music = new OwnMusicItem();
        music.setName("Good time 02");
        music.setFileName("Good_time_02");
        music.setBuiltIn(true);
        musics[1] = music;
        music = new OwnMusicItem();
        music.setName("Busy shoes");
        music.setFileName("Busy_shoes");
        music.setBuiltIn(true);
        musics[2] = music;
        music = new OwnMusicItem();
        music.setName("A little trip");
        music.setFileName("A_little_trip");
        music.setBuiltIn(true);
        musics[3] = music;
        music = new OwnMusicItem();
        music.setName("Journey 01");
        music.setFileName("Journey_01");
        music.setBuiltIn(true);
        musics[4] = music;
        music = new OwnMusicItem();
        music.setName("Journey 02");
        music.setFileName("Journey_02");
        music.setBuiltIn(true);
        musics[5] = music;
        music = new OwnMusicItem();
        music.setName("Go easy 01");
        music.setFileName("Go_easy_01");
        music.setBuiltIn(true);
        musics[6] = music;
        music = new OwnMusicItem();
        music.setName("Go easy 02");
        music.setFileName("Go_easy_02");
        music.setBuiltIn(true);
        musics[7] = music;
        music = new OwnMusicItem();
        music.setName("Memory");
        music.setFileName("Memory");
        music.setBuiltIn(true);
        musics[8] = music;
        music = new OwnMusicItem();
        music.setName("Battle now 01");
        music.setFileName("Battle_now_01");
        music.setBuiltIn(true);
        musics[9] = music;
        music = new OwnMusicItem();
        music.setName("Battle now 02");
        music.setFileName("Battle_now_02");
        music.setBuiltIn(true);
        musics[10] = music;
        music = new OwnMusicItem();
        music.setName("This is life");
        music.setFileName("This_is_life");
        music.setBuiltIn(true);
        musics[11] = music;
        music = new OwnMusicItem();
        music.setName("Silence theme");
        music.setFileName("Silence_theme");
        music.setBuiltIn(true);
        musics[12] = music;
        music = new OwnMusicItem();
        music.setName("Happy theme");
        music.setFileName("Happy_theme");
        music.setBuiltIn(true);
        musics[13] = music;
        music = new OwnMusicItem();
        music.setName("To the space");
        music.setFileName("To_the_space");
        music.setBuiltIn(true);
        musics[14] = music;
        appMusics = Arrays.asList(musics);
    }



    /**
     * Options shared by every decode. decodeAlbumArt flips inJustDecodeBounds and rewrites
     * inSampleSize on each call. RGB_565 stores two bytes per pixel instead of four.
     */
    private static final BitmapFactory.Options sAlbumDecodeOptions = new BitmapFactory.Options();
    private static final BitmapFactory.Options sThumbDecodeOptions = new BitmapFactory.Options();

    /**
     * decodeAlbumArt appends the album id as the last path segment of this URI.
     */
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    static {
        sAlbumDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        sAlbumDecodeOptions.inDither = true;

        sThumbDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        sThumbDecodeOptions.inDither = true;
    }

    public MusicUtils() {
        super(InstashotApplication.getAppContext());
        // Disk caching is off, so covers are kept only in memory and decoded again once evicted.
        ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(context, "thumbs");
        imageCacheParams.diskCacheEnabled = false;
        imageCacheParams.setMemCacheSizePercent(0.25f);
        init(context, imageCacheParams);

        // Width and height share one value: 40 dp converted to pixels, e.g. 120 px at a density of
        // 3.
        int size = AppUtils.dpToPxInt(InstashotApplication.getAppContext(), 40.0f);
        thumbWidth = thumbHeight = size;
        // This default cover is used for id -1, when an album has no art, or when decoding fails.
        defaultCover = (BitmapDrawable)InstashotApplication.getAppContext().getResources().getDrawable(R.drawable.bg_music_default);
    }

    /**
     * Returns null when external storage is not mounted or no name is given. The asset is copied
     * only when the target file is missing, and the path is returned without rechecking that the
     * file exists.
     */
    public static String getOwnMusicPath(Context context, String musicName) {
        if (!StorageUtils.isExternalStorageMounted() || musicName == null) {
            return null;
        }

        String musicPath = AppUtils.getSoundDir(context) + "/" + musicName + ".mp3";
        File localFile = new File(musicPath);
        if (!localFile.exists()) {
            StorageUtils.copyAsset(context.getAssets(), localFile, musicName + ".mp3");
        }
        return localFile.getAbsolutePath();
    }

    private Bitmap getCoverBitmap(Context context, long albumId, int w, int h) {
        Bitmap defaultBitmap = null;
        // The -1 shortcut applies only when a default cover exists; otherwise -1 goes through
        // decodeAlbumArt like any other id.
        if (albumId == -1) {
            if (defaultCover != null) {
                defaultBitmap = defaultCover.getBitmap();
                return defaultBitmap;
            }
        }
        Bitmap bm = decodeAlbumArt(context, albumId, w, h);
        if (bm != null) {
            return bm;
        }

        // The result is null when decoding failed and BitmapUtils.isValid rejects the default
        // cover.
        if (BitmapUtils.isValid(defaultCover)) {
            defaultBitmap = defaultCover.getBitmap();
        }

        return defaultBitmap;
    }

    /**
     * Creates one shared instance on the first call and returns it afterwards.
     */
    public static com.jalralin.utils.MusicUtils getInstance() {
        if (sInstance == null) {
            sInstance = new com.jalralin.utils.MusicUtils();
        }
        return sInstance;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    /**
     * Cuts at the last dot: "a.b.mp3" gives "a.b", and ".mp3" gives an empty string. Null, empty
     * or dot-free input comes back unchanged.
     */
    public static String stripExtension(String str) {
        if (!TextUtils.isEmpty(str)) {
            int i = str.lastIndexOf('.');
            if (i > -1 && i < str.length())
                str = str.substring(0, i);
        }
        return str;
    }

    @Override
    protected Bitmap processBitmap(Object args, int w, int h, ClipImageLoader.LoadTask impl) {
        // Long.valueOf throws NumberFormatException for non-numeric keys, so load keys must be
        // decimal album ids such as "-1".
        String kOrigPath = String.valueOf(args);
        Long albumId = Long.valueOf(kOrigPath);
        final Bitmap bm = getCoverBitmap(InstashotApplication.getAppContext(), albumId, w, h);
        return bm;
    }

    private static Bitmap decodeAlbumArt(Context context, long albumId, int w, int h) {
        // The width is reduced by one before sampling and scaling, so a decoded result is one
        // pixel narrower than requested: 120 x 120 yields 119 x 120.
        w--;
        Bitmap bitmap = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = contentResolver.openFileDescriptor(uri, "r");
                // The first pass reads only the dimensions. inJustDecodeBounds must be cleared
                // before the real decode below, or no pixels are returned.
                sAlbumDecodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sAlbumDecodeOptions);

                // The loop starts from half the source size and doubles the sample size while both
                // halves exceed the target. Trace with w 119, h 120 and a 1000 x 1000 source: 500,
                // 250, 125, then 62, ending at sample size 8.
                int scaleFactor = 1;
                int photoW = sAlbumDecodeOptions.outWidth >> 1;
                int photoH = sAlbumDecodeOptions.outHeight >> 1;

                while ((photoW > w) && (photoH > h)) {
                    scaleFactor <<= 1;
                    photoW >>= 1;
                    photoH >>= 1;
                }

                sAlbumDecodeOptions.inSampleSize = scaleFactor;
                sAlbumDecodeOptions.inJustDecodeBounds = false;

                // With inSampleSize 8, the 1000 x 1000 source decodes to about 125 x 125. That
                // differs from 119 x 120, so it is scaled exactly to the target below.
                bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sAlbumDecodeOptions);

                if (bitmap != null && (sAlbumDecodeOptions.outWidth != w || sAlbumDecodeOptions.outHeight != h)) {
                    Bitmap tmp = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    // createScaledBitmap can return the same bitmap when no scaling is needed, so
                    // the source is recycled only when a distinct copy was made.
                    if (tmp != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = tmp;
                }
            } catch (FileNotFoundException e) {
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                // This runs on every path, including the early returns, so the descriptor is
                // closed.
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return bitmap;
    }

    /**
     * Copies every built-in track off the main thread and only logs the outcome; nothing is
     * returned to the caller.
     */
    public static void prepareOwnAppMusics(Context context) {
        if (context == null) {
            AppLogger.logError("MusicUtils", "prepareOwnAppMusics failed: context == null");
            return;
        }
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                List<String> ownMusics = new ArrayList<>();
                for (OwnMusicItem music : appMusics) {
                    if (music.isBuiltIn()) {
                        // getOwnMusicPath can return null, and that null is still added, so the
                        // size check counts attempts rather than successful copies.
                        ownMusics.add(getOwnMusicPath(context, music.getFileName()));
                    }
                }

                // The error branch is reached only when appMusics holds no built-in entries.
                if (ownMusics.size() > 0) {
                    emitter.onNext(ownMusics);
                    emitter.onComplete();
                } else {
                    emitter.onError(new NullPointerException("prepareOwnAppMusics failed: copy failed"));
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> strings) throws Exception {
                AppLogger.logError("MusicUtils", "prepareOwnAppMusics success");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.logErrorWithError("MusicUtils", "prepareOwnAppMusics failed:", throwable);
            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }

}
