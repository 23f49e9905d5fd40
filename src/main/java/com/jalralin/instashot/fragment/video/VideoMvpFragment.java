package com.jalralin.instashot.fragment.video;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.IBaseVideoView;
import com.jalralin.utils.ToastUtils;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Base of the editing screens shown over the video editor. It finds the editor's item view (the
 * canvas with the text and sticker items) and tells the editor which of its parts stay visible
 * while the screen is open.
 * <p>
 * It also answers the common editing-view calls (mvp.view.BaseView and FragmentView) for the
 * screens that implement those contracts: messages, keyboard, redraw and full screen are done
 * here; the play button's look, the strip's time and the canvas size go to the editor activity,
 * whose parts those are; the other player, timeline and clip-list calls change nothing here, and a
 * screen that shows its own overrides them.
 */
public abstract class VideoMvpFragment<V, P extends BasePresenter<V>> extends CommonMvpFragment<V, P>
        implements View.OnClickListener {

    @Nullable
    protected ItemView mItemView;
    private boolean mFullScreen;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mActivity != null) {
            mItemView = mActivity.findViewById(R.id.item_view);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Drops the screen's unapplied edit when the editor leaves it another way than Apply.
     */
    public void cancelEditing() {
    }

    public boolean isPlayerVisible() {
        return true;
    }

    public boolean isToolbarVisible() {
        return true;
    }

    public boolean isTitleVisible() {
        return true;
    }

    public boolean isBottomBarVisible() {
        return true;
    }

    public void showToast(String text) {
        ToastUtils.showToast(mContext, text);
    }

    public void showMessage(String message) {
        ToastUtils.showToast(mContext, message);
    }

    public void hideKeyboard() {
        View view = getView();
        if (view != null && mContext != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Redraws the editor's item canvas.
     */
    public void refresh() {
        if (mItemView != null) {
            mItemView.postInvalidate();
        }
    }

    public void updateRange(int position, int count) {
        refresh();
    }

    public void dismissDialog() {
    }

    public void hideLoadingDialog() {
    }

    public void setLoading(boolean show) {
    }

    public void setLoadingVisible(boolean visible) {
    }

    /** The editor's Play, in view above the screen, takes the player's state. */
    public void setBackgroundRes(int id) {
        if (mActivity instanceof IBaseVideoView) {
            ((IBaseVideoView<?>) mActivity).setBackgroundRes(id);
        }
    }

    public void setVisibleState(boolean visible) {
    }

    public void setInteractive(boolean interactive) {
    }

    public void setEnabledState(boolean enabled) {
    }

    public void setPlayable(boolean playable) {
    }

    /**
     * Full screen: the screen takes the place of the editor's timeline and menus, and the preview
     * the room they leave, until the screen goes.
     */
    public void setFullScreen(boolean fullScreen) {
        View rows = mActivity != null ? mActivity.findViewById(R.id.edit_timeline_layout) : null;
        if (rows != null) {
            rows.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
            mFullScreen = fullScreen;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mFullScreen) {
            setFullScreen(false);
        }
    }

    public void setSelectionEnabled(boolean enabled) {
    }

    /** The canvas is the editor's: it takes the new size at once. */
    public void setCanvasSize(int width, int height) {
        if (mActivity instanceof IBaseVideoView) {
            ((IBaseVideoView<?>) mActivity).setCanvasSize(width, height);
        }
    }

    public void setTimestamp(long timestampUs) {
    }

    /** The editor's strip goes to the time in the clip. */
    public void updateItemTime(int index, long timeUs) {
        if (mActivity instanceof IBaseVideoView) {
            ((IBaseVideoView<?>) mActivity).updateItemTime(index, timeUs);
        }
    }

    public void setItemDuration(int index, long durationUs) {
    }

    public void setItemText(int index, String name) {
    }

    public void showItemName(int i, int index, String name) {
    }

    public void showItemInfo(BaseItem item) {
    }

    public void showClips(List<MediaClip> list) {
    }

    public int getCurrentIndex() {
        return -1;
    }

    public int getCurrentState() {
        return 0;
    }

    public int getRatioIndex() {
        return 0;
    }
}
