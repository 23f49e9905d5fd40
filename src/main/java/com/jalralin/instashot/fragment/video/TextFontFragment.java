package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.event.StringPair;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.fragment.StoreFontListFragment;
import com.jalralin.mvp.presenter.VideoTextFontPresenter;
import com.jalralin.mvp.view.MaterialView2;
import com.jalralin.utils.EventBusUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The font tab: one row per font (the imported ones and those of the store); a tap puts the font
 * on the text. "Import font" opens the font list (StoreFontListFragment), which downloads the
 * store's fonts and opens ImportFontFragment; the font imported there (a sticky StringPair) is put
 * on the text.
 */
public class TextFontFragment extends TextStyleTabFragment<MaterialView2, VideoTextFontPresenter>
        implements MaterialView2 {

    private final List<TextView> rows = new ArrayList<>();
    private int listType;

    @Override
    protected VideoTextFontPresenter onCreatePresenter(@NonNull MaterialView2 view) {
        return new VideoTextFontPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetView.setText(R.string.import_font);
    }

    @Override
    public void onClick(View v) {
        if (v == resetView) {
            EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(StoreFontListFragment.class, null, true, true));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StringPair font) {
        EventBus.getDefault().removeStickyEvent(font);
        if (mPresenter != null) {
            mPresenter.replaceFont(font.first, font.second);
        }
    }

    @Override
    public void refreshMaterials() {
        refresh();
    }

    @Override
    public void showMaterials(List<StoreElement> itemList) {
        setElements(itemList);
    }

    @Override
    public void setMaterialIndex(int index) {
        setSelectedPosition(index);
    }

    @Override
    public void removeMedia(int index) {
        removeMaterial(index);
    }

    @Override
    public int getMaterialCount() {
        return rows.size();
    }

    /**
     * Which list is shown: 0 the imported fonts, 1 all fonts.
     */
    @Override
    public void setBlurLevel(int type) {
        listType = type;
    }

    @Override
    public void setElements(List<StoreElement> elements) {
        listLayout.removeAllViews();
        rows.clear();
        for (int i = 0; i < elements.size(); i++) {
            final int index = i;
            StoreElement element = elements.get(i);
            String name = element.getFontElement() != null ? element.getFontElement().fontName : element.name;
            rows.add(addRow(name, 0, v -> mPresenter.selectFont(index)));
        }
    }

    @Override
    public void setSelectedPosition(int index) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setSelected(i == index);
        }
    }

    /**
     * Brings the row at index into view; an index outside the list is ignored.
     */
    @Override
    public void removeMaterial(int index) {
        if (index >= 0 && index < rows.size()) {
            rows.get(index).requestRectangleOnScreen(new android.graphics.Rect(0, 0,
                    rows.get(index).getWidth(), rows.get(index).getHeight()));
        }
    }
}
