package com.jalralin.bitmap;

/**
 * Tells collage layouts drawn from a template apart from plain grid layouts, by the layout's
 * drawable id (AppSettings.getTemplateDrawableId). This build ships no template layouts: no
 * layout has a stored or default template drawable (0), so every layout is a plain grid whose
 * cell edges can be dragged.
 */
public final class TemplateChecker {

    private TemplateChecker() {
    }

    /** The template drawable of a layout index when none is stored: none (0). */
    public static int getDefaultDrawableId(int layoutIndex) {
        return 0;
    }

    /** Whether the drawable is a template's; 0 (no drawable) is not. */
    public static boolean isTemplate(int drawableId) {
        return drawableId != 0;
    }

    /** Template layouts have fixed cells, so dragging their edges is unsupported. */
    public static boolean isAdjustUnsupported(int drawableId) {
        return isTemplate(drawableId);
    }
}
