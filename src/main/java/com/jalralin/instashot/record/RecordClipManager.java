package com.jalralin.instashot.record;

import android.content.Context;

import com.jalralin.EditListener;
import com.jalralin.bitmap.ClipTimeMapper;
import com.jalralin.bitmap.DataSourceProvider;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.RecordClipData;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.BaseTrackTime;
import com.jalralin.track.config.ClipSnapshot;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The voice-over takes of the record screen. Each take has a snapshot on the record track: it
 * starts where recording started and reaches as far as the take may grow (the next take or the
 * end of the video); the current snapshot is the take being recorded or edited. A finished take
 * also has its audio clip. recordIndex counts the takes ever made in the project, which names
 * them ("Record 3") and is saved with the draft. Times are in microseconds.
 */
public class RecordClipManager {
    /** Shortest take: less free time than this after the playhead and nothing can be recorded. */
    private static final long MIN_RECORD_DURATION = 300000L;

    private static volatile RecordClipManager instance;

    private final Context context;
    private final MediaClipManager mediaClipManager;
    private final List<ClipSnapshot> snapshots = new ArrayList<>();
    private final List<AudioClip> audioClips = new ArrayList<>();
    private final Map<ClipSnapshot, AudioClip> audioBySnapshot = new IdentityHashMap<>();
    private final DataSourceProvider<ClipSnapshot> dataSourceProvider;
    private ClipSnapshot currentSnapshot;
    private int recordIndex;

    private RecordClipManager(Context context) {
        this.context = context.getApplicationContext();
        mediaClipManager = MediaClipManager.getInstance(context);
        // One row; a take's time on the track is its time in the file.
        dataSourceProvider = new DataSourceProvider<>(new ClipTimeMapper() {
            @Override
            public long convertTime(VideoClip clip, long time) {
                return time;
            }
        }, Long.MAX_VALUE, 1);
        dataSourceProvider.setDataSource(new BaseTrackTime(context) {
            @Override
            public int indexOf(VideoClip item) {
                return snapshots.indexOf(item);
            }

            @Override
            public VideoClip getClip(int row) {
                ClipSnapshot snapshot = new ClipSnapshot();
                snapshot.index = row;
                TimelineLayout.setClipTimes(snapshot, 0L, 0L, 1000000L);
                return snapshot;
            }

            @Override
            public int getRowCount() {
                return -1;
            }

            @Override
            public VideoClip getFirstClip() {
                return currentSnapshot;
            }

            @Override
            public List<? extends VideoClip> getClips() {
                return snapshots;
            }
        });
    }

    public static RecordClipManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RecordClipManager.class) {
                if (instance == null) {
                    instance = new RecordClipManager(context);
                }
            }
        }
        return instance;
    }

    public DataSourceProvider<ClipSnapshot> getDataSourceProvider() {
        return dataSourceProvider;
    }

    public void addListener(EditListener listener) {
        dataSourceProvider.addListener(listener);
    }

    public void removeListener(EditListener listener) {
        dataSourceProvider.removeListener(listener);
    }

    // ---- drafts ----

    public void restore(RecordClipData data) {
        recordIndex = data != null ? data.recordIndex : 0;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    // ---- snapshots ----

    public List<ClipSnapshot> getSnapshots() {
        return snapshots;
    }

    public ClipSnapshot getCurrentSnapshot() {
        return currentSnapshot;
    }

    public void setCurrentSnapshot(ClipSnapshot snapshot) {
        currentSnapshot = snapshot;
    }

    /** The snapshot covering the timeline time, or null. */
    public ClipSnapshot findSnapshot(long timeUs) {
        for (ClipSnapshot snapshot : snapshots) {
            if (snapshot.getStartTime() <= timeUs && timeUs < snapshot.getEndTime()) {
                return snapshot;
            }
        }
        return null;
    }

    /**
     * False when a take already covers the time. With checkSpace set, also false when less than
     * MIN_RECORD_DURATION is free after it before the next take or the end of the video.
     */
    public boolean canAddAt(long timeUs, boolean checkSpace) {
        if (findSnapshot(timeUs) != null) {
            return false;
        }
        return !checkSpace || getFreeTimeAfter(timeUs) >= MIN_RECORD_DURATION;
    }

    /** Time from timeUs to the start of the next take, or to the end of the video. */
    private long getFreeTimeAfter(long timeUs) {
        long limit = mediaClipManager.getTotalDuration();
        for (ClipSnapshot snapshot : snapshots) {
            if (snapshot.getStartTime() > timeUs) {
                limit = Math.min(limit, snapshot.getStartTime());
            }
        }
        return limit - timeUs;
    }

    /**
     * A new take starting at timeUs, spanning the free time after it, with the next record name
     * and a new file in the record folder. Returns null when nothing can be recorded there.
     */
    public ClipSnapshot createSnapshot(long timeUs) {
        if (!canAddAt(timeUs, true)) {
            return null;
        }
        recordIndex++;
        ClipSnapshot snapshot = new ClipSnapshot();
        snapshot.startTime = timeUs;
        snapshot.cutStartTime = 0;
        snapshot.cutEndTime = getFreeTimeAfter(timeUs);
        snapshot.sourceTitle = context.getString(R.string.record_title, recordIndex);
        snapshot.sourcePath = AppUtils.getRecordDir(context) + File.separator
                + "record_" + System.currentTimeMillis() + ".wav";
        return snapshot;
    }

    public void addSnapshot(ClipSnapshot snapshot) {
        if (snapshot != null && !snapshots.contains(snapshot)) {
            snapshots.add(snapshot);
            dataSourceProvider.addClip(snapshot);
        }
    }

    public void removeSnapshot(ClipSnapshot snapshot) {
        if (snapshot == null || !snapshots.remove(snapshot)) {
            return;
        }
        if (currentSnapshot == snapshot) {
            currentSnapshot = null;
        }
        dataSourceProvider.removeClip(snapshot);
    }

    /** Sets the current take to the length actually recorded. */
    public void setCurrentDuration(long durationUs) {
        if (currentSnapshot != null) {
            currentSnapshot.cutEndTime = currentSnapshot.cutStartTime + durationUs;
            currentSnapshot.sourceDuration = durationUs;
            currentSnapshot.sourceOffset = durationUs;
            dataSourceProvider.changeClip(currentSnapshot);
        }
    }

    // ---- audio clips ----

    public List<AudioClip> getAudioClips() {
        return audioClips;
    }

    public int getRecordCount() {
        return audioClips.size();
    }

    /** Adds the audio of the current take. */
    public void addAudioClip(AudioClip clip) {
        if (clip == null || audioClips.contains(clip)) {
            return;
        }
        audioClips.add(clip);
        if (currentSnapshot != null) {
            audioBySnapshot.put(currentSnapshot, clip);
        }
    }

    public void removeAudioClip(AudioClip clip) {
        audioClips.remove(clip);
        audioBySnapshot.values().remove(clip);
    }

    /** The audio recorded for the snapshot, or null. */
    public AudioClip getAudioClip(ClipSnapshot snapshot) {
        return audioBySnapshot.get(snapshot);
    }

    /** Drops every take and audio clip of the record screen; recordIndex is kept. */
    public void clear() {
        for (ClipSnapshot snapshot : new ArrayList<>(snapshots)) {
            removeSnapshot(snapshot);
        }
        audioClips.clear();
        audioBySnapshot.clear();
        currentSnapshot = null;
    }
}
