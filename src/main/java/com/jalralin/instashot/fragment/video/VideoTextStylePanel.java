/*
 * Hosts the text style tabs in a TabLayout over a NoScrollViewPager. Each page is built by class
 * name from TABS through the child fragment factory and gets this panel's own arguments bundle,
 * and TITLES at the same position gives its tab label. VideoTextFragment calls selectTab to jump
 * to a page.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.jalralin.instashot.fragment.video.animation.VideoAnimationFragment;
import com.jalralin.instashot.widget.NoScrollViewPager;
import com.jalralin.mvp.presenter.VideoTextStylePresenter;
import com.jalralin.mvp.view.SilentView;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The style tabs of the text being edited: font, colour, animation (in, out and loop), border,
 * shadow, label, and opacity with alignment. Each tab gets this panel's arguments
 * ("Key.Selected.Item.Index").
 */
public class VideoTextStylePanel extends VideoMvpFragment<SilentView, VideoTextStylePresenter>
        implements SilentView {

    /**
     * TABS and TITLES are parallel arrays of seven, and position i of the pager uses both; adding
     * a tab needs an entry in each.
     */
    private static final Class<?>[] TABS = {TextFontFragment.class, TextColorFragment.class,
            VideoAnimationFragment.class, TextBorderFragment.class, TextShadowFragment.class, TextLabelFragment.class, TextAlignFragment.class};
    private static final int[] TITLES = {R.string.font, R.string.color, R.string.editor_menu_animation, R.string.border, R.string.shadow,
            R.string.label, R.string.opacity};

    TabLayout mTabLayout;
    NoScrollViewPager mViewPager;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_text_style_panel_layout;
    }

    @Override
    protected VideoTextStylePresenter onCreatePresenter(@NonNull SilentView view) {
        return new VideoTextStylePresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A limit equal to the page count keeps every tab alive once created, so switching tabs
        // never rebuilds one.
        mViewPager.setOffscreenPageLimit(TABS.length);
        // With this behaviour only the visible page is resumed; the others stop at STARTED.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = getChildFragmentManager().getFragmentFactory().instantiate(
                        mContext.getClassLoader(), TABS[position].getName());
                // Every page receives the same Bundle instance, or null when the panel has none.
                fragment.setArguments(getArguments());
                return fragment;
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        // The tab labels come from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Indices out of range, and calls before the pager exists, are ignored; the jump is not
     * animated.
     */
    public void selectTab(int index) {
        if (mViewPager != null && index >= 0 && index < TABS.length) {
            mViewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public void requestRender() {
        refresh();
    }
}
