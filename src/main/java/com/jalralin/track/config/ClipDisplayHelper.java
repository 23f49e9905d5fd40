/*
 * Picks the label, icon and track background colour for a timeline clip by testing its runtime
 * type: audio clips show their display name, text items their text, and stickers and animation
 * items an image URI. A type that a method does not handle falls through to an empty string, null
 * or 0.
 */
package com.jalralin.track.config;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.VideoClip;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class ClipDisplayHelper {
  public static String getClipLabel(VideoClip clip) {
    if (clip instanceof AudioClip) {
      return ((AudioClip) clip).getDisplayName();
    }
    if (clip instanceof TextItem) {
      return ((TextItem) clip).getText();
    }
    return "";
  }

  public static Uri getClipIconUri(VideoClip clip) {
    if (clip instanceof StickerItem) {
      return ((StickerItem) clip).getStickerUri();
    }
    if (clip instanceof AnimationItem) {
      return PathUtils.getUriFromPath(((AnimationItem) clip).getEmojiName());
    }
    return null;
  }

  public static int getClipColor(Context context, VideoClip clip) {
    if (clip instanceof EmojiItem || clip instanceof StickerItem || clip instanceof AnimationItem) {
      return ContextCompat.getColor(context, R.color.bg_track_sticker_color);
    } else if (clip instanceof TextItem) {
      return ContextCompat.getColor(context, R.color.bg_track_text_color);
    } else if (clip instanceof AudioClip) {
      // A clipType of 2 gets the record colour; every other audio clip gets the music colour.
      if (((AudioClip) clip).clipType == 2) {
        return ContextCompat.getColor(context, R.color.bg_track_record_color);
      }
      return ContextCompat.getColor(context, R.color.bg_track_music_color);
    } else {
      // 0 is a fully transparent ARGB colour, returned for any clip type not matched above.
      return 0;
    }
  }
}
