/*
 * Forwards audio cut seek bar callbacks to the PlaybackSpeedController held in data and returns
 * its results. Left and right handle positions are converted through fromSpeed and toSpeed. The
 * drag start and stop flags go to setMuted and setLooping, and a favorite update hands the clip
 * and album to applyClip. The seek bar argument is never read.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.widget.BaseAudioCutSeekBar;
import com.jalralin.mvp.view3.DataBindingView;
import com.jalralin.room.entity.FavoriteAlbum;

public class AudioCutPresenter extends BaseImagePresenter<DataBindingView, PlaybackSpeedController> {

    AudioCutPresenter(@NonNull Context context, @NonNull DataBindingView view, @NonNull PlaybackSpeedController data) {
        super(context, view, data);
    }

    public float updateLeftProgress(BaseAudioCutSeekBar cameraCutSeekBar, float newPosition) {
        return data.fromSpeed(newPosition);
    }

    public float updateRightProgress(BaseAudioCutSeekBar cameraCutSeekBar, float newPosition) {
        return data.toSpeed(newPosition);
    }

    public void onStartDrag(BaseAudioCutSeekBar cameraCutSeekBar, boolean fromUser) {
        data.setMuted(fromUser);
    }

    public void onStopDrag(BaseAudioCutSeekBar mediaTimeStamp, boolean fromUser) {
        data.setLooping(fromUser);
    }

    /**
     * The parameter named data hides the field, so the controller has to be reached as this.data.
     */
    public void updateFavorite(AudioClip data, FavoriteAlbum item) {
        this.data.applyClip(data, item);
    }
}
