/*
 * Gson-serialisable copy of an audio clip's source path, file duration, title and current
 * duration, stored under the RC_ keys; the AudioClip constructor copies the clip and then sets row
 * and column to -1.
 */
package com.jalralin.track.config;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.annotations.SerializedName;

public class ClipSnapshot extends VideoClip {
  @SerializedName("RC_1")
  public String sourcePath;
  @SerializedName("RC_2")
  public long sourceDuration;
  @SerializedName("RC_3")
  public String sourceTitle;
  @SerializedName("RC_4")
  public long sourceOffset = -1;

  public ClipSnapshot() {}

  public ClipSnapshot(AudioClip clip) {
    copyClipFrom(clip);
    this.sourcePath = clip.path;
    long fileDuration = clip.duration;
    this.sourceDuration = fileDuration;
    this.sourceTitle = clip.title;
    int row = clip.row;
    int column = clip.column;
    this.sourceOffset = clip.getDuration();
    this.column = -1;
    this.row = -1;
  }
}
