package com.jalralin.event;

/**
 * Posted sticky by GifListPresenter when the GIF list is ready. Carries no data.
 */
public class GifReadyEvent {
}
