/*
 * Hosts one TrackView per clip and keeps two indexes over them: allViews in insertion order, and
 * trackGroups, which buckets views by their clip's startTime. Each bucket is kept sorted by layer
 * and renumbered into zIndex values, so clips that start together stack their thumbs. Scroll
 * deltas are added up here and passed on to every child. Selection is held in selectedView, so at
 * most one view is highlighted through updateSelection. Clicks and long clicks from the children
 * come back through TrackView.ItemListener and are relayed to the registered TrackListener.
 */
package com.jalralin.track;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrackFrameLayout extends FrameLayout implements TrackView.ItemListener {

    private Context context;
    /**
     * Clip manager whose scroll position sets the starting offset of each newly added view.
     */
    private AppClipManager itemCenter;
    private TrackListener listener; //监听器
    /**
     * Views bucketed by clip startTime. A view is found here only under the startTime it was last
     * placed with, so lookups by item.startTime miss a moved clip until placeView rebuckets it.
     */
    private Map<Long, List<TrackView>> trackGroups = new HashMap<>();
    private List<TrackView> allViews = new ArrayList<>();
    /**
     * Offset forced onto views created by addItem when it is above zero; -1 means no override.
     */
    private int pendingIndex = -1;
    /**
     * Running sum of every delta passed to scrollBy.
     */
    private int scrollOffset;
    /**
     * The view currently drawn as selected, or null.
     */
    private TrackView selectedView;

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Detaches every view whose clip is an EffectClip. Each one is dropped from allViews through
     * the iterator, removed as a child, unhooked from its listener and taken out of its startTime
     * bucket, and that bucket is then renumbered. If the removed view was the selected one, the
     * listener hears a null focus.
     */
    public void removeVideoItems() {
        Iterator<TrackView> it = allViews.iterator();
        while (it.hasNext()) {
            TrackView next = it.next();
            VideoClip item = next.getItem();
            if(item instanceof EffectClip){
                it.remove();
                TrackView view = findView(item);
                if (view != null) {
                    removeView(view);
                    view.setListener(null);
                    if (view == selectedView && listener != null) {
                        listener.onItemFocused(null);
                    }
                }
                List<TrackView> eveView = trackGroups.get(item.startTime);
                if (eveView != null) {
                    for (TrackView it1 : eveView) {
                        if (it1.getItem().equals(item)) {
                            eveView.remove(it1);
                            break;
                        }
                    }
                    sortViews(eveView);
                }
            }
        }
    }

    public interface TrackListener {
        void onItemClicked(TrackView view);
        void onItemRefreshed(TrackView view);
        void onItemFocused(TrackView view);
        void onItemSelected(TrackView view);

        /**
         * Asked on a long click of a view that is not selected; the answer becomes the long-click
         * result.
         */
        boolean onItemDragCheck(TrackView view);
    }

    public void setListener(TrackListener listener) {
        this.listener = listener;
    }

    public TrackFrameLayout(@NonNull Context context) {
        super(context);
        setup(context);
    }

    public TrackFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public TrackFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * Shared by all three constructors. A left padding of half the screen's short side minus 16dp
     * is the same formula TrackView uses for originX, so both classes share one horizontal origin.
     */
    public void setup(Context context) {
        this.context = context;
        // Pointers of one multi-touch gesture are not split among different child views.
        setMotionEventSplittingEnabled(false);
        setPadding(AppUtils.getScreenShortSide(this.context) / 2 - DimensionUtils.dpToPx(this.context, 16), 0, 0, 0);
        itemCenter = AppClipManager.getInstance(this.context);
    }

    /**
     * The view is attached before bind because TrackView.bind casts its own layout params, which
     * exist only once it has been added. Its starting offset is the clip manager's scroll
     * position, replaced by pendingIndex when that is above zero. Joining an existing bucket
     * triggers a renumber, while the single view of a new bucket keeps the default zIndex 0.
     */
    public void addItem(VideoClip clip) {
        TrackView trackView = new TrackView(this.context);
        trackView.setListener(this);
        addView(trackView);
        trackView.bind(clip, itemCenter.getScrollPosition());
        allViews.add(trackView);
        if (pendingIndex > 0) {
            trackView.setOffset(pendingIndex);
        }
        if (trackGroups.containsKey(clip.startTime)) {
            List<TrackView> views = this.trackGroups.get(clip.startTime);
            views.add(trackView);
            sortViews(views);
        } else {
            List<TrackView> views = new ArrayList<>();
            views.add(trackView);
            trackGroups.put(clip.startTime, views);
        }
    }

    /**
     * Adds dis to scrollOffset and shifts each child by the same amount. Every child must be a
     * TrackView because of the cast.
     */
    public void scrollBy(int dis) {
        scrollOffset = scrollOffset + dis;
        for (int i = 0; i < getChildCount(); i++) {
            ((TrackView) getChildAt(i)).adjustOffset(dis);
        }
    }

    /**
     * Selects the view whose clip equals item and reports onItemSelected; a null item clears the
     * selection without notifying anyone. Only the bucket under item.startTime is searched, so a
     * clip missing from that bucket changes nothing, and the bucket is renumbered either way.
     */
    void selectItem(VideoClip item) {
        if (item == null) {
            clearSelection();
            return;
        }
        List<TrackView> views = trackGroups.get(item.startTime);
        if (views != null) {
            for (TrackView view : views) {
                if (!view.getItem().equals(item)) {
                    continue;
                }
                updateSelection(view);
                if (listener != null) {
                    listener.onItemSelected(view);
                }
                break;
            }
            sortViews(views);
        }
    }

    /**
     * Uses the same lookup as selectItem but reports onItemFocused instead. A null item clears the
     * selection and reports a null focus.
     */
    public void focusItem(VideoClip item) {
        if (item == null) {
            clearSelection();
            if (listener != null) {
                listener.onItemFocused(null);
            }
            return;
        }
        List<TrackView> views = trackGroups.get(item.startTime);
        if (views != null) {
            for (TrackView view : views) {
                if (!view.getItem().equals(item)) {
                    continue;
                }
                updateSelection(view);
                if (listener != null) {
                    listener.onItemFocused(view);
                }
                break;
            }
            sortViews(views);
        }
    }

    /**
     * Re-reads the clip's position and width, rebinds its operator and reapplies the layout. It
     * then rebuckets the view through placeView in case startTime changed, and only after that
     * tells the listener. A null clip, or a clip with no child view, is ignored.
     */
    public void refreshItem(VideoClip item) {
        if (item == null) {
            return;
        }
        TrackView view = findView(item);
        if (view != null) {
            view.updateItemInfo();
            view.applyItem();
            view.refreshLayout();
            placeView(view);
            if (listener != null) {
                listener.onItemRefreshed(view);
            }
        }
    }

    /**
     * Applies the selected look only and leaves selectedView unchanged, so a later updateSelection
     * will not unselect this view.
     */
    public void highlightView(TrackView trackView) {
        if (trackView != null) {
            trackView.applySelected(true);
        }
    }

    /**
     * Removes the clip's view from the children, from allViews and from its startTime bucket, then
     * renumbers that bucket. The view is found by scanning children but the bucket is found by
     * item.startTime, so both must agree. A removed selected view triggers onItemFocused(null).
     */
    public void removeItem(VideoClip item) {
        if (item == null) {
            return;
        }
        TrackView view = findView(item);
        allViews.remove(view);
        if (view != null) {
            removeView(view);
            view.setListener(null);
            if (view == selectedView && listener != null) {
                listener.onItemFocused(null);
            }
        }
        List<TrackView> eveView = trackGroups.get(item.startTime);
        if (eveView != null) {
            for (TrackView it : eveView) {
                if (it.getItem().equals(item)) {
                    eveView.remove(it);
                    break;
                }
            }
            sortViews(eveView);
        }
    }

    /**
     * Unhooks the listener of every bucketed view and empties each bucket, then drops all children
     * and both indexes.
     */
    public void clearAll() {
        for (Map.Entry<Long, List<TrackView>> entry : trackGroups.entrySet()) {
            List<TrackView> views = entry.getValue();
            for (TrackView view : views) {
                view.setListener(null);
            }

            views.clear();
        }

        removeAllViews();
        allViews.clear();
        trackGroups.clear();
    }

    /**
     * Moves the highlight: the previous view is unselected and the new one selected. Passing the
     * current view returns early without repainting; passing null only unselects the current view.
     */
    private void updateSelection(TrackView trackView) {
        if (selectedView != null && selectedView != trackView) {
            selectedView.applySelected(false);
        } else if (selectedView == trackView) {
            return;
        }
        selectedView = trackView;
        if (selectedView != null) {
            selectedView.applySelected(true);
        }
    }

    private void clearSelection() {
        updateSelection(null);
    }

    /**
     * Resizes only when the width changed, so no layout pass is requested otherwise. Layout params
     * must already be set.
     */
    public void setTrackWidth(int width) {
        if (getLayoutParams().width != width) {
            getLayoutParams().width = width;
            requestLayout();
        }
    }

    /**
     * Linear scan of the children comparing clips with equals; the first match wins, and null is
     * returned if none matches.
     */
    public TrackView findView(VideoClip item) {
        for (int i = 0; i < getChildCount(); i++) {
            TrackView view = (TrackView) getChildAt(i);
            if (view.getItem().equals(item)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Moves a view into the bucket for its clip's current startTime; if it is already there,
     * nothing happens. Otherwise it is pulled from whichever bucket holds it (that bucket is
     * renumbered and stays in the map even when empty) and added to the new one. Example: a view
     * bucketed under 1000 whose clip now starts at 2000 leaves the 1000 bucket and joins or
     * creates the 2000 bucket.
     */
    public void placeView(TrackView trackView) {
        List<TrackView> views = trackGroups.get(trackView.getItem().startTime);
        if (views != null && views.contains(trackView)) {
            return;
        }
        for (Map.Entry<Long, List<TrackView>> entry : trackGroups.entrySet()) {
            List<TrackView> entryViews = entry.getValue();
            if (entryViews.contains(trackView)) {
                entryViews.remove(trackView);
                sortViews(entryViews);
                break;
            }
        }
        if (views != null) {

            views.add(trackView);

            sortViews(views);

        } else {
            List<TrackView> sameIndexViews = new ArrayList<>();
            sameIndexViews.add(trackView);
            // A lone view gets zIndex 0, the same value the highest layer in a sorted bucket
            // receives.
            trackView.setZIndex(0);
            trackGroups.put(trackView.getItem().startTime, sameIndexViews);
        }
    }

    /**
     * Sorts by layer in ascending order (the sort is stable, so equal layers keep their order),
     * then numbers from the end so the highest layer gets zIndex 0. Example: layers 2, 0, 1 sort
     * to 0, 1, 2 and get zIndex 2, 1, 0, so the layer 0 thumb is raised two steps.
     */
    private void sortViews(List<TrackView> views) {
        Collections.sort(views, (o1, o2) -> {
            return Integer.compare(o1.getLayer(), o2.getLayer());
        });

        for (int i = views.size() - 1, zIndex = 0; i >= 0; i--, zIndex++) {
            views.get(i).setZIndex(zIndex);
        }
    }

    /**
     * Stores the override for later addItem calls. -1, or any value not above zero, leaves new
     * views at the clip manager's scroll position.
     */
    public void setPendingIndex(int value) {
        if (value == -1) {
            pendingIndex = -1;
        } else {
            this.pendingIndex = value;
        }
    }

    @Override
    public void onClickItem(VideoClip item, TrackView view) {
        if (listener != null) {
            listener.onItemClicked(view);
        }
    }

    /**
     * Long-pressing the selected view, or having no listener, consumes the event with true;
     * otherwise the listener decides.
     */
    @Override
    public boolean onLongClickItem(VideoClip item, TrackView view) {
        if (listener != null && view != selectedView) {
            return listener.onItemDragCheck(view);
        }
        return true;
    }

    /**
     * Collects every view in buckets whose startTime lies strictly within 16dp, converted to a
     * duration, of the dragged clip's start. A bucket keyed exactly at that start is included
     * whenever the window is above zero. Example: a start of 1000 with a window of 200 takes keys
     * 801 through 1199 but not 800 or 1200. Returns null for a null view or clip.
     */
    public List<TrackView> findNearbyViews(TrackView dragView) {
        if (dragView == null || dragView.getItem() == null) {
            return null;
        }
        List<TrackView> views = new ArrayList<>();
        long startTime = dragView.getItem().startTime;
        long duration = TimelineLayout.pixelsToDuration(
                (float) DimensionUtils.dpToPx(context, 16));
        for (Map.Entry<Long, List<TrackView>> entry : trackGroups.entrySet()) {
            Long time = entry.getKey();
            if (startTime - duration >= time || time >= startTime + duration) {
                continue;
            }
            List<TrackView> dragViews = entry.getValue();
            if (dragViews != null) {
                views.addAll(dragViews);
            }
        }
        return views;
    }
}
