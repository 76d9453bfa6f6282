/*
 * Fetches a URL over HttpURLConnection and streams the body into a file in the app's private files
 * directory. The file is named from the URL's hash, so fetching the same URL again overwrites the
 * same file. Any failure gives "no", including an error status, which makes getInputStream throw.
 * returnBitmap and the stored profile rows treat "no" as "no picture".
 */
package com.elrilin.suprcall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

/**
 * Downloads a picture into app storage. Blocking: call off the main thread.
 */
public class ImageDownloader {

	private Context context;

	public ImageDownloader(Context context) {
		this.context = context;
	}

	/** Returns the stored file's absolute path, or "no" when the download fails. */
	public String loadimage(String url) {
		try {
			File file = new File(context.getFilesDir(), "img_" + Integer.toHexString(url.hashCode()));
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			otherstaticfunction.copyStream(in, out);
			out.close();
			in.close();
			connection.disconnect();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return "no";
		}
	}
}
