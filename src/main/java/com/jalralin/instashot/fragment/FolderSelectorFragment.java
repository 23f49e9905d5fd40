/*
 * Folder browser for the save location: this view draws it and FolderSelectorPresenter drives it.
 * Taps on a row, the parent button and the choose button go to the presenter, which calls back
 * showFiles and showPath to redraw and showTitle with the chosen path. showTitle writes that path
 * to Preferences and then passes it to the registered OnFolderSelectedListener. Cancel removes the
 * fragment without touching the saved path.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.core.contract.FolderSelectorView;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.presenter.FolderSelectorPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Picks the folder videos are saved in. It opens on the current save folder; a tap on a folder
 * opens it, the back arrow goes up, and "use this folder" keeps the folder shown as the save
 * folder (when it can be written) and closes the picker.
 */
public class FolderSelectorFragment extends CommonMvpFragment<FolderSelectorView, FolderSelectorPresenter>
        implements FolderSelectorView {

    /**
     * Told of the newly chosen save folder; the screen that opened the picker implements it.
     */
    public interface OnFolderSelectedListener {
        void onFolderSelected(String path);
    }

    private TextView pathView;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_folder_selector_layout;
    }

    @Override
    protected FolderSelectorPresenter onCreatePresenter(@NonNull FolderSelectorView view) {
        return new FolderSelectorPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        pathView = view.findViewById(R.id.folder_path_text);
        listView = view.findViewById(R.id.folder_list_view);
        // The adapter holds folder names only, so a row's position equals the index in the list
        // showFiles last got, and that index is what openFolderAt receives.
        adapter = new ArrayAdapter<>(view.getContext(), R.layout.folder_item_layout, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) -> mPresenter.openFolderAt(position));
        view.findViewById(R.id.folder_parent_btn).setOnClickListener(v -> mPresenter.navigateToParent());
        view.findViewById(R.id.folder_choose_btn).setOnClickListener(v -> mPresenter.chooseFolder());
        view.findViewById(R.id.folder_cancel_btn).setOnClickListener(v -> removeFragment(FolderSelectorFragment.class));
        // Setup comes before super.onViewCreated, so pathView, listView and the adapter are ready
        // for any show call the presenter makes while it runs.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showFiles(List<File> folders) {
        // A null list leaves the list view empty instead of failing.
        adapter.clear();
        if (folders != null) {
            for (File folder : folders) {
                adapter.add(folder.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showPath(String path) {
        pathView.setText(path);
    }

    @Override
    public void showTitle(String path) {
        // The path is saved before the listener is told, so a listener that reads Preferences
        // already sees it.
        Preferences.setSavePath(mContext, path);
        // Without a registered listener the path is only saved.
        OnFolderSelectedListener listener = getRegisterListener(OnFolderSelectedListener.class);
        if (listener != null) {
            listener.onFolderSelected(path);
        }
    }

    @Override
    public void showProgressValue(float value) {
        // value is in dp: 12 on a screen of density 2.0 gives 24 px, and the cast drops any
        // fraction. Only the bottom padding changes.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
        listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), padding);
    }
}
