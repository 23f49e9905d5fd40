package com.jalralin.instashot.data;

import com.jalralin.instashot.videoengine.EffectClip;

import java.util.List;

/**
 * The effect clips read from a project file; clipList stays null when the file has none.
 */
public class EffectClipData {
    public List<EffectClip> clipList;
}
