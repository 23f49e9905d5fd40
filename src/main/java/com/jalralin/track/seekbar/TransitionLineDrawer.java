/*
 * Draws the transition markers between adjacent clips on a thumbnail timeline hosted in a
 * RecyclerView. Each draw rebuilds drawItems, one ItemLayout per clip boundary, either from
 * offsetMap or by scanning adapter cells around the visible range, and computeRects sizes the
 * icon, the transition span and an enlarged icon area. For each boundary, layoutEntries places the
 * neighbouring clips' thumbnails in cachedEntries, and drawTransitions paints them into the two
 * triangles of the transition span, split by a diagonal, with the icon on top. Missing bitmaps
 * come from an LRU cache or are requested from CellItemHelper, which reports back through
 * onBitmapReady; findTransitionAt hit-tests the same layout.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.extractVideo.SizedLruCache;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.MediaRegistry;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.utils.ItemLayout;
import com.jalralin.track.utils.PathClipper;
import com.jalralin.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Implements the loader callback so thumbnails requested in layoutEntries come back through
 * onBitmapReady.
 */
class TransitionLineDrawer extends AbstractDenseLine implements CellCache.LoadCallback {
    private Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    protected MediaClipManager clipManager;
    private Drawable addTransitionIcon;
    private Drawable noTransitionIcon;
    private Drawable enableTransitionIcon;
    private CellSourceProvider itemProvider;

    private int iconSize;
    private int viewTop;
    private boolean narrowMode = false;

    private AsyncListDifferAdapter adapter;
    private List<ItemLayout> drawItems = new ArrayList<>();

    private Path clipPath = new Path();
    private RectF tempRect = new RectF();
    private PathClipper edgeDrawer = new PathClipper();
    private Paint fillPaint = new Paint();

    /**
     * Holds immutable ARGB_8888 copies keyed by cacheKey, so a thumbnail can be reused after
     * cachedEntries is cleared.
     */
    private SizedLruCache<String, Bitmap> bitmapCache = new SizedLruCache<>(50);
    /**
     * Keyed by each cell's index; the TreeMap keeps keys in ascending order, which onBitmapReady
     * relies on to stop early, and the synchronized wrapper lets the loader callback and drawing
     * share it.
     */
    private final Map<Integer, TimelineThumbnail> cachedEntries;
    private CellItemHelper bitmapLoader = new CellItemHelper();
    /**
     * Per-transition x positions keyed by clip index; while hasOffsets holds, these replace
     * positions derived from adapter cells.
     */
    private Map<Integer, Float> offsetMap;

    private final SeekBarItem edgeHolder;
    private int oneDp;
    private TimelineDrawableHelper drawableHelper;
    private Paint strokePaint = new Paint();
    private boolean showIcons = true;
    // Clips shorter than this (1.1s) cannot take a transition
    private long minDurationUs;

    {
        cachedEntries = Collections.synchronizedMap(new TreeMap<Integer, TimelineThumbnail>());
    }

    public TransitionLineDrawer(Context context, RecyclerView recyclerView, CellSourceProvider itemProvider, SeekBarItem edgeHolder) {
        super(context);
        this.recyclerView = recyclerView;
        this.context = context;
        this.layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        this.adapter = (AsyncListDifferAdapter) this.recyclerView.getAdapter();
        this.itemProvider = itemProvider;
        this.edgeHolder = edgeHolder;
        this.bitmapLoader.setCallback(this);
        this.drawableHelper = new TimelineDrawableHelper(this.context);
        this.clipManager = MediaClipManager.getInstance(context.getApplicationContext());
        this.oneDp = DimensionUtils.dpToPx(this.context, 1);
        // One second plus a tenth of a second in microseconds: 1,000,000 + 100,000 = 1,100,000.
        this.minDurationUs = TimeUnit.SECONDS.toMicros(1) + TimeUnit.SECONDS.toMicros(1) / 10;
        loadIcons(this.context);
        initStrokePaint(context);
        initFillPaint();
    }

    private void initStrokePaint(Context context) {
        int strokeWidth = DimensionUtils.dpToPx(context.getApplicationContext(), 2.0f);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xFF181818);
    }

    private void loadIcons(Context context) {
        addTransitionIcon = ContextCompat.getDrawable(context, R.mipmap.icon_add_transition);
        noTransitionIcon = ContextCompat.getDrawable(context, R.mipmap.icon_no_transition);
        enableTransitionIcon = ContextCompat.getDrawable(context, R.mipmap.icon_enable_transition);
        iconSize = DimensionUtils.dpToPx(context, 20);
    }

    /**
     * Picks the icon for the boundary between clip mediaIndex and the next: enableTransitionIcon
     * when either clip is shorter than minDurationUs, otherwise addTransitionIcon if this clip's
     * transition has a positive duration and noTransitionIcon if not; a missing clip gives
     * addTransitionIcon.
     */
    private Drawable getTransitionIcon(int mediaIndex) {
        VideoClip2 clip = clipManager.getClip(mediaIndex);
        VideoClip2 nextClip = clipManager.getClip(mediaIndex + 1);
        if ((clip != null && clip.getDuration() < minDurationUs) || (nextClip != null && (nextClip.getDuration() < minDurationUs))) {
            return enableTransitionIcon;
        } else {
            if (clip != null) {
                return clip.getTransitionInfo().getDuration() > 0 ? addTransitionIcon : noTransitionIcon;
            } else {
                return addTransitionIcon;
            }
        }
    }

    private void initFillPaint() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor("#66000000"));
    }

    /**
     * Rebuilt on every draw, so drawItems always reflects the current scroll position. It is left
     * empty when nothing is laid out.
     */
    private void updateDrawItems() {
        if (adapter == null) {
            return;
        }

        drawItems.clear();
        final int firstPos = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstPos);
        // Without a laid-out first view there is no vertical reference, so drawItems stays empty.
        if (firstView == null) {
            return;
        }

        // viewTop is shared with computeRects, getRect and getBitmapBounds as the top of every
        // rect drawn this frame.
        viewTop = firstView.getTop();
        // Offset mode: one item per offsetMap entry, positioned by computeRects from the map
        // rather than from cell widths.
        if (hasOffsets()) {
            for (Map.Entry<Integer, Float> mediaOffset : offsetMap.entrySet()) {
                int index = mediaOffset.getKey();
                Float offset = offsetMap.get(index);
                RectF[] rectFs = computeRects(index, firstView, 0);
                if (rectFs != null && offset != null) {
                    ItemLayout drawItem = new ItemLayout();
                    drawItem.index = index;
                    drawItem.iconRect = rectFs[0];
                    drawItem.transitionRect = rectFs[1];
                    drawItem.iconOuterRect = rectFs[2];
                    drawItem.icon = getTransitionIcon(index);
                    drawItems.add(drawItem);
                    applyLayoutOffsets(drawItem);
                }

            }
        } else {
            // The scan reaches half positions beyond each side of the visible range, so boundaries
            // outside the visible cells are also checked.
            int half = (int) Math.ceil(VideoClip2.MAX_DURATION / CellItemHelper.getFrameDuration()) * 2;
            int prevItemPosition = layoutManager.findFirstVisibleItemPosition() - half;
            CellItemInfo prevItem = adapter.getItem(layoutManager.findFirstVisibleItemPosition());
            int nextItemPosition = layoutManager.findLastVisibleItemPosition() + half;
            for (int i = Math.max(0, prevItemPosition); i < Math.min(nextItemPosition + 1, adapter.getItemCount()); i++) {
                CellItemInfo curItem = adapter.getItem(i);
                // A boundary exists where two neighbouring cells both have paths and differ in
                // type; e.g. cells of types 0, 0, 1 give one boundary at the second cell, recorded
                // with index 0.
                if (canTransition(curItem, adapter.getItem(i + 1))) {
                    // off is the boundary's x position, accumulated by drawableHelper from the
                    // first visible cell, starting at its left edge, up to curItem.
                    float off = drawableHelper.sumItemHeights(adapter, prevItem, firstView.getLeft(), curItem);
                    RectF[] rectFs = computeRects(curItem.type, firstView, off);
                    if (rectFs != null) {
                        ItemLayout drawItem = new ItemLayout();
                        int itemType = drawItem.index = curItem.type;
                        drawItem.iconRect = rectFs[0];
                        drawItem.transitionRect = rectFs[1];
                        drawItem.iconOuterRect = rectFs[2];
                        drawItem.icon = getTransitionIcon(itemType);
                        drawItems.add(drawItem);
                        applyLayoutOffsets(drawItem);
                    }
                }
            }
        }
    }

    /**
     * True only with an offset map and either color above -1 or the inherited changed flag set.
     */
    private boolean hasOffsets() {
        return offsetMap != null && (color > -1 || changed);
    }

    @Override
    public void onScaleEnd() {
        super.onScaleEnd();
        // Entry offsets were computed at the old scale, so they are dropped and rebuilt by the
        // next draw.
        cachedEntries.clear();
    }

    public List<ItemLayout> getDrawItems() {
        return drawItems;
    }

    /**
     * Draws each transition except the two bordering the clip at index color: the current clip's
     * thumbnails in the upper-right triangle, the next clip's in the lower-left, a diagonal stroke
     * between them, then the icon. Edge drawables of edgeHolder are drawn once after the loop if
     * any icon overlapped them.
     */
    private void drawTransitions(Canvas canvas) {
        boolean drawLeftLine = false, drawRightLine = false;

        for (ItemLayout drawItem : drawItems) {
            if (drawItem.icon != null &&
                    (color < 0 || !(drawItem.index == color - 1 || drawItem.index == color))) {
                drawRightHalf(canvas, drawItem);
                drawLeftHalf(canvas, drawItem);

                // The line runs from the bottom-left to the top-right corner, shifted by half the
                // stroke width.
                float startX = drawItem.transitionRect.left - strokePaint.getStrokeWidth() / 2f;
                float startY = drawItem.transitionRect.bottom + strokePaint.getStrokeWidth() / 2f;
                float endX = drawItem.transitionRect.right - strokePaint.getStrokeWidth() / 2f;
                float endY = drawItem.transitionRect.top - strokePaint.getStrokeWidth() / 2f;
                canvas.drawLine(startX, startY, endX, endY, strokePaint);

                if (showIcons) {
                    drawItem.icon.setBounds((int) drawItem.iconRect.left, (int) drawItem.iconRect.top, (int) drawItem.iconRect.right, (int) drawItem.iconRect.bottom);
                    drawItem.icon.draw(canvas);

                    // With color set, an icon before that clip reaching past the left edge
                    // drawable's left bound, or one after it starting before the right edge
                    // drawable's right bound, requests that drawable.
                    if (color >= 0) {
                        if (drawItem.index < color && drawItem.iconRect.right > edgeHolder.drawables[0].getBounds().left) {
                            drawLeftLine = true;
                        } else if (drawItem.index > color && drawItem.iconRect.left < edgeHolder.drawables[1].getBounds().right) {
                            drawRightLine = true;
                        }
                    }
                }
            }
        }

        if (drawLeftLine) {
            edgeHolder.drawables[0].draw(canvas);
        }
        if (drawRightLine) {
            edgeHolder.drawables[1].draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        updateDrawItems();
        drawTransitions(canvas);
    }

    /**
     * Draws every cached thumbnail whose cell type equals index, relying on the caller's canvas
     * clip to cut it to a triangle; while changed is set, destination widths follow the current
     * scale.
     */
    private void drawBitmapsAt(Canvas canvas, int index) {
        for (Map.Entry<Integer, TimelineThumbnail> entry : cachedEntries.entrySet()) {
            TimelineThumbnail thumbnail = entry.getValue();
            if (index == thumbnail.item.type) {
                Rect src = getBitmapSrcRect(thumbnail);
                RectF dst = changed ? getBitmapBounds(thumbnail) : getRect(thumbnail);
                if (BitmapUtils.isValid(thumbnail.bitmap)) {
                    canvas.drawBitmap(thumbnail.bitmap, src, dst, null);
                }
            }
        }
    }

    /**
     * Like getRect, but the width is item.width times the inherited scale instead of the stored
     * pixel width; e.g. width 40 at scale 1.5 with trimStart 6 spans 54 pixels.
     */
    private RectF getBitmapBounds(TimelineThumbnail entry) {
        if (entry == null) {
            return new RectF();
        }
        float width = entry.item.width * scale;
        RectF rectF = new RectF();
        rectF.left = entry.offset;
        rectF.top = viewTop;
        rectF.bottom = viewTop + entry.item.height;
        rectF.right = rectF.left + width - entry.item.trimStart;
        return rectF;
    }

    private void drawLeftHalf(Canvas canvas, ItemLayout drawItem) {
        RectF c = drawItem.transitionRect;
        // A zero-width transition has no area to fill, so nothing is drawn.
        if (c.left == c.right) {
            return;
        }
        canvas.save();
        clipPath.reset();
        // Triangle from the bottom-left corner to the bottom centre and up to the centre, below
        // the diagonal, filled with the next clip's thumbnails.
        clipPath.moveTo(c.left, c.bottom);
        clipPath.lineTo(c.centerX(), c.bottom);
        clipPath.lineTo(c.centerX(), c.centerY());
        clipPath.lineTo(c.left, c.bottom);
        clipPath.close();
        canvas.clipPath(clipPath);
        drawBitmapsAt(canvas, drawItem.index + 1);
        canvas.restore();
    }

    @Override
    public void release() {
        super.release();
        if (bitmapCache != null) {
            // Evicts the copies made in saveBitmap.
            bitmapCache.evictAll();
        }
    }

    private void drawRightHalf(Canvas canvas, ItemLayout drawItem) {
        RectF c = drawItem.transitionRect;
        if (c.left == c.right) {
            return;
        }
        canvas.save();
        clipPath.reset();
        // Triangle from the top centre to the top-right corner and down to the centre, above the
        // diagonal, filled with this clip's own thumbnails.
        clipPath.moveTo(c.centerX(), c.top);
        clipPath.lineTo(c.right, c.top);
        clipPath.lineTo(c.centerX(), c.centerY());
        clipPath.lineTo(c.centerX(), c.top);
        clipPath.close();
        canvas.clipPath(clipPath);
        drawBitmapsAt(canvas, drawItem.index);
        canvas.restore();
    }

    /**
     * For a transition with width, the next clip's visibleItems are laid out from the transition's
     * left edge and this clip's hiddenItems from its centre.
     */
    private void applyLayoutOffsets(ItemLayout drawItem) {
        if (itemProvider != null && drawItem.transitionRect.left != drawItem.transitionRect.right) {
            SeekBarItemList left = itemProvider.getCellGroups().get(drawItem.index);
            SeekBarItemList right = itemProvider.getCellGroups().get(drawItem.index + 1);
            float centerX = drawItem.transitionRect.centerX();
            drawEdge(right, drawItem.transitionRect.left, true);
            drawEdge(left, centerX, false);
        }
    }

    @Override
    public void onRangeStep(int start, long range, long visibleFrames) {
        super.onRangeStep(start, range, visibleFrames);
        // The visible range moved, so offsets are rebuilt on the next draw.
        cachedEntries.clear();
    }

    /**
     * Source rect inside the thumbnail: left is thumbnail width times startPosition, width is
     * pixel width minus trimStart; e.g. thumbnail width 60, startPosition 0.5, pixel width 60 and
     * trimStart 10 give 30 to 80.
     */
    private Rect getBitmapSrcRect(TimelineThumbnail entry) {
        if (entry == null || !BitmapUtils.isValid(entry.bitmap)) {
            return new Rect();
        }

        CellItemInfo item = entry.item;
        Rect rectF = new Rect();
        rectF.left = Math.round(CellItemHelper.getThumbnailWidth() * item.startPosition);
        rectF.right = Math.round(rectF.left + entry.item.getPixelWidth() - entry.item.trimStart);
        rectF.top = 0;
        rectF.bottom = (int) item.height;
        return rectF;
    }

    private void drawEdge(SeekBarItemList itemList, float startX, boolean left) {
        if (itemList == null) {
            return;
        }
        itemList.assignIndices();
        if (left && !itemList.visibleItems.isEmpty()) {
            layoutEntries(itemList.visibleItems, startX);
        }
        if (!left && !itemList.hiddenItems.isEmpty()) {
            layoutEntries(itemList.hiddenItems, startX);
        }
    }

    /**
     * Walks cells left to right, reusing the entry stored under each cell's index and advancing
     * startX by each placed cell's width times scale.
     */
    private void layoutEntries(List<CellItemInfo> visibleItems, float startX) {
        for (CellItemInfo item : visibleItems) {
            TimelineThumbnail entry = cachedEntries.get(item.index);
            if (entry == null) {
                entry = new TimelineThumbnail();
                entry.item = item;
            }
            // A new bitmap is needed when the cell's width or path changed or the held bitmap is
            // unusable.
            if (item.width != entry.item.width
                    || !entry.item.path.equals(item.path)
                    || !BitmapUtils.isValid(entry.bitmap)) {
                entry.item = item;
                MediaClip clip = clipManager.getClip(item.type);
                if (clip != null) {
                    // The LRU copy is used if present; otherwise extraction is requested and its
                    // result is delivered through onBitmapReady, so the entry has no bitmap until
                    // then.
                    Bitmap bitmap = loadBitmap(entry.item);
                    if (BitmapUtils.isValid(bitmap)) {
                        entry.bitmap = bitmap;
                    } else {
                        bitmapLoader.extractThumbnail(context, entry.item, clip, null);
                    }
                } else {
                    // Cells whose clip is missing are neither stored nor counted in startX, so the
                    // next cell takes their position.
                    continue;
                }
            }
            entry.offset = startX;
            cachedEntries.put(item.index, entry);
            startX += item.width * scale;
        }
    }

    public void setClipInfoMap(Map<Integer, Float> offsetMap) {
        this.offsetMap = offsetMap;
    }

    /**
     * Hit-tests drawItems with the same skip rule as drawTransitions; returns the transition's
     * clip index, -2 after a toast when either adjacent clip is shorter than minDurationUs, or -1
     * when nothing is hit.
     */
    public int findTransitionAt(float x, float y) {
        if (drawItems == null) {
            return -1;
        }
        for (ItemLayout drawItem : drawItems) {
            if (color < 0 || !(drawItem.index == color - 1 || drawItem.index == color)) {
                if (drawItem.contains(x, y)) {
                    int a = drawItem.index;
                    VideoClip2 clip = clipManager.getClip(a);
                    VideoClip2 nextClip = clipManager.getClip(a + 1);
                    if ((clip != null && clip.getDuration() < minDurationUs)
                            || (nextClip != null && (nextClip.getDuration() < minDurationUs))) {
                        a = -2;
                        AppUtils.showCenterToast(context, String.format("%s %s",
                                context.getResources().getString(R.string.cannot_apply_transitions_prompt), "> 1.1s"));
                    }
                    return a;
                }
            }
        }
        return -1;
    }

    private Bitmap loadBitmap(@NonNull CellItemInfo item) {
        MediaClip clip = clipManager.getClip(item.type);
        if (clip == null) {
            return null;
        }
        String key = cacheKey(clip, item);
        return bitmapCache.get(key);
    }

    /**
     * Stores an immutable ARGB_8888 copy; a failing copy is only logged.
     */
    private void saveBitmap(@NonNull CellItemInfo item, @NonNull Bitmap bitmap) {
        if (item.hasNoPath()) {
            return;
        }
        MediaClip clip = clipManager.getClip(item.type);
        if (clip != null && BitmapUtils.isValid(bitmap)) {
            try {
                String key = cacheKey(clip, item);
                bitmapCache.put(key, bitmap.copy(Bitmap.Config.ARGB_8888, false));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Images and GIFs use one key per storage path, so all their cells share one bitmap; video
     * keys add the cell's endTime, e.g. the path, a separator and 2000000.
     */
    private String cacheKey(@NonNull MediaClip clip, @NonNull CellItemInfo item) {
        if (clip.isImage() || clip.isGif()) {
            return clip.getStoragePath() + File.separator + 0;
        }
        return clip.getStoragePath() + File.separator + item.endTime;
    }

    @Override
    public void onBitmapReady(MediaClip clip, CellItemInfo item, Bitmap bitmap) {
        if (item == null || !BitmapUtils.isValid(bitmap)) {
            return;
        }
        if (BitmapUtils.isValid(bitmap)) {
            saveBitmap(item, bitmap);
        }
        synchronized (cachedEntries) {
            for(Map.Entry<Integer, TimelineThumbnail> entry : cachedEntries.entrySet()) {
                TimelineThumbnail thumbnail = entry.getValue();
                if (thumbnail == null || thumbnail.item == null) {
                    continue;
                }
                // For images and GIFs every entry with the same path gets the bitmap; the loop
                // stops at the first non-matching entry with a larger type, relying on ascending
                // key order.
                if (clip.isGif() || clip.isImage()) {
                    if (thumbnail.item.path.equals(item.path)) {
                        thumbnail.bitmap = bitmap;
                    } else if (thumbnail.item.type > item.type){
                        break;
                    }
                } else {
                    // For video only entries with the same path and endTime match.
                    if (thumbnail.item.path.equals(item.path) && thumbnail.item.endTime == item.endTime) {
                        thumbnail.bitmap = bitmap;
                    }
                }
            }
        }
        notifyListenerChanged();
    }

    /**
     * Destination rect at the entry's laid-out offset, from viewTop down by the cell height and
     * across the pixel width minus trimStart.
     */
    private RectF getRect(TimelineThumbnail entry) {
        if (entry == null) {
            return new RectF();
        }
        RectF rectF = new RectF();
        rectF.left = entry.offset;
        rectF.top = viewTop;
        rectF.bottom = viewTop + entry.item.height;
        rectF.right = rectF.left + entry.item.getPixelWidth() - entry.item.trimStart;
        return rectF;
    }

    /**
     * Shades the transition spans on both sides of clip color inside rectF: transition color at
     * the right end clipped to its lower-right triangle, transition color-1 at the left end
     * clipped to its upper-left triangle. Widths come from MediaRegistry end minus start in
     * pixels, and a width of zero or less draws nothing.
     */
    void drawSelectedEdges(Canvas canvas, RectF rectF) {
        long trimInUs = MediaRegistry.getInstance().getStartUs(color);
        long durationUs = MediaRegistry.getInstance().getEndUs(color) - trimInUs;
        float rightW = TimelineLayout.durationToPixels(durationUs);
        long prevTrimInUs = MediaRegistry.getInstance().getStartUs(color - 1);
        long prevDurationUs = MediaRegistry.getInstance().getEndUs(color - 1) - prevTrimInUs;
        float leftW = TimelineLayout.durationToPixels(prevDurationUs);

        if (rightW > 0) {
            float left = rectF.right - rightW;
            tempRect.set(left, rectF.top, rectF.right, rectF.bottom);
            canvas.save();
            canvas.clipRect(rectF);
            edgeDrawer.clipLowerRight(canvas, tempRect, clipPath);
            canvas.drawPath(clipPath, fillPaint);
            canvas.restore();
        }

        if (leftW > 0) {
            float right = rectF.left + leftW;
            tempRect.set(rectF.left, rectF.top, right, rectF.bottom);
            canvas.save();
            canvas.clipRect(rectF);
            edgeDrawer.clipUpperLeft(canvas, tempRect, clipPath);
            canvas.drawPath(clipPath, fillPaint);
            canvas.restore();
        }
    }

    private boolean canTransition(CellItemInfo prevItem, CellItemInfo curItem) {
        return prevItem != null && curItem != null
                && !prevItem.hasNoPath()
                && !curItem.hasNoPath()
                && prevItem.type != curItem.type;
    }

    /**
     * Returns the icon rect, the transition rect and the enlarged icon rect, or null.
     */
    private RectF[] computeRects(int index, View itemView, float off) {
        // Negative indices and a missing view yield null, which callers skip.
        if (index < 0 || itemView == null) {
            return null;
        }

        float rh = itemView.getBottom();
        // The enlarged rect adds 3dp to the icon size in both directions; narrowMode halves only
        // the drawn icon, not the enlarged one.
        float tw = iconSize, th = iconSize, hw = iconSize + oneDp * 3, hh = iconSize + oneDp * 3;
        if (narrowMode) {
            tw = tw / 2;
            th = th / 2;
        }
        long trimInUs = MediaRegistry.getInstance().getStartUs(index);
        long durationUs = MediaRegistry.getInstance().getEndUs(index) - trimInUs;
        // ew is the transition's width in pixels, from its start and end in MediaRegistry.
        float ew = TimelineLayout.durationToPixels(durationUs);

        if (hasOffsets()) {
            Float offset = offsetMap.get(index);
            if (offset == null) {
                return null;
            }
            off = offset;
            // Transitions touching clip color move half their width toward it: index color-1
            // shifts right by ew/2, index color shifts left.
            if (color > -1) {
                if (index == color - 1) {
                    off += ew / 2;
                } else if (index == color) {
                    off -= ew / 2;
                }
            }
        }

        // Icon rect centred on off and vertically between viewTop and the view bottom; e.g.
        // viewTop 0, bottom 100 and icon 60 give top 20 and bottom 80.
        RectF btLeft = new RectF(
                off - tw / 2,
                viewTop + (rh - viewTop - th) / 2,
                off + tw / 2,
                viewTop + (rh - viewTop + th) / 2);
        // Transition rect spans ew centred on off and the full height of the view.
        RectF tLeft = new RectF(
                off - ew / 2,
                itemView.getTop(),
                off + ew / 2,
                itemView.getBottom());
        RectF btRight = new RectF(
                off - hw / 2,
                viewTop + (rh - viewTop - hh) / 2,
                off + hw / 2,
                viewTop + (rh - viewTop + hh) / 2);
        return new RectF[]{btLeft, tLeft, btRight};
    }

    @Override
    public void onError(MediaClip clip, CellItemInfo item, String message) {
    }
}
