/*
 * Picks a work level of 60, 70 or 90 from device measurements, and separately suggests a capacity
 * from the Java heap size. getLevel compares the free memory and free external storage against
 * fixed thresholds, along with the CPU count, a frequency value and the duration of a 50 MB write
 * test. The two storage figures are cached and re-read at most once every 3 seconds. The write
 * test is started by init on a new thread. init must run before getCapacity or the write test,
 * since both use the stored context.
 */
package com.jalralin.extractVideo;

import android.app.ActivityManager;
import android.content.Context;

import com.jalralin.baseutils.AppConfig;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DeviceInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThreadDispatchStrategy {

    /**
     * Values returned by getLevel, ordered from lowest to highest.
     */
    public static int DEFAULT_LEVEL = 60;
    public static int MID_LEVEL = 70;
    public static int HIGH_LEVEL = 90;

    private static long ONE_SECOND_NANOS = 1000000000L;

    private static volatile ThreadDispatchStrategy instance;

    /**
     * Both are read once, when the class loads, and shared by every caller.
     */
    private static int cpuCores = DeviceInfoUtils.getCpuCount();
    /**
     * Holds the value from getMaxCpuFrequency; getLevel compares it with memThreshold (1,200,000).
     */
    private static int memClass = DeviceInfoUtils.getMaxCpuFrequency();

    /**
     * Set on the calling thread by init and cleared by the test thread, hence volatile; while
     * true, another init starts no second test.
     */
    private volatile boolean testRunning;

    private long availMem;
    private long cacheBytes;

    /**
     * Starts at 0, so the first refreshMemoryInfo call always reads fresh values.
     */
    private long lastUpdateMs;

    private static long minCpuCores = 4;
    private static long memThreshold = (long) (1000000L * 1.2);

    private Context context;

    private static long maxWriteCostMs = 1250L; // 1.25s
    /**
     * Stays 0 until a write test completes and is never set if the test throws, so getLevel counts
     * it as passing the 1250 ms limit.
     */
    private long writeCostMs;

    private ThreadDispatchStrategy(){}

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance. The lock is taken on ExtractMpegFrames.class.
     */
    public static ThreadDispatchStrategy getInstance() {
        if (instance == null) {
            synchronized (ExtractMpegFrames.class) {
                if (instance == null) {
                    instance = new ThreadDispatchStrategy();
                }
            }
        }
        return instance;
    }

    private void refreshMemoryInfo() {
        long curTime = System.currentTimeMillis();
        // For example, calls 2 s apart reuse the cached figures, while a call 3.5 s after the last
        // refresh reads them again.
        if (curTime - lastUpdateMs > 3000) {
            availMem = DeviceInfoUtils.getAvailableMemory(context);
            // Converts the block count to bytes at 4096 bytes per block.
            cacheBytes = DeviceInfoUtils.getExternalAvailableBlocks() * 4096L;
            lastUpdateMs = curTime;
        }
    }

    public int getCapacity() {
        long maxMem = Runtime.getRuntime().maxMemory();
        long curMem = Runtime.getRuntime().totalMemory();

        // Half of the current heap size in MiB; a 96 MiB heap gives 48. Only a heap under 2 MiB
        // yields 0, which is replaced by 5.
        long capacity = (curMem / (1024 * 1024) / 2);
        if (capacity == 0) {
            capacity = 5;
        }

        // context is null until init runs, so calling this first throws NullPointerException.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        AppLogger.logError("ThreadDispatchStrategy", "maxMemory = " + maxMem/1024/1024 + ", totalMemory = " + curMem/1024/1024 + ", info.availMem = " + info.availMem/1024/1024 + ", capacity = " + capacity);

        return (int) capacity;
    }

    private Runnable speedTestTask =  new Runnable() {
        @Override
        public void run() {
            String path = AppConfig.getInstance().getSavePath(context) + File.separator + ".distTest.temp";
            File testFile = new File(path);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(testFile);
                byte[] buffer = new byte[64 * 1024];
                long writeStart = System.currentTimeMillis();
                long writeBytes = 0;
                long totalBytes = 50 * 1024 * 1024; // 50MB
                // 800 writes of 64 KiB give exactly 52,428,800 bytes, so the loop ends on the
                // total without overshoot.
                while (writeBytes < totalBytes) {
                    outputStream.write(buffer);
                    writeBytes += buffer.length;
                }
                long wrieEnd = System.currentTimeMillis();
                writeCostMs = wrieEnd - writeStart;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on success and failure, so the temporary file never remains and a later
                // init can start a new test.
                if (testFile.exists()) {
                    testFile.delete();
                }
                testRunning = false;
            }
        }
    };

    public void init(Context context) {
        this.context = context;
        // The context is replaced on every call, but a test starts only when none is running.
        if (!testRunning) {
            testRunning = true;
            new Thread(speedTestTask).start();
        }
    }

    public int getLevel() {
        refreshMemoryInfo();
        // HIGH needs all three: more than 1,000,000,000 bytes of free memory, at least 4 cores and
        // memClass above 1,200,000. Otherwise MID needs more than 1,000,000,000 free external
        // bytes and a write time of at most 1250 ms.
        if (availMem > ONE_SECOND_NANOS && cpuCores >= minCpuCores && memClass > memThreshold) {
            return HIGH_LEVEL;
        } else if (cacheBytes > ONE_SECOND_NANOS && writeCostMs <= maxWriteCostMs) {
            return MID_LEVEL;
        }
        return DEFAULT_LEVEL;
    }
}
