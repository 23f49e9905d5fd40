/*
 * Lets the user browse writable folders and pick one as a destination. onCreate must run first: it
 * opens the default save path, or the external storage root when that path does not exist, shows
 * its subfolders and sets currentFolder. openFolderAt and navigateToParent then move currentFolder
 * down and up, and each relists folderList and refreshes the view through updateFolderView.
 * chooseFolder accepts currentFolder only when it has more than 10 MB free and a probe file can be
 * created in it; it then shows the path as the title and closes the selector fragment.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AnalyticsTracker;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.instashot.fragment.FolderSelectorFragment;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.core.contract.FolderSelectorView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.SaveUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class FolderSelectorPresenter extends BasePresenter<FolderSelectorView> {
    /**
     * Subfolders currently shown. openFolderAt indexes into this list, so it must match what the
     * view displays; it is null while the listed folder is the root.
     */
    private List<File> folderList;
    /**
     * Folder being browsed; null until onCreate sets it, and chooseFolder dereferences it without
     * a check.
     */
    private File currentFolder;
    /**
     * Compares names ignoring case, so "apps" sorts before "Music" instead of every upper-case
     * name coming first.
     */
    private Comparator<File> fileNameComparator = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    };

    public FolderSelectorPresenter(@NonNull FolderSelectorView folderSelectorView) {
        super(folderSelectorView);
    }

    /**
     * Can return an empty string when the default path is missing and storage is unmounted or
     * unreadable.
     */
    private String getDefaultFolderPath() {
        String defaultPath = SaveUtils.getDefaultSavePath(context);
        return FileUtils.fileExists(defaultPath) ? defaultPath : getExternalStoragePath();
    }

    private String getExternalStoragePath() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state shows a toast and
        // yields an empty path.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            Toast.makeText(context, R.string.sd_card_not_mounted_hint, Toast.LENGTH_SHORT).show();
            return "";
        }
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void chooseFolder() {
        boolean canWrite;
        boolean created = false;
        // Writability is probed by creating and then deleting this file. A file of that name that
        // was already there is the user's and stays.
        File testFile = new File(currentFolder.getAbsolutePath(), "test.xml");
        // More than 10 MB must be free
        if (StorageUtils.getAvailableBytes(currentFolder.getAbsolutePath()) > 10485760L) {
            try {
                created = testFile.createNewFile();
                // A false return from createNewFile still counts as writable, because nothing was
                // thrown; the file simply existed already.
                canWrite = true;
            } catch (Exception e) {
                // Removes any partial file left behind by a failed create.
                if (testFile.exists()) {
                    testFile.delete();
                }
                e.printStackTrace();
                canWrite = false;
            }
        } else {
            // A folder with 10 MB or less free is refused before any write is tried.
            AppUtils.showToast(context, context.getResources().getString(R.string.sd_card_full_tip));
            return;
        }

        if (canWrite) {
            // Deletes the probe only when this call created it.
            if (created) {
                FileUtils.deleteFile(testFile.getAbsolutePath());
            }
            view.showTitle(currentFolder.getAbsolutePath());
            ((FolderSelectorView) view).removeFragment(FolderSelectorFragment.class);
        } else {
            AppUtils.showToast(context, context.getResources().getString(R.string.folder_cannot_write));
            AnalyticsTracker.sendAltEvent(context, "FolderSelectorPresenter", "ChooseFolder", "Failed");
        }
    }

    /**
     * At the filesystem root getParentFile is null, so nothing happens.
     */
    public void navigateToParent() {
        File folder = currentFolder;
        if (folder != null && folder.getParentFile() != null && currentFolder.getParentFile().isDirectory()) {
            currentFolder = currentFolder.getParentFile();
            // The folder or one of its entries must be writable
            if (!currentFolder.canWrite() && !hasWritableChild(currentFolder)) {
                return;
            }
            folderList = listSubfolders(currentFolder.getAbsolutePath());
            updateFolderView(folderList, currentFolder);
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
        // A screen with density 1.0 that is 800 pixels wide and 1280 or 1184 high gets a progress
        // value of 30 before the list is shown.
        double density = context.getResources().getDisplayMetrics().density;
        double heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        if (density == 1.0d) {
            if ((heightPixels == 1280.0d || heightPixels == 1184.0d) && context.getResources().getDisplayMetrics().widthPixels == 800)
                view.showProgressValue(30f);
        }

        String defaultFolderPath = getDefaultFolderPath();
        folderList = listSubfolders(defaultFolderPath);
        ((FolderSelectorView) view).showFiles(folderList);
        view.showPath(defaultFolderPath);
        currentFolder = new File(defaultFolderPath);
    }

    /**
     * index is a position in the folderList last shown; a value outside it throws
     * IndexOutOfBoundsException.
     */
    public void openFolderAt(int index) {
        this.currentFolder = folderList.get(index);
        // If the entry is no longer a directory, currentFolder still moves to it, but the list and
        // the path are not refreshed.
        if (currentFolder.isDirectory()) {
            folderList = listSubfolders(currentFolder.getAbsolutePath());
            updateFolderView(folderList, currentFolder);
        }
    }

    /**
     * Returns null for the root path, and otherwise the writable, non-hidden subdirectories in
     * name order; an unlistable folder (listFiles returns null) gives an empty list.
     */
    private List<File> listSubfolders(String folderPath) {
        if (TextUtils.equals(folderPath, File.separator)) {
            return null;
        }
        File directory = new File(folderPath);
        List<File> result = new ArrayList();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Names that start with "." are hidden by convention and are skipped, along with
                // plain files and read-only folders.
                if (file.isDirectory() && file.canWrite() && !file.getName().startsWith(".")) {
                    result.add(file);
                }
            }
        }
        Collections.sort(result, fileNameComparator);
        return result;
    }

    private void updateFolderView(List<File> list, File file) {
        ((FolderSelectorView) view).showFiles(list);
        view.showPath(file.getAbsolutePath());
    }

    /**
     * True as soon as any direct entry, file or folder, is writable; false for an empty or
     * unlistable folder.
     */
    private boolean hasWritableChild(File file) {
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].canWrite()) {
                    return true;
                }
                if (i == listFiles.length) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public String getTag() {
        return "FolderSelectorPresenter";
    }
}
