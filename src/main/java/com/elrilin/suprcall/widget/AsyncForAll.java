/*
 * Fetches JSON in the background and passes it to a listener. doInBackground hands the first
 * string argument to JSONParser.getJSONFromUrl, and onPostExecute delivers that result to
 * listenerCallback on the UI thread. execute therefore needs at least one string.
 */
package com.elrilin.suprcall.widget;

import android.content.Context;
import android.os.AsyncTask;

import com.elrilin.suprcall.ui.JSONParser;

import org.json.JSONObject;

public class AsyncForAll  extends AsyncTask<String, Void, JSONObject> {
	AsyncCompleteListener listenerCallback;
	JSONParser jParser =  new JSONParser();
	Context context;

	public AsyncForAll(Context context, AsyncCompleteListener listenerCallback) {
		this.context = context;
		this.listenerCallback = listenerCallback;
	}


	@Override
	protected JSONObject doInBackground(String... param) {
		System.out.println("params[0] is " + param[0]);
		return jParser.getJSONFromUrl(param[0]);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		listenerCallback.onAsyncTaskCompleted(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
