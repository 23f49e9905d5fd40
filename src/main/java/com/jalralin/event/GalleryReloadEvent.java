package com.jalralin.event;

/**
 * Posted sticky by BaseWallFragment when a new image is added, so AllWallFragment reloads. Carries no data.
 */
public class GalleryReloadEvent {
}
