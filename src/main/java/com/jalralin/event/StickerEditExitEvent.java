package com.jalralin.event;

/**
 * Posted sticky when the sticker edit screen exits. Carries no data.
 */
public class StickerEditExitEvent {
}
