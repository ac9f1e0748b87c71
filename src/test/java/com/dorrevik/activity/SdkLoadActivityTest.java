/*
 * Robolectric tests of the plugin loading screen. Each test builds SdkLoadActivity and lets its
 * init request and download run, then checks the screen text, the saved plugin file and database
 * row, and the game activity it starts. The failure cases point TestSupport.useProxyPort at a
 * closed port, or at a server whose file changes between the init answer and the download.
 */
package com.dorrevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.db.DatabaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.talvevan.mehuan.dorrevik.StandInServer;
import org.talvevan.mehuan.dorrevik.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SdkLoadActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useStandInServer();
    }

    /**
     * Returns once the activity is finishing or its init message contains the failure word, so the
     * success and the failure tests can share it.
     */
    private SdkLoadActivity load(Intent intent) throws InterruptedException {
        SdkLoadActivity activity = Robolectric.buildActivity(SdkLoadActivity.class, intent).setup().get();
        TestSupport.runUntil(() -> activity.isFinishing() || text(activity, "dcn_init_msg").contains("失败"));
        return activity;
    }

    /**
     * Looks the view up by resource name through getResId rather than by a generated id.
     */
    private static String text(SdkLoadActivity activity, String id) {
        return ((TextView) activity.findViewById(activity.getResId(id, "id"))).getText().toString();
    }

    @Test
    public void loadsInstallsThePluginAndStartsTheGame() throws Exception {
        // Without a CPINFO extra the game gets the configured values checked below, and plugin
        // version 7 ends up both as a file under the app's data directory and as the database row.
        SdkLoadActivity activity = load(null);

        assertEquals("版本：1.0.0（SDK 1.0.4）", text(activity, "dcn_version_tv"));
        assertEquals("下载进度：100", text(activity, "dcn_init_msg"));
        assertTrue(new File(activity.getFilesDir().getParentFile(), "dorrevik/dorrevik_plugin_7.apk").isFile());
        assertEquals(7, DatabaseUtil.getPluginVersion());
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.cocos2dx.beauty.mehuan", game.getComponent().getClassName());
        Bundle cpInfo = game.getBundleExtra("CPINFO");
        assertEquals("1027", cpInfo.getString("MERCHANT_ID"));
        assertEquals("6041", cpInfo.getString("APP_ID"));
        assertEquals("mH9xI3oNh3gNe0Sh", cpInfo.getString("APP_KEY"));
        assertEquals("1", cpInfo.getString("SERVER_SEQ_NUM"));
    }

    @Test
    public void cpInfoOfTheLaunchingIntentWinsOverMetaData() throws Exception {
        Bundle cpInfo = new Bundle();
        cpInfo.putString("MERCHANT_ID", "2");
        cpInfo.putString("APP_ID", "8001");
        cpInfo.putString("APP_KEY", "other-key");
        cpInfo.putString("SERVER_SEQ_NUM", "3");
        // A CPINFO bundle in the launching intent reaches the game in place of the configured
        // values.
        SdkLoadActivity activity = load(new Intent().putExtra("CPINFO", cpInfo));

        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.cocos2dx.beauty.mehuan", game.getComponent().getClassName());
        assertEquals("8001", game.getBundleExtra("CPINFO").getString("APP_ID"));
        assertEquals("other-key", game.getBundleExtra("CPINFO").getString("APP_KEY"));
    }

    @Test
    public void failedInitRequestIsShown() throws Exception {
        // Binding port 0 picks a free port, and closing the socket at once leaves a port with no
        // listener, so the init request is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TestSupport.useProxyPort(closedPort);

        SdkLoadActivity activity = load(null);
        assertEquals("联网失败！", text(activity, "dcn_init_msg"));
        // A failed init keeps the loading screen open rather than finishing it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pluginThatDoesNotMatchItsHashIsDeleted() throws Exception {
        File dir = Files.createTempDirectory("plugins").toFile();
        File plugin = new File(dir, "dorrevik_plugin_8.apk");
        Files.write(plugin.toPath(), "version 8".getBytes());
        // The server is started on a free port with the temporary directory that holds the version
        // 8 file.
        StandInServer server = new StandInServer(0, dir);
        TestSupport.useProxyPort(server.port());
        try {
            SdkLoadActivity activity = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            main.idleFor(Duration.ofMillis(200));
            // The init answer, with the hash of the file as it was, waits for the main thread.
            while (main.isIdle()) {
                Thread.sleep(10);
            }
            // Changing the file only after this point makes the hash in the answer differ from the
            // downloaded bytes; changing it earlier would give a matching hash.
            Files.write(plugin.toPath(), "changed on the server".getBytes());
            TestSupport.runUntil(() -> text(activity, "dcn_init_msg").equals("下载失败"));

            // DownloadManager deletes a file whose MD5 does not match, so no plugin file is left
            // behind.
            assertFalse(new File(activity.getFilesDir().getParentFile(), "dorrevik/dorrevik_plugin_8.apk").exists());
            assertFalse(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void cachedSplashPictureWiderThanTheViewIsScaledToItsWidth() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The cached file is named after the URL's last path segment without its query, which is
        // what CommonUtil.getFileName gives for this URL.
        app.getSharedPreferences("plugin_PREFS_NAME", Context.MODE_PRIVATE).edit()
                .putString("dj_screen_pic_url", "http://cdn.dorrevik.example/pic/splash.png?v=2").commit();
        File cache = new File(app.getFilesDir(), "plugins_v3_data/downjoyimpl/cache");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "splash.png"))) {
            // A 2000 by 1000 bitmap, a 2:1 picture wider than the view.
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        SdkLoadActivity activity = load(null);
        ImageView img = activity.findViewById(activity.getResId("dcn_init_img", "id"));
        int width = img.getWidth();
        // The view is narrower than the picture and its height is half its width, so the 2:1 ratio
        // is kept. The drawable still holds the full 2000-pixel bitmap; a 1000-pixel-wide view
        // would be 500 high.
        assertTrue(width > 0 && width < 2000);
        assertEquals(width, img.getLayoutParams().width);
        assertEquals(width / 2, img.getLayoutParams().height);
        assertEquals(2000, img.getDrawable().getIntrinsicWidth());
    }
}
