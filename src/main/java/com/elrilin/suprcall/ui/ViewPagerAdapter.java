/*
 * The pager asks instantiateItem for a page and keeps the returned ImageView as that page's key,
 * later handing it to destroyItem. isViewFromObject ties view and key together by identity.
 */
package com.elrilin.suprcall.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * IntroTips' pages: one ImageView per picture.
 */
public class ViewPagerAdapter extends PagerAdapter
{
	Context context;
	int[] drawableIds;

	public ViewPagerAdapter(Context context, int[] drawableIds)
	{
		this.context = context;
		this.drawableIds = drawableIds;
	}

	@Override
	public int getCount() {
		return drawableIds.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(drawableIds[position]);
		// The view has to be added to the container here; returning it alone would leave the page
		// empty.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
