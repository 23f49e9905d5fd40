package com.jalralin.instashot.store.element;

import com.jalralin.instashot.filter.model.FilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter pack of the store: the filters it adds.
 */
public class FilterStoreElement extends StoreElement {
    public List<FilterInfo> filterProperties = new ArrayList<>();
}
