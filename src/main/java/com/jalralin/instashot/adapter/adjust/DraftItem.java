package com.jalralin.instashot.adapter.adjust;

/**
 * One saved draft on the home screen: its project file, what the list shows of it, and the
 * selection state of the list's edit mode.
 */
public class DraftItem {
    /**
     * The project file (a Video_*.profile in the draft folder).
     */
    public String path;
    public Meta meta = new Meta();
    /**
     * Set for drafts that appeared since the list was built; cleared once the draft is opened.
     */
    public boolean isNew;
    public boolean selected;
    public boolean editMode;

    public DraftItem(String path) {
        this.path = path;
    }

    /**
     * What the list shows of a draft. Only the title is stored (in the draft's meta file); the
     * cover is read from the project file.
     */
    public static class Meta {
        public String title;
        public transient String cover;
    }
}
