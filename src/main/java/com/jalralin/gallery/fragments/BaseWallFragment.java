/*
 * Provides the shared behaviour of the gallery walls: a RecyclerView grid backed by a
 * BaseWallAdapter, filled from a BaseWallPresenter, plus a PickCallback and a ThumbnailCallback
 * fetched from the host in onAttach. The presenter pushes data through showMediaList and
 * showDirectories. EventBus handlers decide from an int in each event whether this wall reacts,
 * with 0, 1 and 2 picking the video, image and combined walls. Work that needs the presenter
 * loaded or the view created is re-posted on mHandler until that holds, and onDestroy drops every
 * pending post. Subclasses must assign mRecyclerView, mLayoutManager and mAdapter in onViewCreated
 * before calling the setup helpers.
 */
package com.jalralin.gallery.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.event.DirectoryHolder;
import com.jalralin.event.EntityPosition;
import com.jalralin.event.GalleryReloadEvent;
import com.jalralin.event.GenericHolder;
import com.jalralin.event.NameCountPair;
import com.jalralin.event.OffsetHolder;
import com.jalralin.event.RowHolder;
import com.jalralin.event.StateHolder;
import com.jalralin.event.VisibilityFlag;
import com.jalralin.mvp.presenter2.BaseWallPresenter;
import com.jalralin.mvp.view2.MediaListView;
import com.jalralin.gallery.adapter.BaseWallAdapter;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.OnRecyclerItemClickListener;
import com.jalralin.utils.ViewUtils;
import com.zenvafen.filepicker.callback.PickCallback;
import com.zenvafen.filepicker.callback.ThumbnailCallback;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import videoeditor.videoeditorforyoutube.videomaker.R;
import app.gallery.GalleryFileManager;

public abstract class BaseWallFragment<M extends MediaFile, V extends MediaListView,
        P extends BaseWallPresenter<V, M>> extends CommonMvpFragment<V, P> implements MediaListView<M, P> {
    protected RecyclerView mRecyclerView;
    protected CustomGridLayoutManager mLayoutManager;
    protected OnRecyclerItemClickListener mItemTouchListener;
    protected BaseWallAdapter<M> mAdapter = null;
    /**
     * Obtained in onViewCreated, so the NameCountPair handler that uses it needs the view created
     * first.
     */
    private GalleryFileManager mRequestManager;
    /**
     * Set once the view exists; syncCallbackList waits on it.
     */
    private boolean mReady;
    private Handler mHandler = new Handler();
    /**
     * A single Runnable instance, so removeCallbacks can drop the pending poll before a new one is
     * posted.
     */
    private final Runnable mRefreshTask = this::refreshWhenLoaded;
    /**
     * Sum of vertical scroll deltas in pixels since setupScrollListener, compared against 200.
     */
    private int mScrollDistance;
    /**
     * Set by subclasses while a long-press drag is active.
     */
    protected boolean mDragging = false;
    /**
     * Counts mismatched checks in safeAddCameraFile. It is reset to 0 before each new attempt and
     * after giving up at 5.
     */
    private double mTryTime;

    /**
     * The last posted retry, kept so a new attempt replaces the pending one instead of adding to
     * it.
     */
    private BaseWallFragment<M, V, P>.SafeAddTask mRetryTask;

    @NonNull
    protected abstract <Z extends PickCallback> Class<Z> getCallbackClass();

    /**
     * Switches the adapter's empty view between its progress indicator (empty false) and its
     * empty-text message (empty true). setupEmptyView must have installed that view first.
     */
    private void updateEmptyView(boolean empty) {
        View emptyView = mAdapter.getEmptyView();

        View loadingView = emptyView.findViewById(R.id.gallery_empty_progress);
        View textView = emptyView.findViewById(R.id.gallery_empty_text);
        ViewUtils.setVisible(loadingView, !empty);
        ViewUtils.setVisible(textView, empty);
    }

    @Override
    public void setLoading(boolean loading) {
        // The loading state is passed to the callback's multi-select flag, which the subclass
        // click handlers check before acting.
        if (mCallback != null)
            mCallback.setMultiSelect(loading);
    }

    @Override
    public void showMediaList(List<M> list) {
        // A null list, or one that fails the subclass type check, leaves the adapter with an empty
        // list. The empty view and a full redraw then follow the final data.
        if (list == null) {
            mAdapter.setData(new ArrayList<>());
        } else if (checkFileType(list)) {
            mAdapter.setData(list);
        } else
            mAdapter.setData(new ArrayList<>());

        AppLogger.logError("BaseWallFragment", "updateGalleryWall: notifyDataSetChanged");
        updateEmptyView(mAdapter.getData().size() == 0);
        mAdapter.notifyDataSetChanged();
    }

    protected abstract boolean checkFileType(List<M> files);

    protected void setupEmptyView() {
        // Starts in the loading state, showing the progress view until data arrives.
        mAdapter.setEmptyView(R.layout.gallery_wall_empty_layout);
        updateEmptyView(false);
    }

    protected abstract int getWallType();

    @Override
    public void showDirectories(List<Directory<M>> list) {
        // Only the visible wall forwards the directory list to the callback.
        if (mCallback != null && getUserVisibleHint()) {
            mCallback.onSelectionChanged(list);
        }

        // This wall's directory is looked up by getWallType, and a missing or empty one shows the
        // empty text. An empty directory is passed to setNewData as null. A directory that fails
        // the type check leaves the adapter's data unchanged. Any directory found is also reported
        // through onDirectoryClick.
        int size = list.size();
        if (size > 0) {
            Directory<M> directory = mPresenter.findDirectory(getWallType());
            updateEmptyView(directory == null || directory.size() == 0);
            if (directory != null) {
                if (checkFileType(directory.getFiles())) {
                    mAdapter.setNewData(directory.size() == 0 ? null : directory.getFiles());
                } else
                    updateEmptyView(directory.size() == 0);
            }
            if (mCallback != null && directory != null) {
                mCallback.onDirectoryClick(directory);
            }
        } else {
            // An empty directory list shows the empty text and leaves the adapter untouched.
            updateEmptyView(true);
        }
    }

    protected void addBottomSpace() {
        // Appends a blank full-width footer 178 dp high after the items, so the last row can
        // scroll further up than the list end.
        View bottomSpaceView = new View(getContext());
        GridLayoutManager.LayoutParams params = new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, AppUtils.dpToPxInt(mContext, 178.0F));
        bottomSpaceView.setLayoutParams(params);
        mAdapter.addFooterView(bottomSpaceView);
    }

    protected void disableItemAnimations() {
        // Zero durations and no change animations make notifyItemChanged redraw a toggled cell in
        // place. The cast relies on the animator being a SimpleItemAnimator, as RecyclerView's
        // default animator is.
        mRecyclerView.getItemAnimator().setAddDuration(0);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Both callbacks are set in onAttach from the host and cleared in onDestroy.
     */
    protected ThumbnailCallback mDirectoryListener;
    protected PickCallback mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The subclass decides which PickCallback type is requested from the host.
        mCallback = getRegisterListener(getCallbackClass());
        mDirectoryListener = getRegisterListener(ThumbnailCallback.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops every pending poll and retry posted on mHandler, so none runs against the
        // destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);

        // Guarded by mRecyclerView because it and mAdapter are only assigned once a subclass
        // builds its view.
        if (mRecyclerView != null) {
            mRecyclerView.removeOnItemTouchListener(mItemTouchListener);
            mAdapter.clearData();
        }

        mCallback = null;
        mDirectoryListener = null;
    }

    @Subscribe
    public void onEvent(DirectoryHolder directoryEvent) {
        // The presenter switches to the chosen directory in either visibility state.
        if (getUserVisibleHint()) {
            mPresenter.selectDirectory(directoryEvent.directory);
        } else {
            mPresenter.selectDirectory(directoryEvent.directory);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRequestManager = GalleryFileManager.getInstance(mContext);
        // Set after the base setup so syncCallbackList can stop waiting.
        mReady = true;
    }

    protected void loadPresenterDirectory() {
        // Until the presenter reports loaded, the method re-posts itself every 100 ms, as a new
        // Runnable each time; all of them are removed in onDestroy. Once loaded, a null directory
        // for this wall ends the call. Otherwise the adapter takes the directory's files, or an
        // empty list if the type check fails, and the callback receives onDirectoryClick.
        if (mPresenter.isLoaded()) {
            if (mAdapter != null) {
                Directory<M> directory = mPresenter.findDirectory(getWallType());
                if (directory == null)
                    return;

                if (checkFileType(directory.getFiles())) {
                    mAdapter.setData(directory.getFiles());
                } else
                    mAdapter.setData(new ArrayList<>());
                mAdapter.notifyDataSetChanged();

                if (mCallback != null) {
                    mCallback.onDirectoryClick(directory);
                }
            }
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPresenterDirectory();
                }
            }, 100);
        }
    }

    protected void setupScrollListener() {
        mScrollDistance = 0;
        // The listener is added only if the long-press hint is due when the view is set up.
        if (Preferences.shouldShowLongPressHint(mContext)) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // dy is positive when scrolling down, so scrolling back up lowers the total.
                    // Once it reaches 200, for example 120 then 90 giving 210, each scroll event
                    // that keeps it at 200 or more posts a sticky VisibilityFlag(true) while the
                    // preference holds. The listener removes itself the first time the preference
                    // no longer holds.
                    mScrollDistance += dy;
                    if (mScrollDistance >= 200) {
                        if (Preferences.shouldShowLongPressHint(mContext)) {
                            EventBusUtils.getInstance().postSticky(new VisibilityFlag(true));
                        } else {
                            mRecyclerView.removeOnScrollListener(this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //When the fragment becomes visible to the user
        if (mCallback != null && isVisibleToUser) {
            // A null list from the presenter leaves the callback unchanged.
            List<Directory<M>> directories = mPresenter.getDirectories();
            if (directories == null)
                return;

            mCallback.onSelectionChanged(directories);
        }
    }

    /**
     * Retries until the newly added file is the first item of the adapter, then selects it.
     */
    private void safeAddCameraFile(NameCountPair event) {
        // Checks only while the presenter is loaded. An empty adapter ends the attempt at once. A
        // match between the event name and the first item's path selects that item and redraws row
        // 0, and a mismatch counts toward the limit. A presenter that is not loaded, or a null
        // first item, re-posts without counting.
        if (mPresenter.isLoaded()) {
            List<M> datas = mAdapter.getData();
            if (datas.size() == 0) {
                return;
            }

            M item = (M) datas.get(0);
            if (item != null) {
                AppLogger.logError("BaseWallFragment", event.name + '\n' + item.getPath());
                if (event.name.equals(item.getPath())) {
                    AppLogger.logError("BaseWallFragment", "safeAddCameraFile: success");
                    item.setSelected(true);
                    mAdapter.safeNotifyItemChanged(mRecyclerView, 0);
                    return;
                }
                mTryTime++;
                AppLogger.logError("BaseWallFragment", "safeAddCameraFile: tryTime" + mTryTime);
                // The first check runs immediately and each retry follows 100 ms later, so the
                // fifth mismatch comes about 400 ms after the first; it resets the counter and
                // gives up.
                if (mTryTime >= 5) {
                    mTryTime = 0;
                    return;
                }
            }
        }

        // Removing the previous task first keeps at most one retry pending.
        mHandler.removeCallbacks(mRetryTask);
        mHandler.postDelayed(mRetryTask = new SafeAddTask(event), 100);
    }

    /**
     * Carries the event so each retry compares against the same file name.
     */
    class SafeAddTask implements Runnable {
        NameCountPair event;

        SafeAddTask(NameCountPair e) {
            event = e;
        }

        @Override
        public void run() {
            safeAddCameraFile(event);
        }
    }

    @Subscribe
    public void onEvent(StateHolder event) {
        boolean val = false;
        // The value picks one wall: 0 video, 1 image, 2 all; any other value matches none. The
        // matching wall refreshes only when flag is set, but it always pushes its directories to
        // the callback.
        switch (event.value) {
            case 0:
                if (this instanceof VideoWallFragment) {
                    val = true;
                }
                break;
            case 1:
                if (this instanceof ImageWallFragment) {
                    val = true;
                }
                break;
            case 2:
                if (this instanceof AllWallFragment) {
                    val = true;
                }
                break;
        }
        if (val) {
            if (event.flag) {
                refreshWhenLoaded();
            }
            syncCallbackList();
        }
    }

    @Subscribe
    public void onEvent(OffsetHolder event) {
        boolean val = false;
        switch (event.offset) {
            case 0:
                if (this instanceof VideoWallFragment) {
                    val = true;
                }
                break;
            case 1:
                if (this instanceof ImageWallFragment) {
                    val = true;
                }
                break;
            case 2:
                if (this instanceof AllWallFragment) {
                    val = true;
                }
                break;
            // Unlike the other switches, an unlisted offset makes every wall refresh.
            default:
                val = true;
                break;
        }
        if (val) {
            refreshWhenLoaded();
        }
    }

    @Subscribe
    public void onEvent(RowHolder event) {
        // The matching wall only pushes its directories to the callback, without redrawing.
        AppLogger.logError("BaseWallFragment", "onEvent: GalleryRefreshGalleryDirectoryEvent");
        boolean val = false;
        switch (event.row) {
            case 0:
                if (this instanceof VideoWallFragment) {
                    val = true;
                }
                break;
            case 1:
                if (this instanceof ImageWallFragment) {
                    val = true;
                }
                break;
            case 2:
                if (this instanceof AllWallFragment) {
                    val = true;
                }
                break;
        }
        if (val) {
            syncCallbackList();
        }
    }

    @Subscribe
    public void onEvent(GenericHolder primaryEvent) {
        try {
            // Any exception, such as an item that is null or not a MediaFile (the erasure of M),
            // is printed and swallowed.
            M file = (M) primaryEvent.getItem();
            file.setSelected(false);
            List<M> datas = mAdapter.getData();
            // indexOf relies on equals, so the adapter's element is found even when it is a
            // different instance equal to the event item. Both are deselected before the row is
            // redrawn.
            int index = datas.indexOf(file);
            if (index >= 0) {
                datas.get(index).setSelected(false);
                mAdapter.notifyItemChanged(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(EntityPosition event) {
        boolean val = false;
        switch (event.position) {
            case 0:
                if (this instanceof VideoWallFragment) {
                    val = true;
                }
                break;
            case 1:
                if (this instanceof ImageWallFragment) {
                    val = true;
                }
                break;
            case 2:
                if (this instanceof AllWallFragment) {
                    val = true;
                }
                break;
        }
        // Refreshes only the matching wall, and only while it still has a callback.
        if (mCallback != null && val) {
            refreshWhenLoaded();
        }
    }

    /**
     * If a picture or video is added to the gallery, it needs to be reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NameCountPair event) {
        // Delivery on the main thread lets this handler touch the adapter and mHandler directly.
        // Counts 0 and 1 each set one GalleryFileManager flag, only in the video or image wall
        // respectively. Count 2 sets both flags in every wall but lets only the combined wall act.
        boolean action = false;
        switch (event.count) {
            case 0:
                if (this instanceof VideoWallFragment) {
                    action = true;
                    mRequestManager.setChanged(true);
                }
                break;
            case 1:
                if (this instanceof ImageWallFragment) {
                    action = true;
                    mRequestManager.setFinished(true);
                }
                break;
            case 2:
                mRequestManager.setChanged(true);
                mRequestManager.setFinished(true);
                if (this instanceof AllWallFragment) {
                    action = true;
                }
                break;
        }

        // The acting wall reloads through the presenter. For count 1 it also posts a sticky
        // GalleryReloadEvent, which the combined wall's subscriber answers with its own reload.
        // Then the retry counter is reset and safeAddCameraFile starts waiting for the new file at
        // the head of the list.
        if (action) {
            AppLogger.logError(getTAG(), "onEvent: GalleryAddNewFileEvent");
            mPresenter.resetAndReload();
            if (event.count == 1) {
                EventBusUtils.getInstance().postSticky(new GalleryReloadEvent());
            }

            updateEmptyView(mAdapter.getData().size() == 0);

            mTryTime = 0;
            safeAddCameraFile(event);
        } else {
            // Walls that do not act re-apply their directory once the presenter is loaded.
            loadPresenterDirectory();
        }
    }

    private void refreshWhenLoaded() {
        // Once loaded, the empty view follows the current adapter size and the whole list is
        // redrawn through safeNotifyDataSetChanged.
        if (mPresenter.isLoaded() && mAdapter != null) {
            updateEmptyView(mAdapter.getData().size() == 0);
            mAdapter.safeNotifyDataSetChanged(mRecyclerView);
        } else {
            // Polls every 33 ms until loaded, keeping a single pending poll on mHandler.
            mHandler.removeCallbacks(mRefreshTask);
            mHandler.postDelayed(mRefreshTask, 33);
        }
    }

    private void syncCallbackList() {
        // Waits for onViewCreated by re-posting every 33 ms, a new lambda each time, then sends
        // the presenter's directories to the callback unless the list is null.
        if (mReady) {
            if (mCallback != null) {
                List<Directory<M>> directories = mPresenter.getDirectories();
                if (directories == null)
                    return;

                mCallback.onSelectionChanged(directories);
            }
        } else {
            mHandler.postDelayed(() -> syncCallbackList(), 33);
        }
    }

    @Override
    protected String getTAG() {
        return "BaseWallFragment";
    }
}
