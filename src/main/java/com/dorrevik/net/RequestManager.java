package com.dorrevik.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the app's one Volley queue.
 */
public class RequestManager {

    private static RequestQueue queue;

    public static synchronized void add(Context context, Request<?> request) {
        // The queue is built on first add and kept for the process. It is built from the
        // application context, so no activity is held.
        if (queue == null) {
            // Built as Volley.newRequestQueue does on API 9+, without its reference to the legacy Apache client.
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
            queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        queue.add(request);
    }
}
