package com.jalralin.instashot.filter.model;

/**
 * One filter of the filter list, as the store delivers it: its id, its name, the pack it belongs to
 * (clip, checked by the unlock test) and count, 0 for a free filter.
 */
public class FilterInfo {
    private int filterId;
    private String name;
    private String clip;
    private int count;

    public int getFilterId() {
        return filterId;
    }

    public String getName() {
        return name;
    }

    public String getClip() {
        return clip;
    }

    public int getCount() {
        return count;
    }
}
