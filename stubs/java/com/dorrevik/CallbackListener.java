/* Stand-in for the channel sign-in and billing SDK's callback (see Dorrevik). */
package com.dorrevik;

public interface CallbackListener<T> {
    void callback(int code, T result);
}
