package com.dorrevik.bean;

/**
 * The SDK server's init answer: where the plugin is, the MD5 of its file and its version.
 */
public class PluginInfo {

    /**
     * The fields have no setters, so they are filled by reflection, as Gson does when parsing.
     */
    private String downloadUrl;
    private String fileHash;
    private int versionCode;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileHash() {
        return fileHash;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
