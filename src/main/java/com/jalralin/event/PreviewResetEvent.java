package com.jalralin.event;

/**
 * Posted by VideoSelectionPresenter3 so the preview is reset. Carries no data.
 */
public class PreviewResetEvent {
}
