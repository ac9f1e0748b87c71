/*
 * Shows a splash screen, checks a bundled version file, asks a server for plugin details,
 * downloads and installs the plugin, then starts the activity named in the manifest. onCreate
 * reads the configuration and builds the views, then runs checkSdkVersion after a delay. If the
 * version passes, initSdk sends a request. Its success listener calls downloadPlugin, and the
 * download listener installs the file and calls scheduleLaunch. The ID fields set by loadCpInfo
 * are read by both initSdk and launchCpActivity, so loadCpInfo must run first. Failures appear as
 * text in the message view or in a dialog that closes the activity.
 */
package com.dorrevik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.InitListener;
import com.dorrevik.bean.PluginInfo;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.download.DownloadManager;
import com.dorrevik.download.DownloadTask;
import com.dorrevik.net.BeanRequest;
import com.dorrevik.net.RequestManager;
import com.dorrevik.util.ActivityUtil;
import com.dorrevik.util.CommonUtil;
import com.dorrevik.util.SdkUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SdkLoadActivity extends Activity {

    public interface SdkLoadListener extends InitListener {
        void onReady();

        void onError(String message);
    }

    /**
     * Created on the main thread in onCreate, so both delayed posts (the version check and the
     * launch) run on the main thread.
     */
    Handler handler;
    TextView initMsgView;
    /**
     * Set by loadCpInfo, with numeric meta-data turned into strings. The first four go into the
     * init URL and are passed on to the launched activity.
     */
    String merchantId, appId, appKey, serverSeqNum, cpActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resources are looked up by name through getResId, so they must exist in the host package
        // under these exact names.
        final int layoutId = getResId("dcn_sdk_splash", "layout");
        setContentView(layoutId);

        // Must come before checkSdkVersion, because initSdk builds its URL from the fields set
        // here.
        loadCpInfo();

        ActivityUtil.init(this);

        initViews();

        handler = new Handler();
        // The 200 ms delay lets the splash draw before the check, which may open a blocking
        // dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkSdkVersion();
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        // disable back button on splash
    }

    private void initViews() {
        ImageView initImg = findViewById(getResId("dcn_init_img", "id"));
        loadSplashImage(initImg);
        LinearLayout linear = findViewById(
                getResId("dcn_splash_linear", "id"));
        // Layout heights are only known after the first layout pass, so the image is pushed below
        // the linear layout from a global layout listener.
        linear.getViewTreeObserver().addOnGlobalLayoutListener(
                new LinearLayoutTopMarginSetter(linear, initImg));

        ImageView splashImgFrame = findViewById(
                getResId("dcn_splash_img_frame", "id"));
        splashImgFrame.setImageResource(
                getResId("dcn_animation_splash", "drawable"));
        ((AnimationDrawable)splashImgFrame.getDrawable()).start();

        final TextView tv = findViewById(getResId("dcn_version_tv", "id"));
        String hostVersion = CommonUtil.getHostVersion(this);
        String sdkVersion = "1.0.4";
        // The format string takes two arguments, the host version first and the SDK version
        // second.
        tv.setText(getString(getResId("dcn_full_version", "string"),
                hostVersion, sdkVersion));

        initMsgView = findViewById(getResId("dcn_init_msg", "id"));
        initMsgView.setMovementMethod(LinkMovementMethod.getInstance()); // links in the message are clickable
        // A highlight colour of 0 is fully transparent, so tapped links get no highlight box.
        initMsgView.setHighlightColor(0);
    }

    /**
     * Shows a splash image only if one was cached earlier. The URL comes from preferences, the
     * cached file name is derived from it, and nothing is downloaded here.
     */
    private void loadSplashImage(ImageView initImg) {
        SharedPreferences prefs = getSharedPreferences(
                "plugin_PREFS_NAME", Activity.MODE_PRIVATE);
        final String url = prefs.getString("dj_screen_pic_url", "");
        if (TextUtils.isEmpty(url)) {
            return;
        }

        File dir = getFilesDir();
        File cacheDir = new File(dir,
                "plugins_v3_data/downjoyimpl/cache");
        String fileName = CommonUtil.getFileName(url);
        File cacheTarget = new File(cacheDir, fileName);

        if (cacheTarget.exists() && cacheTarget.isFile()) {
            // Posting defers the run until the view is attached and measured, so getWidth in
            // SplashImageSetter returns the real width instead of 0.
            initImg.post(new SplashImageSetter(initImg, cacheTarget));
        }
    }

    static class SplashImageSetter implements Runnable {

        private final ImageView iv;
        private final File file;

        public SplashImageSetter(final ImageView iv, File file) {
            this.iv = iv;
            this.file = file;
        }

        @Override
        public void run() {
            // createFromPath returns null for a file it cannot decode, and then the view is left
            // unchanged.
            Drawable d = Drawable.createFromPath(file.getAbsolutePath());
            if (d != null) {
                final int width = d.getIntrinsicWidth();
                final int height = d.getIntrinsicHeight();
                final int maxWidth = this.iv.getWidth();
                // Only images wider than the view are scaled, keeping their aspect ratio. For
                // example, 1000x500 in a 720-wide view gives ratio 0.5 and a new size of 720x360.
                // Narrower images keep their layout params.
                if (maxWidth < width) {
                    final float ratio = height / ((float) width);
                    final int newHeight = (int) (maxWidth * ratio);
                    // keep the RelativeLayout params set by the layout listener
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.iv.getLayoutParams();
                    params.width = maxWidth;
                    params.height = newHeight;
                    this.iv.setLayoutParams(params);
                }
                this.iv.setImageDrawable(d);
            }
        }
    }

    /**
     * Routes the text update through runOnUiThread so network and download callbacks can call it
     * from any thread.
     */
    private void showMessage(final CharSequence message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initMsgView.setText(message);
            }
        });
    }

    /**
     * Both utilities are initialised before the URL is built. The result arrives later through the
     * two listener classes below.
     */
    private void initSdk() {

        DatabaseUtil.init(this);
        SdkUtil.init(getApplicationContext());
        String url = SdkUtil.getInitUrl(this, appId, appKey, serverSeqNum);

        BeanRequest<PluginInfo> req = new BeanRequest<>(
                url, new SdkInitSuccessListener(), new SdkInitErrorListener(), PluginInfo.class);

        RequestManager.add(this, req);
    }

    /**
     * Uses the file name from the download URL, stored inside the folder.
     */
    private void downloadPlugin(PluginInfo downLoadBean) {
        // The plugin goes into a "dorrevik" folder next to the app's files directory, under its
        // data directory.
        File hostDir = getFilesDir().getParentFile();
        File dir = new File(hostDir, "dorrevik");

        if(!dir.exists()) {
            dir.mkdirs();
        }

        String fileName = CommonUtil.getFileName(downLoadBean.getDownloadUrl());
        File target = new File(dir, fileName);

        // The task carries the source URL, the expected file hash and the absolute save path. The
        // listener is given the folder, not the file.
        DownloadTask t = new DownloadTask();
        t.url = downLoadBean.getDownloadUrl();
        t.fileHash = downLoadBean.getFileHash();
        t.savePath = target.getAbsolutePath();
        DownloadManager.getInstance().start(t, new SdkDownloadTaskListener(downLoadBean, dir));
    }

    /**
     * Delays the launch 100 ms after installation, running on the main-thread handler.
     */
    private void scheduleLaunch() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchCpActivity();
            }
        }, 100);
    }

    /**
     * Checks assets/dorrevik_sdk_ver and starts the SDK initialization
     * only if the configured version matches.
     */
    private void checkSdkVersion() {
        String msg = "";
        boolean ok = true;
        try (InputStream in = getAssets().open("dorrevik_sdk_ver")) {
            Properties p = new Properties();
            p.load(in);
            String sdkVersion = p.getProperty("sdkversion");
            if(!TextUtils.isEmpty(sdkVersion)) {
                String[] svs = sdkVersion.split("\\.");
                if(svs != null && svs.length >= 4) {
                    String verXyz = svs[0] + "." + svs[1] + "." + svs[2];
                    String verNum = svs[3]; // must be digit
                    // The &= keeps ok false once either test fails.
                    ok &= "4.9.3".equals(verXyz);
                    ok &= TextUtils.isDigitsOnly(verNum);
                }
                else {
                    ok = false;
                }
            }
            else {
                ok = false;
            }

            if(!ok) {
                msg = "assets/dorrevik_sdk_ver文件配置错误";
            }
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
            msg = "assets/dorrevik_sdk_ver文件缺失或配置错误";
        }
        if(ok) {
            initSdk();
        }
        else {
            // The dialog cannot be cancelled, and back is disabled, so the button that calls
            // finish is the only way off this screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);
            builder.setCancelable(false)
                    .setTitle("配置错误")
                    .setMessage(msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void launchCpActivity() {

        try {
            // cpActivity must be a fully qualified class name. If the class is not found, the
            // error is only logged and the splash stays open.
            Class actCls = Class.forName(cpActivity);
            Intent i = new Intent(this, actCls);
            Bundle b = new Bundle();
            b.putString("MERCHANT_ID", merchantId);
            b.putString("APP_ID", appId);
            b.putString("APP_KEY", appKey);
            b.putString("SERVER_SEQ_NUM", serverSeqNum);
            // The values go under the same CPINFO key that loadCpInfo reads, so the target
            // activity gets the same bundle shape.
            i.putExtra("CPINFO", b);
            startActivity(i);

            // Finishing removes the splash from the back stack.
            finish();
        } catch (ClassNotFoundException e) {
            Log.e("exampleco", "Exampleco AndroidMainfest配置错误：CP_ACTIVITY请使用完整类名指明正确的启动Activity");
        }
    }

    private void loadCpInfo() {
        // An incoming CPINFO bundle takes priority over manifest meta-data; CP_ACTIVITY always comes
        // from the meta-data.
        Bundle b = getIntent().getBundleExtra("CPINFO");
        try {
            ActivityInfo info = this.getPackageManager().getActivityInfo(
                    getComponentName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key, so an absent ID becomes the string "0".
            merchantId = "" + info.metaData.getInt("MERCHANT_ID");
            appId = "" + info.metaData.getInt("APP_ID");
            appKey = info.metaData.getString("APP_KEY");
            serverSeqNum = "" + info.metaData.getInt("SERVER_SEQ_NUM");
            cpActivity = info.metaData.getString("CP_ACTIVITY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("exampleco",
                    "请检查Exampleco AndroidMainfest参数配置：MERCHANT_ID，APP_ID，APP_KEY，SERVER_SEQ_NUM，CP_ACTIVITY");
        }
        // A CPINFO bundle replaces the four IDs, and any key missing from it becomes null.
        // cpActivity keeps its manifest value.
        if (b != null) {
            merchantId = b.getString("MERCHANT_ID");
            appId = b.getString("APP_ID");
            appKey = b.getString("APP_KEY");
            serverSeqNum = b.getString("SERVER_SEQ_NUM");
        }
    }

    /**
     * Returns 0 when no resource has that name and type in the app's package.
     */
    final int getResId(String resName, String resType) {
        return getResources().getIdentifier(resName, resType, getPackageName());
    }

    static class LinearLayoutTopMarginSetter implements ViewTreeObserver.OnGlobalLayoutListener {

        private final LinearLayout linearContainer;
        private final ImageView floatingImg;

        public LinearLayoutTopMarginSetter(final LinearLayout linear, final ImageView img) {
            this.linearContainer = linear;
            this.floatingImg = img;
        }

        @Override
        public void onGlobalLayout() {
            // The image's top margin is set to the container's height, so a 300 px container puts
            // the image 300 px down.
            int topMargin = this.linearContainer.getHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.floatingImg.getLayoutParams();
            params.topMargin = topMargin;
            this.floatingImg.setLayoutParams(params);
            ViewTreeObserver observer = this.linearContainer.getViewTreeObserver();
            // Removing the listener makes the adjustment run once, not on every later layout pass.
            observer.removeOnGlobalLayoutListener(this);
        }
    }

    private class SdkInitSuccessListener implements Response.Listener<PluginInfo> {
        @Override
        public void onResponse(PluginInfo bean) {
            downloadPlugin(bean);
        }
    }

    private class SdkInitErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only shows a message. There is no retry, and the splash stays up because back is
            // disabled.
            showMessage("联网失败！");
        }
    }

    private class SdkDownloadTaskListener implements DownloadTask.EventListener {

        private final File target;
        private final PluginInfo downLoadBean;

        public SdkDownloadTaskListener(PluginInfo bean, File file) {
            this.downLoadBean = bean;
            this.target = file;
        }

        @Override
        public void onConnected(DownloadTask downloadTask) {

        }

        @Override
        public void onProgress(int progress, DownloadTask task) {
            // The progress value is shown as it arrives, with no unit added.
            showMessage("下载进度：" + progress);
        }

        @Override
        public void onCompleted(DownloadTask task) {
            // Installs from the task's saved path using the server's version code and the plugin
            // folder, then starts the delayed launch.
            SdkUtil.installPlugin(SdkLoadActivity.this, task
                    .getPath(), downLoadBean.getVersionCode(), target);
            scheduleLaunch();
        }

        @Override
        public void onFailure(Throwable ex) {
            // Only shows a message. Nothing is retried or launched.
            showMessage("下载失败");
        }
    }
}
