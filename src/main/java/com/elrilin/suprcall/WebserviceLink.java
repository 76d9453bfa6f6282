/*
 * Holds the two endpoint base URLs; each ends in "?", so query parameters append directly.
 */
package com.elrilin.suprcall;

public class WebserviceLink 
{
	public static String hostLink                              =  "https://www.service.example/v2/point.php?";
	public static String baseURL      		                   =  "https://www.service.example/v1/point.php?";

}
