package com.jalralin.instashot.store.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.instashot.fragment.ImportFontFragment;
import com.jalralin.instashot.fragment.common.CommonFragment;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.EventBusUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The fonts of the store and the imported ones, with the way to import another (ImportFontFragment,
 * which closes this list once a font is imported). A store font's row downloads it; the font tab
 * then puts it on the text.
 */
public class StoreFontListFragment extends CommonFragment implements View.OnClickListener {

    /** Dark text that reads on the white page. */
    private static final int FONT_ROW_COLOR = 0xFF212121;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_import_font_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_font_back).setOnClickListener(this);
        LinearLayout list = view.findViewById(R.id.font_file_list);
        TextView importRow = new TextView(mContext);
        importRow.setText(R.string.import_font);
        importRow.setTextColor(FONT_ROW_COLOR);
        importRow.setOnClickListener(this);
        list.addView(importRow);
        for (StoreElement font : OnlineStoreClient.getInstance().getElements(3)) {
            TextView row = new TextView(mContext);
            String name = font.getFontElement() != null ? font.getFontElement().fontName : font.name;
            row.setText(name);
            row.setTextColor(FONT_ROW_COLOR);
            row.setOnClickListener(v -> OnlineStoreClient.getInstance().download(font));
            list.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_font_back) {
            removeFragment(StoreFontListFragment.class);
        } else {
            EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(ImportFontFragment.class, null, true, true));
        }
    }
}
