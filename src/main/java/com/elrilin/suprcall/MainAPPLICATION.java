/*
 * Sets up the Universal Image Loader singleton with default settings when the process starts,
 * before any activity or service is created.
 */
package com.elrilin.suprcall;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainAPPLICATION extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Universal Image Loader must be set up once before any screen displays an image.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
