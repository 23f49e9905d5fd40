package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.commonpresenter.LocalFontPresenter;
import com.jalralin.mvp.contract.FontView;
import com.zenvafen.filepicker.entity.FontFile;

import java.io.File;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Imports a font from the device: it browses the folders (from the last one, or the storage root)
 * and lists their .otf/.ttf files, then the font files the media store knows. Tapping a folder
 * opens it, tapping a font imports it; Back goes up a folder, then closes.
 */
public class ImportFontFragment extends CommonMvpFragment<FontView, LocalFontPresenter>
        implements FontView, View.OnClickListener {

    private LinearLayout pathList;
    private LinearLayout fileList;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_import_font_layout;
    }

    @Override
    protected LocalFontPresenter onCreatePresenter(@NonNull FontView view) {
        return new LocalFontPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        LinearLayout list = view.findViewById(R.id.font_file_list);
        pathList = new LinearLayout(view.getContext());
        pathList.setOrientation(LinearLayout.VERTICAL);
        fileList = new LinearLayout(view.getContext());
        fileList.setOrientation(LinearLayout.VERTICAL);
        list.addView(pathList);
        list.addView(fileList);
        view.findViewById(R.id.btn_font_back).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
        mPresenter.loadDefaultDirectory();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_font_back) {
            interceptBackPressed();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        if (!mPresenter.navigateUp()) {
            removeFragment(ImportFontFragment.class);
        }
        return true;
    }

    /**
     * The folders and font files of the open folder, as full paths.
     */
    @Override
    public void showFontNames(List<String> paths) {
        pathList.removeAllViews();
        for (final String path : paths) {
            addRow(pathList, new File(path).getName(), path);
        }
    }

    @Override
    public void showFontFiles(List<FontFile> files) {
        fileList.removeAllViews();
        for (FontFile file : files) {
            addRow(fileList, file.getName(), file.getPath());
        }
    }

    private void addRow(LinearLayout parent, String name, final String path) {
        TextView row = new TextView(parent.getContext());
        row.setText(name);
        row.setMinHeight(parent.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size));
        row.setOnClickListener(v -> mPresenter.selectPath(path));
        parent.addView(row);
    }
}
