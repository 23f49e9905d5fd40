/*
 * Collects which features the current project uses and sends them as analytics events when a video
 * is saved. Each static check reads the shared singleton managers for media clips, audio clips,
 * graphic items or effects, and returns true as soon as one element shows the feature.
 * reportSaveEvents first logs per-element events for audio, stickers, effects, filters and
 * transitions, then the save type. After that it logs one video_save_feature event for each check
 * that passes, and finally the clip count and the aspect ratio. Nothing in the managers is
 * changed, so the report reflects their state at the moment it is called.
 */
package com.jalralin.utils;

import android.content.Context;

import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.adapter.adjust.RatioFormatter;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.MediaRegistry;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip2;

public class VideoSaveReport {
    /**
     * Only the first clip decides the ratio. Ratio mode 7 reports Original, any other mode reports
     * the clip's aspect ratio through RatioFormatter, and an empty project reports the literal
     * text clip == null, which then appears in the ratio event.
     */
    public static String getRatioText(Context context) {
        VideoClip2 clip = MediaClipManager.getInstance(context).getClip(0);

        if (clip != null) {
            if (clip.getRatioMode() == 7) {
                return "Original";
            }

            return RatioFormatter.format((float) clip.getAspectRatio());
        }

        return "clip == null";
    }

    /**
     * Clip types 0 and 1 count as music; reportSaveEvents labels them feature or local, and
     * effect.
     */
    public static boolean hasMusic(Context context) {
        AudioClipManager audioClipManager = AudioClipManager.getInstance(context);

        for (AudioClip audioClip : audioClipManager.getClips()) {
            if (audioClip.clipType == 0
                || audioClip.clipType == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Type 2 is the one reportSaveEvents labels record.
     */
    public static boolean hasRecord(Context context) {
        AudioClipManager audioClipManager = AudioClipManager.getInstance(context);

        for (AudioClip audioClip : audioClipManager.getClips()) {
            if (audioClip.clipType == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses an exact float comparison, so any speed that is not exactly 1.0 counts, even 0.99.
     */
    public static boolean hasSpeedChange(Context context) {
        MediaClipManager clipManager = MediaClipManager.getInstance(context);


        for (MediaClip clip : clipManager.getClips()) {
            if (clip.getSpeed() != 1.0F) {
                return true;
            }
        }

        return false;
    }

    /**
     * A flip on either axis counts.
     */
    public static boolean hasFlip(Context context) {
        MediaClipManager clipManager = MediaClipManager.getInstance(context);

        for (MediaClip clip : clipManager.getClips()) {
            if (clip.isFlippedHorizontally() || clip.isFlippedVertically()) {
                return true;
            }
        }

        return false;
    }

    /**
     * A clip with no filter property is skipped; only a modified filter counts.
     */
    public static boolean hasFilter(Context context) {
        MediaClipManager clipManager = MediaClipManager.getInstance(context);

        for (MediaClip clip : clipManager.getClips()) {
            if (clip.getFilterProperty() != null && !clip.getFilterProperty().isUnmodified()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns -1 when there is no first clip; hasBlurBackground uses this as its empty-project
     * test.
     */
    public static long getFirstClipDuration(Context context) {
        MediaClipManager clipManager = MediaClipManager.getInstance(context);
        return clipManager.getClip(0) != null ? clipManager.getClip(0).getDuration() : -1;
    }

    /**
     * An effect clip counts only when it has a property that has a class name.
     */
    public static boolean hasVideoEffect(Context context) {
        FilterHelper filterHelper = FilterHelper.getInstance(context);

        for (EffectClip effect : filterHelper.getEffectClips()) {
            if (effect.effectProperty != null
                && !effect.effectProperty.hasNoClassName()) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasTransition(Context context) {
        MediaClipManager clipManager = MediaClipManager.getInstance(context);


        // A clip counts when it has a transition object and that object's hasTransition is true.
        for (MediaClip clip : clipManager.getClips()) {
            if (clip.getTransition() != null && clip.getTransition().hasTransition()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any nonzero rotation counts.
     */
    public static boolean hasRotate(Context context) {
        MediaClipManager clipManager = MediaClipManager.getInstance(context);

        for (MediaClip clip : clipManager.getClips()) {
            if (clip.getRotation() != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any nonzero zoom type counts; reportSaveEvents reports it as zoom_in.
     */
    public static boolean hasZoom(Context context) {
        MediaClipManager clipManager = MediaClipManager.getInstance(context);

        for (MediaClip clip : clipManager.getClips()) {
            if (clip.getZoomType() != 0) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasBackground(Context context) {
        MediaClipManager clipManager = MediaClipManager.getInstance(context);

        for (MediaClip clip : clipManager.getClips()) {
            // Only the first background color is compared with opaque black (0xFF000000); any
            // other color there counts.
            if (clip.getBackgroundColors()[0] != 0xFF000000) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares each clip's ratio with the output ratio and ignores differences under 0.1. With an
     * output of 1.0, a 16:9 clip (about 1.78) counts, while a clip at 1.05 does not.
     */
    public static boolean hasBlurBackground(Context context) {
        if (getFirstClipDuration(context) == -1) {
            return false;
        }

        MediaClipManager clipManager = MediaClipManager.getInstance(context);

        double ratio = clipManager.getOutputRatio();

        for (MediaClip clip : clipManager.getClips()) {
            if (Math.abs(ratio - clip.getClipRatio()) >= 0.1f) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every item from getStickerItems is cast to BorderItem, so the list must hold only BorderItem
     * instances, or a ClassCastException is thrown.
     */
    public static boolean hasAnimationSticker(Context context) {
        GraphicItemManager graphicItemManager = GraphicItemManager.getInstance(context);
        for (BaseItem item : graphicItemManager.getStickerItems()) {
            BorderItem borderItem = (BorderItem) item;
            if (borderItem.getAnimation().isAnimated()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The same cast rule applies to text items.
     */
    public static boolean hasAnimationText(Context context) {
        GraphicItemManager graphicItemManager = GraphicItemManager.getInstance(context);
        for (BaseItem item : graphicItemManager.getTextItems()) {
            BorderItem borderItem = (BorderItem) item;
            if (borderItem.getAnimation().isAnimated()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Events go out in a fixed order, and per-element events such as effects and filters can
     * repeat within one call.
     */
    public void reportSaveEvents(Context context) {
        // audio
        AudioClipManager audioClipManager = AudioClipManager.getInstance(context);

        GraphicItemManager graphicItemManager = GraphicItemManager.getInstance(context);

        MediaClipManager clipManager = MediaClipManager.getInstance(context);

        for (AudioClip audioClip : audioClipManager.getClips()) {
            switch (audioClip.clipType) {
                case 0:
                    // Type 0 audio is labelled feature when its path lies inside the app's sound
                    // directory, and local otherwise. Clip types other than 0 to 3 log nothing.
                    if (audioClip.path.contains(AppUtils.getSoundDir(context))) {
                        EventLogger2.logEvent(context, "save_audio_type", "feature");
                    } else {
                        EventLogger2.logEvent(context, "save_audio_type", "local");
                    }

                    break;

                case 1:
                    EventLogger2.logEvent(context, "save_audio_type", "effect");
                    break;

                case 3:
                    EventLogger2.logEvent(context, "save_audio_type", "extract");
                    break;

                case 2:
                    EventLogger2.logEvent(context, "save_audio_type", "record");
                    break;
            }
        }

        boolean hasEmoji = false;
        boolean hasSticker = false;
        boolean hasGif = false;
        // Each of gif, sticker and emoji is logged at most once, and the loop stops early once all
        // three have been seen. The continue after each hit means one item logs at most one type,
        // tested in the order gif, sticker, emoji.
        for (BaseItem baseItem : graphicItemManager.getItems()) {
            if (hasEmoji && hasSticker && hasGif) {
                break;
            }

            if (baseItem instanceof AnimationItem && !hasGif) {
                EventLogger2.logEvent(context, "sticker_type", "gif");
                hasGif = true;
                continue;
            }
            if (baseItem instanceof StickerItem && !hasSticker) {
                EventLogger2.logEvent(context, "sticker_type", "sticker");
                hasSticker = true;
                continue;
            }
            if (baseItem instanceof EmojiItem && !hasEmoji) {
                EventLogger2.logEvent(context, "sticker_type", "emoji");
                hasEmoji = true;
            }
        }

        FilterHelper filterHelper = FilterHelper.getInstance(context);
        // Logs one event per effect clip, so an effect used twice is logged twice.
        for (EffectClip clip : filterHelper.getEffectClips()) {
            EventLogger2.logEvent(context, "video_effect_apply", clip.effectProperty.getEffectClassName());
        }

        for (MediaClip clip : clipManager.getClips()) {
            if (!clip.getFilterProperty().isUnmodified()) {
                // The lookup path with table_ removed is sent as the filter name; a null path logs
                // nothing.
                String filterName = clip.getFilterProperty().getLookupPath();

                if (filterName != null) {
                    EventLogger2.logEvent(context, "video_filter_apply", filterName.replace("table_", ""));
                }
            }

            if (clip.getTransition().hasTransition()) {
                int transitionIndex = clip.getTransition().getIndex();
                // A transition with index 0 is not logged, even when hasTransition is true.
                if (transitionIndex != 0) {
                    EventLogger2.logEvent(context, "video_transition_apply", MediaRegistry.getTransitionName(transitionIndex));
                }
            }
        }

        int videoCount = clipManager.getVideoCount();
        int imageCount = clipManager.getImageCount();

        // A project with neither videos nor images also gets save_type_image, because the video
        // count is tested first.
        if (videoCount == 0) {
            EventLogger2.logEvent(context, "video_save_type", "save_type_image");
        } else if (imageCount == 0) {
            EventLogger2.logEvent(context, "video_save_type", "save_type_video");
        } else {
            EventLogger2.logEvent(context, "video_save_type", "save_type_merge");
        }

        if (hasSpeedChange(context)) {
            EventLogger2.logEvent(context, "video_save_feature", "speed");
        }

        if (hasFlip(context)) {
            EventLogger2.logEvent(context, "video_save_feature", "flip");
        }

        if (hasFilter(context)) {
            EventLogger2.logEvent(context, "video_save_feature", "filter");
        }

        if (hasVideoEffect(context)) {
            EventLogger2.logEvent(context, "video_save_feature", "effect");
        }

        if (hasTransition(context)) {
            EventLogger2.logEvent(context, "video_save_feature", "transition");
        }

        if (hasRotate(context)) {
            EventLogger2.logEvent(context, "video_save_feature", "rotate");
        }

        if (hasBackground(context)) {
            EventLogger2.logEvent(context, "video_save_feature", "background");
        }

        if (hasZoom(context)) {
            EventLogger2.logEvent(context, "video_save_feature", "zoom_in");
        }

        if (hasMusic(context)) {
            EventLogger2.logEvent(context, "video_save_feature", "music");
        }

        if (hasRecord(context)) {
            EventLogger2.logEvent(context, "video_save_feature", "record");
        }

        if (hasBlurBackground(context)) {
            EventLogger2.logEvent(context, "video_save_feature", "blur_bg");
        }

        if (graphicItemManager.getTextCount() > 0) {
            EventLogger2.logEvent(context, "video_save_feature", "text");

            // The animation check runs only when at least one text exists.
            if (hasAnimationText(context)) {
                EventLogger2.logEvent(context, "video_save_feature", "animation_text");
            }
        }

        if (graphicItemManager.getEmojiCount() > 0) {
            EventLogger2.logEvent(context, "video_save_feature", "emoji");

            // This check runs only when the emoji count is above zero; hasAnimationSticker itself
            // walks getStickerItems.
            if (hasAnimationSticker(context)) {
                EventLogger2.logEvent(context, "video_save_feature", "animation_sticker");
            }
        }

        // More than one clip adds merge; the exact count follows as its own event.
        if (clipManager.getClipCount() > 1) {
            EventLogger2.logEvent(context, "video_save_feature", "merge");
        }

        EventLogger2.logEvent(context, "video_save_merge_count", String.valueOf(clipManager.getClipCount()));

        // The ratio text is appended with no separator, giving values such as ratioOriginal.
        EventLogger2.logEvent(context, "video_save_feature", "ratio" + getRatioText(context));
    }
}
