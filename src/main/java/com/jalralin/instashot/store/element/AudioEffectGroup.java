package com.jalralin.instashot.store.element;

/**
 * A pack of sound effects of the store (type 7): its effects are the group's elements.
 */
public class AudioEffectGroup extends StoreElementGroup<AudioEffectItem> {
}
