/*
 * Stand-in for Google Play services Ads' AdListener (com.google.android.gms.ads), which no
 * registry serves at the old version the app is written for. Only the callbacks the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
