/*
 * Shows the comma-separated numbers stored under "FavouriteCall" as a list, and on a tap saves
 * only the chosen number under that key, opens DialogFavouriteCall and closes itself.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;

public class NotificationAdsActivity extends Activity {

    private SharePreferenceClass sharePreferenceClass;
    String[] morNumbersArray;
    ArrayAdapter<String> adapter;
    ListView adList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharePreferenceClass = new SharePreferenceClass(this);

         setTitle("Choose a Number");

        setContentView(R.layout.more_number_dialog_row);

        adList = (ListView) findViewById(R.id.more_number_listview);
        // With a stored value of "111,222" the list shows two rows; a value without commas gives a
        // single row.
        morNumbersArray = sharePreferenceClass.getValue_string("FavouriteCall").split(",");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, morNumbersArray);
        adList.setAdapter(adapter);

        adList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                System.out.println("Dialog adList   "+adList.getItemAtPosition(position).toString());
                // Overwrites the whole list with the tapped entry, so choosing "222" leaves
                // "FavouriteCall" as just "222".
                sharePreferenceClass.setValue_string("FavouriteCall", adList.getItemAtPosition(position).toString());
                // FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_BROUGHT_TO_FRONT are added to the
                // intent that opens DialogFavouriteCall, and this screen then finishes.
                startActivity(new Intent(NotificationAdsActivity.this, DialogFavouriteCall.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                finish();
                System.out.println("Favourite     "+ 0);

            }

        });

    }

}
