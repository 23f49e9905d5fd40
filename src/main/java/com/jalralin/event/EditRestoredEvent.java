package com.jalralin.event;

/**
 * Posted by VideoEditPresenter2 when the edit screen has restored its state. Carries no data.
 */
public class EditRestoredEvent {
}
