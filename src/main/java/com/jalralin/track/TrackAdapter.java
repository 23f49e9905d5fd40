/*
 * Drives a single-row adapter whose one item hosts a TrackFrameLayout that draws all graphic and
 * filter clips. Binding the row captures that layout, clears it, sizes it and repopulates it.
 * Every other method then forwards to the captured layout, or to the TimelineHost presenter for
 * scroll offset, recycler views and scroll callbacks. Before the first bind the layout is null, so
 * the forwarding methods do nothing and the getters return -1 or null.
 */
package com.jalralin.track;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.config.TimelineLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class TrackAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    private TimelineHost presenter;
    private TrackFrameLayout frameLayout;
    private final TrackFrameLayout.TrackListener frameCallback;

    public TrackAdapter(Context context, int layoutResId, TrackFrameLayout.TrackListener frameListener, TimelineHost presenter) {
        super(layoutResId);
        mContext = context;
        frameCallback = frameListener;
        this.presenter = presenter;
        // The placeholder object is the adapter's only item, giving exactly one row for convert to
        // bind.
        addData(new Object());
    }

    public void refreshClip(VideoClip videoClip) {
        if (frameLayout != null) {
            frameLayout.refreshItem(videoClip);
        }
    }

    /**
     * Scrolls the frame so that its scroll offset becomes the given one.
     */
    public void setScrollOffset(int offset) {
        if (frameLayout != null) {
            // The layout only scrolls relatively, so the difference is passed: going from 300 to
            // 500 scrolls by 200.
            frameLayout.scrollBy(offset - frameLayout.getScrollOffset());
        }
    }

    public void scrollToPosition(int position) {
        if (frameLayout != null) {
            // Unlike setScrollOffset, the value is a relative amount added to the current scroll,
            // not a target.
            frameLayout.scrollBy(position);
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object clip) {
        // Each bind replaces the captured layout with this row's view, so later calls reach the
        // most recently bound view.
        frameLayout = (TrackFrameLayout) baseViewHolder.getView(R.id.track_layout);
        frameLayout.setListener(frameCallback);
        // Clearing first keeps a rebind from adding every clip a second time.
        frameLayout.clearAll();
        refreshLayout();
        List<VideoClip> panelItems = new ArrayList<>();
        panelItems.addAll(GraphicItemManager.getInstance(mContext).getTrackItems());
        panelItems.addAll(FilterHelper.getInstance(mContext).getTrackItems());
        // Integer.compare orders clips by ascending layer without subtraction overflow. The sort
        // is stable, so clips with equal layers keep graphic items ahead of filter items.
        Collections.sort(panelItems, (o1, o2) -> Integer.compare(o1.layer, o2.layer));
        for (VideoClip panelItem : panelItems) {
            addClip(panelItem);
        }
        // The pending index is reset to -1 on each rebuild, before the app's current selection is
        // reapplied.
        setPendingIndex(-1);
        selectClip(AppClipManager.getInstance(mContext).getSelectedItem());
    }

    void selectClip(VideoClip clip) {
        if (frameLayout != null) {
            frameLayout.selectItem(clip);
        }
    }

    public void removeClip(VideoClip videoClip) {
        if (frameLayout != null) {
            frameLayout.removeItem(videoClip);
        }
    }

    void refreshLayout() {
        if (frameLayout != null) {
            frameLayout.setTrackWidth(computeHeight());
        }
    }

    public void addClip(VideoClip videoClip) {
        if (frameLayout != null) {
            frameLayout.addItem(videoClip);
        }
    }

    public void setPendingIndex(int index) {
        if (frameLayout != null) {
            frameLayout.setPendingIndex(index);
        }
    }

    public void focusClip(VideoClip videoClip) {
        if (frameLayout != null) {
            frameLayout.focusItem(videoClip);
        }
    }

    public int getCurrentPosition() {
        if (frameLayout != null) {
            return frameLayout.getScrollOffset();
        }
        return -1;
    }

    int computeHeight() {
        // Total media duration in pixels plus twice getScreenCenterX: 3000 px of clips with a
        // center of 540 gives 4080. refreshLayout passes this value to setTrackWidth.
        return (int) (TimelineLayout.durationToPixels(MediaClipManager.getInstance(mContext).getTotalDuration()) + (TimelineLayout.getScreenCenterX() * 2f));
    }

    public List<TrackView> getOverlappingViews(TrackView trackView) {
        if (frameLayout != null) {
            return frameLayout.findNearbyViews(trackView);
        }
        return null;
    }

    public float getScrollOffset() {
        if (presenter != null) {
            // The offset comes from the presenter, not the frame; getCurrentPosition reads the
            // frame instead.
            return presenter.getScrollOffset();
        }
        return 0f;
    }

    public void updateView(TrackView trackView) {
        if (frameLayout != null) {
            frameLayout.placeView(trackView);
        }
    }

    public void clearViews() {
        if (frameLayout != null) {
            frameLayout.removeVideoItems();
        }
    }

    void onPanelItemUpdated(TrackScrollCallback panelItem) {
        if (presenter != null) {
            presenter.removeTrackScrollCallback(panelItem);
        }
    }

    Set<RecyclerView> getRecyclerViews() {
        if (presenter != null) {
            return presenter.getRecyclerViews();
        }
        return null;
    }

    void onPanelItemAdded(TrackScrollCallback panelItem) {
        if (presenter != null) {
            presenter.addTrackScrollCallback(panelItem);
        }
    }

    public void removeView(TrackView trackView) {
        if (frameLayout != null) {
            // Passes the view to highlightView on the frame.
            frameLayout.highlightView(trackView);
        }
    }
}
