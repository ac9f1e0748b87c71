/*
 * A full-screen landscape game activity built on the native game engine: it sets up the window,
 * asks once for agreement to the personal-information terms, shows web pages in an overlay, and
 * runs storage-permission prompts. onCreate fills the static ctx and s_BeautyActivityIntance,
 * which every static helper dereferences, so those helpers must not run before onCreate. The web
 * overlay lives in m_webLayout; openAndroidView builds it, and the back key or close button tears
 * it down through removeWebView. The permission paths (prompt dialog, system request, settings
 * screen) all end in reCheckPermissionsResult, which creates the crash-report directories and
 * calls initSDKAfterPermission. A one-shot timer task calls onResume again after the agreement or
 * the permission steps.
 */
package com.talvevan.publiclib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talvevan.nativelib.NativeGame;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Abstract base: subclasses change behaviour by overriding the empty protected hooks (initSDK,
 * OnCreateAfter, UserAgreementAfter, setUserAgree, openAndroidViewDealOffical, getBackedUrl,
 * hasNextPermission, requestLogOff) and the resource getters.
 */
public abstract class GameActivity extends NativeGame {



	private ImageView m_imageView;
	/**
	 * Null whenever no overlay is open; onKeyDown and openAndroidView branch on this.
	 */
	private WebView m_webView;
	/**
	 * Empty unless a subclass sets it before onCreate, so the engine resource path is then just
	 * "/" and the external crash directory sits at the storage root.
	 */
	protected static String resDir = "";

	/**
	 * Both statics are assigned in onCreate only for the task-root instance; static helpers called
	 * before that throw NullPointerException.
	 */
	public static Context ctx;
	public static GameActivity s_BeautyActivityIntance;
	public static File externalReportPath;
	private FrameLayout m_webLayout;
	/**
	 * Gets each address that the web view client reloads by hand with the Referer header.
	 */
	private ArrayList<String> loadHistoryUrls = new ArrayList<>();
	private LinearLayout topLayout;
	private Button backButton;
	/**
	 * One timer for the activity's lifetime; onDestroy cancels it, and a Timer rejects new
	 * schedules after cancel with IllegalStateException.
	 */
	private Timer timer = new Timer();
	/**
	 * The pending one-shot resume task, or null when none is pending; startOnlineTime checks it so
	 * at most one task is queued.
	 */
	private TimerTask onlineT = null;
	/**
	 * Set in onCreate as model and release joined by ";", e.g. model X on release 12 gives "X;12".
	 */
	private static String phoneModel;
	private static AlarmManager alarmManager;

	/**
	 * Parses the legacy string form of the API level and returns 0 if it is not a number, so the
	 * orientation step in onCreate is skipped in that case.
	 */
	public static int getAndroidSDKVersion(){
		int b;
		try {b = Integer.valueOf(Build.VERSION.SDK);}
		catch (NumberFormatException e) {Log.e(e.toString(), rePaths);b = 0;}
		return b;
	}

	@RequiresApi(api = Build.VERSION_CODES.P)
	public void getNotchParams() {
		View decorView = getWindow().getDecorView();
		decorView.post(new Runnable() {
			@Override
			public void run() {
				WindowInsets windowInsets = decorView.getRootWindowInsets();
				if (windowInsets == null) {
					Log.e("TAG","rootWindowInsets为空了");
					return;
				}
				DisplayCutout displayCutout = windowInsets.getDisplayCutout();
				if (displayCutout == null) {
					Log.e("TAG","displayCutout==null, is not notch screen");
					return;
				}
				//安全区域距离屏幕左边的距离 SafeInsetLeft
				int safeInsetLeft = displayCutout.getSafeInsetLeft();
				//安全区域距离屏幕右部的距离 SafeInsetRight
				int safeInsetRight = displayCutout.getSafeInsetRight();
				//安全区域距离屏幕顶部的距离 SafeInsetTop
				int safeInsetTop = displayCutout.getSafeInsetTop();
				//安全区域距离屏幕底部的距离 SafeInsetBottom
				int safeInsetBottom = displayCutout.getSafeInsetBottom();

				Log.e("TAG","安全区域距离屏幕左边的距离 SafeInsetLeft:" + safeInsetLeft);
				Log.e("TAG","安全区域距离屏幕右部的距离 SafeInsetRight:" + safeInsetRight);
				Log.e("TAG","安全区域距离屏幕顶部的距离 SafeInsetTop:" + safeInsetTop);
				Log.e("TAG","安全区域距离屏幕底部的距离 SafeInsetBottom:" + safeInsetBottom);
				//boundingRects 不为空代表是刘海屏
				List<Rect> rects = displayCutout.getBoundingRects();
				if (rects == null || rects.size() == 0) {
					Log.e("TAG","不是刘海屏");
				}else {
					Log.e("TAG","刘海屏数量:" + rects.size());
					for (Rect rect : rects) {
						Log.e("TAG","刘海屏区域：" + rect);
					}
					nativeSafeInsetLeft(safeInsetLeft);
				}
			}
		});
	}

	protected void initSDK() {
		;
	}
	protected void initSDKAfterPermission() {}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override protected void onCreate(Bundle savedInstanceState) {
		// Installed before anything else so that failures later in onCreate also reach the custom
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());

		super.setEnableVirtualButton(false);
		super.onCreate(savedInstanceState);
		SoftKeyBoardListener.init(this);
		// A non-root instance stops here, so statics, window flags, the web layout and the
		// agreement dialog are set up only for the task root.
		if (!isTaskRoot()) {
			return;
		}


		if (!detectOpenGLES20()) {
			Log.d("activity", "don't support gles2.0");
			// finish only schedules the close; the rest of onCreate still runs.
			finish();
		}
		//若为2.3及以上的版本，需要设置屏幕的横竖屏幕效果
		if (getAndroidSDKVersion() >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// The statics must be filled before alertUserAgreement, whose buttons lead to
		// startOnlineTime and the subclass hooks.
		ctx = this;

		s_BeautyActivityIntance = this;
		super.setResourcePath(resDir+"/");
		phoneModel = Build.MODEL+";"+Build.VERSION.RELEASE;
		alarmManager = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
		m_webView = null;
		//全屏显示，隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//保持屏幕常亮,防止手机休眠
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		//添加刘海屏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			//刘海区域是否可以延伸到非刘海区域
			//SHORT_EDGES 允许，NEVER 不允许
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(layoutParams);
			getNotchParams();
		}


		//frameLayout
		m_webLayout = new FrameLayout(this);
		// An extra full-screen layer over the engine's content; openAndroidView puts the overlay
		// into it.
		this.addContentView(m_webLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		// The dialog is asynchronous, so on first launch OnCreateAfter runs while the dialog is
		// still showing.
		alertUserAgreement();

		OnCreateAfter();
	}

	protected void setUserAgree() {}
	public String getYinsiUrlPeersite(){
		return "";
	}
	protected android.app.AlertDialog.Builder getAgreementAlertDialog() {return new android.app.AlertDialog.Builder(this);}

	/**
	 * On first launch the flag is false: the game is paused and a non-cancelable dialog is shown.
	 * Agree stores the flag, calls setUserAgree and UserAgreementAfter, and schedules the resume.
	 * Refuse kills the process. Later launches call only UserAgreementAfter, so setUserAgree and
	 * the timed resume happen only on the launch where the user agreed.
	 */
	private void alertUserAgreement() {
		SharedPreferences preferences = this.getSharedPreferences("userAgreementResult", MODE_PRIVATE);
		if (preferences.getBoolean("userAgreementResult", false) == false) {
			onPause();
			android.app.AlertDialog.Builder builder = getAgreementAlertDialog().setCancelable(false);
			builder.setTitle("个人信息保护指引");
			TextView textView = new TextView(this);
			textView.setText(R.string.xieyi_content);
			// WebLinkMethod handles link taps inside the agreement text.
			textView.setMovementMethod(WebLinkMethod.getInstance(this));
			builder.setView(textView);
			builder.setPositiveButton("同意", (dialog, whichButton) -> {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("userAgreementResult", true);
				editor.apply();
				dialog.dismiss();
				setUserAgree();
				UserAgreementAfter();
				startOnlineTime();
			});
			builder.setNegativeButton("拒绝", (dialog, whichButton) -> {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			});

			builder.create().show();
		}
		else
		{
			UserAgreementAfter();
		}
	}

	protected void UserAgreementAfter() {}

	@Override public boolean onKeyUp(int keyCode,
           KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Volume keys return false without calling super. Back is always consumed: it moves back in
	 * the overlay's history, closes the overlay when there is no history, or shows the exit dialog
	 * when no overlay is open.
	 */
	@Override public boolean onKeyDown(int keyCode,
            KeyEvent event) {
		//监听键盘事件
		Log.i("keyCode","keyCode:"+keyCode);
		if (keyCode==KeyEvent.KEYCODE_VOLUME_UP) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_webView != null) {
				if (m_webView.canGoBack()) {
					m_webView.goBack();
				} else {

					removeWebView();
				}
			} else {
				backKeyDown();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected int getImageResource() { return R.drawable.wabbg; }
	protected int getBackButtonText() {return R.string.close;}

	protected void backKeyDown() {
		// Confirming calls onDestroy directly, which runs exitgame and cancels the timer.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("系统消息")
				.setMessage("是否退出?")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								onDestroy();
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
							}
						}).show();

		// The cutout mode is set after show(), once the dialog's window exists, so the dialog can
		// extend into the cutout area like the main window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			dialog.getWindow().setAttributes(lp);
		}
	}
	@Override	public void onDestroy() {
		exitgame();
		timer.cancel();
		super.onDestroy();
	}
	private boolean detectOpenGLES20() {
		ActivityManager am =(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
		// so 2.0 is 0x20000 and 3.0 (0x30000) also passes.
		return (info.reqGlEsVersion >= 0x20000);
	}
	/**
	 * Returns 0 when there is no active network or it is unavailable, 1 when connected, and -1
	 * when it is available but not yet connected.
	 */
	public static int checkNet() {
		ConnectivityManager conn = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conn.getActiveNetworkInfo();
		if (ni == null || !ni.isAvailable())
			return 0;
		else if (ni.isConnected())
			return 1;
		else
			return -1;
	}
	public static String getVersion(){
		PackageManager packageManager = ctx.getPackageManager();
		String versionName = null;
		try {
			versionName = packageManager.getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null if the package lookup fails.
		return versionName;
	}
	//打开手机自带浏览器
	public static void openPhoneUrl(final String url) {
		Log.i("openUrl", "openUrl");
		// Hands the address to whatever app handles ACTION_VIEW; if no app does, startActivity
		// throws ActivityNotFoundException, which is not caught here.
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		ctx.startActivity(intent);
	}

	protected void OnCreateAfter() {}

	//defaultWebView打开网址
	public void openAndroidView(final String url)
	{

		// Runs on the UI thread so that engine callers on other threads can open pages. A first
		// call builds the overlay: a stretched background image with a vertical layout on top,
		// holding a close button above the web view. The first load sends a Referer header.
		runOnUiThread(new Runnable() {
		@Override
		public void run() {
		// Reuses the open web view, also one built by an earlier call still queued, and only loads
		// the new address; the views are built once per open, and removeWebView sets m_webView back to null.
		if (m_webView != null) { m_webView.loadUrl(url); return; }
		m_webView = new MyWebView(ctx);
		Map<String, String> extraHeaders = new HashMap<String, String>();
		String domain = "pay.gamestudio.example";
		extraHeaders.put("Referer",domain);
		m_webView.loadUrl(url,extraHeaders);

		// 为WebView设置WebViewClient
		m_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A subclass can take over an address by returning true; the web view then does
				// not load it.
				if (openAndroidViewDealOffical(url))
					return true;

				// Every address not starting with "http" (which covers "https") is dropped,
				// because returning true cancels the load.
				if (!(url.startsWith("http") || url.startsWith("https")))
					return true;

			    // On 4.4.3 and 4.4.4 returning false lets the web view load the address itself,
			    // with no Referer header and no history entry. On other releases the page is
			    // reloaded by hand with the header and recorded, and returning true stops the web
			    // view's own load.
			    if (url.indexOf("tel:") < 0) {
					if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
						return false;
					} else {
						Map<String, String> extraHeaders = new HashMap<String, String>();
						String domain = "http://pay.gamestudio.example";//没用https
						extraHeaders.put("Referer", domain);
						view.loadUrl(url, extraHeaders);
						loadHistoryUrls.add(url);
					}
				 }

				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// 输出发生错误的信息和 URL
				Log.i("WebViewError", "Error Code: " + errorCode + ", Description: " + description + ", Failing URL: " + failingUrl);
				// Passes the address first requested from openAndroidView, not failingUrl; the
				// default getBackedUrl returns null, so no retry happens unless a subclass
				// overrides it.
				String backedUrl = getBackedUrl(url);
				if (backedUrl != null) {
					m_webView.loadUrl(backedUrl);
				}
			}
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				// 输出 HTTP 错误信息和请求的 URL
				Log.i("WebViewError", "HTTP Error: " + errorResponse.getStatusCode() + ", URL: " + request.getUrl().toString());
			}
		});


		m_imageView = new ImageView(ctx);
		m_imageView.setImageResource(getImageResource());
		m_imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		//线性布局
		topLayout = new LinearLayout(ctx);
		topLayout.setOrientation(LinearLayout.VERTICAL); // 设置为垂直布局

		backButton  =new Button(ctx);
		backButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		backButton.setText(getBackButtonText());
		backButton.setTextColor(Color.BLACK);
		backButton.setTextSize(14);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeWebView();
			}
		});
		// The image is added first, so it is drawn beneath topLayout.
		m_webLayout.addView(m_imageView);
		topLayout.addView(backButton);
		topLayout.addView(m_webView);

		m_webLayout.addView(topLayout);

		// Setting a click listener makes the backdrop clickable, so taps on it are consumed and do
		// not reach the game view below.
		m_imageView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
		});
		}
	});
	}

	//移除webview
	public void removeWebView(){
		m_webLayout.removeView(m_imageView);
		m_imageView.destroyDrawingCache();
		m_webLayout.removeView(topLayout);
		topLayout.destroyDrawingCache();
		topLayout.removeView(m_webView);
		m_webView.destroy();
		m_webView = null;
		topLayout.removeView(backButton);
		backButton.destroyDrawingCache();
	}

	protected boolean openAndroidViewDealOffical(final String url) {
		return false;
	}

	/**
	 * Static entry point that forwards to the current activity instance.
	 */
	public static void openUrl(final String url) {
		Log.i("openUrl", "openUrl");
		s_BeautyActivityIntance.openAndroidView(url);
	}
	/**
	 * With access already granted it starts the native download at once. Otherwise it shows the
	 * prompt on the UI thread with DOWNLOADAPK_BACK, so the system answer comes back to
	 * onRequestPermissionsResult or onActivityResult, which start the download if access was
	 * granted. It returns true in every case.
	 */
	public static boolean obtainSDCardGrant() {
		if (hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			nativeDownloadAPK();
		else {
			s_BeautyActivityIntance.runOnUiThread(() -> {
				s_BeautyActivityIntance.alertAgain(DOWNLOADAPK_BACK, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.storage_permission_content);
			});
		}
		return true;
	}
	/**
	 * After agreement it checks again, because access may have been granted meanwhile, and uses
	 * type as the request code. Refusal just closes the dialog.
	 */
	protected void alertAgain(int type, String permission, int resId) {
		android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(s_BeautyActivityIntance);

		dialogBuilder.setTitle("权限申请").setMessage(resId) .setPositiveButton("同意", (dialog, whichButton) -> {
			dialog.dismiss();
			if (hasPermissions(permission))
				nativeDownloadAPK();
			else
				requestPermissions(type, permission);
		}).setNegativeButton("拒绝", (dialog, whichButton) -> {
			dialog.dismiss();
		}).show();
	}

	public static boolean checkSDCardAccess()
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
	 		return true;
		else
			return false;
	}
	/**
	 * Result is in whole megabytes, rounded down. For example, 4096-byte blocks with 262144 free
	 * give 1073741824 bytes, which is 1024. The product is computed in long, so it does not
	 * overflow int.
	 */
	public static long getSDFreeSize(){
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		//获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		//空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		//空闲空间大小(MB)
		return (blockSize * freeBlocks)/1024/1024 ;
	}
	/**
	 * Request code for the log-off page; only RESULT_OK from it leads to requestLogOff.
	 */
	private static final int LOGOFF_CODE = 20231024;
	public static void openLogOffWeb() {
		Intent intent = new Intent(s_BeautyActivityIntance, com.talvevan.publiclib.LogOffActivity.class);
		intent.putExtra("url","http://www.gamestudio.example/deleteAccountContract.html");
		s_BeautyActivityIntance.startActivityForResult(intent, LOGOFF_CODE);
	}
	protected void requestLogOff() {
		;
	}
	protected String getBackedUrl(String oldUrl)
	{
		return null;
	}

	/**
	 * These codes serve both as runtime permission request codes and, on API 30+ for storage, as
	 * activity request codes for the settings screen, so both result callbacks check them.
	 */
	public static final int POWER_BACK   = 0x01;
	public static final int PHONE_BACK   = 0x02;
	public static final int DOWNLOADAPK_BACK   = 0x03;  //存储


	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == POWER_BACK) {
			// Login continues only when reCheckPermissionsResult reports no further permission to
			// ask for and BaseSdk.needContinueLogin is set.
			if (!this.reCheckPermissionsResult(requestCode) &&  BaseSdk.needContinueLogin)
				nativeContinueLogin();
		} else if (requestCode == DOWNLOADAPK_BACK) {
			if (hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					nativeDownloadAPK();
		} else if (requestCode == LOGOFF_CODE) {
			if (resultCode == RESULT_OK) requestLogOff();
		}

	}
	protected boolean hasNextPermission(int requestCode){return false;}
	/**
	 * Returns true and does nothing more when the subclass has another permission to ask for under
	 * this code. Otherwise it schedules the resume and puts the crash directories in private
	 * storage when storage access is missing, or lets initExternalReportPath choose when access
	 * exists. It passes the paths, phoneModel and a fresh random UUID to the engine, calls
	 * initSDKAfterPermission and returns false.
	 */
	private boolean reCheckPermissionsResult(int requestCode) {
		Log.e("xxxxx", "reCheckPermissionsResult");
		if (hasNextPermission(requestCode)) return true;
		this.startOnlineTime();
		if (!hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			externalReportPath = new File(getFilesDir(), "crashDump");
			File mTombs = new File(getFilesDir(), ".zjljapp");
			if (!mTombs.exists()) mTombs.mkdir();
			if (!externalReportPath.exists()) externalReportPath.mkdirs();
			initExternalReportPath(externalReportPath.getAbsolutePath(), mTombs.getAbsolutePath(), phoneModel, UUID.randomUUID().toString());
		} else {
			this.initExternalReportPath();
		}
		initSDKAfterPermission();
		return false;
	}

	protected void alertUserPermission() {
		alertUserPermission(POWER_BACK, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.storage_permission_content);
	}
	protected void alertUserPermission(int type, String permission, int resId) {
		// Both the preferences file and the key are named by the permission string. The flag is
		// stored on either answer, so the dialog appears at most once per permission, and later
		// calls go straight to reCheckPermissionsResult.
		SharedPreferences preferences = this.getSharedPreferences(permission, MODE_PRIVATE);
		if (preferences.getBoolean(permission, false) == true) {
			this.reCheckPermissionsResult(type);
		} else {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setTitle("权限申请").setMessage(resId).setPositiveButton("同意", (dialog, whichButton) -> {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(permission, true);
				editor.apply();
				dialog.dismiss();
				methodRequiresTwoPermission(type, permission);
			}).setNegativeButton("拒绝", (dialog, whichButton) -> {
				dialog.dismiss();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(permission, true);
				editor.apply();
				dialog.dismiss();
				this.reCheckPermissionsResult(type);
				if (BaseSdk.needContinueLogin)
					nativeContinueLogin();
			}).show();
		}
	}

	/**
	 * When the system says a rationale should be shown, meaning the user has refused before, it
	 * skips the request and continues without the permission.
	 */
	public void methodRequiresTwoPermission(int requestCode, String permission) {
		if (hasPermissions(permission)) {
			this.reCheckPermissionsResult(requestCode);
		} else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				this.reCheckPermissionsResult(requestCode);
			} else {
				// 尚未授权，直接申请
				requestPermissions(requestCode, permission);
			}
		}
	}

	/**
	 * POWER_BACK and PHONE_BACK get the same handling; grantResults is not read. Only the download
	 * path checks the actual permission again.
	 */
	@Override public void onRequestPermissionsResult(int requestCode,
                                                     String permissions[],
                                                     int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == POWER_BACK) {
			if (!this.reCheckPermissionsResult(requestCode)&&BaseSdk.needContinueLogin)
			{
				nativeContinueLogin();
			}
		}else if(requestCode == PHONE_BACK){
			if (!this.reCheckPermissionsResult(requestCode) && BaseSdk.needContinueLogin)
				nativeContinueLogin();
		}else if (requestCode == DOWNLOADAPK_BACK) {
			if (hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				nativeDownloadAPK();
		}

	}

	private static boolean hasPermissions(String permission) {
		// The storage case is matched by reference, so callers must pass the Manifest constant
		// itself. On API 30+ storage access means all-files access.
		if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			return Environment.isExternalStorageManager();
		}
		int permissionState = ContextCompat.checkSelfPermission(s_BeautyActivityIntance, permission);
		if (permissionState != PackageManager.PERMISSION_GRANTED) return false;

		return true;
	}
	private static void requestPermissions(int requestCode, String permission) {
		// On API 30+ storage access is granted on a settings screen, so the answer arrives in
		// onActivityResult under the same request code.
		if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Intent intent =new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
			Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
			intent.setData(uri);
			s_BeautyActivityIntance.startActivityForResult(intent, requestCode);
			return;
		}
		ActivityCompat.requestPermissions(s_BeautyActivityIntance, new String[]{permission}, requestCode);
	}

	private void initExternalReportPath() {
		// With mounted external storage the crash directory is resDir + "/crashDump" under the
		// storage root, e.g. resDir "game" gives <root>/game/crashDump, which mkdirs creates
		// together with its parents. Otherwise both directories go in app-private storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			externalReportPath = new File(Environment.getExternalStorageDirectory(), resDir+"/crashDump");
			File mTombs = new File(Environment.getExternalStorageDirectory(), ".zjljapp");
			if (!mTombs.exists()) mTombs.mkdir();
			if (!externalReportPath.exists()) externalReportPath.mkdirs();
			initExternalReportPath(externalReportPath.getAbsolutePath(), mTombs.getAbsolutePath(), phoneModel, UUID.randomUUID().toString());
		} else {
				externalReportPath = new File(getFilesDir(), "crashDump");
				File mTombs = new File(getFilesDir(), ".zjljapp");
				if (!mTombs.exists()) mTombs.mkdir();
				if (!externalReportPath.exists()) externalReportPath.mkdirs();
				initExternalReportPath(externalReportPath.getAbsolutePath(), mTombs.getAbsolutePath(), phoneModel, UUID.randomUUID().toString());
		}
	}
	/**
	 * Runs once, 100 ms later, on the Timer thread rather than the UI thread. The task calls
	 * onResume and then clears onlineT through stopOnlineTime, so a later call can schedule again.
	 * Exceptions are caught and printed.
	 */
	public void startOnlineTime() {
		if (onlineT == null) {
			onlineT = new TimerTask() {
				@Override
				public void run() {
					try {
						onResume();
						stopOnlineTime();
						Log.e("xxxxx", "onResume");
					} catch (Exception e) {e.printStackTrace();}
					Log.e("xxxxx","onlineT");
				}
			};
			timer.schedule(onlineT, 100);
		}
	}

	/**
	 * Does nothing when no task is pending.
	 */
	public void stopOnlineTime() {
		if (onlineT != null) {onlineT.cancel();onlineT = null;}
	}

}
