package com.jalralin.instashot.transition;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.videoengine.MediaClipInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A transition pack of the store (type 10): its id and the transitions it holds.
 */
public class TransitionPackage extends StoreElement {
    public int packageId;
    public List<MediaClipInfo> items = new ArrayList<>();
}
