/*
 * View contract for LocalFontPresenter, which pushes font names and font file entries to the
 * screen.
 */
package com.jalralin.mvp.contract;

import com.jalralin.mvp.commonpresenter.LocalFontPresenter;
import com.zenvafen.filepicker.entity.FontFile;

import java.util.List;

public interface FontView extends BaseFragmentView<LocalFontPresenter> {
    void showFontNames(List<String> dirs);
    void showFontFiles(List<FontFile> files);
}
