package com.jalralin.instashot.store.element;

import android.text.TextUtils;

import com.jalralin.baseutils.utils.FileUtils;

/**
 * One item of the store catalogue. source is the file it downloads (empty when it has none), path
 * where that file is kept on this device, and unlockType 0 for free items, otherwise how the item
 * is unlocked (1: rewarded ad or membership).
 */
public class StoreElement {
    public String id;
    public String key;
    public String name;
    public String cover;
    public String source;
    public String path;
    protected int unlockType;

    public String getId() {
        return id;
    }

    /**
     * The item's unique key; its id when the catalogue gives none.
     */
    public String getKey() {
        return key != null ? key : id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public String getFilePath() {
        return path;
    }

    /**
     * True when the item needs no file, or its file is on this device.
     */
    public boolean isAvailable() {
        return TextUtils.isEmpty(source) || FileUtils.isFileExists(getFilePath());
    }

    public boolean isGroup() {
        return this instanceof StoreElementGroup;
    }

    public StoreElementGroup getGroup() {
        return isGroup() ? (StoreElementGroup) this : null;
    }

    public boolean isAudioEffectGroup() {
        return this instanceof AudioEffectGroup;
    }

    public AudioEffectGroup asAudioEffectGroup() {
        return isAudioEffectGroup() ? (AudioEffectGroup) this : null;
    }

    public FontElement getFontElement() {
        return this instanceof FontElement ? (FontElement) this : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{key=" + getKey() + ", name=" + name + "}";
    }
}
