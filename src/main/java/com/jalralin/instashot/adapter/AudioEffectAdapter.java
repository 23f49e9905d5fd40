/*
 * Lists audio effect items as rows that show a name, a duration and a fixed default cover. The one
 * row whose position is stored as playing gets a looping Lottie wave animation. The owner calls
 * setPlayingPosition to move that mark, which rebinds the old and new rows so convert runs
 * updateAnimation on each. It calls setPlayState to switch the animation on the marked row in
 * place. The download progress helpers take a holder from the caller and show, update or hide the
 * row's circular progress view.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.store.element.AudioEffectItem;
import com.jalralin.instashot.widget.CircularProgressView;
import com.jalralin.utils.ViewUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class AudioEffectAdapter extends XBaseAdapter<AudioEffectItem> {
    /**
     * Glide loads are bound to this fragment, so they follow its lifecycle.
     */
    private Fragment fragment;

    /**
     * Last state passed to setPlayState, -1 until then; only the values 3 and 2 change the
     * animation.
     */
    private int playState = -1;
    /**
     * Adapter position of the marked row, or -1 when no row is marked.
     */
    private int playingPosition = -1;

    public AudioEffectAdapter(Context context, Fragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.album_detail_item_layout;
    }

    @Override
    protected void convert(XBaseViewHolder holder, AudioEffectItem item) {
        // Read from the holder so updateAnimation can compare this row with playingPosition.
        int adapterPosition = holder.getAdapterPosition();
        holder.setText(R.id.music_name_tv, item.name);
        holder.setText(R.id.music_duration, item.duration);

        // Taps on the row layout go to the item child click listener.
        holder.addOnClickListener(R.id.album_wall_item_layout);

        LottieAnimationView animationView = holder.getView(R.id.music_state);
        updateAnimation(animationView, adapterPosition);

        ImageView imageView = holder.getView(R.id.cover_imageView);
        Glide.with(fragment)
                .load(R.drawable.bg_effect_default)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayState(int state) {
        // A state sent while no row is marked is dropped, not stored.
        if (playState == state || playingPosition == -1) {
            return;
        }
        // Stored before redrawing so that a row bound later through convert also sees the new
        // state.
        playState = state;
        // getViewByPosition gives null when the row is off screen; updateAnimation then returns,
        // and the row takes the state on its next bind.
        updateAnimation((LottieAnimationView) getViewByPosition(playingPosition, R.id.music_state), playingPosition);
    }

    public void setPlayingPosition(int position) {
        if (position == playingPosition) {
            return;
        }
        int oldPosition = playingPosition;
        playingPosition = position;
        // Both rows are rebound; for example, moving from 2 to 5 redraws row 2 without the
        // animation and row 5 with whatever playState holds.
        notifyItemChanged(oldPosition);

        notifyItemChanged(playingPosition);
    }

    private void updateAnimation(LottieAnimationView view, int position) {
        if (view == null) {
            return;
        }
        // Only the marked row animates. For it, state 3 starts the wave, state 2 stops and hides
        // it, and any other state leaves the view as it is.
        if (playingPosition == position) {
            if (playState == 3) {
                try {
                    ViewUtils.setVisibility(view, View.VISIBLE);
                    view.setImageAssetsFolder("anim_res/");
                    view.setAnimation("anim_json/anim_audio_wave.json");
                    // -1 repeats the animation until cancelAnimation is called.
                    view.setRepeatCount(-1);
                    view.playAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (playState == 2) {
                try {
                    view.cancelAnimation();
                    ViewUtils.setVisibility(view, View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                view.cancelAnimation();
                ViewUtils.setVisible(view, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showDownloadProgress(XBaseViewHolder holder) {
        CircularProgressView pv = holder.getView(R.id.downloadProgress);
        // Switches mode only when needed, so repeated calls do not reset a view that is already
        // spinning.
        if (!pv.isIndeterminate()) {
            pv.setIndeterminate(true);
        }
        // setGone with true shows the view, and false hides it as gone.
        holder.setGone(R.id.downloadProgress, true);
    }

    public void setDownloadProgress(XBaseViewHolder holder, int progress) {
        CircularProgressView pv= holder.getView(R.id.downloadProgress);
        if (pv.isIndeterminate()) {
            pv.setIndeterminate(false);
        }
        // The value is passed on as a float with no clamping here.
        pv.setProgress((float) progress);
        holder.setGone(R.id.downloadProgress, true);
    }

    public void clearDownloadProgress(XBaseViewHolder holder) {
        holder.setGone(R.id.downloadProgress, false);
    }

    public void hideDownloadProgress(XBaseViewHolder holder) {
        holder.setGone(R.id.downloadProgress, false);
    }
}
