/*
 * Fans timeline events out to listener lists held in two separate collections. Each method walks
 * its list from the end to the start, so the listener added last is called first, and null entries
 * are skipped. Arguments pass through unchanged, and no method returns a value or stops early.
 * Scroll-state changes go to the HoldScrollListener list, while every other event, including
 * onScrolled, goes to the TimelineListener list.
 */
package com.jalralin.track.seekbar;

import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.track.utils.HoldScrollListener;

import java.util.ArrayList;
import java.util.List;

class SeekBarDispatcher {

    /**
     * Only onScrollStateChanged reads this list.
     */
    private List<HoldScrollListener> scrollListeners = new ArrayList<>();
    /**
     * Receives every timeline event, onScrolled included, in reverse order of registration.
     */
    private List<TimelineSeekBar.TimelineListener> seekListeners = new ArrayList<>();

    /**
     * Null is ignored, but duplicates are not checked, so a listener added twice is called twice
     * for each event.
     */
    void addTimelineListener(TimelineSeekBar.TimelineListener listener) {
        if (listener != null) {
            seekListeners.add(listener);
        }
    }

    /**
     * Passes the tapped clip's index and the current position to each timeline listener, newest
     * first.
     */
    void onClipSelected(View seekbar, int index, int currentPosition) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onClipSelected(seekbar, index, currentPosition);
            }
        }
    }

    /**
     * Reports the start of a seek with the item index and its time in microseconds.
     */
    void onSeekStart(View seekbar, int index, long timeUs) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onSeekStart(seekbar, index, timeUs);
            }
        }
    }

    /**
     * Raised when a drag hits the left edge; only the index is forwarded.
     */
    void onDragReachedLeft(View seekbar, int index) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onDragReachedLeft(seekbar, index);
            }
        }
    }

    /**
     * The one event that goes to scrollListeners instead of seekListeners, with the RecyclerView's
     * new scroll state unchanged.
     */
    void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        for (int i = scrollListeners.size() - 1; i >= 0; --i) {
            HoldScrollListener listener = scrollListeners.get(i);
            if (listener != null) {
                listener.onScrollStateChanged(recyclerView, newState);
            }
        }
    }

    /**
     * Reports the index and final time when a seek stops.
     */
    void onSeekStopped(View seekbar, int index, long timeUs) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onSeekStopped(seekbar, index, timeUs);
            }
        }
    }

    /**
     * Right-edge match for onDragReachedLeft.
     */
    void onDragReachedRight(View seekbar, int index) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onDragReachedRight(seekbar, index);
            }
        }
    }

    /**
     * Scroll deltas go to the timeline listeners, not to scrollListeners.
     */
    void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onScrolled(recyclerView, dx, dy);
            }
        }
    }

    /**
     * Forwards the start and end times during a trim so listeners can follow each step.
     */
    void onTrimming(View seekbar, int index, long startTime, long endTime) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onTrimming(seekbar, index, startTime, endTime);
            }
        }
    }

    /**
     * Passes the current scale value while scaling is in progress.
     */
    void onScaling(View seekbar, int index, float newScale) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onScaling(seekbar, index, newScale);
            }
        }
    }

    /**
     * Reports the end of a seek with the position as a long.
     */
    void onSeekEnd(View seekbar, int index, long currentPosition) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onSeekEnd(seekbar, index, currentPosition);
            }
        }
    }

    /**
     * Forwards the adapter position at which a drag hit its limit.
     */
    void onDragReachedLimit(View seekbar, int position) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onDragReachedLimit(seekbar, position);
            }
        }
    }

    /**
     * Carries the type code and the fromUser flag along with the position, so listeners can tell
     * user seeks from programmatic ones.
     */
    void onSeekProgress(View view, int index, long currentPosition, int type, boolean fromUser) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onSeekProgress(view, index, currentPosition, type, fromUser);
            }
        }
    }

    /**
     * Marks the start of a scale gesture with its starting ratio.
     */
    void onScaleStart(View view, int index, float ratio) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onScaleStart(view, index, ratio);
            }
        }
    }

    /**
     * Forwards a tap on empty space with only the view.
     */
    void onBlankClick(View view) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onBlankClick(view);
            }
        }
    }

    /**
     * Passes the selection rectangle as given, so every listener sees the same RectF instance.
     */
    void onSelectRectChanged(View view, RectF rectF, int index) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onSelectRectChanged(view, rectF, index);
            }
        }
    }

    /**
     * Forwards a long press with its position and the maximum offset.
     */
    void onClipLongPress(View view, int position, int maxOffset) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onClipLongPress(view, position, maxOffset);
            }
        }
    }

    /**
     * Forwards the flag and isStop values unchanged when a selection is cancelled.
     */
    void onSelectionCancelled(View view, int index, int flag, boolean isStop) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onSelectionCancelled(view, index, flag, isStop);
            }
        }
    }

    /**
     * Trim start, with isStop passed through.
     */
    void onTrimStart(View view, int index, boolean isStop) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onTrimStart(view, index, isStop);
            }
        }
    }

    /**
     * Reports the fixed start time and the end time when trimming finishes.
     */
    void onTrimEnd(View view, int index, long fixedStartTime, long timeUs) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onTrimEnd(view, index, fixedStartTime, timeUs);
            }
        }
    }

    /**
     * Forwards a tap on a transition by index.
     */
    void onTransitionClick(View view, int index) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onTransitionClick(view, index);
            }
        }
    }

    /**
     * Ends the scale gesture, passing a float value named duration.
     */
    void onScaleEnd(View view, int index, float duration) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onScaleEnd(view, index, duration);
            }
        }
    }

    /**
     * Public, unlike most forwarders; carries only the mute flag.
     */
    public void onMuteClick(boolean enabled) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onMuteClick(enabled);
            }
        }
    }

    /**
     * Public, with no arguments at all.
     */
    public void onTrackAreaClick() {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.onTrackAreaClick();
            }
        }
    }
}
