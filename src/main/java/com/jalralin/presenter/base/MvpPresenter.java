/*
 * Gathers, at construction, the shared player and the clip, audio, filter, selection and
 * graphic-item managers into final fields, so subclasses reach them without looking them up. Each
 * comes from its class's getInstance, the managers from the context passed in; view and editor go
 * to BaseDelegate unchanged.
 */
package com.jalralin.presenter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.mvp.delegate.BaseDelegate;
import com.jalralin.mvp.presenter.VideoPlayer;

/**
 * Base of the timeline presenter: the editor view, the editor it drives (D, also kept as
 * editor), and the player and the managers of every track. The owner forwards onResume, onPause
 * and onDestroy.
 */
public class MvpPresenter<V, D> extends BaseDelegate<V, D> {

    /**
     * The same object as the inherited data field, under a second name.
     */
    protected final D editor;
    /**
     * Posts to the main thread whatever thread builds the presenter.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final VideoPlayer videoPlayer;
    protected final MediaClipManager clipManager;
    protected final AudioClipManager audioManager;
    protected final FilterHelper trackLayout;
    protected final AppClipManager selectionManager;
    protected final GraphicItemManager graphicManager;

    public MvpPresenter(@NonNull Context context, @NonNull V view, @NonNull D editor) {
        super(context, view, editor);
        this.editor = editor;
        videoPlayer = VideoPlayer.getInstance();
        clipManager = MediaClipManager.getInstance(context);
        audioManager = AudioClipManager.getInstance(context);
        trackLayout = FilterHelper.getInstance(context);
        selectionManager = AppClipManager.getInstance(context);
        graphicManager = GraphicItemManager.getInstance(context);
    }

    /**
     * Empty hooks for subclasses; onStart and onStop stay BaseDelegate's.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
