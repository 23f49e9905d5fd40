/*
 * Presenter for a ClipBaseView that adds nothing to BasePresenter beyond passing the view up and
 * reporting the tag "MyAudioPresenter".
 */
package com.jalralin.mvp.presenter;

import androidx.annotation.NonNull;

import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.ClipBaseView;

public class AudioPresenter extends BasePresenter<ClipBaseView> {

    public AudioPresenter(@NonNull ClipBaseView view) {
        super(view);
    }

    @Override
    public String getTag() {
        return "MyAudioPresenter";
    }

}
