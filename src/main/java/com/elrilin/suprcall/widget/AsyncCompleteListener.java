/*
 * Callback through which AsyncForAll hands its JSON result back to the caller.
 */
package com.elrilin.suprcall.widget;

import org.json.JSONObject;

public interface AsyncCompleteListener {
	public void onAsyncTaskCompleted(JSONObject result);
}
