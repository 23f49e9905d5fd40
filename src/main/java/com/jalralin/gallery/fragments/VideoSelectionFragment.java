/*
 * Runs the media selection screen: a tabbed wall of videos, images or both, a folder list, a
 * horizontal cart of chosen items, and buttons that open the camera or the system picker. Picks
 * from the wall, the pickers and the camera all lead to presenter calls such as selectFile or
 * dispatchSelected. The presenter answers through the view methods here, which add, update or
 * remove cart items and show or hide the progress dialog. The cart adapter, the shared
 * GalleryFileManager and the thumbnail fetcher are set up in onViewCreated and released in
 * onDestroy. Sticky EventBus posts tell other screens about cart removals, tab changes and
 * captured files, and dialogs report back through onFragmentResult by request code.
 */
package com.jalralin.gallery.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.MediaScanUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.event.EntityPosition;
import com.jalralin.event.ItemRef;
import com.jalralin.event.NameCountPair;
import com.jalralin.event.OffsetHolder;
import com.jalralin.event.SelectionUpdateEvent;
import com.jalralin.event.ProcessDismissEvent;
import com.jalralin.event.RowHolder;
import com.jalralin.event.UriItemPair;
import com.jalralin.event.UriWrapper;
import com.jalralin.event.VisibilityFlag;
import com.jalralin.event.GenericHolder;
import com.jalralin.event.DirectoryHolder;
import com.jalralin.cart.SelectionItem;
import com.jalralin.mvp.presenter2.VideoSelectionPresenter3;
import com.jalralin.mvp.view2.VideoSelectionView;
import com.jalralin.gallery.adapter.GalleryCartAdapter;
import com.jalralin.gallery.adapter.VideoSelectionAdapter;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.gallery.ui.DirectoryListLayout;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.SupportedFormats;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.GalleryDeleteAllFragment;
import com.jalralin.instashot.fragment.GalleryDiscardFragment;
import com.jalralin.instashot.fragment.GalleryErrorFragment;
import com.jalralin.instashot.fragment.GalleryProcessFragment;
import com.jalralin.instashot.fragment.ImagePressFragment;
import com.jalralin.instashot.fragment.StoreImportFragment;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.fragment.common.ToolbarHandler;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.fragment.utils.FragmentChecker;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.widget.CustomTabLayout;
import com.jalralin.instashot.widget.NoScrollViewPager;
import com.jalralin.instashot.widget.VideoEditLayoutView;
import com.jalralin.utils.LogUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.ActionThrottle;
import com.jalralin.utils.ViewUtils;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.VideoThumbnailCache;
import com.jalralin.utils.IntentUtils;
import com.jalralin.utils.ReportLog;
import com.jalralin.utils.CameraUtils;
import com.jalralin.utils.EventBusUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.zenvafen.filepicker.callback.MediaPickCallback;
import com.zenvafen.filepicker.callback.ImagePickCallback;
import com.zenvafen.filepicker.callback.ThumbnailCallback;
import com.zenvafen.filepicker.callback.VideoPickCallback;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.loader.ImageLoader;
import com.zenvafen.filepicker.loader.VideoLoader;

import extra.display.support.DisplayResultSource;
import extra.display.support.DisplaySupport;
import app.gallery.GalleryConstants;
import app.gallery.GalleryFileManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Implements the wall page callbacks, both directory listeners and the tab listener itself, so
 * every selection source on the screen routes into this one class and its presenter.
 */
public class VideoSelectionFragment
        extends CommonMvpFragment<VideoSelectionView, VideoSelectionPresenter3>
        implements VideoSelectionView,
        CustomTabLayout.OnTabSelectedListener,
        ThumbnailCallback,
        VideoPickCallback,
        ImagePickCallback,
        MediaPickCallback,
        DirectoryListLayout.DirectoryListener,
        View.OnClickListener, ToolbarHandler, GalleryFileManager.DirectoryListener {
    /**
     * Shown only while the cart holds two or more items, the least number that can be reordered by
     * dragging.
     */
    @BindView(R.id.gallery_cart_swap_hint)
    TextView mGalleryCartSwapHint;
    @BindView(R.id.wallTabLayout)
    CustomTabLayout mWallTabLayout;
    @BindView(R.id.wallViewPager)
    NoScrollViewPager mWallViewPager;
    @BindView(R.id.selectedFolderTextView)
    AppCompatTextView mSelectedFolderTextView;
    @BindView(R.id.wallBackImageView)
    AppCompatImageView mWallBackImageView;
    @BindView(R.id.moreWallImageView)
    AppCompatImageView mMoreWallImageView;
    @BindView(R.id.cameraImageView)
    AppCompatImageView mCameraImageView;
    @BindView(R.id.directory_list)
    DirectoryListLayout mDirectoryListLayout;
    @BindView(R.id.gallery_cart_rv)
    RecyclerView mGalleryCartRv;
    @BindView(R.id.gallery_cart_tool_bar)
    View mGalleryCartToolBar;
    @BindView(R.id.video_gallery_toolbar_layout)
    View mToolbarLayout;
    @BindView(R.id.gallery_cart_confirm)
    View mGalleryCartConfirm;
    @BindView(R.id.gallery_delete_all)
    TextView mGalleryDeleteAll;
    @BindView(R.id.gallery_cart_text)
    TextView mGalleryCartText;
    @BindView(R.id.gallery_pro_hint_layout)
    View mBuyProHint;
    @BindView(R.id.pro_import_text)
    TextView mBuyProText;
    /**
     * Overlay shown while a picked file is being resolved; its visibility doubles as the "import
     * running" flag read by isProgressShowing.
     */
    @BindView(R.id.progressbar_layout)
    View progressbarLayout;
    @BindView(R.id.gallery_long_press_hint)
    View mGalleryLongPressHint;
    /**
     * Found in the activity's layout, not this fragment's, so it may be null if the host activity
     * has no such view.
     */
    private TextView totalDurationView;
    /**
     * Also looked up in the activity; showClipRange checks it for null before use.
     */
    private VideoEditLayoutView videoEditLayout;
    private GalleryCartAdapter cartAdapter;
    /**
     * Target of the latest camera capture, set before the camera starts and read again in
     * onActivityResult. It is saved in onSaveInstanceState and restored in onViewStateRestored,
     * because the fragment can be recreated while the camera activity is in front.
     */
    private Uri cameraUri;
    private GalleryFileManager mediaDataManager;
    /**
     * Cached process dialog; getPreExamineFragment falls back to a fragment manager lookup when
     * this is null, as it is after the fragment is recreated.
     */
    private GalleryProcessFragment preExamineFragment;
    private FetcherWrapper fetcher;
    /**
     * Has no posts in this class; onDestroy still clears all its callbacks and messages.
     */
    private Handler handler = new Handler();
    /**
     * Makes sure the first time the cart hits its limit shows the pro hint, once per fragment
     * instance.
     */
    private boolean hasShownProHint;
    /**
     * Holds the running import from the system picker, so interceptBackPressed can cancel it while
     * the progress overlay is visible.
     */
    private Disposable disposable;

    /**
     * Tab 0 shows video folders, tab 1 image folders and tab 2 all folders; any other position
     * leaves the list as it was.
     */
    private void refreshDirectoryList() {
        if (mWallTabLayout.getSelectedTabPosition() == 0) {
            mDirectoryListLayout.setData(mediaDataManager.getVideoDirectories());
        } else if (mWallTabLayout.getSelectedTabPosition() == 1) {
            mDirectoryListLayout.setData(mediaDataManager.getImageDirectories());
        } else if (mWallTabLayout.getSelectedTabPosition() == 2) {
            mDirectoryListLayout.setData(mediaDataManager.getAllDirectories());
        }
    }


    /**
     * Slides the hint in from one full width off the start edge: -1.0 of its own width, or +1.0 in
     * right-to-left layouts, moving to 0 over 500 ms.
     */
    private void showBuyProHint() {
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                AppUtils.isLayoutRtl(mContext) ? 1.0f : -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(500);
        mBuyProHint.clearAnimation();
        mBuyProHint.setAnimation(translateAnimation);
        // The arrow is reset to 0 degrees each time, so the 0 to 180 turn after the slide always
        // starts from the same pose.
        final View arrowView = mBuyProHint.findViewById(R.id.icon_pro_import_arrow);
        arrowView.setRotation(0);
        // While shown, tapping the hint body opens the store screen and tapping the arrow slides
        // the hint away.
        mBuyProHint.setOnClickListener(v -> showStoreImportFragment());
        arrowView.setOnClickListener(v -> hideBuyProHint());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible only when the animation starts, so the hint does not show at its
                // final place for a frame before sliding in.
                ViewUtils.setVisibility(mBuyProHint, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starts 200 ms after the slide ends and turns the arrow half a turn over 200 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(arrowView, "rotation", 0, 180);
                animator.setStartDelay(200);
                animator.setDuration(200);
                animator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateAnimation.start();
    }


    /**
     * Request code 24577 routes the confirm result back to onFragmentResult, which clears the
     * whole selection.
     */
    private void showDeleteAllDialog() {
        AppLogger.logDebug("VideoSelectionFragment", "onClick: Delete all");
        try {
            // Skipped when the fragment is not active or a delete-all dialog is already showing,
            // so repeated taps do not stack dialogs.
            if (isActive() && !isShowFragment(GalleryDeleteAllFragment.class)) {
                GalleryDeleteAllFragment fragment = new GalleryDeleteAllFragment();
                fragment.setTargetFragment(this, 24577);
                fragment.show(mActivity.getSupportFragmentManager(), GalleryDeleteAllFragment.class.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grows the hint to 110% about its centre over 333 ms, then one reversed repeat shrinks it
     * back, about 666 ms in all.
     */
    private void pulseBuyProHint() {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(333);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        mBuyProHint.clearAnimation();
        mBuyProHint.setAnimation(animation);
        animation.start();
    }


    private void showStoreImportFragment() {
        // Returns early if the store screen is already up or the 500 ms throttle's allowActionB
        // reports true.
        if (isShowFragment(StoreImportFragment.class) || ActionThrottle.getInstance(500L).allowActionB()) {
            return;
        }
        // The factory is given the host activity cast to AppCompatActivity and may return null, in
        // which case no listener is set.
        StoreImportFragment storeImportFragment = FragmentFactory.getStoreImportFragment((AppCompatActivity) getActivity());
        if (storeImportFragment != null) {
            storeImportFragment.setListener(new StoreImportFragment.Listener() {
                @Override
                public void onCancel() {
                    // Cancelling the store screen also slides the pro hint away.
                    hideBuyProHint();
                }

                @Override
                public void onSubscribe() {
                    showSubscribePro();
                }
            });
        }
    }

    private void showSubscribePro() {
        if (isShowFragment(SubscribeProFragment.class)) {
            return;
        }
        try {
            BundleBuilder builder = BundleBuilder.create();
            builder.put("Key.Enter.Pro.From", "pro_selection");
            Bundle bundle = builder.build();
            Fragment fragment = Fragment.instantiate(mContext, SubscribeProFragment.class.getName(), bundle);
            // The target is looked up by this class's tag rather than using this, so the 32769
            // result goes to whichever instance the fragment manager holds under that tag.
            fragment.setTargetFragment(mActivity.getSupportFragmentManager().findFragmentByTag(VideoSelectionFragment.class.getName()), 32769);
            // Added over the full screen container with bottom slide animations and placed on the
            // back stack, so Back removes it. commitAllowingStateLoss keeps the commit from
            // throwing after the activity state has been saved.
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out,
                            R.anim.bottom_in, R.anim.bottom_out)
                    .add(R.id.full_screen_layout, fragment, SubscribeProFragment.class.getName())
                    .addToBackStack(SubscribeProFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is refreshed from the current tab right before it is shown, so it never shows
     * folders of a tab the user has left.
     */
    private void toggleDirectoryList() {
        if (mDirectoryListLayout.isShowing()) {
            mDirectoryListLayout.hide();
        } else {
            refreshDirectoryList();
            mDirectoryListLayout.show();
            // Hiding does not reset the arrow here; onHidden sets it back to the closed form.
            setFolderArrow(true);
        }
    }

    /**
     * The confirm button follows the presenter's isClipListFull and is re-evaluated on each
     * refreshUi call.
     */
    private void updateConfirmButton() {
        if (mPresenter.isClipListFull()) {
            mGalleryCartConfirm.setEnabled(true);
        } else {
            mGalleryCartConfirm.setEnabled(false);
        }
    }

    /**
     * Tab 2, the mixed tab, hides the camera; launchCamera also has no branch for that tab.
     */
    private void updateCameraButtonVisibility(int position) {
        if (position == 2) {
            ViewUtils.setVisibility(mCameraImageView, View.INVISIBLE);
        } else {
            ViewUtils.setVisibility(mCameraImageView, View.VISIBLE);
        }
        // The word over the camera button shows and hides with it.
        ViewUtils.setVisibility(mToolbarLayout.findViewById(R.id.camera_label), mCameraImageView.getVisibility());
    }

    /**
     * Returns true only when a dialog was found and its dismiss call did not throw. The from tag
     * is only logged.
     */
    private boolean dismissPreExamineFragment(String from) {
        DialogFragment fragment = getPreExamineFragment();
        AppLogger.logDebug("VideoSelectionFragment", "finishPreExamineFragment, tag=" + from + ", fragment=" + fragment);
        if (fragment != null) {
            try {
                // The cache is cleared before dismissing, so setCurrentClip and updateClipCount
                // stop updating a dialog that is going away.
                preExamineFragment = null;
                fragment.dismissAllowingStateLoss();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.logErrorWithError("VideoSelectionFragment", "finishPreExamineFragment occur exception", e);
            }
        }
        return false;
    }

    /**
     * true shows the sign_less icon (list open) and false shows sign_more. The icon is tinted gray
     * with SRC_ATOP and set as the right compound drawable.
     */
    private void setFolderArrow(boolean hasMore) {
        Drawable leftDrawable = mContext.getResources().getDrawable(hasMore ? R.drawable.sign_less : R.drawable.sign_more);
        leftDrawable.setColorFilter(0xFF807F80, PorterDuff.Mode.SRC_ATOP);
        mSelectedFolderTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable, null);
    }

    /**
     * Returns whether another item may be added; the limit is 20 unless the presenter reports
     * hardware enabled, which lifts it. For example, 19 items returns true with no hint, and 20
     * items shows or pulses the pro hint and returns false. Above 20 it returns false without
     * touching the hint.
     */
    private boolean checkCartNotFull() {
        if (mPresenter.isHardwareEnabled()) {
            return true;
        }
        int cartCount = getCartCount();
        // The first time the limit is hit, the hint slides in and the flag stops this branch from
        // running again.
        if (cartCount == 20 && !hasShownProHint) {
            hasShownProHint = true;
            showBuyProHint();
        }
        if (cartCount == 20) {
            // A hidden hint slides in again; a visible one pulses so the repeated attempt still
            // gets feedback.
            if (!ViewUtils.isVisible(mBuyProHint)) {
                showBuyProHint();
            } else {
                pulseBuyProHint();
            }
        }
        return cartCount < 20;
    }

    /**
     * Showing slides the hint down from one measured height above its place over 500 ms and
     * records in preferences that it was shown. Hiding records false and hides it without
     * animation.
     */
    private void showLongPressHint(boolean isShow) {
        if (isShow) {
            // Already visible means no second slide and no second preference write.
            if (!ViewUtils.isVisible(mGalleryLongPressHint)) {
                ViewUtils.setVisible(mGalleryLongPressHint, true);
                Preferences.setLongPressHintShown(mContext, true);

                ObjectAnimator.ofFloat(mGalleryLongPressHint, "translationY",
                        -mGalleryLongPressHint.getMeasuredHeight(), 0).setDuration(500).start();
            }
        } else {
            Preferences.setLongPressHintShown(mContext, false);
            ViewUtils.setVisible(mGalleryLongPressHint, false);
        }
    }

    /**
     * Prefers the cached dialog and otherwise asks the factory to find one by class, which covers
     * a dialog left over from an earlier instance.
     */
    private GalleryProcessFragment getPreExamineFragment() {
        if (preExamineFragment != null) {
            AppLogger.logDebug("VideoSelectionFragment", "mPreExamineFragment=" + preExamineFragment);
            return preExamineFragment;
        }
        return (GalleryProcessFragment) FragmentFactory.getFragment(mActivity, GalleryProcessFragment.class);
    }

    /**
     * Throttled by the default ActionThrottle's allowActionC; when it reports true nothing is
     * closed. At most one fragment closes per call: the preview if showing, else the image press
     * screen.
     */
    private void popPreviewFragments() {
        if (ActionThrottle.getDefaultInstance().allowActionC()) {
            return;
        }
        if (getActivity() != null) {
            if (FragmentChecker.isFragmentShowing(mActivity, GalleryPreviewFragment.class)) {
                FragmentFactory.closeFragment(mActivity, GalleryPreviewFragment.class);
            } else if (FragmentChecker.isFragmentShowing(mActivity, ImagePressFragment.class)) {
                FragmentFactory.closeFragment(mActivity, ImagePressFragment.class);
            }
        }
    }

    /**
     * Reads the player position passed in by the caller, defaulting to 0 with no arguments or no
     * key; addClip forwards it to the import screen.
     */
    private long getPlayerPosition() {
        if (getArguments() != null) {
            return getArguments().getLong("Key.Player.Current.Position", 0);
        }
        return 0;
    }

    /**
     * Mirror of showBuyProHint: slides out to one width past the start edge over 400 ms, leaving
     * the view INVISIBLE when done.
     */
    private void hideBuyProHint() {
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, AppUtils.isLayoutRtl(mContext) ? 1.0f : -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(400);
        mBuyProHint.clearAnimation();
        mBuyProHint.setAnimation(translateAnimation);
        // Listeners are removed at once, so taps during the slide-out neither open the store nor
        // start a second hide.
        mBuyProHint.setOnClickListener(null);
        mBuyProHint.findViewById(R.id.icon_pro_import_arrow).setOnClickListener(null);
        translateAnimation.start();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewUtils.setVisibility(mBuyProHint, View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Builds the horizontal cart strip. Drag reorders items and tells the presenter, a tap opens
     * the item, and the child click removes it. The empty view layout is shown while the adapter
     * has no data.
     */
    private void setupCartRecyclerView() {
        mGalleryCartRv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        cartAdapter = new GalleryCartAdapter(mContext, fetcher);
        mGalleryCartRv.setAdapter(cartAdapter);
        cartAdapter.bindToRecyclerView(mGalleryCartRv);
        cartAdapter.setEmptyView(R.layout.gallery_cart_empty_layout);

        /* Item Moving */
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(cartAdapter);
        // Only left and right drags are allowed, matching the horizontal layout; no swipe flags
        // are set here.
        itemDragAndSwipeCallback.setDragMoveFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(mGalleryCartRv);
        // Dragging starts from the thumbnail_item view inside each row.
        cartAdapter.enableDragItem(mItemTouchHelper, R.id.thumbnail_item, true);

        cartAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // Highlights the dragged item while it moves.
                cartAdapter.setSelectedPosition(pos);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                // Each step of a drag reports the swapped positions to the presenter so its clip
                // order follows the adapter's.
                mPresenter.setClipRange(from, to);
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {
                // The highlight is cleared only when resumed and not inside a layout pass, since
                // changing adapter data while RecyclerView computes layout makes it throw.
                if (isResumed() && mGalleryCartRv != null && !mGalleryCartRv.isComputingLayout()) {
                    cartAdapter.setSelectedPosition(-1);
                }
            }
        });
        ((SimpleItemAnimator) mGalleryCartRv.getItemAnimator()).setSupportsChangeAnimations(false);

        /* Item click event clip select */
        cartAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The 200 ms throttle drops rapid repeat taps.
                if (isClickTooFast()) {
                    return;
                }
                SelectionItem item = cartAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // An item with a clip opens by the clip's kind. Images go to the presenter and
                // videos open the import screen for the clip's uri.
                if (item.hasClip()) {
                    MediaClip clip = item.getClip();
                    if (clip.isImage()) {
                        mPresenter.dispatchSelected(item.getFile());
                    } else {
                        addClip(clip.getUri(), -1, -1, false);
                    }
                } else {
                    MediaFile f = item.getFile();
                    // Without a clip, only files with a bucket name other than
                    // GalleryConstants.otherBucketName respond. The picker and camera imports that
                    // set that bucket name do nothing on tap until they gain a clip.
                    if (f != null && (f.getBucketName() != null && !f.getBucketName().equals(GalleryConstants.otherBucketName))) {
                        if (f instanceof ImageFile) {
                            mPresenter.dispatchSelected(item.getFile());
                        } else {
                            addClip(AppUtils.fileToUri(f.getPath()), -1, -1, false);
                        }
                    }
                }
            }
        });

        /* Delete item from cart event */
        cartAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (isClickTooFast()) {
                    return;
                }
                SelectionItem item = cartAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // The row is removed before the file is deselected; the sticky GenericHolder post
                // and the presenter calls run only when the item carries a file.
                cartAdapter.remove(position);
                cartAdapter.notifyDataSetChanged();
                MediaFile file = item.getFile();
                if (file != null) {
                    EventBusUtils.getInstance().postSticky(new GenericHolder(file));
                    mPresenter.deselectFile(file);
                    mPresenter.extractFrames(file);
                }
                // Updates the counts, delete-all button, swap hint and confirm state after the
                // removal.
                refreshUi();
            }
        });
    }

    /**
     * Uses the shared 200 ms throttle; the result is true when allowActionB reports true.
     */
    private boolean isClickTooFast() {
        return ActionThrottle.getInstance(200L).allowActionB();
    }

    /**
     * Does nothing when the cart is full. The directory list is hidden first and mixed mode is
     * turned off, so the onPause caused by the camera activity does not clear the loaded
     * directories.
     */
    private void launchCamera() {
        if (!checkCartNotFull()) {
            return;
        }

        if (mDirectoryListLayout != null) {
            mDirectoryListLayout.hide();
        }

        mediaDataManager.setMixedEnabled(false);

        // Tab 0 opens the video camera and tab 1 the photo camera; tab 2 has no camera, and its
        // button is hidden.
        if (mWallTabLayout.getSelectedTabPosition() == 0) {
            launchVideoCamera();
        } else if (mWallTabLayout.getSelectedTabPosition() == 1) {
            launchPhotoCamera();
        }
    }

    /**
     * Respects the same cart limit as the camera and opens the picker for the media type of the
     * current tab.
     */
    private void openSystemPicker() {
        if (!checkCartNotFull()) {
            return;
        }
        if (mDirectoryListLayout != null) {
            mDirectoryListLayout.hide();
        }

        openFilePicker(mWallTabLayout.getSelectedTabPosition());
    }

    @Override
    public void resetPreview() {
        // Pops the top back stack entry of the activity; any exception is only logged.
        try {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorWithError("VideoSelectionFragment", "finishVideoSelectionFragment occur exception", e);
        }
    }

    @Override
    public void onHidden() {
        setFolderArrow(false);
    }

    @Override
    public void setCurrentClip(int clipIndex) {
        // Does nothing when no process dialog is cached, for example after
        // dismissPreExamineFragment has cleared it.
        if (preExamineFragment != null) {
            preExamineFragment.setProgress(clipIndex);
        }
    }

    /**
     * Maps the tab to a request code and MIME filter: 0 gives 7 and video, 1 gives 5 and image,
     * and anything else gives 11 with both types. onActivityResult uses these codes to decide how
     * to import the result.
     */
    protected void openFilePicker(int tabPosition) {
        String mediaTypes;
        int requestCode;

        ReportLog.appendLog("selectFromGallery");

        if (tabPosition == 0) {
            requestCode = 7;
            mediaTypes = "video/*";
        } else if (tabPosition == 1) {
            requestCode = 5;
            mediaTypes = "image/*";
        } else {
            requestCode = 11;
            mediaTypes = "image/*,video/*";
        }

        // If the pick intent cannot start, a gallery content intent with the same types is tried;
        // if that also fails, the tap has no effect.
        try {
            Intent i = IntentUtils.createPickIntent(mediaTypes);
            startActivityForResult(i, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent i = IntentUtils.newGalleryContentIntent(mContext, mediaTypes);
                startActivityForResult(i, requestCode);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * With an empty selection, delete-all is hidden and the label blanked. Otherwise the adapter's
     * two counts are formatted into the label with an English locale, for example 3 and 2 into the
     * selected-video-or-image string.
     */
    @Override
    public void refreshUi() {
        if (mPresenter.getSelectedCount() == 0) {
            ViewUtils.setVisibility(mGalleryDeleteAll, View.INVISIBLE);
            mGalleryCartText.setText("");
        } else {
            ViewUtils.setVisibility(mGalleryDeleteAll, View.VISIBLE);
            int[] counts = cartAdapter.getCounts();
            // The label is set only while active, since getActivity is needed to read the string
            // resource.
            if (isActive()) {
                mGalleryCartText.setText(String.format(Locale.ENGLISH, getActivity().getResources().getString(R.string.gallery_selected_video_or_image),
                        counts[0], counts[1]));
            }
        }
        if (mPresenter.getSelectedCount() >= 2) {
            ViewUtils.setVisible(mGalleryCartSwapHint, true);
        } else {
            ViewUtils.setVisible(mGalleryCartSwapHint, false);
        }
        updateConfirmButton();
    }

    @Override
    public boolean isMultiSelect() {
        // Returns the 200 ms throttle check, the same value isClickTooFast gives.
        return isClickTooFast();
    }

    /**
     * No-op when the tab is already selected. Otherwise the indicator moves at once and tab.select
     * triggers onTabSelected, which saves the index and updates the limit and camera button.
     */
    public void selectWallTab(int position) {
        if (mWallTabLayout.getSelectedTabPosition() != position) {
            mWallTabLayout.setScrollPosition(position, 0f, true);
            CustomTabLayout.Tab tab = mWallTabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
        }
    }

    @Override
    public boolean isAllSelected() {
        // Answers with the cart limit check, so calling it can show or pulse the pro hint as a
        // side effect.
        return checkCartNotFull();
    }

    /**
     * Always consumes Back, in priority order: a running import is cancelled and its overlay
     * hidden, then an open folder list is closed. Then an empty cart exits, while a non-empty cart
     * asks through the discard dialog.
     */
    @Override
    public boolean interceptBackPressed() {
        if (isProgressShowing()) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            setProgressVisible(false);
            return true;
        }
        if (ViewUtils.isVisible(mDirectoryListLayout)) {
            mDirectoryListLayout.hide();
            return true;
        }

        if (mPresenter.getSelectedCount() == 0) {
            mPresenter.onExit();
        } else {
            showDiscardDialog();
        }
        return true;
    }

    /**
     * Counts the adapter's data items, which checkCartNotFull compares against the limit.
     */
    public int getCartCount() {
        return cartAdapter.getDataCount();
    }

    public List<SelectionItem> getCartItems() {
        return cartAdapter.getData();
    }

    @Override
    public void onSelectionChanged(List<?> list) {
        mDirectoryListLayout.setData(list);
    }

    /**
     * The overlay's visibility is the only record of a running import.
     */
    public boolean isProgressShowing() {
        return ViewUtils.isVisible(progressbarLayout);
    }

    /**
     * Slides the hint away and has the presenter reload its settings, which may change
     * isHardwareEnabled and so lift the cart limit.
     */
    public void onBuyProDismissed() {
        hideBuyProHint();
        mPresenter.loadSettings();
    }

    /**
     * Checks that external storage is mounted, with a toast if not, and that the save path is
     * writable, before asking CameraUtils to start the capture. The returned uri is kept so the
     * result handler can find the photo.
     */
    protected void launchPhotoCamera() {
        LogUtils.log("TesterLog-Select Photo", "启动拍摄照片");
        if (!StorageUtils.isExternalStorageMounted()) {
            AppUtils.showToast(mContext, getString(R.string.sd_card_not_mounted_hint));
            LogUtils.log("TesterLog-Select Photo", "启动拍摄照片时发现SD未挂载");
            return;
        }

        if (!AppUtils.checkSavePathWritable(getActivity())) {
            LogUtils.log("TesterLog-Select Photo", "启动拍摄照片时校验保存路径失败");
            return;
        }

        cameraUri = CameraUtils.takeVideoPhoto(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logDebug("VideoSelectionFragment", "onActivityResult: resultCode=" + resultCode);

        // If we have error when picking files
        if ((requestCode == 5 || requestCode == 7 || requestCode == 11)
                && resultCode == Activity.RESULT_OK && data == null) {
            int resId = (requestCode == 5) ? R.string.open_image_failed_hint : R.string.open_video_failed_hint;
            Toast.makeText(mContext.getApplicationContext(), getResources().getString(resId), Toast.LENGTH_SHORT).show();
            return;
        }

        if (requestCode == 5) {
            importImageFromIntent(data);

        } else if (requestCode == 7) {
            importVideoFromIntent(data);

        } else if (requestCode == 11) {
            if (data == null || data.getData() == null) {
                return;
            }
            if (AppUtils.getMediaType(getActivity(), data.getData()) == 0) {
                importImageFromIntent(data);
            } else {
                importVideoFromIntent(data);
            }
        } else if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data == null ? null : data.getData();
                resolveCameraUri(uri, false);
                MediaScanUtils.scanFile(getActivity(), cameraUri);
                MediaScannerConnection.scanFile(mContext, new String[]{AppUtils.getUriPath(cameraUri)}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(final String path, final Uri uri) {
                                // The scan callback runs off the UI thread and gives a null uri
                                // when scanning failed; in that case nothing is added.
                                if (uri == null) {
                                    AppLogger.logDebug("VideoSelectionFragment", "onScanCompleted: false");
                                } else {
                                    AppLogger.logDebug("VideoSelectionFragment", "onScanCompleted: ");
                                    ThreadUtils.runOnUiThread(() -> {
                                        mediaDataManager.setChanged(true);
                                        addVideoFromUri(uri, path);
                                        EventBusUtils.getInstance().postSticky(new NameCountPair(path, 0));
                                    });
                                }
                            }
                        });
            } else {
                // A cancelled capture deletes the prepared file, if one exists, and forgets its
                // uri.
                if (cameraUri != null) {
                    FileUtils.deleteFile(AppUtils.getUriPath(cameraUri));
                    cameraUri = null;
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data == null ? null : data.getData();
                resolveCameraUri(uri, true);
                MediaScanUtils.scanFile(getActivity(), cameraUri);
                MediaScannerConnection.scanFile(mContext, new String[]{AppUtils.getUriPath(cameraUri)}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(final String path, final Uri uri) {
                                if (uri == null) {
                                    AppLogger.logDebug("VideoSelectionFragment", "onScanCompleted: false");
                                } else {
                                    AppLogger.logDebug("VideoSelectionFragment", "onScanCompleted: ");
                                    ThreadUtils.runOnUiThread(() -> {
                                        mediaDataManager.setFinished(true);
                                        addImageFromUri(uri, path);
                                        EventBusUtils.getInstance().postSticky(new NameCountPair(path, 1));
                                    });
                                }
                            }
                        });
            } else {
                if (cameraUri != null) {
                    FileUtils.deleteFile(AppUtils.getUriPath(cameraUri));
                    cameraUri = null;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All clicks share the 500 ms throttle; when allowActionB reports true the click is
        // ignored.
        if (ActionThrottle.getInstance(500L).allowActionB()) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.selectedFolderTextView) {
            toggleDirectoryList();

        } else if (id == R.id.video_gallery_toolbar_layout) {
            if (mDirectoryListLayout.isShowing()) {
                mDirectoryListLayout.hide();
            }

        } else if (id == R.id.gallery_cart_confirm) {
            mPresenter.applySelection();

        } else if (id == R.id.wallBackImageView) {
            // Back goes through the activity, so interceptBackPressed applies the same rules as
            // the hardware key.
            getActivity().onBackPressed();

        } else if (id == R.id.moreWallImageView) {
            openSystemPicker();

        } else if (id == R.id.cameraImageView) {
            launchCamera();

        } else if (id == R.id.gallery_delete_all) {
            showDeleteAllDialog();

        } else if (id == R.id.gallery_long_press_hint) {
            showLongPressHint(false);
        }
    }

    @Override
    public void onDestroy() {
        // Tears down in order: pending handler work, the toolbar touch listener, the cart adapter
        // and its click listener, the fetcher's memory cache and the shared thumbnail cache.
        handler.removeCallbacksAndMessages(null);

        if (mGalleryCartToolBar != null) {
            mGalleryCartToolBar.setOnTouchListener(null);
        }

        if (cartAdapter != null) {
            cartAdapter.release();
            cartAdapter.notifyDataSetChanged();
            cartAdapter.setOnItemChildClickListener(null);
            // Dropping the list reference makes later checks such as addMediaFile's null test skip
            // scrolling.
            mGalleryCartRv = null;
        }

        if (fetcher != null) {
            fetcher.clearMemoryCache();
            fetcher = null;
        }

        VideoThumbnailCache.getInstance().clearCache();

        if (mDirectoryListLayout != null) {
            mDirectoryListLayout.release();
        }

        // Unhooks this fragment from the shared GalleryFileManager set in onViewCreated, so it no
        // longer calls back into a destroyed fragment.
        mediaDataManager.setDirectoryListener(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unlike onDestroy, no null check is made; the bound view is expected to exist until the
        // view is destroyed.
        mGalleryCartToolBar.setOnTouchListener(null);
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(VisibilityFlag e) {
        // The event's visible flag shows or hides the long-press hint, with its preference write.
        showLongPressHint(e.visible);
    }

    @Override
    public void onPause() {
        // Tells the fetcher to stop pending thumbnail work; onResume clears the exit flag again.
        if (fetcher != null) {
            fetcher.setPauseWork(false);
            fetcher.setExitTasksEarly(true);
        }
        if (mDirectoryListLayout != null) {
            mDirectoryListLayout.stopScroll();
        }
        // Loaded directories are dropped only in mixed mode. launchCamera turns mixed mode off, so
        // a pause caused by the camera keeps them.
        if (mediaDataManager.isMixedEnabled()) {
            mediaDataManager.clearDirectories();
        }
        // Closes a preview or image press screen left open when the screen goes to the background.
        popPreviewFragments();
        super.onPause();
    }

    @Override
    public void onResult(DisplayResultSource.DisplayResult data) {
        super.onResult(data);
        // Applies the display result to this fragment's root view after the base class handles it.
        DisplaySupport.applyResult(getView(), data);
    }

    @Override
    public void onResume() {
        AppLogger.logDebug("VideoSelectionFragment", "onResume: ");
        super.onResume();
        // Closes any leftover process dialog and preview screens, resumes the fetcher and turns
        // mixed mode back on.
        dismissPreExamineFragment("onResume");
        popPreviewFragments();
        if (fetcher != null) {
            fetcher.setExitTasksEarly(false);
        }
        mediaDataManager.setMixedEnabled(true);
    }

    // For saving configuration changes
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the camera target's path so a recreated fragment can still finish the capture in
        // onActivityResult.
        String result = AppUtils.getUriPath(cameraUri);
        outState.putString("mUriFromLocalCreated", result);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before setup, so a process dialog left from an earlier instance does not stay on
        // top.
        dismissPreExamineFragment("onViewCreated");

        fetcher = new FetcherWrapper(mContext);
        mediaDataManager = GalleryFileManager.getInstance(mContext);

        // The saved tab index sets the selection limit up front, because selectWallTab raises no
        // tab callback when the index already matches the selected tab.
        int index = Preferences.getWallTabIndex(mContext);
        mediaDataManager.setSelectionLimit(index);
        mediaDataManager.setDirectoryListener(this);

        // The listener is added before the saved tab is selected, so restoring a non-default tab
        // goes through onTabSelected.
        mWallTabLayout.addOnTabSelectedListener(this);
        mWallTabLayout.setupWithViewPager(mWallViewPager);
        mWallViewPager.setAdapter(new VideoSelectionAdapter(mContext, getChildFragmentManager()));
        selectWallTab(index);
        mWallViewPager.setPagingEnabled(true);

        mDirectoryListLayout.setDirectoryListener(this);

        // Caps the hint text at three quarters of the screen's short side minus 50 dp. With a 1080
        // px short side at density 3 that is 810 - 150 = 660 px.
        mBuyProText.setMaxWidth(AppUtils.getScreenShortSide(mContext) * 3 / 4 - AppUtils.dpToPxInt(mContext, 50));

        totalDurationView = mActivity.findViewById(R.id.total_clips_duration);

        videoEditLayout = mActivity.findViewById(R.id.edit_layout);

        // Every clickable view routes to onClick, which applies one throttle and picks an action
        // by view id.
        ViewUtils.setClickListener(mSelectedFolderTextView, this);
        ViewUtils.setClickListener(mToolbarLayout, this);
        ViewUtils.setClickListener(mWallBackImageView, this);
        ViewUtils.setClickListener(mMoreWallImageView, this);
        ViewUtils.setClickListener(mCameraImageView, this);
        ViewUtils.setClickListener(mGalleryCartConfirm, this);
        ViewUtils.setClickListener(mGalleryDeleteAll, this);
        ViewUtils.setClickListener(mGalleryLongPressHint, this);

        setupCartRecyclerView();
        setFolderArrow(false);

        // Consuming every touch keeps taps on the cart toolbar from reaching views underneath it.
        mGalleryCartToolBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Without a saved state there is no pending capture to restore.
        if (savedInstanceState == null) {
            return;
        }
        String uriFromLocalCreated = savedInstanceState.getString("mUriFromLocalCreated");
        cameraUri = AppUtils.fileToUri(uriFromLocalCreated);
    }

    /**
     * Same checks as launchPhotoCamera; the uri from CameraUtils marks where the recording should
     * land.
     */
    protected void launchVideoCamera() {
        LogUtils.log("TesterLog-Select Video", "启动拍摄视频");
        if (!StorageUtils.isExternalStorageMounted()) {
            AppUtils.showToast(mContext, getString(R.string.sd_card_not_mounted_hint));
            LogUtils.log("TesterLog-Select Video", "启动拍摄视频时发现SD未挂载");
            return;
        }

        if (!AppUtils.checkSavePathWritable(getActivity())) {
            LogUtils.log("TesterLog-Select Video", "启动拍摄视频时校验保存路径失败");
            return;
        }
        cameraUri = CameraUtils.takeVideoUri(this);
    }

    /**
     * Request code 24580 makes a confirmed discard call the presenter's onExit in
     * onFragmentResult.
     */
    public void showDiscardDialog() {
        try {
            if (isActive() && !isShowFragment(GalleryDiscardFragment.class)) {
                GalleryDiscardFragment fragment = new GalleryDiscardFragment();
                fragment.setTargetFragment(this, 24580);
                fragment.show(mActivity.getSupportFragmentManager(), GalleryDiscardFragment.class.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the process dialog with the starting progress and total, and caches it so
     * setCurrentClip and updateClipCount can reach it.
     */
    private void showProcessFragment(int progress, int size) {
        try {
            BundleBuilder builder = BundleBuilder.create();
            builder.put("progress", progress);
            builder.put("size", size);
            Bundle bundle = builder.build();
            preExamineFragment = (GalleryProcessFragment) Fragment.instantiate(mContext, GalleryProcessFragment.class.getName(), bundle);
            preExamineFragment.show(mActivity.getSupportFragmentManager(), GalleryProcessFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorWithError("VideoSelectionFragment", "newPreExamineFragment occur exception", e);
        }
    }

    @Override
    public <T extends MediaFile> void removeItem(T file) {
        mPresenter.deselectFile(file);
        mPresenter.extractFrames(file);
        removeFromCart(file);
    }

    @Override
    public void showErrorMessage(String message) {
        // Writes into the activity's total duration view, prefixed with the localized total label,
        // through setTextIfNotEmpty.
        ViewUtils.setTextIfNotEmpty(totalDurationView, getLocalizedResources().getString(R.string.total) + " " + message);
    }

    @Override
    public void setMultiSelect(boolean isMultiSelect) {
        // The presenter updates the cart adapter's selection mode from the flag.
        mPresenter.syncCartAdapter(cartAdapter, isMultiSelect);
    }

    @Subscribe
    public void onEvent(ItemRef e) {
        // Finds the cart row whose key matches the event's item, clears its selected flag and
        // attaches the item as its clip. Unknown keys are ignored.
        SelectionItem item = cartAdapter.findItemByKey(e.item.getKey());
        if (item == null) {
            return;
        }
        item.setSelected(false);
        item.setClip(e.item);
        // Only that row is redrawn, located by its index in the adapter data.
        cartAdapter.notifyItemChanged(cartAdapter.getData().indexOf(item));
        refreshUi();
    }

    @Override
    protected String getTAG() {
        return "VideoSelectionFragment";
    }

    @NonNull
    @Override
    protected VideoSelectionPresenter3 onCreatePresenter(@NonNull VideoSelectionView view) {
        return new VideoSelectionPresenter3(view);
    }

    /**
     * Stores the new tab as the selection limit and in preferences, and posts a sticky RowHolder
     * so the wall pages learn the tab. Then the camera button is updated for the tab.
     */
    @Override
    public void onTabSelected(CustomTabLayout.Tab tab) {
        AppLogger.logDebug("VideoSelectionFragment", "onTabSelected: " + tab.getPosition());
        int position = tab.getPosition();
        mediaDataManager.setSelectionLimit(position);
        EventBusUtils.getInstance().postSticky(new RowHolder(position));
        Preferences.setWallTabIndex(mContext, position);
        updateCameraButtonVisibility(position);
    }

    @Override
    public void updateClipCount(int progress, int count) {
        // Progress goes only to a cached dialog.
        if (preExamineFragment != null) {
            preExamineFragment.updateProgress(progress, count);
        }
    }

    @Override
    public void loadThumbnail(MediaFile file, ImageView view, int widthSize, int heightSize) {
        // After onDestroy the fetcher is null and the request is dropped.
        if (fetcher != null) {
            fetcher.loadThumbnail(file, view, widthSize, heightSize);
        }
    }

    @Override
    public void onMediaSelectionDone() {
        // Re-enables page swiping, which the preview clicks turned off, and asks the presenter to
        // close the preview.
        mWallViewPager.setPagingEnabled(true);
        mPresenter.closePreviewFragment();
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_selection_layout;
    }

    /**
     * The file is deselected in the presenter even when no cart row holds it. The sticky
     * GenericHolder, row removal and UI refresh happen only when a row is found.
     */
    public <T extends MediaFile> void removeFromCart(T t) {
        mPresenter.deselectFile(t);
        SelectionItem item = cartAdapter.findItemByFile(t);
        if (item != null) {
            EventBusUtils.getInstance().postSticky(new GenericHolder(t));
            cartAdapter.removeItem(item);
            cartAdapter.notifyDataSetChanged();
            refreshUi();
        }
    }

    @Override
    public void updateSelectionState(boolean isShow, int current, int count) {
        // Shows a new dialog only when asked to show and none exists. Every other case, including
        // a show request while a dialog already exists, goes to dismiss.
        GalleryProcessFragment fragment = getPreExamineFragment();
        AppLogger.logDebug("VideoSelectionFragment", "showPreExamineFragment, fragment=" + fragment + ", isShow=" + isShow);
        if (isShow && fragment == null) {
            showProcessFragment(current, count);
            AppLogger.logDebug("VideoSelectionFragment", "showAllowingStateLoss");
        } else {
            dismissPreExamineFragment("show");
        }
    }

    @Override
    public void onDirectorySelected(Directory dir) {
        // Updates the label, saves the folder path in preferences and makes it the manager's
        // current folder.
        mSelectedFolderTextView.setText(dir.getName());
        Preferences.setLastDirectoryPath(mContext, dir.getPath());
        mediaDataManager.setCurrentDirectory(dir);
    }

    @Subscribe
    public void onEvent(ProcessDismissEvent event) {
        // Dismisses the cached dialog without clearing the cache, so later progress calls still
        // reach it.
        if (preExamineFragment != null) {
            try {
                preExamineFragment.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDirectoryClick(Directory dir) {
        // Only the label changes; the current folder and saved path stay as they were.
        mSelectedFolderTextView.setText(dir.getName());
    }

    @Override
    public void showClipRange(int start, int end) {
        if (videoEditLayout != null) {
            videoEditLayout.showRange(start, end);
        }
    }

    @Subscribe
    public void onEvent(UriItemPair pair) {
        // The pair's uri string is the cart key and its item becomes the clip.
        addFileWithTrack(pair.uri.toString(), pair.item);
    }

    @Override
    public void addClip(Uri uri, int appendClipIndex, int fillSelectedIndex, boolean force) {
        // No import screen opens while an import, preview or image press screen is up, so taps
        // cannot stack full-screen fragments.
        if (isShowFragment(VideoImportFragment.class) ||
                isShowFragment(GalleryPreviewFragment.class) ||
                isShowFragment(ImagePressFragment.class)) {
            AppLogger.logDebug("VideoSelectionFragment", "showVideoImportFragment, Blocking-in import or Press preview UI");
            return;
        }

        try {
            // The presenter's clip preview is reset before the import screen opens. The index
            // arguments, force flag and saved player position go into the bundle as given; every
            // call in this class passes -1, -1 and false.
            mPresenter.resetClipPreview();
            BundleBuilder builder = BundleBuilder.create();
            builder.put("Key.Selected.Uri", uri);
            builder.put("Key.Current.Clip.Index", appendClipIndex);
            builder.put("Key.Append.Clip.Index", fillSelectedIndex);
            builder.put("Key.Force.Import.Clip", force);
            builder.put("Key.From.Selection.Fragment", true);
            builder.put("Key.Player.Current.Position", getPlayerPosition());

            Bundle bundle = builder.build();
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.full_screen_layout, Fragment.instantiate(mContext, VideoImportFragment.class.getName(), bundle),
                            VideoImportFragment.class.getName())
                    .addToBackStack(VideoImportFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoPreview(VideoFile file) {
        // Page swiping stays off while the preview is open; onMediaSelectionDone turns it back on.
        mWallViewPager.setPagingEnabled(false);
        mPresenter.dispatchSelected(file);
    }

    @Subscribe
    public void onEvent(UriWrapper e) {
        // Routes the event's uri through playUri.
        playUri(e.uri);
    }

    @Subscribe
    public void onEvent(SelectionUpdateEvent event) {
        // Has the presenter redraw its selection state.
        mPresenter.updateSelectionUi();
    }

    @Override
    public void onMediaPreview(VideoOrImageFile file) {
        // Images go to the presenter and videos open the import screen, the same split as a cart
        // tap.
        if (file.isImage()) {
            mPresenter.dispatchSelected(file);
        } else {
            addClip(AppUtils.fileToUri(file.getPath()), -1, -1, false);
        }
    }

    @Override
    public void removeMediaFile(MediaFile file) {
        // Opens the image press screen for the file's path as a full-screen fragment on the back
        // stack.
        try {
            BundleBuilder builder = BundleBuilder.create();
            builder.put("Key.Video.Preview.Path", file.getPath());
            Bundle bundle = builder.build();
            mActivity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.full_screen_layout,
                            Fragment.instantiate(mContext, ImagePressFragment.class.getName(), bundle),
                            ImagePressFragment.class.getName())
                    .addToBackStack(ImagePressFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Imports one video chosen in the system picker. The uri is resolved to a local path off the
     * main thread, copied from the provider when no readable file exists, and then passed to the
     * presenter. The item's bucket name marks it as coming from outside the wall.
     */
    private void importVideoFromIntent(Intent data) {
        if (data == null) {
            return;
        }
        final Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        try {
            mActivity.grantUriPermission(mActivity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            final VideoFile item = new VideoFile();

            boolean isNotSupport = false;
            // The file extension is compared with each entry of SupportedFormats.EXTENSIONS
            // ignoring case; a match shows the not-supported toast and stops the import before any
            // progress is shown.
            for (String extension : SupportedFormats.EXTENSIONS) {
                if (extension.equalsIgnoreCase(AppUtils.getFileExtension(AppUtils.getPathFromUri(mContext, uri)))) {
                    isNotSupport = true;
                }
            }

            if (isNotSupport) {
                AppUtils.showToast(mContext, getLocalizedResources().getString(R.string.file_not_support));
                return;
            }

            // The overlay is shown before the work starts, so Back can cancel the import through
            // the stored disposable.
            setProgressVisible(true);
            disposable = Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String imagePath = AppUtils.getPathFromUri(mContext, uri);
                    // Falls back to a second path lookup when the first returns null.
                    if (imagePath == null) {
                        imagePath = AppUtils.getRealPathFromUri(mContext, uri);
                        AppLogger.logDebug("VideoSelectionFragment", "fetcherImagePath, path=" + imagePath);
                    }
                    // When neither lookup gives an existing file, the content is copied to a local
                    // file. A failed copy is only logged and leaves the earlier path in place.
                    if (!FileUtils.fileExists(imagePath)) {
                        try {
                            imagePath = AppUtils.copyCloudUriToFile(mContext, uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppLogger.logErrorWithError("VideoSelectionFragment", "copy file from uri failed, occur exception", e);
                        }
                        AppLogger.logDebug("VideoSelectionFragment", "copyFileFromUri, path=" + imagePath);
                    }
                    item.setPath(imagePath);
                    item.setBucketName(GalleryConstants.otherBucketName);
                    return imagePath;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String path) throws Exception {
                            // On the main thread the overlay is hidden and the item selected
                            // before the subscription is disposed.
                            setProgressVisible(false);
                            mPresenter.selectFile(item);
                            disposable.dispose();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // An error only hides the overlay and logs; nothing is selected.
                            setProgressVisible(false);
                            disposable.dispose();
                            AppLogger.logDebug("VideoSelectionFragment", "accept: " + throwable);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void playUri(Uri uri) {
        // A cart row tagged with this uri raises error dialog 4106, carrying whether the row's
        // clip is an image. Only the first match is handled.
        String uriPath = uri.toString();
        for (SelectionItem item : getCartItems()) {
            if (item.getTag().equals(uriPath)) {
                showErrorDialog(4106, item.getClip() != null && item.getClip().isImage(), uriPath);
                break;
            }
        }
        // Runs whether or not a match was found: the row with this key, if any, loses its clip and
        // its selected flag.
        addFileWithTrack(uriPath, null);
    }

    @Override
    public void addClipToTrack(Uri uri, MediaClip mediaClip) {
        // A null uri is ignored.
        if (uri == null) {
            return;
        }
        final String uriPath = uri.toString();
        // The clip is attached only when some cart row's tag equals the uri string; the lookup
        // inside addFileWithTrack then finds it by key.
        for (SelectionItem item : getCartItems()) {
            if (item.getTag().equals(uriPath)) {
                addFileWithTrack(uriPath, mediaClip);
                break;
            }
        }
    }

    @Override
    public void onTabUnselected(CustomTabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(CustomTabLayout.Tab tab) {

    }

    /**
     * Builds a VideoFile from the first row of a media store query on the scanned uri. The path
     * comes from the scanner rather than the cursor, and the file is marked selected before going
     * to the presenter.
     */
    private void addVideoFromUri(Uri uri, String path) {
        if (uri == null) {
            return;
        }
        try {
            mActivity.grantUriPermission(mActivity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Cursor cursor = mContext.getContentResolver().query(uri, VideoLoader.PROJECTION, null, null, null);
            VideoFile item = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    item = new VideoFile();
                    item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
                    item.setPath(path);
                    item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                    item.setBucketId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)));
                    item.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                    item.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)));
                    // The last modified time is read from the file on disk, not from the cursor.
                    item.setLastModified(com.jalralin.baseutils.utils.FileUtils.getFileLastModified(item.getPath()));
                    item.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                    item.setSelected(true);
                }
                cursor.close();
            }
            // Called even when the cursor was null or empty, in which case item is still null.
            mPresenter.selectFile(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageCheck(ImageFile file, boolean checked) {
        if (checked) {
            // Checking an image also posts a sticky EntityPosition with 2 before the presenter
            // selects it; unchecking goes through removeItem.
            EventBusUtils.getInstance().postSticky(new EntityPosition(file, 2));
            mPresenter.selectFile(file);
        } else {
            removeItem(file);
        }
    }

    @Override
    public void onImageClick(ImageFile file) {
        // Paging is disabled while the image is previewed.
        mWallViewPager.setPagingEnabled(false);
        mPresenter.dispatchSelected(file);
    }

    @Override
    public void onVideoCheck(VideoFile file, boolean checked) {
        if (checked) {
            // Video and mixed checks select directly; unchecking removes the file from the
            // presenter and the cart.
            mPresenter.selectFile(file);
        } else {
            removeItem(file);
        }
    }

    @Override
    public void onVideoClick(VideoFile file) {
        // A video tap opens the import screen with default indices.
        addClip(AppUtils.fileToUri(file.getPath()), -1, -1, false);
    }

    @Override
    public void onMediaCheck(VideoOrImageFile file, boolean checked) {
        if (checked) {
            mPresenter.selectFile(file);
        } else {
            removeItem(file);
        }
    }

    @Override
    public void onMediaClick(VideoOrImageFile file) {
        mWallViewPager.setPagingEnabled(false);
        mPresenter.dispatchSelected(file);
    }

    /**
     * Finds a row by id and deselects its file, extracts frames and removes the row. The sticky
     * GenericHolder is posted only when isRemoveAllTag is true and the row had a file.
     */
    public void removeCartItem(String id, boolean isRemoveAllTag) {
        SelectionItem item = cartAdapter.findItemById(id);
        if (item != null) {
            mPresenter.deselectFile(item.getFile());
            MediaFile file = item.getFile();
            if (file != null) {
                mPresenter.deselectFile(file);
                mPresenter.extractFrames(file);
            }
            cartAdapter.removeItem(item);
            cartAdapter.notifyDataSetChanged();
            if (isRemoveAllTag && file != null) {
                EventBusUtils.getInstance().postSticky(new GenericHolder(file));
            }
            refreshUi();
        }
    }

    @Override
    public void addMediaFile(MediaFile file) {
        // Does nothing while a preview is already open, so repeated taps do not stack previews.
        if (isShowFragment(GalleryPreviewFragment.class)) {
            return;
        }
        try {
            // Opens the preview screen for the file's uri as a full-screen fragment on the back
            // stack.
            mPresenter.resetClipPreview();
            BundleBuilder builder = BundleBuilder.create();
            builder.put("Key.Selected.Uri", AppUtils.fileToUri(file.getPath()));
            Bundle bundle = builder.build();
            mActivity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.full_screen_layout,
                            Fragment.instantiate(mContext, GalleryPreviewFragment.class.getName(), bundle),
                            GalleryPreviewFragment.class.getName())
                    .addToBackStack(GalleryPreviewFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addFileWithTrack(String id, MediaClip clip) {
        // Rows are matched by key; an unknown key leaves the cart unchanged.
        SelectionItem item = cartAdapter.findItemByKey(id);
        if (item == null) {
            return;
        }
        // The row is no longer marked selected and takes the given clip, which may be null.
        item.setSelected(false);
        item.setClip(clip);
        cartAdapter.notifyItemChanged(cartAdapter.getData().indexOf(item));
        refreshUi();
    }

    @Override
    public void addMediaFile(SelectionItem item) {
        // Appends the row, then scrolls so the newest item is in view; with one item that is
        // position 0.
        cartAdapter.addData(item);
        if (mGalleryCartRv != null && cartAdapter != null) {
            mGalleryCartRv.smoothScrollToPosition(getCartCount() - 1);
        }
    }

    /**
     * Same flow as importVideoFromIntent for an image, without the extension check and without
     * showing the overlay first; success or failure still hides it.
     */
    private void importImageFromIntent(Intent data) {
        if (data == null) {
            return;
        }
        final Uri uri = data.getData();

        if (uri == null) {
            return;
        }
        try {
            mActivity.grantUriPermission(mActivity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            final ImageFile item = new ImageFile();
            // Stored so Back can cancel the import while the overlay is visible.
            disposable = Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String imagePath = AppUtils.getPathFromUri(mContext, uri);
                    if (imagePath == null) {
                        imagePath = AppUtils.getRealPathFromUri(mContext, uri);
                        AppLogger.logDebug("VideoSelectionFragment", "fetcherImagePath, path=" + imagePath);
                    }
                    if (!FileUtils.fileExists(imagePath)) {
                        try {
                            imagePath = AppUtils.copyCloudUriToFile(mContext, uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppLogger.logErrorWithError("VideoSelectionFragment", "copy file from uri failed, occur exception", e);
                        }
                        AppLogger.logDebug("VideoSelectionFragment", "copyFileFromUri, path=" + imagePath);
                    }
                    item.setPath(imagePath);
                    item.setBucketName(GalleryConstants.otherBucketName);
                    return imagePath;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String path) throws Exception {
                            setProgressVisible(false);
                            mPresenter.selectFile(item);
                            disposable.dispose();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            setProgressVisible(false);
                            disposable.dispose();
                            AppLogger.logDebug("VideoSelectionFragment", "accept: " + throwable);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an ImageFile from the first row of a media store query on the scanned uri. Unlike
     * addVideoFromUri, the path comes from the cursor's DATA column, and the orientation is also
     * read.
     */
    private void addImageFromUri(Uri uri, String path) {
        if (uri == null) {
            return;
        }
        try {
            mActivity.grantUriPermission(mActivity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Cursor cursor = mContext.getContentResolver().query(uri, ImageLoader.PROJECTION, null, null, null);
            ImageFile item = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    item = new ImageFile();
                    item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
                    item.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
                    item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                    item.setBucketId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));
                    item.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                    item.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                    item.setLastModified(com.jalralin.baseutils.utils.FileUtils.getFileLastModified(item.getPath()));
                    item.setOrientation(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION)));
                    item.setSelected(true);
                }
                cursor.close();
            }
            // Reached with a null item when the cursor was null or empty.
            mPresenter.selectFile(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A prepared file with content is renamed by CameraUtils with a .jpg or .mp4 extension and
     * cameraUri follows the new name. An empty file means the camera wrote elsewhere, so the
     * returned uri is used if present.
     */
    private void resolveCameraUri(Uri uriFromCamera, boolean isImage) {
        String mPathFromLocalTemp = AppUtils.getUriPath(cameraUri);
        if (FileUtils.getFileSize(mPathFromLocalTemp) > 0) {
            cameraUri = CameraUtils.renameCapturedFile(mActivity, isImage ? ".jpg" : ".mp4", cameraUri);
        } else {
            AppLogger.logDebug("VideoSelectionFragment", "empty file:" + mPathFromLocalTemp);
            if (uriFromCamera == null) {
                AppLogger.logDebug("VideoSelectionFragment", "uriFromCamera is null");
                return;
            }
            // The camera did not write to the prepared file, so fall back to the path behind its returned uri
            String copied;
            // Images use the fallback path lookup and videos the plain one.
            if (isImage) {
                copied = AppUtils.getFilePathWithFallback(mActivity, uriFromCamera);
            } else {
                copied = AppUtils.getPathFromUri(mActivity, uriFromCamera);
            }
            AppLogger.logDebug("VideoSelectionFragment", "get file path " + copied + " from uri " + uriFromCamera);
            // cameraUri moves only to a fallback file that exists and has content; otherwise it
            // keeps pointing at the empty prepared file.
            if (copied != null && FileUtils.getFileSize(copied) > 0) {
                cameraUri = AppUtils.fileToUri(copied);
            }
        }
    }

    /**
     * The first argument is stored as the dialog's error code; playUri passes 4106. Request code
     * 24579 makes a confirmed dialog remove the row for the stored url.
     */
    public void showErrorDialog(int cartCount, boolean isImage, String filePath) {
        try {
            if (isActive() && !isShowFragment(GalleryErrorFragment.class)) {
                GalleryErrorFragment fragment = new GalleryErrorFragment();
                BundleBuilder builder = BundleBuilder.create();
                builder.put("Key.Gallery.Error.Url", filePath);
                builder.put("Key.Gallery.Error.Type", isImage);
                builder.put("Key.Gallery.Error.Code", cartCount);
                fragment.setArguments(builder.build());
                fragment.setTargetFragment(this, 24579);
                fragment.show(mActivity.getSupportFragmentManager(), GalleryErrorFragment.class.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentResult(int requestCode, Bundle data) {
        // Results arriving while inactive are dropped.
        if (!isActive()) {
            return;
        }
        switch (requestCode) {
            case 24577:
                // Delete all clears the presenter's selection, posts a sticky OffsetHolder of -1,
                // empties the cart and refreshes the labels.
                mPresenter.clearSelection();
                EventBusUtils.getInstance().postSticky(new OffsetHolder(-1));
                cartAdapter.clearData();
                refreshUi();
                break;
            case 24579:
                // The error dialog's url is the row id to remove, with the removal broadcast.
                removeCartItem(data.getString("Key.Gallery.Error.Url"), true);
                break;
            case 24580:
                mPresenter.onExit();
                break;
        }
    }

    @Override
    public void onDirectorySet(Directory dir) {
        // Shares the directory with subscribers through a sticky DirectoryHolder.
        EventBusUtils.getInstance().postSticky(new DirectoryHolder(dir));
    }

    public void setProgressVisible(boolean visible) {
        // Sole switch for the import overlay; isProgressShowing reads the same view.
        ViewUtils.setVisible(progressbarLayout, visible);
    }

}
