/*
 * Turns RecyclerView touch events into item callbacks for down, move, up, tap and long press. Each
 * callback gets the touched view holder and its position, or null and -1 when no child lies under
 * the touch; subclasses override the callbacks, which default to false. A press is intercepted, so
 * RecyclerView routes the rest of the gesture to onTouchEvent. There, horizontal travel is summed
 * through lastX and scrollDistance to decide when to report moves. The return value of onItemDown
 * picks long press or single tap.
 */
package com.jalralin.track;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private int scrollDistance;
    private GestureDetectorCompat gestureDetector;
    protected float lastX;
    private RecyclerView recyclerView;
    /**
     * While set, every event is intercepted. Each ACTION_DOWN clears it.
     */
    private boolean consumed;

    private RecyclerView.ViewHolder findViewHolder(float x, float y) {
        View childView = this.recyclerView.findChildViewUnder(x, y);
        if (childView != null) {
            return this.recyclerView.getChildViewHolder(childView);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        int upPosition;
        int downPosition;
        int action = motionEvent.getAction();
        // Action codes are MotionEvent constants: 0 down, 1 up, 2 move, 3 cancel, 5 pointer down.
        // getAction is compared unmasked, so a pointer-down carrying a nonzero pointer index
        // matches none of them.
        if (action == 0) {
            this.consumed = false;
        }
        if (this.consumed) {
            return true;
        }
        this.gestureDetector.onTouchEvent(motionEvent);
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        RecyclerView.ViewHolder viewHolder = findViewHolder(x, y);
        if (action != 0) {
            if (action == 1) {
                if (viewHolder != null) {
                    upPosition = viewHolder.getAdapterPosition();
                } else {
                    upPosition = -1;
                }
                return onItemUp(motionEvent, viewHolder, upPosition);
            } else if (action == 2) {
                if (viewHolder != null) {
                    downPosition = viewHolder.getAdapterPosition();
                } else {
                    downPosition = -1;
                }
                // Here a move is reported through onItemDown, and its return value decides whether
                // the move is intercepted.
                return onItemDown(motionEvent, viewHolder, downPosition);
            } else if (action == 3) {
                int cancelPosition = viewHolder != null ? viewHolder.getAdapterPosition() : -1;
                // Cancel is reported the same way as up.
                return onItemUp(motionEvent, viewHolder, cancelPosition);
            } else if (action != 5) {
                return false;
            }
        }
        // Reached for down and pointer-down. The press resets the horizontal travel and always
        // intercepts.
        int pressPosition = viewHolder != null ? viewHolder.getAdapterPosition() : -1;
        this.scrollDistance = 0;
        this.lastX = motionEvent.getX();
        if (onItemDown(motionEvent, viewHolder, pressPosition)) {
            onItemLongPress(motionEvent, viewHolder, pressPosition);
        } else {
            onItemSingleTap(motionEvent, viewHolder, pressPosition);
        }
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        this.gestureDetector.onTouchEvent(motionEvent);
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        RecyclerView.ViewHolder viewHolder = findViewHolder(x, y);
        int adapterPosition = viewHolder != null ? viewHolder.getAdapterPosition() : -1;
        if (action != 0) {
            if (action == 1) {
                onItemUp(motionEvent, viewHolder, adapterPosition);
                return;
            } else if (action == 2) {
                // Travel accumulates as the difference from the previous x, so moving 20 px then
                // 15 px gives 35. That passes the 30 px threshold, and onItemMove then fires on
                // every move event while the total stays beyond 30 in either direction, until a
                // new press resets it.
                int distance = (int) (((float) this.scrollDistance) + (x - this.lastX));
                this.scrollDistance = distance;
                // Horizontal movement beyond 30px counts as a move
                if (Math.abs(distance) > 30) {
                    onItemMove(motionEvent, viewHolder, adapterPosition);
                }
                this.lastX = x;
                return;
            } else if (action == 3) {
                onItemUp(motionEvent, viewHolder, adapterPosition);
                return;
            } else if (action != 5) {
                return;
            }
        }
        // onItemDown gets the layout position here, while the long-press and tap callbacks get the
        // adapter position. The two differ while adapter updates are still pending layout.
        int layoutPosition = viewHolder != null ? viewHolder.getLayoutPosition() : -1;
        if (onItemDown(motionEvent, viewHolder, layoutPosition)) {
            onItemLongPress(motionEvent, viewHolder, adapterPosition);
        } else {
            onItemSingleTap(motionEvent, viewHolder, adapterPosition);
        }
    }

    public boolean onItemSingleTap(MotionEvent e, RecyclerView.ViewHolder vh, int position) {
        return false;
    }

    public boolean onItemLongPress(MotionEvent e, RecyclerView.ViewHolder vh, int position) {
        return false;
    }

    public boolean onItemDown(MotionEvent e, RecyclerView.ViewHolder vh, int position) {
        return false;
    }

    public boolean onItemMove(MotionEvent e, RecyclerView.ViewHolder vh, int position) {
        return false;
    }

    public boolean onItemUp(MotionEvent e, RecyclerView.ViewHolder vh, int position) {
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
