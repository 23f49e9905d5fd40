/*
 * Swaps two views with a horizontal slide. Both views are animated together for 200 ms with
 * translationX. slideToNext moves the incoming view in from +width and the current one out to
 * -width; slideToPrevious does the mirror image. In both methods the current view is set GONE
 * before the set starts, so only the incoming view's slide is visible on screen. The attached
 * listeners do nothing.
 */
package com.jalralin.baseutils.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class ViewSlideUtils {

    /*

    * 动画：显示下一个view，隐藏当前view
    *
    * @param mCurView
    * @param mNextView
    * @param width
    */
    public static void slideToNext(final View mCurView, final View mNextView, float width) {
        AnimatorSet animatorSet = new AnimatorSet();  //组合动画
        // The incoming view starts one full width to the right and ends at its laid-out position
        // (0).
        ObjectAnimator animatorEnter = ObjectAnimator.ofFloat(mNextView, "translationX", width, 0); //平移动画
        ObjectAnimator animatorExit = ObjectAnimator.ofFloat(mCurView, "translationX", 0, -width); //平移动画
        animatorSet.playTogether(animatorEnter, animatorExit);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        mNextView.setVisibility(View.VISIBLE);
        // The current view is hidden before the animation starts, while the exit animation still
        // changes its translationX to -width.
        mCurView.setVisibility(View.GONE);
        // Applies the 200 ms duration to both child animators, because the set's duration
        // overrides theirs.
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    /*
     * @param mCurView  当前View
     * @param mPreView  下一次屏幕滑入的View
     * @param width     移动总距离
     */
    public static void slideToPrevious(final View mCurView, final View mPreView, float width) {
        AnimatorSet animatorSet = new AnimatorSet();  //组合动画
        ObjectAnimator animatorExit = ObjectAnimator.ofFloat(mCurView, "translationX", 0, width); //平移动画
        // The previous view enters from the left, starting at -width and ending at 0, while the
        // current view's translation goes to +width.
        ObjectAnimator animatorEnter = ObjectAnimator.ofFloat(mPreView, "translationX", -width, 0); //平移动画

        animatorSet.playTogether(animatorEnter, animatorExit);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        mPreView.setVisibility(View.VISIBLE);
        // As in slideToNext, the current view is gone from the start, and only its translation is
        // left at +width once the set ends.
        mCurView.setVisibility(View.GONE);
        animatorSet.setDuration(200);
        animatorSet.start();
    }
}
