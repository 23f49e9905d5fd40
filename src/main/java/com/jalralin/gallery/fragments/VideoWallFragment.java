/*
 * Shows video files in a grid inside a RecyclerView and turns taps and long presses on grid cells
 * into calls on a VideoPickCallback. Tapping the edit control opens a video, and tapping the
 * thumbnail toggles its selection. A long press starts a preview and locks scrolling until the
 * finger lifts or the gesture is cancelled, and then selection is reported done. The long-press
 * listener sets the shared mDragging flag and the touch interceptor clears it, so the two must
 * stay paired. checkFileType accepts a loaded list only when every entry is a VideoFile.
 */
package com.jalralin.gallery.fragments;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.event.VisibilityFlag;
import com.jalralin.mvp.presenter2.VideoWallPresenter;
import com.jalralin.mvp.view2.VideoListView;
import com.jalralin.exception.WallItemCastException;
import com.jalralin.gallery.adapter.VideoWallAdapter;
import com.jalralin.gallery.ui.SpaceItemDecoration;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.utils.EventBusUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenvafen.filepicker.callback.PickCallback;
import com.zenvafen.filepicker.callback.VideoPickCallback;
import com.zenvafen.filepicker.entity.VideoFile;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoWallFragment extends BaseWallFragment<VideoFile, VideoListView, VideoWallPresenter> implements VideoListView {
    @Override
    @NonNull
    protected <Z extends PickCallback> Class<Z> getCallbackClass() {
        // The cast goes through the raw Class type because Class<VideoPickCallback> cannot be cast
        // to Class<Z> directly; the result is an unchecked conversion.
        return (Class<Z>) (Class) VideoPickCallback.class;
    }

    @Override
    protected String getTAG() {
        return "VideoWallFragment";
    }

    @Override
    protected int getWallType() {
        return 0;
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_wall_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The list is set up only after super.onViewCreated. The recycler view is found here by id
        // rather than through a binding.
        this.mRecyclerView = (RecyclerView) view.findViewById(R.id.video_wall_list_view);
        this.mRecyclerView.addItemDecoration(new SpaceItemDecoration(this.mContext));
        // The layout manager is kept in a field because the long-press and touch handlers below
        // switch its scrolling off and back on.
        this.mLayoutManager = new CustomGridLayoutManager(this.mContext, 4);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        this.mAdapter = new VideoWallAdapter(this.mContext, this.mDirectoryListener, true, 9);
        this.mRecyclerView.setAdapter(this.mAdapter);
        // Ties the adapter to this RecyclerView after it is set as its adapter. The helper calls
        // that follow run once both are attached.
        this.mAdapter.bindToRecyclerView(this.mRecyclerView);
        setupEmptyView();
        addBottomSpace();
        disableItemAnimations();
        setupScrollListener();
        this.mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Taps do nothing while the callback reports multi-select. A tap on the edit view
                // goes straight to onVideoClick, a tap on the thumbnail toggles selection, and
                // taps on any other child view are ignored.
                if (!VideoWallFragment.this.mCallback.isMultiSelect()) {
                    int id = view.getId();
                    if (id != R.id.gallery_edit_view) {
                        if (id == R.id.image_thumbnail && VideoWallFragment.this.mAdapter != null && VideoWallFragment.this.mCallback != null) {
                            VideoFile videoFile = (VideoFile) VideoWallFragment.this.mAdapter.getItem(position);
                            if (videoFile == null) {
                                return;
                            }
                            // Worked case: an unselected item gives selected = true, which is
                            // applied only when isAllSelected() returns true. A selected item
                            // gives false and is always cleared. When applied, the item is
                            // updated, its row is redrawn and the callback hears the new state;
                            // otherwise nothing changes.
                            boolean selected = !videoFile.isSelected();
                            if (!selected || VideoWallFragment.this.mCallback.isAllSelected()) {
                                videoFile.setSelected(selected);
                                VideoWallFragment.this.mAdapter.notifyItemChanged(position);
                                ((VideoPickCallback) VideoWallFragment.this.mCallback).onVideoCheck(videoFile, selected);
                            }
                        }
                        return;
                    }
                    ((VideoPickCallback) VideoWallFragment.this.mCallback).onVideoClick((VideoFile) VideoWallFragment.this.mAdapter.getItem(position));
                }
            }
        });
        this.mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (VideoWallFragment.this.mAdapter == null || VideoWallFragment.this.mCallback == null || VideoWallFragment.this.mCallback.isMultiSelect()) {
                    return false;
                }
                // The hint event is posted before the item lookup, so it goes out even when the
                // position has no item.
                if (Preferences.shouldShowLongPressHint(VideoWallFragment.this.mContext)) {
                    EventBusUtils.getInstance().post(new VisibilityFlag(false));
                }
                VideoFile videoFile = (VideoFile) VideoWallFragment.this.mAdapter.getItem(position);
                if (videoFile == null) {
                    return false;
                }
                // Scrolling is locked so that finger movement during the preview does not scroll
                // the grid. Setting mDragging tells the interceptor below to undo this on release.
                VideoWallFragment.this.mLayoutManager.setScrollEnabled(false);
                ((VideoPickCallback) VideoWallFragment.this.mCallback).onVideoPreview(videoFile);
                VideoWallFragment.this.mDragging = true;
                return true;
            }
        });
        this.mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // Action values 1 and 3 are MotionEvent.ACTION_UP and ACTION_CANCEL. When the
                // long-press gesture ends either way, scrolling is restored and
                // onMediaSelectionDone is sent once. The flag is then cleared, so later releases
                // without a long press are ignored.
                if ((action == 1 || action == 3) && VideoWallFragment.this.mCallback != null && VideoWallFragment.this.mDragging) {
                    VideoWallFragment.this.mLayoutManager.setScrollEnabled(true);
                    ((VideoPickCallback) VideoWallFragment.this.mCallback).onMediaSelectionDone();
                    VideoWallFragment.this.mDragging = false;
                }
                // Returning false never takes over the gesture, so the RecyclerView keeps handling
                // scrolls and clicks as usual.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    @Override
    protected boolean checkFileType(List<VideoFile> list) {
        // A null or empty list counts as invalid.
        if (list == null || list.size() == 0) {
            return false;
        }
        int size = list.size();
        // Count entries that are not VideoFile instances (including null entries)
        int errorSize = 0;
        for (int i = 0; i < list.size(); i++) {
            if (!(list.get(i) instanceof VideoFile)) {
                errorSize++;
            }
        }
        // Example: a list of five items with two non-VideoFile entries logs originalSize=5
        // errorSize=2, records a WallItemCastException and returns false. A list whose entries are
        // all VideoFile returns true.
        if (errorSize <= 0) {
            return true;
        }
        AppLogger.logError("VideoWallFragment", "checkFileType: VideoFile originalSize=" + size + " errorSize=" + errorSize);
        FirebaseCrashlytics.getInstance().recordException(new WallItemCastException());
        return false;
    }

    @Override
    protected VideoWallPresenter onCreatePresenter(@NonNull VideoListView videoListView) {
        // The presenter is given the view passed in by the base class, which is this fragment as a
        // VideoListView.
        return new VideoWallPresenter(videoListView);
    }
}
