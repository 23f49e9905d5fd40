/*
 * Static helpers around java.io.File share no state. They delete, size, test and create files and
 * directories, and read a text file. They also create timestamped output files in the save paths,
 * save a video's first frame as a PNG cover, write a stream through a temporary file, copy a
 * directory's top-level files and delete trees. Several catch exceptions and signal failure only
 * through the return value (false, null or an empty string). The file-creation, stream-writing and
 * copy helpers instead throw IOException.
 */
package com.jalralin.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.renderer.FrameGrabber;
import com.jalralin.instashot.thumbnail.ThumbnailUris;

import com.google.common.io.Files;

import okhttp3.internal.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    /**
     * Returns true when the path is gone afterwards, either because it never existed or because
     * delete succeeded. A null or empty name, a failed delete or an exception gives false.
     */
    public static boolean deleteFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        try {
            File file = new File(fileName);
            if (!file.exists() || file.delete()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null name gives 0. File.length also returns 0 for a missing file, so 0 does not tell a
     * missing file from an empty one.
     */
    public static long getFileSize(String fileName) {
        if (fileName == null) {
            return 0;
        }
        File file = new File(fileName);
        return (file.length());
    }

    /**
     * Returns the text after the last dot only when it is 1 to 8 characters long. Example
     * "clip.mp4": the dot is at 4, so index becomes 5, and 5 + 9 > 8 returns "mp4". A dot at
     * position 0, a trailing dot or a longer suffix gives "". The dot is searched in the whole
     * path, so a dot in a directory name counts when the file name has none.
     */
    public static String getFileExtension(String path) {
        if (path != null) {
            int index = path.lastIndexOf(".");
            if (index > 0) {
                index += 1;
                if (index < path.length()) {
                    if (index + 9 > path.length()) {
                        return path.substring(index);
                    }
                }
            }
        }
        return "";
    }

    public static boolean fileExists(String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }

        return (new File(file)).exists();
    }

    /**
     * Probes by creating and deleting a hidden ".test.tmp" in the directory. A file of that name
     * that already exists also counts as success and is deleted.
     */
    public static boolean canWriteToDir(String dirPath) {
        File test = new File(dirPath, ".test.tmp");

        try {
            test.createNewFile();
            if (test.exists()) {
                test.delete();
                return true;
            }
        } catch (Exception ioe) {
            if (test.exists()) {
                test.delete();
            }
            ioe.printStackTrace();
        }

        return false;
    }

    /**
     * A regular file at the path is removed first so mkdirs can put a directory there. The result
     * of mkdirs is ignored and exceptions are only printed.
     */
    public static void createDirectory(String path) {
        try {
            File f = new File(path);
            if (f.exists() && f.isFile()) {
                f.delete();
            }

            if (!f.isDirectory()) {
                f.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined with no separator because readLine strips terminators, so "a\nb" reads as
     * "ab". The platform default charset is used. Returns null when the file is missing or cannot
     * be read.
     */
    public static String readFileToString(String fileName) {
        try {
            // create a string builder:
            StringBuilder builder = new StringBuilder();
            // create an input stream:
            InputStream stream = new FileInputStream(new File(fileName));
            // create an input stream reader:
            InputStreamReader streamReader = new InputStreamReader(stream);
            // create a buffered reader:
            BufferedReader reader = new BufferedReader(streamReader);
            // current line:
            String line;
            try {
                // read the line of the buffer:
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                // close the stream:
                stream.close();
            }
            // return the output:
            return builder.toString();
        } catch (FileNotFoundException error) {
            AppLogger.logError("FileUtils", "File not found: " + error.toString());
        } catch (IOException error) {
            AppLogger.logError("FileUtils", "Can not read file: " + error.toString());
        }
        return null;
    }


    /**
     * A postfix starting with ".jpg" picks the pictures save path and anything else the movies
     * path. createTempFile inserts a generated part after the prefix and uses ".org" + postfix as
     * suffix, so ".mp4" gives "Video.Guru_<time>_<generated>.org.mp4".
     */
    public static File createVideoFile(Activity activity, String postfix) throws IOException {
        // Create a file name prefix
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Video.Guru_" + timeStamp + "_";

        String path = postfix.startsWith(".jpg") ? SaveUtils.getPicturesSavePath(activity) : SaveUtils.getMoviesSavePath(activity);
        AppUtils.checkSavePathWritable(activity);
        File sdDir = new File(path);

        File image = File.createTempFile(imageFileName, ".org" + postfix, sdDir);
        AppLogger.logError("FileUtils", "createNewFile:" + image.getAbsolutePath());
        return image;
    }

    /**
     * Deletes each direct entry of dir, optionally filtered. When asked, it also removes
     * MediaStore rows whose DATA column equals the entry's absolute path. If dir cannot be listed,
     * list returns null and the resulting exception is caught, so nothing happens. Subdirectories
     * go only if empty, since File.delete does not recurse.
     */
    public static void deleteFilesInDir(Context context, String dir, FilenameFilter filenameFilter, boolean deleteMediaStore) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            File vml = new File(dir);
            String[] filePaths = filenameFilter == null ? vml.list() : vml.list(filenameFilter);
            for (String filePath : filePaths) {
                File file = new File(dir + "/" + filePath);
                file.delete();
                if (deleteMediaStore) {
                    contentResolver.delete(ThumbnailUris.allMediaUri, MediaStore.MediaColumns.DATA + "=?",
                            new String[]{file.getAbsolutePath()});
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same naming and directory choice as createVideoFile, but the name starts with a dot and the
     * postfix is used as the suffix unchanged, without ".org".
     */
    public static File createCameraTempFile(Activity activity, String postfix) throws IOException {
        // Create a file name prefix
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = ".Temp_Video.Guru_" + timeStamp + "_";

        String path = postfix.startsWith(".jpg") ? SaveUtils.getPicturesSavePath(activity) : SaveUtils.getMoviesSavePath(activity);
        AppUtils.checkSavePathWritable(activity);
        File sdDir = new File(path);

        File image = File.createTempFile(imageFileName, postfix, sdDir);
        AppLogger.logError("FileUtils", "createCameraTempFile:" + image.getAbsolutePath());
        return image;
    }

    /**
     * Grabs frame 0 and writes it as a full-quality PNG. The target is cover.png in the directory
     * AppUtils.getGiphyDir gives for a name taken from the video path by
     * StringUtils.extractSegment. Returns that path, or "" on any Throwable.
     */
    public static String saveVideoCover(String videoPath, Context context) {
        FileOutputStream out = null;
        FrameGrabber videoPlayer = null;
        try {
            videoPlayer = new FrameGrabber(videoPath);
            Bitmap bitmap = videoPlayer.getFrame(0);
            String fileName = getCoverPath(context, StringUtils.extractSegment(File.separator, videoPath, "."));
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return fileName;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, closing the stream and releasing the grabber
            // after the return value has been chosen.
            Util.closeQuietly(out);
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        }
        return "";
    }

    private static String getCoverPath(Context context, String videoName) {
        String path = AppUtils.getGiphyDir(context, videoName);
        return path + File.separator + "cover.png";
    }

    public static File writeStreamToFile(InputStream input, String file) throws IOException {
        File key = new File(file);
        if (key.exists() && !key.delete()) {
            throw new IOException("failed to delete file:" + key.getPath());
        }

        File tmp = new File(key.getPath() + ".tmp");
        if (tmp.exists() && !tmp.delete()) {
            throw new IOException("failed to delete tmp file:" + tmp.getPath());
        }

        FileOutputStream output = null;
        try {
            try {
                if (!tmp.createNewFile()) {
                    throw new IOException("failed to create file:" + tmp.getPath());
                }

                output = new FileOutputStream(tmp);
                byte[] buffer = new byte[8096];

                int n;
                while ((n = input.read(buffer)) != -1) {
                    output.write(buffer, 0, n);
                }

                if (!tmp.renameTo(key)) {
                    throw new IOException("failed to rename file:" + tmp.getPath());
                }
            } catch (IOException e) {
                // The rethrown exception keeps only the message, not the original type or stack
                // trace.
                throw new IOException(e.getMessage());
            }
        } finally {
            Util.closeQuietly(output);
        }

        return key;
    }

    /**
     * Copies only regular files at the top level, and subdirectories are skipped. An unlistable
     * source returns quietly. mkdir creates only the last path level, so a missing parent of
     * targetDir makes the copies throw. Guava's Files.copy overwrites existing target files.
     */
    public static void copyDirectory(String sourceDir, String targetDir) throws IOException {
        File sDir = new File(sourceDir);
        File tDir = new File(targetDir);
        String[] file = sDir.list();
        if (null == file) {
            return;
        }
        if (!tDir.exists()) {
            tDir.mkdir();

        }

        for (String aFile : file) {
            File sourceFile = new File(sourceDir + File.separator + aFile);
            if (sourceFile.isFile()) {
                File targetFile = new File(targetDir + File.separator + aFile);
                Files.copy(sourceFile, targetFile);
            }

        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. Their results
     * are ignored, so the return reflects only the final delete, which fails if any child
     * survived. A missing path gives false.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return false;
        }
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return fileOrDirectory.delete();
    }
}
