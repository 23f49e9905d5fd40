package com.jalralin.mvp.delegate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.presenter.PlaybackView;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.view.EditActivityView;

/**
 * Base of the audio menu presenters of the editor: the editor view, the main presenter as a
 * PlaybackView, and the player and clip managers they work on.
 */
public class PresenterDelegate extends BaseDelegate<EditActivityView, PlaybackView> {

    protected final VideoPlayer player;
    /**
     * The same player, used for the audio clips.
     */
    protected final VideoPlayer audioPlayer;
    protected final AppClipManager timelineManager;
    protected final MediaClipManager timeHelper;
    protected final AudioClipManager audioClipManager;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public PresenterDelegate(@NonNull Context context, @NonNull EditActivityView view, @NonNull PlaybackView data) {
        super(context, view, data);
        player = VideoPlayer.getInstance();
        audioPlayer = player;
        timelineManager = AppClipManager.getInstance(context);
        timeHelper = MediaClipManager.getInstance(context);
        audioClipManager = AudioClipManager.getInstance(context);
    }
}
