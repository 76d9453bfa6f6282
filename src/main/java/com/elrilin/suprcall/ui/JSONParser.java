/*
 * getJSONFromUrl opens the connection, copies the whole body into memory, decodes it as UTF-8 and
 * parses it, all on the calling thread.
 */
package com.elrilin.suprcall.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.elrilin.suprcall.otherstaticfunction;

/**
 * Blocking HTTP GET of a URL whose body is a JSON object. Call off the main thread.
 */
public class JSONParser {

	public JSONParser() {
	}

	/** The response body as a JSONObject, or null on any failure. */
	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			otherstaticfunction.copyStream(in, body);
			in.close();
			connection.disconnect();
			// An error status that makes getInputStream throw, or a body that is not a JSON
			// object, ends in the catch and gives null.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
