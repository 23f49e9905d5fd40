/*
 * Reports device hardware facts from ActivityManager, StatFs and Build, or by scanning text under
 * /proc and /sys. The /proc readers share readIntAfterKey and parseIntAt, which find a line
 * starting with a key and take the first digit run after it. getMaxCpuFrequency calls getCpuCount
 * to learn how many per-core files to try. Failures are mostly printed or swallowed and become
 * values such as 0 or -1 rather than exceptions.
 */
package com.jalralin.baseutils.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfoUtils {


    /**
     * Returns the bytes the system reports as available, or 0 when the context or the activity
     * service is missing.
     */
    public static long getAvailableMemory(Context context) {
        if (context == null) {
            return 0l;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 0l;
        }
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }

    public static long getTotalMemory(Context context) {
        if (context == null) {
            return 0l;
        }
        // Starts at -1, which is returned unchanged if reading meminfo fails with an IOException;
        // both branches yield bytes.
        long totalMemoryMB = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            totalMemoryMB = mi.totalMem;
        } else {
            try {
                FileInputStream stream = new FileInputStream("/proc/meminfo");
                try {
                    // /proc/meminfo reports kB, so "MemTotal: 2048000 kB" gives 2048000 × 1024 =
                    // 2097152000 bytes. A missing key gives -1 × 1024 = -1024.
                    totalMemoryMB = 1024L * readIntAfterKey("MemTotal", stream);
                } finally {
                    stream.close();
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        return totalMemoryMB;
    }

    /**
     * Returns a block count, not bytes; multiply by the StatFs block size to get bytes. Returns 0
     * when storage isn't mounted or the query throws.
     */
    public static long getExternalAvailableBlocks() {
        String status = Environment.getExternalStorageState();
        boolean externalStorageAvailable = status.equals(Environment.MEDIA_MOUNTED);
        if (!externalStorageAvailable) {
            return 0;
        }
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            return stat.getAvailableBlocksLong();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    // Matches directory names of the form "cpu" followed only by digits.
    private static final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // "cpu0" and "cpu12" pass, and "cpufreq" fails at 'f'. A bare "cpu" also passes,
            // because the digit loop never runs.
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Counts the per-core directories, so cpu0..cpu7 gives 8. API levels up to GINGERBREAD_MR1
     * always report 1. A result of -1 means the directory could not be listed: a null listFiles
     * result ends in the NullPointerException catch.
     */
    public static int getCpuCount() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        int cpuCount = -1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(cpuDirFilter);
            cpuCount = files.length;
        } catch (SecurityException e) {
        } catch (NullPointerException e) {
        }
        return cpuCount;
    }


    /**
     * Returns the highest per-core maximum frequency from the cpufreq files. Only when no core
     * file gives a value does it fall back to the "cpu MHz" line of /proc/cpuinfo; it returns -1
     * if both fail.
     */
    public static int getMaxCpuFrequency() {
        int result = -1;
        try {
            // getCpuCount runs again on every loop test, so the sysfs directory is listed once per
            // iteration. A count of -1 skips the loop.
            for (int i = 0; i < getCpuCount(); i++) {
                String fileName = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(fileName);
                if (cpuInfoMaxFreqFile.exists()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = null;
                    try {
                        stream = new FileInputStream(cpuInfoMaxFreqFile);
                        // Reads only the first 128 bytes, and the value is the leading digit run:
                        // "1804800\n" parses as 1804800.
                        stream.read(buffer);
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (buffer[endIndex] >= '0'
                                && buffer[endIndex] <= '9'
                                && endIndex < buffer.length) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        Integer cpuInfoMaxFreqInteger = Integer.parseInt(str);
                        int cpuInfoMaxFreq = cpuInfoMaxFreqInteger;
                        // Keeps the running maximum, so cores with different limits report the
                        // largest one.
                        result = result < cpuInfoMaxFreq ? cpuInfoMaxFreq : result;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            IoUtils.closeQuietly(stream);
                        }
                    }
                }
            }
            if (result == -1) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    // parseIntAt stops at the decimal point, so "cpu MHz : 1800.000" yields 1800,
                    // scaled by 1000 to 1800000 to match the per-core values. A missing key gives
                    // -1 × 1000 = -1000, and result stays -1.
                    int freqBound = readIntAfterKey("cpu MHz", stream) * 1000;
                    result = result < freqBound ? freqBound : result;
                } finally {
                    stream.close();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a single 1024-byte chunk and tests the key at offset 0 and after each newline, byte by
     * byte. On a full match it parses from the key's last character onward. Keys beyond the first
     * chunk are never found, and a miss or read error returns -1.
     */
    private static int readIntAfterKey(String key, FileInputStream fileInputStream) {
        byte[] buffer = new byte[1024];
        try {
            int readSize = fileInputStream.read(buffer);
            for (int startIndex = 0; startIndex < readSize; startIndex++) {
                if ((buffer[startIndex] == '\n' || startIndex == 0)) {
                    if (buffer[startIndex] == '\n') {
                        // Skips the newline so the comparison starts at the first character of the
                        // next line.
                        startIndex++;
                    }
                    for (int i = startIndex, keyIndex = 0; i < readSize; i++, keyIndex++) {
                        if (buffer[i] != key.charAt(keyIndex)) {
                            break;
                        } else if (keyIndex == key.length() - 1) {
                            return parseIntAt(buffer, i);
                        }
                    }
                }
            }
        } catch (IOException e) {
        } catch (NumberFormatException nfe) {
        }
        return -1;
    }

    /**
     * Scans forward from i to the end of the line for the first digit and returns that digit run;
     * from "Total:  512 kB" it returns 512. A line with no digits returns -1.
     */
    private static int parseIntAt(byte[] buffer, int i) {
        while (i < buffer.length && buffer[i] != '\n') {
            if (buffer[i] >= '0' && buffer[i] <= '9') {
                int n = i + 1;
                while (n < buffer.length && buffer[n] >= '0' && buffer[n] <= '9') {
                    n++;
                }
                // The four-argument String constructor with hibyte 0 maps each byte straight to a
                // char, covering n - i bytes from offset i.
                return Integer.parseInt(new String(buffer, 0, i, n - i));
            }
            i++;
        }
        return -1;
    }

    public static boolean supportsGlEs3(Context context) {
        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion holds the major version in the high 16 bits and the minor in the low 16.
        // So 0x30000 means 3.0 and 0x30001 means 3.1.
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }

    /**
     * Returns the text after the colon on the first /proc/cpuinfo line containing "Hardware":
     * "Hardware\t: ABC" gives "ABC". Falls back to Build.HARDWARE when no such line exists or the
     * file can't be read.
     */
    public static String getHardware() {
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fileReader);
            try {
                String hardware = "";
                String line = null;
                while ((line = br.readLine()) != null) {
                    if (line.contains("Hardware")) {
                        hardware = line;
                        break;
                    }
                }
                if (hardware.contains("Hardware")) {
                    // The limit of 2 keeps any later colons inside the value.
                    String[] hardArr = hardware.split(":\\s+", 2);
                    return hardArr[1];
                }
            } finally {
                br.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Build.HARDWARE;
    }
}
