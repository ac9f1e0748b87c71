package com.dorrevik.util;

import android.content.Context;
import android.net.Uri;

import com.dorrevik.db.DatabaseUtil;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SdkUtil {

    private static final String INIT_URL = "http://sdk.dorrevik.example/plugin/init";

    /**
     * Cached copy of the database value. installPlugin updates both together.
     */
    private static int pluginVersion;

    /**
     * Reads the installed plugin's version (0 when none) from the database opened by DatabaseUtil.init.
     */
    public static void init(Context context) {
        pluginVersion = DatabaseUtil.getPluginVersion();
    }

    /**
     * The init request names the installed version and is signed with MD5(appId + serverSeqNum + appKey);
     * the key itself is not sent.
     */
    public static String getInitUrl(Context context, String appId, String appKey, String serverSeqNum) {
        // appendQueryParameter encodes each value, but the sign covers the raw strings. For
        // example, appId 6041, serverSeqNum 1 and appKey k sign MD5 of "60411k".
        return Uri.parse(INIT_URL).buildUpon()
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("serverSeqNum", serverSeqNum)
                .appendQueryParameter("versionCode", String.valueOf(pluginVersion))
                .appendQueryParameter("sign", md5(appId + serverSeqNum + appKey))
                .build().toString();
    }

    /**
     * Records the downloaded plugin as installed and removes the other plugin files in dir.
     */
    public static void installPlugin(Context context, String path, int versionCode, File dir) {
        // The row is stored first, so the database never names a file this method has deleted.
        DatabaseUtil.savePlugin(versionCode, path);
        pluginVersion = versionCode;
        // listFiles gives null when dir does not exist or is not a directory.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // path must be absolute, or the new plugin's own file is deleted too.
                if (!f.getAbsolutePath().equals(path)) {
                    f.delete();
                }
            }
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros, so the sign always has 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
