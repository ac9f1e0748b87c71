/*
 * Links the game's login, role reporting, payment and exit flows to the Dorrevik client. One
 * static Dorrevik handle and the static role, zone and token fields are shared by all instances.
 * The constructor creates the handle. login1 stores the token, and recharge1 posts it to the query
 * URL with the last recorded role and zone values, then opens a payment dialog with the reply.
 * onDestroy clears the handle, and after that the null-guarded methods return without acting.
 */
package org.zenvenix;

import android.content.res.Configuration;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.LoginInfo;
import com.dorrevik.LogoutListener;
import com.dorrevik.ResultListener;
import com.talvevan.nativelib.NativeGame;
import com.talvevan.nativelib.NativeSdk;
import com.talvevan.publiclib.BaseSdk;
import com.talvevan.publiclib.GameActivity;
import com.talvevan.publiclib.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public abstract class DorrevikSdk extends BaseSdk {

	protected static Dorrevik dorrevik;
	/**
	 * These defaults are sent until SdkSubmitExtendData1 overwrites them. Because the fields are
	 * static, they carry over when initSDK builds a new instance.
	 */
	private static String roleId = "1", roleLevel = "1", roleName = "001", zoneName = "001", zoneId = "1";
	private static String mAccessToken;
	private static final String SERVER_SEQ_NUM = "1";
	protected static final String test_dorrevikQuery_url = "http://192.168.2.251:7007/centergate/dorrevikQuery.jsp";
	/**
	 * Stays empty until sdk.initSDK picks the test or official URL. recharge1 posts to it.
	 */
	protected static String dorrevikQuery_url = "";
	private LogoutListener mLogoutListener = new LogoutListener() {
		@Override
		public void onLogoutSuccess() {

			logout1();

		}

		@Override
		public void onLogoutError(String msg) {
		}
	};

	public DorrevikSdk(GameActivity activity) {
		super(activity);
		sdkName = "当乐登录";
		TAG = "DorrevikSdk";
		// The client is configured before isInit is set.
		initDorrevikSDK();
		isInit = true;
	}

	protected void initDorrevikSDK() {
		dorrevik = Dorrevik.getInstance();
		dorrevik.showDorrevikIconAfterLogined(true);
		dorrevik.setInitLocation(4);
		dorrevik.setLogoutListener(mLogoutListener);

	}

	@Override
	protected void login1() {

		// The null check sits inside the runnable because onDestroy may clear the handle before
		// the runnable runs.
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dorrevik == null) {
					return;
				}
				dorrevik.openLoginDialog(gameActivity, new CallbackListener<LoginInfo>() {
					@Override
					public void callback(int code, LoginInfo loginInfo) {
						// Acts only for code 2000 with non-null info. The token is kept for
						// recharge1, and the umid and token are handed to the native side.
						if (code == 2000 && loginInfo != null) {
							playerId = loginInfo.getUmid();
							mAccessToken = loginInfo.getToken();
							NativeSdk.nativeSetSDKExit(1);

							NativeSdk.nativeSDKLogining(loginInfo.getUmid(), mAccessToken);
						}
					}
				});
			}
		});

	}

	private void submitGameRoleData(int type) {
		// Both timestamps are the current time, read one right after the other.
		long createTime = System.currentTimeMillis();

		long endTime = System.currentTimeMillis();
		dorrevik.submitGameRoleData(zoneId,
				zoneName,
				roleId,
				roleName,
				createTime,
				endTime,
				roleLevel,
				type,
				new ResultListener() {
					@Override
					public void onResult(Object obj) {
						"true".equals(obj);

					}
				});
	}

	@Override
	protected void SdkSubmitExtendData1(int type, String roleid, String roleNickname, String rolelevel, String region, String regionid, String vipLevel) {
		// All role and zone values are stored before reporting, so later level-ups and recharges
		// reuse them.
		zoneId = regionid;
		zoneName = region;
		roleId = roleid;
		roleName = roleNickname;
		roleLevel = rolelevel;
		submitGameRoleData(type);

	}

	@Override
	protected void roleLevelUp1(int roleLevelUp) {
		roleLevel = String.valueOf(roleLevelUp);
		// Level-ups are reported as type 3, and the other role fields keep their last submitted
		// values.
		submitGameRoleData(3);

	}

	@Override
	protected void recharge1(String umid, String chargeGoldLogo, float productPrice, int productCount, String productOrderID, String productName) throws UnsupportedEncodingException {
		if (dorrevik == null) {
			return;
		}
		// For umid u1 and order o9 this gives "umid=u1&cpOrder=o9&token=...&seqNum=1&". The
		// trailing ampersand joins it to optParam.
		String orderParam = "umid=" + umid + "&cpOrder=" + productOrderID + "&token=" + mAccessToken + "&seqNum=" + SERVER_SEQ_NUM + "&";
		// The ".00" pattern turns 6.0f into "6.00" and 0.5f into ".50". Only the product, zone and
		// role names are URL-encoded.
		String optParam = "productPrice=" + (new DecimalFormat(".00").format(productPrice)) + "&productName=" + URLEncoder.encode(productName) + "&zoneId=" + zoneId + "&zoneName=" + URLEncoder.encode(zoneName) + "&roleId=" + roleId
				+ "&roleName=" + URLEncoder.encode(roleName) + "&roleLevel=" + roleLevel;

		String param = orderParam + optParam;
		// Encodes with the platform default charset and decodes as UTF-8. The text is unchanged
		// when the default is UTF-8.
		String str = new String(param.getBytes(), "utf-8");
		String payOrderInfo = HttpUtil.doPost(dorrevikQuery_url, str);
		if (payOrderInfo.length() == 0) {
			gameActivity.showDialog("支付错误", "请稍后再试");
			return;
		}
		// A reply made only of whitespace passes the empty check but is dropped here.
		payOrderInfo = payOrderInfo.trim();
		if (payOrderInfo.length() > 0)

		{
			dorrevik.openServerPaymentDialog(gameActivity, payOrderInfo, new CallbackListener<String>() {
				@Override
				public void callback(int code, String payCallbackResult) {

				}
			});
		}

	}

	@Override
	protected void SdkExit1() {
		if (dorrevik == null) {
			return;
		}

		dorrevik.openExitDialog(gameActivity, new CallbackListener<String>() {

			@Override
			public void callback(int code, String msg) {
				// The game exits only when the exit dialog reports 2000.
				if (2000 == code) {

					NativeGame.exitgame();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// The handle is nulled after destroy, so later lifecycle, login, recharge and exit calls
		// return early.
		if (dorrevik != null) {
			dorrevik.destroy();
			dorrevik = null;
		}
	}

	@Override
	public void onResume() {

		if (dorrevik != null) {
			dorrevik.resume(gameActivity);
		}
	}

	@Override
	public void onPause() {
		if (dorrevik != null) {
			dorrevik.pause();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (dorrevik != null) {
			dorrevik.onConfigurationChanged(newConfig);
		}
	}

}
