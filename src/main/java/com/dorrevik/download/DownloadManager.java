/*
 * Runs downloads on one shared background thread, so tasks passed to start run in order, one at a
 * time. Each file is fetched over HTTP, written to its save path and hashed with MD5 in the same
 * pass. The listener hears onConnected, then rising progress, then onCompleted or onFailure, all
 * on that thread.
 */
package com.dorrevik.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads tasks one after another on a background thread; the listener is called on that thread.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void start(final DownloadTask task, final DownloadTask.EventListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception from the download, the hash mismatch included, ends in onFailure
                // and skips onCompleted.
                try {
                    download(task, listener);
                } catch (Exception e) {
                    listener.onFailure(e);
                    return;
                }
                listener.onCompleted(task);
            }
        });
    }

    private void download(DownloadTask task, DownloadTask.EventListener listener) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
        try {
            // A non-200 answer fails before onConnected is called or the file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + task.url);
            }
            listener.onConnected(task);
            long total = conn.getContentLengthLong();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            File file = new File(task.savePath);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                // Starts at -1 so the first chunk is reported even under 1 percent; after that
                // only a higher whole percent is sent. With 20000 bytes read in chunks of 8192,
                // that gives 40, 81 and 100, and an unknown length (-1) gives none.
                int percent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    md5.update(buffer, 0, n);
                    done += n;
                    if (total > 0 && done * 100 / total > percent) {
                        percent = (int) (done * 100 / total);
                        listener.onProgress(percent, task);
                    }
                }
            }
            // Padding to 32 hex digits keeps the leading zeros that BigInteger drops.
            String hash = String.format("%032x", new BigInteger(1, md5.digest()));
            if (!TextUtils.isEmpty(task.fileHash) && !task.fileHash.equalsIgnoreCase(hash)) {
                file.delete();
                throw new IOException("MD5 " + hash + " does not match " + task.fileHash);
            }
        } finally {
            conn.disconnect();
        }
    }
}
