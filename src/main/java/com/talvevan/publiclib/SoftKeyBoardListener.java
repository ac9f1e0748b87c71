package com.talvevan.publiclib;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window's visible height; when the soft keyboard closes, the navigation bar is hidden
 * again, as the game runs full screen without virtual buttons.
 */
public class SoftKeyBoardListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final View rootView;
	/**
	 * 0 until the first layout, which only records the height.
	 */
	private int visibleHeight;

	private SoftKeyBoardListener(View rootView) {
		this.rootView = rootView;
	}

	public static void init(Activity activity) {
		View rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new SoftKeyBoardListener(rootView));
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		int height = r.height();
		// A taller visible frame than at the last layout means the keyboard closed. For example,
		// 1080 then 1500 hides the bars again.
		if (visibleHeight != 0 && height > visibleHeight) {
			rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		visibleHeight = height;
	}
}
