package com.jalralin.event;

/**
 * Posted by GalleryPreviewPresenter when the hold-to-preview closes. Carries no data.
 */
public class PreviewClosedEvent {
}
