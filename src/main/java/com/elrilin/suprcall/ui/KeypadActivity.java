/*
 * Every change to the typed number goes through setNumber, which shows the number and rebuilds the
 * suggestion list from the prediction data that onResume reloads. Key presses append or remove one
 * character. setPredictText is the PredictSetter answer coming back from the adapter. The call
 * button opens CustomizeDialogForCall, whose call answer stores the number and dials it.
 */
package com.elrilin.suprcall.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilin.suprcall.LanguesCheckClass;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.base.BaseActivity;
import com.elrilin.suprcall.newdb.PhoneDB;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.widget.CustomizeDialogForCall;
import com.elrilin.utils.UserPrediction;

import java.util.ArrayList;

/**
 * Dial pad. While digits are typed, the stored contacts whose numbers contain them are offered
 * below the number; tapping one puts its number in the field. The call is confirmed first.
 */
public class KeypadActivity extends BaseActivity implements ExpandDialogAdapter.PredictSetter,
		CustomizeDialogForCall.PushCallResponce {

	/**
	 * One listener serves all twelve keys and appends the pressed button's own text. The label,
	 * not the place in this array, decides what is typed.
	 */
	static final int[] DIGIT_IDS = { R.id.keypad_0, R.id.keypad_1, R.id.keypad_2, R.id.keypad_3, R.id.keypad_4,
			R.id.keypad_5, R.id.keypad_6, R.id.keypad_7, R.id.keypad_8, R.id.keypad_9, R.id.keypad_star,
			R.id.keypad_hash };

	TextView numberText;
	ListView predictList;
	UserPrediction prediction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keypadactivity_xml);
		numberText = (TextView) findViewById(R.id.keypad_number_txt);
		predictList = (ListView) findViewById(R.id.keypad_predict_listview);

		View.OnClickListener digitListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: "12" and a press on the 3 key give "123", and the suggestions are
				// rebuilt for it.
				setNumber(numberText.getText().toString() + ((Button) v).getText());
			}
		};
		for (int id : DIGIT_IDS)
			findViewById(id).setOnClickListener(digitListener);
		findViewById(R.id.keypad_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = numberText.getText().toString();
				// An empty number is left as it is.
				if (number.length() > 0)
					setNumber(number.substring(0, number.length() - 1));
			}
		});
		Button callButton = (Button) findViewById(R.id.keypad_call_btn);
		if (new LanguesCheckClass(this).GetCurrentLangues().equals("tr"))
			callButton.setText(R.string.call_tr);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = numberText.getText().toString();
				// With nothing typed, the button does nothing.
				if (number.length() > 0) {
					CustomizeDialogForCall dialog = new CustomizeDialogForCall(KeypadActivity.this, number);
					dialog.setTitle(number);
					dialog.show();
				}
			}
		});
		footer(KeypadActivity.class, R.id.footer_keypad_txt);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ParseService may have rebuilt the contact table meanwhile.
		prediction = new PhoneDB(this).queryContactsForPrediction();
		// onResume runs before any key can be pressed, so prediction is set before setNumber first
		// uses it. Reloading here also refreshes the suggestions for a number kept across a pause.
		setNumber(numberText.getText().toString());
	}

	/** Shows number and offers the contacts whose stored numbers contain it. */
	void setNumber(String number) {
		numberText.setText(number);
		ArrayList<Integer> index = new ArrayList<Integer>();
		// The length test empties the list when nothing is typed. Example: typed "55" keeps every
		// position i whose entry contains it, such as "0555123".
		for (int i = 0; number.length() > 0 && i < prediction.getPredictNumber().size(); i++)
			if (prediction.getPredictNumber().get(i).contains(number))
				index.add(i);
		predictList.setAdapter(new ExpandDialogAdapter(this, this, prediction, index, number));
	}

	/** text is a contact's stored numbers (joined with ","): the one holding the typed digits is taken. */
	@Override
	public void setPredictText(String text) {
		String typed = numberText.getText().toString();
		// Example: typed "55" and text "123,0555" select "0555". If no part holds the typed
		// digits, the field stays unchanged.
		for (String number : text.split(","))
			if (number.contains(typed)) {
				setNumber(number);
				return;
			}
	}

	@Override
	public void returnDiaCall(String action, String sender) {
		// The number is stored before dialling, and the keypad stays open behind the call.
		new SharePreferenceClass(this).setValue_string(otherStaticValue.dialPhone_id_inkeypad, sender);
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sender)));
	}

	@Override
	public void returnDiaCancel(String action) {
	}


	@Override
	public void onBackPressed() {
		// Back starts the home screen instead of finishing, so this activity stays in its task.
		startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
