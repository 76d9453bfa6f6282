/*
 * Shows the Facebook requests (invite) dialog with the message "Suprcall", but only when no
 * session is active yet; in that case it uses the session opened from the cache. When the dialog
 * completes, a toast reports cancellation, an error or success. On success, the recipient ids are
 * read from the result bundle and joined with commas. The joined string is saved under
 * "invitedFBIds" in the "FB_PREFS" preferences. The list and string fields carry state between
 * sendRequestDialog and its completion callback.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.elrilin.suprcall.profile.popup.AppPreferences;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;

public class FbInviteTest extends Activity{
AppPreferences preference;
ArrayList<String> fbIdInvited = new ArrayList<String>();
String allFbIdInvited = "";
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preference = new AppPreferences(this, "FB_PREFS");
		// The cached session is opened and the dialog shown only when there is no active session;
		// otherwise onCreate does nothing beyond the preferences setup.
		if (Session.getActiveSession() == null) {
            Session _session = Session.openActiveSessionFromCache(this);
            System.out.println("session "+_session);
            sendRequestDialog(_session);
        }
	}
	
	public void sendRequestDialog(Session inputSession) {
        Bundle params = new Bundle();
        // Cleared for each dialog so that ids from an earlier request are not saved again.
        fbIdInvited = new ArrayList<String>();
        params.putString("message", "Suprcall");
        try {
            WebDialog requestsDialog = (
                new WebDialog.RequestsDialogBuilder(this,
                    inputSession,
                    params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        @Override
                        public void onComplete(Bundle values,
                            FacebookException error) {
                            if (error != null) {
                                // A cancel by the user arrives as this exception subtype and is
                                // reported apart from other failures.
                                if (error instanceof FacebookOperationCanceledException) {
                                    Toast.makeText(getApplicationContext().getApplicationContext(), 
                                        "Request cancelled", 
                                        Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext().getApplicationContext(), 
                                        "Network Error", 
                                        Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A successful send carries a "request" id; a null id with no
                                // error means the dialog closed without sending, which is also
                                // shown as cancelled.
                                final String requestId = values.getString("request");
                                if (requestId != null) {
                                    Toast.makeText(getApplicationContext().getApplicationContext(), 
                                        "Request sent to facebook", 
                                        Toast.LENGTH_SHORT).show();
                                    
                                    // every key except "request" is a "to[i]" recipient id
                                    int userNum  = values.keySet().size() - 1;
                                    // For keys {request, to[0], to[1]}, userNum is 2, so to[0] and
                                    // to[1] are read.
                                    for(int i=0;i<userNum;i++)
                                        {
                                           String to = values.getString("to["+String.format("%1$d", i)+"]");
                                           Log.d("user IDs", to);
                                           fbIdInvited.add(to);
                                        }
                                    for(int i = 0;i<fbIdInvited.size();i++){
                                    	// Each id is put in front followed by a comma, so the ids
                                    	// [a, b] build "a," and then "b,a,".
                                    	allFbIdInvited = fbIdInvited.get(i)+","+allFbIdInvited;
                                    }
                                    if(!allFbIdInvited.equals("")){
                                    	// drop the trailing comma
                                    	allFbIdInvited = allFbIdInvited.substring(0, allFbIdInvited.length()-1);
                                    	// The saved value replaces any earlier list, so only the
                                    	// ids from this request are kept, for example "b,a".
                                    	preference.SaveData("invitedFBIds", "");
                                    	preference.SaveData("invitedFBIds", allFbIdInvited);
                                    	// Cleared so that the next completion starts joining from
                                    	// an empty string.
                                    	allFbIdInvited = "";
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext().getApplicationContext(), 
                                        "Request cancelled", 
                                        Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    })
                    .build();
            requestsDialog.show();
        } catch (FacebookException e) {
            // A failure while building or showing the dialog is logged and reported with a toast
            // rather than ending the activity.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Facebook error", Toast.LENGTH_SHORT).show();
        }
    }

}
