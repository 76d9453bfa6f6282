/*
 * Stand-in for Google Play services Ads' PublisherInterstitialAd, an ad service that is not
 * rebuilt here. A request reports a loaded ad on the main thread; show() then
 * reports the ad opened. No ad is fetched or drawn.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean loaded;

	public PublisherInterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Never fails, unlike the real ad.
	 */
	public void loadAd(PublisherAdRequest request) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Draws nothing and never calls onAdClosed; the real ad shows until dismissed.
	 */
	public void show() {
		if (!loaded)
			return;
		loaded = false;
		if (adListener != null)
			adListener.onAdOpened();
	}
}
