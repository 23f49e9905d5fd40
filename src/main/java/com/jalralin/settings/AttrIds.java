package com.jalralin.settings;

import videoeditor.videoeditorforyoutube.videomaker.R;

public final class AttrIds {
    /**
     * Holds one element, so 0 is the only valid index.
     */
    // Was the literal 2130969036 (0x7f0401cc); aapt places attrs in type 0x01 only, so the
    // attribute (itemLayerType) is referenced through R instead of being pinned.
    public static final int[] attrIds = {R.attr.itemLayerType};
    public static final int zeroValue = 0;
}
