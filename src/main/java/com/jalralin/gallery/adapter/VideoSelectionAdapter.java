/*
 * Pager adapter with three tabs, video, photo and all, each backed by a wall fragment class.
 * Titles and classes are two lists in the same order: position 0 pairs the upper-cased video
 * string with VideoWallFragment, 1 pairs photo with ImageWallFragment, and 2 pairs all with
 * AllWallFragment. FragmentStatePagerAdapter calls getItem for fresh instances as pages come into
 * range.
 */
package com.jalralin.gallery.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.gallery.fragments.AllWallFragment;
import com.jalralin.gallery.fragments.ImageWallFragment;
import com.jalralin.gallery.fragments.VideoWallFragment;

import java.util.Arrays;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoSelectionAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private List<String> pageTitles;
    /**
     * The page count comes from this list, so each added class needs a title at the same index in
     * pageTitles.
     */
    private List<Class<?>> pageClasses = Arrays.asList(VideoWallFragment.class, ImageWallFragment.class, AllWallFragment.class);

    public VideoSelectionAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        pageTitles = Arrays.asList(StringUtils.toUpperCaseSafe(context.getResources().getString(R.string.video)),
                StringUtils.toUpperCaseSafe(this.context.getResources().getString(R.string.photo)),
                StringUtils.toUpperCaseSafe(this.context.getResources().getString(R.string.all)));
    }

    @Override
    public int getCount() {
        return pageClasses.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Fragment.instantiate builds the page by class name through its public no-argument
        // constructor, so every page class needs one.
        return Fragment.instantiate(context, pageClasses.get(position).getName());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }
}
