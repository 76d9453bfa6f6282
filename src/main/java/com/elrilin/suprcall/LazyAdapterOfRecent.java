/*
 * Binds each call-log map to a recent_listrow view. A row shows the name, a number rebuilt from
 * "country_code" and "mobileNo", the start time, the status, and a picture loaded through
 * Universal Image Loader. Whether stored numbers carry the country code is decided once, in the
 * constructor, from "call_db_type". An adapter built for one list therefore must not be reused for
 * the other. The row click writes two preferences, then shows CustomizeDialogForCall for the
 * rebuilt number.
 */
package com.elrilin.suprcall;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilin.suprcall.ui.RecentCallActivity;
import com.elrilin.suprcall.widget.CustomizeDialogForCall;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the recent-calls list, over the maps PhoneDB.queryLog builds. Tapping a row stores the
 * number for RecentCallActivity's call report and asks CustomizeDialogForCall to confirm the call.
 */
public class LazyAdapterOfRecent extends BaseAdapter
{
	Activity activity;
	ArrayList<HashMap<String, String>> data;
	SharePreferenceClass sharePreferenceClass;
	/**
	 * Read only once, so a later change to "call_db_type" does not affect this adapter.
	 */
	boolean incoming;
	/**
	 * The same placeholder shows while loading and on failure. Memory and disc caching let rows
	 * scrolled back into view show without a new fetch.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.suprcalluser)
			.showImageOnFail(R.drawable.suprcalluser).cacheInMemory(true).cacheOnDisc(true).build();

	public LazyAdapterOfRecent(Context context, ArrayList<HashMap<String, String>> data)
	{
		// The context must be an Activity, or this cast throws.
		activity = (Activity) context;
		this.data = data;
		sharePreferenceClass = new SharePreferenceClass(context);
		// RecentCallActivity writes "call_db_type" just before building the adapter for a list.
		incoming = sharePreferenceClass.getValue_string("call_db_type").equals("in");
	}

	/** Places the call through RecentCallActivity, which then reports it when it ends. */
	public static void callNow(String number)
	{
		// Static, so callers can place a call without holding an adapter.
		RecentCallActivity.callNow(number);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = LayoutInflater.from(activity).inflate(R.layout.recent_listrow, parent, false);
		}
		HashMap<String, String> row = data.get(position);
		String countryCode = row.get("country_code");
		String number = row.get("mobileNo");
		if (number == null) {
			number = "";
		}
		// Incoming numbers are stored with the country code in front; outgoing ones without it.
		if (incoming && !TextUtils.isEmpty(countryCode) && number.startsWith(countryCode)) {
			number = number.substring(countryCode.length());
		}
		final String nationalNumber = number;
		final String dialNumber = TextUtils.isEmpty(countryCode) ? number : "+" + countryCode + number;

		((TextView) vi.findViewById(R.id.recent_name)).setText(row.get("firstName"));
		((TextView) vi.findViewById(R.id.recent_number)).setText(dialNumber);
		((TextView) vi.findViewById(R.id.recent_time)).setText(row.get("KEY_Start_Time"));
		((TextView) vi.findViewById(R.id.recent_status)).setText(row.get("status"));

		ImageView image = (ImageView) vi.findViewById(R.id.recent_image);
		String url = row.get("user_image");
		if (TextUtils.isEmpty(url) || url.equals("no")) {
			// Cancelling matters for recycled views: a load started for an earlier row could
			// otherwise finish into this view and replace the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setImageResource(R.drawable.suprcalluser);
		} else {
			// Spaces are escaped so the URL is valid; the loader caches under the escaped form.
			ImageLoader.getInstance().displayImage(url.replace(" ", "%20"), image, options);
		}

		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "recents_call_Num" goes to the server as the dialled number, without country code
				// (RecentCallActivity.CallDetailsToServer); "lazy_call_number" is the number called.
				sharePreferenceClass.setValue_string("recents_call_Num", nationalNumber);
				sharePreferenceClass.setValue_string("lazy_call_number", dialNumber);
				CustomizeDialogForCall dialog = new CustomizeDialogForCall(activity, dialNumber);
				dialog.setTitle(dialNumber);
				dialog.show();
			}
		});
		return vi;
	}
}
