package com.jalralin.event;

/**
 * Posted sticky by AlbumDetailsPresenter2 when the album details screen closes. Carries no data.
 */
public class AlbumDetailsClosedEvent {
}
