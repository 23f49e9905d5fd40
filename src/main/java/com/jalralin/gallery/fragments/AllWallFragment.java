/*
 * Shows every video and image in one grid wall and passes taps, long presses and selection changes
 * to a MediaPickCallback supplied by the host. The base class's presenter and EventBus handlers
 * fill the adapter. This subclass builds the RecyclerView, adapter and touch handling in
 * onViewCreated, and supplies the type check and wall type. A long press starts a drag state that
 * turns off grid scrolling until the finger lifts or the gesture is cancelled; the callback is
 * then told the selection is done.
 */
package com.jalralin.gallery.fragments;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.event.GalleryReloadEvent;
import com.jalralin.event.VisibilityFlag;
import com.jalralin.mvp.presenter2.AllWallPresenter;
import com.jalralin.mvp.view2.MixedListView;
import com.jalralin.exception.WallItemCastException;
import com.jalralin.gallery.adapter.AllWallAdapter;
import com.jalralin.gallery.ui.SpaceItemDecoration;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.utils.EventBusUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenvafen.filepicker.callback.MediaPickCallback;
import com.zenvafen.filepicker.callback.PickCallback;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class AllWallFragment extends BaseWallFragment<VideoOrImageFile, MixedListView, AllWallPresenter>
        implements MixedListView {

    @NonNull
    @Override
    protected <Z extends PickCallback> Class<Z> getCallbackClass() {
        // The base onAttach fetches the host's listener by this class. Every cast of mCallback to
        // MediaPickCallback in this file relies on that lookup having returned one.
        return (Class<Z>) MediaPickCallback.class;
    }

    /**
     * The base class posts this event as sticky after the image wall handles a new-file
     * NameCountPair with count 1, so the combined wall reloads as well.
     */
    @Subscribe
    public void onEvent(GalleryReloadEvent event) {
        mPresenter.reload();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view must be found, given its layout manager and bound to its adapter before the
        // helper calls below, since each helper reaches into mAdapter or mRecyclerView.
        mRecyclerView = view.findViewById(R.id.video_wall_list_view);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(mContext));
        // Kept in the field so the long-press handler can switch scrolling off and the touch
        // listener can switch it back on.
        mLayoutManager = new CustomGridLayoutManager(mContext, 4);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new AllWallAdapter(mContext, mDirectoryListener, true, 9);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);

        setupEmptyView();
        addBottomSpace();
        disableItemAnimations();
        setupScrollListener();

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Child taps are ignored while the callback is in multi-select mode. The base
                // setLoading passes the presenter's loading flag to setMultiSelect on this same
                // callback.
                if (mCallback.isMultiSelect()) {
                    return;
                }
                VideoOrImageFile file;
                switch (view.getId()) {
                    case R.id.image_thumbnail: {
                        if (mAdapter == null || mCallback == null)
                            return;

                        file = mAdapter.getItem(position);
                        if (file == null)
                            return;

                        // isSelect is the requested new state: tapping an unselected file asks to
                        // select it, and tapping a selected one asks to clear it. Turning a file
                        // on is refused unless the callback's isAllSelected returns true. Turning
                        // one off always goes through; for example, a selected file gives isSelect
                        // false and skips the check.
                        boolean isSelect = !file.isSelected();
                        if (isSelect && !mCallback.isAllSelected())
                            return;

                        // The flag and the row are updated first, then onMediaCheck reports the
                        // file with its new state.
                        file.setSelected(isSelect);
                        mAdapter.notifyItemChanged(position);
                        ((MediaPickCallback) mCallback).onMediaCheck(file, isSelect);
                    }
                    break;
                    case R.id.gallery_edit_view:
                        file = mAdapter.getItem(position);
                        ((MediaPickCallback) mCallback).onMediaPreview(file);
                        break;
                }
            }
        });
        mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Returning false leaves the long press unconsumed, both in multi-select mode and
                // when the row has no item.
                if (mAdapter == null || mCallback == null || mCallback.isMultiSelect())
                    return false;

                // Posts a sticky VisibilityFlag(false), the counterpart of the
                // VisibilityFlag(true) that the base scroll listener posts while the long-press
                // hint preference is still set.
                if (Preferences.shouldShowLongPressHint(mContext)) {
                    EventBusUtils.getInstance().postSticky(new VisibilityFlag(false));
                }
                VideoOrImageFile file = mAdapter.getItem(position);
                if (file == null)
                    return false;

                // Scrolling stays locked and mDragging stays true until the touch listener below
                // sees the gesture end. Returning true consumes the long press.
                mLayoutManager.setScrollEnabled(false);
                ((MediaPickCallback) mCallback).onMediaClick(file);
                mDragging = true;
                return true;
            }
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Watches touches passing through the grid only for the end of a gesture. On
                // ACTION_UP or ACTION_CANCEL after a long press, it unlocks scrolling, calls
                // onMediaSelectionDone once and clears mDragging, so later gestures do nothing
                // here.
                if (e.getAction() == MotionEvent.ACTION_UP ||
                        e.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (mCallback != null && mDragging) {
                        mLayoutManager.setScrollEnabled(true);
                        ((MediaPickCallback)mCallback).onMediaSelectionDone();
                        mDragging = false;
                    }
                }
                // Never intercepts, so item taps and scrolling reach the children and the layout
                // manager unchanged.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    protected boolean checkFileType(List<VideoOrImageFile> files) {
        // Null or empty input counts as a failed check.
        if (files == null || files.size() == 0)
            return false;
        int originalSize = files.size();
        int errorSize = 0;
        for (int i = 0; i < files.size(); i++) {
            // Counts the elements that are not VideoOrImageFile instances. A single one fails the
            // whole list: the failure is logged with both counts and recorded to Crashlytics as a
            // WallItemCastException.
            if (!(files.get(i) instanceof VideoOrImageFile)) {
                errorSize++;
            }
        }
        if (errorSize > 0) {
            AppLogger.logError("AllWallFragment", "checkFileType: VideoOrImageFile originalSize=" + originalSize + " errorSize=" + errorSize);
            FirebaseCrashlytics.getInstance().recordException(new WallItemCastException());
            return false;
        }
        return true;
    }

    @Override
    protected String getTAG() {
        return "AllWallFragment";
    }

    @Override
    protected AllWallPresenter onCreatePresenter(@NonNull MixedListView view) {
        return new AllWallPresenter(view);
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_all_wall_layout;
    }

    @Override
    protected int getWallType() {
        // Matches the case 2 branches of the base class's event switches, which act on
        // AllWallFragment. It is also the key passed to findDirectory to look up this wall's
        // directory.
        return 2;
    }
}
