/*
 * FrameLayout that lets one chosen child, draggedView, be dragged vertically through
 * ViewDragHelper, with a DragCallback deciding where drags may start and how far the child may go.
 * Both touch methods convert the event into coordinates relative to draggedView. Touches at points
 * where the callback's isDraggableAt is false go to the helper, and the rest are left to normal
 * dispatch. After a release the child's bounds are stored in boundAfterDrag and reapplied on every
 * layout, and animateScrollTo shifts those stored bounds over time. Until setDraggedView is
 * called, all touches fall through to FrameLayout.
 */
package com.jalralin.baseutils.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.jalralin.baseutils.utils.AppLogger;

public class DragFrameLayout extends FrameLayout {

    /**
     * Set by a MOVE at a draggable point; while true, the helper cannot capture or move the child.
     * It is reset on each DOWN and on UP or CANCEL in the intercept path.
     */
    private boolean dragging = false;

    private ViewDragHelper dragHelper;

    /**
     * The only child the helper may capture; while it is null, both touch methods defer entirely
     * to FrameLayout.
     */
    private View draggedView;

    /**
     * 临时Rect（避免不必要的内存分配）
     */
    private Rect tempRect = new Rect();

    /**
     * 拖动后, 需要设置到位置
     */
    private Rect boundAfterDrag = new Rect();

    /**
     * Optional; without it isDraggableAt answers true everywhere and tryCaptureView refuses, so no
     * drag can happen.
     */
    private DragCallback dragCallback;

    public DragFrameLayout(Context context) {
        super(context);
        initDragHelper(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (draggedView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // 每一次按下都重置dragging状态
            dragging = false;
            final float x = ev.getX();
            final float y = ev.getY();
        }
        // From here on, x and y are relative to draggedView's top-left corner, the frame the
        // callback works in.
        final float x = ev.getX() - draggedView.getLeft();
        final float y = ev.getY() - draggedView.getTop();
        if (!isDraggableAt(x, y)) {
            // A DOWN outside the callback's drag zone reports dragging as started; an UP at a
            // point that is not draggable reports it as ended.
            if (action == MotionEvent.ACTION_DOWN && !isInDragZone(x, y)) {
                notifyDraggingChanged(true);
            }
            // Returning false on DOWN leaves the event with the children; later events of the
            // gesture still pass through this method.
            if (action == MotionEvent.ACTION_DOWN && shouldBlockIntercept(x, y)) {
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                notifyDraggingChanged(false);
            }
            // At the end of a gesture, clear the flag and abort any helper drag so the next DOWN
            // starts clean.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                // 设置dragging状态
                dragging = false;
                // 拖动helper cancel
                dragHelper.cancel();
                return false;
            }

            // Helper exceptions are printed, and the decision then falls back to FrameLayout's
            // default.
            try {
                return dragHelper.shouldInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.onInterceptTouchEvent(ev);
        }
        // A MOVE at a draggable point blocks capture for the rest of the gesture, because the
        // helper callbacks check dragging.
        if (action == MotionEvent.ACTION_MOVE) {
            dragging = true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the children are placed, so the stored post-drag bounds take precedence over
        // the layout position.
        applyBoundAfterDrag(draggedView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (draggedView == null) {
            return super.onTouchEvent(ev);
        }
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // 每一次按下都重置dragging状态
            dragging = false;
            final float x = ev.getX();
            final float y = ev.getY();
        }
        final float x = ev.getX() - draggedView.getLeft();
        final float y = ev.getY() - draggedView.getTop();
        // Points the callback calls draggable get normal FrameLayout handling; only other points
        // reach the helper.
        if (isDraggableAt(x, y)) {
            if (action == MotionEvent.ACTION_MOVE) {
                dragging = true;
            }
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP) {
            notifyDraggingChanged(false);
        }
        try {
            dragHelper.processTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Consuming the event keeps MOVE and UP coming to this layout so the helper can follow the
        // gesture.
        return true;
    }

    /**
     * 是否阻止拦截
     */
    private boolean shouldBlockIntercept(float x, float y) {
        return dragCallback != null && dragCallback.shouldBlockIntercept(x, y);
    }

    /**
     * 判断是否在拖动区域内
     */
    private boolean isInDragZone(float x, float y) {
        return dragCallback != null && dragCallback.isInDragZone(x, y);
    }

    private void initDragHelper(Context context) {
        // A sensitivity of 1.0 keeps the helper's standard touch slop. dragHelperCallback is
        // already set here because field initializers run before constructor bodies, wherever they
        // appear in the file.
        dragHelper = ViewDragHelper.create(this, 1.0f, dragHelperCallback);
    }

    private ViewDragHelper.Callback dragHelperCallback = new ViewDragHelper.Callback() {

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // No vertical movement while dragging is set or without a callback; otherwise the
            // callback's return value becomes the child's new top.
            if (dragging || dragCallback == null) {
                return child.getTop();
            }
            return dragCallback.clampVerticalPosition(top, dy);
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // 水平方向永远为child.getLeft()
            return child.getLeft();
        }

        @Override
        public int getOrderedChildIndex(int index) {
            // 重新排序为后进先出
            return getChildCount() - 1 - index;
        }

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only draggedView can be captured, and only before a MOVE has set dragging in this
            // gesture.
            return !dragging && dragCallback != null && draggedView == child;
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            if (dragging || dragCallback == null) {
                return 0;
            }
            return dragCallback.getDragRange();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Storing the released position is what lets onLayout restore it after later layout
            // passes.
            super.onViewReleased(releasedChild, xvel, yvel);
            // 拖动释放后, 设置当前bound
            boundAfterDrag.set(releasedChild.getLeft(), releasedChild.getTop(), releasedChild.getRight(), releasedChild.getBottom());
        }
    };

    /**
     * Coordinates passed in are relative to draggedView's top-left corner. clampVerticalPosition
     * receives the proposed top and the step, and its return value becomes the new top.
     * getDragRange is the vertical range handed to the helper.
     */
    public interface DragCallback {

        boolean shouldBlockIntercept(float x, float y);

        boolean isInDragZone(float x, float y);

        boolean isDraggableAt(float x, float y);

        void onDraggingChanged(boolean dragging);

        int clampVerticalPosition(int top, int dy);

        int getDragRange();
    }

    // 判断是否可拖动
    private boolean isDraggableAt(float x, float y) {
        // 如果dragCallback == null,默认什么都可以拖动
        return dragCallback == null || dragCallback.isDraggableAt(x, y);
    }

    private void notifyDraggingChanged(boolean dragging) {
        if (dragCallback != null) {
            dragCallback.onDraggingChanged(dragging);
        }
    }

    /**
     * 设置拖动完成后，需要移动到位置(开始位置原来的偏移)
     */
    private void moveToRect(Rect oldRect, Rect newRect) {
        // Shifts draggedView by the difference between the two centres, so an old centre of 200
        // and a new one of 250 give dy 50. The offsets move the view without a layout pass.
        int dx = newRect.centerX() - oldRect.centerX();
        int dy = newRect.centerY() - oldRect.centerY();
        if (dx != 0) {
            ViewCompat.offsetLeftAndRight(draggedView, dx);
        }
        if (dy != 0) {
            ViewCompat.offsetTopAndBottom(draggedView, dy);
        }
    }

    private void applyBoundAfterDrag(View draggedView) {
        if (draggedView == null) {
            return;
        }
        // 获取当前bound
        tempRect.set(draggedView.getLeft(), draggedView.getTop(), draggedView.getRight(), draggedView.getBottom());
        // Nothing to do when no bounds are stored, when the child has no size yet, or when it
        // already sits at the stored bounds.
        if (boundAfterDrag.isEmpty() || tempRect.isEmpty() || boundAfterDrag.equals(tempRect)) {
            return;
        }
        // 移动到需要到bound
        AppLogger.logError("DragFrameLayout", "mTempRect=" + tempRect + ", mBoundAfterDragged=" + boundAfterDrag);
        moveToRect(tempRect, boundAfterDrag);
    }

    /**
     * Clears the stored bounds, so the child starts from its layout position under the new
     * callback.
     */
    public void setDragCallback(DragCallback callback) {
        dragCallback = callback;
        boundAfterDrag.setEmpty();
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper(context);
    }

    public DragFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper(context);
    }

    /**
     * 修改拖动后的bound（调用之后，会修改draggedView的top、left、right、bottom）
     */
    private void offsetBoundAfterDrag(View child, int dy) {
        // When nothing is stored yet, start from the child's current bounds; then shift them and
        // apply at once.
        if (boundAfterDrag.isEmpty()) {
            boundAfterDrag.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        }
        boundAfterDrag.offset(0, dy);
        applyBoundAfterDrag(draggedView);
    }


    /**
     * After this, the next layout leaves draggedView where FrameLayout places it.
     */
    public void clearBoundAfterDrag() {
        boundAfterDrag.setEmpty();
    }

    @RequiresApi(api = 21)
    public DragFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDragHelper(context);
    }

    /**
     * Turns the animator's absolute values into steps: each set passes the change since the last
     * value to offsetBoundAfterDrag. Frames 0, 30, 70 and 100 move the child by 0, 30, 40 and 30,
     * which is 100 in total.
     */
    private class ScrollOffsetProperty extends Property<View, Integer> {
        private int scrollY = 0;

        ScrollOffsetProperty(String name) {
            super(Integer.class, name);
        }

        @Override
        public void set(View object, Integer value) {
            offsetBoundAfterDrag(object, value - scrollY);
            AppLogger.logError("DragFrameLayout", "setValue, newValue=" + value + ", oldValue=" + scrollY + ", dx=" + (value - scrollY) + ", bound=" + String.valueOf(boundAfterDrag));
            scrollY = value;
        }

        @Override
        public Integer get(View object) {
            return scrollY;
        }
    }

    public void animateScrollTo(int dy) {
        if (draggedView == null) {
            return;
        }
        // A fresh property starts at 0, so dy is relative to the current stored bounds; the move
        // takes 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(draggedView, new ScrollOffsetProperty("scroll"), 0, dy).setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    public View getDraggedView() {
        return draggedView;
    }

    public void setDraggedView(View view) {
        // Null is ignored, so this cannot clear draggedView, and the stored bounds are kept.
        if (view == null) {
            return;
        }
        draggedView = view;
        final int left = view.getLeft();
        final int top = view.getTop();
    }
}
