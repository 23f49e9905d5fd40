/*
 * Backs a screen for managing stored image materials. The shared StorageMaterial instance holds
 * the material paths and the selection, and this presenter listens to it. On saves, additions and
 * list changes, it turns path lists into ImageFile entries, each marked selected when
 * StorageMaterial reports that path as selected. After a rebuild, and on every selection callback,
 * the view's refreshing state is set from whether anything is selected. The selection is stored as
 * JSON in preferences on save, and read back and then cleared on restore. Thumbnails come from a
 * FetcherWrapper that follows pause and resume.
 */
package com.jalralin.mvp.commonpresenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract.ImageSelectView;
import com.jalralin.workspace.converter.UriTypeConverter;
import com.jalralin.workspace.material.MaterialListener;
import com.jalralin.workspace.material.StorageMaterial;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class MaterialManagePresenter extends BasePresenter<ImageSelectView>
       implements MaterialListener {

    /**
     * Built in the constructor; here it serialises only the list of selected paths.
     */
    private Gson gson;
    private FetcherWrapper imageFetcher;
    private StorageMaterial selectionManager;

    public MaterialManagePresenter(@NonNull ImageSelectView view) {
        super(view);
        imageFetcher = new FetcherWrapper(mContext);
        selectionManager = StorageMaterial.getInstance(mContext);
        // Paired with removeListener in processDestroy.
        selectionManager.addListener(this);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Uri.class, new UriTypeConverter());
        // Final, transient and static fields are skipped during serialisation, and Uri values go
        // through UriTypeConverter.
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        gson = gsonBuilder.create();

    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        imageFetcher.clearMediaThumbnail();
        selectionManager.clearSelection();
        selectionManager.removeListener(this);
    }

    @Override
    public void processPause() {
        super.processPause();
        // While paused, thumbnail tasks are told to exit early and the cache is flushed;
        // processResume lets tasks run again.
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();

    }

    @Override
    public void processResume() {
        super.processResume();
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    public String getTag() {
        return "MaterialManagePresenter";
    }

    /**
     * Removes every selected path from the materials, then switches the view out of its empty
     * state.
     */
    public void applySelection() {
        List<String> selectedPaths = selectionManager.getSelectedPaths();
        selectionManager.removeMaterials(selectedPaths);
        mView.setEmptyState(false);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extras) {
        super.onCreate(intent, savedInstanceState, extras);
        selectionManager.reloadMaterials();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogger.logError("MaterialManagePresenter", "onSaveInstanceState");
        try {
            // Nothing is written when the selection is empty, so any JSON already stored in
            // preferences stays as it is.
            if (selectionManager.hasSelection()) {
                List<String> sel = selectionManager.getSelectedPaths();
                // TypeToken keeps the generic List<String> type for Gson; for example, two
                // selected paths become a JSON array of two strings.
                String json = gson.toJson(sel, new TypeToken<List<String>>() {}.getType());
                Preferences.setMaterialSelectionJson(mContext, json);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        AppLogger.logError("MaterialManagePresenter", "onRestoreInstanceState");
        try {
            String json = Preferences.getMaterialSelectionJson(mContext);
            // Empty or absent JSON leaves the current selection untouched.
            if (!TextUtils.isEmpty(json)) {

                List<String> sel = gson.fromJson(json, new TypeToken<List<String>>() {}.getType());
                selectionManager.resetSelect(sel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // clear record
            Preferences.setMaterialSelectionJson(mContext, null);
        }
    }

    /**
     * When checked, marks every file in the list and syncs the manager's selection to it;
     * otherwise it unmarks them and clears the whole selection.
     */
    public void setSelectionState(boolean checked, List<ImageFile> fileList) {
        if (checked) {
            selectAll(fileList);
            selectionManager.syncSelection(fileList);
        } else {
            deselectAll(fileList);
            selectionManager.clearSelection();
        }
    }

    /**
     * Only files whose state changes are touched, and the view is given the loop index of each
     * one.
     */
    private void selectAll(List<ImageFile> fileList) {
        for (int i = 0; i < fileList.size(); i++) {
            MediaFile file = fileList.get(i);
            if (!file.isSelected()) {
                file.setSelected(true);
                mView.setSelectedCount(i);
            }
        }
    }

    private void deselectAll(List<ImageFile> fileList) {
        for (int i = 0; i < fileList.size(); i++) {
            MediaFile file = fileList.get(i);
            if (file.isSelected()) {
                file.setSelected(false);
                mView.setSelectedCount(i);
            }
        }
    }

    /**
     * Out-of-range positions are ignored; otherwise the file's path goes to selectMaterial, and
     * the empty state is set from isSelectedCount with the list size.
     */
    public void removeItemAt(List<ImageFile> fileList, int position) {
        if (position > fileList.size() - 1 || position < 0) {
            return;
        }

        MediaFile mediaFile = fileList.get(position);
        selectionManager.selectMaterial(fileList, mediaFile.getPath());
        mView.setEmptyState(selectionManager.isSelectedCount(fileList.size()));
    }

    public void loadImage(MediaFile imageFile, ImageView imageView, int law, int textColor) {
        imageFetcher.loadThumbnail(imageFile, imageView, law, textColor);
    }

    @Override
    public void onMaterialsSaved(List<String> totalPaths) {
        refreshImages(totalPaths);
    }

    @Override
    public void onItemAdded(List<String> totalPaths, String itemPath) {
        refreshImages(totalPaths);
    }

    @Override
    public void onListsChanged(List<String> removedPaths, List<String> selectedPaths) {
        // The list is rebuilt from the removedPaths argument, not from selectedPaths.
        refreshImages(removedPaths);
    }

    @Override
    public void onItemDeselected(String path, int position) {
        mView.setSelectedCount(position);
        mView.setRefreshing(selectionManager.hasSelection());
    }

    @Override
    public void onItemSelected(String path, int position) {
        mView.setSelectedCount(position);
        mView.setRefreshing(selectionManager.hasSelection());
    }

    @Override
    public void onSelectionCleared() {
        mView.setRefreshing(selectionManager.hasSelection());
    }

    @Override
    public void onSelectionChanged() {
        mView.setRefreshing(selectionManager.hasSelection());
    }

    public void onFilesLoaded(List<ImageFile> files) {
        mView.hideEmptyView();
    }


    private void refreshImages(List<String> paths) {
        mView.showImages(buildImageFiles(paths));
        mView.setRefreshing(selectionManager.hasSelection());
    }

    private List<ImageFile> buildImageFiles(List<String> paths) {
        List<ImageFile> list = new ArrayList<>();
        for (String path : paths) {
            ImageFile image = new ImageFile();
            image.setPath(path);
            // Only a generic image MIME prefix is set; the files themselves are not probed.
            image.setMimeType("image/");
            image.setSelected(selectionManager.isSelected(path));
            list.add(image);
        }
        return list;
    }
}
