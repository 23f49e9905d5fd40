/*
 * Pairs an AudioClip with an int index, both public and reassignable after construction.
 */
package com.jalralin.event;

import com.jalralin.instashot.common.AudioClip;

public class ItemIndexPair {
    public AudioClip item;
    public int index;

    public ItemIndexPair(AudioClip item, int index) {
        this.item = item;
        this.index = index;
    }
}
