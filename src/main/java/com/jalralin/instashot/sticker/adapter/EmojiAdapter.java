/*
 * List adapter that shows each EmojiTextItem as a glyph, turning the item's space-separated hex
 * code points into text when its row is bound.
 */
package com.jalralin.instashot.sticker.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.jalralin.instashot.adapter.base.FixBaseAdapter;
import com.jalralin.instashot.sticker.entity.EmojiTextItem;
import com.jalralin.instashot.sticker.utils.EmojiUtils;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class EmojiAdapter extends FixBaseAdapter<EmojiTextItem, BaseViewHolder> {

    public EmojiAdapter(Context context, int layoutResId, @Nullable List<EmojiTextItem>
            data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EmojiTextItem item) {
        // hexToEmoji throws on a malformed code string, so an item with bad data fails while its
        // row is being bound.
        helper.setText(R.id.emoji_item_tv, EmojiUtils.hexToEmoji(item.unicode));
    }
}
