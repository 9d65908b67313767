package com.zalvebex.as.view.component;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view a provider's HTML ad is shown in.
 */
public class ASWebView extends WebView {
	public ASWebView(Context context) {
		super(context);
	}
}
