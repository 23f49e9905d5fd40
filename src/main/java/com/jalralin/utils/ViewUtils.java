/*
 * Null-tolerant helpers for views: visibility, tinting, animation start and stop, selection state
 * and text. Screen geometry helpers build pixel rectangles from screen sides cached in AppGlobals,
 * then subtract fixed toolbar (56dp) and bottom bar (48dp) heights or the system status bar
 * height. The alignment-button tinting builds on tintChildImages. Sizes given in dp pass through
 * AppUtils.dpToPxInt.
 */
package com.jalralin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;

import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.data.AppGlobals;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class ViewUtils {
    public static void setVisibility(View view, int visibility) {
        // Skips setVisibility when the value is unchanged, and ignores a null view.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }

    }

    public static void stopAnimation(AnimationDrawable drawable) {
        if (drawable != null) {
            drawable.stop();
        }
    }

    public static void setImageResourceSafe(ImageView view, @DrawableRes int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The fallback height is 25dp below API 23 and 24dp from API 23 on. It is used only when
        // the framework dimension is missing or its lookup throws.
        byte defaultHeightDp = 25;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            defaultHeightDp = 24;
        }

        try {
            // A resource id of 0 means the framework has no "status_bar_height" dimension, which
            // leads to the dp fallback.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return AppUtils.dpToPxInt(context, (float)defaultHeightDp);
    }

    public static void setImageAlphaCompat(ImageView view, int alpha) {
        if (view != null) {
            // DeviceUtils decides between the image-only alpha and the alpha of the whole view.
            if (DeviceUtils.isImageAlphaSupported()) {
                view.setImageAlpha(alpha);
            } else {
                view.setAlpha(alpha);
            }

        }
    }

    /**
     * Fixed 48dp height, used only by getAvailableRect.
     */
    private static int getBottomBarHeight(Context context) {
        return AppUtils.dpToPxInt(context, 48.0F);
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            int visibility;
            if (visible) {
                // 0 is View.VISIBLE and 8 is View.GONE, so a hidden view takes no layout space.
                visibility = 0;
            } else {
                visibility = 8;
            }

            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }

    }

    public static AnimationDrawable getAnimationDrawable(ImageView view) {
        if (view == null) {
            return null;
        } else {
            Drawable drawable = view.getDrawable();
            // Returns null when the view has no drawable or its drawable is not an
            // AnimationDrawable.
            return drawable != null && drawable instanceof AnimationDrawable ? (AnimationDrawable)drawable : null;
        }
    }

    public static int getToolbarHeight(Context context) {
        return AppUtils.dpToPxInt(context, 56.0F);
    }

    public static void setCompoundDrawableTint(TextView view, int index, int color) {
        // The index follows getCompoundDrawables order: 0 left, 1 top, 2 right, 3 bottom. Other
        // indexes throw, and the view must not be null.
        Drawable drawable = view.getCompoundDrawables()[index];
        if (drawable != null) {
            // From API 21, DrawableCompat tints directly. Earlier versions call mutate first, so
            // the color filter does not reach other users of the same drawable state.
            if (Build.VERSION.SDK_INT >= 21) {
                DrawableCompat.setTint(drawable, color);
            } else {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

        }
    }

    public static void startAnimationSafely(AnimationDrawable drawable) {
        if (drawable != null) {
            // Starting is handed to ThreadUtils.runOnMainThread, so callers on any thread may use
            // this.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    drawable.start();
                }
            });
        }
    }

    public static void startViewAnimation(View view, Animation animation) {
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    public static void animateVisibility(Context context, View view, int animRes, boolean visible) {
        try {
            // A missing animation resource throws NotFoundException. It is caught and printed, and
            // the visibility is left unchanged.
            Animation animation = AnimationUtils.loadAnimation(context, animRes);
            view.startAnimation(animation);
            // Visibility changes only in onAnimationEnd, so the view stays as it was while
            // animating. For example, visible false ends with the view GONE.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    ViewUtils.setVisible(view, visible);
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    public static void setGroupSelected(ViewGroup group, boolean selected) {
        if (group != null) {
            // Selection is applied to the group and its direct children only, not to deeper
            // descendants.
            group.setSelected(selected);
            int childCount = group.getChildCount();

            for(int i = 0; i < childCount; ++i) {
                group.getChildAt(i).setSelected(selected);
            }

        }
    }

    public static void tintChildImages(ViewGroup group, @Nullable View selectedView, int selectedColor, int normalColor) {
        if (group != null) {
            // indexOfChild returns -1 for null or a view outside the group. No child then matches,
            // so every image child gets normalColor.
            int selectedIndex = group.indexOfChild(selectedView);
            int childCount = group.getChildCount();

            for(int i = 0; i < childCount; ++i) {
                View child = group.getChildAt(i);
                boolean isSelected;
                if (i == selectedIndex) {
                    isSelected = true;
                } else {
                    isSelected = false;
                }

                // Children that are not ImageViews keep their current tint.
                if (child instanceof ImageView) {
                    ((ImageView)child).setColorFilter(isSelected ? selectedColor : normalColor);
                }
            }

        }
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void updateAlignmentButtons(ViewGroup group, Layout.Alignment alignment) {
        if (group != null) {
            int mainColor = group.getContext().getResources().getColor(R.color.app_main_color);
            if (alignment == null) {
                // With no alignment, no button is marked, and every image child is tinted the gray
                // #767473.
                tintChildImages(group, (View)null, mainColor, Color.parseColor("#767473"));
            } else {
                switch(alignment) {
                case ALIGN_CENTER:
                    // The matching button gets the main color, and the others get -1, which is the
                    // int value of opaque white.
                    tintChildImages(group, group.findViewById(R.id.btn_align_middle), mainColor, -1);
                    break;
                case ALIGN_NORMAL:
                    tintChildImages(group, group.findViewById(R.id.btn_align_left), mainColor, -1);
                    break;
                case ALIGN_OPPOSITE:
                    tintChildImages(group, group.findViewById(R.id.btn_align_right), mainColor, -1);
                    break;
                // Any other alignment leaves the current tints unchanged.
                default:
                    break;
                }
            }

        }
    }

    public static void setImageColorFilter(ImageView view, int color) {
        if (view != null) {
            view.setColorFilter(color);
        }
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static Rect getAvailableRect(Context context, boolean excludeToolbar, boolean excludeBottomBar, float extraDp) {
        // Starts from the full screen height with the status bar kept in. It then subtracts the
        // toolbar, the bottom bar and extraDp as each applies, while the width stays the full
        // short side. The result can be negative if the subtractions exceed the height.
        Rect screenRect = getScreenRect(context, true);
        int height = screenRect.height();
        int available = height;
        if (excludeToolbar) {
            available = height - getToolbarHeight(context);
        }

        height = available;
        if (excludeBottomBar) {
            height = available - getBottomBarHeight(context);
        }

        height -= AppUtils.dpToPxInt(context, extraDp);
        return new Rect(0, 0, screenRect.width(), height);
    }

    public static Rect getScreenRect(Context context, boolean includeStatusBar) {
        // Each screen side is measured once and cached in AppGlobals; 0 means it has not been
        // computed yet.
        if (AppGlobals.screenMinSize == 0) {
            AppGlobals.screenMinSize = AppUtils.getScreenShortSide(context);
        }

        if (AppGlobals.screenMaxSize == 0) {
            AppGlobals.screenMaxSize = AppUtils.getScreenLongSide(context);
        }

        // min and max give a portrait rectangle whatever the current rotation: the width is the
        // short side and the height is the long side.
        int width = Math.min(AppGlobals.screenMinSize, AppGlobals.screenMaxSize);
        int height = Math.max(AppGlobals.screenMinSize, AppGlobals.screenMaxSize);
        int statusBarHeight;
        // true keeps the status bar in the height; false subtracts getStatusBarHeight.
        if (includeStatusBar) {
            statusBarHeight = 0;
        } else {
            statusBarHeight = getStatusBarHeight(context);
        }

        height -= statusBarHeight;
        return new Rect(0, 0, width, height);
    }

    public static Rect getAspectFitRect(Rect rect, float ratio) {
        Rect result = new Rect();
        // The ratio is width over height, and the result sits at the origin, truncated to whole
        // pixels. For example, a 1080x1920 rect has ratio 0.5625: ratio 1.0 is wider, so the
        // result is 1080x1080, while ratio 0.5 gives a width of 960 and 960x1920.
        float rectRatio = (float)rect.width() / (float)rect.height();
        int width = rect.width();
        int height = rect.height();
        if (ratio > rectRatio) {
            height = (int)((float)rect.width() / ratio);
        } else {
            width = (int)((float)rect.height() * ratio);
        }

        result.set(0, 0, width, height);
        return result;
    }

    public static Typeface getRobotoMediumTypeface(Context context) {
        // The font is looked up by asset file name through FontCache.
        return FontCache.getTypeface(context, "Roboto-Medium.ttf");
    }

    public static void tintDrawable(Drawable drawable, @ColorInt int color) {
        if (drawable != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                DrawableCompat.setTint(drawable, color);
            } else {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

        }
    }

    public static void setTextIfNotEmpty(TextView view, String text) {
        // Null or empty text is ignored, so the view keeps whatever text it already had.
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    public static void setSpannableTextIfNotEmpty(TextView view, SpannableString text) {
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    public static void setAutoSizeText(TextView view, int minSize, int maxSize) {
        // Type 1 is uniform auto-sizing. The sizes then range from minSize to maxSize in steps of
        // 1, and unit 2 is TypedValue.COMPLEX_UNIT_SP, so they are in sp.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(view, 1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, minSize, maxSize, 1, 2);
    }
}
