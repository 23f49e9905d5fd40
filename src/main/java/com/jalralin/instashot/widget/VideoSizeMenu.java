package com.jalralin.instashot.widget;

import android.content.Context;
import android.view.View;

import com.jalralin.utils.SaveUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The export size menu of the editor, on PopupMenuHelper: 480p, 720p and 1080p, each with the file
 * size it comes to. A choice is handed on as the size (the short side), the output width and
 * height for the project's ratio, and the video bit rate in bit/s.
 */
public class VideoSizeMenu {
    private static final int[] SIZES = {480, 720, 1080};
    /** Bits per pixel of a frame, at about 30 frames a second: 720p comes to about 4 Mbit/s. */
    private static final double BITS_PER_PIXEL = 4.34;

    public interface OnSizeSelectedListener {
        void onSizeSelected(int size, int width, int height, int bitRate);
    }

    private final PopupMenuHelper popupMenu;
    private final View anchor;

    /**
     * ratio is the project's output ratio (width over height), durationUs its length.
     */
    public VideoSizeMenu(Context context, View anchor, double ratio, long durationUs, OnSizeSelectedListener listener) {
        this.anchor = anchor;
        String[] titles = new String[SIZES.length];
        String[] fileSizes = new String[SIZES.length];
        int[][] outputs = new int[SIZES.length][];
        for (int i = 0; i < SIZES.length; i++) {
            outputs[i] = outputSize(SIZES[i], ratio);
            titles[i] = SIZES[i] + "p";
            long bytes = (long) (durationUs / 1000000.0 * (outputs[i][2] + 128000) / 8);
            fileSizes[i] = SaveUtils.formatFileSize(bytes);
        }
        popupMenu = new PopupMenuHelper(context, anchor, index -> {
            int[] output = outputs[index];
            listener.onSizeSelected(SIZES[index], output[0], output[1], output[2]);
        }, null, titles, fileSizes, R.layout.popup_menu_layout, R.layout.popup_menu_item_layout, true);
    }

    /**
     * Width, height (even, the short side equal to size) and bit rate for one size.
     */
    static int[] outputSize(int size, double ratio) {
        int width;
        int height;
        if (ratio <= 0 || ratio >= 1) {
            height = size;
            width = (int) Math.round(size * (ratio > 0 ? ratio : 16.0 / 9.0));
        } else {
            width = size;
            height = (int) Math.round(size / ratio);
        }
        width -= width % 2;
        height -= height % 2;
        return new int[]{width, height, (int) (width * height * BITS_PER_PIXEL)};
    }

    /**
     * Drops the menu from the anchor, right edges aligned; a second call closes it.
     */
    public void show() {
        popupMenu.show(anchor.getWidth(), 0);
    }
}
