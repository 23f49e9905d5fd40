package com.jalralin.instashot.common;

import com.jalralin.bitmap.DataSource;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.data.TrackClipData;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.track.config.TimelineLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * State of the timeline shared by the editing screens: the track index saved with a draft, the
 * item selected on the timeline, whether an item is being dragged or the timeline seeked (the
 * timeline is then busy), and the times a dragged item snaps to. Times are in microseconds.
 */
public class AppClipManager {
    private DataSource effectDataSource;

    /** Shortest part of the video that must remain after a position for an item to be added. */
    private static final long MIN_ITEM_DURATION = 100000L;

    private static volatile AppClipManager instance;

    private final Context context;
    private int trackIndex;
    private VideoClip selectedItem;
    private boolean itemDragging;
    private boolean seeking;
    private WeakReference<RecyclerView> recyclerView = new WeakReference<>(null);

    private AppClipManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppClipManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppClipManager.class) {
                if (instance == null) {
                    instance = new AppClipManager(context);
                }
            }
        }
        return instance;
    }

    // ---- drafts ----

    public void restore(TrackClipData data) {
        trackIndex = data != null ? data.trackIndex : 0;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    // ---- timeline ----

    /** Length of the video, the end of the last media clip. */
    public long getTotalDuration() {
        return MediaClipManager.getInstance(context).getTotalDuration();
    }

    /** Scroll offset of the timeline in pixels: the playhead's time turned into pixels. */
    public int getScrollPosition() {
        return (int) TimelineLayout.durationToPixels(VideoPlayer.getInstance().getCurrentPosition());
    }

    /**
     * True when an item of the given kind may start at positionUs: enough of the video must
     * remain after it, and for audio (type 2) fewer than 3 audio clips may already play there.
     */
    public boolean canAddItem(int type, long positionUs) {
        if (type == 2 && AudioClipManager.getInstance(context).getClipsAt(positionUs).size() >= 3) {
            return false;
        }
        return positionUs >= 0 && getTotalDuration() - positionUs >= MIN_ITEM_DURATION;
    }

    /**
     * Times a dragged clip snaps to, in ascending order: the start of the video, the start and end
     * of every media clip, and the start and end of every other audio clip, graphic item and
     * effect clip.
     */
    public List<Long> getSnapTimestamps(VideoClip clip) {
        List<Long> times = new ArrayList<>();
        times.add(0L);
        MediaClipManager mediaClipManager = MediaClipManager.getInstance(context);
        for (int i = 0; i < mediaClipManager.getClipCount(); i++) {
            addTime(times, mediaClipManager.getClipStartTime(i));
            addTime(times, mediaClipManager.getClipEndTime(i));
        }
        List<VideoClip> others = new ArrayList<>();
        others.addAll(AudioClipManager.getInstance(context).getClips());
        others.addAll(GraphicItemManager.getInstance(context).getItems());
        others.addAll(FilterHelper.getInstance(context).getEffects());
        for (VideoClip other : others) {
            if (other != clip) {
                addTime(times, other.getStartTime());
                addTime(times, other.getEndTime());
            }
        }
        Collections.sort(times);
        return times;
    }

    private static void addTime(List<Long> times, long time) {
        if (time >= 0 && !times.contains(time)) {
            times.add(time);
        }
    }

    /** The track source the timeline lays the effect clips out from. */
    public void setDataSource(DataSource dataSource) {
        effectDataSource = dataSource;
    }

    /** The items laid out on the item tracks (texts, stickers, emoji, animations). */
    public List<BaseItem> getTrackList() {
        return GraphicItemManager.getInstance(context).getTrackItems();
    }

    // ---- selection ----

    /** The item selected on the timeline (a graphic item or an effect clip), or null. */
    public VideoClip getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(VideoClip item) {
        selectedItem = item;
    }

    public boolean isEffectSelected() {
        return selectedItem instanceof EffectClip;
    }

    public boolean isGraphicSelected() {
        return selectedItem instanceof BaseItem;
    }

    /**
     * Puts a copy of the selected item right after it, or right before it when left. Refused
     * when nothing is selected or too little of the video remains at the copy's start. A graphic
     * copy goes on a free track.
     */
    public boolean copySelectedItem(boolean left, boolean up) {
        VideoClip item = selectedItem;
        if (item == null) {
            return false;
        }
        long start = left ? item.getStartTime() - item.getDuration() : item.getEndTime();
        if (!canAddItem(0, start)) {
            return false;
        }
        if (item instanceof EffectClip) {
            EffectClip copy = new EffectClip();
            copy.copyFrom((EffectClip) item);
            copy.startTime = start;
            FilterHelper.getInstance(context).getEffects().add(copy);
            return true;
        }
        BaseItem copy = ((BaseItem) item).duplicate();
        if (copy == null) {
            return false;
        }
        copy.startTime = start;
        GraphicItemManager manager = GraphicItemManager.getInstance(context);
        manager.assignTrack(copy, manager.getTrackItems());
        manager.addItem(copy, getTotalDuration());
        return true;
    }

    public boolean hasEffect() {
        return !FilterHelper.getInstance(context).getEffects().isEmpty();
    }

    // ---- busy state ----

    public void setItemDragging(boolean dragging) {
        itemDragging = dragging;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    /** True while a timeline item is dragged or the timeline is being seeked. */
    public boolean isProcessing() {
        return itemDragging || seeking;
    }

    // ---- views ----

    /** The clip list of the edit screen, when one has been set; null otherwise. */
    public RecyclerView getRecyclerView() {
        return recyclerView.get();
    }

    public void setRecyclerView(RecyclerView view) {
        recyclerView = new WeakReference<>(view);
    }
}
