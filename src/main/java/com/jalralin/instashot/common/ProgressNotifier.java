/*
 * Each tick is posted on the host view and reposts itself, so the notifications run as a loop.
 * register adds the listener and restarts that loop on the given host. Each tick reposts itself
 * while listeners remain. unregister stops the loop once the last listener leaves. The listener
 * list and the host are shared with the tick without any locking.
 */
package com.jalralin.instashot.common;

import android.view.View;

import com.jalralin.mvp.presenter.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners the player's state and position every PERIOD_MS while they are registered,
 * on the host view's thread, unless a screen over the editor has turned the player's updates off.
 */
public class ProgressNotifier {

    private static final long PERIOD_MS = 100;

    private final List<ProgressListener> listeners = new ArrayList<>();
    private View host;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Returning here without reposting ends the loop; a later register starts it again.
            if (host == null || listeners.isEmpty()) {
                return;
            }
            VideoPlayer player = VideoPlayer.getInstance();
            long duration = MediaClipManager.getInstance(host.getContext()).getTotalDuration();
            if (player.isUpdateEnabled()) {
                // A copy of the list is walked, so a listener may unregister itself from
                // onProgress.
                for (ProgressListener listener : new ArrayList<>(listeners)) {
                    listener.onProgress(player.isPlaying(), player.getCurrentPosition(), duration);
                }
            }
            // The tick reposts even while updates are off, so notifications resume as soon as they
            // are turned on again.
            host.postDelayed(this, PERIOD_MS);
        }
    };

    public void register(View host, ProgressListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Moving to another host cancels the tick on the old one, so only one loop runs.
        if (this.host != host) {
            if (this.host != null) {
                this.host.removeCallbacks(tick);
            }
            this.host = host;
        }
        if (host != null) {
            // Removing before posting keeps repeated register calls from stacking several loops.
            host.removeCallbacks(tick);
            host.postDelayed(tick, PERIOD_MS);
        }
    }

    public void unregister(ProgressListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && host != null) {
            host.removeCallbacks(tick);
        }
    }
}
