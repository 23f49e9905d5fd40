/*
 * Builds what a timeline item shows for a clip: text, typeface and size for emoji, text and effect
 * clips, or a scaled thumbnail drawable for stickers and animations. The constructor runs bind
 * once, and bind can be called again to refill the same public fields for another clip. Thumbnail
 * sizing follows TimelineLayout's indicator width and padding.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.adjust.StickerBitmapHelper;
import com.jalralin.track.config.ClipDisplayHelper;
import com.jalralin.track.config.TimelineLayout;

public class TimelineItemInfo {
    public String label;
    public Drawable drawable;
    public Typeface typeface;
    public int size;

    public TimelineItemInfo(Context context, VideoClip videoClip) {
        bind(context, videoClip);
    }

    /**
     * Branches are tried in order, so a clip that is both an EmojiItem and a TextItem takes the
     * emoji branch. Fields a branch does not set keep their earlier values, and a clip matching no
     * branch leaves all four unchanged.
     */
    public void bind(Context context, VideoClip videoClip) {
        if (videoClip instanceof EmojiItem) {
            label = ((EmojiItem) videoClip).getText();
            typeface = ((EmojiItem) videoClip).getTypeface();
            size = DimensionUtils.dpToPx(context, 14);
        } else if (videoClip instanceof TextItem) {
            label = ((TextItem) videoClip).getText();
            size = DimensionUtils.dpToPx(context, 9);
        } else if (videoClip instanceof StickerItem || videoClip instanceof AnimationItem) {
            drawable = createThumbnail(context, videoClip);
            size = DimensionUtils.dpToPx(context, 14);
        } else if (videoClip instanceof EffectClip) {
            EffectClip clip = (EffectClip) videoClip;
            label = clip.effectProperty.getEffectClassName();
            size = DimensionUtils.dpToPx(context, 9);
        }
    }

    /**
     * Returns null for a null clip, when the image size cannot be read, or when any step throws.
     */
    private Drawable createThumbnail(Context context, VideoClip clip) {
        if (clip == null) {
            return null;
        }
        Drawable drawable = null;
        try {
            Uri uri = ClipDisplayHelper.getClipIconUri(clip);
            ImageSize imageSize = BitmapUtils.getImageSize(context, uri.getPath());
            if (imageSize != null) {
                int imageWidth = imageSize.getWidth();
                int imageHeight = imageSize.getHeight();

                // Target height is the indicator width less the horizontal inner padding. Width
                // keeps the aspect ratio, multiplying before dividing so integer division loses
                // little: a 200x100 image with a target of 40 gives 40*200/100 = 80.
                int targetHeight = TimelineLayout.getIndicatorWidth() - TimelineLayout.getInnerPaddingX();
                int scaledWidth = targetHeight * imageWidth / imageHeight;

                Bitmap srcBitmap = StickerBitmapHelper.loadStickerBitmap(context, uri);
                // The smaller of width and height is passed to the scaler; in the example above
                // that is min(80, 40) = 40.
                Bitmap scaledBitmap = BitmapUtils.scaleBitmap(srcBitmap, Math.min(scaledWidth, targetHeight));

                drawable = new BitmapDrawable(context.getResources(), scaledBitmap);
                // Bounds use the computed width and height, shifted right by the inner padding and
                // down by half the vertical padding.
                Rect rect = new Rect(0, 0, scaledWidth, targetHeight);
                rect.offset(TimelineLayout.getInnerPaddingX(), TimelineLayout.getInnerPaddingY() / 2);
                drawable.setBounds(rect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
