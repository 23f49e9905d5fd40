/*
 * Downloads an HTTP response body to a file and reports integer progress to a listener that is
 * also the success and failure callback. HttpRequest drives it: onPreExecute reports 0, and
 * onPostExecute reports 3 once the connection is set up. parseResponse then streams the body
 * through writeToFile, which scales progress from its current value toward 99. Progress lives in
 * one field, and updateProgress notifies the listener only when the value changes.
 */
package com.jalralin.baseutils.download;

import com.jalralin.baseutils.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class FileDownloadTask extends HttpRequest<String> {

    private String path;
    private int progress;
    private ProgressListener listener;

    public interface ProgressListener extends Callback<String> {
        void onProgress(int progress);
    }

    public FileDownloadTask(String url, String path, ProgressListener listener) {
        super(url, listener);
        this.path = path;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        updateProgress(0);
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        updateProgress(3);
    }

    @Override
    protected String parseResponse(HttpURLConnection connection) throws IOException {
        if (connection != null) {
            InputStream inputStream = connection.getInputStream();
            try {
                // getContentLength is -1 when the server sends no length, which turns off both
                // progress reporting and the completeness check.
                return writeToFile(connection.getContentLength(), inputStream);
            } finally {
                IoUtils.closeQuietly(inputStream);
                connection.disconnect();
            }
        }

        // With no connection, this call always throws through writeToFile's null-stream check.
        return writeToFile(-1, null);
    }

    /**
     * Returns null if canceled during the read loop and throws IOException when fewer than
     * contentLength bytes arrive, otherwise returns path. When contentLength is not positive, no
     * progress is reported and whatever was received is kept.
     */
    private String writeToFile(long contentLength, InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new IOException("inputStream is null.");
        }

        // Progress continues from its current value up to 99 while the file is written.
        int start = progress;
        float endp = 99;
        // Progress accumulates as a float and is truncated when reported. For example, with start
        // 3 and length 1000, chunks of 250 bytes add 24 each, giving 27, 51, 75 and 99.
        float count = start;
        float cp = endp - start;

        long received = 0;
        int length;
        byte[] bytes = new byte[4096];

        File file = new File(path);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            boolean b = dir.mkdirs();
            if (!b) {
                throw new IOException("mkdir failed.");
            }
        }


        OutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file);
            while ((length = inputStream.read(bytes)) >= 0) {
                // Cancellation is checked before the chunk just read is written, so that chunk is
                // not counted. With a known length, the finally block then deletes the partial
                // file.
                if (canceled.get()) {
                    return null;
                }
                outputStream.write(bytes, 0, length);
                if (contentLength > 0) {
                    received += length;
                    count += cp * length / contentLength;
                    updateProgress((int) count);
                }
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }

            // Remove an incomplete file.
            if (contentLength > 0 && received != contentLength) {
                new File(path).delete();
            }
        }

        if (contentLength > 0 && received != contentLength) {
            throw new IOException("incomplete download.");
        }

        return path;
    }

    private void updateProgress(int progress) {
        // Repeated values are suppressed, so the listener never sees the same value twice in a
        // row.
        if (progress != this.progress) {
            this.progress = progress;
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    }

}
