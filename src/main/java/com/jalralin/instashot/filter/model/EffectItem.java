package com.jalralin.instashot.filter.model;

/**
 * An effect of the effect panel: the filter class name that UniformFilter.createFilter knows
 * (e.g. "GPUGlitchFilter") and its kind.
 */
public class EffectItem {
    private final String effectClassName;
    private final int kind;

    public EffectItem(String effectClassName, int kind) {
        this.effectClassName = effectClassName;
        this.kind = kind;
    }

    public String getEffectClassName() {
        return effectClassName;
    }

    public int getKind() {
        return kind;
    }
}
