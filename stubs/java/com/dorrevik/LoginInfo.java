/* Stand-in for the channel sign-in and billing SDK's login answer (see Dorrevik). */
package com.dorrevik;

public class LoginInfo {
    private final String umid;
    private final String token;

    public LoginInfo(String umid, String token) {
        this.umid = umid;
        this.token = token;
    }

    public String getUmid() {
        return umid;
    }

    public String getToken() {
        return token;
    }
}
