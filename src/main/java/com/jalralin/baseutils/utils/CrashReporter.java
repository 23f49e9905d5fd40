/*
 * Gathers crash details and posts them as a form-encoded body to the error service URL from
 * AppConfig. sendCrashReport works on a new thread: it collects the existing log files, zips them
 * together with any extra attachments, and sends either a report carrying the zip in Base64
 * (buildReportBody) or, when there is nothing to zip, an AES-encrypted hex report
 * (encryptedReport). Both bodies start with the prefix from buildRequestPrefix and include the
 * device summary from buildDeviceInfo. postLogData sends a body that was already built and records
 * a success event. The char and string constants at the end supply the separators and parameter
 * names.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.os.Build;

import com.jalralin.baseutils.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CrashReporter {
    /**
     * @param block whether to wait until the crash report has been sent
     */
    public static void sendCrashReport(Context context, Throwable ex, boolean isJavaCrash, List<String> appendAttachments,boolean block) {
        // When analytics are disabled in AppConfig, the method returns at once and starts no
        // thread.
        if (!AppConfig.getInstance().isAnalyticsEnabled()) {
            return;
        }
        // Every failure inside the thread is caught and printed, so a failed report never reaches
        // the caller. With block false, the caller may return before the request is sent.
        Thread postThread = new Thread(new Runnable() {
            public void run() {
                OutputStream os = null;
                HttpURLConnection httpUrlConnection = null;
                InputStreamReader inputStreamReader = null;
                try {
                    // The millisecond timestamp keeps zip paths apart, and any file left at this
                    // path is deleted before zipping.
                    String logZipPath = AppConfig.getInstance().getLogPath(context) + "/" + "log"
                            + System.currentTimeMillis() + ".zip";
                    FileUtils.deleteFile(logZipPath);
                    // collectLogFiles returns a newly built list, so the extra attachments can be
                    // appended to it here.
                    List<String> attachments = collectLogFiles(context);
                    if (appendAttachments != null && !appendAttachments.isEmpty()) {
                        attachments.addAll(appendAttachments);
                    }
                    String serviceUrl = AppConfig.getInstance().getErrorServiceUrl();

                    // zipLogs returns false only for an empty list. In that case no zip exists,
                    // and the encrypted report, which needs no file, is sent instead.
                    boolean enableZipLog = zipLogs(attachments, logZipPath);
                    String message;
                    if (enableZipLog) {
                        message = buildReportBody(context, ex, logZipPath,
                                isJavaCrash ? "JavaCrash" : "JavaHandledException", null);
                    } else {
                        message = encryptedReport(context, ex, isJavaCrash ? "JavaCrash" : "JavaHandledException");
                    }
                    // encryptedReport returns null when hashing or encryption fails; then nothing
                    // is posted.
                    if (message == null || message.equals("")) {
                        return;
                    }
                    httpUrlConnection = (HttpURLConnection) new URL(serviceUrl).openConnection();
                    httpUrlConnection.setDoOutput(true);
                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setConnectTimeout(60000);
                    httpUrlConnection.setReadTimeout(60000);
                    httpUrlConnection.setRequestMethod("POST");
                    httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpUrlConnection.setRequestProperty("Charset", "utf-8");
                    httpUrlConnection.connect();

                    os = httpUrlConnection.getOutputStream();
                    os.write(message.getBytes());
                    // On status 200 the response is read to the end and then discarded.
                    int responseCode = httpUrlConnection.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        inputStreamReader = new InputStreamReader(httpUrlConnection.getInputStream());

                        char[] buffer = new char[1024];
                        int count;
                        StringBuffer response = new StringBuffer();
                        while ((count = inputStreamReader.read(buffer)) != -1) {
                            response.append(buffer, 0, count);
                        }
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error error) {
                    error.printStackTrace();
                } finally {
                    // Streams are closed before the connection is disconnected. An IOException
                    // while closing is printed, and the disconnect still runs.
                    try {
                        if (os != null) {
                            os.flush();
                            os.close();
                        }
                        if (inputStreamReader != null) {
                            inputStreamReader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                }
            }
        });
        postThread.start();
        // join makes the caller wait until the thread ends, whether it succeeded or failed. An
        // interrupt ends only the wait, not the thread.
        if (block) {
            try {
                postThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the body used when there is no zip: the request prefix, then the hex of the
     * AES-encrypted device info, stack trace and ReportUtils.getLog() text. The key is the first
     * 16 hex characters of the MD5 of the email parameter string, which is built from the chars
     * below plus the feedback address. Returns null if hashing or encryption fails.
     */
    private static String encryptedReport(Context context, Throwable ex, String tag) {
        final char first = 'e';
        final char second = 'm';
        final char third = 'a';
        final char forth = 'i';
        final char fifth = 'l';
        final char sixth = '=';
        StringBuffer request = new StringBuffer();
        request.append(buildRequestPrefix(context));

        StringBuffer emailParam = new StringBuffer();
        emailParam.append(first).append(second).append(third).append(forth).append(fifth)
                .append(sixth).append(AppConfig.getInstance().getFeedbackEmail());

        CacheKeyGenerator myHashGenerator = new CacheKeyGenerator();
        String code = myHashGenerator.md5(emailParam.toString());
        // md5 returns "" when MD5 is unavailable, and its normal output is 32 hex characters, so
        // this check catches only that failure.
        if (code == null || code.equals("") || code.length() < 16) {
            return null;
        }

        String key = code.substring(0, 16);

        StringWriter stringWriter = new StringWriter();
        ex.printStackTrace(new PrintWriter(stringWriter));
        StringBuffer log = new StringBuffer();
        log.append(buildDeviceInfo(context, tag)).append("\n\n");
        log.append(stringWriter.getBuffer());
        log.append("\n\nTracker:" + ReportUtils.getLog() + "\n");

        byte[] encrypted = AesUtils.encryptAes(key, log.toString());
        if (encrypted == null) {
            return null;
        }
        request.append(AesUtils.bytesToHex(encrypted));
        return request.toString();
    }

    /**
     * Posts a body the caller has already encoded, on the current thread and without checking the
     * analytics switch. Only a 200 response sends the success event, which is named by whether the
     * log came from a native crash. All throwables are caught and printed.
     */
    public static void postLogData(Context context, byte[] des, boolean isNativeCrash) {
        OutputStream os = null;
        HttpURLConnection httpUrlConnection = null;
        InputStreamReader inputStreamReader = null;
        try {
            URL httpUrl = new URL(AppConfig.getInstance().getErrorServiceUrl());
            httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setConnectTimeout(10000);
            httpUrlConnection.setReadTimeout(10000);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpUrlConnection.setRequestProperty("Charset", "utf-8");
            httpUrlConnection.connect();

            os = httpUrlConnection.getOutputStream();
            os.write(des);

            int responseCode = httpUrlConnection.getResponseCode();
            AppLogger.logError("LogUtils", "ResponseCode :" + responseCode);
            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStreamReader = new InputStreamReader(httpUrlConnection.getInputStream());
                char[] buffer = new char[1024];
                int count;
                StringBuffer response = new StringBuffer();
                while ((count = inputStreamReader.read(buffer)) != -1) {
                    response.append(buffer, 0, count);
                }
                if (isNativeCrash) {
                    AnalyticsTracker.sendEvent(context, "LogUtils", "SendNativeCrashLog", "Success");
                } else {
                    AnalyticsTracker.sendEvent(context, "LogUtils", "SendLog", "Success");
                }

            }
            httpUrlConnection.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps each configured attachment name to logPath/name.xlog and keeps only the paths whose
     * files exist. For example, names [a, b] with only a.xlog on disk give a one-element list, and
     * a null or empty configuration gives an empty list.
     */
    public static List<String> collectLogFiles(Context context) {
        AppLogger.flushLog(true);
        String logPath = AppConfig.getInstance().getLogPath(context);

        List<String> fileNameList = new ArrayList<>();

        List<String> attachments = AppConfig.getInstance().getFeedbackAttachments();

        if (attachments != null && attachments.size() > 0) {
            for (String file : attachments) {
                fileNameList.add(logPath + File.separator + file+".xlog");
            }
        }

        List<String> existFiles = new ArrayList<>();

        for (String path : fileNameList) {
            File file = new File(path);
            if (file.exists()) {
                existFiles.add(file.getAbsolutePath());
            }
        }

        return existFiles;
    }

    /**
     * Produces to=<URL-encoded feedback email>&version=<version code>&data=, and callers append
     * the data value right after the trailing equals sign.
     */
    private static String buildRequestPrefix(Context context) {
        StringBuffer request = new StringBuffer();

        final char to = 't';
        final char first = 'o';
        request.append(to).append(first).append(sixth).append(URLEncoder.encode(AppConfig.getInstance().getFeedbackEmail()));
        request.append(ampersand).append(version).append(sixth).append(AppInfoUtils.getVersionCode(context));
        request.append(ampersand).append(data).append(sixth);
        return request.toString();
    }

    /**
     * Produces a text summary: a tag line with the version name and code, then the model, OS
     * release, screen size and density, storage totals and free space, memory figures, the short
     * time zone name and the app tag. Free space for the save path is converted from bytes to MB
     * by dividing by 1024 twice, so 52428800 bytes gives 50.0M.
     */
    private static String buildDeviceInfo(Context context, String tag) {
        StringBuffer pack = new StringBuffer();
        pack.append("Vidmaker_").append(tag);
        pack.append(" V").append(AppInfoUtils.getVersionName(context));
        pack.append("_" + AppInfoUtils.getVersionCode(context) + "\n\n");
        pack.append("Model:").append(Build.MODEL).append(",OS:v").append(Build.VERSION.RELEASE);
        pack.append(",ScreenSize:").append(context.getResources().getDisplayMetrics().widthPixels)
                .append("x").append(context.getResources().getDisplayMetrics().heightPixels);
        pack.append(",Screen density:").append(context.getResources().getDisplayMetrics().densityDpi);
        pack.append(",Total Internal Space:").append(StorageUtils.getDataTotalMb() + "M");
        pack.append(",Total External Space:").append(StorageUtils.getExternalTotalMb() + "M");
        pack.append(",Free Internal Space:").append(StorageUtils.getDataAvailableMb() + "M");
        pack.append(",Free External Space:").append(StorageUtils.getExternalAvailableMb() + "M");
        pack.append(",Free Space For Saving:")
                .append(StorageUtils.getAvailableBytes(AppConfig.getInstance().getSavePath(context))
                        / 1024.0f / 1024.0f + "M");
        pack.append(",Total Memory:").append(MemoryUtils.getTotalMemory());
        pack.append(",Max Memory:").append(MemoryUtils.getMaxMemory());
        pack.append(",Free Memory:").append(MemoryUtils.getFreeMemory()).append("M").append(",");
        pack.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)).append(",").append("ID:").append(AppConfig.getInstance().getAppTag()).append("\n\n");
        return pack.toString();
    }

    /**
     * Builds the zip body: the prefix, then the device info with the optional stack trace and
     * tracker text as the data value, then &zip= with the file Base64-encoded and URL-encoded. If
     * the file cannot be read, the body ends at zip= with no value. On success the zip is deleted
     * after encoding.
     */
    public static String buildReportBody(Context context, Throwable ex, String logZipPath, String tag, String des) {
        StringBuffer request = new StringBuffer();
        request.append(buildRequestPrefix(context));

        StringBuffer log = new StringBuffer();
        log.append(buildDeviceInfo(context, tag));
        log.append("\n\n");

        if (ex != null) {
            StringWriter stringWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(stringWriter));
            log.append(stringWriter.getBuffer());
        }

        if (des != null) {
            log.append("\n\nTracker:" + des + "\n");
        }
        request.append(log.toString());
        request.append(ampersand).append(zip).append(sixth);
        try {
            // The file is read twice: the first pass only counts bytes to size the buffer, and the
            // second reads into a buffer of exactly that size.
            File fileZipInputStream = new File(logZipPath);
            FileInputStream fileResultInputStream = new FileInputStream(fileZipInputStream);
            int zipSize = 0;
            int length = 0;
            byte[] buffer = new byte[8196];
            while ((length = fileResultInputStream.read(buffer)) != -1) {
                zipSize += length;
            }
            fileResultInputStream.close();

            File fileResultZipInputStream = new File(logZipPath);
            FileInputStream fileResultZipInputStreamFile = new FileInputStream(fileResultZipInputStream);
            byte[] zipBuffer = new byte[zipSize];
            fileResultZipInputStreamFile.read(zipBuffer);
            fileResultZipInputStreamFile.close();

            // Base64 flag 0 is the default mode, which adds line breaks. URL encoding keeps those
            // breaks and the +, / and = characters from splitting the form body.
            request.append(URLEncoder.encode(android.util.Base64.encodeToString(zipBuffer, 0), "UTF-8"));

            FileUtils.deleteFile(logZipPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return request.toString();
    }

    /**
     * For an empty list, returns false without touching the disk. Otherwise it returns true once
     * ZipUtils.zipFiles returns.
     */
    public static boolean zipLogs(List<String> fileNameList, String logZipPath) {
        if (fileNameList.isEmpty()) {
            return false;
        }
        ZipUtils.zipFiles(fileNameList, logZipPath);
        return true;
    }

    /**
     * These are shared by buildRequestPrefix and buildReportBody to assemble the
     * key=value&key=value form body.
     */
    private static final char ampersand = '&';
    private static final char sixth = '=';
    private static final String data = "data";
    private static final String version = "version";
    private static final String zip = "zip";
}
