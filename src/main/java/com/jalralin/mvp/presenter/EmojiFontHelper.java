/*
 * Obtains the colour emoji typeface and reports it through a callback, doing all the work inside
 * the constructor. When emoji are disabled in preferences nothing happens and no callback fires. A
 * typeface already held by the graphic item manager is handed back through onAlreadyLoaded.
 * Otherwise, depending on the ad config check, it either asks the downloadable-fonts provider on a
 * private background thread or loads a bundled font synchronously. The provider path may call back
 * on that background thread, not the caller's.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.common.TypefaceLoader;
import com.jalralin.instashot.widget.AdConfig;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class EmojiFontHelper {

    /**
     * Exactly one of these methods is called per construction, unless emoji are disabled, in which
     * case none is.
     */
    public interface TypefaceCallback {
        void onLoaded(Typeface typeface);

        void onAlreadyLoaded(Typeface typeface);

        void onFailed(int errorCode);
    }

    public EmojiFontHelper(Context context, @NonNull TypefaceCallback onTypefaceRequestCallback) {
        GraphicItemManager itemManager = GraphicItemManager.getInstance(context);
        if (!Preferences.isEmojiEnabled(context)) {
            return;
        }

        Typeface typeface = itemManager.getEmojiTypeface();
        if (typeface != null) {
            AppLogger.logError("EmojiFontHelper", "onTypefaceRequestAlready: ");
            onTypefaceRequestCallback.onAlreadyLoaded(typeface);
        } else {
            if (AdConfig.canRequestFont(context)) {

                // A fresh thread is not yet started, so getLooper() returns null and the thread is
                // always started here; the check only skips start() on a live thread.
                HandlerThread handlerThread = new HandlerThread("emoji");
                if (handlerThread.getLooper() == null) {
                    handlerThread.start();
                }
                // The provider delivers its result on this handler, so the callbacks below run on
                // the "emoji" thread.
                Handler handler = new Handler(handlerThread.getLooper());

                FontRequest request = new FontRequest("com.google.android.gms.fonts",
                        "com.google.android.gms",
                        "Noto Color Emoji Compat",
                        R.array.com_google_android_gms_fonts_certs);
                FontsContractCompat.requestFont(context, request, new FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        AppLogger.logError("EmojiFontHelper", "onTypefaceRequestFailed: " + reason);
                        onTypefaceRequestCallback.onFailed(reason);
                        super.onTypefaceRequestFailed(reason);
                        // The thread exists only for this one request and is stopped once the
                        // result, success or failure, is delivered.
                        handlerThread.quitSafely();
                    }

                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                        AppLogger.logError("EmojiFontHelper", "onTypefaceRetrieved: ");
                        onTypefaceRequestCallback.onLoaded(typeface);
                        handlerThread.quitSafely();
                    }
                }, handler);
            } else {
                // Fallback without the provider: the font is loaded synchronously on the calling
                // thread, and a null result is reported as failure code 0.
                Typeface typeface1 = TypefaceLoader.loadTypeface(context, "NotoColorEmojiCompat");
                if (typeface1 != null) {
                    onTypefaceRequestCallback.onLoaded(typeface1);
                } else {
                    onTypefaceRequestCallback.onFailed(0);
                }
            }
        }
    }
}
