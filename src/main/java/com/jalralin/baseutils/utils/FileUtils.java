/*
 * Static helpers for files and paths: existence checks, deletion, renaming, listing, copying,
 * reading and writing text, and copying assets. Most methods catch their own exceptions and report
 * failure through a false, empty or null return. copyFileAuto picks a copier by size: files under
 * 1 MiB go through a 1 KiB buffered stream copy and larger ones through a FileChannel transfer.
 * writeStringToFile relies on createFileIfNotExists, copyAssetFile on writeStreamToFile, and
 * copyFileByChannel on ensureDirectory for the target's parent.
 */
package com.jalralin.baseutils.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileUtils {

    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            File file = new File(filePath);
            // Returns true when the file is already absent, so callers can read "true" as "nothing
            // is left at that path".
            return !file.exists() || file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static long getFileSize(String path) {
        // File.length returns 0 for a missing file, so this does not tell absent and empty apart.
        return new File(path).length();
    }

    public static long getFileLastModified(final String filePath) {
        // -1 marks an empty or null path; a path that does not exist gives 0 from
        // File.lastModified.
        return !TextUtils.isEmpty(filePath) ? new File(filePath).lastModified() : -1;
    }

    public static boolean isFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return new File(filePath).exists();
    }

    public static boolean isDirectoryPath(final String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            return new File(filePath).isDirectory();
        }
        return false;
    }

    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("file://") || path.startsWith("/"));
    }

    public static File[] listFiles(final String path) {
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            // Returns null when the path is not a directory or cannot be read, not just when the
            // path is empty.
            return dir.listFiles();
        }
        return null;
    }

    /**
     * Checks whether the uri points to an existing local file.
     *
     * @param uri uri to check
     * @return true if the uri is a local path and the file exists
     */
    public static boolean isExistingLocalFile(final Uri uri) {
        // The uri is first checked as text, and only local-looking uris are turned into a path
        // through PathUtils and then checked on disk.
        if (uri != null && !TextUtils.isEmpty(uri.toString())
                && isLocalPath(uri.toString())) {
            String path = PathUtils.getPathFromUri(uri);
            return isFileExists(path);
        }
        return false;
    }

    public static String getExternalStorageDir(String subPath) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + subPath;
        File file = new File(path);
        // A plain file at the target path would block creating the directory, so it is deleted
        // first.
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }
        // mkdirs can return false when another caller created the directory at the same moment;
        // isDirectory covers that case before the retry.
        if (!file.exists() && !file.mkdirs() && !file.isDirectory()) {
            // retry once
            file.mkdirs();
        }
        // The path is returned whether or not the directory could be created.
        return path;
    }

    /**
     * Returns the extension after the last dot, only if it has at most 8 characters; otherwise "".
     */
    public static String getFileExtension(String path) {
        if (path != null) {
            int dotIndex = path.lastIndexOf(".");
            if (dotIndex > 0) {
                int start = dotIndex + 1;
                // Keeps extensions of at most 8 characters. For "a.jpeg", dotIndex is 1 and 1 + 10
                // > 6, so "jpeg" is returned. A dot at index 0, as in ".hidden", gives "".
                if (start < path.length() && dotIndex + 10 > path.length()) {
                    return path.substring(start);
                }
            }
        }
        return "";
    }

    public static String readFileToString(String path) {
        String fileContent = null;
        InputStream input = null;
        try {
            File file = new File(path);
            input = new FileInputStream(file);
            StringBuilder builder = new StringBuilder();
            InputStreamReader inputReader = new InputStreamReader(input);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // readLine strips line terminators and nothing is appended between lines, so a
            // multi-line file comes back as one joined line.
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            input.close();
            fileContent = builder.toString();
        } catch (FileNotFoundException e) {
            AppLogger.logError("FileUtils", "File not found: " + e.toString());
        } catch (IOException e) {
            AppLogger.logError("FileUtils", "Can not read file: " + e.toString());
        } catch (Throwable e) {
            AppLogger.logError("FileUtils", "Read failed");
        } finally {
            IoUtils.closeQuietly(input);
        }
        // Stays null on any failure, so callers must check for null, not for an empty string.
        return fileContent;
    }

    public static boolean writeStringToFile(String file, String content) {
        OutputStreamWriter writer = null;
        try {
            createFileIfNotExists(file);
            // FileOutputStream without append truncates, so the file's old content is replaced.
            // The writer uses the platform default charset.
            FileOutputStream fout = new FileOutputStream(new File(file));
            writer = new OutputStreamWriter(fout);
            writer.write(content);
            writer.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("Exception", "File write failed: " + e.toString());
        } finally {
            IoUtils.closeQuietly(writer);
        }
        return false;
    }

    public static boolean renameFile(File oldFile, File newFile) {
        boolean result = false;
        // Fails without renaming when the source is missing or either argument is null.
        if (newFile != null && oldFile != null && oldFile.exists()) {
            result = oldFile.renameTo(newFile);
        }
        return result;
    }

    public static void clearDirectory(final Context context, String path) {
        if (isDirectoryPath(path)) {
            File[] sub = listFiles(path);
            if (sub == null) {
                return;
            }

            for (File childFile : sub) {
                // Deletes only the direct children; File.delete does not remove a subdirectory
                // that still has contents.
                deleteFile(childFile.getPath());
            }
        }

    }

    public static List<File> listNonDirectoryFiles(String path) {
        List<File> fileList = new ArrayList<>();
        if (TextUtils.isEmpty(path)) {
            return fileList;
        }
        // Always returns a list, empty on a bad path or an unreadable directory, never null.
        File[] subList = new File(path).listFiles();
        if (subList == null) {
            return fileList;
        }
        for (File file : subList) {
            if (!isDirectoryPath(file.getPath())) {
                fileList.add(file);
            }
        }
        return fileList;
    }

    /**
     * Copy file from fileFrom to fileTo
     *
     * @param fileFrom File in
     * @param fileTo   File out
     * @return true if succeed
     */
    public static boolean copyFileSmall(File fileFrom, File fileTo) {
        boolean success = false;
        if (null == fileFrom || null == fileTo) {
            return false;
        }
        if (!fileFrom.exists()) {
            return false;
        }
        // The target is created empty up front. If creation fails it is deleted and the copy still
        // goes ahead, failing later at FileOutputStream if the file cannot be opened.
        if (!fileTo.exists()) {
            try {
                fileTo.createNewFile();
            } catch (Exception exception) {
                fileTo.delete();
                exception.printStackTrace();
            }
        }

        // open the input and output file stream
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(fileFrom);
            outputStream = new FileOutputStream(fileTo);
            byte[] buf = new byte[1024];
            int i;
            // Copies in 1 KiB chunks until read returns -1 at end of stream.
            while ((i = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, i);
            }
            success = true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Copy file from fileFrom to fileTo
     *
     * @param fileFrom File in
     * @param fileTo   File out
     * @return true if succeed
     */
    public static boolean copyFileAuto(File fileFrom, File fileTo) {
        if (null == fileFrom || null == fileTo) {
            return false;
        }
        if (!fileFrom.exists()) {
            return false;
        }
        // 1024 * 1024 = 1,048,576 bytes, the size at which this switches from the buffered stream
        // copy to the channel transfer.
        if (fileFrom.length() < 1024 * 1024) {
            return copyFileSmall(fileFrom, fileTo);
        }
        return copyFileByChannel(fileFrom, fileTo);
    }

    public static boolean renameFileTo(String path, String newPath) {
        boolean result = false;
        if (newPath != null && path != null) {
            File oldFile = new File(path);
            if (oldFile.exists() && !oldFile.isDirectory()) {
                File newFile = new File(newPath);
                // An existing target is deleted first, because File.renameTo may refuse to
                // overwrite.
                if (newFile.exists()) {
                    newFile.delete();
                }
                result = oldFile.renameTo(newFile);
            }
        }
        return result;
    }

    public static void createFileIfNotExists(String path) {
        try {
            File file = new File(path);
            // A directory in the way is deleted first so that a regular file can be created at the
            // same path.
            if (file.exists() && file.isDirectory()) {
                file.delete();
            }
            if (!file.isFile()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ensureDirectory(String path) {
        try {
            File file = new File(path);
            // The mirror of createFileIfNotExists: a regular file is removed so that the directory
            // tree can be created.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // path中的一级路径
    // 比如path = 2/3/4，返回值是2/3
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String str = "";
        try {
            // Without a "/", lastIndexOf gives -1, substring throws, and the catch leaves "". A
            // path like "/a" gives "" as well.
            str = path.substring(0, path.lastIndexOf("/"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return str;
    }

    @SuppressLint("SimpleDateFormat")
    public static String buildTimestampName(String prefix, String postfix) {
        // Year, month and day, an underscore, then hours, minutes, seconds and milliseconds. Two
        // calls in the same millisecond get the same name.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        String currentTime = sDateFormat.format(new Date());
        return prefix + currentTime + postfix;
    }

    public static boolean copyAssetFile(Context context, String assetsFileName, String desFile) {
        AppLogger.logDebug("FileUtils", "copyFileFromAssets ");
        try {
            // Opens the asset by its name relative to the assets root. writeStreamToFile takes
            // over closing this stream.
            InputStream assetsStream = context.getAssets().open(assetsFileName);
            return writeStreamToFile(assetsStream, desFile);
        } catch (IOException e) {
            AppLogger.logDebug("FileUtils", "copyFileFromAssets IOException-" + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    private static boolean writeStreamToFile(InputStream is, String file) {
        FileOutputStream fos = null;
        try {
            // Any existing target is removed before writing. The asset stream is closed here too,
            // whether or not the write succeeds.
            if (isFileExists(file)) {
                deleteFile(file);
            }
            fos = new FileOutputStream(new File(file));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(is);
        }
    }

    public static boolean isGifFile(final Context context, final Uri uri) throws IOException {
        // Starts as true and turns false only on a mismatch. The first 8 bytes are read, and only
        // the first three are compared with the ASCII bytes of "GIF", the GIF signature.
        boolean result = true;
        String GIF = "GIF";

        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            byte[] bs = new byte[8];

            inputStream.skip(0);
            inputStream.read(bs, 0, bs.length);

            byte[] gifFlag = GIF.getBytes();

            for (int i = 0; i < gifFlag.length; i++) {
                if (bs[i] != gifFlag[i]) {
                    result = false;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException and any other IOException from opening or reading reach the
            // caller; only the close error is ignored.
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        return result;
    }

    /**
     * Copy file from fileFrom to fileTo
     *
     * @param fileFrom File in
     * @param fileTo   File out
     * @return true if succeed
     */
    public static boolean copyFileByChannel(File fileFrom, File fileTo) {
        boolean success = false;
        if (null == fileFrom || null == fileTo) {
            return false;
        }
        if (!fileFrom.exists()) {
            return false;
        }
        File parent = fileTo.getParentFile();
        if (parent != null) {
            // Unlike copyFileSmall, this creates the target's missing parent directories first.
            ensureDirectory(parent.getAbsolutePath());
        }
        if (!fileTo.exists()) {
            try {
                // Returns false when createNewFile reports that the file could not be created.
                if (!fileTo.createNewFile()) {
                    return false;
                }
            } catch (Exception exception) {
                fileTo.delete();
                exception.printStackTrace();
            }
        }

        FileChannel in = null;
        FileChannel out = null;
        try {
            in = (new FileInputStream(fileFrom)).getChannel();
            out = (new FileOutputStream(fileTo)).getChannel();

            long offset = 0;
            long size = 1024 * 1024;
            long res;
            do {
                // Moves up to 1 MiB per call starting at offset, and adds the count actually
                // moved. The loop runs until a call moves nothing and offset has reached the
                // source size.
                res = in.transferTo(offset, size, out);
                offset += res;
                in.position(offset);
            } while (res > 0 || offset < in.size());
            success = true;
        } catch (Exception e) {
            AppLogger.logError("FileUtils", "copyByChannel exception = " + e.getMessage());
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        return success;
    }
}
