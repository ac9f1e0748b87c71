/*
 * Takes over link taps in a TextView: a finger lift over a URLSpan opens that link with a view
 * intent, and every other touch goes to LinkMovementMethod.
 */
package com.talvevan.publiclib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The movement method of the agreement text: a tap on a link opens it in the phone's browser.
 */
public class WebLinkMethod extends LinkMovementMethod {
	private final Context context;

	private WebLinkMethod(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a new instance holding the given context.
	 */
	public static WebLinkMethod getInstance(Context context) {
		return new WebLinkMethod(context);
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Turns the touch into layout coordinates by taking off the padding and adding the
			// scroll.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			// Only the first link found at that character is opened.
			URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
			if (links.length > 0) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL())));
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
