/*
 * Stand-in for the native game engine's SDK entries (the real ones live in libmehuan.so).
 * Each only logs what it received.
 */
package com.talvevan.nativelib;

import android.util.Log;

public class NativeSdk {
	private static final String TAG = "NativeSdk";

	public static void nativeSetSDKExit(int exit) {
		Log.i(TAG, "nativeSetSDKExit " + exit);
	}

	public static void nativeSDKLogining(String umid, String token) {
		Log.i(TAG, "nativeSDKLogining " + umid + " " + token);
	}
}
