/*
 * Small lookups on the app's package and on URL paths.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

public class CommonUtil {

    public static String getHostVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for a package the manager can't find.
            return "";
        }
    }

    /**
     * The last segment of the URL's path, without its query.
     */
    public static String getFileName(String url) {
        String path = Uri.parse(url).getPath();
        // A path of /pic/splash.png gives splash.png, and a path ending in a slash gives an empty
        // name.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
