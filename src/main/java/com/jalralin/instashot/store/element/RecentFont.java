package com.jalralin.instashot.store.element;

/**
 * The recently used fonts, kept in Preferences as a list of entries.
 */
public class RecentFont {

    public static class Entry {
        public String name;
        public String path;
    }
}
