/*
 * returnBitmap turns a stored picture path, in the form ImageDownloader returns, into a bitmap,
 * falling back to the default user picture. copyStream moves bytes between two streams in 8 KiB
 * chunks until the input ends.
 */
package com.elrilin.suprcall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class otherstaticfunction {

	/** The stored picture at path, or the default user picture when there is none. */
	public static Bitmap returnBitmap(String path, ImageView view) {
		Bitmap bitmap = null;
		if (path != null && !path.equals("no"))
			bitmap = BitmapFactory.decodeFile(path);
		// decodeFile returns null for a missing or undecodable file, so those cases also get the
		// default picture.
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(view.getContext().getResources(),
					R.drawable.suprcalluser);
		return bitmap;
	}

	/** Copies everything left in in to out; neither stream is closed. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 only at end of stream; n bytes are written each time because a read may
		// fill only part of the buffer.
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}
}
