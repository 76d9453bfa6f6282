/*
 * Stand-in for Google Play services Ads' PublisherAdRequest (DoubleClick for Publishers), which
 * no registry serves at the old version the app is written for. Only the members the app uses.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private PublisherAdRequest() {
	}

	public static final class Builder {
		/**
		 * No setters, unlike the real builder's targeting and test-device ones.
		 */
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
