/*
 * The constructor keeps nothing, and every DisplayImage call goes to the library singleton. That
 * singleton throws unless MainAPPLICATION has initialised it first.
 */
package com.elrilin.suprcall.lazy;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads a URL's picture into an ImageView off the main thread, through Universal Image Loader
 * (set up by MainAPPLICATION), which also caches it. An empty URL leaves the view as it is.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView view) {
		// Both null and "" skip the load.
		if (url != null && url.length() > 0)
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view);
	}
}
