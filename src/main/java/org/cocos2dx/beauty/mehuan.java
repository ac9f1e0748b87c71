/*
 * Game activity that loads its native libraries when the class is first used and passes back-key,
 * lifecycle, configuration and activity-result events to the current sdk instance. Each forward is
 * skipped while sdk.instance is null, so events that arrive before initSDK has run are dropped.
 */
package org.cocos2dx.beauty;

import android.content.Intent;
import android.content.res.Configuration;

import com.talvevan.publiclib.ThirdPartyActiviy;

import org.zenvenix.sdk;

public class mehuan extends ThirdPartyActiviy {
	static {
		// Set in the static initializer, so the value is in place before any instance of this
		// activity exists.
		resDir = ".tmehuan";
		System.loadLibrary("mehuan");
		System.loadLibrary("curl");

	}

	@Override
	protected void backKeyDown() {
		sdk.SdkExit();
	}

	@Override
	protected void OnCreateAfter() {
		super.OnCreateAfter();

		// initSDK is also called from UserAgreementAfter, and each call replaces sdk.instance with
		// a new object.
		sdk.initSDK();

	}

	@Override
	protected void UserAgreementAfter() {
		sdk.initSDK();
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (sdk.instance != null) {
			sdk.instance.onResume();
		}
	}

	@Override
	public void onDestroy() {
		// The SDK is torn down before the activity's own destroy runs.
		if (sdk.instance != null) {
			sdk.instance.onDestroy();

		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sdk.instance != null) {
			sdk.instance.onPause();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (sdk.instance != null) {
			sdk.instance.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (sdk.instance != null) {
			sdk.instance.onActivityResult(requestCode, resultCode, data);
		}
	}
}
