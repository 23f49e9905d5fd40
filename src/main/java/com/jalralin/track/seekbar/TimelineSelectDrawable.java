/*
 * Draws the selected clip on a timeline seek bar and lets the user trim its start or end by
 * dragging one of two handles. The mode is held in style.getIndex(): -1 means nothing is selected,
 * 0 trims the start, 1 trims the end, 2 is set during a scale gesture, and 3 means selected
 * without trimming. setSelectedIndex picks the clip and loads its frame cells, and positions the
 * selection rectangle. When a redraw has been requested, draw rebuilds cachedItems through
 * reloadFrames and paints the cells into an offscreen bitmap. It then overlays the border, the
 * handles, the duration and speed badges and the volume label. During a trim, onDragMove and the
 * main-looper auto-scroll handler convert pixel offsets into new clip times through
 * computeScrollDelta. computeSelectRect then derives the on-screen rectangle from the difference
 * between currentClip and the clipSnapshot taken when the drag began.
 */
package com.jalralin.track.seekbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.animation.AnimationEndAdapter;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.TimeRange;
import com.jalralin.extractVideo.SizedLruCache;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.MediaRegistry;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.utils.SnapHelper;
import com.jalralin.utils.TimeFormatUtils;

import app.media.util.MediaUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class TimelineSelectDrawable extends AbstractDenseLine implements CellCache.LoadCallback {
    /**
     * Text size in pixels for the duration badge, set to 8sp by each constructor; fitTextSize
     * shrinks from it and computeTextRect compares against it.
     */
    private static float baseTextSize;
    private final TransitionLineDrawer decorator;
    private final Drawable.Callback callback;
    /**
     * Touch areas around the handle drawables, each grown by 3px on its top, bottom and outer
     * side; hit tests use only the first two, which are the start and end handles.
     */
    private final RectF[] handleRects = {
            new RectF(),
            new RectF(),
            new RectF(),
            new RectF()
    };
    /**
     * Frame cells keyed by CellItemInfo.index; the TreeMap keeps iteration in index order, and
     * loops over it are wrapped in synchronized blocks as a synchronized map requires.
     */
    private final Map<Integer, TimelineThumbnail> cachedItems = Collections.synchronizedMap(new TreeMap<>());
    private Context context;
    private CellSnapHelper host;
    private TimelineSeekBar seekBar;
    private LinearLayoutManager layoutManager;
    private SeekBarItem style;
    /**
     * Maps a clip index to the x coordinate where that clip's last visible cell ends; an entry is
     * written only where the next cell belongs to another clip.
     */
    private Map<Integer, Float> itemPositions = new TreeMap<>();
    /**
     * One dp in pixels, used as the unit for paddings, icon sizes and the offscreen tolerance.
     */
    private float dpUnit;
    private float topOffset;
    /**
     * Pixel limits 85dp from the left and 50dp from the right screen edge; a dragged edge that
     * passes one of them starts auto-scrolling, and computeSelectRect pins the edge there.
     */
    private float leftBound;
    private float rightBound;
    /**
     * False while animateSelect runs, so a second animation request is dropped.
     */
    private boolean animationIdle = true;
    private Rect iconRect = new Rect();
    private RectF speedRect = new RectF();
    private RectF clipRect = new RectF();
    private Bitmap cacheBitmap;
    private TimelineDrawableHelper drawableHelper;
    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint linePaint = new Paint();
    /**
     * The progress value at the last cell rebuild; in moving mode draw translates the cache bitmap
     * by scrollOffset - progress, so the cells follow scrolling without a rebuild.
     */
    private float scrollOffset = 0.0f;
    private AsyncListDifferAdapter adapter;
    /**
     * Clip index of the selection; -1 means no clip is selected.
     */
    private int selectedIndex = -1;
    /**
     * Base rectangle for the selection; computeSelectRect adds the trim deltas to it instead of
     * changing it on every move.
     */
    private RectF selectRect = new RectF();
    private MediaClipManager clipManager;
    private MediaClip currentClip;
    private Map<Integer, List<Integer>> frameGroups;
    private List<CellItemInfo> frames;
    private Paint speedPaint = new Paint();
    /**
     * Sum of snapped finger deltas since the drag began, added only while auto-scroll is off;
     * pendingOffset holds the sum of auto-scroll steps, and computeScrollDelta receives both
     * together.
     */
    private float totalOffset;
    private float pendingOffset;
    /**
     * Copy of the clip taken when a drag or reset begins; new times and rectangle deltas are
     * measured from it, not from the live clip.
     */
    private MediaClip clipSnapshot;
    private SnapHelper autoScroller;
    /**
     * 0 when no auto-scroll is running, 1 while it runs toward the left, 2 while it runs toward
     * the right.
     */
    private int dragDirection;
    private float leftEdge;
    private float rightEdge;
    private CellItemHelper timelineHelper;
    /**
     * True while the clip start sits at its limit; the reach notification fires only when this is
     * false, so it is not repeated on every move.
     */
    private boolean atStart;
    private boolean atEnd;
    /**
     * Copies of arriving thumbnails keyed by getCachePath; emptied in release.
     */
    private SizedLruCache<String, Bitmap> bitmapCache = new SizedLruCache<>(50);
    private CellSourceProvider dataLoader;
    /**
     * Milliseconds between auto-scroll steps.
     */
    private int scrollDelay = 10;
    private static int scrollMessageWhat = 1000;
    /**
     * Set by requestRedraw and cleared by draw once the cells have been rebuilt, so several
     * requests between frames cost one rebuild.
     */
    private volatile boolean needsRedraw;
    /**
     * True from the start of the select animation until 100ms after it ends; while it is set,
     * isOffscreen never cancels the selection.
     */
    private boolean dragging;
    /**
     * Width of the last duration badge, kept so small changes in the text do not make the badge
     * jitter.
     */
    private float lastTextWidth;
    // Repeats the auto-scroll step while the drag stays near an edge
    private Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            int dragDirection = msg.arg1;
            int step = msg.arg2;
            // onAutoScroll may call resetDrag, which clears scrolling, so the check that follows
            // stops the loop once a limit is reached.
            if (scrolling && what == scrollMessageWhat) {
                onAutoScroll(dragDirection, step);
            }
            if (scrolling) {
                // A copy is posted because the looper recycles msg after handleMessage returns.
                Message message = Message.obtain(msg);
                scrollHandler.sendMessageDelayed(message, scrollDelay);
            }
        }
    };
    private boolean scrolling = false;
    /**
     * End limit used for image and blank clips instead of their own end limit.
     */
    private long maxTime = 9999900000L;
    private boolean touchDisabled;
    /**
     * Mode in effect before a scale gesture switched to 2; onScaleEnd restores it.
     */
    private int savedState;

    /**
     * The casts require a TimelineSeekBar with an AsyncListDifferAdapter and a
     * LinearLayoutManager; any other types throw ClassCastException here.
     */
    TimelineSelectDrawable(@NonNull Context context, @NonNull RecyclerView seekBar, @NonNull SeekBarItem style,
                           @NonNull CellSourceProvider dataLoader, @NonNull CellItemHelper timelineHelper,
                           @NonNull CellSnapHelper host) {
        super(context);
        this.context = context;
        this.style = style;
        this.seekBar = (TimelineSeekBar) seekBar;
        this.adapter = (AsyncListDifferAdapter) this.seekBar.getAdapter();
        this.layoutManager = (LinearLayoutManager) this.seekBar.getLayoutManager();
        this.decorator = this.seekBar.getTransitionLine();
        this.textPaint.setColor(Color.WHITE);
        // The static field is written by each instance, so the most recently built drawable sets
        // the base size for all of them.
        this.textPaint.setTextSize(baseTextSize = MediaUtils.spToPx(this.context, 8.0f));
        this.textPaint.setFakeBoldText(true);
        this.backgroundPaint.setColor(Color.parseColor("#66000000"));
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.parseColor("#ff181818"));
        // style.type is the border colour and style.startX the stroke width; startX is also reused
        // below as the inset and badge padding.
        this.borderPaint.setColor(style.type);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(style.startX);
        this.callback = new SeekBarCallback(this.seekBar);
        this.clipManager = MediaClipManager.getInstance(this.context);
        this.timelineHelper = timelineHelper;
        this.dataLoader = dataLoader;
        this.drawableHelper = new TimelineDrawableHelper(context);
        this.leftBound = MediaUtils.dpToPx(this.context, 85.0f);
        this.rightBound = MediaUtils.getScreenWidth(this.context) - MediaUtils.dpToPx(this.context, 50.0f);
        this.dpUnit = DimensionUtils.dpToPx(context, 1.0f);
        this.topOffset = MediaUtils.dpToPx(context, 0.0f);
        this.host = host;
        // Registers for thumbnail callbacks (onBitmapReady, onError); release unregisters.
        SeekBarThumbnailCache.getInstance().addListener(this);
        this.initAutoScroller();
        this.initLinePaint();
        this.initSpeedPaint();
    }

    /**
     * Places the start handle so its right side lies 2dp inside the left edge of the selection and
     * the end handle 2dp inside the right edge, both centred vertically, then refreshes their
     * touch areas.
     */
    private void updateHandles() {
        RectF selectRect = getSelectRect();
        int offsetX = (int) (selectRect.left - style.clipInfo.getWidth() + DimensionUtils.dpToPx(context, 2.0f));
        int offsetY = (int) (selectRect.top + (selectRect.height() - style.clipInfo.getHeight()) / 2.0f);
        this.style.drawables[0].setBounds(offsetX, offsetY,
                offsetX + style.clipInfo.getWidth(),
                offsetY + style.clipInfo.getHeight());
        this.style.drawables[0].setCallback(callback);
        offsetX = (int) (selectRect.right - DimensionUtils.dpToPx(context, 2.0f));
        this.style.drawables[1].setBounds(offsetX, offsetY,
                offsetX + style.clipInfo.getWidth(),
                offsetY + style.clipInfo.getHeight());
        this.style.drawables[1].setCallback(callback);
        this.updateHandleRects();
    }

    /**
     * If the helper returns null, the previous rectangle is kept.
     */
    private void updateSelectRect() {
        RectF rect = this.drawableHelper.getItemRect(this.host, this.seekBar, selectedIndex);
        if (rect != null) {
            setSelectRect(rect);
        }
    }

    /**
     * The bitmap is allocated once at the seek bar's size and erased to the cell fill colour on
     * every frame; allocation errors are caught, which leaves it null, and the later draws then
     * skip through BitmapUtils.isValid.
     */
    private void ensureCacheBitmap() {
        try {
            if (this.cacheBitmap == null) {
                this.cacheBitmap = Bitmap.createBitmap(this.seekBar.getWidth(), this.seekBar.getHeight(), Bitmap.Config.ARGB_8888);
            }
            this.cacheBitmap.eraseColor(0xff181818);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Iterates over a copy of the keys so the loop works on a fixed list; cells are placed at
     * unscaled offsets through getItemRectF.
     */
    private void drawCachedItems() {
        if (!BitmapUtils.isValid(this.cacheBitmap)) {
            return;
        }
        Canvas canvas = new Canvas(this.cacheBitmap);
        synchronized (this.cachedItems) {
            List<Integer> keyList = new ArrayList<>(this.cachedItems.keySet());
            for (int key = 0; key < keyList.size(); key++) {
                TimelineThumbnail thumbnail = this.cachedItems.get(keyList.get(key));
                if (thumbnail != null) {
                    this.drawItem(canvas, thumbnail);
                }
            }
        }
    }

    /**
     * Trim and moving modes draw the cells unscaled, while the scale gesture (mode 2) draws them
     * scaled about the screen centre; with no selection only the erased fill remains.
     */
    private void drawFrame() {
        ensureCacheBitmap();
        if (this.isEditing() || this.isMoving()) {
            drawCachedItems();
        } else if (this.isFlinging()) {
            this.drawBitmapItems();
        }
    }

    /**
     * Every cell is recorded in queue by its scaled right edge, even one that lies outside the
     * bitmap and is skipped, so that computeItemPositions sees every clip boundary.
     */
    private void drawBitmapItems() {
        if (!BitmapUtils.isValid(cacheBitmap)) {
            return;
        }
        Map<Float, CellItemInfo> queue = new TreeMap<>();
        Canvas canvas = new Canvas(this.cacheBitmap);
        for (Map.Entry<Integer, TimelineThumbnail> entry : cachedItems.entrySet()) {
            TimelineThumbnail timelineThumbnail = entry.getValue();
            Rect bounds = getItemBitmapRect(timelineThumbnail);
            RectF rect = getItemRect(timelineThumbnail);
            queue.put(rect.right, timelineThumbnail.item);
            if (rect.right < 0 || rect.left > this.cacheBitmap.getWidth()) {
                continue;
            }
            Path path = drawableHelper.createRoundPath(rect, timelineThumbnail.item);
            canvas.save();
            if (canvas.clipPath(path, Region.Op.INTERSECT)) {
                if (BitmapUtils.isValid(timelineThumbnail.bitmap)) {
                    canvas.drawBitmap(timelineThumbnail.bitmap, bounds, rect, bitmapPaint);
                } else {
                    canvas.drawRect(rect, fillPaint);
                }
            }
            canvas.restore();
        }
        computeItemPositions(queue);
    }

    private float getPlayheadX() {
        return TimelineLayout.getScreenCenterX();
    }

    /**
     * The scaled form of the derived rectangle, used for everything drawn on screen.
     */
    private RectF getSelectRect() {
        return computeSelectRect(true);
    }

    private void initAutoScroller() {
        this.autoScroller = new SnapHelper(DimensionUtils.dpToPx(this.context, 10.0f),
                DimensionUtils.dpToPx(this.context, 15.0f),
                this.context);
    }

    /**
     * Dark 2dp lines drawn over the left and right edges of the selection.
     */
    private void initLinePaint() {
        int strokeWidth = DimensionUtils.dpToPx(this.context.getApplicationContext(), 2.0f);
        this.linePaint.setStrokeWidth(strokeWidth);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(0xff181818);
    }

    private void initSpeedPaint() {
        this.speedPaint.setTextSize(DimensionUtils.dpToPx(this.context, 10.0f));
        this.speedPaint.setColor(-1);
        this.speedPaint.setTextAlign(Paint.Align.CENTER);
        this.speedPaint.setStyle(Paint.Style.FILL);
        this.speedPaint.setShadowLayer(2 * this.dpUnit,
                0,
                0,
                ContextCompat.getColor(this.context, R.color.mask_color));
        this.speedPaint.setAntiAlias(true);
        this.speedPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private boolean isEndMode() {
        return this.style.getIndex() == 1;
    }

    /**
     * Builds a time window of one half screen on each side of the playback position, clipped to
     * [0, total duration], and reports whether it overlaps the transition of the clip on the left
     * or of the selected clip; a disabled transition uses the range (0, 0). For example, at 5s
     * with a 3s half screen the window is 2s to 8s, and a transition from 1.5s to 2.5s overlaps
     * it. Any exception yields false.
     */
    private boolean needsReload() {
        long currentMs = VideoPlayer.getInstance().getCurrentPosition();
        long screenDuration = TimelineLayout.pixelsToDuration((float) CellItemHelper.halfScreenWidth(this.context));
        long startMs = Math.max(0, currentMs - screenDuration);
        long endMs = Math.min(this.clipManager.getTotalDuration(), currentMs + screenDuration);
        try {
            TimeRange selected = new TimeRange<>(startMs, endMs);
            MediaClip leftClip = this.clipManager.getClip(this.selectedIndex - 1);
            TimeRange leftRange;
            if (null != leftClip && leftClip.getTransition().isEnabled()) {
                leftRange = new TimeRange<>(
                        MediaRegistry.getInstance().getStartTime(this.selectedIndex - 1),
                        MediaRegistry.getInstance().getEndTime(this.selectedIndex - 1));
            } else {
                leftRange = new TimeRange<>(0L, 0L);
            }
            TimeRange rightRange;
            if (null != currentClip && currentClip.getTransition().isEnabled()) {
                rightRange = new TimeRange<>(
                        MediaRegistry.getInstance().getStartTime(this.selectedIndex),
                        MediaRegistry.getInstance().getEndTime(this.selectedIndex));
            } else {
                rightRange = new TimeRange<>(0L, 0L);
            }
            return selected.intersects(leftRange) || selected.intersects(rightRange);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the live start and end times; it runs on each drag step and each auto-scroll step.
     */
    private void notifyTrimStart() {
        if (this.currentClip == null) {
            return;
        }
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onTrimming(this.selectedIndex, this.currentClip.getStartTime(), this.currentClip.getEndTime());
        }
    }

    /**
     * Also resets the snap helper so the next drag starts without snap state.
     */
    private void notifyTrimEnd() {
        if (this.currentClip == null) {
            return;
        }
        this.autoScroller.reset();
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onTrimEnd(this.selectedIndex, this.currentClip.getStartTime(), this.currentClip.getEndTime());
        }
    }

    /**
     * Reports the start of a trim only in modes 0 and 1, and passes true when the start handle is
     * held.
     */
    private void notifyDragState() {
        if (this.currentClip == null) {
            return;
        }
        if (this.isEditing()) {
           TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
           if (listener != null) {
               listener.onTrimStart(this.selectedIndex, this.isStartMode());
           }
        }
    }

    /**
     * Sets atStart first, so computeScrollDelta skips this call until updateAtStart finds the clip
     * away from the limit.
     */
    private void notifyReachStart() {
        this.atStart = true;
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onReachedLeft(selectedIndex);
        }
    }

    private void notifyReachEnd() {
        this.atEnd = true;
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onReachedRight(selectedIndex);
        }
    }

    /**
     * Sent when the trim is clamped to the minimum duration.
     */
    private void notifyDragEnd() {
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onReachedLimit(selectedIndex);
        }
    }

    private void notifySelectRectChanged() {
        RectF selectRect = getSelectRect();
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onSelectRectChanged(selectedIndex, selectRect);
        }
    }

    /**
     * The rebuild is deferred to the next draw; nothing is invalidated here.
     */
    private void requestRedraw() {
        this.needsRedraw = true;
    }

    /**
     * Chooses the area and the cell source: trim and moving modes use the selection rectangle and
     * the selected clip's frame lists and need both clip and snapshot; mode 2 uses the unscaled
     * rectangle, or the seek bar's current clip and the adapter's full lists when nothing is
     * selected. The returned map is keyed by x offset; each cell gets any cached bitmap now, and
     * thumbnail extraction is requested, with results arriving through onBitmapReady.
     */
    private void reloadFrames() {
        if (this.layoutManager == null || this.frames == null || this.adapter == null) {
            return;
        }
        Map<Float, CellItemInfo> map = null;
        if (isEditing() || isMoving()) {
            RectF selectRect = getSelectRect();
            if (currentClip != null && clipSnapshot != null) {
                map = this.drawableHelper.collectVisibleItems(this.seekBar, this.host, this.dataLoader,
                        selectRect, this.frameGroups, this.frames,
                        this.currentClip, this.selectedIndex, this.style.getIndex());
            }
        } else if (isFlinging()) {
            RectF areaRect = computeSelectRect(false);
            if (selectedIndex > -1) {
                map = this.drawableHelper.collectVisibleItems(this.seekBar, this.host, this.dataLoader,
                        areaRect, this.frameGroups, this.frames,
                        this.currentClip, this.selectedIndex, this.style.getIndex());
            } else {
                int childIndex = this.seekBar.getCurrentClipIndex();
                MediaClip clip = this.clipManager.getClip(childIndex);
                RectF rect = this.drawableHelper.calcItemRect(this.host, this.seekBar, childIndex);
                if (rect == null) {
                    return;
                }
                map = this.drawableHelper.collectVisibleItems(this.seekBar, this.host, this.dataLoader,
                        rect, this.adapter.getClipIndexMap(), this.adapter.getCellItems(),
                        clip, childIndex, this.style.getIndex());
            }
        }
        if (map == null) {
            return;
        }
        // The old cells are cleared only once a new map exists, so a mode that yields no map keeps
        // drawing the previous cells.
        this.cachedItems.clear();
        this.itemPositions.clear();
        CellItemInfo thumbnailEntity;
        List<Float> keyList = new ArrayList<>(map.keySet());
        for (int i = 0; i < keyList.size(); i++) {
            thumbnailEntity = map.get(keyList.get(i));
            CellItemInfo nextEntity;
            if (i + 1 < keyList.size()) {
                nextEntity = map.get(keyList.get(i + 1));
            } else {
                nextEntity = null;
            }
            if (thumbnailEntity != null) {
                TimelineThumbnail timelineThumbnail = new TimelineThumbnail();
                timelineThumbnail.item = thumbnailEntity;
                // CellItemInfo.type is used as a clip index here; cells whose clip cannot be found
                // are skipped.
                MediaClip clip = this.clipManager.getClip(thumbnailEntity.type);
                if (clip != null) {
                    timelineThumbnail.offset = keyList.get(i);
                    this.cachedItems.put(thumbnailEntity.index, timelineThumbnail);
                    Bitmap cache = SeekBarThumbnailCache.getInstance().getCachedBitmap(timelineThumbnail.item);
                    if (BitmapUtils.isValid(cache)) {
                        timelineThumbnail.bitmap = cache;
                    }
                    this.timelineHelper.extractThumbnail(this.context, timelineThumbnail.item, clip, null);
                    if (null != nextEntity && thumbnailEntity.type != nextEntity.type) {
                        // Records where the clip ends when the next cell belongs to another clip;
                        // a cell at offset 120 with width 60 gives 180.
                        this.itemPositions.put(thumbnailEntity.type, keyList.get(i) + thumbnailEntity.width);
                    }
                }
            }
        }
    }

    /**
     * Reads the bounds of four drawables, while updateHandles positions only the first two.
     */
    private void updateHandleRects() {
        handleRects[0] = this.toHandleRect(this.style.drawables[0].getBounds(), handleRects[0], true);
        handleRects[1] = this.toHandleRect(this.style.drawables[1].getBounds(), handleRects[1], false);
        handleRects[2] = this.toHandleRect(this.style.drawables[2].getBounds(), handleRects[2], true);
        handleRects[3] = this.toHandleRect(this.style.drawables[3].getBounds(), handleRects[3], false);
    }

    /**
     * Folds the current derived rectangle into selectRect and snapshots the clip again, so later
     * deltas start from zero. setSelectRect must run before dragDirection is reset and the
     * snapshot is replaced, because computeSelectRect reads both. currentClip must not be null
     * here.
     */
    private void resetDrag() {
        if (scrolling) {
            this.scrollHandler.removeMessages(scrollMessageWhat);
        }
        setSelectRect(getSelectRect());
        this.dragDirection = 0;
        this.scrolling = false;
        this.clipSnapshot = this.currentClip.cloneClip();
        totalOffset = 0;
        pendingOffset = 0;
    }

    /**
     * Image and blank clips compare against maxTime; other clips compare against their own end
     * limit.
     */
    private void updateAtEnd() {
        this.atEnd = false;
        if (selectedIndex >= 0 && currentClip != null) {
            if (currentClip.isBlankClip() || currentClip.isImageClip()) {
                atEnd = currentClip.getEndTime() == maxTime;
            } else {
                atEnd = currentClip.getEndTime() == currentClip.getEndLimit();
            }
        }
    }

    private void updateAtStart() {
        this.atStart = false;
        if (this.selectedIndex >= 0 && currentClip != null) {
            this.atStart = currentClip.getStartTime() == currentClip.getStartLimit();
        }
    }

    void onStartScroll() {
        if (!this.isActive()) {
            return;
        }
        if (!this.isEditing()) {
            this.updateSelectRect();
        }
        this.setContentOffset(0.0f);
    }

    /**
     * When the helper finds a clip around the selection, a dedicated layout is built for it;
     * otherwise the adapter's lists are shared. The limit flags are refreshed for the new clip.
     */
    void loadFrames() {
        if (this.drawableHelper.hasClipAround(this.selectedIndex)) {
            SeekBarLayout result = this.dataLoader.buildLayoutResult(this.context, this.selectedIndex);
            this.frameGroups = result.indexRanges;
            this.frames = result.items;
        } else {
            this.frames = this.adapter.getCellItems();
            this.frameGroups = this.adapter.getClipIndexMap();
        }
        this.updateAtStart();
        this.updateAtEnd();
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public Map<Integer, TimelineThumbnail> getCachedItems() {
        return this.cachedItems;
    }

    Map<Integer, Float> getClipInfoMap() {
        return this.itemPositions;
    }

    boolean isSettled() {
        return this.animationIdle;
    }

    boolean isScaleEnding() {
        return this.touchDisabled;
    }

    boolean isStartMode() {
        return this.style.getIndex() == 0;
    }

    /**
     * Modes 0 and 1 are the two trim modes; the other predicates below test the remaining mode
     * values.
     */
    boolean isEditing() {
        return this.style.getIndex() == 0 || this.style.getIndex() == 1;
    }

    boolean isMoving() {
        return this.style.getIndex() == 3;
    }

    boolean isShowHandles() {
        return this.style.visible;
    }

    boolean isShowOverlay() {
        return this.style.enabled;
    }

    boolean isActive() {
        return this.style.getIndex() != -1;
    }

    boolean isFlinging() {
        return this.style.getIndex() == 2;
    }

    boolean hasSelection() {
        if (this.seekBar == null) {
            return false;
        }
        return this.isEditing() || this.isMoving();
    }

    /**
     * With a selection present, currentClip must not be null, because it is cloned without a
     * check.
     */
    void onDragBegin() {
        if (!this.style.selected) {
            return;
        }
        this.totalOffset = 0.0f;
        this.pendingOffset = 0.0f;
        this.clipSnapshot = this.currentClip.cloneClip();
        this.notifyDragState();
    }

    /**
     * Clears the cell cache and animates the selection so the grabbed edge lands on the screen
     * centre; with centre 540 and a left edge at 300, the selection slides 240px right over 100ms.
     */
    void onTrimBegin() {
        if (!this.style.selected) {
            return;
        }
        if (this.scrolling) {
            this.resetDrag();
        } else {
            this.setSelectRect(getSelectRect());
            this.dragDirection = 0;
            if (this.currentClip != null) {
                this.clipSnapshot = this.currentClip.cloneClip();
            }
        }
        this.timelineHelper.getCellCache().clearCache();
        this.progress = 0.0f;
        this.scrollOffset = 0.0f;
        float offset = 0.0f;
        if (this.isStartMode()) {
            offset = TimelineLayout.getScreenCenterX() - this.selectRect.left;
        } else if (this.isEndMode()) {
            offset = TimelineLayout.getScreenCenterX() - this.selectRect.right;
        }
        this.animateSelect(offset);
    }

    void onTouchUp() {
        if (!this.isActive()) {
            return;
        }
        if (!VideoPlayer.getInstance().isPlaying()) {
            requestRedraw();
        }
        notifyListenerChanged();
    }

    void onTouchCancel() {
        if (!this.isActive()) {
            return;
        }
        if (!this.isEditing()) {
            this.updateSelectRect();
        }
        if (!VideoPlayer.getInstance().isPlaying()) {
            this.setContentOffset(0.0f);
        }
    }

    /**
     * Direction 1 steps by -40 and direction 2 by +40, one step every scrollDelay ms; a direction
     * of 0 starts nothing.
     */
    private void startAutoScroll(int dragDirection) {
        if (this.currentClip == null
                || dragDirection == 0) {
            return;
        }
        Message message = new Message();
        this.dragDirection = dragDirection;
        message.what = scrollMessageWhat;
        message.arg1 = dragDirection;
        message.arg2 = dragDirection == 1 ? -40 : 40;
        this.scrollHandler.sendMessageDelayed(message, scrollDelay);
        this.scrolling = true;
    }

    /**
     * Tests the base rectangle, not the derived one.
     */
    boolean containsPoint(float x, float y) {
        return this.selectRect.contains(x, y);
    }

    /**
     * A touch on neither handle leaves the mode unchanged.
     */
    void selectHandleAt(float x, float y) {
        this.updateHandleRects();
        if (this.handleRects[0].contains((int) x, (int) y)) {
            this.setMode(0);
        } else if (this.handleRects[1].contains((int) x, (int) y)) {
            this.setMode(1);
        }
    }

    void requestRefresh() {
        if (!this.isActive()) {
            return;
        }
        requestRedraw();
        notifyListenerChanged();
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setVisible(boolean visible) {
        this.style.visible = visible;
        notifyListenerChanged();
    }

    @Override
    public void setScale(float scale) {
        if (!this.style.enabled) {
            return;
        }
        super.setScale(scale);
        notifyListenerChanged();
    }

    /**
     * True when the selection lies wholly right of centre + 1dp or wholly left of centre - 1dp,
     * meaning it no longer covers the playhead. With width 1080 and 1dp = 3px, a left edge at 545
     * exceeds 543. It is never true during a drag or a trim.
     */
    private boolean isOffscreen(@NonNull RectF selectRect) {
        if (this.dragging || this.isEditing()) {
            return false;
        }
        int center = this.seekBar.getWidth() / 2;
        return selectRect.left > center + this.dpUnit
                || selectRect.right < center - this.dpUnit;
    }

    private void offsetSelectRect(float offset) {
        if (this.selectRect != null) {
            this.selectRect.offset(offset, 0);
        }
    }

    boolean isOnHandle(float tx, float ty) {
        if (!style.selected) {
            return false;
        }
        this.updateHandleRects();
        if (this.handleRects[0].contains((int) tx, (int) ty)) {
            return true;
        }
        if (this.handleRects[1].contains((int) tx, (int) ty)) {
            return true;
        }
        return false;
    }

    /**
     * Scales the cell about the screen centre, but trimStart is subtracted unscaled. With centre
     * 540, offset 300 and scale 2, left = 540 - 240 * 2 = 60; a width of 100 and trimStart 10 give
     * right = 60 + 200 - 10 = 250.
     */
    private RectF getItemRect(TimelineThumbnail thumbnail) {
        if (thumbnail == null) {
            return new RectF();
        }
        float width = TimelineLayout.getScreenCenterX();
        float offset = width - thumbnail.offset;
        float leftX = width - offset * this.scale;
        float pixelWidth = thumbnail.item.width * this.scale;
        RectF rect = new RectF();
        rect.left = leftX;
        rect.top = this.topOffset;
        rect.bottom = rect.top + thumbnail.item.height;
        rect.right = leftX + pixelWidth - thumbnail.item.trimStart;
        return rect;
    }

    private void setMode(int mode) {
        this.style.setIndex(mode);
    }

    /**
     * Stores the progress as scrollOffset, so the cache translation in draw is zero until
     * scrolling moves on.
     */
    @Override
    public void setContentOffset(float progress) {
        this.scrollOffset = progress;
        super.setContentOffset(progress);
        notifySelectRectChanged();
    }

    /**
     * Saves the current mode and switches to 2, so cells and rectangle are drawn scaled until
     * onScaleEnd.
     */
    @Override
    public void onScaleStart() {
        if (!this.style.enabled) {
            return;
        }
        super.onScaleStart();
        if (this.host == null || this.isFlinging()) {
            return;
        }
        this.savedState = this.style.getIndex();
        this.setMode(2);
        requestRedraw();
        notifyListenerChanged();
    }

    /**
     * A product of signed distances below zero means an edge lies on opposite sides of x = 0 or x
     * = width before and after the move; a left edge going from 10 to -5 gives 10 * -5 < 0.
     */
    private boolean isCrossingEdge(RectF first, RectF second) {
        float viewBoundW = this.seekBar.getWidth();
        float viewBoundH = 0;
        return (first.left - viewBoundH) * (second.left - viewBoundH) < 0.0f
                || (first.left - viewBoundW) * (second.left - viewBoundW) < 0.0f
                || (first.right - viewBoundH) * (second.right - viewBoundH) < 0.0f
                || (first.right - viewBoundW) * (second.right - viewBoundW) < 0.0f;
    }

    /**
     * Returns true when the move must be refused: start at its limit and moving left, end at its
     * limit and moving right, or the duration already at its minimum and shrinking. Times are in
     * microseconds, so with speed 2 the minimum is 2 * 1000001 = 2000002.
     */
    private boolean canScrollBy(float offset) {
        if (currentClip == null) {
            return false;
        }
        if (offset < 0 && isStartMode() && currentClip.getStartLimit() == currentClip.getStartTime()) {
            return true;
        }
        long maxDuration = currentClip.getEndLimit();
        if (currentClip.isImageClip() || currentClip.isBlankClip()) {
            maxDuration = maxTime;
        }
        if (offset > 0 && isEndMode() && maxDuration == currentClip.getEndTime()) {
            return true;
        }
        long minDuration = (long) (clipSnapshot.getSpeed() * 1.000001E06F);
        long duration = currentClip.getEndTime() - currentClip.getStartTime();
        if (offset > 0 && isStartMode() && duration <= minDuration) {
            return true;
        }
        if (offset < 0 && isEndMode() && duration <= minDuration) {
            return true;
        }
        return false;
    }

    /**
     * Snaps the raw delta, decides its direction, and either applies it to the clip, starts
     * auto-scroll when the edge would pass a bound, or stops auto-scroll once the finger returns
     * inside.
     */
    void onDragMove(float x, float rawOffset) {
        if (selectRect == null) {
            return;
        }
        if (canScrollBy(rawOffset)) {
            return;
        }
        RectF rect = getSelectRect();
        float offset = computeSnapDelta(rect.left, rect.right, rawOffset);
        boolean autoScrolling = false;
        // 0: none, 1: toward the left, 2: toward the right
        int dragFlag = 0;
        if (offset > 0) {
            dragFlag = 2;
        } else if (offset < 0) {
            dragFlag = 1;
        }
        if (!this.scrolling) {
            this.totalOffset += offset;
        }
        if (isStartMode()) {
            // Passing the left bound while moving right clears the direction to 0, so
            // startAutoScroll ignores the call.
            if (rect.left + offset < this.leftBound) {
                autoScrolling = true;
                dragFlag = dragFlag == 2 ? 0 : dragFlag;
            } else if (rect.left + offset > this.rightBound) {
                autoScrolling = true;
                dragFlag = dragFlag == 1 ? 0 : dragFlag;
            }
            if (!this.scrolling) {
                this.computeScrollDelta(this.totalOffset + this.pendingOffset, dragFlag);
            }
        } else if (isEndMode()) {
            if (rect.right + offset < this.leftBound) {
                autoScrolling = true;
                dragFlag = dragFlag == 2 ? 0 : dragFlag;
            } else if (rect.right + offset > this.rightBound) {
                autoScrolling = true;
                dragFlag = dragFlag == 1 ? 0 : dragFlag;
            }
            if (!this.scrolling) {
                this.computeScrollDelta(this.totalOffset + this.pendingOffset, dragFlag);
            }
        }
        if (autoScrolling && !this.scrolling) {
            this.startAutoScroll(dragFlag);
        } else if (!autoScrolling && this.scrolling) {
            // && binds tighter than ||: auto-scroll stops once the finger is more than 5px back
            // inside the bound it was scrolling toward.
            if (this.dragDirection == 2
                    && this.rightBound - x > 5
                    || this.dragDirection == 1
                    && x - this.leftBound > 5) {
                this.resetDrag();
            }
        } else if (!autoScrolling) {
            // Only the plain drag branch notifies listeners; the auto-scroll handler notifies on
            // its own steps.
            this.requestRedraw();
            this.notifyTrimStart();
            this.notifySelectRectChanged();
            this.notifyListenerChanged();
        }
    }

    /**
     * Scrolling moves the selection by -offset. The cells are rebuilt only when an edge crosses x
     * = 0 or the view width, or when a nearby transition is in view. scrollOffset is then resynced
     * so the cache translation in draw restarts at zero.
     */
    @Override
    public void offset(float offset) {
        super.offset(offset);
        if (selectRect != null) {
            RectF nextRect = new RectF();
            nextRect.set(selectRect);
            nextRect.offset(-offset, 0);
            if (isCrossingEdge(selectRect, nextRect) || needsReload()) {
                this.scrollOffset = this.progress;
                requestRedraw();
            }
            // A selection scrolled away from the playhead is cancelled instead of moved.
            if (isOffscreen(nextRect)) {
                this.seekBar.cancelSelection(false);
            } else {
                offsetSelectRect(-offset);
            }
            this.notifySelectRectChanged();
            this.notifyListenerChanged();
        }
    }

    /**
     * Lines sit half a stroke inside each edge, and the border is inset by half its stroke so it
     * stays inside the rectangle; a selection narrower than the stroke is filled instead.
     */
    private void drawSelectFrame(Canvas canvas) {
        if (this.isActive()) {
            RectF rect = getSelectRect();
            canvas.drawLine(rect.left + linePaint.getStrokeWidth() / 2, rect.bottom,
                    rect.left + linePaint.getStrokeWidth() / 2, rect.top, linePaint);
            canvas.drawLine(rect.right - linePaint.getStrokeWidth() / 2, rect.bottom,
                    rect.right - linePaint.getStrokeWidth() / 2, rect.top, linePaint);
            if (rect.width() - style.startX > 0) {
                this.borderPaint.setStyle(Paint.Style.STROKE);
                rect.inset(style.startX / 2, style.startX / 2);
                canvas.drawRoundRect(rect, style.endX / 1.5f, style.endX / 1.5f, borderPaint);
            } else {
                this.borderPaint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(rect, style.endX, style.endX, borderPaint);
            }
            if (this.style.visible && this.selectedIndex >= 0) {
                this.style.drawables[0].draw(canvas);
                this.style.drawables[1].draw(canvas);
            }
        }
    }

    /**
     * Draws a volume indicator, not a speed value: the muted icon shifted 3dp right and 4dp up, or
     * the volume icon followed by a percentage, so a volume of 0.85 shows 85%. It is clipped to
     * the selection less 2dp on the right and skipped for image clips.
     */
    private void drawSpeedLabel(Canvas canvas) {
        MediaClip currentClip = this.clipManager.getClip(this.selectedIndex);
        if (currentClip == null
                || currentClip.isImageClip()) {
            return;
        }
        RectF selectedRect = getSelectRect();
        selectedRect.right = selectedRect.right - this.dpUnit * 2;
        canvas.save();
        canvas.clipRect(selectedRect);
        float drawableSize = this.dpUnit * 24;
        this.iconRect.top = (int) (CellItemHelper.getThumbnailHeight() - 24 * this.dpUnit);
        this.iconRect.left = (int) (selectedRect.left + 3 * this.dpUnit);
        this.iconRect.right = (int) (this.iconRect.left + drawableSize);
        this.iconRect.bottom = (int) (this.iconRect.top + drawableSize);
        if (currentClip.isMuted()) {
            this.iconRect.left = (int) (this.iconRect.left + 3 * dpUnit);
            this.iconRect.right = (int) (this.iconRect.right + 3 * dpUnit);
            this.iconRect.top = (int) (this.iconRect.top - 4 * dpUnit);
            this.iconRect.bottom = (int) (this.iconRect.bottom - 4 * dpUnit);
            style.drawables[6].setBounds(this.iconRect);
            style.drawables[6].draw(canvas);
        } else {
            this.style.drawables[5].setBounds(iconRect);
            this.style.drawables[5].draw(canvas);
            float currentScale = currentClip.getVolume();
            String textValue = String.format(Locale.ENGLISH, "%d", (int) (currentScale * 100)) + "%";
            this.iconRect.bottom = (int) (this.iconRect.bottom - (this.iconRect.bottom - this.iconRect.top) / 3 - dpUnit);
            this.iconRect.right = (int) (this.iconRect.right + dpUnit * 14);
            canvas.drawText(textValue, this.iconRect.right, this.iconRect.bottom, this.speedPaint);
        }
        canvas.restore();
    }

    /**
     * Clears the cell cache so thumbnails are fetched again at the new scale, and restores the
     * mode saved in onScaleStart.
     */
    @Override
    public void onScaleEnd() {
        if (!this.style.enabled) {
            return;
        }
        super.onScaleEnd();
        this.timelineHelper.getCellCache().clearCache();
        if (this.isMoving()) {
            this.cachedItems.clear();
        }
        if (this.isFlinging()) {
            this.setMode(this.savedState);
        }
        this.savedState = -1;
    }

    /**
     * Adds one ±40px step to pendingOffset and reapplies the whole offset to the clip; once
     * canScrollBy refuses, the drag is reset, which stops the handler loop.
     */
    private void onAutoScroll(int dragDirection, int offset) {
        this.dragDirection = dragDirection;
        this.pendingOffset += offset;
        if (this.isEditing()) {
            this.computeScrollDelta(this.totalOffset + this.pendingOffset, this.dragDirection);
        }
        if (this.canScrollBy(offset)) {
            this.resetDrag();
            this.requestRedraw();
            this.notifyListenerChanged();
            return;
        }
        this.requestRedraw();
        this.notifyTrimStart();
        this.notifySelectRectChanged();
        this.notifyListenerChanged();
    }

    /**
     * Ignored while the handles are hidden. A non-negative index selects that clip in mode 3, and
     * a negative one clears the cell cache and sets mode -1. The frames are loaded before the
     * rectangle and handles are positioned.
     */
    public void setSelectedIndex(int index) {
        if (!this.style.visible) {
            return;
        }
        this.cachedItems.clear();
        this.selectedIndex = index;
        this.currentClip = this.clipManager.getClip(index);
        this.clipSnapshot = null;
        if (this.currentClip != null) {
            this.clipSnapshot = this.currentClip.cloneClip();
        }
        if (index < 0) {
            this.timelineHelper.getCellCache().clearCache();
        }
        this.setMode(index >= 0 ? 3 : -1);
        this.loadFrames();
        this.updateSelectRect();
        this.updateHandles();
        this.progress = 0f;
        this.scrollOffset = 0f;
        if (index >= 0) {
            this.requestRedraw();
        }
        this.notifySelectRectChanged();
        this.notifyListenerChanged();
    }

    /**
     * Source area inside the thumbnail bitmap: startPosition is scaled by the thumbnail width, so
     * 0.25 with width 120 gives left 30, and a pixel width of 60 with trimStart 0 gives right 90.
     */
    private Rect getItemBitmapRect(TimelineThumbnail thumbnail) {
        if (thumbnail == null
                || !(BitmapUtils.isValid(thumbnail.bitmap))) {
            return new Rect();
        }
        CellItemInfo entity = thumbnail.item;
        Rect rect = new Rect();
        rect.left = Math.round(entity.startPosition * CellItemHelper.getThumbnailWidth());
        rect.right = (int) Math.floor(rect.left + thumbnail.item.getPixelWidth() - thumbnail.item.trimStart);
        rect.top = 0;
        rect.bottom = (int) entity.height;
        return rect;
    }

    /**
     * Converts the pixel offset to timeline time, multiplies by speed to get source time, and adds
     * it to the snapshot's start or end. The result is clamped to the clip limits and to the
     * minimum duration and written to the clip through clipManager. If 100px maps to 1,000,000µs
     * and speed is 2, the start moves 2,000,000µs. The pixel delta it returns is not used by the
     * callers shown.
     */
    private float computeScrollDelta(float offset, int dragDirection) {
        if (this.currentClip == null
                || this.clipSnapshot == null) {
            return 0f;
        }
        if (offset == 0) {
            return 0f;
        }
        MediaClip clip = clipSnapshot;
        long startTime = clip.getStartTime();
        long endTime = clip.getEndTime();
        long maxTime = clip.getEndLimit();
        long duration = currentClip.getEndTime() - currentClip.getStartTime();
        long minDuration = (long) (clip.getSpeed() * 1.000001E06F);
        if (this.clipSnapshot.isBlankClip() || this.clipSnapshot.isImageClip()) {
            maxTime = this.maxTime;
        }
        float delta = 0f;
        if (isStartMode()) {
            this.updateAtStart();
            long scrollTime = TimelineLayout.pixelsToDuration(offset);
            // In start mode the end stays at the snapshot value; in end mode the start does.
            startTime = (long) (scrollTime * clip.getSpeed());
            startTime = clip.getStartTime() + startTime;
            if (startTime < clip.getStartLimit()) {
                startTime = clip.getStartLimit();
                if (!this.atStart) {
                    this.notifyReachStart();
                }
            } else if (startTime + minDuration > clip.getEndTime()) {
                startTime = clip.getEndTime() - minDuration;
                // onReachedLimit is sent only when the duration was not already at the minimum, so
                // repeated moves at the minimum stay silent.
                if (duration != minDuration) {
                    this.notifyDragEnd();
                }
            }
            delta = TimelineLayout.durationToPixels(startTime - clip.getStartTime());
        } else if (isEndMode()) {
            this.updateAtEnd();
            long scrollTime = TimelineLayout.pixelsToDuration(offset);
            endTime = (long) (scrollTime * clip.getSpeed());
            endTime = clip.getEndTime() + endTime;
            if (endTime > maxTime) {
                if (!this.atEnd) {
                    this.notifyReachEnd();
                }
                endTime = maxTime;
            } else if (endTime - minDuration < clip.getStartTime()) {
                endTime = clip.getStartTime() + minDuration;
                if (duration != minDuration) {
                    this.notifyDragEnd();
                }
            }
            delta = TimelineLayout.durationToPixels(endTime - clip.getEndTime());
        }
        this.clipManager.updateClipTime(this.currentClip, startTime, endTime, false);
        return delta;
    }

    /**
     * Slides the whole selection by distance over 100ms and notifies listeners on every frame. At
     * the end it sets mode 3, sends onTrimEnd and clears dragging 100ms later.
     */
    private void animateSelect(float distance) {
        if (!this.animationIdle) {
            AppLogger.logError("TimelineSelectDrawable", "The animation is already running, ignore this operation");
            return;
        }
        this.animationIdle = false;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, distance).setDuration(100);
        RectF startRect = new RectF();
        startRect.set(selectRect);
        valueAnimator.addUpdateListener(animation -> {
            float factor = (float) animation.getAnimatedValue();
            RectF currentRect = new RectF();
            currentRect.set(startRect);
            currentRect.offset(factor, 0.0f);
            setSelectRect(currentRect);
            notifySelectRectChanged();
            requestRedraw();
            notifyListenerChanged();
        });
        valueAnimator.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                dragging = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationIdle = true;
                setMode(3);
                notifyTrimEnd();
                requestRedraw();
                notifyListenerChanged();
                seekBar.postDelayed(() -> dragging = false, 100);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                dragging = true;
            }
        });
        valueAnimator.start();
    }

    /**
     * Image clip durations are rounded to tenths of a second: 3,260,000µs becomes round(32.6) = 33
     * and then 3,300,000µs. The badge follows the speed badge, or sits at the left edge when there
     * is none, and is clamped inside the selection.
     */
    private void drawClipDuration(Canvas canvas) {
        if (this.currentClip == null) {
            return;
        }
        long duration = this.currentClip.getDuration();
        long displayDuration = duration;
        if (this.currentClip.isImageClip()) {
            long second = TimeUnit.SECONDS.toMicros(1);
            float time = displayDuration * 1.f / second;
            displayDuration = (long) (Math.round(time * 10) * second / 10);
        }
        String label = TimeFormatUtils.formatPreciseTime(displayDuration);
        if (!this.isActive() || TextUtils.isEmpty(label)) {
            return;
        }
        RectF itemRect = getSelectRect();
        // computeTextRect shrinks textPaint before drawSpeedText runs, so both badges use the
        // fitted size.
        RectF rect = this.computeTextRect(label, itemRect);
        this.drawSpeedText(canvas, itemRect, rect);
        if (!rect.isEmpty()) {
            float width = rect.width();
            if (this.speedRect.isEmpty()) {
                rect.left = itemRect.left + style.startX + 2 * this.dpUnit;
            } else {
                rect.left = speedRect.right + style.startX + 2 * this.dpUnit;
            }
            if (rect.left < 0) {
                rect.left = 0;
            }
            rect.right = rect.left + width;
            if (rect.right >= itemRect.right - style.startX) {
                rect.right = itemRect.right - style.startX;
                rect.left = rect.right - width;
            }
            Rect textRect = toTextRect(rect);
            canvas.drawRoundRect(rect, this.style.endX / 2, this.style.endX / 2, this.backgroundPaint);
            canvas.drawText(label, textRect.left, textRect.top, this.textPaint);
        }
    }

    private void setSelectRect(RectF selectRect) {
        this.selectRect = selectRect;
    }

    /**
     * Adds the pixel change between currentClip and clipSnapshot, divided by speed, to the base
     * rectangle. During auto-scroll the moving edge is pinned to a bound and the opposite edge
     * shifts, so the width still equals the base width minus the delta. For example, base
     * 800–1000, rightBound 1030 and leftDelta 50 give 1030–1180, which is 150 wide. With useScale
     * in mode 2 the result is also scaled about the screen centre.
     */
    private RectF computeSelectRect(boolean useScale) {
        RectF rect = new RectF();
        if (clipSnapshot == null
                || currentClip == null
                || !isActive()) {
            return rect;
        }
        rect.set(selectRect);
        float leftDelta = TimelineLayout.durationToPixels(currentClip.getStartTime() - clipSnapshot.getStartTime()) / currentClip.getSpeed();
        float rightDelta = TimelineLayout.durationToPixels(currentClip.getEndTime() - clipSnapshot.getEndTime()) / currentClip.getSpeed();
        if (isStartMode()) {
            if (dragDirection == 2) {
                rect.left = rightBound;
                rect.right = rect.right - (leftDelta - (rect.left - selectRect.left));
            } else if (dragDirection == 1) {
                rect.left = leftBound;
                rect.right = rect.right + (-leftDelta - (selectRect.left - rect.left));
            } else {
                rect.left = rect.left + leftDelta;
            }
        } else if (isEndMode()) {
            if (dragDirection == 2) {
                rect.right = rightBound;
                rect.left = rect.left - (rightDelta - (rect.right - selectRect.right));
            } else if (dragDirection == 1) {
                rect.right = leftBound;
                rect.left = rect.left + (-rightDelta - (selectRect.right - rect.right));
            } else {
                rect.right = rect.right + rightDelta;
            }
        }
        // do on fling
        if (isFlinging() && useScale) {
            float centerX = TimelineLayout.getScreenCenterX();
            float distanceLeft = centerX - rect.left;
            float distanceRight = rect.right - centerX;
            rect.right = centerX + distanceRight * scale;
            rect.left = centerX - distanceLeft * scale;
        }
        return rect;
    }

    /**
     * Grows the area 3px up and down and 3px on the outer side, so handles are easier to hit.
     */
    private RectF toHandleRect(Rect source, RectF dest, boolean left) {
        if (dest == null) {
            dest = new RectF();
        }
        dest.set(source);
        dest.top = dest.top - 3f;
        if (left) {
            dest.left = dest.left - 3f;
        } else {
            dest.right = dest.right + 3f;
        }
        dest.bottom = dest.bottom + 3f;
        return dest;
    }

    @Override
    public void release() {
        super.release();
        SeekBarThumbnailCache.getInstance().removeListener(this);
        if (null != bitmapCache) {
            bitmapCache.evictAll();
        }
    }

    /**
     * Rebuilds the cells if a redraw was requested, paints the cache bitmap (shifted by the scroll
     * since the last rebuild in moving mode), then overlays edges, handles, border and labels in
     * screen coordinates. Handles are repositioned on every frame so they follow the derived
     * rectangle.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!(this.style.visible
                || this.style.selected
                || this.style.enabled)) {
            return;
        }
        canvas.save();
        if (this.needsRedraw) {
            this.reloadFrames();
            this.needsRedraw = false;
        }
        this.drawFrame();
        if (this.isMoving()) {
            canvas.translate(this.scrollOffset - this.progress, 0.0f);
        }
        if (BitmapUtils.isValid(this.cacheBitmap)) {
            canvas.drawBitmap(this.cacheBitmap, 0.0f, 0.0f, bitmapPaint);
        }
        canvas.restore();
        this.decorator.drawSelectedEdges(canvas, this.getSelectRect());
        updateHandles();
        drawSelectFrame(canvas);
        drawClipDuration(canvas);
        this.drawSpeedLabel(canvas);
    }

    private void drawItem(Canvas canvas, TimelineThumbnail thumbnail) {
        if (thumbnail == null) {
            return;
        }
        CellItemInfo info = thumbnail.item;
        RectF selectRect = getSelectRect();
        RectF rect = getItemRectF(thumbnail);
        if (rect.isEmpty()) {
            return;
        }
        canvas.save();
        Rect bounds = getItemBitmapRect(thumbnail);
        canvas.clipPath(this.drawableHelper.createRoundPath(rect, thumbnail.item), Region.Op.INTERSECT);
        if (BitmapUtils.isValid(thumbnail.bitmap)) {
            canvas.drawBitmap(thumbnail.bitmap, bounds, rect, null);
        } else {
            canvas.drawRect(rect, fillPaint);
        }
        canvas.restore();
    }

    /**
     * Unscaled placement at the cell's stored offset, with the right edge rounded to whole pixels.
     */
    private RectF getItemRectF(TimelineThumbnail thumbnail) {
        if (thumbnail == null) {
            return new RectF();
        }
        RectF rect = new RectF();
        rect.left = thumbnail.offset;
        rect.top = this.topOffset;
        rect.bottom = rect.top + thumbnail.item.height;
        rect.right = Math.round(rect.left + thumbnail.item.getPixelWidth() - thumbnail.item.trimStart);
        return rect;
    }

    /**
     * Speed is rounded half-up to one decimal, so 1.25 shows 1.3x; at exactly 1 no badge is drawn
     * and speedRect is emptied, which lets the duration badge start at the left edge. When both
     * badges do not fit, the speed badge is shifted left.
     */
    private void drawSpeedText(Canvas canvas, RectF selectRect, RectF textRect) {
        float rawSpeed = currentClip.getDisplaySpeed();
        BigDecimal bigDecimal = new BigDecimal(rawSpeed);
        double speed = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (speed == 1) {
            this.speedRect.setEmpty();
            return;
        }
        float textX = style.startX + 2 * this.dpUnit;
        float textWidth = textRect.width();
        float leftRightPadding = 2 * textX;
        String speedInfo = speed + "x";
        float speedWidth = textPaint.measureText(speedInfo);
        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        speedRect.setEmpty();
        speedRect.left = selectRect.left + textX;
        float needWidth = leftRightPadding + speedWidth + (textWidth + leftRightPadding);
        if (needWidth > selectRect.width()) {
            speedRect.left = selectRect.right - needWidth + textX;

        }
        if (this.speedRect.left < 0) {
            this.speedRect.left = 0;
        }
        this.speedRect.top = textRect.top;
        this.speedRect.bottom = textRect.bottom;
        this.speedRect.right = speedRect.left + speedWidth + textX;
        // A badge pushed wholly left of the selection is hidden and emptied, so the duration badge
        // falls back to the left edge.
        if (this.speedRect.right < selectRect.left) {
            this.speedRect.setEmpty();
            return;
        }
        this.clipRect.set(selectRect);
        this.clipRect.left = this.clipRect.left + textX;
        canvas.save();
        canvas.clipRect(this.clipRect);
        canvas.drawRoundRect(this.speedRect, this.style.endX / 2, this.style.endX / 2, this.backgroundPaint);
        canvas.drawText(speedInfo,
                this.speedRect.left + dpUnit * 2,
                (this.speedRect.top + this.speedRect.height() / 2.0f) + (metrics.bottom - metrics.top) / 2.0f - metrics.bottom,
                this.textPaint);
        canvas.restore();
    }

    /**
     * Image and blank clips share one key per path, because their frames are keyed with 0; video
     * frames are keyed by their end time.
     */
    private String getCachePath(@NonNull MediaClip clip, @NonNull CellItemInfo info) {
        if (clip.isBlankClip() || clip.isImageClip()) {
            return clip.getPath() + File.separator + 0;
        } else {
            return clip.getPath() + File.separator + info.endTime;
        }
    }

    /**
     * A copy is stored, so the cached entry does not share the delivered bitmap; cells with no
     * path or with a missing clip are skipped.
     */
    private void cacheBitmap(@NonNull CellItemInfo info, @NonNull Bitmap bitmap) {
        if (info.hasNoPath()) {
            return;
        }
        MediaClip clip = this.clipManager.getClip(info.type);
        if (clip == null) {
            return;
        }
        if (BitmapUtils.isValid(bitmap)) {
            try {
                String path = getCachePath(clip, info);
                this.bitmapCache.put(path, bitmap.copy(Bitmap.Config.ARGB_8888, false));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Keys are right edges, so each entry is that right edge plus trimStart for the last cell
     * before a clip change.
     */
    private void computeItemPositions(Map<Float, CellItemInfo> queue) {
        this.itemPositions.clear();
        CellItemInfo thumbnailEntity;
        List<Float> keyList = new ArrayList<>(queue.keySet());
        for (int i = 0; i < keyList.size(); i++) {
            thumbnailEntity = queue.get(keyList.get(i));
            CellItemInfo nextEntity;
            if (i + 1 < keyList.size()) {
                nextEntity = queue.get(keyList.get(i + 1));
            } else {
                nextEntity = null;
            }
            if (thumbnailEntity != null
                    && nextEntity != null
                    && thumbnailEntity.type != nextEntity.type) {
                this.itemPositions.put(thumbnailEntity.type, keyList.get(i) + thumbnailEntity.trimStart);
            }
        }
    }

    /**
     * Video cells match on path and end time, and image or blank cells on path alone; in the image
     * and blank branch the scan stops at the first non-matching cell whose clip index is higher.
     * Only the cell's bitmap reference changes here; the cache bitmap is repainted on the next
     * draw.
     */
    @Override
    public void onBitmapReady(MediaClip clip, CellItemInfo info, Bitmap bitmap) {
        if (info == null
                || !BitmapUtils.isValid(bitmap)) {
            return;
        }
        if (this.cachedItems.isEmpty()) {
            return;
        }
        if (BitmapUtils.isValid(bitmap)) {
            cacheBitmap(info, bitmap);
        }
        synchronized (this.cachedItems) {
            Set<Map.Entry<Integer, TimelineThumbnail>> entrySet = this.cachedItems.entrySet();
            for (Map.Entry<Integer, TimelineThumbnail> iterator : entrySet) {
                TimelineThumbnail thumbnail = iterator.getValue();
                if (thumbnail == null || thumbnail.item == null) {
                    continue;
                }
                if (!clip.isImageClip() && !clip.isBlankClip()) {
                    if (thumbnail.item.path.equals(info.path)
                            && thumbnail.item.endTime == info.endTime) {
                        thumbnail.bitmap = bitmap;
                    }
                } else if (thumbnail.item.path.equals(info.path)) {
                    thumbnail.bitmap = bitmap;
                } else if (thumbnail.item.type > info.type) {
                    break;
                }
            }
        }
        notifyListenerChanged();
    }

    @Override
    public void onError(MediaClip clip, CellItemInfo info, String message) {
        AppLogger.logInfo("TimelineSelectDrawable", "onGetBitmapError time = " + info.endTime + ", message = " + message);
    }

    /**
     * The available width is the smaller of the selection width and the space from its left edge
     * to the view's right edge, less 16px and twice the stroke. Within 10px, a width at the base
     * size reuses the previous width so the badge does not jitter. The area is right-aligned
     * inside the selection.
     */
    private RectF computeTextRect(String text, RectF rect) {
        RectF textArea = new RectF();
        float width = Math.min(rect.width() - 16 - style.startX * 2, seekBar.getWidth() - rect.left - 16 - style.startX * 2);
        if (width < style.startX * 2) {
            return new RectF();
        }
        float textSize = fitTextSize((int) width, text);
        if (textSize == 0) {
            return new RectF();
        }
        float textWidth = textPaint.measureText(text) + 16;
        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        if (Math.abs(this.lastTextWidth - textWidth) <= 10
                && this.lastTextWidth != 0 && textSize == baseTextSize) {
            textWidth = this.lastTextWidth;
        } else {
            this.lastTextWidth = textWidth;
        }
        textArea.top = rect.top + style.startX + 2 * dpUnit;
        textArea.bottom = textArea.top + textHeight + 8;
        textArea.right = Math.min(seekBar.getWidth(), rect.right - style.startX - 2 * dpUnit);
        textArea.left = textArea.right - textWidth;
        return textArea;
    }

    /**
     * top holds the text baseline that centres the glyphs vertically; the 8px left inset is half
     * of the 16px added to the measured width.
     */
    private Rect toTextRect(RectF rect) {
        Rect rf = new Rect();
        Paint.FontMetricsInt metricsInt = this.textPaint.getFontMetricsInt();
        rf.left = (int) (rect.left + 8);
        rf.top = (int) (rect.top + rect.height() / 2 + (metricsInt.bottom - metricsInt.top) / 2 - metricsInt.bottom);
        return rf;
    }

    /**
     * Steps down 1px at a time from the base size until the text fits in width, and returns 0 once
     * the size drops to 2 or below; the fitted size stays set on textPaint.
     */
    private float fitTextSize(int width, String text) {
        float textSize = baseTextSize + 1;
        do {
            textSize -= 1;
            if (textSize <= 2) {
                return 0;
            }
            textPaint.setTextSize(textSize);
        } while (textPaint.measureText(text) > width);
        return Math.max(0, textSize);
    }

    /**
     * Snaps toward whichever selection edge is nearer the playhead, passing its distance to the
     * snap helper.
     */
    private float computeSnapDelta(float left, float right, float delta) {
        float lineX = getPlayheadX();
        float target = left;
        if (Math.abs(left - lineX) <= Math.abs(right - lineX)) {
            target = left;
        } else {
            target = right;
        }
        float distance = target - lineX;
        return autoScroller.applySnap(delta, distance);
    }

    void setScaleEnding(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }

    /**
     * The third argument of onTrimming and onTrimEnd receives the clip's end time.
     */
    public interface TimelineSelectListener extends AbstractDenseLine.Listener {
        void onTrimming(int clipIndex, long start, long duration);
        void onSelectRectChanged(int clipIndex, RectF rect);
        void onTrimStart(int clipIndex, boolean start);
        void onTrimEnd(int clipIndex, long start, long duration);
        /**
         * Sent when a trim is clamped to the minimum duration.
         */
        void onReachedLimit(int clipIndex);

        /**
         * Sent once each time the start or end reaches its clip limit.
         */
        void onReachedLeft(int clipIndex);
        void onReachedRight(int clipIndex);
    }
}
