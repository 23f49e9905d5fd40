/*
 * Draws one waveform for all audio in the project, over an optional background and under markers
 * gathered from the clips. updateWaveform allocates a byte buffer sized to the project duration.
 * On an io thread it trims overlapping clips and copies each clip's cached waveform slice to its
 * timeline position through mergeWaveform, then on the main thread hands the buffer to the
 * painter. As a WaveformCache listener, accept merges waveforms that arrive later for the clips of
 * the last load, and bounds changes resize the painter to the project duration in timeline pixels.
 */
package com.jalralin.track.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.MusicEvent;
import com.jalralin.instashot.data.WaveformCache;
import com.jalralin.instashot.widget.TimestampMarkerDrawer;
import com.jalralin.instashot.widget.WaveformPainter;
import com.jalralin.track.config.TimelineLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WaveformWrapper extends Drawable implements Consumer<MusicEvent> {
    private final AudioClipManager audioClipManager;
    private final MediaClipManager mediaClipManager;
    private WaveformPainter waveformLayer;
    private TimestampMarkerDrawer overlay;
    /**
     * Trimmed copies from the last load; written on the io thread and read by accept.
     */
    private volatile List<AudioClip> clips = new ArrayList<>();
    private final RectF bounds = new RectF();
    private Disposable disposable;
    private byte[] waveformData;
    private boolean hasData;
    private float topPadding;
    private Drawable background;

    public WaveformWrapper(Context context, @Nullable Drawable drawable) {
        this.background = drawable;
        audioClipManager = AudioClipManager.getInstance(context);
        mediaClipManager = MediaClipManager.getInstance(context);
        waveformLayer = new WaveformPainter(context, null, 0xFF606060);
        waveformLayer.setDrawBackground(false);
        overlay = new TimestampMarkerDrawer(context, collectTimestamps(), 0xFFFFFFFF, 2, 2);
        overlay.setMarkerSize(23);
        WaveformCache.INSTANCE.addListener(this);
        updateWaveform();

        // The 4dp inset applies only with a background and lowers the top of the stored bounds in
        // setBounds.
        topPadding = drawable != null ? DimensionUtils.dpToPx(context, 4.0F) : 0;
    }

    // 收集各片段裁剪范围内的时间点，并换算为时间轴位置
    private List<Long> collectTimestamps() {
        Set<Long> set = new HashSet<>();
        for (AudioClip clip : audioClipManager.getClips()) {
            for (Long timestamp : clip.markers) {
                if (timestamp >= clip.cutStartTime &&
                        timestamp <= clip.cutEndTime) {
                    // Marker 3000000 in a clip cut from 1000000 and starting at 10000000 lands at
                    // 12000000; the set drops positions repeated across clips.
                    long pos = timestamp + clip.getStartTime() - clip.cutStartTime;
                    set.add(pos);
                }
            }
        }

        ArrayList<Long> list = new ArrayList<>(set);
        Collections.sort(list);
        return list;
    }

    @SuppressLint("CheckResult")
    public void updateWaveform() {
        // A load still in flight makes this return at once, so the call is dropped, not queued.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }

        // 按时长每秒 400 个采样点分配波形数据
        int length = (int) (400L * mediaClipManager.getDuration() / 1000 / 1000);
        try {
            // A failed allocation, such as running out of memory or a negative length, is logged
            // and leaves the previous buffer in place.
            waveformData = new byte[length];
        } catch (Throwable t) {
            t.printStackTrace();
            AppLogger.logError("WaveformWrapper", "updateWaveform: " + t.getMessage());
            return;
        }

        disposable = Observable.create((ObservableOnSubscribe<Object>) e -> {
            List<AudioClip> allClips = new ArrayList<>(audioClipManager.getClips());
            // Sorting a copy by start time lets overlaps be removed in one pass and leaves the
            // project's clips in their order.
            Collections.sort(allClips, (lhs, rhs) -> Long.compare(lhs.getStartTime(), rhs.getStartTime()));
            List<AudioClip> newClips = new ArrayList<>();

            long previousEndTime = 0;
            for (AudioClip clip : allClips) {
                // A clip starting at or after the last kept clip's end is kept whole, one starting
                // earlier but ending later is trimmed, and one lying wholly inside is dropped;
                // after a clip ending at 5000000, one spanning 4000000 to 8000000 has its start
                // and cut start moved 1000000 later.
                if (previousEndTime <= clip.getStartTime()) {
                    newClips.add(new AudioClip(clip));
                    previousEndTime = clip.getEndTime();
                } else if (clip.getStartTime() <= previousEndTime && previousEndTime <= clip.getEndTime()) {
                    AudioClip newClip = new AudioClip(clip);
                    if (newClip.getStartTime() <= previousEndTime) {
                        newClip.cutStartTime += previousEndTime - newClip.getStartTime();
                        newClip.startTime += previousEndTime - newClip.getStartTime();
                    }
                    newClips.add(newClip);
                    previousEndTime = clip.getEndTime();
                }
            }

            // Set before merging so that waveforms reaching accept during the load match these
            // trimmed clips.
            clips = newClips;
            for (AudioClip item : newClips) {
                byte[] data = WaveformCache.INSTANCE.getWaveform(
                        item.path, 0, item.duration, item.duration);
                if (data != null && data.length > 0) {
                    hasData = true;
                    mergeWaveform(item, data, mediaClipManager.getDuration());
                }
            }
            e.onNext(waveformData);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(check -> {
            // If no clip had a waveform, painter and markers are left as they were.
            if (hasData) {
                waveformLayer.setWaveData(waveformData);
                overlay.setTimestamps(collectTimestamps());
                invalidateSelf();
            }
            // Disposing on success and on error clears the in-flight check, so the next
            // updateWaveform call can start a new load.
            disposable.dispose();
        }, e -> disposable.dispose());
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Drawn back to front: background, waveform, then markers.
        if (background != null) {
            background.draw(canvas);
        }

        if (waveformLayer != null) {
            waveformLayer.draw(canvas);
        }

        if (overlay != null) {
            overlay.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return background != null ? background.getIntrinsicHeight() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return background != null ? background.getIntrinsicWidth() : 0;
    }

    @Override
    public int getOpacity() {
        return background != null ? background.getOpacity() : PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        if (background != null) {
            background.setAlpha(i);
        }
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        AppLogger.logError("WaveformWrapper", "setBounds: " + bounds.toString());
        updateOverlayBounds(bounds.height());
        if (background != null) {
            background.setBounds(bounds);
        }
        this.bounds.set(
                bounds.left,
                bounds.top + topPadding,
                bounds.right,
                bounds.bottom);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (background != null) {
            background.setColorFilter(colorFilter);
        }
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        super.setHotspotBounds(left, top, right, bottom);
        if (background != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            background.setHotspotBounds(left, top, right, bottom);
        }
    }

    /**
     * Makes the painter span timeline pixels from time zero to the project duration at the given
     * height, then redraws.
     */
    private void updateOverlayBounds(int height) {
        // 更新波形显示的宽度
        waveformLayer.setWidth((int) TimelineLayout.durationToPixels(mediaClipManager.getDuration()));

        // 更新波形显示的高度
        waveformLayer.setHeight(height);

        // 更新波形显示的位置
        waveformLayer.setStartPosition((int) TimelineLayout.durationToPixels(0));

        waveformLayer.setEndPosition((int) TimelineLayout.durationToPixels(mediaClipManager.getDuration()));

        invalidateSelf();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        AppLogger.logError("WaveformWrapper", "setBounds: " + getBounds().toString());
        updateOverlayBounds(bottom - top);
        if (background != null) {
            background.setBounds(left, top, right, bottom);
        }
        this.bounds.set(
                left,
                top + topPadding,
                right,
                bottom);
    }

    @Override
    public void accept(MusicEvent musicEvent) {
        // Each clip with the event's source path has the new waveform merged into its slot; the
        // buffer is pushed and redrawn even when nothing matched.
        for (AudioClip item : clips) {
            if (item.path.equals(musicEvent.sourcePath)) {
                if (musicEvent.waveform != null && musicEvent.waveform.length > 0) {
                    mergeWaveform(item, musicEvent.waveform, mediaClipManager.getDuration());
                }
            }
        }
        waveformLayer.setWaveData(waveformData);
        invalidateSelf();
    }

    /**
     * 合并音频波形数据
     */
    private void mergeWaveform(AudioClip clip, byte[] data, long duration) {
        // 加锁
        synchronized (WaveformWrapper.class) {
            // Locking on the class makes merges from every instance, whether from the io thread or
            // from accept, run one at a time.
            try {
                // 按片段的开始和结束偏移量，从原始数据的对应位置直接复制波形数据
                int srcBegin = (int) (data.length * clip.cutStartTime / clip.duration);
                int srcEnd = Math.min(data.length, (int) (data.length * clip.cutEndTime / clip.duration));

                // 计算出存储片段数据的起始位置
                int start = (int) (waveformData.length * clip.getStartTime() / duration);
                // 计算出存储片段数据的结束位置
                int end = Math.min(waveformData.length, (int) (waveformData.length * clip.getEndTime() / duration));

                // Bytes are copied one to one with no rescaling, taking the shorter span, so the
                // example copies 400 bytes to offset 1600; a negative span becomes zero and
                // nothing is copied.
                int size = Math.min(srcEnd - srcBegin, end - start);
                size = Math.max(0, size);

                if (size > 0) {
                    System.arraycopy(data, srcBegin, waveformData, start, size);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.logError("WaveformWrapper", "mergeData: " + e.getMessage());
            }
        }
    }

    /**
     * Holds only until the next bounds change resets the width to the project duration.
     */
    public void setWidth(int width) {
        waveformLayer.setWidth(width);
        invalidateSelf();
    }

    public void setColor(int color) {
        if (waveformLayer != null) {
            waveformLayer.setColor(color);
        }
    }
}
