package com.jalralin.instashot.common;

import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.transition.TransitionPackage;
import com.jalralin.instashot.videoengine.MediaClipInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Where each clip of the main track lies on the timeline, by index, read from the clip list of
 * MediaClipManager. Times are in microseconds.
 */
public class MediaRegistry {
    private static final MediaRegistry INSTANCE = new MediaRegistry();

    private MediaRegistry() {
    }

    public static MediaRegistry getInstance() {
        return INSTANCE;
    }

    private MediaClip getClip(int index) {
        return MediaClipManager.getInstance(null).getClip(index);
    }

    /** Timeline start of clip index, or 0 when there is no such clip. */
    public long getStartTime(int index) {
        MediaClip clip = getClip(index);
        return clip != null ? clip.getTimelineStart() : 0;
    }

    /** Timeline end of clip index, or 0 when there is no such clip. */
    public long getEndTime(int index) {
        MediaClip clip = getClip(index);
        return clip != null ? clip.getTimelineEnd() : 0;
    }

    public long getClipStartTime(int index) {
        return getStartTime(index);
    }

    public long getClipEndTime(int index) {
        return getEndTime(index);
    }

    /** Timeline time at which the transition after clip index begins: its end less the overlap. */
    public long getTransitionAfter(int index) {
        MediaClip clip = getClip(index);
        if (clip == null) {
            return 0;
        }
        long overlap = clip.getTransition() != null && clip.getTransition().isEnabled()
                ? clip.getTransition().getDuration() : 0;
        return clip.getTimelineEnd() - overlap;
    }

    /** Where the next clip begins on the timeline, which is where the transition after clip index begins. */
    public long getTransitionBefore(int index) {
        MediaClip next = getClip(index + 1);
        return next != null ? next.getTimelineStart() : getEndTime(index);
    }

    /** Where the transition after clip index begins; with none, the clip's end. */
    public long getStartUs(int index) {
        return getTransitionBefore(index);
    }

    /** Where the transition after clip index ends: the clip's end. */
    public long getEndUs(int index) {
        return getEndTime(index);
    }

    /** The timeline's length through clip index: where it ends, which is where the transition after it ends. */
    public long getClipDuration(int index) {
        return getEndTime(index);
    }

    /** Where the clip after index begins on the timeline, which is where the transition after index begins. */
    public long getClipOffset(int index) {
        return getTransitionBefore(index);
    }

    /** The transition packs of the store, in catalogue order. */
    public List<TransitionPackage> getAllTransitionPackages() {
        List<TransitionPackage> packages = new ArrayList<>();
        for (StoreElement element : OnlineStoreClient.getInstance().getElements(10)) {
            if (element instanceof TransitionPackage) {
                packages.add((TransitionPackage) element);
            }
        }
        return packages;
    }

    /** The transition of that type, or null when no pack holds it. */
    public MediaClipInfo findTransitionItem(int type) {
        for (TransitionPackage transitionPackage : getAllTransitionPackages()) {
            for (MediaClipInfo item : transitionPackage.items) {
                if (item.getId() == type) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The asset of the transition of that type, or null. */
    public String getTransitionParam(int type) {
        MediaClipInfo item = findTransitionItem(type);
        return item != null ? item.getParam() : null;
    }

    /** Name reported for a transition type, e.g. "transition_3". */
    public static String getTransitionName(int index) {
        return "transition_" + index;
    }
}
