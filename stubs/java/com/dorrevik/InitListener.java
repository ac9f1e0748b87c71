/* Stand-in for the channel sign-in and billing SDK's init listener (see Dorrevik). */
package com.dorrevik;

public interface InitListener {
}
