/*
 * Adds chainable setters to the quick adapter view holder for image tinting, sizes, backgrounds,
 * compound drawables, text and child views, each finding the view by id through getView. Every
 * setter returns the holder so calls can be chained in convert. setScaleType is the exception: its
 * BaseViewHolder return type limits what can follow it. The casts assume the id names a view of
 * the expected widget type and throw ClassCastException otherwise. Only some setters check for a
 * missing view.
 */
package com.jalralin.instashot.adapter.base;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalralin.utils.AppUtils;
import com.chad.library.adapter.base.BaseViewHolder;

public class XBaseViewHolder extends BaseViewHolder {
    public XBaseViewHolder(View view) {
        super(view);
    }

    public XBaseViewHolder setColorFilter(@IdRes int viewId, ColorFilter colorFilter) {
        ((ImageView) getView(viewId)).setColorFilter(colorFilter);
        return this;
    }

    public XBaseViewHolder setColorFilterColor(@IdRes int viewId, @ColorInt int colorFilter) {
        ((ImageView) getView(viewId)).setColorFilter(colorFilter);
        return this;
    }

    public XBaseViewHolder setCompoundDrawablePadding(int viewId, int padding) {
        ((TextView) getView(viewId)).setCompoundDrawablePadding(padding);
        return this;
    }

    public XBaseViewHolder setViewHeight(int viewId, int height) {
        View view = getView(viewId);
        if (view != null) {
            // Edits the existing LayoutParams without calling requestLayout, so the new height
            // takes effect when a layout pass follows, as it does during binding.
            view.getLayoutParams().height = height;
        }
        return this;
    }

    public XBaseViewHolder setViewWidth(int viewId, int width) {
        View view = getView(viewId);
        if (view != null) {
            view.getLayoutParams().width = width;
        }
        return this;
    }

    /**
     * Returns BaseViewHolder, so calls chained after it reach only base class setters.
     */
    public BaseViewHolder setScaleType(@IdRes int viewId, ImageView.ScaleType scaleType) {
        ((ImageView) getView(viewId)).setScaleType(scaleType);
        return this;
    }

    public XBaseViewHolder setBackgroundRes(@IdRes int viewId, @DrawableRes int backgroundRes) {
        View view = getView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public XBaseViewHolder setSelectedState(int viewId, boolean selected) {
        View view = getView(viewId);
        if (view != null) {
            view.setSelected(selected);
        }
        return this;
    }

    /**
     * Sets the left, top, right and bottom compound drawables of the TextView with the given resource ids.
     * Each resource should refer to a Drawable object, or use 0 to remove the Drawable.
     */
    public XBaseViewHolder setCompoundDrawablesRes(int viewId, @DrawableRes int leftResId,
                                                   @DrawableRes int topResId, @DrawableRes int rightResId, @DrawableRes int bottomResId) {
        TextView traget = getView(viewId);
        if (traget != null) {
            traget.setCompoundDrawablesWithIntrinsicBounds(leftResId, topResId, rightResId, bottomResId);
        }
        return this;
    }

    @SuppressWarnings("all")
    public XBaseViewHolder setCompoundDrawableTint(int viewId, int index, @ColorInt int color) {
        TextView target = getView(viewId);
        // The index follows getCompoundDrawables order: 0 left, 1 top, 2 right, 3 bottom. Any
        // other value throws ArrayIndexOutOfBoundsException.
        Drawable drawable = target.getCompoundDrawables()[index];
        if(drawable != null) {
            // From Lollipop on, tinting goes through DrawableCompat. Older versions mutate the
            // drawable first so the SRC_IN filter recolors only this instance while keeping its
            // alpha shape.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(drawable, color);
            } else {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        return this;
    }

    public XBaseViewHolder setTextRes(int viewId, @StringRes int stringResourceId, boolean upperCase) {
        TextView textView = getView(viewId);
        textView.setText(stringResourceId);
        // Applied after setText so the upper-casing acts on the newly set string.
        if(upperCase) {
            AppUtils.setUpperCaseText(textView, textView.getContext());
        }
        return this;
    }

    public XBaseViewHolder setTextSize(int viewId, float newSize) {
        ((TextView)getView(viewId)).setTextSize(newSize);
        return this;
    }

    public XBaseViewHolder removeAllChildViews(int viewId) {
        ViewGroup viewGroup = (ViewGroup) getView(viewId);
        // Holders are reused, so clear the group before addChildView, or children from an earlier
        // bind remain.
        viewGroup.removeAllViews();
        return this;
    }

    public XBaseViewHolder addChildView(int viewId, View childView) {
        ViewGroup viewGroup = (ViewGroup) getView(viewId);
        // The child must not already have a parent, or addView throws IllegalStateException.
        viewGroup.addView(childView);
        return this;
    }

    public XBaseViewHolder setEllipsize(int viewId, TextUtils.TruncateAt ellipsize) {
        TextView view = (TextView)getView(viewId);
        // A missing view is skipped.
        if(view != null) {
            view.setEllipsize(ellipsize);
        }
        return this;
    }

    public XBaseViewHolder setImageUri(int viewId, @Nullable Uri uri) {
        ImageView imageView = (ImageView) getView(viewId);
        imageView.setImageURI(uri);
        return this;
    }

    public XBaseViewHolder setMovementMethod(int viewId, MovementMethod movementMethod) {
        TextView textView = (TextView) getView(viewId);
        textView.setMovementMethod(movementMethod);
        return this;
    }

}
