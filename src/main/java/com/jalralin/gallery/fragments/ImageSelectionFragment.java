/*
 * Shows the device's media as a four-column grid grouped by folder and lets the user hand one file
 * back to the caller, preview it, or fall back to an external picker. The presenter delivers
 * folders through showList, which opens the last used folder, and DirectoryListLayout callbacks
 * swap the grid's data. A tap posts a sticky UriHolder and pops this fragment. A long press goes
 * to the presenter, and showSelectedFile then adds an ImagePressFragment. onActivityResult routes
 * picker and capture results through handlePickedIntent, resolveCameraUri and handleScannedUri,
 * with cameraUri carried across instance state and the thumbnail fetcher tied to the view
 * lifecycle.
 */
package com.jalralin.gallery.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.FileInfoUtils;
import com.jalralin.baseutils.utils.MediaScanUtils;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.OnRecyclerItemClickListener;
import com.jalralin.event.NameCountPair;
import com.jalralin.event.UriHolder;
import com.jalralin.event.VisibilityFlag;
import com.jalralin.mvp.presenter2.VideoSelectionPresenter;
import com.jalralin.mvp.view2.FileSelectionView;
import com.jalralin.gallery.adapter.ImageSelectionAdapter;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.gallery.ui.DirectoryListLayout;
import com.jalralin.gallery.ui.SpaceItemDecoration;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.ImagePressFragment;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.utils.ActionThrottle;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.CameraUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.IntentUtils;
import com.jalralin.utils.ReportLog;
import com.jalralin.utils.VideoThumbnailCache;
import com.jalralin.utils.ViewUtils;
import com.zenvafen.filepicker.callback.ThumbnailCallback;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.loader.ImageLoader;

import app.gallery.GalleryConstants;
import app.gallery.GalleryFileManager;

import extra.display.support.DisplayResultSource;
import extra.display.support.DisplaySupport;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class ImageSelectionFragment extends CommonMvpFragment<FileSelectionView, VideoSelectionPresenter>
        implements FileSelectionView, ThumbnailCallback, DirectoryListLayout.DirectoryListener,
        android.view.View.OnClickListener {

    @BindView(R.id.cameraImageView)
    AppCompatImageView mCameraImageView;

    @BindView(R.id.directory_list)
    DirectoryListLayout mDirectoryListLayout;

    @BindView(R.id.gallery_long_press_hint)
    View mGalleryLongPressHint;

    @BindView(R.id.moreWallImageView)
    AppCompatImageView mMoreWallImageView;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.selectedFolderTextView)
    AppCompatTextView mSelectedFolderTextView;

    @BindView(R.id.video_gallery_toolbar_layout)
    View mToolbarLayout;

    @BindView(R.id.wallBackImageView)
    AppCompatImageView mWallBackImageView;

    /**
     * Target of the capture result handled under request code 4; it is saved as a path string in
     * onSaveInstanceState and rebuilt in onViewStateRestored, so it outlives recreation of the
     * fragment.
     */
    private Uri cameraUri;
    /**
     * Created in onViewCreated, paused and resumed with the lifecycle and set to null in
     * onDestroy; loadThumbnail checks for null, so thumbnail requests after destroy do nothing.
     */
    private FetcherWrapper fetcher;
    private ImageSelectionAdapter imageAdapter;
    private Handler handler = new Handler();

    private void launchGetContent(int requestCode) {
        ReportLog.appendLog("selectFromGallery");
        final String type = requestCode == 5 ? "image/*" :
                requestCode == 7 ? "video/*" : "video/*,image/*";
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        } else {
            AppGlobals.fileSource = AppGlobals.FileSource.None;
        }
    }

    /**
     * Called from onResume; it returns early whenever the default throttle's allowActionB reports
     * true, and otherwise removes any ImagePressFragment still attached.
     */
    private void showPressFragment() {
        if (ActionThrottle.getDefaultInstance().allowActionB()) {
            return;
        }

        if (getActivity() != null) {
            FragmentFactory.removeFragment(mActivity, ImagePressFragment.class);
        }
    }

    private View createEmptyView() {
        return LayoutInflater.from(mContext).inflate(R.layout.gallery_wall_empty_layout,
                null);
    }

    /**
     * False when there are no arguments; handlePickedIntent uses it to choose between returning
     * the Uri directly and passing it to the presenter.
     */
    private boolean isPickImageAction() {
        return getArguments() != null && getArguments().getBoolean("Key.Pick.Image.Action", false);
    }

    private void updateDirectoryArrow(boolean show) {
        final Resources resources = mContext.getResources();
        // sign_less while the folder list is open and sign_more while it is closed; the grey
        // SRC_ATOP filter tints it before it is placed at the end of the folder label.
        final int drawableId = show ? R.drawable.sign_less : R.drawable.sign_more;
        Drawable drawable = resources.getDrawable(drawableId);
        drawable.setColorFilter(0xFF808080, PorterDuff.Mode.SRC_ATOP);
        mSelectedFolderTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Passing true shows the hint only if it is hidden, records that in Preferences, and slides it
     * in over 500 ms by starting translationY at minus its measured height; passing false hides it
     * and clears the preference.
     */
    private void updateLongPressHint(boolean pressed) {
        if (pressed) {
            if (!ViewUtils.isVisible(mGalleryLongPressHint)) {
                ViewUtils.setVisible(mGalleryLongPressHint, true);
                Preferences.setLongPressHintShown(mContext, true);
                ObjectAnimator.ofFloat(mGalleryLongPressHint, "translationY",
                        -mGalleryLongPressHint.getMeasuredHeight(), 0F)
                        .setDuration(500)
                        .start();
            }
        } else {
            Preferences.setLongPressHintShown(mContext, false);
            ViewUtils.setVisible(mGalleryLongPressHint, false);
        }
    }

    /**
     * The adapter's empty view holds a spinner and a text prompt: false shows the spinner (still
     * loading) and true shows the prompt (folder confirmed empty). It needs the empty view set in
     * onViewCreated first.
     */
    private void showEmptyState(boolean folderEmpty) {
        View emptyView = imageAdapter.getEmptyView();
        View progress = emptyView.findViewById(R.id.gallery_empty_progress);
        View prompt = emptyView.findViewById(R.id.gallery_empty_text);
        ViewUtils.setVisible(progress, !folderEmpty);
        ViewUtils.setVisible(prompt, folderEmpty);
    }

    @Override
    public void onHidden() {
        updateDirectoryArrow(false);
    }

    /**
     * Tries the app's pick intent first; if starting it throws, launchGetContent is tried, and a
     * failure there is only printed.
     */
    protected void pickMedia(int requestCode) {
        ReportLog.appendLog("selectFromGallery");
        String type = requestCode == 5 ? "image/*" :
                requestCode == 7 ? "video/*" : "image/*,video/*";
        boolean isPicked = false;
        try {
            startActivityForResult(IntentUtils.createPickIntent(type),
                    requestCode);
            isPicked = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isPicked) {
            try {
                launchGetContent(requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showList(List list) {
        // Unchecked cast from the raw list; null is ignored, while an empty list still reaches the
        // directory layout before returning.
        List<Directory<MediaFile>> directories = list;
        if (directories == null) {
            return;
        }

        mDirectoryListLayout.setData(directories);

        if (directories.size() == 0) {
            return;
        }

        // Reopens the folder whose path equals the saved one; if nothing is saved or nothing
        // matches, the first folder is used. For example, a saved path no longer in the list falls
        // back to index 0.
        Directory<MediaFile> directory = null;
        String lastActiveDirPath = Preferences.getLastDirectoryPath(mContext);
        if (!TextUtils.isEmpty(lastActiveDirPath)) {
            for (Directory<MediaFile> d : directories) {
                if (d.getPath().equals(lastActiveDirPath)) {
                    directory = d;
                    break;
                }
            }
        }

        if (directory == null) {
            directory = directories.get(0);
        }
        List<MediaFile> defaultDirFiles = directory.getFiles();

        // When the chosen folder has no files, only the empty prompt changes; the folder label and
        // grid data keep their previous values.
        if (defaultDirFiles.size() == 0) {
            showEmptyState(true);
            return;
        }

        mSelectedFolderTextView.setText(directory.getName());
        imageAdapter.setNewData(defaultDirFiles);
    }

    /**
     * Always consumes back: an open folder list is closed first, otherwise this fragment is
     * removed.
     */
    @Override
    public boolean interceptBackPressed() {
        if (ViewUtils.isVisible(mDirectoryListLayout)) {
            mDirectoryListLayout.hide();
            return true;
        }

        removeFragment(ImageSelectionFragment.class);
        return true;
    }

    /**
     * Failures of popBackStack are caught and only printed.
     */
    public void closeFragment() {
        try {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logError(getTAG(), "onActivityResult: resultCode="+resultCode);
        // A successful pick that delivers no data means the file could not be opened
        if ((requestCode == 5 || requestCode == 7 || requestCode == 11)
                && resultCode == Activity.RESULT_OK && data == null) {
            // Request 5 uses the image failure text; 7 and 11 use the video text.
            boolean image = (requestCode == 5);
            int failureStringId = image ? R.string.open_image_failed_hint : R.string.open_video_failed_hint;
            AppUtils.showToast(mContext.getApplicationContext(), getResources().getString(failureStringId));
            return;
        } else if (requestCode == 5) {
            handlePickedIntent(data);
        } else if (requestCode == 11) {
            if (data == null || data.getData() == null) {
                return;
            }
            final int mediaType = AppUtils.getMediaType(getActivity(), data.getData());
            // Only a media type of 0 is handled; other types of result under request 11 are
            // dropped.
            if (mediaType == 0) {
                handlePickedIntent(data);
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uriFromCamera = data == null ? null : data.getData();
                // Resolving cameraUri first ensures both scans and the later callback see the
                // final, possibly renamed, file.
                resolveCameraUri(uriFromCamera, true);
                MediaScanUtils.scanFile(getActivity(), cameraUri);
                // The listener gets the MediaStore Uri for the scanned path; a null Uri means the
                // scan did not register the file, and nothing is selected.
                MediaScannerConnection.scanFile(mContext,
                        new String[]{AppUtils.getUriPath(cameraUri)}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String filePath, Uri uri) {
                                if (uri == null) {
                                    AppLogger.logError(getTAG(),"onScanCompleted: false");
                                    return;
                                }
                                AppLogger.logError(getTAG(),"onScanCompleted: ");
                                handleScannedUri(uri, filePath);
                                // Sticky, so a subscriber registered later still receives the
                                // captured path with a count of 1.
                                EventBusUtils.getInstance()
                                        .postSticky(new NameCountPair(filePath, 1));
                            }
                        }
                );
            } else if (cameraUri != null) {
                // A capture that did not return RESULT_OK deletes the file at cameraUri and
                // forgets it.
                FileUtils.deleteFile(AppUtils.getUriPath(cameraUri));
                cameraUri = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of an allowed one are dropped. Clicks on the camera view and the
        // long-press hint reach this method but match no branch, so they do nothing.
        if (ActionThrottle.getInstance(500L).allowActionB()) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.selectedFolderTextView) {
            if (mDirectoryListLayout.isShowing()) {
                mDirectoryListLayout.hide();
            } else {
                mDirectoryListLayout.show();
                // Only the opening path sets the arrow; closing relies on onHidden to reset it.
                updateDirectoryArrow(true);
            }
        } else if (viewId == R.id.video_gallery_toolbar_layout) {
            if (mDirectoryListLayout.isShowing()) mDirectoryListLayout.hide();
        } else if (viewId == R.id.wallBackImageView) {
            getActivity().onBackPressed();
        } else if (viewId == R.id.moreWallImageView) {
            if (mDirectoryListLayout.isShowing()) mDirectoryListLayout.hide();        // 关闭菜单

            // Opens an image-only picker, whose result returns under request code 5.
            pickMedia(5);
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending handler work and frees both the fetcher's memory cache and the shared
        // video thumbnail cache; the directory layout is null-checked because its binding may
        // already be cleared.
        handler.removeCallbacksAndMessages(null);
        if (fetcher != null) {
            fetcher.clearMemoryCache();
            fetcher = null;
        }
        VideoThumbnailCache.getInstance().clearCache();
        if (mDirectoryListLayout != null) mDirectoryListLayout.release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(VisibilityFlag visibilityFlag) {
        updateLongPressHint(visibilityFlag.visible);
    }

    @Override
    public void onPause() {
        if (fetcher != null) {
            // Stops pending thumbnail tasks early while paused; onResume turns this back off.
            fetcher.setPauseWork(false);
            fetcher.setExitTasksEarly(true);
        }
        // A preview left open is removed so it is not shown over the grid on return.
        if (isShowFragment(ImagePressFragment.class)) removeFragment(ImagePressFragment.class);
        super.onPause();
    }

    @Override
    public void onResult(DisplayResultSource.DisplayResult result) {
        super.onResult(result);
        DisplaySupport.applyResult(getView(), result);
    }

    @Override
    public void onResume() {
        AppLogger.logError(getTAG(), "onResume: ");
        super.onResume();
        // Runs after super.onResume so the fragment is resumed before any preview is removed.
        showPressFragment();

        if (fetcher != null) {
            fetcher.setExitTasksEarly(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mUriFromLocalCreated", AppUtils.getUriPath(cameraUri));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fetcher must exist before the adapter starts asking for thumbnails through
        // loadThumbnail.
        fetcher = new FetcherWrapper(mContext);

        mDirectoryListLayout.setDirectoryListener(this);

        imageAdapter = new ImageSelectionAdapter(mContext, this, true, 9);
        // The empty view must be attached before showEmptyState, which looks it up through the
        // adapter; starting with false shows the loading spinner.
        imageAdapter.setEmptyView(createEmptyView());
        showEmptyState(false);
        final CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(mContext, 4);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(mContext));
        mRecyclerView.setAdapter(imageAdapter);

        // The listener attaches itself to the RecyclerView in its constructor, so no reference to
        // it is kept.
        new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(MotionEvent e, RecyclerView.ViewHolder vh, int position) {
                List<MediaFile> lists = imageAdapter.getData();
                // A touch on the empty view can still report a position, so an empty data list is
                // ignored.
                if (lists.size() == 0) return;

                MediaFile file = lists.get(position);
                if (file != null) {
                    // Taps convert the file path with fileToUri, while long presses below use
                    // Uri.parse on the same path.
                    Uri uri = (AppUtils.fileToUri(file.getPath()));
                    UriHolder uriHolder = new UriHolder(uri);
                    EventBusUtils.getInstance().postSticky(uriHolder);
                    closeFragment();
                }
            }

            @Override
            public void onTouchUp(MotionEvent event) {
                // Pairs with onItemLongPress: scrolling disabled during the preview is restored
                // and the preview is closed when the finger lifts.
                layoutManager.setScrollEnabled(true);
                mPresenter.closePreview();
            }

            @Override
            public void onItemLongPress(MotionEvent event, RecyclerView.ViewHolder vh, int position) {
                List<MediaFile> lists = imageAdapter.getData();
                // Guards against a long press on the empty view when there is no data.
                if (lists.size() == 0) return;

                layoutManager.setScrollEnabled(false);
                MediaFile file = lists.get(position);
                mPresenter.onItemSelected(file, Uri.parse(file.getPath()), true);
                // After the first real long press the hint is hidden and its preference cleared.
                updateLongPressHint(false);
            }
        };

        // The camera view is hidden, though it still gets a click listener below.
        ViewUtils.setVisible(mCameraImageView, false);
        ViewUtils.setClickListener(mSelectedFolderTextView, this);
        ViewUtils.setClickListener(mToolbarLayout, this);
        ViewUtils.setClickListener(mWallBackImageView, this);
        ViewUtils.setClickListener(mMoreWallImageView, this);
        ViewUtils.setClickListener(mCameraImageView, this);
        ViewUtils.setClickListener(mGalleryLongPressHint, this);
        updateDirectoryArrow(false);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) return;

        String uriFromLocalPath = savedInstanceState.getString("mUriFromLocalCreated");
        // Rebuilds cameraUri from the path saved in onSaveInstanceState.
        cameraUri = AppUtils.fileToUri(uriFromLocalPath);
    }

    @Override
    public void showSelectedFile(MediaFile file) {
        // Prevents stacking a second preview when one is already shown.
        if (isShowFragment(ImagePressFragment.class)) return;

        try {
            String tag = ImagePressFragment.class.getName();
            BundleBuilder builder = BundleBuilder.create();
            builder.putString("Key.Video.Preview.Path", file.getPath());
            Bundle bd = builder.build();
            // Added over full_screen_layout with the file path as argument and put on the back
            // stack under its class name; commitAllowingStateLoss lets this run even after state
            // has been saved.
            mActivity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.full_screen_layout, Fragment.instantiate(mContext, tag, bd), tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDirectorySelected(Directory directory) {
        // Saving the path makes the next showList reopen this folder.
        Preferences.setLastDirectoryPath(mContext, directory.getPath());
        mSelectedFolderTextView.setText(directory.getName());
        GalleryFileManager.getInstance(mContext).setCurrentDirectory(directory);
        // The prompt is set before the new data, so it only appears if this folder turns out to be
        // empty.
        showEmptyState(true);
        imageAdapter.setNewData(directory.getFiles());
    }

    @Override
    protected VideoSelectionPresenter onCreatePresenter(@NonNull FileSelectionView view) {
        return new VideoSelectionPresenter(view);
    }

    @Override
    public void loadThumbnail(MediaFile mediaFile, ImageView viewById, int width, int height) {
        if (fetcher != null) {
            fetcher.loadThumbnail(mediaFile, viewById, width, height);
        }
    }

    /**
     * Pick-image mode returns the Uri through a sticky UriHolder and closes; otherwise the Uri is
     * wrapped as an ImageFile in the "other" bucket and passed to the presenter without preview.
     * Null data or a null Uri is ignored.
     */
    private void handlePickedIntent(Intent data) {
        if (data == null) return;

        final Uri uri = data.getData();
        if (uri == null) return;

        if (isPickImageAction()) {
            UriHolder uriHolder = new UriHolder(uri);
            EventBusUtils.getInstance().postSticky(uriHolder);
            closeFragment();
        } else {
            try {
                final Activity activity = mActivity;
                final String pkg = activity.getPackageName();
                activity.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                MediaFile file = new ImageFile();
                file.setPath(uri.getPath());
                file.setBucketName(GalleryConstants.otherBucketName);
                mPresenter.onItemSelected(file, uri, false);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Reads the first row that MediaStore returns for the scanned Uri into an ImageFile marked
     * selected. If the cursor is null or empty, imageFile stays null and is still passed to the
     * presenter. A column missing from the projection makes getColumnIndexOrThrow throw, which the
     * catch only prints.
     */
    private void handleScannedUri(Uri scannedUri, String filePath) {
        if (scannedUri == null) return;

        try {
            final Activity activity = mActivity;
            final String pkg = activity.getPackageName();
            activity.grantUriPermission(pkg, scannedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            ContentResolver cr = mContext.getContentResolver();
            Cursor cursor = cr.query(scannedUri, ImageLoader.PROJECTION, null, null, null);
            ImageFile imageFile = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    imageFile = new ImageFile();
                    imageFile.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                    imageFile.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)));
                    imageFile.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    imageFile.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
                    imageFile.setBucketId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));
                    imageFile.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                    imageFile.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                    imageFile.setLastModified(FileInfoUtils.getFileLastModified(imageFile.getPath()));
                    imageFile.setOrientation(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION)));
                    imageFile.setSelected(true);
                }
                cursor.close();
            }
            mPresenter.onItemSelected(imageFile, scannedUri, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the file at cameraUri has data, it is renamed with a .jpg or .mp4 extension and kept.
     * Otherwise the path is resolved from the Uri returned by the camera intent, and cameraUri is
     * replaced only when that file exists with a nonzero size; in every other case cameraUri is
     * left unchanged.
     */
    private void resolveCameraUri(Uri uriFromCamera, boolean isPhoto) {
        String filePath = AppUtils.getUriPath(cameraUri);
        if (FileUtils.getFileSize(filePath) > 0) {
            cameraUri = CameraUtils.renameCapturedFile(mActivity, isPhoto ? ".jpg" : ".mp4", cameraUri);
            return;
        }

        AppLogger.logError(getTAG(), "empty file:" + filePath);
        if (uriFromCamera == null) {
            AppLogger.logError(getTAG(), "uriFromCamera is null");
            return;
        }

        // Photos use the lookup with a fallback and videos use the plain Uri-to-path lookup.
        filePath = isPhoto ? AppUtils.getFilePathWithFallback(mActivity, uriFromCamera) : AppUtils.getPathFromUri(mActivity, uriFromCamera);
        AppLogger.logError(getTAG(), "get file path " + filePath + " from uri " + uriFromCamera);
        if (filePath == null || FileUtils.getFileSize(filePath) <= 0) {
            return;
        }

        cameraUri = AppUtils.fileToUri(filePath);
    }

    @Override
    protected String getTAG() {
        return "ImageSelectionFragment";
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_image_selection_layout;
    }
}
