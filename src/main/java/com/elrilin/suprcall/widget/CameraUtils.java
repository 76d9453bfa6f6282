/*
 * Declares an empty public class with no fields or methods.
 */
package com.elrilin.suprcall.widget;

public class CameraUtils {

}
