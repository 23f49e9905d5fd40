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
    /**
     * The player again, under the name the menu code uses for pausing and reading the playhead.
     */
    protected final VideoPlayer workspaceManager;
    protected final MediaClipManager clipManager;
    protected final MediaClipManager settingsHelper;
    protected final AppClipManager appHelper;
    protected final GraphicItemManager graphicItemHelper;
    protected final GraphicItemManager gridHelper;
    /**
     * The same managers under the names GraphicItemPresenter uses.
     */
    protected final GraphicItemManager graphicItemManager;
    protected final MediaClipManager mediaClipManager;
    protected final AppClipManager appClipManager;

    public ReceiverDelegate(@NonNull Context context, @NonNull V view, @NonNull D data) {
        super(context, view, data);
        videoPlayer = VideoPlayer.getInstance();
        workspaceManager = videoPlayer;
        clipManager = MediaClipManager.getInstance(context);
        settingsHelper = clipManager;
        appHelper = AppClipManager.getInstance(context);
        graphicItemHelper = GraphicItemManager.getInstance(context);
        gridHelper = graphicItemHelper;
        graphicItemManager = graphicItemHelper;
        mediaClipManager = clipManager;
        appClipManager = appHelper;
    }
}
