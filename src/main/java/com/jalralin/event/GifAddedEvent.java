package com.jalralin.event;

/**
 * Posted sticky after a GIF item was added to the timeline. Carries no data.
 */
public class GifAddedEvent {
}
