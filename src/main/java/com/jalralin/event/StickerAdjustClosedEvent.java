package com.jalralin.event;

/**
 * Posted sticky by VideoStickerAdjustPresenter when the sticker adjust screen closes. Carries no data.
 */
public class StickerAdjustClosedEvent {
}
