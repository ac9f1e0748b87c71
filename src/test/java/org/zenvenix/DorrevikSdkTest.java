package org.zenvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.talvevan.mehuan.dorrevik.TestSupport.click;
import static org.talvevan.mehuan.dorrevik.TestSupport.latestDialog;
import static org.talvevan.mehuan.dorrevik.TestSupport.logged;
import static org.talvevan.mehuan.dorrevik.TestSupport.startGame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dorrevik.Dorrevik;
import com.talvevan.publiclib.BaseSdk;

import org.cocos2dx.beauty.mehuan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.talvevan.mehuan.dorrevik.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DorrevikSdkTest {

	@Test
	public void initPicksTheOrderServerAndSetsUpTheSdk() {
		startGame(true);
		assertEquals("http://mh.gamehost.example:7038/centergate/dorrevikQuery.jsp", DorrevikSdk.dorrevikQuery_url);
		assertTrue(logged("Dorrevik", "showDorrevikIconAfterLogined true"));
		assertTrue(logged("Dorrevik", "setInitLocation 4"));

		BaseSdk.connectCeshiServer = true;
		sdk.initSDK();
		// The static flag is reset before the assertion, so a failing assertion still leaves it
		// off for later tests.
		BaseSdk.connectCeshiServer = false;
		assertEquals(DorrevikSdk.test_dorrevikQuery_url, DorrevikSdk.dorrevikQuery_url);
	}

	@Test
	public void loginHandsTheAccountToTheEngine() {
		startGame(true);
		BaseSdk.login();
		AlertDialog dialog = latestDialog();
		assertEquals("登录", shadowOf(dialog).getTitle());
		((EditText) shadowOf(dialog).getView()).setText("player1");
		click(dialog, DialogInterface.BUTTON_POSITIVE);

		assertFalse(BaseSdk.needContinueLogin);
		assertTrue(logged("NativeSdk", "nativeSetSDKExit 1"));
		// The token is a random UUID, so only the account name and the space after it are matched.
		assertTrue(logged("NativeSdk", "nativeSDKLogining player1 "));
	}

	@Test
	public void roleDataAndLevelUpReachTheSdk() {
		startGame(true);
		// The expected line shows the argument order: 2 is the type, "r9"/"小明" the role id and
		// name, "12" the level, and "101"/"一区" the zone id and name.
		BaseSdk.SdkSubmitExtendData(2, "r9", "小明", "12", "一区", "101", "0");
		assertTrue(logged("Dorrevik", "submitGameRoleData type 2 zone 101/一区 role r9/小明 level 12"));
		BaseSdk.roleLevelUp(13);
		assertTrue(logged("Dorrevik", "submitGameRoleData type 3 zone 101/一区 role r9/小明 level 13"));
	}

	@Test
	public void rechargeAsksTheOrderServerThenTheSdkPayment() throws Exception {
		TestSupport.useStandInServer();
		startGame(true);
		// The role name carries "&zoneId=9", which the server decodes and echoes unescaped, so the
		// expected line ends with an extra zoneId=9 pair. The order number is "SI" plus cpOrder,
		// and the price 6f is echoed as 6.00.
		BaseSdk.SdkSubmitExtendData(2, "r9", "小明&zoneId=9", "12", "一区", "101", "0");
		BaseSdk.recharge("u1", "gold", 6f, 1, "cp100", "60钻石");
		assertTrue(logged("Dorrevik", "openServerPaymentDialog orderNo=SIcp100&cpOrder=cp100&umid=u1&money=6.00&productName=60钻石&roleName=小明&zoneId=9 -> unpaid"));

		BaseSdk.recharge("", "gold", 6f, 1, "cp101", "60钻石");
		assertEquals("支付错误", shadowOf(latestDialog()).getTitle());
	}

	@Test
	public void backKeyExitsThroughTheSdk() {
		mehuan game = startGame(true).get();
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = latestDialog();
		assertEquals("退出游戏", shadowOf(dialog).getTitle());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(logged("NativeGame", "exitgame"));
		// exitgame finishes the instance NativeGame recorded in onCreate, so this holds only if
		// the game activity is that instance.
		assertTrue(game.isFinishing());
	}

	@Test
	public void sdkLogoutOpensTheLoginAgain() {
		startGame(true);
		// The stub's logout calls the listener the game registered, and that listener opens the
		// login dialog again.
		Dorrevik.getInstance().logout();
		assertEquals("登录", shadowOf(latestDialog()).getTitle());
	}

	@Test
	public void lifecycleIsForwardedToTheSdk() {
		ActivityController<mehuan> game = startGame(true);
		// setup() has already resumed the activity, so old log lines are cleared; otherwise
		// "resume" would match before resume() ran.
		ShadowLog.clear();
		game.pause();
		assertTrue(logged("Dorrevik", "pause"));
		game.resume();
		assertTrue(logged("Dorrevik", "resume"));
		Configuration portrait = new Configuration(game.get().getResources().getConfiguration());
		// ORIENTATION_PORTRAIT is 1, which the stub logs as "onConfigurationChanged 1".
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		game.configurationChange(portrait);
		assertTrue(logged("Dorrevik", "onConfigurationChanged 1"));
		game.pause().stop().destroy();
		assertTrue(logged("Dorrevik", "destroy"));
	}
}
