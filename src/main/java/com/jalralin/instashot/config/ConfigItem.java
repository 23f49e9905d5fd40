/*
 * Holds one comma-separated record of an enabled flag, a text and a start and end position, and
 * converts it to and from that string form; parse reads the format toString writes and returns
 * null for anything it cannot read.
 */
package com.jalralin.instashot.config;

import android.text.TextUtils;

public class ConfigItem {
    public Boolean enabled;
    public String text;
    public int startPosition;
    public int endPosition;

    public static ConfigItem parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        ConfigItem configItem = new ConfigItem();
        // Any comma inside text gives more than four parts, so the record is rejected. For
        // example, "true,Hi,0,5" yields enabled true, text "Hi" and positions 0 and 5.
        String[] array = text.split(",");
        if (array.length != 4) {
            return null;
        }
        try {
            // parseBoolean never throws and maps anything but "true" (any case) to false, so only
            // the two parseInt calls can end in the catch and return null.
            configItem.enabled = Boolean.parseBoolean(array[0]);
            configItem.text = array[1];
            configItem.startPosition = Integer.parseInt(array[2]);
            configItem.endPosition = Integer.parseInt(array[3]);
            return configItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return enabled + "," + text + "," + startPosition + "," + endPosition;
    }
}
