/*
 * The constructor builds one WebView, takes its id from an attr constant of the imported R class,
 * turns off scroll-container behaviour and adds it with match-parent size aligned to the bottom.
 * getWebView returns that same instance.
 */
package com.zensara.sdk.c;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.facebook.android.R;

/**
 * Layout holding a single full-size WebView aligned to the bottom of its
 * parent.
 */
public final class WebViewContainer extends RelativeLayout {

	private WebView webView;

	public WebViewContainer(Context context) {
		super(context);

		webView = new WebView(context);
		webView.setId(R.attr.login_text);
		webView.setScrollContainer(false);
		RelativeLayout.LayoutParams wvp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		wvp.addRule(ALIGN_PARENT_BOTTOM);
		webView.setLayoutParams(wvp);

		addView(webView);
	}

	public final WebView getWebView() {
		return webView;
	}

}
