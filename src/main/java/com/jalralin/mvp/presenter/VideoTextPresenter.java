/*
 * Drives the video text editor. One TextItem, either reused or newly created, is bound to a shared
 * EditText whose TextWatcher copies each text change into the item and refreshes the view. There
 * are two exits. hasRestorableWorkspace commits: it snapshots the item, stores its text
 * preferences and the recent font, and gives a new item a 4-second slot at the playhead, unless a
 * purchase-gated style or effect blocks it. closeTextEditor discards: it removes a new item or
 * rolls an existing one back to its snapshot. The watcher must be detached before any programmatic
 * setText and is detached again by clearEditTextFocus.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.bitmap.text.TextStyle;
import com.jalralin.event.EnabledHolder;
import com.jalralin.event.ItemIndexHolder;
import com.jalralin.exception.RenderSizeIllegalException;
import com.jalralin.model.animation.AnimationParams;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.online.store.AnimationFreeTrailHelper;
import com.jalralin.instashot.helper.TextStyleClipboard;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.store.element.RecentFont;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.TextStyleView;
import com.jalralin.settings.AppSettings;
import com.jalralin.utils.ViewUtils;
import com.jalralin.utils.EventBusUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoTextPresenter extends MultipleClipEditPresenter<TextStyleView>
        implements TextView.OnEditorActionListener, View.OnKeyListener, View.OnTouchListener {
    /**
     * Index of the item last bound by showTextItem, saved and restored under "mPreviousItemIndex".
     * showTextItem tries it first, and -1 means none.
     */
    private int mPreviousItemIndex = -1;

    /**
     * Set in onCreate when no saved text index exists. It makes closing remove the item and
     * committing reset its start and duration.
     */
    private boolean mIsNewItem = false;
    /**
     * Read only from the saved-state key "Key.Selected.Text.Index". createTextItem uses it to
     * reuse an existing item.
     */
    private int mSelectedTextIndex = -1;

    private EditText mEditText;
    /**
     * Right-hand compound drawable of the EditText, captured in showTextItem. Level 1 shows it
     * pressed and level 0 normal. onTouch does nothing until it is set.
     */
    private LevelListDrawable mEditRestDrawable;
    /**
     * Touch-down point. ACTION_UP compares against it to tell a tap on the clear drawable from a
     * drag.
     */
    private float mDownX;
    private float mDownY;
    private final TextStyleClipboard mTextStyleClipboard;

    /**
     * Attached only while the EditText is bound to an item. It is removed around programmatic
     * setText so loading an item's text does not write back into it.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Looks up the selected item on each change rather than caching it, so a non-text
            // selection is simply ignored.
            TextItem textItem = itemManager.getSelectedTextItem();
            if (!ItemTypeUtils.isTextItem(textItem) || mView == null) {
                return;
            }
            textItem.setText(s.toString());
            // The layout is rebuilt after setText so the refreshed view draws the new text, not
            // the old measurement.
            textItem.rebuildLayout();
            mView.refresh();
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextItem textItem = itemManager.getSelectedTextItem();
            if (s == null || mEditText == null || mView == null) {
                AppLogger.logError("VideoTextPresenter", "s == null || mEditText == null || mView == null");
                return;
            }
            if (!ItemTypeUtils.isTextItem(textItem)) {
                AppLogger.logError("VideoTextPresenter", "curTextItem is not TextItem");
                return;
            }
            // Deleting the last character gives length 0, so isEmpty is true. updateTextState then
            // swaps in the separator placeholder, and the bold, italic, shadow and enable toggles
            // all turn off.
            final boolean isEmpty = s.length() <= 0;
            updateTextState(true, isEmpty);
            mView.setTextItalic(!isEmpty);
            mView.setTextBold(!isEmpty);
            mView.setTextShadow(s.length() > 0);
            mView.setTextEnabled(s.length() > 0);
            // The character count goes into the first slot of setTextLayout. showTextItem passes 0
            // or 1 there instead.
            mView.setTextLayout(s.length(), textItem.getAlignment());
        }
    };

    public VideoTextPresenter(TextStyleView view, EditText editText) {
        super(view);
        mEditText = editText;
        // The EditText stays visible for this presenter's lifetime; processDestroy hides it.
        ViewUtils.setVisible(mEditText, true);
        mTextStyleClipboard = TextStyleClipboard.getInstance();
    }

    /**
     * Leaves the playhead alone when it lies strictly inside the item's span, otherwise jumps to
     * the nearer edge. For an item spanning 2 s–6 s: a playhead at 1 s is 1 s from the start and 5
     * s from the end, so it seeks to 2 s. A playhead at 9 s seeks to 6 s, capped at the total
     * duration.
     */
    private void seekToItem(int itemIndex) {
        VideoClip selectedItem = itemManager.getItemAt(itemIndex);
        if (selectedItem == null)
            return;

        long currentPosition = videoPlayer.getCurrentPosition();
        // Both comparisons are strict, so a playhead exactly on an edge still triggers a seek to
        // that same edge.
        if (currentPosition > selectedItem.getStartTime() && currentPosition < selectedItem.getEndTime()) {
            return;
        }
        // seek to item
        if (Math.abs(currentPosition - selectedItem.getStartTime()) < Math.abs(currentPosition - selectedItem.getEndTime())) {
            updateTimeline(selectedItem.getStartTime(), true, true);
        } else {
            final long duration = Math.min(clipManager.getTotalDuration(), selectedItem.getEndTime());
            updateTimeline(duration, true, true);
        }
    }

    /**
     * Moves the selected font to the end of the recent list, so the newest entry is last. It then
     * clears the pending name and path so the next commit does not add the font again. Nothing
     * happens when either value is empty.
     */
    private void saveRecentFont() {
        String fontName = Preferences.getSelectedFontName(mContext);
        String fontKey = Preferences.getSelectedFontPath(mContext);
        if (fontName.isEmpty() || fontKey.isEmpty()) {
            return;
        }
        RecentFont.Entry recentFont = new RecentFont.Entry(fontName, fontKey);
        if (TextUtils.isEmpty(fontName)) {
            return;
        }

        List<RecentFont.Entry> recentFonts = Preferences.getRecentFonts(mContext);

        // Matching relies on RecentFont.Entry equality. A known font is moved to the end instead
        // of duplicated, so the list size stays the same.
        if (recentFonts.contains(recentFont)) {
            int removedIndex = recentFonts.indexOf(recentFont);
            recentFonts.remove(removedIndex);
            recentFonts.add(recentFonts.size(), recentFont);
        } else {
            // Set fixed size of recentFonts to 20
            if (recentFonts.size() == 20) {
                recentFonts.remove(0);
            }
            recentFonts.add(recentFonts.size(), recentFont);
        }
        Preferences.saveRecentFonts(mContext, recentFonts);
        Preferences.setSelectedFontName(mContext, "");
        Preferences.setSelectedFontPath(mContext, "");
    }

    /**
     * True for a user who has not purchased while the style clipboard still holds a stored style.
     */
    private boolean isTextEditLocked() {
        return !GooglePayChecker.isPurchased(mContext) && mTextStyleClipboard.hasStoredStyle();
    }

    /**
     * True for a user who has not purchased when the trial animation uses a blend mode, freezing
     * or reversing.
     */
    private boolean hasTextEffectLocked() {
        if (GooglePayChecker.isPurchased(mContext)) {
            return false;
        }
        AnimationParams animation = AnimationFreeTrailHelper.getInstance().getAnimationParams();
        return animation != null && (animation.hasBlendMode() || animation.isFrozen() || animation.isReversed());
    }

    /**
     * Falls back to the canvas rect when the global render rect has zero or negative width or
     * height. That case is logged and recorded as a non-fatal Crashlytics exception.
     */
    private ImageSize getRenderSize() {
        Rect bounds = AppGlobals.renderRect;
        if (isInvalidRenderSize(bounds)) {
            RenderSizeIllegalException exception = new RenderSizeIllegalException("Render size illegal, " + bounds);
            AppLogger.logError("VideoTextPresenter", exception.getMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
            bounds = getCanvasRect();
        }
        return new ImageSize(bounds.width(), bounds.height());
    }

    /**
     * Undoes the editing setup. It detaches the watcher, hides the keyboard, clears the view's
     * item, re-enables border, selection and rotation, and hides the EditText.
     */
    @Override
    public void processDestroy() {
        super.processDestroy();
        clearEditTextFocus();
        mView.setTextItem(null);

        itemManager.setShowBorder(true);
        itemManager.setSelectable(true);
        itemManager.setRotatable(true);
        ViewUtils.setVisible(mEditText, false);
    }

    @Override
    public void processResume() {
        super.processResume();
        mView.setFullScreen(true);
        itemManager.refresh();
    }

    @Override
    protected boolean shouldSaveWorkspace() {
        return !isTextEditLocked();
    }

    /**
     * Commit path. When locked, it picks one view reaction and returns false without saving: style
     * locked only hides the panel, effect locked only refreshes the style, and both locked reset
     * the text. Otherwise it saves and returns true.
     */
    @Override
    public boolean hasRestorableWorkspace() {
        if (isTextEditLocked() || hasTextEffectLocked()) {
            if (!hasTextEffectLocked()) {
                mView.hideTextPanel();
            } else if (!isTextEditLocked()) {
                mView.refreshTextStyle();
            } else {
                mView.resetText();
            }
            return false;
        }

        if (mEditText != null) {
            mEditText.clearFocus();
        }

        // Also detaches the watcher, so later EditText changes no longer touch the item.
        clearEditTextFocus();

        TextItem textItem = itemManager.getSelectedTextItem();
        if (ItemTypeUtils.isTextItem(textItem)) {
            appSettings.post(new EnabledHolder(true));

            // This snapshot is what closeTextEditor's restoreState later returns to.
            textItem.saveState();
            saveTextPreferences(textItem);

            saveRecentFont();

            textItem.saveTextPropertiesToSettings();
        }

        // The item is dropped if it has no custom text. In that case no timing reset and no index
        // event follow.
        if (applyTextItemState()) {
            if (mIsNewItem) {
                // Start time is the player position if it is positive, else restorePositionUs if
                // positive, else 0. The duration is 4 × 1,000,000 µs = 4 s. createTextItem uses
                // the same rule.
                long time = videoPlayer.getCurrentPosition() > 0 ? videoPlayer.getCurrentPosition()
                        : (restorePositionUs > 0 ? restorePositionUs : 0);
                textItem.startTime = time;
                textItem.cutStartTime = 0;
                textItem.setDuration(4 * TimeUnit.SECONDS.toMicros(1));
            }
            appSettings.post(new EnabledHolder(true));
            // Posted sticky so subscribers that register later still receive the item's index.
            EventBusUtils.getInstance().postSticky(
                    new ItemIndexHolder(itemManager.indexOf(textItem), textItem, false, hasSavedState));
        }
        mView.refresh();

        return true;
    }

    /**
     * Discard path; it always returns true. A new item is removed outright. An existing one is
     * rolled back to its last snapshot, relaid out, and then removed if it lacks custom text.
     */
    public boolean closeTextEditor() {
        if (mEditText != null) {
            mEditText.clearFocus();
        }

        clearEditTextFocus();

        TextItem textItem = itemManager.getSelectedTextItem();

        appSettings.post(new EnabledHolder(false));

        if (mIsNewItem) {
            removeItem(textItem);
        } else {
            if (ItemTypeUtils.isTextItem(textItem)) {
                textItem.restoreState();
                textItem.rebuildLayout();
            }
            applyTextItemState();
        }

        mView.removeFragment(VideoTextFragment.class);
        return true;
    }

    /**
     * Returns min(layout height, bounds bottom) minus index, truncated to int, and 0 with no
     * selection. For example, height 300, bottom 250.7 and index 100 give 150.
     */
    public int isInvalidIndex(int index) {
        TextItem item = itemManager.getSelectedTextItem();
        if (item == null) {
            return 0;
        }

        float bottom = item.getBounds().bottom;
        return (int) (Math.min(item.getLayoutHeight(), bottom) - index);
    }

    /**
     * Removes the selected item and returns false when ItemTypeUtils.hasCustomText rejects it.
     * Otherwise it sets the renderer flag back on, reversing setRendererFlag(false) from onCreate.
     */
    public boolean applyTextItemState() {
        BorderItem textItem = itemManager.getSelectedTextItem();
        boolean applied = true;
        if (!ItemTypeUtils.hasCustomText(textItem)) {
            removeItem(textItem);
            applied = false;
        } else {
            textItem.setRendererFlag(true);
        }

        if (mView != null) {
            mView.refresh();
        }
        return applied;
    }

    /**
     * The fragment is removed before the item. An out-of-range or null item only triggers a
     * refresh.
     */
    public void removeTextItemAt(final int position) {
        mView.removeFragment(VideoTextFragment.class);

        final BaseItem item = itemManager.getItemAt(position);
        removeItem(item);
    }

    /**
     * Shared teardown of text input, used by commit, discard, destroy and the IME Done action. It
     * unhooks the watcher so nothing more reaches the item, then hides the keyboard.
     */
    public void clearEditTextFocus() {
        mEditText.clearFocus();
        mEditText.removeTextChangedListener(textWatcher);
        KeyboardUtil.hideKeyboard(mEditText);

        if (mView != null) {
            mView.refresh();
        }
    }

    /**
     * Returns 0 when no text item is selected, the same value as the first item's index.
     */
    public int getSelectedItemIndex() {
        TextItem textItem = itemManager.getSelectedTextItem();
        if (textItem != null) {
            return itemManager.indexOf(textItem);
        }
        return 0;
    }

    /**
     * Returns false so the IME's default Done handling still runs after focus is cleared.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (mEditText != null && mEditText.equals(v)) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    clearEditTextFocus();
                    break;
            }
        }

        return false;
    }

    /**
     * Always returns false, so key events are never consumed here.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        TextItem textItem = itemManager.getSelectedTextItem();
        if (!ItemTypeUtils.isTextItem(textItem) || mView == null) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL
                || keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.equals(textItem.getText(), TextItem.getSeparator())) {
            }
        }
        return false;
    }

    /**
     * Treats the right compound drawable as a clear button. The hit box is the rightmost
     * drawableWidth pixels, vertically centred. For a 600×100 view and a 40×40 drawable, x must be
     * in (560,600) and y in (30,70). A press inside shows level 1. Release resets level 0 and
     * clears the text if it is also inside and the finger has not moved too far. It returns false
     * so the EditText still handles the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mEditRestDrawable == null) {
            AppLogger.logError("VideoTextPresenter", "mEditRestDrawable == null");
            return false;
        }

        int editRestWidth = v.getWidth();
        int editRestHeight = v.getHeight();
        int drawableWidth = mEditRestDrawable.getIntrinsicWidth();
        int drawableHeight = mEditRestDrawable.getIntrinsicHeight();
        // The drawable's top edge when centred in the view's height.
        int drawableX = editRestHeight / 2 - drawableHeight / 2;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                float upX = event.getX();
                float upY = event.getY();
                if (mEditRestDrawable.getLevel() != 0) {
                    mEditRestDrawable.setLevel(0);
                }

                // Moving further right or down than the drawable's size cancels the clear.
                if ((upX - mDownX > drawableWidth)
                        || (upY - mDownY > drawableHeight)) {
                    break;
                }

                if (upX > editRestWidth - drawableWidth
                        && upX < editRestWidth
                        && upY > drawableX
                        && upY < drawableX + drawableHeight) {
                    // Clearing fires the TextWatcher, which then puts the separator placeholder
                    // into the item through updateTextState.
                    mEditText.getText().clear();
                }
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                mDownX = event.getX();
                mDownY = event.getY();
                if ((mDownX > editRestWidth - drawableWidth)
                        && mDownX < editRestWidth
                        && mDownY > drawableX
                        && mDownY < drawableX + drawableHeight) {
                    if (mEditRestDrawable.getLevel() != 1) {
                        mEditRestDrawable.setLevel(1);
                    }
                }
            }
            break;
        }
        return false;
    }

    /**
     * Copies the clipboard's text colours, font, shadow and border colours into the selected item
     * and stores the colour tag, with a default tag when it is empty. It then clears the clipboard
     * even when no item is selected.
     */
    public void applyTextStyle() {
        String colorTag = mTextStyleClipboard.getColorTag();
        Preferences.setTextColorTag(mContext,
                TextUtils.isEmpty(colorTag) ? "com.jalralin.instashot.color.0" : colorTag);
        TextItem textItem = itemManager.getSelectedTextItem();
        if (textItem != null) {
            TextStyle textStyle = textItem.getTextProperties();
            textStyle.setTextColor(mTextStyleClipboard.getTextColors());
            textStyle.setFontName(mTextStyleClipboard.getFontName());
            textStyle.setShadowColor(mTextStyleClipboard.getShadowColor());
            textStyle.setBorderColor(mTextStyleClipboard.getBorderColor());

            mView.refresh();
        }
        mTextStyleClipboard.clear();
    }

    /**
     * Tolerates null; the view refreshes either way.
     */
    private void removeItem(BaseItem item) {
        if (item != null) {
            itemManager.removeItem(item);
        }
        mView.refresh();
    }

    /**
     * Order matters here. It restores and seeks to the saved index, decides new versus existing,
     * and pauses playback. It then either returns to the saved position or clears the clipboard,
     * binds the item via showTextItem, and finally snapshots and styles it.
     */
    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);

        if (savedInstanceState != null) {
            mSelectedTextIndex = savedInstanceState.getInt("Key.Selected.Text.Index", -1);
            seekToItem(mSelectedTextIndex);
        }

        // With no saved index, the item to edit is treated as new and any current selection is
        // dropped.
        if (mSelectedTextIndex == -1) {
            mIsNewItem = true;
        }
        if (mIsNewItem) {
            itemManager.clearSelection();
        }

        mView.setFullScreen(true);
        itemManager.refresh();
        videoPlayer.pause();

        if (hasSavedState) {
            updateTimeline(restorePositionUs, true, true);
        } else {
            mTextStyleClipboard.clear();
        }
        // Only menu index 0 requests the soft keyboard. The same index is handed to setTextSpacing
        // later.
        int menuIndex = savedInstanceState != null ? savedInstanceState.getInt("Key.Selected.Text.Menu.Index", 0) : 0;
        showTextItem(menuIndex == 0);
        itemManager.setEditable(true);

        TextItem textItem = itemManager.getSelectedTextItem();
        // The app-settings text properties are copied after the item's own, so they are applied
        // second.
        mTextStyleClipboard.copyFrom(textItem.getTextProperties());
        mTextStyleClipboard.copyFrom(AppSettings.getTextProperty(mContext));

        // A snapshot is taken only on a fresh start, not when restoring saved state.
        if (!hasSavedState && ItemTypeUtils.isTextItem(textItem)) {
            textItem.saveState();
        }

        boolean customText = ItemTypeUtils.hasCustomText(textItem);
        // Rendering is turned off while editing; applyTextItemState turns it back on.
        textItem.setRendererFlag(false);

        mView.setTextBold(customText);
        mView.setTextItalic(customText);
        mView.setTextShadow(customText);
        mView.setTextEnabled(customText);

        mView.refresh();

        int finalMenuIndex = menuIndex;
        // Posted to the main handler so it runs on a later pass of the message loop, after this
        // setup finishes.
        mainHandler.post(() -> mView.setTextSpacing(finalMenuIndex));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mPreviousItemIndex", mPreviousItemIndex);
    }

    /**
     * Prefers the item at mPreviousItemIndex. If that is not a text item, createTextItem reuses
     * the saved selected index or builds a new one. It then selects the item, records its index
     * and binds the EditText.
     */
    public void showTextItem(boolean isShowSoftInput) {
        TextItem textItem = (TextItem) itemManager.getItemAt(mPreviousItemIndex);
        if (!ItemTypeUtils.isTextItem(textItem)) {
            textItem = createTextItem(mContext);
        }

        itemManager.setSelectedItem(textItem);

        AnimationFreeTrailHelper.getInstance().setAnimation(textItem.getAnimation());
        mPreviousItemIndex = itemManager.indexOf(textItem);

        if (!ItemTypeUtils.isTextItem(textItem) || mView == null) {
            return;
        }

        EditText editText = mEditText;
        if (editText == null) {
            return;
        }

        // remove textWatcher
        editText.removeTextChangedListener(textWatcher);

        // display item text
        String text = textItem.getText();
        // The watcher was removed just above, so this setText does not write back into the item.
        // The separator placeholder appears as empty text, with the separator as the hint.
        editText.setText(TextUtils.equals(text, TextItem.getSeparator()) ? "" : text);
        editText.setHint(TextItem.getSeparator());
        editText.setTypeface(ViewUtils.getRobotoMediumTypeface(mContext));

        // request focus
        editText.setSelection(editText.length());
        // Focus and keyboard are requested only when asked. The keyboard is shown in a post so it
        // runs after focus is processed.
        if (isShowSoftInput) {
            editText.requestFocus();
            editText.post(() -> KeyboardUtil.showKeyboard(editText));
        }

        // add OnTouchListener to EditText
        mEditRestDrawable = (LevelListDrawable) editText.getCompoundDrawables()[2];
        // Index 2 of getCompoundDrawables is the right drawable; the clear-button logic in onTouch
        // depends on it.
        editText.setOnTouchListener(this);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(textWatcher);

        // Other items cannot be selected while editing; processDestroy makes them selectable
        // again.
        itemManager.setEditMode(true);
        itemManager.setSelectable(false);

        mView.setTextItem(textItem);
        mView.setTextLayout(ItemTypeUtils.hasCustomText(textItem) ? 1 : 0, textItem.getAlignment());
        mView.refresh();
    }

    /**
     * Ignored for a null alignment, a missing EditText, or an item without custom text. The
     * EditText's current line count goes into the layout slot.
     */
    public void setTextAlignment(Layout.Alignment align) {
        if (align == null || mEditText == null) {
            return;
        }

        TextItem textItem = itemManager.getSelectedTextItem();
        if (!ItemTypeUtils.hasCustomText(textItem)) {
            return;
        }

        textItem.setAlignment(align);
        // make sure display text align
        mView.setTextLayout(mEditText.getLineCount(), align);
        mView.refresh();
    }

    /**
     * SharedPreferences.apply writes asynchronously.
     */
    private void saveTextPreferences(TextItem textItem) {
        Preferences.getSharedPreferences(mContext).edit()
                .putInt("KEY_TEXT_COLOR", textItem.getTextColor())
                .putString("KEY_TEXT_ALIGNMENT", textItem.getAlignment().toString())
                .putString("KEY_TEXT_FONT", textItem.getFontName())
                .apply();
    }

    /**
     * Reuses the item at mSelectedTextIndex only when it is an existing TextItem. Otherwise it
     * builds a new item sized to the render area, with the separator as its text and a 4-second
     * span at the playhead, then adds and selects it.
     */
    private TextItem createTextItem(Context context) {
        TextItem textItem = null;
        BaseItem existedItem = null;
        if (!mIsNewItem && mSelectedTextIndex != -1) {
            existedItem = itemManager.getItemAt(mSelectedTextIndex);
        }
        if (existedItem instanceof TextItem) {
            textItem = (TextItem) existedItem;
        }
        if (textItem == null) {
            ImageSize imageSize = getRenderSize();
            textItem = new TextItem(context);
            textItem.setText(TextItem.getSeparator());
            textItem.setFlipHorizontal(true);
            textItem.setLayoutWidth(imageSize.getWidth());
            textItem.setLayoutHeight(imageSize.getHeight());
            textItem.setBorderType(editorParams.getBorderType());
            textItem.initFromProperties();
            long time = videoPlayer.getCurrentPosition() > 0 ? videoPlayer.getCurrentPosition()
                    : (restorePositionUs > 0 ? restorePositionUs : 0);
            textItem.startTime = time;
            textItem.cutStartTime = 0;
            textItem.setDuration(4 * TimeUnit.SECONDS.toMicros(1));
            mView.setTimestamp(videoPlayer.getCurrentPosition());
            // Added together with the effect manager's total duration.
            itemManager.addItem(textItem, effectManager.getTotalDuration());
            itemManager.setSelectedItem(textItem);
        }
        return textItem;
    }

    private boolean isInvalidRenderSize(Rect bounds) {
        return bounds.width() <= 0 || bounds.height() <= 0;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Same key as onSaveInstanceState, with -1 when it is absent.
        mPreviousItemIndex = savedInstanceState.getInt("mPreviousItemIndex", -1);
    }

    @Override
    public String getTag() {
        return "VideoTextPresenter";
    }

    /**
     * Empty text sets the separator placeholder and the flip flag. Non-empty text is kept. Shadow
     * follows isEnabled, which afterTextChanged always passes as true.
     */
    public void updateTextState(boolean isEnabled, boolean isEmpty) {
        TextItem textItem = itemManager.getSelectedTextItem();
        if (!ItemTypeUtils.isTextItem(textItem) || mView == null) {
            return;
        }
        final boolean isClearText = isEmpty;
        textItem.setFlipHorizontal(isEmpty);
        textItem.setShadowEnabled(isEnabled);
        textItem.setText(isClearText ? TextItem.getSeparator() : textItem.getText());
        textItem.setTextColor(isClearText && textItem.getTextColor() == -1 ? -1 : textItem.getTextColor());
        textItem.rebuildLayout();
        mView.refresh();
    }

    @Override
    public void onRectChanged(int state, int fromType, int fromIndex, int toIndex) {
        super.onRectChanged(state, fromType, fromIndex, toIndex);
        // Only state 3 pauses playback; every other state is handled by the superclass alone.
        if (state == 3 && videoPlayer != null) {
            videoPlayer.pause();
        }
    }
}
