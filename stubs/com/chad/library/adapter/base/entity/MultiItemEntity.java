// Stands in for MultiItemEntity of the BaseRecyclerViewAdapterHelper library (2.9.x API), which is
// not served here: an item that names its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
