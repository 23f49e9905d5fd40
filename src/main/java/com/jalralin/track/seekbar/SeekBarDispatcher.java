package com.jalralin.track.seekbar;

import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.track.utils.HoldScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans timeline events out to the registered listeners. Each dispatch walks its list from last to
 * first, so the most recently added listener hears an event first. A listener that removes itself
 * during its callback does not shift the indices still to be visited.
 */
class SeekBarDispatcher {

    /**
     * Only dispatchScrollState reads this list, so these listeners hear scroll-state changes and
     * nothing else.
     */
    private List<HoldScrollListener> scrollListeners = new ArrayList<>();
    /**
     * Every notify method and dispatchScrolled go to this list. Registration order decides call
     * order; see the class note.
     */
    private List<TimelineSeekBar.TimelineListener> seekListeners = new ArrayList<>();

    /**
     * Null is ignored. The same listener added twice is kept twice and is called twice for each
     * event.
     */
    void addSeekListener(TimelineSeekBar.TimelineListener listener) {
        if (listener != null) {
            seekListeners.add(listener);
        }
    }

    void notifyPositionChanged(View seekbar, int index, int currentPosition) {
        // The size is read once before the loop, so a listener appended during dispatch is not
        // called for the current event.
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyPositionChanged(seekbar, index, currentPosition);
            }
        }
    }

    void notifyTimeChanged(View seekbar, int index, long timeUs) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyTimeChanged(seekbar, index, timeUs);
            }
        }
    }

    void notifyItemDragged(View seekbar, int index) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyItemDragged(seekbar, index);
            }
        }
    }

    /**
     * TimelineListeners added through addSeekListener never receive scroll-state changes; only the
     * scroll list is walked here.
     */
    void dispatchScrollState(@NonNull RecyclerView recyclerView, int newState) {
        for (int i = scrollListeners.size() - 1; i >= 0; --i) {
            HoldScrollListener listener = scrollListeners.get(i);
            if (listener != null) {
                listener.onScrollStateChanged(recyclerView, newState);
            }
        }
    }

    void notifyOffsetChanged(View seekbar, int index, long timeUs) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyOffsetChanged(seekbar, index, timeUs);
            }
        }
    }

    void notifyClicked(View seekbar, int index) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyClicked(seekbar, index);
            }
        }
    }

    /**
     * Scroll deltas go to the seek listeners, not to scrollListeners. A HoldScrollListener
     * therefore sees state changes but not per-frame deltas.
     */
    void dispatchScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyScrolled(recyclerView, dx, dy);
            }
        }
    }

    void notifyRangeChanged(View seekbar, int index, long startTime, long endTime) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyRangeChanged(seekbar, index, startTime, endTime);
            }
        }
    }

    void notifyScaleChanged(View seekbar, int index, float newScale) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyScaleChanged(seekbar, index, newScale);
            }
        }
    }

    void notifyTimeStep(View seekbar, int index, long currentPosition) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyTimeStep(seekbar, index, currentPosition);
            }
        }
    }

    void notifyPressed(View seekbar, int position) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyPressed(seekbar, position);
            }
        }
    }

    /**
     * fromUser is passed through unchanged. Nothing here filters out programmatic changes; each
     * listener decides.
     */
    void notifyDetailedChange(View view, int index, long currentPosition, int type, boolean fromUser) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyDetailedChange(view, index, currentPosition, type, fromUser);
            }
        }
    }

    void notifyRatioChanged(View view, int index, float ratio) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyRatioChanged(view, index, ratio);
            }
        }
    }

    void notifyAttached(View view) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyAttached(view);
            }
        }
    }

    void notifyRectChanged(View view, RectF rectF, int index) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyRectChanged(view, rectF, index);
            }
        }
    }

    void notifyOffsetPair(View view, int position, int maxOffset) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyOffsetPair(view, position, maxOffset);
            }
        }
    }

    void notifyFlagChanged(View view, int index, int flag, boolean isStop) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyFlagChanged(view, index, flag, isStop);
            }
        }
    }

    void notifyStateFlag(View view, int index, boolean isStop) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyStateFlag(view, index, isStop);
            }
        }
    }

    void notifyRangeEdit(View view, int index, long fixedStartTime, long timeUs) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyRangeEdit(view, index, fixedStartTime, timeUs);
            }
        }
    }

    void notifyIndexEvent(View view, int index) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyIndexEvent(view, index);
            }
        }
    }

    void notifyFloatEvent(View view, int index, float duration) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyFloatEvent(view, index, duration);
            }
        }
    }

    public void notifyEnabled(boolean enabled) {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyEnabled(enabled);
            }
        }
    }

    public void notifyReset() {
        for (int i = seekListeners.size() - 1; i >= 0; --i) {
            TimelineSeekBar.TimelineListener listener = seekListeners.get(i);
            if (listener != null) {
                listener.notifyReset();
            }
        }
    }
}
