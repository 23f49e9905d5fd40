package com.jalralin.event;

/**
 * Asks VideoSelectionFragment to dismiss its GalleryProcessFragment. Carries no data.
 */
public class ProcessDismissEvent {
}
