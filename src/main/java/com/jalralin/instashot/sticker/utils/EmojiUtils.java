/*
 * Static emoji lookup tables, plus a converter from hex code-point strings to displayable text.
 */
package com.jalralin.instashot.sticker.utils;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class EmojiUtils {
    public static final String[] emojiJsonFiles = {
                 "emoji_people.json",
                    "emoji_gesture.json",
                    "emoji_animal_natural.json",
                    "emoji_food_drink.json",
                    "emoji_activity.json",
                    "emoji_travel.json",
                    "emoji_objects.json",
                    "emoji_symbols_flags.json"
                    };

    /**
     * Holds nine icons against the eight entries in emojiJsonFiles: ic_recent comes first,
     * followed by icons named in the same order as the files.
     */
    public static final int[] emojiCategoryIcons = {
             R.drawable.ic_recent,
             R.drawable.ic_people,
             R.drawable.ic_gesture,
             R.drawable.ic_animal_natural,
                    R.drawable.ic_food_drink,
                    R.drawable.ic_activity,
                    R.drawable.ic_travel,
                    R.drawable.ic_objects,
                    R.drawable.ic_symbol_flags
    };

    public static final int[] stickerMaterialIcons = {
             R.drawable.icon_sticker_material
    };


    /**
     * Each space-separated token is parsed as a hex code point and appended as one or two chars.
     * For example, "1F600" parses to 0x1F600, which is above 0xFFFF, so toChars returns a
     * surrogate pair. An empty input or a doubled space produces an empty token, and parseInt then
     * throws NumberFormatException.
     */
    public static String hexToEmoji(String unicode) {
        StringBuilder sb = new StringBuilder();
        String[] codes = unicode.split(" ");
        for (int i = 0; i < codes.length; i++) {
            int code = Integer.parseInt(codes[i], 16);
            sb.append(Character.toChars(code));
        }
        return sb.toString();
    }
}
