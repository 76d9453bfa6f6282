package com.elrilin.utils;

import org.json.JSONObject;

public interface VolleyOnResponseListener {

	/**
	 * Called with the parsed JSON response and an integer status.
	 */
	void onVolleyResponse(JSONObject response,int status);
	
	
}
