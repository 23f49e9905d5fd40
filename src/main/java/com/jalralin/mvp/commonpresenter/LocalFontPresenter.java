/*
 * Lets the user browse storage for font files and import one into the app's saved font list.
 * selectPath either moves into a directory, listing its visible subdirectories and .otf/.ttf files
 * through the view, or, for a file that FontCache can load as a typeface, stores it as the last
 * selection and imports it. Importing adds the path to the persisted font paths once, registers it
 * with the font media cache, posts a sticky event carrying the path, and closes the import and
 * store font fragments. The current directory and last selected path survive instance-state save
 * and restore, and the font loader started in the constructor delivers its results to handleList.
 */
package com.jalralin.mvp.commonpresenter;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.event.StringPair;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.ImportFontFragment;
import com.jalralin.instashot.online.store.MediaCacheTask;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.store.fragment.StoreFontListFragment;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract.FontView;
import com.jalralin.utils.EventBusUtils;
import com.zenvafen.filepicker.callback.ListCallback;
import com.zenvafen.filepicker.entity.FontFile;

import app.media.util.LoaderInitializer;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class LocalFontPresenter extends BasePresenter<FontView> implements ListCallback<FontFile> {

    private String mLastSelectedPath;
    private String mSelectedDirectory;
    /**
     * The store client's cache task with id 3; every path newly added to the saved list is also
     * added here.
     */
    private MediaCacheTask mMediaFontCache = OnlineStoreClient.getInstance().getCacheTask(3);

    /**
     * Extensions are matched as plain, case-sensitive name suffixes, so "font.TTF" is not listed,
     * but a name ending in "ttf" without a dot is.
     */
    private final String[] FILE_FILTER = {"otf", "ttf"};

    /**
     * Case-insensitive order used for both directory names and font file names; for example,
     * "arial.ttf" sorts before "Bold.otf".
     */
    private Comparator<String> mComparator = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            return s1.compareToIgnoreCase(s2);
        }
    };

    @Override
    public String getTag() {
        return "LocalFontPresenter";
    }

    public LocalFontPresenter(@NonNull FontView view) {
        super(view);
        // Registers this presenter as the list callback, so loaded font files arrive in
        // handleList.
        LoaderInitializer.initFontLoader(mContext, view.getLoaderManager(), this);
    }

    /**
     * Imports a path that is given directly rather than through selectPath, so it checks only that
     * the file exists, not that it loads as a typeface.
     */
    public void importFont(String fontPath) {
        if (FileUtils.isFileExists(fontPath)) {
            List<String> pathList = Preferences.getFontPaths(mContext);
            // Duplicates are skipped, so importing the same path twice leaves one entry and one
            // cache addition, but the list is still written back and the event still posted.
            if (!pathList.contains(fontPath)) {
                pathList.add(fontPath);
                mMediaFontCache.add(fontPath);
            }
            Preferences.setFontPaths(mContext, pathList);

            // Sticky, so a subscriber that registers after this call still receives the imported
            // path; both halves of the pair hold the same path.
            EventBusUtils.getInstance().postSticky(new StringPair(fontPath, fontPath));
            mView.removeFragment(ImportFontFragment.class);
            mView.removeFragment(StoreFontListFragment.class);
        } else {
            Toast.makeText(mContext, R.string.open_font_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses mLastSelectedPath as set by selectPath and does not check that the file exists.
     */
    public void importSelectedFont() {
        List<String> pathList = Preferences.getFontPaths(mContext);
        if (!pathList.contains(mLastSelectedPath)) {
            pathList.add(mLastSelectedPath);
            mMediaFontCache.add(mLastSelectedPath);
        }
        Preferences.setFontPaths(mContext, pathList);
        EventBusUtils.getInstance().postSticky(new StringPair(mLastSelectedPath, mLastSelectedPath));
        mView.removeFragment(ImportFontFragment.class);
        mView.removeFragment(StoreFontListFragment.class);
    }

    public void selectPath(String path) {
        // Paths that do not exist are ignored without any feedback to the user.
        if (!FileUtils.isFileExists(path)) {
            return;
        }
        // A directory becomes the browsing position and is listed, while a file must load as a
        // typeface before it is remembered and imported.
        if (FileUtils.isDirectoryPath(path)) {
            mSelectedDirectory = path;
            loadDirectory(path);
        } else {
            if (FontCache.getTypeface(mContext, path) == null) {
                Toast.makeText(mContext, R.string.open_font_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            mLastSelectedPath = path;
            importSelectedFont();
        }
    }

    private void loadDirectory(String path) {
        if (FileUtils.isFileExists(path)) {
            // Subdirectories come first and matching font files after them, each group sorted
            // separately.
            List<String> fontFiles = listFontPaths(new File(path), FILE_FILTER);
            mView.showFontNames(fontFiles);
        }
    }

    /**
     * Moves up one level and lists it again. Returns false when the current directory does not
     * exist, has no parent directory, or is already the external storage root, so the caller can
     * treat the back action as unhandled.
     */
    public boolean navigateUp() {
        if (!FileUtils.isFileExists(mSelectedDirectory)) {
            return false;
        }
        File file = new File(mSelectedDirectory);
        if (file.getParentFile() != null
                && file.getParentFile().isDirectory()
                && !TextUtils.equals(file.getAbsolutePath(), getExternalStorageDir())) {
            mSelectedDirectory = file.getParent();
            loadDirectory(mSelectedDirectory);
            return true;
        }
        return false;
    }

    /**
     * Falls back to the external storage root when no existing directory is remembered, for
     * example on first open.
     */
    private String getCurrentDirectory() {
        if (FileUtils.isFileExists(mSelectedDirectory)) {
            return mSelectedDirectory;
        }
        return getExternalStorageDir();
    }

    /**
     * Returns null, after showing a toast, when external storage is not mounted; it also returns
     * null if reading the directory throws.
     */
    private String getExternalStorageDir() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, R.string.sd_card_not_mounted_hint, Toast.LENGTH_SHORT).show();
            return null;
        }
        File externalDir;
        try {
            externalDir = Environment.getExternalStorageDirectory();
            return externalDir.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resumes from the remembered directory if it still exists, and otherwise starts at the
     * storage root.
     */
    public void loadDefaultDirectory() {
        mSelectedDirectory = getCurrentDirectory();
        loadDirectory(mSelectedDirectory);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Keys must match those written in onSaveInstanceState; savedState is read without a null
        // check.
        mLastSelectedPath = savedState.getString("mLastSelectedPath");
        mSelectedDirectory = savedState.getString("mSelectedDirectory");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mLastSelectedPath", mLastSelectedPath);
        outState.putString("mSelectedDirectory", mSelectedDirectory);
    }

    /**
     * Builds the list shown to the user: absolute paths of visible subdirectories sorted by name,
     * followed by matching files sorted by name. A null directory gives an empty list, and a
     * listing that fails yields only the groups that succeeded.
     */
    private List<String> listFontPaths(File directory, String[] filters) {
        List<String> paths = new ArrayList<>();
        if (directory == null) {
            return paths;
        }
        File[] files = listSubDirectories(directory);
        if (files != null) {
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
            Collections.sort(paths, mComparator);
        }
        File[] subFiles = listFilesWithExtensions(directory, filters);
        if (subFiles != null) {
            List<String> fileList = toPathList(subFiles);
            Collections.sort(fileList, mComparator);
            paths.addAll(fileList);
        }
        return paths;
    }

    private File[] listSubDirectories(File directory) {
        if (directory == null) {
            return null;
        }

        if (!directory.isDirectory()) {
            return null;
        }
        return directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Hidden directories are left out of browsing.
                return file.isDirectory() && !file.isHidden();
            }
        });
    }

    private File[] listFilesWithExtensions(File directory, final String[] extensions) {
        if (directory == null) {
            return null;
        }

        // A null extension array means no filtering, so every entry is returned, directories
        // included.
        if (extensions == null) {
            return directory.listFiles();
        }

        return directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // Null extensions are skipped, and a name matching any one extension is accepted.
                for (String extension : extensions) {
                    if (extension != null) {
                        if (s.endsWith(extension)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private List<String> toPathList(File[] files) {
        List<String> pathList = new ArrayList<>();
        if (files == null) {
            return pathList;
        }
        for (File file : files) {
            pathList.add(file.getAbsolutePath());
        }
        return pathList;
    }

    @Override
    public boolean handleList(List<FontFile> fontFiles) {
        mView.showFontFiles(fontFiles);
        return true;
    }
}
