/*
 * Moves app files from up to two old roots, the external app directory and the saved path, into
 * one target root on a background thread, and reports progress to weakly held listeners. A run
 * first counts the loose files of each root and the contents of every named subfolder, then checks
 * free space. It then moves loose root files one by one and each named subfolder by a whole-folder
 * rename, falling back to per-entry renames and then byte copies. Shared counters turn each move
 * into a fraction of total bytes. Afterwards stored material paths are rewritten to the new root,
 * a cache is refreshed and a summary is reported.
 */
package com.jalralin.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AnalyticsTracker;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.IoUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.exception.MigrateFileException;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.online.store.MediaCacheTask;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.workspace.material.StorageMaterial;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class MigrateFileUtil {
    
    /**
     * Set by start before work is queued and cleared in the worker's finally block, so a second
     * start call is ignored only while a run is queued or in progress.
     */
    private volatile boolean started = false;
    /**
     * Checked by the scan, move and copy loops, which stop early when it is false; start sets it
     * true on the worker thread before scanning.
     */
    private volatile boolean running;
    /**
     * Set when a run ends, whether it succeeded or threw.
     */
    private volatile boolean finished = false;
    /**
     * Holds the instance created by the first getInstance call; the constructor keeps only the
     * application context, not the context passed in.
     */
    private static MigrateFileUtil instance;
    /**
     * Weak references, so a registered listener can be collected without removing itself; the list
     * is synchronized, and every iteration below holds its lock.
     */
    private List<WeakReference<ProgressListener>> listeners;
    private Handler mainHandler;
    /**
     * One thread runs each migration, so the counters, maps and copy buffer are touched by one
     * worker at a time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private String internalDirPath;
    private String externalDirPath;
    // 迁移到的新目录
    private String targetDirPath;
    /**
     * Names of subfolders of each root that are moved as whole folders rather than file by file;
     * start scans and moves them in this list's order.
     */
    private List<String> skipNames;
    /**
     * Posted to the main looper 500 ms after start, so onShowProgress arrives on the main thread
     * while the other callbacks arrive on the worker thread.
     */
    private Runnable progressTick;
    private Context appContext;
    // 统计文件个数，用于更新进度
    private int totalFileCount;
    /**
     * Files moved so far; a whole-folder rename adds all of that folder's counted files at once.
     */
    private int copiedFileCount;

    // 统计文件总大小，用于计算进度
    private long totalBytes;
    /**
     * Bytes moved so far, divided by totalBytes to give the progress fraction.
     */
    private long copiedBytes;
    // 记录每个文件夹的文件个数和总大小，用于重命名文件夹时更新进度
    private static class FolderStats {
        /**
         * During the scan one object is shared by a named folder and all of its nested subfolders,
         * so a single lookup covers the whole tree.
         */
        int fileCount;
        long totalBytes;
    }
    /**
     * Keyed by folder path as built in start; moveFolder reads it after a successful rename to
     * credit that folder's files and bytes in one step.
     */
    private Map<String, FolderStats> folderStats;

    // 用流拷贝文件时，每次拷贝的字节数1M
    private int copyBufferSize = 1024 * 1024;
    /**
     * Allocated on the first stream copy and released in start's finally block, so the 1 MiB array
     * is not held between runs.
     */
    private byte[] copyBuffer = null;

    private StorageMaterial workspaceStore;
    // 记录重命名文件失败的路径: Key:Path, Value: true-Folder, false-File
    private Map<String, Boolean> renameFailures;
    // 记录拷贝失败的信息
    private Map<String, String> copyErrors;
    // 统计重命名失败次数, 达到5次后不再尝试重命名
    private int renameFailureCount;
    
    /**
     * Builds the path set from preferences and app helpers. externalDirPath stays null when
     * getExternalFilesDir returns null, and start then skips that root through its isEmpty check.
     */
    public MigrateFileUtil(Context context) {
        listeners = Collections.synchronizedList(new ArrayList<>());
        folderStats = Collections.synchronizedMap(new TreeMap<>());
        renameFailures = new HashMap<>();
        copyErrors = new HashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        skipNames = new ArrayList<>();
        report = new StringBuilder();
        appContext = context.getApplicationContext();
        if (appContext.getExternalFilesDir("") != null) {
            externalDirPath = AppUtils.getVideoGuruDir(appContext);
        }
        internalDirPath = Preferences.getSavePath(appContext);
        workspaceStore = StorageMaterial.getInstance(appContext);
        targetDirPath = AppUtils.getAppRootDir(appContext);
        progressTick = this::notifyTimeout;
        // Each name is resolved against both roots and against the target; a name missing from a
        // root is passed over by the exists checks in scanFiles and moveFolder.
        skipNames.add(".DraftProfile");
        skipNames.add(".DraftConfig");
        skipNames.add(".Cover");
        skipNames.add(".videoThumbnailDiskCache");
        skipNames.add(".crash");
        skipNames.add(".filter");
        skipNames.add(".log");
        skipNames.add("log");
        skipNames.add(".precode");
        skipNames.add(".sound");
        skipNames.add(".image");
        skipNames.add(".record");
        skipNames.add(".cache");
        skipNames.add(".screenCapture");
        skipNames.add(".sticker");
        skipNames.add(".store");
        skipNames.add(".diskCache");
        skipNames.add(".disk_cache");
        skipNames.add("Facebook");
        skipNames.add("Instagram");
        skipNames.add(".convertAudio");
    }

    /**
     * Double-checked creation; later calls return the existing instance and ignore their context
     * argument.
     */
    public static MigrateFileUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (MigrateFileUtil.class) {
                if (instance == null) {
                    instance = new MigrateFileUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * Every callback except onShowProgress is invoked on the executor thread.
     */
    public interface ProgressListener {

        /**
         * 正在移动文件，返回当前正在处理的file和进度(0~1)
         */
        void onProgress(File src, float percent);
        /**
         * 迁移开始500毫秒后仍未完成时回调
         */
        void onShowProgress();
        /**
         * 目标目录空间不足
         */
        void onInsufficientSpace(Throwable error);

        /**
         * 迁移过程中出现异常
         */
        void onMigrateError(Throwable error);

        /**
         * 迁移完成，返回文件总数、成功个数、耗时和详细信息
         */
        void onMigrateFinished(int totalFileCount, int copySuccessFileCount, long duration, String details);
    }

    /**
     * Compares by identity, so two equal but distinct listener objects are both kept.
     */
    private boolean hasListener(ProgressListener listener) {
        if (listener == null) {
            return false;
        }
        synchronized (listeners) {
            for (WeakReference<ProgressListener> ref : listeners) {
                if (ref.get() == listener) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addListener(ProgressListener listener) {
        if (listener == null) {
            return;
        }
        // Stops a listener from being registered twice, which would make it receive every callback
        // twice.
        if (hasListener(listener)) {
            return;
        }
        listeners.add(new WeakReference<>(listener));
    }

    public void removeListener(ProgressListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            for (WeakReference<ProgressListener> ref : listeners) {
                if (ref.get() == listener) {
                    // Returning right after the removal ends the iteration, so the modified list
                    // is not iterated further and no ConcurrentModificationException is raised.
                    listeners.remove(ref);
                    return;
                }
            }
        }
    }

    /**
     * Matches whole file names made of the prefix, eight digits, an underscore, nine digits and
     * the extension. For example Video.Guru_12345678_123456789.mp4 matches, but the same name with
     * a tenth digit in the last group does not. Directories and missing files return false.
     */
    private boolean isGuruVideo(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        String fileName = file.getName();
        String pattern = String.format("%s\\d{8}_\\d{9}%s", "Video.Guru_", ".mp4");
        return Pattern.matches(pattern, fileName);
    }

    private boolean isGuruImage(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        String fileName = file.getName();
        String pattern = String.format("%s\\d{8}_\\d{9}%s", "Video.Guru_", ".jpg");
        return Pattern.matches(pattern, fileName);
    }

    /**
     * Files matching either pattern stay in a root when it is processed as a root and are left out
     * of countFiles, so they add nothing to the totals or to progress.
     */
    private boolean isMigratable(File file) {
        return isGuruImage(file) || isGuruVideo(file);
    }

    /**
     * Returns at once, and all work runs on the executor; calling it again during a run does
     * nothing.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // The callback is removed once the summary step is reached, so a run that finishes within
        // 500 ms never triggers onShowProgress.
        mainHandler.postDelayed(progressTick, 500);
        executor.execute(() -> {

            // Counters and maps are reset on the worker thread so each run starts from zero.
            totalFileCount = 0;
            copiedFileCount = 0;
            totalBytes = 0;
            copiedBytes = 0;
            running = true;
            folderStats.clear();
            renameFailures.clear();
            copyErrors.clear();
            try {
                List<String> roots = new ArrayList<>();
                // 先统计目录下的文件个数和总大小
                if (!TextUtils.isEmpty(externalDirPath)) {
                    roots.add(externalDirPath);
                }
                if (!TextUtils.isEmpty(internalDirPath)) {
                    roots.add(internalDirPath);
                }
                long startTime = System.currentTimeMillis();
                long totalSpace;
                // Counting phase, for root /r and the name .sticker: countFiles counts only the
                // loose files in /r, and scanFiles adds every file under /r/.sticker to the totals
                // and to the stats stored under the key /r/.sticker.
                for (int i = 0; i < roots.size(); ++i) {
                    File root = new File(roots.get(i));
                    countFiles(root);
                    for (int j = 0; j < skipNames.size(); ++j) {
                        String skipPath = roots.get(i) + File.separator + skipNames.get(j);
                        FolderStats stats = new FolderStats();
                        folderStats.put(skipPath, stats);
                        scanFiles(new File(skipPath), stats, false);
                    }
                }
                // 扫描完，确认剩余空间是否足够所有文件拷贝
                totalSpace = (totalBytes / 1024 / 1024) + 10;
                // The space check uses the counted bytes in whole megabytes plus 10, so 50 MiB
                // counted gives 60. The result is not checked here; listeners learn of a shortfall
                // through onInsufficientSpace.
                checkStorage(totalSpace, true);

                for (int i = 0; i < roots.size(); ++i) {
                    // Loose root files go first with isRoot false, so subfolders of the root are
                    // not walked. Only the named folders are moved afterwards, and that loop stops
                    // once running is false.
                    moveFolderContents(roots.get(i), "", targetDirPath, false);
                    for (int j = 0; j < skipNames.size() && running; ++j) {
                        String targetPath = targetDirPath + File.separator + skipNames.get(j);
                        moveFolder(roots.get(i), skipNames.get(j), targetPath);
                    }
                }
                // 替换路径前缀
                replacePathPrefixes();
                // 更新下缓存
                refreshCache();

                long endTime = System.currentTimeMillis();
                // Cancels the pending onShowProgress if it has not fired yet.
                mainHandler.removeCallbacks(progressTick);
                reportSummary(endTime - startTime);
            } catch (Throwable throwable) {
                // Any throwable from scanning, moving or the follow-up steps ends the run here and
                // is sent to Crashlytics and to listeners as onMigrateError; no summary is built
                // in this case.
                notifyCopyFailure(throwable);
                throwable.printStackTrace();
            } finally {
                // Runs after success and failure alike: the preference marks migration done,
                // started is cleared so start can be called again, and the copy buffer is dropped.
                Preferences.setMigrateFileFinished(appContext, true);
                finished = true;
                started = false;
                copyBuffer = null;
            }
        });
    }

    /**
     * Recursively adds every regular file under src to the global totals and, when stats is given,
     * to that object. With a null stats each direct subfolder gets its own entry in folderStats;
     * with a non-null stats all nested folders share it.
     */
    private void scanFiles(File src, FolderStats stats, boolean ignoreGuru) {
        if (src == null || !src.exists()) {
            return;
        }
        File[] files = src.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!running) {
                return;
            }
            if (file.isFile()) {
                // ignoreGuru 为 true 时，Video.Guru_ 开头的 jpg 和 mp4 不统计
                if (!(ignoreGuru && isMigratable(file))) {
                    ++totalFileCount;
                    totalBytes += file.length();
                    if (stats != null) {
                        stats.totalBytes += file.length();
                        stats.fileCount += 1;
                    }
                }
            } else {
                FolderStats childFolderStats;
                if (stats == null) {
                    childFolderStats = new FolderStats();
                    folderStats.put(file.getAbsolutePath(), childFolderStats);
                } else {
                    // 选择子文件夹用父文件夹的对象,这样下次重命名子文件夹时就可以一起更新了
                    childFolderStats = stats;
                }
                scanFiles(file, childFolderStats, false);
            }
        }
    }
    /**
     * 统计根目录下需要迁移的文件个数和大小
     * 不统计子目录，也不统计 Video.Guru_ 开头的 jpg 和 mp4
     * */
    private void countFiles(File src) {
        if (!src.exists()) {
            return;
        }
        File[] files = src.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!running) {
                return;
            }
            // 目录不统计
            if (file.isFile() && !isMigratable(file)) {
                ++totalFileCount;
                totalBytes += file.length();
            }
        }
    }

    /**
     * 将 rootPath/srcName 下的文件移动到 targetPath 下对应的相对路径
     *  srcName 为空时（根目录），Video.Guru_ 开头的 jpg 和 mp4 不移动
     *  isRoot 为 true 时，递归移动子文件夹
     * */
    private void moveFolderContents(String rootPath, String srcName, String targetPath, boolean isRoot) {
        // Moves the loose files of rootPath/srcName to the same relative path under targetPath.
        // With isRoot true it also creates and descends into subfolders, passing the relative path
        // as the next srcName, so rootPath stays the base at every level.
        if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(targetPath)) {
            return;
        }
        String srcPath = rootPath;
        if (!TextUtils.isEmpty(srcName)) {
            srcPath = rootPath + File.separator + srcName;
        }
        File srcFolder = new File(srcPath);
        if (!srcFolder.exists()) {
            return;
        }
        File[] files = srcFolder.listFiles();
        if (files == null) {
            return;
        }
        // 对于.ImageProfile和.VideoProfile这两个文件夹，将文件夹内的文件列表反转下
        if (srcName.contains(".VideoProfile") || srcName.contains(".ImageProfile")) {
            // Reverses the listing order for the two profile folders; listFiles guarantees no
            // order, so this only changes the order in which the returned entries are moved.
            List<File> fileList = new ArrayList<>(Arrays.asList(files));
            Collections.reverse(fileList);
            files = new File[fileList.size()];
            fileList.toArray(files);
        }

        for (File file : files) {
            // Stripping the root leaves the relative part with its leading separator. For root
            // /r/.sticker and file /r/.sticker/x/a.png this gives /x/a.png, which is appended to
            // targetPath after a separator.
            String relativePath = file.getAbsolutePath().replace(rootPath, "");
            String targetFilePath = targetPath + File.separator + relativePath;
            if (file.isFile()) {
                boolean success = false;
                if (TextUtils.isEmpty(srcName)) {
                    // 根目录下 Video.Guru_ 开头的 jpg 和 mp4 不迁移
                    if (!isMigratable(file)) {
                        success = moveFile(file, new File(targetFilePath));
                    }
                } else {
                    success = moveFile(file, new File(targetFilePath));
                }
                // moveFile has already credited the bytes, so this adds only the file count.
                if (success) {
                    onFileMoved(file, 1, 0);
                }
            } else {
                // With isRoot false, as start uses it, subfolders are left in place.
                if (isRoot) {
                    FileUtils.createDirectory(targetFilePath);
                    moveFolderContents(rootPath, relativePath, targetPath, true);
                }
            }
        }
    }

    /**
     * Moves rootPath/srcName to targetPath by a single rename when it can and credits the scanned
     * stats. Otherwise it merges each child into the target folder, renaming subfolders and moving
     * files one at a time.
     */
    private void moveFolder(String rootPath, String srcName, String targetPath) {
        if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(targetPath)) {
            return;
        }
        String srcPath = rootPath;
        if (!TextUtils.isEmpty(srcName)) {
            srcPath = rootPath + File.separator + srcName;
        }
        File srcFolder = new File(srcPath);
        if (!srcFolder.exists()) {
            return;
        }
        File targetFolder = new File(targetPath);
        // File.delete removes a directory only when it is empty, so a non-empty target remains and
        // the rename below then typically fails into the per-entry branch.
        if (targetFolder.exists()) {
            targetFolder.delete();
        }
        if (srcFolder.renameTo(targetFolder)) {
            FolderStats stats = folderStats.get(srcFolder.getAbsolutePath());
            if (stats != null) {
                onFileMoved(srcFolder, stats.fileCount, stats.totalBytes);
            }
        } else {
            // Records the folder as a rename failure (value true) before falling back.
            renameFailures.put(srcPath, true);
            FileUtils.createDirectory(targetPath);
            File[] files = srcFolder.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (!running) {
                    return;
                }
                File target = new File(targetPath + File.separator + file.getName());
                // A nested folder is renamed as a whole. If that fails, its contents are walked
                // recursively with srcFolder as the base, so relative paths land under targetPath.
                if (file.isDirectory()) {
                    if (target.exists()) {
                        target.delete();
                    }
                    if (file.renameTo(target)) {
                        // Folders without their own folderStats entry are counted at the target.
                        FolderStats stats = folderStats.get(file.getAbsolutePath());
                        if (stats == null) {
                            stats = new FolderStats();
                            countFolderFiles(target, stats);
                        }
                        onFileMoved(file, stats.fileCount, stats.totalBytes);
                    } else {
                        AppLogger.logError("MigrateFileUtil", "rename folder failed " + file + ", to " + target);
                        // 如果重命名子文件夹失败了，就递归执行folder下所有文件和子文件夹
                        moveFolderContents(srcFolder.getAbsolutePath(), file.getName(), targetPath, true);
                    }
                } else if (moveFile(file, target)){
                    onFileMoved(file, 1, 0);
                }
            }
        }
    }

    /**
     * Recursively counts files into stats for a renamed subfolder that has no scanned entry; a
     * folder that cannot be listed adds nothing.
     */
    private void countFolderFiles(File folder, FolderStats stats) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile()) {
                stats.fileCount += 1;
                stats.totalBytes += f.length();
            } else {
                countFolderFiles(f, stats);
            }
        }
    }

    /**
     * Returns true when target holds the data, either by rename or by a completed copy. Bytes are
     * credited here, from target's length after a rename or per chunk during a copy, and callers
     * add the file count.
     */
    private boolean moveFile(File src, File target) {
        if (src == null || target == null) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null) {
            FileUtils.createDirectory(parent.getAbsolutePath());
        }
        if (target.exists()) {
            target.delete();
        }
        boolean success = false;
        boolean isSuccessClip = false;
        // 重命名失败达到5次后不再尝试重命名，直接拷贝
        if (renameFailureCount < 5) {
            // After five failures the rename is skipped. Every later file then takes the failure
            // branch below: it is logged, recorded as a rename failure and copied.
            success = src.renameTo(target);
        }
        if (success) {
            isSuccessClip = true;
            // 更新进度
            onFileMoved(src, 0, target.length());
        } else {
            renameFailures.put(src.getAbsolutePath(), false);
            ++renameFailureCount;
            AppLogger.logError("MigrateFileUtil", "rename file failed " + src + ", to " + target + ", mRenameFileFailed = " + renameFailureCount);
            // Files larger than copyBufferSize, which is 1 MiB, use channel transfer; a file of
            // exactly 1 MiB or less uses the stream copy.
            if (src.length() > copyBufferSize) {
                // 对于大文件用channel进行文件copy
                if (copyByChannel(src, target)) {
                    isSuccessClip = true;
                }
            } else {
                // 用流进行文件copy
                if( copyByStream(src, target)) {
                    isSuccessClip = true;
                }
            }
        }
        return isSuccessClip;
    }

    /**
     * Copies srcFile into targetFile through the shared 1 MiB buffer and credits each chunk to
     * progress, then deletes the source and returns true. On an exception it records the message
     * under the source's absolute path and returns false.
     */
    private boolean copyByStream(File srcFile, File targetFile) {
        if (srcFile == null || targetFile == null) {
            return false;
        }
        if(!srcFile.exists()) {
            return false;
        }
        boolean isCreatedFile = false;
        File parent = targetFile.getParentFile();
        if (parent != null) {
            FileUtils.createDirectory(parent.getAbsolutePath());
        }

        // A createNewFile that returns false aborts the copy, but one that throws only logs, and
        // the stream below then creates the file.
        if(!targetFile.exists()) {
            try {
                isCreatedFile = targetFile.createNewFile();
                if (!isCreatedFile) {
                    return false;
                }
            } catch (Exception e) {
                targetFile.delete();
                e.printStackTrace();
            }
        }
        // Allocated lazily and reused for every file in a run.
        if (copyBuffer == null) {
            copyBuffer = new byte[copyBufferSize];
        }
        int length;
        FileInputStream fi = null;
        OutputStream fo = null;
        try {
            fi = new FileInputStream(srcFile);
            fo = new FileOutputStream(targetFile);
            // read returns -1 at end of file, which ends the loop, as does running turning false.
            while (running && (length = fi.read(copyBuffer)) > 0) {
                fo.write(copyBuffer, 0, length);
                onFileMoved(srcFile, 0, length);
            }
            // 复制完文件，把源文件立即删除
            srcFile.delete();
            return true;
        } catch (Exception e) {
            AppLogger.logError("MigrateFileUtil", "copy exception = " + e.getMessage());
            copyErrors.put(srcFile.getAbsolutePath(), e.getMessage());
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fi);
            IoUtils.closeQuietly(fo);
        }
        // 拷贝失败时返回 false
        return false;
    }

    /**
     * Same contract as copyByStream, but moves the data with FileChannel.transferTo in steps of up
     * to 1 MiB.
     */
    private boolean copyByChannel(File srcFile, File targetFile) {
        if (srcFile == null || targetFile == null) {
            return false;
        }
        if(!srcFile.exists()) {
            return false;
        }
        boolean isCreatedFile = false;
        File parent = targetFile.getParentFile();
        if (parent != null) {
            FileUtils.createDirectory(parent.getAbsolutePath());
        }

        if(!targetFile.exists()) {
            try {
                isCreatedFile = targetFile.createNewFile();
                if (!isCreatedFile) {
                    return false;
                }
            } catch (Exception e) {
                targetFile.delete();
                e.printStackTrace();
            }
        }

        FileChannel sourceChannel = null;
        FileChannel dstChannel = null;
        try {
            sourceChannel = new FileInputStream(srcFile).getChannel();
            dstChannel = new FileOutputStream(targetFile).getChannel();
            long transCount = 0;
            long position = 0;
            do {
                // For a 3 MiB file the steps move 1, 1 and 1 MiB, then a fourth step returns 0 and
                // the loop exits because position equals size. A short transfer before the end
                // keeps the loop going through the size check.
                transCount = sourceChannel.transferTo(position, copyBufferSize, dstChannel);
                position += transCount;
                sourceChannel.position(position); // 更新position值
                onFileMoved(srcFile, 0, transCount);
            } while (running && (transCount > 0 || position < sourceChannel.size()));
            // 复制完文件，把源文件立即删除
            srcFile.delete();
            return true;
        } catch (Exception e) {
            AppLogger.logError("MigrateFileUtil", "copyByChannel exception = " + e.getMessage());
            copyErrors.put(srcFile.getAbsolutePath(), e.getMessage());
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(sourceChannel);
            IoUtils.closeQuietly(dstChannel);
        }
        // 拷贝失败时返回 false
        return false;
    }

    /**
     * The float division gives the fraction of counted bytes moved. With nothing counted,
     * totalBytes is zero and the result is NaN or infinity rather than an exception.
     */
    private void onFileMoved(File file, int fileNumber, long length) {
        copiedBytes += length;
        copiedFileCount += fileNumber;
        notifyProgress(file, 1.0f * copiedBytes / totalBytes);
    }

    private void notifyProgress(File src, float percent) {
        synchronized (listeners) {
            for (WeakReference<ProgressListener> ref : listeners) {
                ProgressListener listener = ref.get();
                if (listener != null) {
                    listener.onProgress(src, percent);
                }
            }
        }
    }

    private void notifyTimeout() {
        synchronized (listeners) {
            for (WeakReference<ProgressListener> ref : listeners) {
                ProgressListener listener = ref.get();
                if (listener != null) {
                    listener.onShowProgress();
                }
            }
        }
    }

    /**
     * Reports low space: the error is recorded in Crashlytics wrapped in MigrateFileException,
     * then each live listener gets onInsufficientSpace.
     */
    private void notifyMoveFailure(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(new MigrateFileException(throwable));
        synchronized (listeners) {
            for (WeakReference<ProgressListener> ref : listeners) {
                ProgressListener listener = ref.get();
                if (listener != null) {
                    listener.onInsufficientSpace(throwable);
                }
            }
        }
    }

    /**
     * Same as notifyMoveFailure but delivers onMigrateError.
     */
    private void notifyCopyFailure(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(new MigrateFileException(throwable));
        synchronized (listeners) {
            for (WeakReference<ProgressListener> ref : listeners) {
                ProgressListener listener = ref.get();
                if (listener != null) {
                    listener.onMigrateError(throwable);
                }
            }
        }
    }


    /**
     * With no counted files the low-space callback is skipped, and the space result is returned in
     * every case.
     */
    private boolean checkStorage(long totalSpace, boolean checkApplicationSilt) {
        boolean hasSpace = StorageUtils.hasEnoughSpace(targetDirPath, totalSpace);
        if (totalFileCount <= 0) {
            return hasSpace;
        }
        // 空间不足时通知监听者
        if (!hasSpace) {
            notifyMoveFailure(new Exception(appContext.getResources().getString(R.string.sd_card_full_tip)));
            return hasSpace;
        }
        return hasSpace;
    }

    /**
     * Rewrites each stored material path that starts with an old root so it starts with
     * targetDirPath, then saves the whole list back. For root /e/app and path
     * /e/app/.sticker/a.png the result is targetDirPath followed by /.sticker/a.png. The external
     * root is tried first, and paths under neither root are kept unchanged.
     */
    private void replacePathPrefixes() {
        List<String> newPaths = new ArrayList<>();
        for (String path : workspaceStore.loadMaterialList()) {
            if (!TextUtils.isEmpty(externalDirPath) && path.startsWith(externalDirPath)) {
                // String.replace removes every occurrence of the root text, not only the leading
                // one.
                String relativePath = path.replace(externalDirPath, "");
                newPaths.add(targetDirPath + relativePath);
            } else if (!TextUtils.isEmpty(internalDirPath) && path.startsWith(internalDirPath)) {
                String relativePath = path.replace(internalDirPath, "");
                newPaths.add(targetDirPath + relativePath);
            } else {
                newPaths.add(path);
            }
        }
        workspaceStore.saveMaterialList(newPaths);
    }

    /**
     * After files have moved, refreshes one cache task of the store client when both the client
     * and the task exist.
     */
    private void refreshCache() {
        OnlineStoreClient clinet = OnlineStoreClient.getInstance();
        if (clinet != null) {
            MediaCacheTask task = clinet.getCacheTask(3);
            if (task != null) {
                task.refresh();
            }
        }
    }

    /**
     * True from the end of the first run onward; a new run does not reset it.
     */
    public boolean isFinished() {
        return finished;
    }

    private StringBuilder report;
    /**
     * Appends a header with the total and then at most 11 entries, since count is tested after
     * each append and the loop breaks when it reaches 11. HashMap iteration order decides which
     * entries appear.
     */
    private void appendRenameFailures() {
        if (renameFailures.size() == 0) {
            return;
        }
        report.append("rename folder and file failed total count :").append(renameFailures.size()).append("\r\n");
        int count = 0;
        for (Map.Entry<String, Boolean> entry : renameFailures.entrySet()) {
            if (entry.getValue()) {
                report.append("folder: ");
            } else {
                report.append("file: ");
            }
            report.append(entry.getKey()).append("\r\n");
            count++;
            if (count > 10) {
                break;
            }
        }
    }

    /**
     * Same listing as appendRenameFailures, with the recorded exception message, and also capped
     * at 11 entries.
     */
    private void appendCopyErrors() {
        if (copyErrors.size() == 0) {
            return;
        }
        report.append("copy file failed total count :").append(copyErrors.size()).append("\r\n");
        int count = 0;
        for (Map.Entry<String, String> entry : copyErrors.entrySet()) {
            report.append(entry.getKey());
            report.append(", message: ").append(entry.getValue()).append("\r\n");
            count++;
            if (count > 10) {
                break;
            }
        }
    }

    /**
     * Increments the stored failure counter when fewer files were moved than counted, builds a
     * fresh report, sends it as the MoveFile analytics event, then passes it to listeners.
     */
    private void reportSummary(long cost) {
        if (totalFileCount != 0)  {
            if (copiedFileCount < totalFileCount) {
                int migrateCount = Preferences.getMigrateFileFailedCount(appContext) + 1;
                Preferences.setMigrateFileFailedCount(appContext, migrateCount);
            }
        }

        report = new StringBuilder();
        report.append("totalFileCount = ").append(totalFileCount);
        report.append(", copySuccessFileCount totalFileCount = ").append(copiedFileCount);
        report.append(", duration = ").append(cost).append("\r\n");
        appendRenameFailures();
        appendCopyErrors();

        AnalyticsTracker.sendEvent(appContext, "MoveFile", "MoveFile", report.toString());

        notifyResult(totalFileCount, copiedFileCount, cost, report.toString());
    }

    /**
     * Runs on the worker thread with the final counts and the report text.
     */
    private void notifyResult(int totalFileCount, int copySuccessFileCount, long cost, String report) {
        synchronized (listeners) {
            for (WeakReference<ProgressListener> ref : listeners) {
                ProgressListener listener = ref.get();
                if (listener != null) {
                    listener.onMigrateFinished(totalFileCount, copySuccessFileCount, cost, report);
                }
            }
        }
    }

    /**
     * The key is the absolute source path recorded when a stream or channel copy threw; these
     * entries are cleared at the start of each run.
     */
    public boolean isCopyFailed(String key) {
        return copyErrors.containsKey(key);
    }
}
