package com.jalralin.instashot;

import androidx.appcompat.app.AppCompatActivity;

import com.cc.promote.BannerAdManager;

/**
 * The base of the app's activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set when the layout failed to inflate or bind; the activity then runs without a presenter.
     */
    protected boolean mIsLoadXmlError;

    private BannerAdManager mAdHelper;

    /**
     * The banner helper of this activity; screens place their banner through it.
     */
    public BannerAdManager getAdHelper() {
        if (mAdHelper == null) {
            mAdHelper = new BannerAdManager();
        }
        return mAdHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdHelper != null) {
            mAdHelper.release();
        }
    }
}
