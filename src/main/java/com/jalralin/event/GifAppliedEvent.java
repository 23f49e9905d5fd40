package com.jalralin.event;

/**
 * Posted sticky by GifStickerPresenter when a GIF was applied. Carries no data.
 */
public class GifAppliedEvent {
}
