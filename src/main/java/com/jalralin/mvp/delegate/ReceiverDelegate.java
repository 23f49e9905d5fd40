package com.jalralin.mvp.delegate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.presenter.VideoPlayer;

/**
 * Base of the editor's sub-presenters (menus, item gestures, snapping). Each receives the editor
 * view and the main presenter (as D) and reaches the shared player and managers through these
 * fields.
 */
public class ReceiverDelegate<V, D> extends BaseDelegate<V, D> {

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final VideoPlayer videoPlayer;
    protected final GraphicItemManager graphicItemManager;
    protected final MediaClipManager mediaClipManager;
    protected final AppClipManager appClipManager;

    public ReceiverDelegate(@NonNull Context context, @NonNull V view, @NonNull D data) {
        super(context, view, data);
        videoPlayer = VideoPlayer.getInstance();
        mediaClipManager = MediaClipManager.getInstance(context);
        appClipManager = AppClipManager.getInstance(context);
        graphicItemManager = GraphicItemManager.getInstance(context);
    }
}
