/*
 * Turns raw RecyclerView touches into per-item callbacks. The instance registers itself as an item
 * touch listener and feeds every intercepted event to a gesture detector. The detector's inner
 * listener finds the child under the finger for taps, double taps, scrolls and long presses, and
 * calls the matching hook only when that item has a valid adapter position. Down, up and cancel
 * are reported directly from the intercept step. Subclasses must implement onItemClick, and the
 * other hooks do nothing by default.
 */
package com.jalralin.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView mRecyclerView;
    private GestureDetectorCompat mGestureDetector;

    /**
     * A null view leaves the listener unregistered and without a detector until
     * attachToRecyclerView is given a view.
     */
    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        if (recyclerView != null) {
            mRecyclerView = recyclerView;
            mRecyclerView.addOnItemTouchListener(this);
            mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // The detector sees every event before the switch, since it needs the full down-to-up
        // sequence to recognise taps and long presses.
        mGestureDetector.onTouchEvent(e);
        RecyclerView.ViewHolder holder;
        int adapterPosition;
        if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            holder = findViewHolderAt(e.getX(), e.getY());
            // Unlike the gesture hooks, these raw hooks may get a null holder (touch between
            // items) and NO_POSITION.
            adapterPosition = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;
            onItemTouchDown(e, holder, adapterPosition);
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            holder = findViewHolderAt(e.getX(), e.getY());
            adapterPosition = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;
            onItemTouchUp(e, holder, adapterPosition);
        } else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
            holder = findViewHolderAt(e.getX(), e.getY());
            adapterPosition = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;
            onItemTouchCancel(e, holder, adapterPosition);
        }
        // Never intercepts, so the RecyclerView keeps scrolling and its children still receive
        // touches.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * onSingleTapUp fires on the up of every tap, including the first tap of a double tap. A
         * double tap therefore reaches onItemClick as well as onItemDoubleClick.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            RecyclerView.ViewHolder holder = findViewHolderAt(e.getX(), e.getY());
            // A holder with no adapter position (NO_POSITION while the adapter is changing) is not
            // reported.
            if (holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClick(e, holder, holder.getAdapterPosition());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            RecyclerView.ViewHolder holder = findViewHolderAt(e.getX(), e.getY());
            if (holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemDoubleClick(holder, holder.getAdapterPosition());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The detector can pass a null starting event, and such scrolls are not reported.
            if (e1 == null || e2 == null) {
                return false;
            }
            // The item is looked up under the current point, not the start, so a drag reports each
            // item it moves over, once per scroll step.
            RecyclerView.ViewHolder holder = findViewHolderAt(e2.getX(), e2.getY());
            if (holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemScroll(holder, holder.getAdapterPosition());
            }
            return true;
        }

        /**
         * Fires while the finger is still down, for the item under the press point.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            RecyclerView.ViewHolder holder = findViewHolderAt(e.getX(), e.getY());
            if (holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemLongClick(e, holder, holder.getAdapterPosition());
            }
        }
    }




    /**
     * mRecyclerView is replaced without detaching from a previous view, so call
     * detachFromRecyclerView first when switching views.
     */
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        if (recyclerView != null) {
            mRecyclerView = recyclerView;
            mRecyclerView.addOnItemTouchListener(this);
            mGestureDetector = new GestureDetectorCompat(mRecyclerView.getContext(), new GestureListener());
        }
    }

    public void detachFromRecyclerView() {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnItemTouchListener(this);
        }
    }

    /**
     * The coordinates are the MotionEvent's, in RecyclerView space. The result is null when no
     * child lies under the point, such as in padding or gaps between items.
     */
    private RecyclerView.ViewHolder findViewHolderAt(float x, float y) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = mRecyclerView.findChildViewUnder(x, y);

        if (view != null) {
            viewHolder = mRecyclerView.getChildViewHolder(view);
        }

        return viewHolder;
    }

    public abstract void onItemClick(MotionEvent e, RecyclerView.ViewHolder viewHolder, int position);

    /**
     * Subclasses may override this method to respond to a double tap on an item.
     *
     * @param viewHolder   the ViewHolder of the item.
     * @param position the adapter position of the item.
     */
    public void onItemDoubleClick(RecyclerView.ViewHolder viewHolder, int position) {
    }

    public void onItemLongClick(MotionEvent e, RecyclerView.ViewHolder viewHolder, int position) {
    }

    public void onItemTouchDown(MotionEvent e, RecyclerView.ViewHolder viewHolder, int position) {
    }

    public void onItemTouchUp(MotionEvent e, RecyclerView.ViewHolder viewHolder, int position) {
    }

    public void onItemTouchCancel(MotionEvent e, RecyclerView.ViewHolder viewHolder, int position) {
    }

    public void onItemScroll(RecyclerView.ViewHolder viewHolder, int position) {
    }
}
