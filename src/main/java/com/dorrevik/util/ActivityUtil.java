package com.dorrevik.util;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityUtil {

    /**
     * The window goes full screen and keeps the screen on, like the game's.
     */
    public static void init(Activity activity) {
        // addFlags keeps the flags already set on the window and only adds these two.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
