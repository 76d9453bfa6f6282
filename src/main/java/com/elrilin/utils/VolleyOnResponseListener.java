package com.elrilin.utils;

import org.json.JSONObject;

public interface VolleyOnResponseListener {

	/**
	 * Called with the parsed JSON response and the request code the request was sent with.
	 */
	void onVolleyResponse(JSONObject response,int requestCode);
	
	
}
