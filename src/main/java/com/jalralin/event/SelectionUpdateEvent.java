package com.jalralin.event;

/**
 * Asks VideoSelectionFragment to refresh its selection UI. Carries no data.
 */
public class SelectionUpdateEvent {
}
