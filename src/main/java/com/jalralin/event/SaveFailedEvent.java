package com.jalralin.event;

/**
 * Posted by VideoEditPresenter2 when saving failed. Carries no data.
 */
public class SaveFailedEvent {
}
