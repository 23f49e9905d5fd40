/*
 * Process-wide holder for an in-memory selection of material paths and for a material path list
 * saved as a JSON array in material.json in the app cache directory. Imports copy a Uri into the
 * cache, check that it is an image, and move its path to the front of the saved list. Reloads,
 * removals and clears of the saved list run on a single-thread executor with a main-thread
 * timeout, and their results reach listeners through the main handler. File reads and writes lock
 * on the class object, the same monitor getInstance uses. Listeners are called from the newest to
 * the oldest.
 */
package com.jalralin.workspace.material;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.utils.AppUtils;
import com.zenvafen.filepicker.entity.ImageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class StorageMaterial {

    /**
     * Package-visible so that RemoveCallback can edit it. It has no locking and is changed both
     * from callers and from the main thread. getSelectedPaths hands out this live list.
     */
    List<String> selectedPaths = new ArrayList<>();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile StorageMaterial instance;

    private String rootDir;

    /**
     * Created lazily by submitWithTimeout and discarded by cancelTasks. Its single thread runs
     * tasks in submission order.
     */
    private ExecutorService executor;

    private List<MaterialListener> listeners = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is used only to resolve the cache directory, and only that string is kept.
     */
    private StorageMaterial(Context context) {
        this.rootDir = AppUtils.getCacheDir(context);
    }

    /**
     * Returns true when the path was added and false when it was removed. A null path throws.
     */
    private boolean toggleSelect(String pathUri) {
        if (pathUri == null) {
            throw new NullPointerException("select, path == null");
        }
        if (selectedPaths.contains(pathUri)) {
            selectedPaths.remove(pathUri);
            return false;
        } else {
            selectedPaths.add(pathUri);
            return true;
        }
    }

    private void notifyMaterialsSaved(List<String> loaded) {
        // Looping from the end lets a listener remove itself during the callback without another
        // listener being skipped.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null)
                listener.onMaterialsSaved(loaded);
        }
    }

    private void notifySelectionChanged() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null)
                listener.onSelectionChanged();
        }
    }

    private String getMaterialJsonPath() {
        return rootDir + File.separator + "material.json";
    }

    private void notifySelectionCleared() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null)
                listener.onSelectionCleared();
        }
    }

    /**
     * Replaces the selection with a copy of the given elements without notifying listeners.
     */
    public void resetSelect(List<String> selectedPaths) {
        this.selectedPaths.clear();
        this.selectedPaths.addAll(selectedPaths);
        AppLogger.logError("StorageMaterial", "resetSelect");
    }

    /**
     * The JSON text is built outside the lock. The write holds the class lock so that it cannot
     * interleave with a read. The lock is reentrant, so callers that already hold it for a
     * read-modify-write can call this.
     */
    public void saveMaterialList(List<String> list) {
        final String jsonPath = getMaterialJsonPath();
        final JSONArray jsonArray = new JSONArray();
        for (String path : list) {
            jsonArray.put(path);
        }
        synchronized (StorageMaterial.class) {
            FileUtils.writeStringToFile(jsonPath, jsonArray.toString());
        }
    }

    /**
     * A missing or empty file gives an empty list. Content that cannot be parsed is printed and
     * also gives an empty list, because the JSONArray constructor throws before any entry is
     * added.
     */
    public List<String> loadMaterialList() {
        List<String> list = new ArrayList<>();
        final String jsonPath = getMaterialJsonPath();
        String content;
        synchronized (StorageMaterial.class) {
            content = FileUtils.readFileToString(jsonPath);
        }
        if (TextUtils.isEmpty(content)) {
            return list;
        }
        final JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.optString(i));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Reads on the executor and posts the list to the main thread as onMaterialsSaved. With 30000
     * ms, the read is cancelled if still running after 28500 ms.
     */
    public void reloadMaterials() {
        final Callable<Void> loader = new Callable<Void>() {
            @Override
            public Void call() {
                final List<String> loaded = loadMaterialList();
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        notifyMaterialsSaved(loaded);
                    }
                });
                return null;
            }
        };
        submitWithTimeout(loader, 30000, null);
    }

    private void notifyListsChanged(List<String> loaded, List<String> removed) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null) {
                listener.onListsChanged(loaded, removed);
            }
        }

    }

    private void notifyItemAdded(List<String> loaded, String added) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemAdded(loaded, added);
            }
        }
    }

    /**
     * Only the first call's context sets rootDir; contexts passed later are ignored.
     */
    public static StorageMaterial getInstance(Context context) {
        if (instance == null) {
            synchronized (StorageMaterial.class) {
                if (instance == null) {
                    instance = new StorageMaterial(context);
                }
            }
        }
        return instance;
    }

    private void notifyItemDeselected(String pathUri, int channel) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemDeselected(pathUri, channel);
            }
        }
    }

    public boolean hasSelection() {
        return selectedPaths.size() > 0;
    }

    public void removeListener(MaterialListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * When extractSegment returns the Uri string unchanged, a timestamped name is used. Otherwise
     * the name is InstaShot_ plus the segment plus .Material, so the same segment maps to the same
     * file and a re-import overwrites it.
     */
    private String buildMaterialPath(Uri uri) {
        String encodedPath = StringUtils.extractSegment(File.separator, uri.toString(), ".");
        String materialName = "";
        if(TextUtils.equals(encodedPath, uri.toString())){
            materialName = AppUtils.appendTimestamp("InstaShot_", ".Material");
        }else{
            materialName = "InstaShot_" + encodedPath + ".Material";
        }
        return rootDir + File.separator + materialName;
    }

    /**
     * Runs asynchronously and keeps a reference to the given list, so the caller must not change
     * it afterwards.
     */
    public void removeMaterials(List<String> paths) {
        submitWithTimeout(new RemoveMaterialsTask(this, paths), 30000, null);
    }

    /**
     * shutdownNow interrupts a running task, and postToMain then drops that task's result. The
     * next submit creates a new executor.
     */
    public void cancelTasks() {
        try {
            if (this.executor != null) {
                this.executor.shutdownNow();
                this.executor = null;
            }
        } catch (Exception e) {
            AppLogger.logError("StorageMaterial", "There was an exception while ending connection: " + e);
        }
    }

    /**
     * Thread.interrupted also clears the flag. A task cancelled by timeout or by cancelTasks
     * therefore posts nothing to listeners.
     */
    private void postToMain(Runnable run) {
        if (Thread.interrupted()) {
            return;
        }
        mainHandler.post(run);
    }

    /**
     * Submits to the lazily created executor and schedules a main-thread check after 95% of the
     * timeout. For example, 30000 becomes 28500 ms. If the task has not finished by then, it is
     * cancelled with interruption and onTimeout runs. Returns null if the executor rejects the
     * task.
     */
    @Nullable
    private <T> Future<T> submitWithTimeout(@NonNull Callable<T> callback, long timeout, @Nullable final Runnable onTimeout) {
        // The task is cancelled slightly before the given timeout if it is still running
        long adjustedTimeout = (long) (timeout * 0.95);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        final Future<T> future;
        try {
            future = executor.submit(callback);
        } catch (Exception e) {
            return null;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    AppLogger.logWarn("StorageMaterial", "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
        }, adjustedTimeout);
        return future;
    }

    private void notifyItemSelected(String pathUri, int channel) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemSelected(pathUri, channel);
            }
        }
    }

    public void addListener(MaterialListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Runs the copy and validation on the caller's thread and always returns the target path, even
     * if the copy failed or the file is not a valid image. Only a valid image updates the list.
     * Under the class lock, the list is loaded, any existing copy of the path is dropped, the path
     * is inserted at index 0 and the list is saved. For example, importing y into [x, y] gives [y,
     * x]. Listeners receive that same saved list.
     */
    public String importMaterial(Context context, Uri uri) {
        final String path = buildMaterialPath(uri);
        try {
            if (AppUtils.copyUriToFile(context, uri, path)) {
                if (BitmapUtils.isValidImage(path)) {
                    final List<String> list;
                    synchronized (StorageMaterial.class) {
                        list = loadMaterialList();
                        if (list.contains(path)) {
                            list.remove(path);
                        }
                        list.add(0, path);
                        saveMaterialList(list);
                    }
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemAdded(list, path);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * A null path throws rather than returning false.
     */
    public boolean isSelected(String pathUri) {
        if (pathUri == null) {
            throw new NullPointerException("isSelected, path == null");
        }
        return selectedPaths.contains(pathUri);
    }

    /**
     * Toggles the path once, then marks and notifies every file whose path matches, using its
     * index as the channel. If no file matches, the selection still changes but no listener is
     * told.
     */
    public void selectMaterial(List<ImageFile> files, String pathUri) {
        if (files == null) {
            throw new NullPointerException("select, list == null");
        }
        final boolean isSelected = toggleSelect(pathUri);
        AppLogger.logError("StorageMaterial", "select, path=" + pathUri + ", isSelected=" + isSelected);
        for (int i = 0; i < files.size(); i++) {
            ImageFile file = files.get(i);
            if (TextUtils.equals(file.getPath(), pathUri)) {
                file.setSelected(isSelected);
                if (isSelected) {
                    notifyItemSelected(pathUri, i);
                } else {
                    notifyItemDeselected(pathUri, i);
                }
            }
        }
    }

    /**
     * Empties the selection and the stored material list.
     */
    public void clearMaterials() {
        // The selection is cleared and listeners are told at once on the caller's thread, while
        // the empty list is written later on the executor.
        selectedPaths.clear();
        submitWithTimeout(new Callable<Void>() {
            @Override
            public Void call() {
                saveMaterialList(new ArrayList<String>());
                return null;
            }
        }, 30000, null);
        notifySelectionCleared();
    }

    /**
     * Unlike clearMaterials, this leaves the saved list untouched.
     */
    public void clearSelection() {
        selectedPaths.clear();
        notifySelectionCleared();
    }

    /**
     * Replaces the selection with the given files' paths and sends only the generic change event.
     */
    public void syncSelection(List<ImageFile> imageFiles) {
        selectedPaths.clear();
        for (ImageFile file : imageFiles) {
            selectedPaths.add(file.getPath());
        }
        notifySelectionChanged();
    }

    public boolean isSelectedCount(int count) {
        return count == selectedPaths.size();
    }

    /**
     * Removes paths from the saved list on the executor, holding the class lock across load, edit
     * and save so an import cannot interleave.
     */
    static class RemoveMaterialsTask implements Callable<Void> {
        final StorageMaterial storage;
        final List<String> materials;

        RemoveMaterialsTask(StorageMaterial storage, List<String> materials) {
            this.storage = storage;
            this.materials = materials;
        }

        @Override
        public Void call() throws Exception {
            synchronized (StorageMaterial.class) {
                List<String> loaded = storage.loadMaterialList();
                boolean changed = false;
                for (String path : materials) {
                    // remove runs for every path, because it sits on the left of the ||. Once any
                    // removal succeeds, changed stays true. List.remove drops only the first equal
                    // entry. For example, [a, b, c] minus [b, z] saves [a, c].
                    if (loaded.remove(path) || changed) {
                        changed = true;
                    }
                }
                // When nothing matched, the file is not rewritten and listeners are not called.
                if (changed) {
                    storage.saveMaterialList(loaded);
                    RemoveCallback callback = new RemoveCallback(this, loaded);
                    storage.postToMain(callback);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread. It removes every requested path from the selection, then
         * reports the remaining list together with all requested paths, including ones that were
         * not found.
         */
        static class RemoveCallback implements Runnable {
            final List<String> loaded;
            final RemoveMaterialsTask task;

            RemoveCallback(RemoveMaterialsTask task, List<String> loaded) {
                this.task = task;
                this.loaded = loaded;
            }

            @Override
            public void run() {
                List<String> removed = new ArrayList<>(task.materials);
                for (String path : removed) {
                    task.storage.selectedPaths.remove(path);
                }
                task.storage.notifyListsChanged(loaded, task.materials);
            }
        }
    }
}
