/*
 * Binds a VideoTextStylePanel's tab layout and view pager fields to views found by id in the
 * source view, and nulls them again on unbind.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.widget.NoScrollViewPager;
import com.google.android.material.tabs.TabLayout;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoTextStylePanel_ViewBinding implements Unbinder {
    private VideoTextStylePanel target;

    @UiThread
    public VideoTextStylePanel_ViewBinding(VideoTextStylePanel target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type. The
        // quoted description names the field in that error.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.textTabLayout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.text_viewPager, "field 'mViewPager'", NoScrollViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoTextStylePanel target = this.target;
        // Clearing target before the fields makes a second unbind throw instead of silently
        // repeating. Nulling the panel's fields means the panel keeps no views after unbinding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mViewPager = null;
    }
}
