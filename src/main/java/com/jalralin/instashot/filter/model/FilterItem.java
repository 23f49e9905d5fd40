/*
 * A filter list entry that Gson serializes under the AI_ keys and that gives its itemType to a
 * multi-type adapter; equality and hashing use only id and title.
 */
package com.jalralin.instashot.filter.model;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

public class FilterItem implements Cloneable, MultiItemEntity {

    /**
     * Gson writes the value key and, when reading, also accepts the alternate single-letter key.
     */
    @SerializedName(value = "AI_0", alternate = { "a" })
    public int id;

    @SerializedName(value = "AI_1", alternate = { "b" })
    public int kind;

    @SerializedName(value = "AI_2", alternate = { "c" })
    public String title;

    @SerializedName(value = "AI_3", alternate = { "d" })
    public int itemType;

    public FilterItem(int id, int itemType, String title, int kind) {
        this.id = id;
        this.itemType = itemType;
        this.title = title;
        this.kind = kind;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy, but every field is a primitive or an immutable String, so the
        // copy shares nothing that can change.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FilterItem) {
            // kind and itemType are ignored, so items with equal id and title are equal even if
            // they differ in kind. hashCode mixes the same two fields to stay consistent: id 3
            // with a null title hashes to 31 * 3 = 93.
            return id == ((FilterItem) o).id && TextUtils.equals(title, ((FilterItem) o).title);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * id + (title == null ? 0 : title.hashCode());
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
