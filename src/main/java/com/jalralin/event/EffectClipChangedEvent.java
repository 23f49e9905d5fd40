package com.jalralin.event;

/**
 * Posted by VideoEditPresenter after an effect clip was added or changed. Carries no data.
 */
public class EffectClipChangedEvent {
}
