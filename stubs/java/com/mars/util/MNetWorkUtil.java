/*
 * Downloads a URL to a file on the calling thread with 25-second timeouts, treating any status
 * other than 200 as failure. downLoadImg returns the file or null; downLoadFile sends a Handler
 * progress percents below 100, then DOWNLOAD_DONE carrying the file, or one failure code.
 */
package com.mars.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Working replacement for the maker's utility library (com.mars.util): file downloads over HTTP.
 */
public class MNetWorkUtil {

    /** Handler codes of downLoadFile; any other what is the progress, 0 to 100. */
    public static final int DOWNLOAD_FAILED = -2;
    public static final int FILE_FAILED = -1;
    public static final int NETWORK_FAILED = -3;
    public static final int DOWNLOAD_DONE = 200;

    private static final MNetWorkUtil instance = new MNetWorkUtil();

    public static MNetWorkUtil getInstant() {
        return instance;
    }

    /** Downloads url into destPath; returns the file, or null on failure. */
    public Object downLoadImg(String url, String destPath) {
        try {
            return download(url, new File(destPath), null);
        } catch (IOException e) {
            return null;
        }
    }

    /** Downloads url into destPath on the calling thread, reporting to h as the codes above. */
    public void downLoadFile(String url, Handler h, String destPath, String tag) {
        File file = new File(destPath);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                h.sendEmptyMessage(FILE_FAILED);
                return;
            }
            h.obtainMessage(DOWNLOAD_DONE, download(url, file, h)).sendToTarget();
        } catch (java.net.UnknownHostException | java.net.ConnectException e) {
            h.sendEmptyMessage(NETWORK_FAILED);
        } catch (IOException e) {
            h.sendEmptyMessage(DOWNLOAD_FAILED);
        }
    }

    private File download(String url, File file, Handler progress) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(25000);
        conn.setReadTimeout(25000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLength();
            long done = 0;
            int shown = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != null && percent != shown && percent < 100) {
                        progress.sendEmptyMessage(percent);
                        shown = percent;
                    }
                }
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }
}
