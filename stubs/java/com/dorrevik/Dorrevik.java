/*
 * Stand-in for the channel's sign-in and billing SDK: plain dialogs, no server. The login dialog takes an
 * account name; payment always answers unpaid. What the game hands in is logged (tag "Dorrevik").
 */
package com.dorrevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.EditText;

import java.util.UUID;

public class Dorrevik {

    public static final int CODE_SUCCESS = 2000;
    public static final int CODE_CANCEL = 2001;
    public static final int CODE_UNPAID = 2002;
    private static final String TAG = "Dorrevik";
    private static Dorrevik instance;

    private LogoutListener logoutListener;

    public static synchronized Dorrevik getInstance() {
        if (instance == null) {
            instance = new Dorrevik();
        }
        return instance;
    }

    public void showDorrevikIconAfterLogined(boolean show) {
        Log.i(TAG, "showDorrevikIconAfterLogined " + show);
    }

    public void setInitLocation(int location) {
        Log.i(TAG, "setInitLocation " + location);
    }

    public void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
    }

    public void openLoginDialog(Activity activity, final CallbackListener<LoginInfo> listener) {
        final EditText account = new EditText(activity);
        account.setHint("账号");
        new AlertDialog.Builder(activity).setTitle("登录").setView(account).setCancelable(false)
                .setPositiveButton("登录", (dialog, which) -> {
                    String name = account.getText().toString().trim();
                    if (name.isEmpty()) {
                        listener.callback(CODE_CANCEL, null);
                    } else {
                        listener.callback(CODE_SUCCESS, new LoginInfo(name, UUID.randomUUID().toString()));
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> listener.callback(CODE_CANCEL, null))
                .show();
    }

    public void submitGameRoleData(String zoneId, String zoneName, String roleId, String roleName, long createTime,
            long levelTime, String roleLevel, int type, ResultListener listener) {
        Log.i(TAG, "submitGameRoleData type " + type + " zone " + zoneId + "/" + zoneName + " role " + roleId + "/"
                + roleName + " level " + roleLevel);
        listener.onResult("true");
    }

    public void openServerPaymentDialog(Activity activity, String orderInfo, CallbackListener<String> listener) {
        Log.i(TAG, "openServerPaymentDialog " + orderInfo + " -> unpaid");
        listener.callback(CODE_UNPAID, "unpaid");
    }

    public void openExitDialog(Activity activity, final CallbackListener<String> listener) {
        new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> listener.callback(CODE_SUCCESS, "exit"))
                .setNegativeButton("取消", (dialog, which) -> listener.callback(CODE_CANCEL, "cancel"))
                .show();
    }

    /** The logout item of the SDK's account menu. */
    public void logout() {
        Log.i(TAG, "logout");
        if (logoutListener != null) {
            logoutListener.onLogoutSuccess();
        }
    }

    public void resume(Activity activity) {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged " + newConfig.orientation);
    }
}
