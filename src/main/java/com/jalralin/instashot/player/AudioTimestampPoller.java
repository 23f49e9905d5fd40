package com.jalralin.instashot.player;

import android.annotation.TargetApi;
import android.media.AudioTimestamp;
import android.media.AudioTrack;

import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.DeviceUtils;

/**
 * Polls for timestamp information from an {@link AudioTrack}.
 */
public final class AudioTimestampPoller {

  /**
   * Holds one of the STATE_* constants. Change it only through setState, which also sets the poll
   * interval.
   */
  private int state;

  @Nullable
  private final AudioTimestampV19 timestampHelper;

  /**
   * @param audioTrack The audio track to poll for timestamp information.
   */
  public AudioTimestampPoller(AudioTrack audioTrack) {
    // Below KitKat there is no helper. The poller stays in NO_TIMESTAMP, and pollTimestamp always
    // returns false.
    if (DeviceUtils.isAtLeastKitKat()) {
      timestampHelper = new AudioTimestampV19(audioTrack);
      reset();
    } else {
      timestampHelper = null;
      setState(STATE_NO_TIMESTAMP);
    }
  }

  /**
   * Polls and updates the timestamp.
   *
   * @param systemTimeUs The system time in microseconds.
   * @return True if a new timestamp is available. If false, the information from this or other
   *     methods may be stale.
   */
  public boolean pollTimestamp(long systemTimeUs) {
    // Rate limit: at most one getTimestamp call per sampleIntervalUs, e.g. 5,000 µs while
    // initializing. reset() sets lastCheckTimeUs to 0, so the next poll goes ahead.
    if (timestampHelper == null || systemTimeUs - lastCheckTimeUs < sampleIntervalUs) {
      return false;
    }
    lastCheckTimeUs = systemTimeUs;
    boolean updatedTimestamp = timestampHelper.updateTimestamp();
    switch (state) {
      case STATE_INITIALIZING:
        if (updatedTimestamp) {
          // Both values are microseconds on the System.nanoTime clock, so an update taken before
          // reset() is rejected here.
          if (timestampHelper.getNanoTimeUs() >= initialTimeUs) {
            // We've succeeded. Record the initial frame position.
            referenceFramePosition = timestampHelper.getFullFramePosition();
            setState(STATE_NORMAL);
          } else {
            // The timestamp predates initialization; ignore it.
            return false;
          }
        } else if (systemTimeUs - initialTimeUs > INITIALIZING_DURATION_US) {
          // We've been initializing for an unexpectedly long time. Behave as if we don't have a
          // timestamp.
          setState(STATE_NO_TIMESTAMP);
        }
        break;
      case STATE_NORMAL:
        if (updatedTimestamp) {
          // Ready only after the position moves past the one recorded when NORMAL was entered. A
          // stalled position keeps fast polling.
          if (timestampHelper.getFullFramePosition() > referenceFramePosition) {
            // The frame position has advanced.
            setState(STATE_NORMAL_AND_READY);
          }
        } else {
          // Could not get timestamp. Try again.
          reset();
        }
        break;
      case STATE_NORMAL_AND_READY:
        if (!updatedTimestamp) {
          // Could not get timestamp. Try again.
          reset();
        }
        break;
      case STATE_NO_TIMESTAMP:
        if (updatedTimestamp) {
          // We've got a timestamp, after failing. Try again.
          reset();
        }
        break;
      case STATE_NO_TIMESTAMP_SUSPENDED:
        // Do nothing.
        break;
      default:
        throw new IllegalStateException();
    }
    // True whenever the track gave a timestamp, even if the state was just reset. The predating
    // case above is the only one that returns false after an update.
    return updatedTimestamp;
  }

  /**
   * Returns the last polled timestamp position, in frames.
   *
   * @see AudioTrack#getTimestamp(AudioTimestamp)
   */
  public long getFramePosition() {
    return timestampHelper != null ? timestampHelper.getFullFramePosition() : -1;
  }

  /**
   * Returns the last polled timestamp's system time, in microseconds.
   *
   * @see AudioTrack#getTimestamp(AudioTimestamp)
   */
  public long getTimestampTimeUs() {
    // Equals Long.MIN_VALUE + 1, and is returned only when there is no helper.
    return timestampHelper != null ? timestampHelper.getNanoTimeUs() : -9223372036854775807L;
  }

  /**
   * Returns whether the timestamp is in a state where {@link #getFramePosition()} and {@link
   * #getTimestampTimeUs()} can be used.
   *
   * @see AudioTrack#getTimestamp(AudioTimestamp)
   */
  public boolean isTimestampActive() {
    return state == STATE_NORMAL || state == STATE_NORMAL_AND_READY;
  }

  /**
   * Returns whether the timestamp is in a state where the NORMAL_AND_READY state has been reached.
   *
   * @see AudioTrack#getTimestamp(AudioTimestamp)
   */
  public boolean isTimestampStable() {
    return state == STATE_NORMAL_AND_READY;
  }

  /**
   * Polls every 500,000 µs and holds the state until resume(). The getters still return the last
   * polled values.
   */
  public void suspend() {
    setState(STATE_NO_TIMESTAMP_SUSPENDED);
  }

  /**
   * Does nothing without a helper, so the state stays as it is.
   */
  public void reset() {
    if (timestampHelper != null) {
      setState(STATE_INITIALIZING);
    }
  }

  /**
   * Leaves only the suspended state. In any other state nothing changes.
   */
  public void resume() {
    if (state == STATE_NO_TIMESTAMP_SUSPENDED) {
      reset();
    }
  }

  private void setState(int state) {
    this.state = state;
    switch (state) {
      case STATE_INITIALIZING:
        // With lastCheckTimeUs at 0, the first poll after entering this state is not rate-limited.
        lastCheckTimeUs = 0;
        referenceFramePosition = -1;
        // Starts the half-second initializing window from now.
        initialTimeUs = System.nanoTime() / 1000;
        sampleIntervalUs = FAST_POLL_INTERVAL_US;
        break;
      case STATE_NORMAL:
        sampleIntervalUs = FAST_POLL_INTERVAL_US;
        break;
      case STATE_NORMAL_AND_READY:
      case STATE_NO_TIMESTAMP:
        // 10,000,000 µs, which is ten seconds between polls.
        sampleIntervalUs = STABLE_POLL_INTERVAL_US;
        break;
      case STATE_NO_TIMESTAMP_SUSPENDED:
        sampleIntervalUs = SUSPENDED_POLL_INTERVAL_US;
        break;
      default:
        throw new IllegalStateException();
    }
  }

  /** Timestamp polling states. */
  private static final int STATE_INITIALIZING = 0;
  private static final int STATE_NORMAL = 1;
  private static final int STATE_NORMAL_AND_READY = 2;
  private static final int STATE_NO_TIMESTAMP = 3;
  private static final int STATE_NO_TIMESTAMP_SUSPENDED = 4;

  /** The interval between samples while initializing or waiting for the position to advance. */
  private static final long FAST_POLL_INTERVAL_US = 5_000;
  /** The interval between samples once the position advances or when no timestamp is available. */
  private static final long STABLE_POLL_INTERVAL_US = 10_000_000;
  /** The interval between samples while suspended. */
  private static final long SUSPENDED_POLL_INTERVAL_US = 500_000;

  /**
   * The duration of time for which to remain in {@link #STATE_INITIALIZING} before reverting to the
   * NO_TIMESTAMP state.
   */
  private static final long INITIALIZING_DURATION_US = 500 * 1000;

  private long sampleIntervalUs;
  private long lastCheckTimeUs;
  private long initialTimeUs;
  private long referenceFramePosition;

  @TargetApi(19)
  private static final class AudioTimestampV19 {

    private final AudioTimestamp timestamp;
    private final AudioTrack audioTrack;

    /**
     * Number of times the raw position has been seen to go backwards.
     */
    private long rawTimestampFramePositionWrapCount;

    private long lastRawTimestampFramePosition;
    private long lastTimestampFramePosition;

    public AudioTimestampV19(AudioTrack audioTrack) {
      this.audioTrack = audioTrack;
      this.timestamp = new AudioTimestamp();
    }

    /**
     * Microseconds, truncated from the nanosecond timestamp.
     */
    public long getNanoTimeUs() {
      return timestamp.nanoTime / 1_000;
    }

    public long getFullFramePosition() {
      return lastTimestampFramePosition;
    }

    public boolean updateTimestamp() {
      boolean updated = audioTrack.getTimestamp(timestamp);
      if (updated) {
        long rawFramePosition = timestamp.framePosition;
        // Any backward step counts as one wrap of a 32-bit counter. Each wrap adds 2^32, e.g. a
        // raw value of 10 after one wrap gives 4,294,967,306.
        if (lastRawTimestampFramePosition > rawFramePosition) {
          // The value must have wrapped around.
          rawTimestampFramePositionWrapCount++;
        }
        lastRawTimestampFramePosition = rawFramePosition;
        lastTimestampFramePosition = rawFramePosition + (rawTimestampFramePositionWrapCount << 32);
      }
      return updated;
    }
  }
}
