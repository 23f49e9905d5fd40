package com.jalralin.mvp.presenter;

import android.content.Context;
import android.net.Uri;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoFileInfo;

/**
 * Opens one media file for the editor: the Uri is read into a VideoFileInfo, which the callback may
 * reject, and then into a MediaClip (through PlayerHelper). mode is PlayerHelper's mode.
 */
public class MediaFileLoader {

    private final PlayerHelper helper;

    public MediaFileLoader(Context context, final Callback callback, int mode) {
        helper = new PlayerHelper(context, new PlayerHelper.Listener() {
            @Override
            public void onLoadStart() {
                callback.onLoadStart();
            }

            @Override
            public boolean checkVideoInfo(VideoFileInfo videoFileInfo) {
                return callback.onFileInfoLoaded(videoFileInfo);
            }

            @Override
            public void onClipCreated(MediaClip mediaClip) {
                callback.onClipCreated(mediaClip);
            }

            @Override
            public void onError(int code) {
                callback.onLoadFailed(code);
            }

            @Override
            public void onClipInitialized(MediaClip clip) {
                callback.onClipInitialized(clip);
            }
        }, mode);
    }

    public void load(Uri uri) {
        helper.initMediaClipInfo(uri);
    }

    public interface Callback {
        /**
         * False rejects the file.
         */
        boolean onFileInfoLoaded(VideoFileInfo info);

        void onClipCreated(MediaClip clip);

        void onClipInitialized(MediaClip clip);

        void onLoadFailed(int errorCode);

        void onLoadStart();
    }
}
