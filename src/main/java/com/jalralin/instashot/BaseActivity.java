package com.jalralin.instashot;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set when the layout failed to inflate or bind; the activity then runs without a presenter.
     */
    protected boolean mIsLoadXmlError;
}
