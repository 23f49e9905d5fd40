/*
 * Lists the videos of one device folder in a four-column grid so one video can be chosen and
 * passed to VideoSelectionPresenter2 for audio extraction. The presenter hands folders to
 * showItems, which fills DirectoryListLayout and opens the last used folder; picking another
 * folder goes through onDirectorySelected. A tap toggles the single selected file and recolours
 * the extract button. A long press hands the file to the presenter with scrolling off, and lifting
 * the finger closes the preview. showFile places GalleryPreviewFragment over the screen, and the
 * system picker, opened with request code 7, returns through onActivityResult.
 */
package com.jalralin.gallery.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.OnRecyclerItemClickListener;
import com.jalralin.event.VisibilityFlag;
import com.jalralin.mvp.presenter2.VideoSelectionPresenter2;
import com.jalralin.mvp.view2.PhotoPickView;
import com.jalralin.gallery.adapter.VideoFileAdapter;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.gallery.ui.DirectoryListLayout;
import com.jalralin.gallery.ui.SpaceItemDecoration;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.SupportedFormats;
import com.jalralin.instashot.fragment.GalleryErrorFragment;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.utils.ActionThrottle;
import com.jalralin.utils.ViewUtils;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.VideoThumbnailCache;
import com.jalralin.utils.IntentUtils;
import com.jalralin.utils.ReportLog;
import com.zenvafen.filepicker.callback.ThumbnailCallback;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import extra.display.support.DisplayResultSource;
import extra.display.support.DisplaySupport;
import app.gallery.GalleryFileManager;
import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoFileSelectionFragment extends CommonMvpFragment<PhotoPickView, VideoSelectionPresenter2>
        implements PhotoPickView, ThumbnailCallback,
        DirectoryListLayout.DirectoryListener, View.OnClickListener {

    /**
     * These views are bound from the inflated layout. onPause and onDestroy check
     * mDirectoryListLayout for null before using it.
     */
    @BindView(R.id.directory_list)
    DirectoryListLayout mDirectoryListLayout;
    @BindView(R.id.video_gallery_toolbar_layout)
    View mToolbarLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.gallery_long_press_hint)
    View mGalleryLongPressHint;
    @BindView(R.id.selectedFolderTextView)
    AppCompatTextView mSelectedFolderTextView;
    @BindView(R.id.wallBackImageView)
    AppCompatImageView mWallBackImageView;
    @BindView(R.id.moreWallImageView)
    AppCompatImageView mMoreWallImageView;
    @BindView(R.id.cameraImageView)
    AppCompatImageView mCameraImageView;
    @BindView(R.id.text_extract_audio)
    TextView mExtractAudio;

    /**
     * The adapter holds the current selection through getSelectedFile. Click handling, load-error
     * handling and the extract button all read it.
     */
    private VideoFileAdapter adapter;

    /**
     * Created in onViewCreated, throttled in onPause and onResume, then cleared and set to null in
     * onDestroy. After that, loadThumbnail does nothing.
     */
    private FetcherWrapper fetcherWrapper;

    /**
     * Survives recreation as a path string stored under "mUriFromLocalCreated".
     */
    private Uri selectedUri;

    protected void openPicker(int action) {
        boolean selected = false;
        ReportLog.appendLog("selectFromGallery");
        String[] category;
        if (action == 5) {
            category = new String[] {"image/*"};
        } else if (action == 7) {
            category = new String[] {"video/*"};
        } else {
            category = new String[] {"image/*", "video/*"};
        }
        try {
            Intent pickIntent = IntentUtils.createPickIntent(TextUtils.join(",", category));
            startActivityForResult(pickIntent, action);
            selected = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // selected becomes true only when startActivityForResult returns normally. Any exception
        // while building or starting the pick intent falls back to the ACTION_GET_CONTENT picker.
        if (!selected) {
            try {
                startGetContentPicker(action);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void startGetContentPicker(int action) {
        ReportLog.appendLog("selectFromGallery");
        String mimeType;
        if (action == 5) {
            mimeType = "image/*";
        } else if (action == 7) {
            mimeType = "video/*";
        } else {
            // Uses the same mapping as openPicker, but the combined filter lists video first.
            mimeType = "video/*,image/*";
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        // Without this check, startActivityForResult would throw ActivityNotFoundException when no
        // app can handle GET_CONTENT. In that case AppGlobals.fileSource is reset to None instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, action);
        } else {
            AppGlobals.fileSource = AppGlobals.FileSource.None;
        }
    }

    /**
     * Bound to the thread that constructs the fragment. onDestroy drops every pending callback and
     * message on it.
     */
    private Handler handler = new Handler();

    private View createEmptyView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent because the adapter attaches it as its empty view.
        // updateEmptyState later toggles its progress and text children.
        return inflater.inflate(R.layout.gallery_wall_empty_layout, null);
    }

    private void updateFolderArrow(boolean expand) {
        Drawable drawable = mContext.getResources().
                getDrawable(expand ? R.drawable.sign_less : R.drawable.sign_more);
        drawable.setColorFilter(0xFF808080, PorterDuff.Mode.SRC_ATOP);
        mSelectedFolderTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_file_selection_layout;
    }

    public boolean isAdProgressShowing() {
        // This is the same activity-level view that setEmptyState toggles.
        View frameLayout = mActivity.findViewById(R.id.watch_ad_progressbar_layout);
        return ViewUtils.isVisible(frameLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logError("VideoFileSelectionFragment", "onActivityResult: resultCode=" + resultCode);
        // A successful result without an Intent cannot be used. Request 5 shows the image hint,
        // and requests 7 and 11 show the video hint.
        if ((requestCode == 5 || requestCode == 7 || requestCode == 11)
                && (resultCode == Activity.RESULT_OK && data == null)) {
            int hintId = requestCode == 5 ? R.string.open_image_failed_hint : R.string.open_video_failed_hint;
            AppUtils.showToast(mContext, getResources().getString(hintId));
            return;
        }

        // Only video picks (code 7) that carry a URI go on to the format check and extraction.
        if (requestCode == 7 &&
                data != null && data.getData() != null) {
            boolean notSupport = true;
            Uri uri = data.getData();
            String path = AppUtils.getPathFromUri(mContext, uri);
            if (path != null) {
                notSupport = false;
                for (String format : SupportedFormats.EXTENSIONS) {
                    if (format.equalsIgnoreCase(AppUtils.getFileExtension(path))) {
                        notSupport = true;
                    }
                }
            }

            if (notSupport) {
                AppUtils.showToast(mContext, getLocalizedResources().getString(R.string.file_not_support));
                return;
            }

            // The picked URI goes straight to the presenter, and the grid selection is left
            // unchanged.
            mPresenter.extractAudioFromUri(uri);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The value is written before super so it is part of the saved bundle. onViewStateRestored
        // reads it back.
        outState.putString("mUriFromLocalCreated", AppUtils.getUriPath(selectedUri));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is null on first creation, and selectedUri keeps its default then.
        if (savedInstanceState == null) {
            return;
        }

        String uriPath = savedInstanceState.getString("mUriFromLocalCreated");
        selectedUri = AppUtils.fileToUri(uriPath);
    }

    @Override
    public void onDestroy() {
        // Order of teardown: drop pending handler work, clear and null the fetcher so late
        // thumbnail requests are skipped, release the shared thumbnail cache and the folder list,
        // and only then call super.
        handler.removeCallbacksAndMessages(null);
        if (fetcherWrapper != null) {
            fetcherWrapper.clearMemoryCache();
            fetcherWrapper = null;
        }
        VideoThumbnailCache.getInstance().release();
        if (mDirectoryListLayout != null) {
            mDirectoryListLayout.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        AppLogger.logError("VideoFileSelectionFragment", "onResume: ");
        super.onResume();
        // Undoes setExitTasksEarly(true) from onPause, so thumbnail loading runs again.
        if (fetcherWrapper != null) {
            fetcherWrapper.setExitTasksEarly(false);
        }
    }

    @Override
    public void onPause() {
        if (fetcherWrapper != null) {
            // Stops in-flight fetch tasks early and stops the folder list's scroll. Work is
            // unpaused first so paused tasks can reach the early exit.
            fetcherWrapper.setPauseWork(false);
            fetcherWrapper.setExitTasksEarly(true);
        }

        if (mDirectoryListLayout != null) {
            mDirectoryListLayout.stopScroll();
        }

        // Removes any open preview so it does not stay over the grid when the user returns.
        if (isShowFragment(GalleryPreviewFragment.class)) {
            removeFragment(GalleryPreviewFragment.class);
        }
        super.onPause();
    }

    @Override
    public void onResult(DisplayResultSource.DisplayResult result) {
        super.onResult(result);
        DisplaySupport.applyResult(getView(), result);
    }

    @Override
    public boolean interceptBackPressed() {
        // Back is always consumed. It is ignored while the ad progress overlay shows, closes the
        // folder list if open, and otherwise removes this fragment.
        if (isAdProgressShowing()) {
            return true;
        }

        if (ViewUtils.isVisible(mDirectoryListLayout)) {
            mDirectoryListLayout.hide();
            return true;
        }
        removeFragment(VideoFileSelectionFragment.class);
        return true;
    }

    @Override
    public void onHidden() {
        // DirectoryListener callback for the list hiding. It pairs with updateFolderArrow(true) in
        // onClick to keep the arrow in step.
        updateFolderArrow(false);
    }

    /**
     * Set by a long press and cleared on the next touch-up. It makes sure scrolling and the
     * preview are restored once per long press.
     */
    private boolean isLongPressing;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fetcherWrapper = new FetcherWrapper(mContext);
        mDirectoryListLayout.setDirectoryListener(this);

        adapter = new VideoFileAdapter(mContext, this, true, 9);
        adapter.setEmptyView(createEmptyView());
        // Shows the progress spinner, not the empty text, while folders are loading.
        updateEmptyState(false);

        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(mContext, 4);
        mRecyclerView.setLayoutManager(layoutManager);
        // Adds 80 dp of padding at the bottom of the grid.
        mRecyclerView.setPadding(0, 0, 0, DimensionUtils.dpToPx(mContext, 80f));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(mContext));
        mRecyclerView.setAdapter(adapter);
        updateExtractButton(false);

        new OnRecyclerItemClickListener(mRecyclerView) {

            @Override
            public void onItemLongPress(MotionEvent e, RecyclerView.ViewHolder vh, int position) {
                // Guards against a long press on the empty view when there is no data.
                if (adapter.getData().isEmpty()) return;
                // Scrolling is switched off so moving the held finger does not scroll the grid.
                // The position indexes adapter data directly.
                isLongPressing = true;
                layoutManager.setScrollEnabled(false);
                MediaFile file = (MediaFile) adapter.getData().get(position);
                mPresenter.onFileClicked(file);
                updateLongPressHint(false);
            }

            @Override
            public void onTouchUp(MotionEvent event) {
                // Ignores touch-ups that did not end a long press.
                if (isLongPressing) {
                    isLongPressing = false;
                    layoutManager.setScrollEnabled(true);
                    mPresenter.closePreview();
                }
            }

            @Override
            public void onItemClick(MotionEvent e, RecyclerView.ViewHolder vh, int position) {
                // When the default throttle's allowActionC returns true, the tap is dropped.
                if (ActionThrottle.getDefaultInstance().allowActionC()) {
                    return;
                }

                VideoFile item = (VideoFile) adapter.getItem(position);
                if (item == null) {
                    return;
                }

                // The previous selection is reported to onFileSelectedFast before the new state is
                // applied.
                VideoFile oldFile = adapter.getSelectedFile();
                if (oldFile != null) {
                    mPresenter.onFileSelectedFast(oldFile);
                }

                // The toggle always records the tapped item in the adapter. The presenter's
                // onFileSelected is called only when the item becomes selected. For example,
                // tapping an unselected video calls onFileSelected, and tapping it again only
                // clears its flag.
                boolean selected = !item.isSelected();
                adapter.setSelectedFile(item);
                item.setSelected(selected);
                if (selected) {
                    mPresenter.onFileSelected(item);
                }
                // Redraws the whole list, since the previously selected cell can change too. The
                // button colour then follows whatever the adapter reports as selected.
                adapter.notifyDataSetChanged();
                updateExtractButton(adapter.getSelectedFile() != null);
            }
        };

        // The camera button is hidden, but it still gets the shared click listener.
        ViewUtils.setVisible(mCameraImageView, false);
        ViewUtils.setClickListener(mSelectedFolderTextView, this);
        ViewUtils.setClickListener(mToolbarLayout, this);
        ViewUtils.setClickListener(mWallBackImageView, this);
        ViewUtils.setClickListener(mMoreWallImageView, this);
        ViewUtils.setClickListener(mCameraImageView, this);
        ViewUtils.setClickListener(mGalleryLongPressHint, this);
        ViewUtils.setClickListener(mExtractAudio, this);

        updateFolderArrow(false);
        EventLogger2.logEvent(mContext, "audio_convert", "convert_show");
    }

    /**
     * true gives the highlighted drawable with white text; false gives the muted drawable with
     * gray text.
     */
    public void updateExtractButton(boolean isSelectVideo) {
        mExtractAudio.setBackgroundResource(isSelectVideo ? R.drawable.bg_fe5722_with_4dp_corners : R.drawable.bg_dadada_with_4dp_corners);
        mExtractAudio.setTextColor(isSelectVideo ? Color.WHITE : 0xFF6C6C6C);
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void onDirectorySelected(Directory directory) {
        // Saves the folder path so showItems can reopen it next time. updateEmptyState(true) makes
        // an empty folder show the empty text rather than the spinner.
        Preferences.setLastDirectoryPath(mContext, directory.getPath());
        mSelectedFolderTextView.setText(directory.getName());
        GalleryFileManager.getInstance(mContext).setCurrentDirectory(directory);
        updateEmptyState(true);
        adapter.setNewData(directory.getFiles());
    }

    @Override
    public void showItems(List list) {
        // A null list is ignored. An empty list still reaches the folder picker, but no folder
        // gets opened.
        if (list == null) {
            return;
        }

        mDirectoryListLayout.setData(list);
        if (list.size() == 0) {
            return;
        }

        // Looks for the folder whose path matches the saved one and falls back to the first
        // folder. For example, if the saved path is not in the list, index 0 is shown.
        Directory selectedDir = null;
        String directoryPath = Preferences.getLastDirectoryPath(mContext);
        if (!TextUtils.isEmpty(directoryPath)) {
            Iterator<Directory> iterator = list.iterator();
            while (iterator.hasNext()) {
                Directory directory = iterator.next();
                if (directory.getPath().equals(directoryPath)) {
                    selectedDir = directory;
                    break;
                }
            }
        }
        if (selectedDir == null) {
            selectedDir = (Directory) list.get(0);
        }

        List<VideoFile> mediaFiles = selectedDir.getFiles();
        // For an empty folder only the empty text is switched on; the label and grid keep their
        // earlier content.
        if (mediaFiles.size() == 0) {
            updateEmptyState(true);
        } else {
            mSelectedFolderTextView.setText(selectedDir.getName());
            adapter.setNewData(mediaFiles);
        }
    }

    @Override
    protected VideoSelectionPresenter2 onCreatePresenter(@NonNull PhotoPickView view) {
        return new VideoSelectionPresenter2(view);
    }

    @Override
    public void loadThumbnail(MediaFile mediaFile, ImageView imageView, int width, int height) {
        // Becomes a no-op once onDestroy has set fetcherWrapper to null.
        if (fetcherWrapper != null) {
            fetcherWrapper.loadThumbnail(mediaFile, imageView, width, height);
        }
    }

    @Override
    public void setEmptyState(boolean updateEmpty) {
        View progressBarLayout = mActivity.findViewById(R.id.watch_ad_progressbar_layout);
        // Toggles the activity's watch_ad_progressbar_layout, the same view that
        // isAdProgressShowing checks.
        ViewUtils.setVisible(progressBarLayout, updateEmpty);
    }

    public void showLoadError(int code, String path) {
        try {
            // If the failing path is the selected file, the selection is cleared through the
            // presenter and adapter, and the extract button is reset to its idle look.
            if (adapter.getSelectedFile() != null && path.equals(adapter.getSelectedFile().getPath())) {
                mPresenter.onFileSelectedFast(adapter.getSelectedFile());
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                updateExtractButton(false);
            }

            // The dialog is shown only while the fragment is active and no error dialog is already
            // up, so errors do not stack. It gets the path, a false type flag and the code, and
            // targets this fragment with request 24579.
            if (isActive() && !isShowFragment(GalleryErrorFragment.class)) {
                GalleryErrorFragment fragment = new GalleryErrorFragment();
                BundleBuilder builder = BundleBuilder.create();
                builder.putString("Key.Gallery.Error.Url", path);
                builder.putBoolean("Key.Gallery.Error.Type", false);
                builder.putInt("Key.Gallery.Error.Code", code);
                fragment.setArguments(builder.build());
                fragment.setTargetFragment(this, 24579);
                fragment.show(mActivity.getSupportFragmentManager(), GalleryErrorFragment.class.getName());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void showPhotoUri(Uri uri) {
        // Reports the URI's path as a load error with code 4106.
        showLoadError(4106, uri.getPath());
    }

    @Override
    public void showFile(MediaFile mediaFile) {
        // An open preview blocks a second one.
        if (isShowFragment(GalleryPreviewFragment.class)) {
            return;
        }

        try {
            // Stops the presenter's pending examination before the preview opens. The file path is
            // passed as a URI under "Key.Selected.Uri".
            mPresenter.forceCancelExamine();
            BundleBuilder builder = BundleBuilder.create();
            builder.putParcelable("Key.Selected.Uri", AppUtils.fileToUri(mediaFile.getPath()));
            Bundle bundle = builder.build();
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.full_screen_layout, Fragment.instantiate(mContext, GalleryPreviewFragment.class.getName(), bundle),
                            GalleryPreviewFragment.class.getName())
                    .addToBackStack(GalleryPreviewFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped when the 500 ms throttle's allowActionC returns true.
        if (ActionThrottle.getInstance(500).allowActionC()) {
            return;
        }

        switch (view.getId()) {
            case R.id.video_gallery_toolbar_layout:
                if (mDirectoryListLayout.isShowing()) {
                    mDirectoryListLayout.hide();
                }
                break;
            case R.id.wallBackImageView:
                getActivity().onBackPressed();
                break;

            // Toggles the folder list. The arrow switches to expanded only on show, because hiding
            // resets it through onHidden.
            case R.id.selectedFolderTextView:
                if (mDirectoryListLayout.isShowing()) {
                    mDirectoryListLayout.hide();
                } else {
                    mDirectoryListLayout.show();
                    updateFolderArrow(true);
                }
                break;
            case R.id.moreWallImageView:
                if (mDirectoryListLayout.isShowing()) {
                    mDirectoryListLayout.hide();
                }

                // Request code 7 asks for videos only, which is the branch onActivityResult sends
                // to extraction.
                openPicker(7);
                break;
            case R.id.text_extract_audio: {
                // Without a selected video the tap does nothing. Otherwise the start event is
                // logged and the file URI is handed to the presenter.
                MediaFile file = adapter.getSelectedFile();
                if (file == null) {
                    return;
                }
                EventLogger2.logEvent(mContext, "audio_convert", "convert_start");
                mPresenter.onUriSelected(AppUtils.fileToUri(file.getPath()));
                break;
            }
        }
    }

    private void updateEmptyState(boolean emptyState) {
        View emptyView = adapter.getEmptyView();
        View emptyProgress = emptyView.findViewById(R.id.gallery_empty_progress);
        View emptyText = emptyView.findViewById(R.id.gallery_empty_text);
        // true shows the empty text and hides the spinner; false does the reverse.
        ViewUtils.setVisible(emptyProgress, !emptyState);
        ViewUtils.setVisible(emptyText, emptyState);
    }

    @Subscribe
    public void onEvent(VisibilityFlag event) {
        updateLongPressHint(event.visible);
    }

    private void updateLongPressHint(boolean show) {
        if (show) {
            // Showing is skipped when the hint is already visible, so the slide-in plays once. It
            // starts one measured height above its place and moves down over 500 ms.
            if (!ViewUtils.isVisible(mGalleryLongPressHint)) {
                ViewUtils.setVisible(mGalleryLongPressHint, true);
                Preferences.setLongPressHintShown(mContext, true);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mGalleryLongPressHint,
                        "translationY", -mGalleryLongPressHint.getMeasuredHeight(), 0).setDuration(500);
                animator.start();
            }
        } else {
            // Hiding also stores the preference as false, so it matches what is on screen.
            Preferences.setLongPressHintShown(mContext, false);
            ViewUtils.setVisible(mGalleryLongPressHint, false);
        }
    }

    @Override
    protected String getTAG() {
        return "VideoFileSelectionFragment";
    }
}
