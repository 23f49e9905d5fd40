package com.jalralin.instashot.widget;

/**
 * The editor's audio popup menu. MENU_IDS are its entries in display order: 13 music, 25 sound
 * effects, 23 voice-over recording (the ids MainMenuPresenter handles).
 */
public class AudioPopupMenu {
    public static final int[] MENU_IDS = {13, 25, 23};
}
