package com.jalralin.event;

/**
 * Posted by VideoSelectionPresenter3 when the selection screen exits. Carries no data.
 */
public class SelectionExitEvent {
}
