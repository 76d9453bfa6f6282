/*
 * Provides a single static prefix test for deciding whether a value belongs under an index
 * section.
 */
package com.elrilin.suprcall.widget;

/**
 * Section matching for the favourites' A-Z index.
 */
public class StringMatcher
{
	/** Whether value begins with keyword, ignoring case; false when either is null. */
	public static boolean match(String value, String keyword)
	{
		if (value == null || keyword == null) {
			return false;
		}
		// A value shorter than keyword gives false, and an empty keyword matches any non-null
		// value.
		return value.regionMatches(true, 0, keyword, 0, keyword.length());
	}
}
