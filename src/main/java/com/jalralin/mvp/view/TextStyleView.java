/*
 * For VideoTextPresenter: enable, bold, italic, shadow and spacing settings, hiding, resetting and
 * refreshing the style, a layout call pairing an int visibility with a Layout.Alignment, and a
 * TextItem to work on.
 */
package com.jalralin.mvp.view;

import android.text.Layout;

import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.mvp.presenter.VideoTextPresenter;

public interface TextStyleView extends BaseFragmentView<VideoTextPresenter> {
    void setTextEnabled(boolean visible);

    void refreshTextStyle();

    void setTextBold(boolean bold);

    void setTextItalic(boolean italic);

    void setTextShadow(boolean enable);

    void setTextSpacing(int spacing);

    void hideTextPanel();

    void resetText();

    void setTextLayout(int visibility, Layout.Alignment align);

    void setTextItem(TextItem item);
}
