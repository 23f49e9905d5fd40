/*
 * Builds the emoji tab at runtime: a zero-size EditText handed to the presenter, a row of category
 * icons, and an 8-column grid whose contents showCategory replaces. Category 0 comes from the
 * emoji_history table and the others from parsed JSON assets. A tapped emoji goes to the
 * presenter's addEmoji first and then moves to the top of the history. The history helper is
 * created in onViewCreated and closed in onDestroyView, so the database is only used while the
 * view exists.
 */
package com.jalralin.instashot.fragment.video;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.sticker.adapter.EmojiAdapter;
import com.jalralin.instashot.sticker.entity.EmojiTextItem;
import com.jalralin.instashot.sticker.utils.EmojiSQLiteOpenHelper;
import com.jalralin.instashot.sticker.utils.EmojiUtils;
import com.jalralin.mvp.presenter.VideoStickerEmojiPresenter;
import com.jalralin.mvp.view.SeekView;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The emoji tab: the recently used emoji and eight categories (the emoji_*.json assets, arrays of
 * EmojiTextItem). A tapped emoji is added to the emoji sticker being edited, or to a new one at
 * the playhead, and remembered in emoji.db.
 */
public class VideoStickerEmojiFragment extends VideoMvpFragment<SeekView, VideoStickerEmojiPresenter>
        implements SeekView {

    /**
     * Never shown; it is the text field the presenter is given.
     */
    private EditText emojiText;
    private EmojiAdapter adapter;
    /**
     * Holds the recently used list; the helper is opened per view and closed in onDestroyView.
     */
    private EmojiSQLiteOpenHelper history;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_sticker_list_layout;
    }

    @Override
    protected VideoStickerEmojiPresenter onCreatePresenter(@NonNull SeekView view) {
        return new VideoStickerEmojiPresenter(view, emojiText);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        emojiText = new EditText(view.getContext());
        history = new EmojiSQLiteOpenHelper(view.getContext());
        LinearLayout bar = view.findViewById(R.id.sticker_bar);
        // A 0 by 0 size keeps the field in the hierarchy while taking no room on screen.
        bar.addView(emojiText, new LinearLayout.LayoutParams(0, 0));
        // Icon i opens category i, so icon 0 is the recent list and icon 1 the first asset. Each
        // icon is 96 px tall, and weight 1 splits the bar's width evenly between them.
        for (int i = 0; i < EmojiUtils.emojiCategoryIcons.length; i++) {
            final int category = i;
            ImageView icon = new ImageView(view.getContext());
            icon.setImageResource(EmojiUtils.emojiCategoryIcons[i]);
            icon.setOnClickListener(v -> showCategory(category));
            bar.addView(icon, new LinearLayout.LayoutParams(0, 96, 1));
        }
        adapter = new EmojiAdapter(view.getContext(), R.layout.emoji_item_layout, new ArrayList<>());
        adapter.setOnItemClickListener((a, v, position) -> onEmojiClick(adapter.getItem(position)));
        RecyclerView list = view.findViewById(R.id.sticker_list);
        list.setLayoutManager(new GridLayoutManager(view.getContext(), 8));
        list.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
        // The tab opens on the first asset category (emojiJsonFiles[0]), not on the recent list.
        showCategory(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        history.close();
    }

    @Override
    public boolean interceptBackPressed() {
        return mPresenter.onBackPressed();
    }

    /**
     * 0 is the recently used emoji, i + 1 the category of emojiJsonFiles[i].
     */
    public void showCategory(int category) {
        // Example: category 3 loads emojiJsonFiles[2]. Every category above 0 needs a matching
        // file, so emojiCategoryIcons should have one more entry than emojiJsonFiles.
        adapter.setNewData(category == 0 ? loadRecent() : loadAsset(EmojiUtils.emojiJsonFiles[category - 1]));
    }

    private void onEmojiClick(EmojiTextItem item) {
        if (item == null) {
            return;
        }
        mPresenter.addEmoji(item.unicode);
        SQLiteDatabase db = history.getWritableDatabase();
        // Removing any earlier row for this emoji before inserting keeps one row per emoji. The
        // new row is the latest insert, so the _id DESC order in loadRecent lists it first.
        db.delete("emoji_history", "unicode = ?", new String[]{item.unicode});
        ContentValues values = new ContentValues();
        values.put("unicode", item.unicode);
        db.insert("emoji_history", null, values);
    }

    private List<EmojiTextItem> loadAsset(String name) {
        try (Reader reader = new InputStreamReader(mContext.getAssets().open(name), "UTF-8")) {
            List<EmojiTextItem> items = new Gson().fromJson(reader, new TypeToken<List<EmojiTextItem>>() {}.getType());
            // Gson yields null for an empty document; an empty list is returned then, so the
            // adapter never gets null.
            return items != null ? items : new ArrayList<>();
        } catch (Exception e) {
            AppLogger.logError("VideoStickerEmojiFragment", "emoji asset " + name + ": " + e);
            return new ArrayList<>();
        }
    }

    /**
     * The most recent first.
     */
    private List<EmojiTextItem> loadRecent() {
        List<EmojiTextItem> items = new ArrayList<>();
        // No filter and no limit, so every stored emoji is listed. The try-with-resources closes
        // the cursor.
        try (Cursor cursor = history.getReadableDatabase().query("emoji_history", new String[]{"unicode"},
                null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                EmojiTextItem item = new EmojiTextItem();
                // Only the unicode column is read; the item's other fields keep their defaults.
                item.unicode = cursor.getString(0);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void requestRender() {
        refresh();
    }

    @Override
    public void seekToTimeline(long position) {
        setTimestamp(position);
    }

    @Override
    public void resetSeek() {
        refresh();
    }

    @Override
    public void updateCurrentPosition(long position) {
        setTimestamp(position);
    }
}
