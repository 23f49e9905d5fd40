package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.event.UriHolder;
import com.jalralin.gallery.fragments.ImageSelectionFragment;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.fragment.common.CommonFragment;
import com.jalralin.instashot.sticker.adapter.StickerViewPagerAdapter;
import com.jalralin.mvp.presenter.VideoStickerPresenter;
import com.jalralin.mvp.view.ResultView;
import com.jalralin.utils.EventBusUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The sticker panel: emoji, GIF, image (material) and adjust tabs. An image picked in the
 * gallery (pickImage, from the image tab) becomes a sticker through applyImageSticker. Apply
 * closes the panel; Back first leaves the items' edit mode (VideoStickerBackFragment), then closes.
 */
public class VideoStickerFragment extends VideoMvpFragment<ResultView, VideoStickerPresenter>
        implements ResultView {

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_sticker_layout;
    }

    @Override
    protected VideoStickerPresenter onCreatePresenter(@NonNull ResultView view) {
        return new VideoStickerPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_sticker_apply).setOnClickListener(this);
        ViewPager pager = view.findViewById(R.id.sticker_view_pager);
        StickerViewPagerAdapter adapter = new StickerViewPagerAdapter(mActivity, getChildFragmentManager(), true);
        pager.setAdapter(adapter);
        ((TabLayout) view.findViewById(R.id.sticker_tab_layout)).setupWithViewPager(pager);
        setFullScreen(true);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(new VideoStickerBackFragment(), VideoStickerBackFragment.class.getName()).commitNow();
            // The page of the way in (Key.Add.Type: -1 is the adjust page); another type keeps the first.
            int type = getArguments() != null ? getArguments().getInt("Key.Add.Type", 0) : 0;
            for (int position = 0; position < adapter.getCount(); position++) {
                if (adapter.getFragmentType(position) == type) {
                    pager.setCurrentItem(position);
                    break;
                }
            }
        }
        if (mItemView != null) {
            // The sticker being adjusted is drawn, though the items are not interactive meanwhile.
            mItemView.setPendingItem(GraphicItemManager.getInstance(mContext).getSelectedItem());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mItemView != null) {
            mItemView.setPendingItem(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sticker_apply) {
            apply();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        CommonFragment back = (CommonFragment) getChildFragmentManager()
                .findFragmentByTag(VideoStickerBackFragment.class.getName());
        if (back == null || !back.interceptBackPressed()) {
            apply();
        }
        return true;
    }

    private void apply() {
        if (mPresenter.hasRestorableWorkspace()) {
            removeFragment(VideoStickerFragment.class);
        }
    }

    /**
     * Opens the gallery's image picker; the image it hands back is added as a sticker.
     */
    public void pickImage() {
        Bundle args = new Bundle();
        args.putBoolean("Key.Pick.Image.Action", true);
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(ImageSelectionFragment.class, args, true, true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UriHolder picked) {
        EventBus.getDefault().removeStickyEvent(picked);
        mPresenter.applyImageSticker(picked.uri);
    }

    @Override
    public void requestRender() {
        refresh();
    }

    @Override
    public void showResult() {
        refresh();
    }
}
