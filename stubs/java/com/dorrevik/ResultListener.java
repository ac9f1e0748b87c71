/* Stand-in for the channel sign-in and billing SDK's result listener (see Dorrevik). */
package com.dorrevik;

public interface ResultListener {
    void onResult(Object result);
}
