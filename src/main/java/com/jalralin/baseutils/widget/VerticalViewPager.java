package com.jalralin.baseutils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing true reverses the drawing order. The transformer below moves pages vertically.
        setPageTransformer(true, new VerticalPageTransformer());
        // This turns off edge glow from the pager's built-in horizontal scrolling.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        swapXY(ev); // swap the coordinates so the pager sees a horizontal gesture
        boolean intercepted = super.onInterceptTouchEvent(ev);
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        swapXY(ev);
        return super.onTouchEvent(ev);
    }


    private class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * (-position));

                //set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                // Example: position 0.5 with height 2000 gives translationY 1000, which is half a
                // page down.
                view.setTranslationY(yPosition);
            } else { // (1,+Infinity]
                // This page is way off-screen.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Swaps the X and Y coordinates of the touch event, scaled to the view's width and height.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        // Before layout, width or height is 0, and the float division gives NaN or Infinity.
        float width = getWidth();
        float height = getHeight();
        // Example: in a 1000x2000 view, touch (250, 1500) becomes (750, 500). Each axis keeps its
        // proportion.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        // This changes ev in place, and the returned reference is the same object.
        ev.setLocation(newX, newY);
        return ev;
    }

}
