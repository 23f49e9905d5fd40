package com.jalralin.instashot.entity;

import com.jalralin.instashot.store.element.StoreElement;

/**
 * An animation of the store (type 11): its animation type (below 200 an in/out animation,
 * otherwise a loop) and the extra mode it turns on (blend, freeze or reverse).
 */
public class VideoAnimationInfo extends StoreElement {
    public int type;
    public int activeType;
}
