package com.jalralin.instashot.player;

import android.os.Looper;

/**
 * Stand-in for the native engine's editable player (see AudioPlayer). mode and the GPU flag pick
 * native render paths, which the stand-in does not have; callbacks run on looper (main when null).
 */
public class EditablePlayer extends AudioPlayer {
    public EditablePlayer(int mode, Looper looper, boolean nativeGlesRender) {
        super(looper);
    }
}
