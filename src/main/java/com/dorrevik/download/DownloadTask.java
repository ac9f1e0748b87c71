package com.dorrevik.download;

/**
 * One file to download: its URL, the expected MD5 (may be empty) and where it is saved.
 */
public class DownloadTask {

    public String url;
    public String fileHash;
    public String savePath;

    public String getPath() {
        return savePath;
    }

    /**
     * All callbacks run on DownloadManager's background thread. onProgress gets whole percents
     * from 0 to 100.
     */
    public interface EventListener {
        void onConnected(DownloadTask task);

        void onProgress(int progress, DownloadTask task);

        void onCompleted(DownloadTask task);

        void onFailure(Throwable ex);
    }
}
