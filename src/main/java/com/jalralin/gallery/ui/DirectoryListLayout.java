/*
 * Shows a panel of directories that slides down from above to show and back up to hide, each over
 * 300 ms. visible holds the requested state. showing and hiding are set by the animator callbacks,
 * so a repeat call during a running animation does nothing. Item clicks hide the panel and then
 * report the chosen directory, and touches outside the list also hide it. The click and touch
 * listeners are attached on show and dropped on hide and release.
 */
package com.jalralin.gallery.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.gallery.adapter.DirectoryListAdapter;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.OnRecyclerItemClickListener;
import com.jalralin.utils.ViewUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class DirectoryListLayout extends FrameLayout implements View.OnClickListener,
        Animator.AnimatorListener, View.OnTouchListener {
    private RecyclerView recyclerView;
    private DirectoryListAdapter adapter;
    private View contentView;
    /**
     * Requested state, returned by isShowing. It changes at once, unlike showing and hiding, which
     * follow the animations.
     */
    private boolean visible;
    private DirectoryListener listener;
    private int translationDistance;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private boolean showing;
    private boolean hiding;

    public DirectoryListLayout(Context context) {
        this(context, null);
    }

    public DirectoryListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectoryListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        ViewUtils.setVisible(this, false);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.image_grid_gallery_listview, this, false);
        addView(contentView);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.photo_list);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemViewCacheSize(-1);

        FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        contentView.setOnTouchListener(this);
        adapter = new DirectoryListAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // Long screen side minus status bar minus 58 dp. For example, 2340 px minus an 80 px
        // status bar minus 58 dp at 3 px per dp (174 px) gives 2086 px.
        int bottomHeight = AppUtils.dpToPxInt(getContext(), 58);
        translationDistance = AppUtils.getScreenLongSide(getContext()) - AppUtils.getStatusBarHeight(getContext()) -
                bottomHeight;
    }

    public void stopScroll() {
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    /**
     * Detaches the item click listener, empties the adapter and drops the list and listener
     * references. Only the first call does the recycler part, since recyclerView is null
     * afterwards.
     */
    public void release() {
        if (recyclerView != null) {
            mItemClickListener.detachFromRecyclerView();

            if (adapter != null) {
                adapter.clearAll();
            }

            recyclerView = null;
        }
        listener = null;
    }

    public void show() {
        // Cancelling an ObjectAnimator runs onAnimationEnd, which makes this view invisible. The
        // cancel must therefore come before the view is made visible below.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        visible = true;
        ViewUtils.setVisible(this, true);

        if (showAnimator == null) {
            showAnimator = ObjectAnimator
                    .ofFloat(this, "translationY", -translationDistance, 0)
                    .setDuration(300);
            showAnimator.addListener(this);
        }

        // An already running show animation is left alone, although visible has still been set
        // above.
        if (showing) {
            return;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        showAnimator.start();

        // Clicks and outside touches are live only while the panel is shown; hide removes both.
        mItemClickListener.attachToRecyclerView(recyclerView);
        contentView.setOnTouchListener(this);
    }

    public void hide() {
        visible = false;

        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator
                    .ofFloat(this, "translationY", 0, -translationDistance)
                    .setDuration(300);
            hideAnimator.addListener(this);
        }

        // A second hide during the running animation returns here, so onHidden fires once per hide
        // animation, as soon as the slide starts rather than when it ends.
        if (hiding) {
            return;
        }

        hideAnimator.start();

        mItemClickListener.detachFromRecyclerView();
        contentView.setOnTouchListener(null);

        if (listener != null) {
            listener.onHidden();
        }
    }

    public boolean isShowing() {
        return visible;
    }

    /**
     * The adapter gets its own copy of the list, so later changes to data don't reach it until
     * setData is called again.
     */
    public void setData(List data) {
        adapter.setNewData(new ArrayList(data));
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Only the end of the hide animation makes the view invisible; a shown panel stays visible
        // at translationY 0.
        if (animator == hideAnimator) {
            hiding = false;
            ViewUtils.setVisible(this, false);
        } else {
            showing = false;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (animator == hideAnimator) {
            hiding = true;
        } else {
            showing = true;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void onClick(View view) {
        hide();
    }

    /**
     * A touch above the list's on-screen top or below its bottom hides the panel and is consumed.
     * Touches on the list return false and fall through to it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float y = motionEvent.getY();

        int[] locations = new int[2];
        recyclerView.getLocationOnScreen(locations);
        if (y < locations[1] || y > recyclerView.getBottom()) {
            hide();
            return true;
        }

        return false;
    }

    public void setDirectoryListener(DirectoryListener listener) {
        this.listener = listener;
    }

    public interface DirectoryListener {
        void onHidden();

        void onDirectorySelected(Directory<MediaFile> directory);
    }

    /**
     * 点击事件
     */
    private OnRecyclerItemClickListener mItemClickListener = new OnRecyclerItemClickListener(null) {
        @Override
        public void onItemClick(MotionEvent event, RecyclerView.ViewHolder vh, int position) {
            try {
                hide();
                if (listener != null) {
                    Directory dir = (Directory) adapter.getData().get(position);
                    listener.onDirectorySelected(dir);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    };
}
