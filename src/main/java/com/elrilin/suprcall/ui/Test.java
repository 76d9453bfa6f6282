/*
 * Shows the keypad layout in a bare activity with no other behaviour.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.os.Bundle;

import com.elrilin.suprcall.R;

public class Test extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keypadactivity_xml);
	}
}
