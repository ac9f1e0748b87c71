package com.talvevan.publiclib;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * The base of the channel SDK adapters. The engine calls the static entries; each hands on to the
 * instance's method of the same name with "1" added.
 */
public abstract class BaseSdk {
	/**
	 * The static entries do nothing while this is null, except login, which marks the login as
	 * pending.
	 */
	public static BaseSdk instance;
	public static int SdkNum;
	public static boolean connectCeshiServer = false;
	public static boolean needContinueLogin = false;

	protected GameActivity gameActivity;
	protected String sdkName = "";
	protected String TAG = "BaseSdk";
	/**
	 * Reset to empty by logout1.
	 */
	protected String playerId = "";
	/**
	 * login only goes on to login1 once this is true; until then it stays pending.
	 */
	protected boolean isInit = false;

	public BaseSdk(GameActivity activity) {
		gameActivity = activity;
	}

	public static void login() {
		// A login asked for before the SDK is ready is continued after the permission flow.
		if (instance == null || !instance.isInit) {
			needContinueLogin = true;
			return;
		}
		// Cleared so a pending login is not run a second time.
		needContinueLogin = false;
		instance.login1();
	}

	public static void SdkSubmitExtendData(int type, String roleid, String roleNickname, String rolelevel, String region, String regionid, String vipLevel) {
		if (instance != null)
			instance.SdkSubmitExtendData1(type, roleid, roleNickname, rolelevel, region, regionid, vipLevel);
	}

	public static void roleLevelUp(int roleLevelUp) {
		if (instance != null)
			instance.roleLevelUp1(roleLevelUp);
	}

	public static void recharge(String umid, String chargeGoldLogo, float productPrice, int productCount, String productOrderID, String productName) {
		if (instance == null)
			return;
		try {
			// An adapter's encoding failure is logged, and the payment call ends there.
			instance.recharge1(umid, chargeGoldLogo, productPrice, productCount, productOrderID, productName);
		} catch (UnsupportedEncodingException e) {
			Log.e(instance.TAG, "recharge", e);
		}
	}

	public static void SdkExit() {
		if (instance != null)
			instance.SdkExit1();
	}

	protected abstract void login1();

	protected abstract void SdkSubmitExtendData1(int type, String roleid, String roleNickname, String rolelevel, String region, String regionid, String vipLevel);

	protected abstract void roleLevelUp1(int roleLevelUp);

	protected abstract void recharge1(String umid, String chargeGoldLogo, float productPrice, int productCount, String productOrderID, String productName) throws UnsupportedEncodingException;

	protected abstract void SdkExit1();

	/** The player is logged out: forget the account and open the login again for the next one. */
	protected void logout1() {
		playerId = "";
		login1();
	}

	/**
	 * These lifecycle hooks do nothing by default; adapters override the ones they need.
	 */
	public void onResume() {}

	public void onPause() {}

	public void onDestroy() {}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
