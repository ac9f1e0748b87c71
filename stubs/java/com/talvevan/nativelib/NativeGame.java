/*
 * Stand-in for the native game engine's Java face (the real engine lives in libmehuan.so).
 * No game logic: each native entry only logs what it received, so a person or a test can see what the game got.
 */
package com.talvevan.nativelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

public class NativeGame extends Activity {
	private static final String TAG = "NativeGame";
	private static NativeGame running;
	public static String rePaths = "";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = this;
	}

	public void setEnableVirtualButton(boolean enable) {
		Log.i(TAG, "setEnableVirtualButton " + enable);
	}

	public void setResourcePath(String path) {
		Log.i(TAG, "setResourcePath " + path);
	}

	public void showDialog(final String title, final String message) {
		runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("确定", null).show());
	}

	public void nativeSafeInsetLeft(int left) {
		Log.i(TAG, "nativeSafeInsetLeft " + left);
	}

	/** The engine ends the game: the running game activity closes. */
	public static void exitgame() {
		Log.i(TAG, "exitgame");
		if (running != null)
			running.finish();
	}

	public static void nativeDownloadAPK() {
		Log.i(TAG, "nativeDownloadAPK");
	}

	public static void nativeContinueLogin() {
		Log.i(TAG, "nativeContinueLogin");
	}

	public void initExternalReportPath(String reportPath, String tombsPath, String phoneModel, String uuid) {
		Log.i(TAG, "initExternalReportPath " + reportPath + " " + tombsPath + " " + phoneModel + " " + uuid);
	}
}
