/*
 * Shows image files as a four-column picker grid on top of BaseWallFragment and reports picks to
 * an ImagePickCallback. A tap on a thumbnail toggles the file's selection and reports it with
 * onImageCheck. A long press opens the file with onImageClick, turns grid scrolling off and sets
 * mDragging. The touch listener watches for the finger lifting or the gesture being cancelled;
 * while mDragging is set it turns scrolling back on, calls onMediaSelectionDone and clears the
 * flag. Taps and long presses are ignored while the callback is in multi-select mode.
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
import com.jalralin.mvp.presenter2.ImageWallPresenter;
import com.jalralin.mvp.view2.ImageListView;
import com.jalralin.exception.WallItemCastException;
import com.jalralin.gallery.adapter.ImageWallAdapter;
import com.jalralin.gallery.ui.SpaceItemDecoration;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.utils.EventBusUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenvafen.filepicker.callback.ImagePickCallback;
import com.zenvafen.filepicker.callback.PickCallback;
import com.zenvafen.filepicker.entity.ImageFile;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Displays a grid of image files that can be picked.
 */
public class ImageWallFragment extends BaseWallFragment<ImageFile, ImageListView, ImageWallPresenter>
        implements ImageListView {

    @Override
    protected String getTAG() {
        return "ImageWallFragment";
    }

    @Override
    protected int getWallType() {
        return 1;
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_image_wall_layout;
    }

    @Override
    protected ImageWallPresenter onCreatePresenter(@NonNull ImageListView view) {
        return new ImageWallPresenter(view);
    }

    /**
     * Returns false for null or empty data. Otherwise it counts the elements that are not
     * ImageFile, which unchecked generic code can put in the list, and rejects the whole list if
     * any are found. For example, 10 items with 2 foreign ones logs "originalSize=10 errorSize=2",
     * records a WallItemCastException with Crashlytics and returns false.
     */
    @Override
    protected boolean checkFileType(List<ImageFile> data) {
        if (data == null || data.size() == 0) {
            return false;
        }

        int originalSize = data.size();
        int errorSize = 0;
        // The loop checks every element instead of stopping at the first bad one, so the logged
        // errorSize is the full count.
        for (int i = 0; i < data.size(); i++) {
            Object item = data.get(i);
            if (!(item instanceof ImageFile)) {
                errorSize += 1;
            }
        }

        if (errorSize > 0) {
            AppLogger.logError("ImageWallFragment", "checkFileType: ImageFile originalSize=" + originalSize
                    + " errorSize=" + errorSize);
            FirebaseCrashlytics.getInstance().recordException(new WallItemCastException());
            return false;
        }
        return true;
    }

    @Override
    protected @NonNull
    <Z extends PickCallback> Class<Z> getCallbackClass() {
        // The cast goes through the raw Class type because ImagePickCallback.class cannot be cast
        // to Class<Z> directly. The cast is unchecked, so callers must ask only for a type that
        // ImagePickCallback satisfies.
        return (Class<Z>) (Class) ImagePickCallback.class;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.image_wall_list_view);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(mContext));
        mLayoutManager = new CustomGridLayoutManager(mContext, 4);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter must be set before bindToRecyclerView. The helpers that follow run only
        // after the list, layout manager and adapter fields exist.
        mAdapter = new ImageWallAdapter(mContext, mDirectoryListener, true, 9);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        setupEmptyView();
        addBottomSpace();
        disableItemAnimations();
        setupScrollListener();

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // In multi-select mode thumbnail taps do nothing here.
                if (mCallback.isMultiSelect()) {
                    return;
                }

                switch (view.getId()) {
                    case R.id.image_thumbnail:
                        if (mAdapter != null && mCallback != null) {
                            ImageFile imageFile = (ImageFile) mAdapter.getItem(position);
                            if (imageFile == null) {
                                return;
                            }

                            // isSelected is the state after the tap. Clearing a selection always
                            // goes ahead. A new selection goes ahead only when
                            // mCallback.isAllSelected() returns true.
                            final boolean isSelected = !imageFile.isSelected();
                            if (isSelected && !mCallback.isAllSelected()) {
                                return;
                            }

                            // The model is updated first and only this cell is redrawn, so the
                            // callback sees the same state that is on screen.
                            imageFile.setSelected(isSelected);
                            mAdapter.notifyItemChanged(position);
                            ((ImagePickCallback) mCallback).onImageCheck(imageFile, isSelected);
                        }
                        break;
                }
            }
        });

        mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (mAdapter == null || mCallback == null) {
                    return false;
                }
                if (mCallback.isMultiSelect()) {
                    return false;
                }

                // The sticky VisibilityFlag(false) stays on the bus for subscribers that register
                // later. VideoFileSelectionFragment.onEvent handles it by hiding its long-press
                // hint.
                if (Preferences.shouldShowLongPressHint(mContext)) {
                    VisibilityFlag videoEvent = new VisibilityFlag(false);
                    EventBusUtils.getInstance().postSticky(videoEvent);
                }

                ImageFile imageFile = (ImageFile) mAdapter.getItem(position);
                if (imageFile == null) {
                    return false;
                }
                // Scrolling stays off while the finger is held, so dragging does not move the
                // grid. mDragging tells the touch listener that a release must end the preview.
                mLayoutManager.setScrollEnabled(false);
                ((ImagePickCallback) mCallback).onImageClick(imageFile);
                mDragging = true;

                // Returning true consumes the long press, so no tap is reported for it.
                return true;
            }
        });


        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent event) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // ACTION_UP and ACTION_CANCEL both end a long-press drag. The method returns
                // false, so the grid still gets every event.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // fall through
                    case MotionEvent.ACTION_CANCEL:
                        if (mCallback != null && mDragging) {
                            mLayoutManager.setScrollEnabled(true);
                            ((ImagePickCallback) mCallback).onMediaSelectionDone();
                            mDragging = false;
                        }
                        break;
                }
                // continue normal processing
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
            }
        });
    }
}
