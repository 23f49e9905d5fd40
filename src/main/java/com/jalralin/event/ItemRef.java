/*
 * Holds one public MediaClip reference, null until assigned, since no constructor sets it.
 */
package com.jalralin.event;

import com.jalralin.instashot.common.MediaClip;

public class ItemRef {
    public MediaClip item;

}
