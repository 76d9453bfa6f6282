/*
 * Only the extra key changes; Webview's onCreate still does the loading.
 */
package com.elrilin.suprcall.ui;

/**
 * Dialog-style Webview for the page of the "url" extra (RecentCallActivity.showFBPageDialog).
 */
public class FacebookCustomDialog extends Webview {

	@Override
	String urlExtra() {
		return "url";
	}
}
