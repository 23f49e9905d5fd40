/*
 * Keeps the project's effect clips in one shared list in start-time order and tells every
 * registered EditListener of each add, move, removal, selection and full replacement. A change
 * that can be undone first pushes a copy of the list onto undoStates; undo and redo trade copies
 * between the two stacks, and any new recorded change empties redoStates. Beside the stacks,
 * snapshot and revertedState back the panel's revert and restore. saveState and restoreState write
 * the list and snapshot to SharedPreferences as JSON so a recreated panel finds them. A caller
 * that wants a change undoable must call the matching prepare method before making it.
 */
package com.jalralin.instashot.filter;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalralin.EditListener;
import com.jalralin.instashot.data.EffectClipData;
import com.jalralin.instashot.filter.model.EffectItem;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The project's video effects: the effect clips on the timeline, the effect being recorded in
 * the effect panel, and that panel's history.
 * <p>
 * History: createSnapshot (panel opened) keeps the effects to revert to; prepareAddEffect and the
 * removals record the state before each change, which restoreLastAdded undoes and redo re-applies;
 * revert goes back to the snapshot and restore undoes that revert.
 */
public class FilterHelper {
    private static final String STATE_PREFERENCES = "effect_panel_state";
    private static final String KEY_EFFECTS = "effects";
    private static final String KEY_SNAPSHOT = "snapshot";
    /**
     * volatile, paired with the double check in getInstance, so a thread that reads a non-null
     * instance sees it fully built.
     */
    private static volatile FilterHelper instance;

    private final List<EffectClip> effects = new ArrayList<>();
    private final List<EditListener> listeners = new ArrayList<>();
    /**
     * Each entry is a separate copy made by copyOf; push and pop work on the head, so the newest
     * state comes out first.
     */
    private final LinkedList<List<EffectClip>> undoStates = new LinkedList<>();
    private final LinkedList<List<EffectClip>> redoStates = new LinkedList<>();
    private final Gson gson = new Gson();
    /**
     * The effects as they were when the panel opened; null when no panel session is going.
     */
    private List<EffectClip> snapshot;
    /**
     * The effects that revert replaced, kept so restore can bring them back; null after restore or
     * a new snapshot.
     */
    private List<EffectClip> revertedState;
    /**
     * The effect being recorded, set by addEffect and cleared by finishCurrentEffect and by every
     * full replacement of the list.
     */
    private EffectClip currentEffect;
    private EffectClip selectedClip;
    private long currentPosition;

    private FilterHelper() {
    }

    /**
     * The context is not read; the first call builds the single instance that every later call
     * returns.
     */
    public static FilterHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FilterHelper.class) {
                if (instance == null) {
                    instance = new FilterHelper();
                }
            }
        }
        return instance;
    }

    public void addListener(EditListener listener) {
        // Null and repeated registrations are ignored, so each listener gets every event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EditListener listener) {
        listeners.remove(listener);
    }

    /**
     * register, addItemListener and addListener all feed the same listener list.
     */
    public void register(EditListener listener) {
        addListener(listener);
    }

    public void unregister(EditListener listener) {
        removeListener(listener);
    }

    /**
     * These getters return the live list: a caller that changes it skips both the sorting and the
     * listeners.
     */
    public List<EffectClip> getEffects() {
        return effects;
    }

    public List<EffectClip> getEffectClips() {
        return effects;
    }

    public List<EffectClip> getClips() {
        return effects;
    }

    /** The effects as saved in the project file. */
    public List<EffectClip> getFilters(Context context) {
        return effects;
    }

    /**
     * A new list, so the caller can change it without touching effects, though the clips inside
     * are the same objects.
     */
    public List<VideoClip> getTrackItems() {
        return new ArrayList<VideoClip>(effects);
    }

    /** Replaces the effects with those of a loaded project. */
    public void restore(EffectClipData data) {
        // A null data or clip list loads as an empty project.
        List<EffectClip> clips = data != null && data.clipList != null ? data.clipList : new ArrayList<>();
        currentEffect = null;
        setEffects(copyOf(clips));
        // History is cleared after the load so undo cannot step back into the previous project;
        // the snapshot is left as it was.
        undoStates.clear();
        redoStates.clear();
    }

    public EffectClip getCurrentEffect() {
        return currentEffect;
    }

    /** Records the state before an effect is added. */
    public void prepareAddEffect() {
        recordUndoState();
    }

    /** Starts an effect at startTime (us); it has no length until finishAddEffect sets its end. */
    public EffectClip addEffect(long startTime, EffectItem item) {
        // No undo state is recorded here; prepareAddEffect must run first for the add to be
        // undoable.
        EffectClip clip = new EffectClip();
        clip.startTime = startTime;
        clip.cutStartTime = 0;
        clip.cutEndTime = 0;
        clip.effectProperty.setEffectClassName(item.getEffectClassName());
        clip.effectProperty.setKind(item.getKind());
        clip.effectProperty.setEnabled(true);
        effects.add(clip);
        sortByStartTime();
        currentEffect = clip;
        // Listeners are called from the last index down, so one that removes itself while called
        // leaves the indices still to come in place.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onItemAdded(clip);
        }
        return clip;
    }

    /** Tells the listeners that the effect's times changed. */
    public void updateEffect(VideoClip effect) {
        // The clip's start may have changed, so the list is sorted again before the listeners are
        // told.
        sortByStartTime();
        if (effect == currentEffect) {
            // The effect just held is the framed one once it is let go.
            selectClip(currentEffect);
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onItemMoved(effect);
        }
    }

    /** Ends recording; an effect that got no length is dropped. */
    public void finishCurrentEffect() {
        // Dropping the empty effect leaves the undo entry pushed by prepareAddEffect, so an undo
        // afterwards brings back the same list.
        if (currentEffect != null && currentEffect.getDuration() <= 0) {
            removeClip(currentEffect);
        }
        currentEffect = null;
    }

    public void applyEffects() {
        finishCurrentEffect();
    }

    public void removeEffect(VideoClip effect) {
        // An unknown or null clip returns before anything is recorded, so it adds no empty undo
        // step.
        if (effect == null || !effects.contains(effect)) {
            return;
        }
        recordUndoState();
        removeClip(effect);
        if (effect == currentEffect) {
            currentEffect = null;
        }
    }

    public void removeAllEffects() {
        // The state is recorded even when the list is already empty.
        recordUndoState();
        currentEffect = null;
        setEffects(new ArrayList<>());
    }

    public int getUndoCount() {
        return undoStates.size();
    }

    /** Undoes the last add or removal. */
    public void restoreLastAdded() {
        if (undoStates.isEmpty()) {
            return;
        }
        // The current list goes to redo before the pop; the popped list is already a copy, so
        // setEffects adopts it as it is.
        redoStates.push(copyOf(effects));
        currentEffect = null;
        setEffects(undoStates.pop());
    }

    public boolean canRedo() {
        return !redoStates.isEmpty();
    }

    public void redo() {
        if (redoStates.isEmpty()) {
            return;
        }
        undoStates.push(copyOf(effects));
        currentEffect = null;
        setEffects(redoStates.pop());
    }

    public void createSnapshot() {
        // Copied so that later edits to the live clips do not alter the snapshot.
        snapshot = copyOf(effects);
        revertedState = null;
        undoStates.clear();
        redoStates.clear();
    }

    public void clearSnapshot() {
        snapshot = null;
        revertedState = null;
        undoStates.clear();
        redoStates.clear();
    }

    public boolean canRevert() {
        // False without a snapshot; the lists are compared pair by pair in start-time order.
        return snapshot != null && !sameEffects(snapshot, effects);
    }

    public void revert() {
        if (snapshot == null) {
            return;
        }
        // The undo and redo stacks are left as they are by revert.
        revertedState = copyOf(effects);
        currentEffect = null;
        // A copy goes in so the snapshot stays unchanged for a later revert.
        setEffects(copyOf(snapshot));
    }

    public boolean canRestore() {
        return revertedState != null;
    }

    public void restore() {
        if (revertedState == null) {
            return;
        }
        currentEffect = null;
        // The kept list is adopted directly and then dropped, so a second restore does nothing.
        setEffects(revertedState);
        revertedState = null;
    }

    /** Keeps the effects and the snapshot, so a recreated panel can go on with them. */
    public void saveState(Context context) {
        // A null snapshot is written as null, which SharedPreferences treats as removing the key.
        prefs(context).edit()
                .putString(KEY_EFFECTS, gson.toJson(effects))
                .putString(KEY_SNAPSHOT, snapshot != null ? gson.toJson(snapshot) : null)
                .apply();
    }

    public void restoreState(Context context) {
        SharedPreferences preferences = prefs(context);
        Type type = new TypeToken<List<EffectClip>>() {
        }.getType();
        // A missing key gives a null string, for which Gson returns null, so effects stay as they
        // are; the snapshot, read the same way, becomes null.
        List<EffectClip> saved = gson.fromJson(preferences.getString(KEY_EFFECTS, null), type);
        if (saved != null) {
            setEffects(copyOf(saved));
        }
        snapshot = gson.fromJson(preferences.getString(KEY_SNAPSHOT, null), type);
        revertedState = null;
        currentEffect = null;
    }

    // ---- timeline track (VideoEditPresenter) ----

    public void addItemListener(EditListener listener) {
        addListener(listener);
    }

    public void removeItemListener(EditListener listener) {
        removeListener(listener);
    }

    public EffectClip getSelectedClip() {
        return selectedClip;
    }

    public void selectClip(EffectClip clip) {
        EffectClip old = selectedClip;
        if (selectedClip != null) {
            selectedClip.selected = false;
        }
        // A clip that is not in the list, null included, leaves nothing selected, and only the old
        // clip is reported as deselected.
        selectedClip = effects.contains(clip) ? clip : null;
        if (selectedClip != null) {
            selectedClip.selected = true;
        }
        // Each listener first hears of the deselection, then of the selection; selecting the clip
        // that is already selected sends only onItemSelected again.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (old != null && old != selectedClip) {
                listeners.get(i).onItemDeselected(old);
            }
            if (selectedClip != null) {
                listeners.get(i).onItemSelected(selectedClip);
            }
        }
    }

    public void clearSelection() {
        selectClip(null);
    }

    public void resetEditState() {
        clearSelection();
    }

    /** The timeline position (us) while an effect is selected. */
    public void setCurrentPosition(long positionUs) {
        currentPosition = positionUs;
    }

    /** Records the state before the selected effect is copied. */
    public void prepareCopy() {
        recordUndoState();
    }

    public void onClipCopied(EffectClip before, EffectClip clip) {
        // No state is recorded here; prepareCopy must run before the copy.
        updateEffect(clip);
    }

    /** Records the state with the clip as it was before the drag or trim, then reports the move. */
    public void onClipMoved(EffectClip before, EffectClip clip) {
        // Example: a clip at index 2 dragged from start 1,000,000 to 3,000,000 us; entry 2 of this
        // copy gets the earlier clip, so undo puts it back at 1,000,000. The index is taken before
        // updateEffect re-sorts, so it matches the copy's order.
        List<EffectClip> state = copyOf(effects);
        int index = effects.indexOf(clip);
        if (before != null && index >= 0) {
            state.set(index, copyOf(Collections.singletonList(before)).get(0));
        }
        undoStates.push(state);
        redoStates.clear();
        updateEffect(clip);
    }

    public void refresh() {
        // The new list is needed because setEffects empties effects before adding the given clips;
        // passing effects itself would leave it empty.
        setEffects(new ArrayList<>(effects));
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(STATE_PREFERENCES, Context.MODE_PRIVATE);
    }

    private void recordUndoState() {
        undoStates.push(copyOf(effects));
        redoStates.clear();
    }

    private void removeClip(VideoClip effect) {
        // Selection is cleared first, so listeners get onItemDeselected before onItemRemoved for
        // the same clip.
        if (effect == selectedClip) {
            clearSelection();
        }
        effects.remove(effect);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onItemRemoved(effect);
        }
    }

    private void setEffects(List<EffectClip> clips) {
        // Iterates over a copy because removeClip takes clips out of effects.
        for (EffectClip clip : new ArrayList<>(effects)) {
            removeClip(clip);
        }
        // The given clip objects are adopted, not copied; every caller passes a list of its own.
        effects.addAll(clips);
        sortByStartTime();
        for (int i = listeners.size() - 1; i >= 0; i--) {
            // Each listener gets its own copy of the list, so it cannot change effects through it.
            listeners.get(i).onItemsReplaced(new ArrayList<>(effects));
        }
    }

    private void sortByStartTime() {
        // Collections.sort is stable, so clips with equal start times keep their order.
        Collections.sort(effects, (o1, o2) -> Long.compare(o1.getStartTime(), o2.getStartTime()));
    }

    private static List<EffectClip> copyOf(List<EffectClip> clips) {
        List<EffectClip> copy = new ArrayList<>();
        for (EffectClip clip : clips) {
            EffectClip clone = new EffectClip();
            // Each clip is a new EffectClip filled by copyFrom, so the kept state and the live
            // list do not share clip objects.
            clone.copyFrom(clip);
            // A kept state comes back unframed, so it is not drawn selected.
            clone.selected = false;
            copy.add(clone);
        }
        return copy;
    }

    private static boolean sameEffects(List<EffectClip> first, List<EffectClip> second) {
        // Order matters; both lists are kept sorted by start time, so equal sets of effects line
        // up.
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            EffectClip a = first.get(i);
            EffectClip b = second.get(i);
            if (a.startTime != b.startTime || a.getDuration() != b.getDuration()
                    || (a.effectProperty == null ? b.effectProperty != null : !a.effectProperty.equals(b.effectProperty))) {
                return false;
            }
        }
        return true;
    }
}
