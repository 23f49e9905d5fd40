/*
 * Snaps a time to nearby points and steps forward or backward through them, treating a point
 * within 200000 of a time as close; the list is expected in ascending order, and addTimestamp
 * re-sorts it. The neighbors around the last queried time are cached in previousPoint and
 * nextPoint, with -1000000 and 9223372036854575807 meaning no neighbor. A query inside the cached
 * pair reuses it, any other query rebuilds it with findNeighbors, and stepping shifts it one point
 * along. Each change to the list resets or reseeds the cache.
 */
package com.jalralin.track.utils;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public class TimestampSnapper {
    /**
     * Held by reference, so setTimestamps, addTimestamp and removeTimestamp change the caller's
     * list in place.
     */
    private List<Long> timestamps;
    private long previousPoint;
    private long nextPoint;

    public TimestampSnapper(@NonNull List<Long> timestamps) {
        this.timestamps = timestamps;
        previousPoint = -1000000L;
        nextPoint = 9223372036854575807L;
    }

    /**
     * Stops at the first point above the time and takes the point before it as previous: points
     * 1000000 and 2000000 with 1500000 give 1000000 and 2000000. A time past every point leaves
     * both sentinels; a time equal to the last point takes it as next and the one before it as
     * previous.
     */
    private void findNeighbors(long timestamp) {
        long previous = -1000000L;
        previousPoint = -1000000L;
        nextPoint = 9223372036854575807L;

        for (int i = 0; i < timestamps.size(); i++) {
            long point = timestamps.get(i);
            if (timestamp == point) {
                if (i != 0) {
                    if (i == timestamps.size() - 1) {
                        previousPoint = previous;
                        nextPoint = point;
                    }
                    // A point equal to the timestamp is not taken as the previous neighbor
                    continue;
                }
                previousPoint = point;
            } else if (timestamp < point) {
                previousPoint = previous;
                nextPoint = point;
                return;
            }
            previous = point;
        }
    }

    public void setTimestamps(List<Long> timestamps) {
        this.timestamps.clear();
        this.timestamps.addAll(timestamps);
        previousPoint = -1000000L;
        nextPoint = 9223372036854575807L;
    }

    public long snapTime(long timestamp) {
        // A timestamp exactly on a point snaps to that point
        if (timestamps.contains(timestamp)) {
            return timestamp;
        }
        // Use the cached neighbors when the timestamp lies between them
        if (previousPoint != -1000000L && previousPoint <= timestamp && timestamp <= nextPoint) {
            // False only when the time is within 200000 of both neighbors, which are then close
            // together and the nearer one wins below; with 1000000 and 2000000, 1150000 snaps to
            // 1000000 while 1500000 is near neither and gives -1.
            if (previousPoint + 200000 < timestamp || timestamp < nextPoint - 200000) {
                if (previousPoint + 200000 >= timestamp) {
                    return previousPoint;
                }
                if (timestamp >= nextPoint - 200000) {
                    return nextPoint;
                }
                return -1L;
            }

            long distance1 = timestamp - previousPoint;
            long distance2 = nextPoint - timestamp;
            // Ties go to the later point: with 1000000 and 1300000, 1150000 gives 1300000 and
            // 1140000 gives 1000000.
            if (distance1 - distance2 >= 0) {
                return nextPoint;
            }
            return previousPoint;
        }

        findNeighbors(timestamp);
        if (previousPoint != -1000000L || nextPoint != 9223372036854575807L) {
            if (previousPoint + 200000 < timestamp || timestamp < nextPoint - 200000) {
                if (previousPoint + 200000 >= timestamp) {
                    return previousPoint;
                }
                if (timestamp >= nextPoint - 200000) {
                    return nextPoint;
                }
                return -1L;
            }

            long distance1 = timestamp - previousPoint;
            long distance2 = nextPoint - timestamp;
            if (distance1 - distance2 >= 0) {
                return nextPoint;
            }
            return previousPoint;
        }

        // The timestamp is after the last point: snap to it when close enough
        if (timestamps.size() == 0) {
            return -1L;
        }
        Long last = timestamps.get(timestamps.size() - 1);
        if (last - 200000 <= timestamp && timestamp <= last + 200000) {
            return last;
        }
        return -1L;
    }

    public void addTimestamp(long timestamp) {
        timestamps.add(timestamp);
        Collections.sort(timestamps);
        // Seeds both neighbors with the new point, so only a query exactly at it hits the cache;
        // advanceSnap from there returns the following point, if there is one.
        previousPoint = timestamp;
        nextPoint = timestamp;
    }

    /**
     * Returns the next point of the cached pair and shifts the pair one step forward, so repeated
     * calls walk the list; at the last point it keeps returning that point.
     */
    public long advanceSnap(long timestamp) {
        if (nextPoint != 9223372036854575807L
                && previousPoint <= timestamp && timestamp <= nextPoint) {
            long temp = nextPoint;
            int index = timestamps.indexOf(temp);
            previousPoint = temp;
            if (index < timestamps.size() - 1) {
                nextPoint = timestamps.get(index + 1);
                // Already at this point: step on to the following one
                if (Math.abs(timestamp - temp) < 5000) {
                    temp = nextPoint;
                }
            }
            return temp;
        }

        findNeighbors(timestamp);
        // Needs points on both sides, so a time before the first point or after the last gets the
        // -1000000 sentinel.
        if (previousPoint != -1000000L && nextPoint != 9223372036854575807L) {
            long temp = nextPoint;
            int index = timestamps.indexOf(temp);
            previousPoint = temp;
            if (index < timestamps.size() - 1) {
                nextPoint = timestamps.get(index + 1);
            }
            return temp;
        }
        return -1000000L;
    }

    /**
     * Returns the cached previous point and shifts the pair one step back; a time sitting exactly
     * on that point gets the one before it.
     */
    public long previousSnap(long timestamp) {
        if (previousPoint <= timestamp
                && previousPoint != -1000000L
                && timestamp <= nextPoint) {
            nextPoint = previousPoint;
            int index = timestamps.indexOf(previousPoint);
            long result = previousPoint;
            if (index > 0) {
                previousPoint = timestamps.get(index - 1);
                if (result == timestamp) {
                    return previousPoint;
                }
            }
            return result;
        }

        findNeighbors(timestamp);
        if (previousPoint != -1000000L && nextPoint != 9223372036854575807L) {
            long temp = previousPoint;
            nextPoint = temp;
            int index = timestamps.indexOf(previousPoint);
            if (index > 0) {
                previousPoint = timestamps.get(index - 1);
            }
            return temp;
        }

        if (timestamps.size() == 0) {
            return -1000000L;
        }
        // A time before the first point gets the sentinel here; a time at or after the last point
        // steps back to it.
        if (timestamp < timestamps.get(timestamps.size() - 1)) {
            return -1000000L;
        }
        return timestamps.get(timestamps.size() - 1);
    }

    public void removeTimestamp(long pointUs) {
        // The long argument is boxed, so List.remove(Object) runs and removes the value, not an
        // index.
        timestamps.remove(pointUs);
        previousPoint = -1000000L;
        nextPoint = 9223372036854575807L;
    }

    /**
     * True only when the time is at least 200000 from its neighbors: with points 1000000 and
     * 2000000, 1200000 through 1800000 pass.
     */
    public boolean isClearOfPoints(long timestamp) {
        if (timestamps.contains(timestamp)) {
            return false;
        }
        if (previousPoint != -1000000L
                && previousPoint <= timestamp
                && timestamp <= nextPoint) {
            return timestamp >= previousPoint + 200000 && timestamp <= nextPoint - 200000;
        }

        findNeighbors(timestamp);
        if (previousPoint != -1000000L && nextPoint != 9223372036854575807L) {
            return timestamp >= previousPoint + 200000 && timestamp <= nextPoint - 200000;
        }

        if (timestamps.size() == 0) {
            return true;
        }
        return timestamp <= timestamps.get(0) - 200000
                || timestamp >= timestamps.get(timestamps.size() - 1) + 200000;
    }

    public static boolean isSentinel(long time) {
        return time == -1000000L || time == 9223372036854575807L;
    }

}
