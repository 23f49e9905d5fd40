/*
 * Drives emoji sticker editing on the video. It creates an emoji item at the playhead, or turns
 * the selected item into one, and appends chosen emojis to it. A hidden edit field mirrors the
 * item's text. The field and the selected item are linked by a TextWatcher, which is attached
 * while an item is bound for editing and detached by clearEditFocus. The emoji typeface loads
 * asynchronously and is applied to the selected emoji and to later items. On back press or
 * destroy, an emoji item that is not valid is removed from the shared item manager.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.event.StickerEditExitEvent;
import com.jalralin.exception.RenderSizeIllegalException;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.EditorParams;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.sticker.utils.EmojiUtils;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.SeekView;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.ViewUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class VideoStickerEmojiPresenter extends BasePresenter<SeekView> {
    private final VideoPlayer player;
    private final GraphicItemManager itemHolder;
    private final MediaClipManager renderConfig;
    private final AppClipManager itemDefaults;
    private final EditorParams canvasHelper;

    /**
     * Null until the emoji font loads, and items created before then keep their default typeface.
     */
    private Typeface typeface;

    /**
     * Hidden on construction and on destroy. The editor binding and focus methods check it for
     * null.
     */
    private TextView editText;

    public VideoStickerEmojiPresenter(@NonNull SeekView view, EditText editText) {
        super(view);
        this.editText = editText;
        ViewUtils.setVisible(this.editText, false);
        this.player = VideoPlayer.getInstance();
        this.itemHolder = GraphicItemManager.getInstance(this.context);
        this.renderConfig = MediaClipManager.getInstance(this.context);
        this.itemDefaults = AppClipManager.getInstance(this.context);
        this.canvasHelper = EditorParams.getInstance(this.context);
    }

    /**
     * Builds a new emoji item sized to the render area, starting at the player's position with
     * cutStartTime 0 and cutEndTime 4,000,000. It is added against the total duration, selected
     * and bound to the edit field. Its text starts as the separator placeholder, which the field
     * shows as empty.
     */
    private EmojiItem createEmojiItem() {
        ImageSize imageSize = getRenderSize();
        EmojiItem EmojiItem = new EmojiItem(this.context);
        EmojiItem.setText(TextItem.getSeparator());
        EmojiItem.setFlipHorizontal(true);
        EmojiItem.setLayoutHeight(imageSize.getHeight());
        EmojiItem.setLayoutWidth(imageSize.getWidth());
        EmojiItem.setBorderType(canvasHelper.getBorderType());
        EmojiItem.initFromProperties();

        if (this.typeface != null) {
            EmojiItem.setTypeface(this.typeface);
        }

        long currentPosition = this.player.getCurrentPosition();
        EmojiItem.startTime = currentPosition;
        EmojiItem.cutStartTime = 0;
        EmojiItem.cutEndTime = 4000_000;
        this.view.updateCurrentPosition(currentPosition);

        this.itemHolder.addItem(EmojiItem, this.itemDefaults.getTotalDuration());
        this.itemHolder.selectItem(EmojiItem);

        bindEmojiToEditor(EmojiItem);

        return EmojiItem;
    }

    /**
     * Builds an emoji item that replaces source in place: same timing, row and column, moved so
     * its center matches the source's center. source must be a BorderItem, or the cast fails.
     */
    private EmojiItem copyItemAsEmoji(BaseItem source) {
        ImageSize imageSize = getRenderSize();
        EmojiItem target = new EmojiItem(this.context);
        target.setText(TextItem.getSeparator());
        target.setFlipHorizontal(true);
        target.setLayoutHeight(imageSize.getHeight());
        target.setLayoutWidth(imageSize.getWidth());
        target.setBorderType(canvasHelper.getBorderType());
        target.initFromProperties();
        if (this.typeface != null) {
            target.setTypeface(typeface);
        }
        target.startTime = source.startTime;
        target.cutStartTime = source.cutStartTime;
        target.cutEndTime = source.cutEndTime;

        target.row = source.row;
        target.column = source.column;
        float[] position = ((BorderItem) source).getCenterPointArray();
        // Example: source center (300, 400) and new item center (100, 100) give translateBy(200,
        // 300).
        target.translateBy(position[0] - target.getCenterX(), position[1] - target.getCenterY());

        long currentPosition = this.player.getCurrentPosition();
        this.view.updateCurrentPosition(currentPosition);
        this.itemHolder.addItem(target, this.itemDefaults.getTotalDuration());
        this.itemHolder.selectItem(target);

        bindEmojiToEditor(target);

        return target;
    }

    /**
     * Removes the selected item only when it is an emoji item that fails isValidItem, then
     * redraws.
     */
    private void removeInvalidItem() {
        if (itemHolder != null) {
            BaseItem curItem = itemHolder.getSelectedItem();
            if (ItemTypeUtils.isEmojiItem(curItem) && !ItemTypeUtils.isValidItem(curItem)) {
                itemHolder.removeItem(curItem);
                view.requestRender();
            }
        }
    }

    /**
     * The typeface is stored and given to the item manager for later items. onLoaded updates the
     * selected emoji on the main thread, onAlreadyLoaded updates it directly, and onFailed leaves
     * the typeface null.
     */
    private void loadEmojiFont() {
        new EmojiFontHelper(context, new EmojiFontHelper.TypefaceCallback() {
            @Override
            public void onLoaded(Typeface typeface) {
                VideoStickerEmojiPresenter.this.typeface = typeface;
                itemHolder.setEmojiTypeface(typeface);
                ThreadUtils.runOnMainThread(() -> {
                    BaseItem baseItem = itemHolder.getSelectedItem();
                    if (baseItem instanceof EmojiItem) {
                        ((EmojiItem)baseItem).setTypeface(VideoStickerEmojiPresenter.this.typeface);
                    }
                });
            }

            @Override
            public void onAlreadyLoaded(Typeface typeface) {
                VideoStickerEmojiPresenter.this.typeface = typeface;
                BaseItem baseItem = itemHolder.getSelectedItem();
                if (baseItem instanceof EmojiItem) {
                    ((EmojiItem)baseItem).setTypeface(VideoStickerEmojiPresenter.this.typeface);
                }
            }

            @Override
            public void onFailed(int code) {

            }
        });
    }

    /**
     * When the global render rect has a width or height of 0 or less, it logs the rect, records it
     * to Crashlytics and falls back to getDefaultRect. Example: a 0 x 720 rect takes the fallback.
     */
    private ImageSize getRenderSize() {
        Rect rect = AppGlobals.renderRect;
        if (isRectInvalid(rect)) {
            Exception exception = new RenderSizeIllegalException("Render size illegal, " + rect);
            AppLogger.logError(getTag(), exception.getMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
            rect = this.getDefaultRect();
        }
        return new ImageSize(rect.width(), rect.height());
    }

    /**
     * The watcher is removed before setText and added back afterwards, so filling the field does
     * not feed back into the item. The placeholder text shows as an empty field, with the
     * separator as the hint.
     */
    private void bindEmojiToEditor(EmojiItem item) {
        if (!ItemTypeUtils.isTextItem(item) || this.view == null) {
            return;
        }

        if (this.editText == null) {
            return;
        }

        this.editText.removeTextChangedListener(textWatcher);
        String text = item.getText();
        this.editText.setText(TextUtils.equals(text, TextItem.getSeparator()) ? "" : text);
        this.editText.setHint(TextItem.getSeparator());
        this.editText.setTypeface(ViewUtils.getRobotoMediumTypeface(this.context));
        this.editText.requestFocus();
        this.editText.addTextChangedListener(textWatcher);

        itemHolder.setShowBorder(false);
        itemHolder.setTextEditMode(true);
        view.requestRender();
    }

    private void editCurrentEmoji() {
        BaseItem baseItem = itemHolder.getSelectedItem();
        if (baseItem instanceof EmojiItem) {
            bindEmojiToEditor((EmojiItem)baseItem);
        }
    }

    /**
     * Detaches the watcher before dropping an invalid emoji, then hides the field.
     */
    @Override
    public void processDestroy() {
        super.processDestroy();
        clearEditFocus();
        removeInvalidItem();
        ViewUtils.setVisible(this.editText, false);
    }

    /**
     * Always returns true. The item is deselected before its validity check, and an invalid emoji
     * item is then removed from the manager.
     */
    public boolean onBackPressed() {
        EventBusUtils.getInstance().postSticky(new StickerEditExitEvent());
        BaseItem item = this.itemHolder.getSelectedItem();
        if (item != null) {
            this.itemHolder.deselectItem(item);
        }
        TextView editText = this.editText;
        if (editText != null) {
            editText.clearFocus();
        }
        if (item instanceof EmojiItem && !ItemTypeUtils.isValidItem(item)) {
            this.itemHolder.removeItem(item);
        }
        this.clearEditFocus();
        view.requestRender();
        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);
        loadEmojiFont();
        view.requestRender();
    }

    /**
     * Passes the clip manager's ratio to EditorParams.getRect.
     */
    Rect getDefaultRect() {
        float mDefaultHeight = (float)this.renderConfig.getRatio();
        return this.canvasHelper.getRect(mDefaultHeight);
    }

    private boolean isRectInvalid(Rect rect) {
        return rect.width() <= 0 || rect.height() <= 0;
    }

    /**
     * With emptyString true, the item goes back to the separator placeholder with color -1 (opaque
     * white as an Android ARGB int) and setFlipHorizontal(true). Otherwise the text and color are
     * kept and flip is set to false. The shadow follows addShadow, and the layout is rebuilt
     * before the redraw.
     */
    public void updateTextItem(boolean addShadow, boolean emptyString) {
        TextItem curTextItem = itemHolder.getSelectedTextItem();
        if (!ItemTypeUtils.isTextItem(curTextItem) || view == null) {
            return;
        }

        curTextItem.setFlipHorizontal(emptyString);
        curTextItem.setShadowEnabled(addShadow);
        curTextItem.setText(emptyString ? TextItem.getSeparator() : curTextItem.getText());
        curTextItem.setTextColor(emptyString ? -1 : curTextItem.getTextColor());
        curTextItem.rebuildLayout();

        view.requestRender();
    }

    /**
     * Three cases. With no selection, a new emoji item is created. A non-emoji selection is
     * removed and replaced by an emoji copy at the same place and time. An emoji selection is
     * bound to the field again. The text is converted by EmojiUtils.hexToEmoji and appended to
     * both the item and the field.
     */
    public void addEmoji(String text) {
        BaseItem currentItem = this.itemHolder.getSelectedItem();
        if (currentItem == null) {
            currentItem = createEmojiItem();
        } else if (!(currentItem instanceof EmojiItem)) {
            itemHolder.removeItem(currentItem);
            currentItem = copyItemAsEmoji(currentItem);
        } else {
            bindEmojiToEditor((EmojiItem)currentItem);
        }

        String newText = EmojiUtils.hexToEmoji(text);
        ((EmojiItem)currentItem).appendEmoji(newText);
        // If the watcher is attached, this setText also triggers it, which passes the whole field
        // text to the selected text item.
        editText.setText(editText.getText() + newText);
    }

    /**
     * Rebuilds the field text by joining the emoji item's list after refreshEmojis.
     */
    public void refreshEditText() {
        BaseItem baseItem = itemHolder.getSelectedItem();
        if (baseItem instanceof EmojiItem) {
            EmojiItem EmojiItem = (EmojiItem)baseItem;
            EmojiItem.refreshEmojis();
            StringBuilder sb = new StringBuilder();
            for (String s : EmojiItem.getEmojis()) {
                sb.append(s);
            }
            editText.setText(sb);
        }
    }

    /**
     * After this, typing in the field changes no item until bindEmojiToEditor attaches the watcher
     * again.
     */
    public void clearEditFocus() {
        if (this.editText != null) {
            this.editText.clearFocus();
            this.editText.removeTextChangedListener(textWatcher);
        }
    }

    public void reEditCurrentItem() {
        editCurrentEmoji();
    }

    @Override
    public String getTag() {
        return "VideoStickerEmojiPresenter";
    }

    /**
     * Each change is pushed into the selected text item and redrawn as the user types.
     * afterTextChanged then applies the style again, going back to the placeholder when the field
     * is emptied.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            AppLogger.logError(getTag(), "beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            TextItem curTextItem = itemHolder.getSelectedTextItem();
            if (!ItemTypeUtils.isTextItem(curTextItem) || view == null) {
                return;
            }

            curTextItem.setText(s.toString());
            curTextItem.rebuildLayout();
            view.requestRender();
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextItem curTextItem = itemHolder.getSelectedTextItem();
            if (s == null || editText == null || view == null) {
                AppLogger.logError(getTag(), "s == null || mEditText == null || mView == null");
                return;
            }

            if (!ItemTypeUtils.isTextItem(curTextItem)) {
                AppLogger.logError(getTag(), "curTextItem is not TextItem");
                return;
            }

            // The shadow is always on here, and an empty field counts as emptyString.
            updateTextItem(true, s.length() <= 0);
        }
    };
}
