/*
 * Tab pager for the sticker panel, built on an ordered list of fragment classes: emoji, an
 * optional GIF page, material and adjust. The constructor drops the GIF class when showGif is
 * false, and every method that works by position shifts to match. getItem builds pages by class
 * name through the activity's fragment factory, getPageTitle picks titles by the same position
 * rules, and getFragmentType reports a numeric kind for each page.
 */
package com.jalralin.instashot.sticker.adapter;

import android.annotation.SuppressLint;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalralin.instashot.fragment.video.VideoStickerAdjustFragment;
import com.jalralin.instashot.fragment.video.VideoStickerEmojiFragment;
import com.jalralin.instashot.fragment.video.VideoStickerGifEmptyFragment;
import com.jalralin.instashot.fragment.video.VideoStickerMaterialFragment;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class StickerViewPagerAdapter extends FragmentPagerAdapter {
    private AppCompatActivity activity;
    /**
     * The list is copied into an ArrayList because the Arrays.asList view has a fixed size, and
     * the constructor's remove would otherwise throw UnsupportedOperationException.
     */
    private List<Class> fragmentClasses = Lists.newArrayList(Arrays.asList(new Class[]{
            VideoStickerEmojiFragment.class, VideoStickerGifEmptyFragment.class,
            VideoStickerMaterialFragment.class, VideoStickerAdjustFragment.class}));
    private boolean showGif;

    @SuppressLint("WrongConstant")
    public StickerViewPagerAdapter(AppCompatActivity activity, FragmentManager fm, boolean showGif) {
        // Only the visible page's fragment is moved to the resumed state, while the other pages
        // stay capped at started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.showGif = showGif;
        if (!showGif) {
            fragmentClasses.remove(VideoStickerGifEmptyFragment.class);
        }
        this.activity = activity;
    }

    /**
     * Creates a new fragment for the position and maps its class: emoji gives 1, material 2 and
     * GIF 3, while adjust, unknown classes and out-of-range positions give -1.
     */
    public int getFragmentType(int position) {
        if(position < 0 || position >= getCount()) {
            return -1;
        }

        Fragment fragment = getItem(position);

        if (fragment instanceof VideoStickerEmojiFragment) {
            return 1;
        } else if (fragment instanceof VideoStickerGifEmptyFragment) {
            return 3;
        } else if (fragment instanceof VideoStickerMaterialFragment) {
            return 2;
        } else if (fragment instanceof VideoStickerAdjustFragment) {
            return -1;
        } else {
            return -1;
        }
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    @Override
    public Fragment getItem(int position) {
        return activity.getSupportFragmentManager().getFragmentFactory().instantiate(
                activity.getClassLoader(), fragmentClasses.get(position).getName());
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // With showGif false the list is emoji, material, adjust, so position 1 gets the sticker
        // text title and position 2 gets adjust. With showGif true, position 1 is GIF and position
        // 2 is sticker text.
        if (position == 0)
            return activity.getResources().getString(R.string.emoji);
        else if (position == 1) {
            if (showGif) {
                return activity.getResources().getString(R.string.gif);
            }
            return activity.getResources().getString(R.string.sticker_text);
        } else if (position == 2) {
            if (showGif) {
                return activity.getResources().getString(R.string.sticker_text);
            } else {
                return activity.getResources().getString(R.string.adjust);
            }
        } else
            return activity.getResources().getString(R.string.adjust);
    }
}
