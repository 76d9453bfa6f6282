package com.elrilin.suprcall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class otherstaticfunction {

	/** The stored picture at path, or the default user picture when there is none. */
	public static Bitmap returnBitmap(String path, ImageView view) {
		Bitmap bitmap = null;
		if (path != null && !path.equals("no"))
			bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(view.getContext().getResources(),
					R.drawable.suprcalluser);
		return bitmap;
	}
}
