package com.talvevan.publiclib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The in-game web page's view: JavaScript and DOM storage on.
 */
public class MyWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public MyWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		// Without DOM storage, pages that use localStorage can't keep their data.
		settings.setDomStorageEnabled(true);
	}
}
