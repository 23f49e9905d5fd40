package com.jalralin.instashot.resources;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The colours of the text style screens: the colours replaced by each change (an undo stack and
 * the last old/new pair) and the colours last taken from a store theme.
 */
public class FontManager {
    private static final FontManager INSTANCE = new FontManager();

    private final Deque<int[]> undoColors = new ArrayDeque<>();
    private int[] recentTextColors;
    private int[] recentLabelColors;
    private int[] oldColors;
    private int[] newColors;

    private FontManager() {
    }

    public static FontManager getInstance() {
        return INSTANCE;
    }

    public void pushUndoColors(int[] colors) {
        if (colors != null) {
            undoColors.push(colors.clone());
        }
    }

    public void setRecentTextColors(int[] colors) {
        recentTextColors = colors;
    }

    public void setRecentLabelColors(int[] colors) {
        recentLabelColors = colors;
    }

    /**
     * The colours a change replaces.
     */
    public void setOldColors(int[] colors) {
        oldColors = colors;
    }

    /**
     * The colours a change puts in.
     */
    public void setNewColors(int[] colors) {
        newColors = colors;
    }

    public void setColors(int[] colors) {
        setOldColors(colors);
    }

    public void applyColors(int[] colors) {
        setNewColors(colors);
    }
}
