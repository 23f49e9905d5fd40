/*
 * Edits a text item's opacity, letter spacing and line spacing multiplier through playbackHelper,
 * mapping each stored value to and from a control position. Opacity is stored on a 0–255 alpha
 * scale and shown as a percent shifted down by 10. Letter spacing moves in steps of 0.05, and the
 * line multiplier in steps of 0.1 starting from 0.6. Each setter writes the style, rebuilds the
 * layout for spacing changes and refreshes the view; alignment changes apply only to items with
 * custom text.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;

import androidx.annotation.NonNull;

import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.mvp.view.TextEditView;
import com.jalralin.bitmap.text.ObservableTextStyle;

import java.beans.PropertyChangeEvent;

public class ImageTextOpacityPresenter extends BaseTextStylePresenter<TextEditView> {

    private static final String TAG = "ImageTextOpacityPresenter";
    
    public ImageTextOpacityPresenter(@NonNull TextEditView view) {
        super(view);
    }

    @Override
    public void processResume() {
        super.processResume();
        // Resume restores only the opacity control; onCreate also sets the spacing and alignment
        // controls.
        int progress = alphaToProgress(getOpacity());
        view.setTextSize(progress);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(intent, savedInstanceState, persistentState);

        ObservableTextStyle mTypefaceInfo = playbackHelper;
        // Without a style, none of the controls are set.
        if (mTypefaceInfo == null)  {
            return;
        }
        int progress = alphaToProgress(mTypefaceInfo.getOpacity());
        view.setTextSize(progress);
        view.setTextColor(alphaToIndex(mTypefaceInfo.getLetterSpacing()));

        view.setAlignment(opacityToIndex(mTypefaceInfo.getLineMult()));
        view.setTextAlignment(currentTextItem.getLineCount(), currentTextItem.getAlignment());
    }

    public int getOpacity() {
        return playbackHelper.getOpacity();
    }

    public int alphaToProgress(int progress) {
        // Uses integer math: alpha 255 gives 25500 / 255 - 10 = 90, and alpha 128 gives 50 - 10 =
        // 40.
        return (progress * 100) / 255 - 10;
    }

    public int progressToAlpha(int opacity) {
        // The inverse of alphaToProgress, also with integer truncation: 90 gives 100 * 255 / 100 =
        // 255, while 40 gives 127, one below the 128 it came from.
        return (opacity + 10) * 255 / 100;
    }

    private float indexToAlpha(int index) {
        return index * 0.05f;
    }

    private float indexToOpacity(int index) {
        // Index 0 maps to 0.6 and each step adds 0.1, so index 4 gives 1.0.
        return 0.6f + index * 0.1f;
    }

    private int opacityToIndex(float opacity) {
        // Rounds to the nearest index, so a float result just below a whole number maps to that
        // index.
        return Math.round((opacity - 0.6f) / 0.1f);
    }

    private int alphaToIndex(float alpha) {
        // Truncates toward zero, whereas opacityToIndex rounds, so here a quotient just under a
        // whole number falls to the index below.
        return (int) (alpha / 0.05f);
    }

    public void setAlphaProgress(int progress) {
        playbackHelper.setOpacity(progressToAlpha(progress));
        view.refresh();
    }

    public void setAlphaIndex(int index) {
        playbackHelper.setLetterSpacing(indexToAlpha(index));
        // rebuildLayout runs after the style change and before view.refresh(), here and in
        // setOpacityIndex; setAlphaProgress only refreshes.
        currentTextItem.rebuildLayout();
        view.refresh();
    }

    public void setOpacityIndex(int index) {
        playbackHelper.setLineMult(indexToOpacity(index));
        currentTextItem.rebuildLayout();
        view.refresh();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.onTextPropertyChanged(evt);
    }

    public void setTextAlignment(Layout.Alignment alignment) {
        if (alignment == null) {
            return;
        }
        final TextItem textItem = currentTextItem;
        // Items without custom text keep their alignment, and the view is not refreshed.
        if (!ItemTypeUtils.hasCustomText(textItem)) {
            return;
        }

        textItem.setAlignment(alignment);
        view.setTextAlignment(currentTextItem.getLineCount(), alignment);
        view.refresh();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
