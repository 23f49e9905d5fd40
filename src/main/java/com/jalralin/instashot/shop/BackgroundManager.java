package com.jalralin.instashot.shop;

/**
 * The canvas background picked on the ratio screen: the colours in use, the colours saved before a
 * change, and the name of the colour theme.
 */
public class BackgroundManager {
    private static volatile BackgroundManager instance;

    private int[] currentColors;
    private int[] savedColors;
    private String selectedName;
    private boolean blurSelected;
    private boolean selectionPro;

    public static BackgroundManager getInstance() {
        if (instance == null) {
            synchronized (BackgroundManager.class) {
                if (instance == null) {
                    instance = new BackgroundManager();
                }
            }
        }
        return instance;
    }

    /** Forgets the pending choice; the colours in use and the saved ones stay. */
    public void reset() {
        blurSelected = false;
        selectionPro = false;
    }

    public boolean isBlurSelected() {
        return blurSelected;
    }

    public boolean isSelectionPro() {
        return selectionPro;
    }

    public boolean isSelectionFree() {
        return !selectionPro;
    }

    public void setCurrentColors(int[] colors) {
        currentColors = colors;
    }

    public void saveColors(int[] colors) {
        savedColors = colors != null ? colors.clone() : null;
    }

    /** The colours saved by saveColors, or null when none were. */
    public int[] getSavedColors() {
        return savedColors;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedName(String name) {
        selectedName = name;
    }
}
