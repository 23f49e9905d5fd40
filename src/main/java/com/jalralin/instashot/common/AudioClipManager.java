package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.EditListener;
import com.jalralin.bitmap.ClipTimeMapper;
import com.jalralin.bitmap.DataSource;
import com.jalralin.bitmap.DataSourceProvider;
import com.jalralin.instashot.data.AudioClipData;
import com.jalralin.instashot.videoengine.VideoClip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The audio clips of the project (music, sound effects and recordings) and the one selected.
 * The clips are also laid out in rows by a DataSourceProvider, which the audio track panel draws
 * and which tells its listeners about every change. Times are in microseconds.
 */
public class AudioClipManager {
    /** Audio rows the panel shows, as the most clips that play at one moment. */
    private static final int ROW_LIMIT = 3;

    private static volatile AudioClipManager instance;

    private final List<AudioClip> clips = new ArrayList<>();
    private final DataSourceProvider<AudioClip> dataSourceProvider;
    /** The provider's listeners, registered with it again after setClips clears it. */
    private final List<EditListener> listeners = new ArrayList<>();
    private AudioClip selectedClip;
    /** Copies kept by save, for restoreClips. */
    private List<AudioClip> savedClips;

    private AudioClipManager() {
        // Timeline time is turned into source time at the clip's speed. A clip for which every row
        // is busy within its length goes on the first row free at its start (a gap of 1), cut to it.
        dataSourceProvider = new DataSourceProvider<>(new ClipTimeMapper() {
            @Override
            public long convertTime(VideoClip clip, long time) {
                return clip instanceof AudioClip ? (long) (time * ((AudioClip) clip).speed) : time;
            }
        }, 1, ROW_LIMIT);
    }

    public static AudioClipManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioClipManager.class) {
                if (instance == null) {
                    instance = new AudioClipManager();
                }
            }
        }
        return instance;
    }

    public DataSourceProvider<AudioClip> getDataSourceProvider() {
        return dataSourceProvider;
    }

    /** Sets what the rows are laid out against: the timeline's length and the selected clip. */
    public void setDataSource(DataSource dataSource) {
        dataSourceProvider.setDataSource(dataSource);
    }

    public void addListener(EditListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        dataSourceProvider.addListener(listener);
    }

    public void removeListener(EditListener listener) {
        listeners.remove(listener);
        dataSourceProvider.removeListener(listener);
    }

    // ---- lookups ----

    public List<AudioClip> getClips() {
        return clips;
    }

    public List<AudioClip> getAudioClips() {
        return clips;
    }

    public int getClipCount() {
        return clips.size();
    }

    public int getCount() {
        return clips.size();
    }

    public AudioClip getClip(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public AudioClip getAudioClip(int index) {
        return getClip(index);
    }

    public int indexOf(AudioClip clip) {
        return clips.indexOf(clip);
    }

    /** Clips that play at the given timeline time. */
    public List<AudioClip> getClipsAt(long timeUs) {
        List<AudioClip> result = new ArrayList<>();
        for (AudioClip clip : clips) {
            if (clip.getStartTime() <= timeUs && timeUs <= clip.getEndTime()) {
                result.add(clip);
            }
        }
        return result;
    }

    // ---- selection ----

    public AudioClip getSelectedClip() {
        return selectedClip;
    }

    public int getSelectedIndex() {
        return clips.indexOf(selectedClip);
    }

    /**
     * A newly selected clip is told to the listeners (onItemSelected), so the editor shows its menu,
     * then as onItemDeselected(clip), so the audio row frames it; a cleared selection is told as
     * onItemDeselected(null), so the audio row drops its frame.
     */
    public void selectClip(AudioClip clip) {
        AudioClip old = selectedClip;
        if (selectedClip != null) {
            selectedClip.selected = false;
        }
        selectedClip = clips.contains(clip) ? clip : null;
        if (selectedClip != null) {
            selectedClip.selected = true;
            if (selectedClip != old) {
                dataSourceProvider.notifyClipUpdated(selectedClip);
                dataSourceProvider.notifyClipInserted(selectedClip);
            }
        } else if (old != null) {
            dataSourceProvider.notifyClipInserted(null);
        }
    }

    public void clearSelection() {
        selectClip(null);
    }

    public void resetEditState() {
        clearSelection();
    }

    // ---- changes ----

    public void addClip(AudioClip clip) {
        if (clip == null || clips.contains(clip)) {
            return;
        }
        clips.add(clip);
        dataSourceProvider.addClip(clip);
    }

    public void removeClip(AudioClip clip) {
        if (clip == null || !clips.remove(clip)) {
            return;
        }
        if (selectedClip == clip) {
            selectedClip = null;
        }
        dataSourceProvider.removeClip(clip);
    }

    public void updateClip(AudioClip clip) {
        if (clip != null && clips.contains(clip)) {
            dataSourceProvider.changeClip(clip);
        }
    }

    /** A missing audio file stops export: audio is never optional. */
    public boolean isAudioOptional() {
        return false;
    }

    /** True when every clip's file exists. */
    public boolean checkClipPaths() {
        for (AudioClip clip : clips) {
            if (clip.path == null || !new File(clip.path).exists()) {
                return false;
            }
        }
        return true;
    }

    // ---- state ----

    /** Keeps copies of the clips, for restoreClips. */
    public void save(Context context) {
        savedClips = new ArrayList<>();
        for (AudioClip clip : clips) {
            savedClips.add(new AudioClip(clip));
        }
    }

    /** Puts back the clips kept by the last save. */
    public void restoreClips() {
        if (savedClips == null) {
            return;
        }
        setClips(savedClips);
    }

    /** Replaces the clips with those of a draft. */
    public void restore(AudioClipData data) {
        setClips(data != null && data.clipList != null ? data.clipList : new ArrayList<AudioClip>());
    }

    private void setClips(List<AudioClip> newClips) {
        selectedClip = null;
        clips.clear();
        dataSourceProvider.clear();
        for (AudioClip clip : newClips) {
            clips.add(new AudioClip(clip));
        }
        dataSourceProvider.addClips(new ArrayList<>(clips));
        for (EditListener listener : listeners) {
            dataSourceProvider.addListener(listener);
        }
    }
}
