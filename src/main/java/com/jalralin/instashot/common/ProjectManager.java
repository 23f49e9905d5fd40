package com.jalralin.instashot.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.AppSettings;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.adapter.adjust.DraftItem;
import com.jalralin.utils.AppUtils;
import com.jalralin.workspace.DraftProfileUtils;
import com.jalralin.workspace.config.VideoProjectProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The saved drafts of the home screen. A draft is a project file (Video_*.profile, written by
 * VideoWorkspace) in the draft folder; its title is kept in a small JSON file of the same name in
 * the draft config folder. The list is built off the main thread and changed only on it.
 */
public class ProjectManager {

    public static final ProjectManager instance = new ProjectManager();

    private static final String TAG = "ProjectManager";
    private static final String PROFILE_SUFFIX = ".profile";

    public interface DraftsListener {
        /**
         * The first drafts are in the list.
         */
        void onDraftsLoaded(List<DraftItem> drafts);

        /**
         * The remaining drafts were added to the list.
         */
        void onDraftsUpdated(List<DraftItem> drafts);
    }

    private final List<DraftItem> drafts = new ArrayList<>();
    private final List<DraftsListener> listeners = new ArrayList<>();
    /**
     * Project files already taken into the list (or being read into it), so that a file is listed
     * once.
     */
    private final Set<String> knownPaths = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Raised by release, so a load that is still running drops what it read.
     */
    private volatile int generation;
    private int currentIndex = -1;
    private DraftItem currentDraft;

    private ProjectManager() {
    }

    private static Context context() {
        return InstashotApplication.getAppContext();
    }

    public List<DraftItem> getDrafts() {
        return drafts;
    }

    public void addListener(DraftsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DraftsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Forgets the list, the listeners and the current draft; the next load reads the folder again.
     */
    public void release() {
        generation++;
        listeners.clear();
        drafts.clear();
        synchronized (knownPaths) {
            knownPaths.clear();
        }
        currentIndex = -1;
        currentDraft = null;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void setCurrentDraft(DraftItem draft) {
        currentDraft = draft;
    }

    /**
     * Reads the draft folder, newest first: the first firstCount drafts go into the list and the
     * listeners hear onDraftsLoaded, then the rest follow with onDraftsUpdated.
     */
    public void startNewWorkspace(final int firstCount) {
        final Context context = context();
        final int loadGeneration = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<File> files = claimNewFiles(context);
                int split = Math.max(0, Math.min(firstCount, files.size()));
                final List<DraftItem> first = readItems(context, files.subList(0, split));
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadGeneration != generation) {
                            return;
                        }
                        // Drafts found after the list was read are newer than all in it.
                        drafts.addAll(0, first);
                        for (DraftsListener listener : new ArrayList<>(listeners)) {
                            listener.onDraftsLoaded(drafts);
                        }
                    }
                });
                final List<DraftItem> rest = readItems(context, files.subList(split, files.size()));
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadGeneration != generation) {
                            return;
                        }
                        drafts.addAll(Math.min(first.size(), drafts.size()), rest);
                        for (DraftsListener listener : new ArrayList<>(listeners)) {
                            listener.onDraftsUpdated(drafts);
                        }
                    }
                });
            }
        });
    }

    /**
     * The project files that appeared in the draft folder since the list was read (a draft the
     * editor saved meanwhile), newest first; empty when there are none.
     */
    public List<String> pendingPaths() {
        List<String> paths = new ArrayList<>();
        for (File file : claimNewFiles(context())) {
            paths.add(file.getPath());
        }
        return paths;
    }

    public List<File> toFiles(List<String> paths) {
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            files.add(new File(path));
        }
        return files;
    }

    /**
     * Makes list entries of new project files and writes their meta files.
     */
    public List<DraftItem> saveDrafts(List<File> files) {
        Context context = context();
        List<DraftItem> items = readItems(context, files);
        for (DraftItem item : items) {
            item.isNew = true;
            writeMeta(context, item);
        }
        return items;
    }

    /**
     * Deletes the draft's project file and its meta file; true when the project file is gone.
     */
    public boolean canDelete(DraftItem item) {
        if (item == null || TextUtils.isEmpty(item.path)) {
            return false;
        }
        boolean deleted = FileUtils.deleteFile(item.path);
        if (deleted) {
            FileUtils.deleteFile(getMetaPath(context(), item.path));
        }
        return deleted;
    }

    /**
     * Takes the draft out of the list.
     */
    public void removeDraft(DraftItem item) {
        drafts.remove(item);
        if (item == currentDraft) {
            currentDraft = null;
            currentIndex = -1;
        }
    }

    /**
     * Copies the draft's project file to a new one, titled with the copy name added; null when the
     * copy fails. The caller puts the copy into the list.
     */
    public DraftItem duplicateDraft(DraftItem item) {
        if (item == null || TextUtils.isEmpty(item.path)) {
            return null;
        }
        Context context = context();
        String newPath = DraftProfileUtils.getDefaultProfilePath(context);
        if (!FileUtils.copyFileAuto(new File(item.path), new File(newPath))) {
            AppLogger.logError(TAG, "duplicate draft failed: " + item.path);
            return null;
        }
        synchronized (knownPaths) {
            knownPaths.add(newPath);
        }
        DraftItem copy = new DraftItem(newPath);
        copy.meta.title = item.meta.title + " " + AppSettings.instance.getCopyName();
        copy.meta.cover = item.meta.cover;
        copy.isNew = true;
        writeMeta(context, copy);
        return copy;
    }

    public void renameItem(DraftItem item, String title) {
        if (item == null || title == null) {
            return;
        }
        item.meta.title = title;
        writeMeta(context(), item);
    }

    /**
     * The project files of the draft folder not taken yet, newest first; taking them here keeps
     * a load and a pending check from listing one file twice.
     */
    private List<File> claimNewFiles(Context context) {
        List<File> files = new ArrayList<>();
        File[] listed = FileUtils.listFiles(AppUtils.getDraftProfileDir(context));
        if (listed == null) {
            return files;
        }
        synchronized (knownPaths) {
            for (File file : listed) {
                if (file.isFile() && file.getName().endsWith(PROFILE_SUFFIX)
                        && knownPaths.add(file.getPath())) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
        return files;
    }

    private List<DraftItem> readItems(Context context, List<File> files) {
        List<DraftItem> items = new ArrayList<>();
        for (File file : files) {
            items.add(readItem(context, file));
        }
        return items;
    }

    /**
     * The title comes from the meta file, else the file name; the cover is the project's cover
     * (or first clip) as the workspace records it.
     */
    private DraftItem readItem(Context context, File file) {
        DraftItem item = new DraftItem(file.getPath());
        try {
            String metaJson = FileUtils.readFileToString(getMetaPath(context, file.getPath()));
            DraftItem.Meta meta = TextUtils.isEmpty(metaJson) ? null : new Gson().fromJson(metaJson, DraftItem.Meta.class);
            if (meta != null) {
                item.meta = meta;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(item.meta.title)) {
            String name = file.getName();
            item.meta.title = name.substring(0, name.length() - PROFILE_SUFFIX.length());
        }
        try {
            String json = FileUtils.readFileToString(file.getPath());
            VideoProjectProfile profile = new VideoProjectProfile(context);
            if (!TextUtils.isEmpty(json) && profile.loadProfile(context, json)) {
                item.meta.cover = profile.coverConfig.getCoverPath();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return item;
    }

    private static String getMetaPath(Context context, String profilePath) {
        String name = new File(profilePath).getName();
        if (name.endsWith(PROFILE_SUFFIX)) {
            name = name.substring(0, name.length() - PROFILE_SUFFIX.length());
        }
        return AppUtils.getDraftConfigDir(context) + File.separator + name + ".json";
    }

    private static void writeMeta(Context context, DraftItem item) {
        FileUtils.writeStringToFile(getMetaPath(context, item.path), new Gson().toJson(item.meta));
    }
}
