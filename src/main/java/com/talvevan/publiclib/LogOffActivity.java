/*
 * Loads the page named by the url extra and finishes with the chosen button's result code for the
 * activity that started it.
 */
package com.talvevan.publiclib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the account log-off contract; confirming answers RESULT_OK, cancelling RESULT_CANCELED.
 */
public class LogOffActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logoff);
		WebView webView = findViewById(R.id.logoff_web_view);
		webView.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.logoff_cancel_btn).setOnClickListener(v -> close(RESULT_CANCELED));
		findViewById(R.id.logoff_sure_btn).setOnClickListener(v -> close(RESULT_OK));
	}

	/**
	 * The result is set before finish so that the caller receives it.
	 */
	private void close(int resultCode) {
		setResult(resultCode);
		finish();
	}
}
