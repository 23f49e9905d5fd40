/*
 * Measures storage space and copies app assets to files. The three Compat methods read block
 * counts and sizes from a StatFs, using the long-returning API on JELLY_BEAN_MR2 and later. They
 * fall back to the int API on earlier versions or when the long call throws. The MB methods
 * multiply those results and report 100 when the result is zero or negative or anything is thrown.
 * The byte-based path check instead reports 0 on failure and logs to ReportUtils.
 */
package com.jalralin.baseutils.utils;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageUtils {

    /**
     * Returns available blocks, not bytes. The int fallback holds at most Integer.MAX_VALUE.
     */
    @SuppressLint("NewApi")
    public static long getAvailableBlocksCompat(StatFs stat) {
        long blocksAvailableLong = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                blocksAvailableLong = stat.getAvailableBlocksLong();
            } catch (Throwable ex) {
                ex.printStackTrace();
                blocksAvailableLong = stat.getAvailableBlocks();
            }
        } else {
            blocksAvailableLong = stat.getAvailableBlocks();
        }
        return blocksAvailableLong;
    }

    @SuppressLint("NewApi")
    public static long getBlockCountCompat(StatFs stat) {
        long blockCountLong = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                blockCountLong = stat.getBlockCountLong();
            } catch (Throwable ex) {
                ex.printStackTrace();
                blockCountLong = stat.getBlockCount();
            }
        } else {
            blockCountLong = stat.getBlockCount();
        }
        return blockCountLong;
    }

    @SuppressLint("NewApi")
    public static long getBlockSizeCompat(StatFs stat) {
        long blockSizeLong = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                blockSizeLong = stat.getBlockSizeLong();
            } catch (Throwable ex) {
                ex.printStackTrace();
                blockSizeLong = stat.getBlockSize();
            }
        } else {
            blockSizeLong = stat.getBlockSize();
        }
        return blockSizeLong;
    }

    /**
     * Total size of the data partition in MB. For example, 1,000,000 blocks of 4096 bytes is
     * 4,096,000,000 bytes. Dividing by 1024 in long arithmetic gives 4,000,000 KB, and dividing by
     * 1024.0F gives 3906.25 MB.
     */
    public static float getDataTotalMb() {
        float totalMb;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSizeCompat(stat);
            long totalBlocks = getBlockCountCompat(stat);
            totalMb = (totalBlocks * blockSize / 1024L / 1024.0F);
            if (totalMb <= 0) {
                totalMb = 100;
            }

        } catch (VerifyError e) {
            // VerifyError must come before Error because it is a subclass; every catch gives the
            // same fallback of 100.
            e.printStackTrace();
            totalMb = 100;
        } catch (Exception e) {
            e.printStackTrace();
            totalMb = 100;
        } catch (Error e) {
            e.printStackTrace();
            totalMb = 100;
        }
        return totalMb;

    }

    /**
     * Reports true when the state is MEDIA_MOUNTED, and also when reading the state throws. An
     * unknown state is therefore treated as mounted.
     */
    public static boolean isExternalStorageMounted() {
        boolean mExternalAvailable;
        try {
            String status = Environment.getExternalStorageState();
            mExternalAvailable = status.equals(Environment.MEDIA_MOUNTED);
        } catch (Throwable t) {
            t.printStackTrace();
            mExternalAvailable = true;
        }
        return mExternalAvailable;
    }

    /**
     * Returns the free bytes on the filesystem holding path, as block size times available blocks.
     * Returns 0 and appends a log entry when FileUtils says the path doesn't exist or StatFs
     * rejects it.
     */
    public static long getAvailableBytes(String path) {
        boolean exists = FileUtils.isFileExists(path);
        if (!exists) {
            ReportUtils.appendLog("SaveFolderDoesNotExist:" + path);
            return 0;
        }

        long blockSize;
        long blockCount;
        try {
            StatFs statFs = new StatFs(path);
            blockSize = getBlockSizeCompat(statFs);
            blockCount = getAvailableBlocksCompat(statFs);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ReportUtils.appendLog("FailedToGetAvailableSpaceExist:" + path);
            return 0;
        }

        return blockSize * blockCount;
    }

    /**
     * Same calculation as getDataTotalMb but with available blocks, and the same fallback of 100.
     */
    public static float getDataAvailableMb() {
        float availableMb;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSizeCompat(stat);
            long availableBlocks = getAvailableBlocksCompat(stat);
            availableMb = (availableBlocks * blockSize / 1024L / 1024.0F);
            if (availableMb <= 0) {
                availableMb = 100;
            }

        } catch (VerifyError e) {
            e.printStackTrace();
            availableMb = 100;
        } catch (Exception e) {
            e.printStackTrace();
            availableMb = 100;
        } catch (Error e) {
            e.printStackTrace();
            availableMb = 100;
        }

        return availableMb;
    }

    /**
     * Total external storage in MB, computed and defaulted the same way as the data partition
     * methods.
     */
    public static float getExternalTotalMb() {
        float totalMb;
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSizeCompat(stat);
            long totalBlocks = getBlockCountCompat(stat);
            totalMb = (totalBlocks * blockSize / 1024L / 1024.0F);
            if (totalMb <= 0) {
                totalMb = 100;
            }

        } catch (VerifyError e) {
            e.printStackTrace();
            totalMb = 100;
        } catch (Exception e) {
            e.printStackTrace();
            totalMb = 100;
        } catch (Error e) {
            e.printStackTrace();
            totalMb = 100;
        }
        return totalMb;
    }

    /**
     * Floors free space to whole MB before comparing, so 5.9 MB free counts as 5 and fails a
     * request for 6. A missing path gives 0 free, which passes only requests of 0 or less.
     */
    public static boolean hasEnoughSpace(String path, long spaceNeededMb) {
        return getAvailableBytes(path) / (1024L * 1024L) >= spaceNeededMb;
    }

    /**
     * Available external storage in MB, with the fallback of 100.
     */
    public static float getExternalAvailableMb() {
        float availableMb;
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSizeCompat(stat);
            long availableBlocks = getAvailableBlocksCompat(stat);
            availableMb = (availableBlocks * blockSize / 1024L / 1024.0F);
            if (availableMb <= 0) {
                availableMb = 100;
            }

        } catch (VerifyError e) {
            e.printStackTrace();
            availableMb = 100;
        } catch (Exception e) {
            e.printStackTrace();
            availableMb = 100;
        } catch (Error e) {
            e.printStackTrace();
            availableMb = 100;
        }
        return availableMb;
    }

    /**
     * Copies the named asset into dest in 2 KB chunks, creating the file if needed. Failures are
     * printed, not thrown. A partial file is deleted only if the output stream was opened.
     */
    public static void copyAsset(AssetManager assetManager, File dest, String name) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = assetManager.open(name);
            dest.createNewFile();
            // A dest that is not a writable regular file, such as an existing directory, reaches
            // the catch through the thrown IOException.
            if (dest.isFile() && dest.canWrite()) {
                out = new FileOutputStream(dest);
                byte[] buffer = new byte[1024 * 2];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } else {
                throw new IOException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                dest.delete();
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
