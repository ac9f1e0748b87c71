/* Stand-in for the channel sign-in and billing SDK's logout listener (see Dorrevik). */
package com.dorrevik;

public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutError(String msg);
}
