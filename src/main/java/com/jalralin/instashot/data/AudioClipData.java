package com.jalralin.instashot.data;

import com.jalralin.instashot.common.AudioClip;

import java.util.List;

/**
 * The audio clips read from a project file; clipList stays null when the file has none.
 */
public class AudioClipData {
    public List<AudioClip> clipList;
}
