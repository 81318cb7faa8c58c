package com.symerix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * A WebView that does not take the pressed state from a pressed parent, so tapping the parent does
 * not highlight it.
 */
public class DontPressWithParentWebView extends WebView {

	public DontPressWithParentWebView(Context context) {
		super(context);
	}

	public DontPressWithParentWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DontPressWithParentWebView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setPressed(boolean pressed) {
		// If the parent is pressed, do not set to pressed.
		if (pressed && getParent() instanceof View
				&& (((View) getParent()).isPressed()))  {
			return;
		}
		// Unpressing always passes through, so the view can still leave the pressed state.
		super.setPressed(pressed);
	}
}
