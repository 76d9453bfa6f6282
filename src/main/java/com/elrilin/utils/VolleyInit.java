/*
 * Non-instantiable holder with a request queue field and an empty static init.
 */
package com.elrilin.utils;

import com.android.volley.RequestQueue;

public class VolleyInit
{
	RequestQueue requestQueue;
	private VolleyInit()
	{

	}
	static void init()
	{

	}



}
