/*
 * Ties an activity to a presenter: onCreate inflates the subclass layout, binds views, then
 * creates the presenter with the activity as its view and passes it the launch intent, extras and
 * saved state. Each later lifecycle callback runs the platform step first and then forwards to the
 * matching presenter method. If inflation or binding throws, no presenter is created, which is why
 * every forward checks for null.
 */
package com.jalralin.instashot;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.utils.FileCorruptedDialog;

/**
 * V is the view type handed to the presenter; the cast of this to V in onCreate is unchecked
 * because V is erased, so a subclass that does not implement V fails only where the presenter uses
 * the view.
 */
public abstract class AbstractMvpActivity<V, P extends BasePresenter<V>>
        extends BaseActivity {

    protected P presenter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Only inflation and binding are guarded; the load-error flag is set, a corrupted-file
            // dialog is shown and the method returns.
            mIsLoadXmlError = true;
            AppLogger.logError("AbstractMvpActivity", "mIsLoadXmlError=true");
            FileCorruptedDialog dialog = new FileCorruptedDialog(this);
            dialog.show();
            // Returning here skips presenter creation, so the activity stays open behind the
            // dialog with presenter left null.
            return;
        }
        // Reached only after layout and binding succeed; getExtras() is null when the intent
        // carries no extras.
        presenter = createPresenter((V) this);
        presenter.onCreate(getIntent(), getIntent().getExtras(), savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.processDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.presenter != null) {
            this.presenter.processPause();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.presenter != null) {
            this.presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.presenter != null)
            this.presenter.processResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.presenter != null)
            this.presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.presenter != null)
            this.presenter.processStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.presenter != null)
            this.presenter.processStop();
    }

    protected abstract P createPresenter(@NonNull V view);

    protected abstract int getLayoutId();

}
