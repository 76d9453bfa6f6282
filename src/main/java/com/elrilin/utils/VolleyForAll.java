/*
 * Wraps each call in a Volley StringRequest, using POST or GET as the enum says. Success and error
 * both go to one listener callback tagged with the caller's requestCode. The queue is static and
 * created lazily on first use, so all instances share it.
 */
package com.elrilin.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request through the app's single Volley queue and hands the answer, parsed as a JSON
 * object, to the listener on the main thread. Any failure (network error, error status, a body
 * that is no JSON object) is handed on as null.
 */
public class VolleyForAll
{
	public static enum HttpRequestType { HTTP_POST, HTTP_GET }

	/**
	 * Built from the application context, so the shared queue keeps no activity alive.
	 */
	private static RequestQueue requestQueue;
	Context context;
	VolleyOnResponseListener listener;

	public VolleyForAll(Context context, VolleyOnResponseListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	/**
	 * @param params form fields of a POST; may be null (a GET uses the URL as given)
	 */
	public void volleyToNetwork(String url, HttpRequestType type, final HashMap<String, String> params, final int requestCode)
	{
		int method = type == HttpRequestType.HTTP_POST ? Request.Method.POST : Request.Method.GET;
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// requestCode is passed back untouched so one listener can tell which of its calls
				// answered.
				listener.onVolleyResponse(json, requestCode);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onVolleyResponse(null, requestCode);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley reads these as the form body only for POST; a GET ignores them.
				return params;
			}
		};
		// Every request goes to the same script and differs only in its form fields, so no answer
		// is cached, and no request waits behind another to the same URL.
		request.setShouldCache(false);
		// Locking on the class keeps two first calls on different threads from creating two
		// queues.
		synchronized (VolleyForAll.class) {
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(context.getApplicationContext());
			}
		}
		requestQueue.add(request);
	}
}
