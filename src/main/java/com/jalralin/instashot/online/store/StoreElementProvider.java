package com.jalralin.instashot.online.store;

import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.instashot.store.element.StoreElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour themes of the catalogue (type 8), looked up by group.
 */
public class StoreElementProvider {
    private final OnlineStoreClient client;

    StoreElementProvider(OnlineStoreClient client) {
        this.client = client;
    }

    /**
     * The themes of the group, in catalogue order; empty when it has none.
     */
    public List<ColorElement> getElements(String group) {
        List<ColorElement> result = new ArrayList<>();
        for (StoreElement element : client.getElements(8)) {
            if (element instanceof ColorElement && group != null && group.equals(((ColorElement) element).group)) {
                result.add((ColorElement) element);
            }
        }
        return result;
    }
}
