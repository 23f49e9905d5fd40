// Stand-in for Tencent Mars xlog's native appender (the native Mars library is not served): plain
// Java that appends the log lines as text to "<logDir>/<namePrefix>.xlog", the file AppLogger's
// callers attach to feedback and crash reports.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {
    private static final char[] LEVEL_NAMES = {'V', 'D', 'I', 'W', 'E'};
    private static final Object sLock = new Object();
    private static Writer sWriter;
    private static int sLevel = Log.LEVEL_VERBOSE;
    private static boolean sConsoleLogOpen = true;

    /**
     * Stands where the app loads the native library: this Java stand-in has nothing native to
     * load, so it always succeeds.
     */
    public static void loadLibrary(String libName) {
    }

    /**
     * Opens (appending) "<logDir>/<namePrefix>.xlog"; lines below level are dropped. mode,
     * cacheDir, cacheDays and pubKey belong to the native appender and are not used.
     */
    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix,
                                    int cacheDays, String pubKey) {
        synchronized (sLock) {
            closeWriter();
            sLevel = level;
            try {
                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                sWriter = new OutputStreamWriter(new FileOutputStream(new File(dir, namePrefix + ".xlog"), true),
                        StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
                sWriter = null;
            }
        }
    }

    /** Whether lines are also echoed to android.util.Log. */
    public static void setConsoleLogOpen(boolean isOpen) {
        sConsoleLogOpen = isOpen;
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (level < sLevel) {
            return;
        }
        if (sConsoleLogOpen) {
            android.util.Log.println(android.util.Log.VERBOSE + level, tag, String.valueOf(msg));
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        String line = "[" + LEVEL_NAMES[Math.max(0, Math.min(level, LEVEL_NAMES.length - 1))] + "][" + time + "]["
                + tag + "] " + msg + "\n";
        synchronized (sLock) {
            if (sWriter == null) {
                return;
            }
            try {
                sWriter.write(line);
                sWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        synchronized (sLock) {
            if (sWriter != null) {
                try {
                    sWriter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void appenderClose() {
        synchronized (sLock) {
            closeWriter();
        }
    }

    private static void closeWriter() {
        if (sWriter != null) {
            try {
                sWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            sWriter = null;
        }
    }
}
