/*
 * onCreate builds a WebView as the whole content and loads the URL read from the extra named by
 * urlExtra.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "Url" extra. Links open inside the same WebView.
 */
public class Webview extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(urlExtra()));
	}

	/**
	 * Subclasses override this to read a different extra key.
	 */
	String urlExtra() {
		return "Url";
	}
}
