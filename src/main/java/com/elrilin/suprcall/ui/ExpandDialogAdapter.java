/*
 * Shows a subset of predicted contacts as rows, each holding a name and a number in which the
 * digits typed so far are drawn in red. The index list picks which entries of the prediction's
 * parallel number and name lists appear, and in what order. Tapping a row passes that entry's full
 * number back through the PredictSetter callback.
 */
package com.elrilin.suprcall.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrilin.suprcall.R;
import com.elrilin.utils.UserPrediction;

import java.util.ArrayList;

public class ExpandDialogAdapter extends BaseAdapter{
	 LayoutInflater inflater;
	UserPrediction prediction;
	/**
	 * Positions into the prediction's number and name lists; row n shows entry index.get(n), so
	 * the row count equals this list's size.
	 */
	ArrayList<Integer> index;
	String redcolournumber;
	PredictSetter predictSetter;
	
	public ExpandDialogAdapter(Context context,PredictSetter predictSetter, UserPrediction prediction, ArrayList<Integer> index, String getcurrentnumber){
	       this.prediction = prediction;
	       this.index = index;
	       this.predictSetter = predictSetter;
	       redcolournumber = getcurrentnumber;
	       inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return index.size() ;
		}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    // A fresh row is inflated on every call, and convertView is not reused.
	    View vi = inflater.inflate(R.layout.expand_dialog_row, null);
	    
		TextView name = (TextView) vi.findViewById(R.id.predict_expand_name);
		TextView number = (TextView) vi.findViewById(R.id.predict_expand_number);
		// With index [3, 7], position 1 reads prediction entry 7. The replace below colours every
		// occurrence, so "12312" with typed "12" gets both "12" runs in red.
		final String textfull = prediction.getPredictNumber().get(index.get(position));
		
		// highlight the typed digits in red
		number.setText(Html.fromHtml(textfull.replace(redcolournumber, "<font color='red'>"+redcolournumber+"</font>")),
				TextView.BufferType.SPANNABLE);
		name.setText(prediction.getPredictName().get(index.get(position)));
		
		vi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback receives the plain number from the list, not the HTML-marked text
				// shown in the row.
				predictSetter.setPredictText(prediction.getPredictNumber().get(index.get(position)));
			}
		});
		return vi;
	}
	
	/**
	 * Implemented by the owner of the adapter to receive the number from a tapped row.
	 */
	interface PredictSetter{
		public void setPredictText(String text);
	}

}
