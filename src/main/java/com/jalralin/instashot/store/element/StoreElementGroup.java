package com.jalralin.instashot.store.element;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue item that holds other items (an album of tracks, a pack of sound effects).
 */
public class StoreElementGroup<T extends StoreElement> extends StoreElement {
    public List<T> elements = new ArrayList<>();
}
