package com.jalralin.settings;

public final class AttrIds {
    /**
     * Holds one element, so 0 is the only valid index.
     */
    public static final int[] attrIds = {2130969036};
    public static final int zeroValue = 0;
}
