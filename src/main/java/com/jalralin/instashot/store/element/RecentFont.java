/*
 * Holds the entry type of the recently used font list, where each entry is a font name with its
 * file path.
 */
package com.jalralin.instashot.store.element;

/**
 * The recently used fonts, kept in Preferences as a list of entries.
 */
public class RecentFont {

    public static class Entry {
        public String name;
        public String path;

        public Entry() {
        }

        public Entry(String name, String path) {
            this.name = name;
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            // TextUtils.equals is null-safe, so two entries with null names and equal paths match;
            // an object of any other type never does.
            if (!(o instanceof Entry)) {
                return false;
            }
            Entry other = (Entry) o;
            return android.text.TextUtils.equals(name, other.name) && android.text.TextUtils.equals(path, other.path);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal entries hash alike and work as set or
            // map keys.
            return (name != null ? name.hashCode() : 0) * 31 + (path != null ? path.hashCode() : 0);
        }
    }
}
