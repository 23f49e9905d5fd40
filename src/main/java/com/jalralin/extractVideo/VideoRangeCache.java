/*
 * Records which spans of each video's timeline are already covered, kept apart for each query
 * window given by rangeStart and rangeEnd. addRange stores a span and merges it with overlapping
 * or touching spans in the same window. findGaps and computeGaps then return the parts of a
 * requested span that no stored span covers, widening short gaps. removePath and clear drop stored
 * spans.
 */
package com.jalralin.extractVideo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.instashot.common.MediaClip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存连续帧的时间段，若连续多帧，只缓存帧开始和结束
 */
public class VideoRangeCache
{
    /**
     * Sorts by ascending start; TimeRange's own compareTo sorts descending.
     */
    class StartTimeComparator implements Comparator<TimeRange>
    {
        @Override
        public int compare(TimeRange p1, TimeRange p2) {
            return Long.compare(p1.startTime, p2.startTime);
        }
    }

    /**
     * Path to window key to that window's merged, start-ordered spans.
     */
    private Map<String, Map<String, List<TimeRange>>> rangesByPath =
            Collections.synchronizedMap(new HashMap<>());

    public VideoRangeCache(boolean needFullCache)
    {
    }

    /**
     * For example 0 and 5000000 give "0-5000000".
     */
    private String buildKey(long rangeStart, long rangeEnd)
    {
        return rangeStart + "-" + rangeEnd;
    }

    /**
     * Spans with start after end are ignored, while a zero-length span is kept. The list is
     * refilled only after mergeRanges has built its result, which is a new list for any non-empty
     * input.
     */
    public synchronized void addRange(String path, long start, long end, long rangeStart, long rangeEnd)
    {
        if (TextUtils.isEmpty(path) || start > end)
            return;

        String key = buildKey(rangeStart, rangeEnd);
        TimeRange range = new TimeRange(path, start, end, rangeStart, rangeEnd);
        Map<String, List<TimeRange>> rangesByKey = rangesByPath.get(path);
        if (rangesByKey == null)
        {
            rangesByKey = Collections.synchronizedMap(new HashMap<>());
            rangesByPath.put(path, rangesByKey);
        }

        List<TimeRange> ranges = rangesByKey.get(key);
        if (ranges == null)
        {
            ranges = new ArrayList<>();
            rangesByKey.put(key, ranges);
        }

        ranges.add(range);
        List<TimeRange> mergedRanges = mergeRanges(ranges, rangeStart, rangeEnd);
        ranges.clear();
        ranges.addAll(mergedRanges);
    }

    /**
     * Sorts the input in place by start, then sweeps it, merging any span that starts at or before
     * the running end. Example: 0-100, 50-200 and 300-400 become 0-200 and 300-400, and 0-100 with
     * 100-150 merge into 0-150. Every result takes the first span's path and the given query
     * bounds.
     */
    private List<TimeRange> mergeRanges(List<TimeRange> ranges, long queryStart, long queryEnd)
    {
        List<TimeRange> mergedRanges = new ArrayList<>();
        if (ranges.size() == 0)
            return ranges;

        int i;
        for (i = 0; i < ranges.size(); i++)
        {
            for (int j = i + 1; j < ranges.size(); j++)
            {
                if (ranges.get(i).startTime > ranges.get(j).startTime)
                {
                    TimeRange range = ranges.get(i);
                    ranges.set(i, ranges.get(j));
                    ranges.set(j, range);
                }
            }
        }

        String path = ranges.get(0).path;
        long start = ranges.get(0).startTime;
        long end = ranges.get(0).endTime;
        for (i = 1; i < ranges.size(); i++)
        {
            if (ranges.get(i).startTime <= end)
            {
                if (ranges.get(i).endTime > end)
                    end = ranges.get(i).endTime;
            }
            else
            {
                mergedRanges.add(new TimeRange(path, start, end, queryStart, queryEnd));

                start = ranges.get(i).startTime;
                end = ranges.get(i).endTime;
            }
        }

        mergedRanges.add(new TimeRange(path, start, end, queryStart, queryEnd));
        return mergedRanges;
    }

    public List<TimeRange> findGaps(String path, long startTime, long endTime, long rangeStart, long rangeEnd)
    {
        TimeRange requestRange = new TimeRange(path, startTime, endTime, rangeStart, rangeEnd);
        return computeGaps(path, requestRange, rangeStart, rangeEnd);
    }

    public synchronized List<TimeRange> computeGaps(String path, TimeRange range, long rangeStart, long rangeEnd)
    {
        if (range == null)
            return null;
        String key = buildKey(rangeStart, rangeEnd);
        Map<String, List<TimeRange>> rangesByKey = rangesByPath.get(path);
        if (rangesByKey == null || rangesByKey.size() == 0 )
            return Collections.singletonList(range);
        List<TimeRange> ranges = rangesByKey.get(key);
        if (ranges == null || ranges.size() == 0)
            return Collections.singletonList(range);

        List<TimeRange> filterRanges = new ArrayList<>();
        int i;
        for (i = 0; i < ranges.size(); i++)
        {
            TimeRange curItem = ranges.get(i);
            // Stored spans are clipped to the request: one covering its start is cut to begin
            // there, one inside it is kept, one covering its end is cut to end there, and spans
            // outside it are skipped.
            if (curItem.startTime <= range.startTime && curItem.endTime >= range.startTime)
                filterRanges.add(new TimeRange(path, range.startTime, curItem.endTime, rangeStart, rangeEnd));
            else if (curItem.startTime >= range.startTime && curItem.endTime <= range.endTime)
                filterRanges.add(new TimeRange(path, curItem.startTime, curItem.endTime, rangeStart, rangeEnd));
            else if (curItem.startTime <= range.endTime && curItem.endTime >= range.endTime)
                filterRanges.add(new TimeRange(path, curItem.startTime, range.endTime, rangeStart, rangeEnd));
        }

        // No overlap means the whole request is missing; this list and the singleton lists above
        // are fixed-size.
        if (filterRanges.size() == 0)
            return Arrays.asList(range);
        
        Collections.sort(filterRanges, new StartTimeComparator());

        List<TimeRange> missedRanges = new ArrayList<>();
        for (i = 0; i < filterRanges.size(); i++)
        {
            TimeRange cur = filterRanges.get(i);
            // Gaps are taken before the first covered span, between neighbours and after the last;
            // with one span the tail is always added, with several only when the last does not end
            // at the request end.
            if (i == 0)
            {
                missedRanges.add(new TimeRange(path, range.startTime, cur.startTime, rangeStart, rangeEnd));
                if (filterRanges.size() == 1)
                    missedRanges.add(new TimeRange(path, cur.endTime, range.endTime, rangeStart, rangeEnd));
            }
            else
            {
                TimeRange pre = filterRanges.get(i - 1);
                missedRanges.add(new TimeRange(path, pre.endTime, cur.startTime, rangeStart, rangeEnd));
                if (i == (filterRanges.size() - 1))
                {
                    if (cur.endTime != range.endTime)
                        missedRanges.add(new TimeRange(path, cur.endTime, range.endTime, rangeStart, rangeEnd));
                }
            }
        }

        // Empty or reversed gaps are removed, stepping i back to recheck the element that shifts
        // into place.
        for (i = 0; i < missedRanges.size(); i++)
        {
            if (missedRanges.get(i).startTime >= missedRanges.get(i).endTime)
            {
                missedRanges.remove(i);
                i--;
            }
        }

        // Gaps shorter than 500000 are widened by that amount on both sides, with the start
        // floored at 0 and the end not capped. Example: request 0-10000000 with stored 0-4000000
        // and 4300000-10000000 yields gaps 0-0, which is dropped, and 4000000-4300000, widened to
        // 3500000-4800000.
        long delta = 500000;
        for (i = 0; i < missedRanges.size(); i++)
        {
            if (missedRanges.get(i).endTime - missedRanges.get(i).startTime < delta)
            {
                missedRanges.get(i).startTime -= delta;
                missedRanges.get(i).startTime = Math.max(0, missedRanges.get(i).startTime);
                missedRanges.get(i).endTime += delta;
            }
        }

        if (filterRanges.size() == 0 && missedRanges.size() == 0)
            missedRanges.add(range);
        return missedRanges;
    }

    public void removePath(String path)
    {
        rangesByPath.remove(path);
    }

    public void clear()
    {
        rangesByPath.clear();
    }

    /**
     * One span start..end on a path, tagged with the query window it belongs to.
     */
    public static class TimeRange implements Comparable<TimeRange>
    {
        public String path;
        public long queryStart;
        public long queryEnd;
        public long startTime;
        public long endTime;
        public MediaClip info;

        public TimeRange(String path, long start, long end, long queryStart, long queryEnd)
        {
            this.startTime = start;
            this.endTime = end;
            this.queryStart = queryStart;
            this.queryEnd = queryEnd;
            this.path = path;
        }

        /**
         * Orders by descending start time, the reverse of StartTimeComparator.
         */
        @Override
        public int compareTo(@NonNull TimeRange other)
        {
            return Long.compare(other.startTime, startTime);
        }
    }
}
