/*
 * Package-private base for the delegates in this package. It passes the context, view and delegate
 * up to the shared BaseDelegate and touches two singletons before any subclass code runs.
 */
package com.jalralin.mvp.delegate2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.view.BaseView;

class BaseDelegate<V extends BaseView, D extends Delegate> extends com.jalralin.mvp.delegate.BaseDelegate<V,D> {

    BaseDelegate(@NonNull Context context, @NonNull V view, @NonNull D delegate) {
        super(context,view,delegate);

        //make sure the two object are initialized
        VideoPlayer.getInstance();
        MediaClipManager.getInstance(context);
    }
}
