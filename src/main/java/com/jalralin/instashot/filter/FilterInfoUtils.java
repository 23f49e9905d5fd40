/*
 * Looks up FilterInfo entries by filter id in a list, returning either the entry or its index. It
 * also flattens the FilterInfo lists of every FilterStoreElement in a list of store elements into
 * one new list.
 */
package com.jalralin.instashot.filter;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.filter.model.FilterInfo;
import com.jalralin.instashot.store.element.FilterStoreElement;
import com.jalralin.instashot.store.element.StoreElement;

import java.util.ArrayList;
import java.util.List;

public class FilterInfoUtils {
    public static FilterInfo findFilterInfo(List<FilterInfo> filterInfoList, int filterId) {
        // A null or empty list or a negative id is logged and treated as not found. Null entries
        // are skipped, and the first entry with a matching id wins.
        if (filterInfoList == null || filterInfoList.size() <= 0 || filterId < 0) {
            AppLogger.logError("getFilterInfoPosition", "getFilterInfoPosition failed, filterId=" + filterId);
            return null;
        }
        for (int i = 0; i < filterInfoList.size(); ++i) {
            FilterInfo filterInfo = filterInfoList.get(i);
            if (filterInfo == null) {
                continue;
            }
            if (filterInfo.getFilterId() == filterId) {
                return filterInfo;
            }
        }
        return null;
    }

    /**
     * Uses the same search and guards as findFilterInfo but returns the index. Not found gives -1,
     * so index 0 is a real match.
     */
    public static int findFilterInfoPosition(List<FilterInfo> filterInfoList, int filterId) {
        if (filterInfoList == null || filterInfoList.size() <= 0 || filterId < 0) {
            AppLogger.logError("getFilterInfoPosition", "getFilterInfoPosition failed, filterId=" + filterId);
            return -1;
        }
        for (int i = 0; i < filterInfoList.size(); ++i) {
            FilterInfo filterInfo = filterInfoList.get(i);
            if (filterInfo == null) {
                continue;
            }
            if (filterInfo.getFilterId() == filterId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Other element types are skipped, and order is kept: filter A with two infos, another
     * element, then filter B with one info gives three infos, A's first. elementList must not be
     * null, since it is iterated directly.
     */
    public static List<FilterInfo> collectFilterInfos(List<StoreElement> elementList) {
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        for (StoreElement element : elementList) {
            if (element instanceof FilterStoreElement) {
                filterInfoList.addAll(((FilterStoreElement) element).filterProperties);
            }
        }
        return filterInfoList;
    }
}
