/*
 * Horizontal RecyclerView that shows one track row of timeline clips and turns touches into
 * selection, whole-clip drags, edge trims and pinch zoom, reporting each step to a
 * TrackLayoutListener. On ACTION_DOWN it stops scrolling in every RecyclerView the adapter knows
 * and attaches its sync listener, so its own scroll deltas are forwarded to the others until
 * scrolling goes idle. As an item touch listener, onInterceptTouchEvent claims a gesture once a
 * drag starts or a MOVE past touch slop hits a trim handle, and from then on onTouchEvent moves or
 * resizes the clip overlay, with snapping and edge auto-scroll. UP or CANCEL finishes the drag or
 * trim and applies any snapped time to the clip. An item decoration draws the selected-clip,
 * dragged-clip and time overlays, and the saved state keeps the scroll offset.
 */
package com.jalralin.track;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalralin.EditListener;
import com.jalralin.animation.AnimationEndAdapter;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.exception.TimelineException;
import com.jalralin.graphicproc.gestures.MultiTouchDetector;
import com.jalralin.graphicproc.gestures.ScaleGestureCallback;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.layouts.TrackItemWrapper;
import com.jalralin.track.layouts.TrackLayoutHelper;
import com.jalralin.track.layouts.TrackTimeWrapper;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.track.seekbar.TouchScrollDetector;
import com.jalralin.track.utils.IntProperty;
import com.jalralin.track.utils.SnapHelper;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.LogUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TrackLayoutRv extends RecyclerView implements RecyclerView.OnItemTouchListener, TrackFrameLayout.TrackListener, EditListener, TrackScrollCallback {

	private static final String TAG = "TrackLayoutRv";

	/**
	 * zoomInProgress is set by canScroll when a zoom begins, and syncRequested is set by
	 * onScrollStop; the delayed resync below runs only while both are true.
	 */
	private boolean zoomInProgress = false;
	private boolean syncRequested = false;
	/**
	 * Message 1000 is re-posted 200 ms after each completed layout while a zoom sync is pending,
	 * and each re-post removes the earlier copy, so this body runs only once layouts have stopped
	 * for 200 ms. It then clears both zoom flags, tells the listener that zoom mode ended
	 * (onViewTapped with false) and rebinds every item.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000 && zoomInProgress && syncRequested) {
				zoomInProgress = false;
				syncRequested = false;
				trackListener.onViewTapped(TrackLayoutRv.this, false);
				needsSync = true;
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Holds only syncScrollListener, and at most one copy of it, because addOnScrollListener
	 * refuses a second add; its size decides whether flings are allowed.
	 */
	private List<RecyclerView.OnScrollListener> syncScrollListeners = new ArrayList<>();
	private RecyclerView.OnFlingListener flingListener = new OnFlingListener() {
		@Override
		public boolean onFling(int velocityX, int velocityY) {
			// Returning true tells RecyclerView the fling was handled, so no fling runs; flings
			// therefore happen only while the sync listener is attached, that is, while this
			// view's scroll is being forwarded to the other rows.
			return syncScrollListeners.size() <= 0;
		}
	};
	private boolean scrollIdle = true;
	/**
	 * Registered at init and added again by clearOnScrollListeners. On idle it detaches the sync
	 * listener, ending forwarding for this touch, and reports onScrollIdle.
	 */
	RecyclerView.OnScrollListener mainScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				removeOnScrollListener(syncScrollListener);
				if (trackListener != null) {
					trackListener.onScrollIdle();
				}
			}
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Each horizontal delta is also given to the adapter, the selected-clip overlay and
			// the time overlay, so that they follow the scrolled rows.
			adapter.scrollToPosition(dx);
			if (frontDecor != null) {
				frontDecor.scrollBy(dx);
			}
			if (timeWrapper != null) {
				timeWrapper.scrollBy(dx);
			}
		}
	};
	/**
	 * Attached only from a DOWN in this view until scroll idle, and forwards this view's deltas to
	 * the sibling rows. It drops deltas during a pinch, during zoom and while animateScrollBy runs
	 * (scrollIdle is false), because ScrollOffsetProperty forwards those deltas itself and they
	 * would otherwise be applied twice.
	 */
	RecyclerView.OnScrollListener syncScrollListener = new OnScrollListener() {
		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (scaleWrapper.isGestureInProgress()) {
				return;
			}

			if (!zoomInProgress) {
				if (!scrollIdle) {
					return;
				}

				scrollOtherRecyclers(dx, dy);

				if (trackListener != null) {
					VideoClip clip = null;
					if(currentTrackView != null){
						clip = currentTrackView.getItem();
					}
					// A null clip is passed when no track view is selected.
					trackListener.onClipMoved(clip, dx);
				}
                AppLogger.logError(TAG, "mSyncScrollListener onScrolled: " + dx);
			}
		}

		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

		}
	};
	/**
	 * Gates the verbose per-event logging in the touch handlers.
	 */
	private boolean DEBUG = false;
	private SnapHelper dragHelper;
	private FilterHelper viewLifecycleHelper;
	/**
	 * Armed by the SnapHelper snap callback during a snap call and run by translateIfNecessary in
	 * that same call, which nulls it first, so feedback fires at most once per MOVE and only when
	 * the snapped delta survives clamping.
	 */
	private Runnable pendingHaptic;
	/**
	 * Set when a pinch sequence ends through handleScaleEvent; the next long press or drag check
	 * sees it, does nothing and resets it.
	 */
	private boolean tapConsumed = false;
	private TrackItemWrapper dragDecor;
	private boolean dropPending;
	private GraphicItemManager graphicsManager;
	/**
	 * Snap timestamps for the clip being dragged or trimmed. They are loaded when the gesture
	 * starts and reloaded on the next MOVE after edge auto-scroll sets snapNeedsRefresh.
	 */
	private List<Long> snapTimes;
	private Context context;
	private TrackItemWrapper frontDecor;
	private TrackAdapter adapter;
	private TrackTimeWrapper timeWrapper;
	private boolean dragActive;
	private SavedState savedState;
	private float zoomScale;
	private TrackLayoutListener trackListener;
	private LinearLayoutManager layoutManager;
	private TrackLayoutHelper layoutHelper;
	private boolean needsSync;
	private boolean snapNeedsRefresh;
	private AppClipManager clipManager;
	private GestureDetectorCompat gestureDetector;
	private TouchScrollDetector scaleWrapper;
	/**
	 * Becomes true once a MOVE passes touch slop and a trim mode has been chosen; onTouchEvent
	 * ignores trim MOVEs until then.
	 */
	protected boolean moveStarted;
	/**
	 * While doubleTap or tapTooQuick is set, MOVE and UP are consumed with no action, and UP
	 * clears both.
	 */
	private boolean tapTooQuick;
	private boolean doubleTap;
	/**
	 * Set after onInterceptTouchEvent has finished an UP or CANCEL, so the finish methods return
	 * at once if onTouchEvent sees the same event; onDown clears it.
	 */
	private boolean actionHandled;
	/**
	 * Time the edge auto-scroll began for a drag (dragScrollStart) or a trim (moveScrollStart), or
	 * Long.MIN_VALUE when inactive; the elapsed time is passed to computeScrollDelta.
	 */
	protected long dragScrollStart;
	protected long moveScrollStart;
	private boolean gestureLocked;
	protected float lastTouchX;
	protected float downTouchX;
	protected float downTouchY;
	protected int touchSlop;
	/**
	 * currentTrackView is the selected clip view. pendingTrackView is a clicked view that waits
	 * for the listener to confirm it through onItemSelected(VideoClip). draggedTrackView is a view
	 * taken out of the adapter for a drag and drawn through dragDecor.
	 */
	private TrackView currentTrackView;
	private TrackView pendingTrackView;
	private TrackView draggedTrackView;
	/**
	 * -1 means no trim, 0 means the start (left) edge is being trimmed and 1 means the end (right)
	 * edge.
	 */
	protected int moveMode = -1;
	protected AutoScrollRunnable autoScroller = new AutoScrollRunnable();

	public TrackLayoutRv(@NonNull Context context) {
		super(context);
		initContext(context);
	}

    public TrackLayoutRv(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public TrackLayoutRv(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initContext(context);
	}

	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
	}

	private void initLayout(Context context) {
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
			private Rect hitRect = new Rect();
			private Rect childHitRect = new Rect();

			@Override
			public boolean canScrollVertically() {
				return false;
			}

			@Override
			public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect, boolean immediate, boolean focusedChildVisible) {
				// When the child already overlaps the visible bounds, the request is refused, so a
				// focus or child request does not scroll the timeline to show a partly visible
				// clip.
				parent.getHitRect(hitRect);
				child.getHitRect(childHitRect);
				if (Rect.intersects(hitRect, childHitRect)) {
					return false;
				}
				return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
			}

			@Override
			public void onLayoutCompleted(State state) {
				super.onLayoutCompleted(state);
				// Each completed layout during a pending zoom sync pushes the resync message back
				// by 200 ms.
				if (zoomInProgress && syncRequested) {
					mainHandler.removeMessages(1000);
					mainHandler.sendEmptyMessageDelayed(1000, 200);
				}
			}
		};
		setLayoutManager(layoutManager);
		// Uses this.context, so initContext must store the context before calling initLayout.
		timeWrapper = new TrackTimeWrapper(this.context);
		((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
		// Keeps every pointer of a multi-touch gesture on this view instead of splitting pointers
		// across children, so handleScaleEvent can see both fingers of a pinch.
		setMotionEventSplittingEnabled(false);
		setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		// Overlays are drawn on top of the rows in this order: the selected clip (only while one
		// is selected), the dragged clip, then the time overlay last.
		addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void onDrawOver(Canvas c, RecyclerView parent, State state) {
				super.onDrawOver(c, parent, state);
				if (TrackLayoutRv.this.hasCurrentTrack()) {
					if (frontDecor != null) {
						frontDecor.draw(c);
					}
				}
				if (draggedTrackView != null) {
					if (dragDecor != null) {
						dragDecor.draw(c);
					}
				}
				if (timeWrapper != null) {
					timeWrapper.draw(c);
				}
			}
		});
		addOnScrollListener(mainScrollListener);
		setOnFlingListener(flingListener);
	}

	public void refreshAdapter() {
		adapter.refreshLayout();
	}

	public float getScrollOffset() {
		if (timeWrapper != null) {
			return timeWrapper.getScrollOffset();
		}
		return 0;
	}

	/**
	 * Called on DOWN. It stops motion in every RecyclerView the adapter knows, including this one,
	 * whose onScrollStart stops the fling and clears listeners. Clearing listeners everywhere
	 * drops any other row's sync listener, so afterwards only the touched row forwards scroll
	 * deltas.
	 */
	protected void stopAllScrolling() {
		if (adapter != null) {
			Set<RecyclerView> recyclerViews = adapter.getRecyclerViews();
			if (recyclerViews != null && recyclerViews.size() > 0) {
				for (RecyclerView rv : recyclerViews) {
					if (rv instanceof TrackScrollCallback) {
						((TrackScrollCallback) rv).onScrollStart();
					} else {
						rv.stopScroll();
					}
					rv.clearOnScrollListeners();
				}
			}
		}
	}

	private void initGestures(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetectorCompat(context, new TrackGestureListener());
		scaleWrapper = new TouchScrollDetector(context, new ScaleGestureHandler());
		addOnItemTouchListener(this);
	}

	/**
	 * Shared managers are fetched first, then layout, gestures and snapping are set up; initLayout
	 * needs this.context to be set already.
	 */
	private void initContext(Context context) {
		this.context = context;
		clipManager = AppClipManager.getInstance(context);
		graphicsManager = GraphicItemManager.getInstance(context);
		viewLifecycleHelper = FilterHelper.getInstance(context);
		layoutHelper = new TrackLayoutHelper(this.context);
		initLayout(context);
		initGestures(context);
		initDragHelper(context);
	}

	private void initDragHelper(Context context) {
		// The two snap distances are given as 5 dp and 10 dp converted to pixels; the snap
		// listener only arms the haptic, which translateIfNecessary runs.
		dragHelper = new SnapHelper(DimensionUtils.dpToPx(context, 5.0F),
				DimensionUtils.dpToPx(context, 10.0F), this.context);
		dragHelper.setOnSnapListener(() -> pendingHaptic = this::performHaptic);
	}

	private void performHaptic() {
		try {
			// FLAG_IGNORE_GLOBAL_SETTING requests feedback even when system haptics are off; any
			// exception is printed and ignored.
			this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addOnScrollListener(@NonNull OnScrollListener listener) {
		if (listener == syncScrollListener) {
            AppLogger.logError(TAG, "addOnScrollListener: ");
		}
		if (listener == syncScrollListener) {
			if (syncScrollListeners.contains(listener)) {
                AppLogger.logError(TAG, "addOnScrollListener: has already added listener");
				FirebaseCrashlytics.getInstance().recordException(new TimelineException());
				return;
			}
			syncScrollListeners.add(listener);
		}
		super.addOnScrollListener(listener);
	}

	@Override
	public void removeOnScrollListener(@NonNull OnScrollListener listener) {
		if (listener == syncScrollListener) {
            AppLogger.logError(TAG, "removeOnScrollListener: ");
        }
		super.removeOnScrollListener(listener);
		if (listener == syncScrollListener) {
			syncScrollListeners.remove(listener);
		}
	}

	@Override
	public void clearOnScrollListeners() {
        AppLogger.logError(TAG, "clearOnScrollListeners: ");
        super.clearOnScrollListeners();
		syncScrollListeners.clear();
		addOnScrollListener(mainScrollListener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (adapter != null) {
			adapter.onPanelItemAdded(this);
		}
		graphicsManager.registerListener(this);
		graphicsManager.registerCallback(this);
		viewLifecycleHelper.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adapter != null) {
			adapter.onPanelItemUpdated(this);
		}
		graphicsManager.unregisterListener(this);
		graphicsManager.unregisterCallback(this);
		viewLifecycleHelper.unregister(this);
	}

	/**
	 * If a fling is still running, the sync listener stays attached and mainScrollListener removes
	 * it when scrolling goes idle.
	 */
	private void removeSyncListenerIfIdle() {
		if (getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
			removeOnScrollListener(syncScrollListener);
		}
	}

	/**
	 * Converts an absolute scroll position into an offset from the timeline start. For example,
	 * with scrollOffset 300 and a start offset of 100, delta is 200, and
	 * scrollToPositionWithOffset(0, -200) puts item 0 200 px left of the start. Nothing happens
	 * when the adapter already reports that position.
	 */
	public void syncOffsetFromTime(float scrollOffset) {
		int delta = (int) (scrollOffset - TimelineLayout.getStartOffset());
		if (adapter != null) {
			if (adapter.getCurrentPosition() != delta) {
				if (adapter != null) {
					((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(0, -delta);
					adapter.setScrollOffset(delta);
					adapter.notifyDataSetChanged();
				}
				if (timeWrapper != null) {
					timeWrapper.setScrollOffset(delta);
				}
			} else {
				AppLogger.logError(TAG, "syncOffset: ignore" + delta);
			}
		}
	}

	/**
	 * Same as syncOffsetFromTime, but the position comes from the adapter's scroll offset, and
	 * items are rebound even when the position already matches.
	 */
	private void syncOffset() {
		if (adapter != null) {
			int delta = (int) (adapter.getScrollOffset() - TimelineLayout.getStartOffset());
			if (adapter.getCurrentPosition() != delta) {
                AppLogger.logError(TAG, "syncOffset: needSync" + delta);
				if (adapter != null) {
					((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(0, -delta);
					adapter.setScrollOffset(delta);
					adapter.notifyDataSetChanged();
				}
				if (timeWrapper != null) {
					timeWrapper.setScrollOffset(delta);
				}
			} else {
				adapter.notifyDataSetChanged();
                AppLogger.logError(TAG, "syncOffset: ignore" + delta);
			}
		}
	}

	private boolean isDragging() {
		return dragActive;
	}

	private boolean hasCurrentTrack() {
		return currentTrackView != null && currentTrackView.getItem() != null;
	}

	private boolean isMoving() {
		return moveMode == 0 || moveMode == 1;
	}

	public void setTrackLayoutListener(TrackLayoutListener listener) {
		this.trackListener = listener;
	}

	/**
	 * Must run before touches or scrolls reach this view, because several paths, such as
	 * mainScrollListener and onItemDragCheck, use the adapter without a null check.
	 */
	public void initAdapter(TrackDataProvider dataProvider) {
		setAdapter(adapter = new TrackAdapter(context, videoeditor.videoeditorforyoutube.videomaker.R.layout.track_layout_item,
				this, dataProvider));
	}

	@Override
	public void setScrollEnabled(boolean flag) {
		this.scrollIdle = flag;
	}

	/**
	 * Animates a property from 0 to the rounded offset over 200 ms, and ScrollOffsetProperty turns
	 * each step into a delta; for example, 95.6 becomes 96 px in total. scrollIdle stays false
	 * until the animation ends or is cancelled, so a second call made meanwhile is ignored.
	 */
	public void animateScrollBy(float offsetX) {
		if (!scrollIdle) {
			AppLogger.logError(TAG, "The animation is already running, ignore this operation");
			return;
		}

		ObjectAnimator scrollAnimator = ObjectAnimator
				.ofInt(this, new ScrollOffsetProperty("scroll"),
						0, Math.round(offsetX))
				.setDuration(200);
		scrollIdle = false;
		scrollAnimator.addListener(new AnimationEndAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				scrollIdle = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				scrollIdle = true;
			}
		});
		scrollAnimator.start();
	}

	@Override
	public void onTimelineScrolled(int scrollOffset, int endOffset) {
        AppLogger.logError(TAG, "scrollTimeline: " + scrollOffset);
		if (scrollOffset != 0 || endOffset != 0) {
			scrollBy(scrollOffset, endOffset);
		}
	}

	@Override
	public void onScrollStart() {
		stopScroll();
		clearOnScrollListeners();
	}

	@Override
	public void onScrollStop() {
		// Marks a resync as pending; onLayoutCompleted then delays the final rebind until layouts
		// settle.
		syncRequested = true;
		syncOffset();
		invalidateItemDecorations();
	}

	@Override
	public boolean onItemDragCheck(TrackView trackView) {
		if (trackView == null) {
			return true;
		}
		if (zoomInProgress || tapConsumed) {
			tapConsumed = false;
			return true;
		}
		adapter.removeView(trackView);
		draggedTrackView = trackView;
		trackView.getItemInfo().item.selected = false;
		dragScrollStart = Long.MIN_VALUE;
		startDrag();
		return false;
	}

	@Override
	public boolean isPlaying() {
		return scrollIdle;
	}

	@Override
	public void onScrollEnd() {
		stopScroll();
	}

	@Override
	public void onItemClicked(TrackView view) {
		dropPending = true;
		if (currentTrackView == view && currentTrackView != null) {
			if (trackListener != null) {
				List<TrackView> items = adapter.getOverlappingViews(currentTrackView);
				items.remove(view);
				items.add(0, view);
				trackListener.onClipsReordered(currentTrackView.getItem(), items);
			}
		} else {
			if (trackListener != null) {
				pendingTrackView = view;
				if (view == null) {
					trackListener.onClipDropped(null);
				} else {
					trackListener.onClipDropped(view.getItem());
				}
			}
		}
	}

	@Override
	public void onItemSelected(TrackView view) {
		// The view is replaced only when a track is already selected, and its offset uses the same
		// start-relative delta as syncOffset.
		if (hasCurrentTrack()) {
			currentTrackView = view;
			view.setOffset((int) (adapter.getScrollOffset() - TimelineLayout.getStartOffset()));
			frontDecor = new TrackItemWrapper(context, view.getItemInfo(), view.getItemOperator());
		}
	}

	@Override
	public void onItemRefreshed(TrackView view) {
		currentTrackView = view;
		if (view != null) {
			currentTrackView.getItemInfo().item.selected = true;
			frontDecor = new TrackItemWrapper(context, currentTrackView.getItemInfo(), currentTrackView.getItemOperator());
			updateHeight(true);
		} else {
			frontDecor = null;
			updateHeight(false);
		}
		invalidateItemDecorations();
	}

	@Override
	public void onItemFocused(TrackView view) {
		if (currentTrackView != null && currentTrackView == view) {
			frontDecor = new TrackItemWrapper(context, view.getItemInfo(), view.getItemOperator());
		}
	}

	@Override
	public void onItemUpdated(VideoClip item, int width, int height, int oldWidth, int oldHeight) {
	}

	@Override
	public void onZoomChanged(float pos) {
		syncOffset();
		invalidateItemDecorations();
	}

	@Override
	public int[] getVisibleRange() {
		return new int[0];
	}

	@Override
	public void onItemSelected(@Nullable VideoClip videoClip) {
		if (pendingTrackView != null) {
			currentTrackView = pendingTrackView;
			frontDecor = new TrackItemWrapper(context, pendingTrackView.getItemInfo(), currentTrackView.getItemOperator());
		} else {
			frontDecor = null;
		}
		if (adapter != null) {
			adapter.selectClip(videoClip);
		}
		invalidateItemDecorations();
	}

	@Override
	public void onItemDeselected(@Nullable VideoClip videoClip) {
		currentTrackView = null;
		if (adapter != null) {
			adapter.selectClip(null);
		}
	}

	@Override
	public void onItemAdded(VideoClip clip) {
		if (adapter != null) {
			adapter.addClip(clip);
		}
	}

	@Override
	public void onItemRemoved(VideoClip item) {
		if (adapter != null) {
			adapter.removeClip(item);
		}
		// A removed clip's frame is no longer drawn over the rows, which keep their height.
		if (currentTrackView != null && currentTrackView.getItem() == item) {
			currentTrackView = null;
			frontDecor = null;
			invalidateItemDecorations();
		}
	}

	@Override
	public void onItemsReplaced(List items) {
		if (adapter != null) {
			for (int i = 0; i < items.size(); i++) {
				adapter.addClip((VideoClip) items.get(i));
			}
		}
	}

	@Override
	public void onItemMoved(VideoClip item) {
		if (adapter != null) {
			adapter.refreshClip(item);
		}
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}

	@Override
	public void onPositionChanged(int preWidth) {
		if (adapter != null) {
			if (preWidth == 16) {
				adapter.clearViews();
			}
		}
	}

	// Scrolls the timeline while a clip edge is trimmed close to the view bounds
	boolean autoScrollWithSelection(float currentX, float currentY) {
		if (isDragging() || !hasCurrentTrack()) {
			moveScrollStart = Long.MIN_VALUE;
			return false;
		}
		snapNeedsRefresh = true;
		// dx is measured from the DOWN point, so scrolling happens only toward the side the finger
		// moved to.
		float dx = currentX - downTouchX;
		float edgeWidth = TimelineLayout.getAutoScrollEdgeWidth();
		long time = System.currentTimeMillis();
		// Elapsed time since auto-scroll began; it is 0 on the first frame, and computeScrollDelta
		// receives it.
		long duration = moveScrollStart == Long.MIN_VALUE ? 0 : time - moveScrollStart;
		float targetDx = 0.0F;
		float adjustedDx;
		// For example, with edgeWidth 60, a view width of 1000 and the finger at 970 moving right,
		// adjustedDx is 970 - 940 = 30 and targetDx starts at 60 before computeScrollDelta scales
		// it.
		if (dx < 0 && currentX < edgeWidth) {
			targetDx = -edgeWidth;
			adjustedDx = currentX - edgeWidth;
		} else if (dx > 0 && currentX > (getWidth() - edgeWidth)) {
			adjustedDx = currentX - (getWidth() - edgeWidth);
			targetDx = edgeWidth;
		} else {
			adjustedDx = 0.0F;
		}
		if (targetDx != 0.0F) {
			targetDx = layoutHelper.computeScrollDelta(this, edgeWidth, adjustedDx,
					getWidth(), duration);
		}
		if (targetDx != 0.0F) {
			if (moveScrollStart == Long.MIN_VALUE) {
				moveScrollStart = time;
			}
			if (trackListener != null) {
				// The delta is clamped to the clip's trim limits, then the edge is resized and the
				// rows are scrolled by the same amount, so the trimmed edge stays under the
				// finger. True is returned even when the clamp gives 0, so the runnable keeps
				// re-posting while the finger stays in the edge zone.
				float clampedDx = frontDecor.calculateScrollOffset(targetDx, moveMode == 0);
				if (clampedDx != 0.0F) {
					int total = (int) clampedDx;
					frontDecor.resizeEdge(total, moveMode == 0);
					currentTrackView.syncItemBounds();
					trackListener.onClipDragged(currentTrackView.getItem(), moveMode == 0);
					clearOnScrollListeners();
					scrollBy(total, 0);
					scrollOtherRecyclers(total, 0);
				}
				return true;
			}
		}
		moveScrollStart = Long.MIN_VALUE;
		return false;
	}

	/**
	 * Skips this view; rows that implement TrackScrollCallback get onTimelineScrolled, and other
	 * rows are scrolled directly.
	 */
	private void scrollOtherRecyclers(int scrollOffset, int endOffset) {
		if (scrollOffset == 0 && endOffset == 0) {
			return;
		}
		if (adapter != null) {
			Set<RecyclerView> recyclerViews = adapter.getRecyclerViews();
			if (recyclerViews != null && recyclerViews.size() > 0) {
                for (RecyclerView recyclerView : recyclerViews) {
                	if(TrackLayoutRv.this!= recyclerView){
						if (recyclerView instanceof TrackScrollCallback) {
							((TrackScrollCallback) recyclerView).onTimelineScrolled(scrollOffset, endOffset);
						}else{
							recyclerView.scrollBy(scrollOffset, endOffset);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean canScroll() {
		if (syncRequested) {
			mainHandler.removeMessages(1000);
			syncRequested = false;
		}
		zoomInProgress = true;
		trackListener.onViewTapped(this, true);
		stopScroll();
		return true;
	}

	@Override
	public boolean isZooming() {
		return getScrollState() == SCROLL_STATE_IDLE;
	}

	/**
	 * dt is the x change since the last MOVE. The drag branch moves the whole clip overlay, and
	 * the trim branch resizes one edge. Each branch snaps dt, clamps it to limits, and fires the
	 * haptic only when the clamp left the snapped value whole.
	 */
	private void translateIfNecessary(float currentX, float currentY, float dt) {
		if (isDragging()) {
			pendingHaptic = null;
			TrackView targetView = draggedTrackView != null ? draggedTrackView : currentTrackView;
			if (targetView == null) {
				return;
			}
			TrackItemWrapper currentWrapper = dragDecor != null ? dragDecor : frontDecor;
			if (snapNeedsRefresh) {
				snapNeedsRefresh = false;
				// snapTimes is reloaded lazily after auto-scroll has changed the visible timeline.
				snapTimes = clipManager.getSnapTimestamps(targetView.getItem());
			}
			int allowance = (int) snapDragOffset(dt);
            AppLogger.logError(TAG, "translateIfNecessary: drag" + allowance);
			int clamped = currentWrapper.clampDrag((float) allowance);
			// The haptic fires only when the snap result was not cut by clamping and is non-zero.
			if (allowance == clamped && clamped != 0 && pendingHaptic != null) {
				pendingHaptic.run();
				pendingHaptic = null;
			}
			if (clamped != 0) {
				currentWrapper.moveBy(clamped);
				targetView.syncItemBounds();
				if (trackListener != null) {
					trackListener.onClipScrolled(targetView.getItem());
				}
			}
		} else if (hasCurrentTrack() && isMoving()) {
			pendingHaptic = null;
			if (snapNeedsRefresh) {
				snapNeedsRefresh = false;
				snapTimes = clipManager.getSnapTimestamps(currentTrackView.getItem());
			}
			int allowance = (int) snapMoveOffset(dt);
			int clamped = frontDecor.calculateScrollOffset((float) allowance, moveMode == 0);
			if (allowance == clamped && allowance != 0 && pendingHaptic != null) {
				pendingHaptic.run();
				pendingHaptic = null;
			}
			if (clamped != 0) {
				frontDecor.resizeEdge(clamped, moveMode == 0);
				currentTrackView.syncItemBounds();
				if (trackListener != null) {
					trackListener.onClipDragged(currentTrackView.getItem(), moveMode == 0);
				}
			}
		}
	}

	/**
	 * Snaps the trimmed edge: for moveMode 1, the right edge is startX plus widthPx (for example
	 * 200 + 150 = 350 px) converted to time before snapToLine; with no snap times, dt is returned
	 * unchanged.
	 */
	private float snapMoveOffset(float dt) {
		if (hasCurrentTrack() && isMoving() && snapTimes.size() > 0) {
			int start = currentTrackView.getItemInfo().startX;
			int adjusted = moveMode == 1 ? start + currentTrackView.getItemInfo().widthPx : start;
			long snapTime = TimelineLayout.pixelsToDuration((float) adjusted);
			return dragHelper.snapToLine(snapTimes, snapTime, dt);
		}
		return dt;
	}

	/**
	 * Snaps the dragged clip using both its start and end converted to times, so either edge can
	 * catch a snap line.
	 */
	private float snapDragOffset(float dt) {
		if (isDragging() && snapTimes.size() > 0) {
			TrackView view = draggedTrackView != null ? draggedTrackView : currentTrackView;
			int start = view.getItemInfo().startX;
			long left = TimelineLayout.pixelsToDuration((float) start);
			long right = TimelineLayout.pixelsToDuration((float) (start + view.getItemInfo().widthPx));
			return dragHelper.snapToTime(snapTimes, left, right, dt);
		}
		return dt;
	}


	/**
	 * A drag from onItemDragCheck uses a separate dragDecor (built with the extra false argument),
	 * while a long-press drag uses frontDecor; both are dimmed while they move.
	 */
	private void startDrag() {
		performHaptic();
		dragActive = true;
		TrackView target = draggedTrackView != null ? draggedTrackView : currentTrackView;
		if (draggedTrackView != null) {
			dragDecor = new TrackItemWrapper(context, target.getItemInfo(), target.getItemOperator(), false);
			dragDecor.setDimmed(true);
		} else {
			frontDecor = new TrackItemWrapper(context, target.getItemInfo(), target.getItemOperator());
			frontDecor.setDimmed(true);
		}
		invalidateItemDecorations();
		snapTimes = clipManager.getSnapTimestamps(target.getItem());
		if (trackListener != null) {
			target.updateMaxRight(adapter.computeHeight());
			trackListener.onClipSelected(target.getItem());
		}
	}

	/**
	 * Enters left-edge trim mode: the overlay is rebuilt for the selected clip and its snap times
	 * are loaded.
	 */
	private void startLeftMove() {
		performHaptic();
		moveMode = 0;
		LogUtils.log("TesterLog-Track", "TrackLayoutRv MOVE_ACTION_LEFT");
		frontDecor = new TrackItemWrapper(context, currentTrackView.getItemInfo(), currentTrackView.getItemOperator());
		invalidateItemDecorations();
		snapTimes = clipManager.getSnapTimestamps(currentTrackView.getItem());
		if (trackListener != null) {
			trackListener.onClipEnded(currentTrackView.getItem());
		}
	}

	/**
	 * Same as startLeftMove for the right edge; it also updates the view's right limit from
	 * adapter.computeHeight before notifying.
	 */
	private void startRightMove() {
		performHaptic();
		moveMode = 1;
		LogUtils.log("TesterLog-Track", "TrackLayoutRv MOVE_ACTION_RIGHT");
		frontDecor = new TrackItemWrapper(context, currentTrackView.getItemInfo(), currentTrackView.getItemOperator());
		invalidateItemDecorations();
		snapTimes = clipManager.getSnapTimestamps(currentTrackView.getItem());
		if (trackListener != null) {
			currentTrackView.updateMaxRight(adapter.computeHeight());
			trackListener.onClipEnded(currentTrackView.getItem());
		}
	}

	/**
	 * Like the other finish helpers, this returns at once when the intercept path has already
	 * handled this UP.
	 */
	private void cancelMove() {
		if (actionHandled) {
			return;
		}
		moveMode = -1;
		removeSyncListenerIfIdle();
	}

	private void finishIdleTouch() {
		if (actionHandled) {
			return;
		}
		removeSyncListenerIfIdle();
	}

	private void finishDragTouch() {
		if (actionHandled) {
			return;
		}
		dragScrollStart = Long.MIN_VALUE;
		removeSyncListenerIfIdle();
	}

	/**
	 * Applies a snapped time, re-lays out and rebinds the view, undims the overlays, notifies
	 * deselection, then resets the snap state and releases the dragged view and its overlay.
	 */
	private void finishDrag() {
		if (actionHandled) {
			return;
		}
		TrackView targetView = draggedTrackView != null ? draggedTrackView : currentTrackView;
		if (trackListener != null && targetView != null) {
			applyDropTime(targetView);
			targetView.refreshLayout();
			targetView.setOffset((int) (adapter.getScrollOffset() - TimelineLayout.getStartOffset()));
			adapter.updateView(targetView);
			invalidateItemDecorations();
			if (frontDecor != null) {
				frontDecor.refreshScroll();
				frontDecor.setDimmed(false);
				frontDecor.refreshScroll();
			}
			trackListener.onClipDeselected(targetView.getItem());
		}
		dragHelper.reset();
		snapTimes.clear();
		if (draggedTrackView != null) {
			draggedTrackView.applySelected(false);
			draggedTrackView = null;
			if (dragDecor != null) {
				dragDecor.setDimmed(false);
				dragDecor = null;
			}
		}
	}

	/**
	 * After applying the trim, the timeline animates so the trimmed edge's time sits at the
	 * current scroll position. For example, an edge at 1200 px with a scroll position of 1100
	 * scrolls by 100 px.
	 */
	private void finishMove() {
		if (actionHandled) {
			return;
		}
		if (trackListener != null && currentTrackView != null) {
			applyDropTime(currentTrackView);
			currentTrackView.refreshLayout();
			adapter.updateView(currentTrackView);
			invalidateItemDecorations();
			long edgeTime = moveMode == 0 ? currentTrackView.getItem().getStartTime() : currentTrackView.getItem().getEndTime();
			animateScrollBy((int) TimelineLayout.durationToPixels(edgeTime) - clipManager.getScrollPosition());
			trackListener.onClipTrimmed(currentTrackView.getItem(), moveMode == 0);
		}
		dragHelper.reset();
		snapTimes.clear();
		removeSyncListenerIfIdle();
	}

	/**
	 * The snap time goes to whichever edge is nearer. For example, with start 1000 and end 5000, a
	 * target of 1200 sets startTime to 1200, and a target of 4800 sets the duration to 3800; ties
	 * go to the duration branch. Without a snap, only the bounds are re-synced.
	 */
	private void applyDropTime(TrackView targetView) {
		if (SnapHelper.isSnapped() && SnapHelper.getSnapTime() >= 0L) {
			long target = SnapHelper.getSnapTime();
			long start = targetView.getItem().getStartTime();
			long end = targetView.getItem().getEndTime();
			if (Math.abs(target - start) < Math.abs(target - end)) {
				targetView.getItem().startTime = target;
			} else {
				targetView.getItem().setDuration(target - start);
			}
			targetView.updateItemInfo();
		} else {
			targetView.syncItemBounds();
		}
	}


	// Routes two-finger gestures to the zoom detector; returns true when the event is consumed
	private boolean handleScaleEvent(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		int action = event.getActionMasked();
		// Outside zoom, only two-pointer events are taken, and never during a drag or trim; once
		// zoomInProgress is set, every event comes here until the resync handler clears it.
		if (!zoomInProgress && (pointerCount != 2 || isDragging() || moveMode == 0 || moveMode == 1)) {
			return false;
		}
		// With more than two pointers, POINTER_DOWN and POINTER_UP are kept from the detector, but
		// the event is still consumed.
		if (pointerCount <= 2 || (event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN
				&& event.getActionMasked() != MotionEvent.ACTION_POINTER_UP)) {
			scaleWrapper.onTouchEvent(event);
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_POINTER_UP) {
				tapConsumed = true;
			}
		}
		return true;
	}

	/**
	 * Sets 97 dp when a clip is selected and 66 dp otherwise, and writes the layout height only
	 * when it changes.
	 */
	private void updateHeight(boolean expanded) {
		int height;
		if (expanded) {
			height = DimensionUtils.dpToPx(context, 97.0F);
		} else {
			height = DimensionUtils.dpToPx(context, 66.0F);
		}
		if (getLayoutParams().height != height) {
			getLayoutParams().height = height;
		}
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent event) {
		if (DEBUG) {
			AppLogger.logError(TAG, "onTouchEvent: beforeGesture " + AppUtils.getActionName(event));
		}
		int action = event.getActionMasked();
		if (gestureLocked) {
			return;
		}
		if (handleScaleEvent(event)) {
			return;
		}
		gestureDetector.onTouchEvent(event);
		float currentX = event.getX();
		float currentY = event.getY();
		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				if (DEBUG) {
					AppLogger.logError(TAG, "onTouchEvent, action move");
				}
				if (doubleTap || tapTooQuick) {
					break;
				}
				if (isMoving() && !moveStarted) {
					return;
				}
				float dx = currentX - lastTouchX;
				if (dx != 0.0F) {
					translateIfNecessary(currentX, currentY, dx);
					autoScroller.setTouchPoint(currentX, currentY);
					removeCallbacks(autoScroller);
					autoScroller.run();
				}
				lastTouchX = currentX;
				ViewCompat.postInvalidateOnAnimation(this);
				break;
			}
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (DEBUG) {
					AppLogger.logError(TAG, "onTouchEvent, action up");
				}
				removeCallbacks(autoScroller);
				if (doubleTap || tapTooQuick) {
					doubleTap = false;
					tapTooQuick = false;
					return;
				}
				if (isDragging()) {
					finishDrag();
					finishDragTouch();
				} else if (isMoving()) {
					finishMove();
					cancelMove();
				} else {
					finishIdleTouch();
				}
				break;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
		if (DEBUG) {
			AppLogger.logError(TAG, "onInterceptTouchEvent: beforeGesture " + AppUtils.getActionName(event));
		}
		int action = event.getActionMasked();
		if (gestureLocked) {
			return true;
		}
		if (handleScaleEvent(event)) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		float currentX = event.getX();
		float currentY = event.getY();
		if (action != MotionEvent.ACTION_DOWN) {
			switch (action) {
				case MotionEvent.ACTION_MOVE: {
					if (DEBUG) {
						AppLogger.logError(TAG, "onInterceptTouchEvent: move");
					}
					if (doubleTap || tapTooQuick) {
						return true;
					}
					if (isDragging()) {
						return true;
					}
					if (hasCurrentTrack()) {
						// This measures horizontal travel since DOWN. Below touchSlop the touch
						// is not intercepted, so children and the normal scroll still see it.
						int totalScrollX = (int) (currentX - downTouchX);
						// Below touch slop the touch is left to normal handling; this horizontal
						// distance is measured from DOWN.
						if (Math.abs(totalScrollX) < touchSlop) {
							return false;
						}
						if (!moveStarted) {
							moveStarted = true;
							dragScrollStart = Long.MIN_VALUE;
							// Hit tests run in this order: start handle, end area, near the start
							// handle, end handle. A miss leaves moveMode at -1, so the touch
							// becomes a plain scroll.
							if (currentTrackView.containsStartHandle((int) downTouchX, (int) downTouchY)) {
								startLeftMove();
							} else if (currentTrackView.isInEndRect((int) downTouchX, (int) downTouchY)) {
								startRightMove();
							} else if (currentTrackView.isNearStartHandle((int) downTouchX, (int) downTouchY)) {
								startLeftMove();
							} else if (currentTrackView.containsEndHandle((int) downTouchX, (int) downTouchY)) {
								startRightMove();
							} else {
								moveMode = -1;
								LogUtils.log("TesterLog-Track", "TrackLayoutRv MOVE_ACTION_IDLE");
							}
						}
						if (moveMode == -1) {
							return false;
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					if (DEBUG) {
						AppLogger.logError(TAG, "onInterceptTouchEvent, action up");
						AppLogger.logError(TAG, "ACTION_UP, mIsDoubleTap:" + doubleTap + "--mIsTapTooQuick:" + tapTooQuick);
					}
					if (doubleTap || tapTooQuick) {
						doubleTap = false;
						tapTooQuick = false;
						return true;
					}
					if (isDragging()) {
						finishDrag();
						finishDragTouch();
						actionHandled = true;
					} else if (isMoving()) {
						finishMove();
						cancelMove();
						actionHandled = true;
					} else {
						finishIdleTouch();
						actionHandled = true;
					}
					break;
				}
			}
		} else {
			if (doubleTap || tapTooQuick) {
				return true;
			}
			moveStarted = false;
			dragActive = false;
			lastTouchX = currentX;
			downTouchX = currentX;
			downTouchY = currentY;
			stopAllScrolling();
			if (trackListener != null) {
				trackListener.onTouchDown();
			}
			addOnScrollListener(syncScrollListener);
			return false;
		}
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(isDragging() || isMoving());
		}
		return isMoving() || isDragging();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState savedState = new SavedState(super.onSaveInstanceState());
		savedState.scrollOffset = getScrollOffset();
        AppLogger.logError(TAG, "onSaveInstanceState, mPendingScrollOffset=" + savedState.scrollOffset);
		return savedState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			SavedState savedState = (SavedState) state;
			this.savedState = savedState;
			super.onRestoreInstanceState(savedState.getSuperState());
			AppLogger.logError(TAG, "onRestoreInstanceState, mPendingScrollOffset=" + savedState.scrollOffset);
			int scrollOffset = (int) savedState.scrollOffset;
			if (timeWrapper != null) {
				timeWrapper.setScrollOffset(scrollOffset);
			}
			if (layoutManager != null) {
				post(() -> {
					if (adapter != null) {
						adapter.setScrollOffset(scrollOffset);
					}
					layoutManager.scrollToPositionWithOffset(0, -scrollOffset);
				});
			}
		}
	}

    /**
     * Callbacks through which the row reports touches, zoom steps and clip selection, drag, trim,
     * edit and drop; set it with setTrackLayoutListener before zoom starts, because the zoom paths
     * call it without a null check.
     */
    public interface TrackLayoutListener {
        void onTouchDown();
        void onViewSelected(View recyclerView);
        void onViewDragged(View recyclerView, float offset);
        void onViewScrolled(View recyclerView, float scale);
        void onClipSelected(VideoClip item);
        void onClipMoved(VideoClip item, int dx);
        void onScrollIdle();
        void onClipDeselected(VideoClip item);
        void onClipEnded(VideoClip item);
        void onClipTrimmed(VideoClip clip, boolean canScroll);
        void onClipLongPressed(VideoClip item, boolean isClient);
        void onClipEdited(VideoClip item, boolean isClient);
        void onViewTapped(View v, boolean isEnter);
        void onClipsReordered(VideoClip targetClip, List<TrackView> viewList);
        void onClipDropped(VideoClip item);
        void onClipScrolled(VideoClip item);
        void onClipDragged(VideoClip item, boolean canScroll);
    }

	/**
	 * Adds the scroll offset as one float written after the superclass state and read back in the
	 * same order; it is -1 when not read from a parcel.
	 */
	static class SavedState extends AbsSavedState {
		float scrollOffset = -1;

		SavedState(Parcel in, ClassLoader loader) {
			super(in, loader);
			scrollOffset = in.readFloat();
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeFloat(scrollOffset);
		}

		public static final Parcelable.Creator<SavedState> CREATOR =
				new Parcelable.ClassLoaderCreator<SavedState>() {
					@Override
					public SavedState createFromParcel(Parcel source, ClassLoader loader) {
						return new SavedState(source, loader);
					}

					@Override
					public SavedState createFromParcel(Parcel source) {
						return new SavedState(source, null);
					}

					@Override
					public SavedState[] newArray(int size) {
						return new SavedState[size];
					}
				};
	}

	/**
	 * Keeps the last animated value so the animator's absolute values become deltas. For example,
	 * values 0, 40, 96 scroll by 40 and then 56. It scrolls the other rows itself because the sync
	 * listener ignores scrolls while scrollIdle is false.
	 */
	private class ScrollOffsetProperty extends IntProperty<View> {
		private int scrollOffset = 0;

		ScrollOffsetProperty(String name) {
			super(name);
		}

		@Override
		public Integer get(View object) {
			return scrollOffset;
		}

		@Override
		public void setValue(View object, int value) {
			scrollBy(value - scrollOffset, 0);
			scrollOtherRecyclers(value - scrollOffset, 0);
			scrollOffset = value;
		}
	}


	private class TrackGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
            AppLogger.logError(TAG, "onDown: ");
            actionHandled = false;
			dropPending = false;
			tapTooQuick = false;
			snapNeedsRefresh = false;
			dragHelper.reset();
			if (doubleTap) {
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			if (TrackLayoutRv.this.DEBUG) {
                AppLogger.logError(TAG, "onLongPress: ");
            }
			if (!doubleTap && !tapTooQuick) {
				if (!zoomInProgress && !tapConsumed) {
					dragScrollStart = Long.MIN_VALUE;
					if (hasCurrentTrack() && (currentTrackView.containsBody((int) event.getX(), (int) event.getY())
							|| currentTrackView.containsThumb((int) event.getX(), (int) event.getY()))) {
						startDrag();
					}
				} else {
					tapConsumed = false;
				}
			}
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_UP) {
                AppLogger.logError(TAG, "onDoubleTapEvent: ACTION_UP");
                if (hasCurrentTrack()) {
					int x = (int) e.getX();
					int y = (int) e.getY();
					if (currentTrackView.containsBody(x, y)) {
						boolean isLeft = currentTrackView.isNearLeftEdge(x, y);
						if (trackListener != null) {
							trackListener.onClipEdited(currentTrackView.getItem(), isLeft);
						}
					}
				}
			}

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
            AppLogger.logError(TAG, "onSingleTapConfirmed: ");
            if (dropPending) {
				return true;
			} else {
				if (hasCurrentTrack()) {
					float currentX = event.getX();
					float currentY = event.getY();
					if (currentTrackView.containsStartHandle((int) currentX, (int) currentY)) {
						if (trackListener != null) {
							trackListener.onClipLongPressed(currentTrackView.getItem(), true);
						}
					} else if (currentTrackView.isInEndRect((int) currentX, (int) currentY)) {
						if (trackListener != null) {
							trackListener.onClipLongPressed(currentTrackView.getItem(), false);
						}
					} else if (currentTrackView.isNearStartHandle((int) currentX, (int) currentY)) {
						if (trackListener != null) {
							trackListener.onClipLongPressed(currentTrackView.getItem(), true);
						}
					} else if (currentTrackView.containsEndHandle((int) currentX, (int) currentY)) {
						if (trackListener != null) {
							trackListener.onClipLongPressed(currentTrackView.getItem(), false);
						}
					} else if (currentTrackView.containsBody((int) currentX, (int) currentY)
							|| currentTrackView.containsThumbBottom((int) currentX, (int) currentY)) {
						// a tap inside the selected clip keeps the selection
					} else if (trackListener != null) {
						trackListener.onClipDropped(null);
					}
				} else if (trackListener != null) {
					trackListener.onClipDropped(null);
				}
				return true;
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
            AppLogger.logError(TAG, "onSingleTapUp: ");
            return false;
		}
	}


	/**
	 * Zoom start records the pixels-per-second from CellItemHelper and stops scrolling. Each scale
	 * step passes its span to the listener. At the end, the listener gets the ratio of
	 * TimelineLayout's pixels per second to the starting value; for example, 200 over 100 gives
	 * 2.0.
	 */
	private class ScaleGestureHandler implements ScaleGestureCallback {
		@Override
		public void onDragMove(MotionEvent event, float distanceX, float distanceY) {
			if (scaleWrapper.isGestureInProgress()) {
				return;
			}
		}

		@Override
		public void onPointerMove(MotionEvent event, float scaleSpan, float interval, float dragSpan, float dragInterval) {

		}

		@Override
		public void onGestureEnd(MultiTouchDetector detector) {
			float scaleRatio = TimelineLayout.getPixelsPerSecond() * 1.0F / TrackLayoutRv.this.zoomScale;
			trackListener.onViewScrolled(TrackLayoutRv.this, scaleRatio);
			removeSyncListenerIfIdle();
		}

		@Override
		public void onScale(MotionEvent event, float span, float interval, float dragDistance) {
			trackListener.onViewDragged(TrackLayoutRv.this, span);
		}

		@Override
		public void onGestureStart(MultiTouchDetector detector) {
			zoomScale = CellItemHelper.getPixelsPerSecond();
			stopScroll();
			trackListener.onViewSelected(TrackLayoutRv.this);
		}
	}

	/**
	 * Holds the latest touch point. run re-posts itself on the next animation frame while an
	 * auto-scroll step succeeds, trim taking precedence over drag; removeCallbacks before each
	 * post keeps one pending copy.
	 */
	private class AutoScrollRunnable implements Runnable {
		private float lastDragX = -1.0F;
		private float lastDragY = -1.0F;

		void setTouchPoint(float x, float y) {
			lastDragX = x;
			lastDragY = y;
		}

		@Override
		public void run() {
			if (isMoving() && autoScrollWithSelection(lastDragX, lastDragY)) {
				removeCallbacks(autoScroller);
				ViewCompat.postOnAnimation(TrackLayoutRv.this, this);
			} else if (isDragging() && autoScrollSingle(lastDragX, lastDragY)) {
				removeCallbacks(autoScroller);
				ViewCompat.postOnAnimation(TrackLayoutRv.this, this);
			}
		}
	}

	// Scrolls the timeline while a whole clip is dragged close to the view bounds
	boolean autoScrollSingle(float currentX, float currentY) {
		if (isMoving()) {
			dragScrollStart = Long.MIN_VALUE;
			return false;
		}
		// Stops unless there is a dragged overlay or a selected clip to move along with the
		// scroll.
		if (dragDecor == null && currentTrackView == null) {
			dragScrollStart = Long.MIN_VALUE;
			return false;
		}
		snapNeedsRefresh = true;
		float dx = currentX - downTouchX;
		float edgeWidth = TimelineLayout.getAutoScrollEdgeWidth();
		long time = System.currentTimeMillis();
		long duration = dragScrollStart == Long.MIN_VALUE ? 0 : time - dragScrollStart;
		float targetDx;
		float adjustedDx;
		if (dx < 0 && currentX < edgeWidth) {
			targetDx = -edgeWidth;
			adjustedDx = currentX - edgeWidth;
		} else if (dx > 0 && currentX > (getWidth() - edgeWidth)) {
			adjustedDx = currentX - (getWidth() - edgeWidth);
			targetDx = edgeWidth;
		} else {
			targetDx = 0.0F;
			adjustedDx = 0.0F;
		}
		if (targetDx != 0.0F) {
			targetDx = layoutHelper.computeScrollDelta(this, edgeWidth, adjustedDx,
					getWidth(), duration);
		}
		if (targetDx != 0.0F) {
			if (dragScrollStart == Long.MIN_VALUE) {
				dragScrollStart = time;
			}
			// Moves the dragged overlay when there is one, otherwise the selected overlay, by the
			// clamped delta; the rows then scroll by the same amount so the clip stays under the
			// finger.
			TrackItemWrapper currentWrapper = dragDecor != null ? dragDecor : frontDecor;
			float clampedDx = currentWrapper.clampDrag(targetDx);
			currentWrapper.moveBy((int) clampedDx);
			if (trackListener != null) {
				TrackView target = draggedTrackView != null ? draggedTrackView : currentTrackView;
				trackListener.onClipScrolled(target.getItem());
			}
			// Detaches the sync listener before scrolling, because the same delta is forwarded to
			// the siblings just below.
			clearOnScrollListeners();
			int total = (int) clampedDx;
			scrollBy(total, 0);
			scrollOtherRecyclers((int) clampedDx, 0);
			return true;
		}
		dragScrollStart = Long.MIN_VALUE;
		return false;
	}
}
