/*
 * Subclasses supply the bottom panel and the full-screen mask, and either may be null. After
 * layout, the mask fades in and the panel slides up from below. dismiss runs the reverse animation
 * and removes the fragment by its class once the panel is out of sight. mDismissing lets a
 * dismissal start only once. showSubscribeProFragment adds the subscription screen over
 * full_screen_layout, on the back stack, with this class's target screen attached.
 */
package com.jalralin.instashot.fragment.common;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.mvp.base.BasePresenter;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * A screen with a presenter shown as a bottom sheet over full_screen_layout: a full-screen mask
 * and a bottom panel that slides up. dismiss() slides the panel down and removes the screen.
 */
public abstract class CommonMvpBottomDialogFragment<V, P extends BasePresenter<V>> extends CommonMvpFragment<V, P> {

    /**
     * The same length is used for the entrance and for dismiss.
     */
    private static final long ANIMATION_DURATION_MS = 250;

    private View mBottomMask;
    private View mFullMask;
    /**
     * Set by the first dismiss and never cleared, so repeated back presses or taps start no second
     * animation or removal.
     */
    private boolean mDismissing;

    protected abstract View findBottomMask(View view);

    protected abstract View findFullMask(View view);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBottomMask = findBottomMask(view);
        mFullMask = findFullMask(view);
        // Posted so layout has run: before layout getHeight() is 0 and the panel would not start
        // off-screen.
        view.post(() -> {
            if (mFullMask != null) {
                mFullMask.setAlpha(0f);
                mFullMask.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start();
            }
            if (mBottomMask != null) {
                // Starting exactly one panel height down puts the panel just below its final
                // place.
                mBottomMask.setTranslationY(mBottomMask.getHeight());
                mBottomMask.animate().translationY(0f).setDuration(ANIMATION_DURATION_MS).start();
            }
        });
    }

    public void dismiss() {
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        if (mFullMask != null) {
            mFullMask.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).start();
        }
        if (mBottomMask != null) {
            // The removal waits for the slide-out to end, so the panel leaves before the fragment
            // goes.
            mBottomMask.animate().translationY(mBottomMask.getHeight())
                    .setDuration(ANIMATION_DURATION_MS)
                    .withEndAction(() -> removeFragment(getClass()))
                    .start();
        } else {
            // With no panel there is nothing to wait for, so the screen is removed at once.
            removeFragment(getClass());
        }
    }

    /**
     * Opens the subscription screen; from names the entry point, target the screen it returns to.
     */
    protected void showSubscribeProFragment(Class target, String from) {
        // Avoids stacking a second subscription screen over one already shown.
        if (mActivity == null || isShowFragment(SubscribeProFragment.class)) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Key.Enter.Pro.From", from);
            Fragment fragment = Fragment.instantiate(mContext, SubscribeProFragment.class.getName(), bundle);
            // The target is looked up by the class name used as its tag, and is null when no
            // fragment was added under that tag.
            fragment.setTargetFragment(mActivity.getSupportFragmentManager().findFragmentByTag(target.getName()), 32769);
            // commitAllowingStateLoss avoids the exception a normal commit throws after the
            // activity's state is saved; any other failure is caught and logged.
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                    .add(R.id.full_screen_layout, fragment, SubscribeProFragment.class.getName())
                    .addToBackStack(SubscribeProFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logError(getTAG(), "showSubscribeProFragment: " + e);
        }
    }
}
