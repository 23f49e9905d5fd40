/*
 * Turns raw touches on a RecyclerView into item-level callbacks for taps, double taps, long
 * presses and scrolls, each reported with the ViewHolder under the finger and its adapter
 * position. Touches reach a GestureDetectorCompat through onInterceptTouchEvent, and the inner
 * GestureHandler maps each recognised gesture back to a child view before calling the matching
 * hook. Subclasses must implement onItemClick, while the other hooks do nothing by default.
 */
package com.jalralin.baseutils.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;

    /**
     * Registers itself on the given RecyclerView, so callers must not add it again with
     * addOnItemTouchListener, or every event would be handled twice.
     */
    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureHandler());
    }

    /**
     * Returning false leaves every event to the RecyclerView, which keeps scrolling normally. By
     * RecyclerView's contract, onTouchEvent below is then not called for this listener, so this
     * method is what feeds the gesture detector. Down and up events are reported raw before
     * detection.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(motionEvent);
        }else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
            onTouchUp(motionEvent);
        }
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }

    public void onTouchUp(MotionEvent motionEvent) {

    }

    public void onTouchDown(MotionEvent motionEvent) {

    }

    public void onItemLongPress(MotionEvent motionEvent, RecyclerView.ViewHolder viewHolder, int position) {
    }

    public void onItemScroll(MotionEvent motionEvent, MotionEvent motionEvent2, RecyclerView.ViewHolder viewHolder, int position) {
    }

    public abstract void onItemClick(MotionEvent motionEvent, RecyclerView.ViewHolder viewHolder, int position);

    public void onItemDoubleTap(MotionEvent motionEvent, RecyclerView.ViewHolder viewHolder, int position) {
    }

    /**
     * Each callback looks up the child under the event's x and y. It skips the report when no
     * child is there or when the holder has no adapter position.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {


    @Override
        public  boolean onDoubleTap(MotionEvent e){
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                // A holder with no adapter position (-1) is not reported.
                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemDoubleTap(e, viewHolder, viewHolder.getAdapterPosition());
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemLongPress(e, viewHolder, viewHolder.getAdapterPosition());
                }
            }
        }

        /**
         * Uses e2, the current point, to pick the item, so the reported holder is the one under
         * the finger now and not where the drag began. Returns false when either event is null.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
            if(e1 != null && e2 != null){
                View child = recyclerView.findChildViewUnder(e2.getX(),e2.getY());
                if(child != null){
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                    int position = viewHolder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onItemScroll(e1,e2,viewHolder, position);
                    }
                }
                return true;
            }else{
                return false;
            }
        }


        /**
         * This handler overrides onSingleTapUp rather than onSingleTapConfirmed, so a click is
         * reported on the first tap's up even when a second tap then makes a double tap.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e1) {
            View child = recyclerView.findChildViewUnder(e1.getX(), e1.getY());
            if (child != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClick(e1, viewHolder, viewHolder.getAdapterPosition());
                }
            }
            return true;
        }
    }
}
