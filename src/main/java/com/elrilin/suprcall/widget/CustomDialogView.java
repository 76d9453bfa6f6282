/*
 * Shows a profile popup for a phone number. onCreate fills in the number and the last call date,
 * and sets pushDialogState to "yes". If the local database check on "sup" plus the number passes,
 * it renders the stored profile right away. Otherwise it posts a usercontacts request in the
 * background, inserts each returned subscriber into the contact table and then renders. Closing by
 * the cross button, onStop or AsynkDialog writes pushDialogState back to "no". AsynkDialog also
 * posts a call status update and, once a server fetch has finished, tells the opening context
 * through ContactAcityCallback to refresh.
 */
package com.elrilin.suprcall.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilin.suprcall.ImageDownloader;
import com.elrilin.suprcall.LanguesCheckClass;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.WebserviceLink;
import com.elrilin.suprcall.db.databasehandler;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.otherstaticfunction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialogView extends Dialog implements View.OnClickListener {
	
	/**
	 * Holds the constructor context; it is used for the error Toast and the ImageDownloader.
	 */
	Context con;
	Context concon;
	Button popof_cross_btn;
	TextView popoff_name_txt;
	TextView popoff_phone_txt;
	TextView popoff_date_txt;
	TextView popoff_occu_txt;
	TextView popoff_company_txt;
	ImageView popoff_image_view;
	TextView popoff_location_txt;
	
	/**
	 * The number shown in the popup. It is the lookup key for the database reads and is sent as
	 * the list value in the usercontacts request.
	 */
	String phone_number;
	String phone_id;
	String incommingUsername;
	String lastcalldateofthisnumber;
	
	/**
	 * Task that posts the call status update. onStop cancels it while it is non-null, and its own
	 * onPostExecute resets it to null.
	 */
	AsynkDialog asynkDialog = null;
	/**
	 * At most one contact fetch runs from this dialog: a new call cancels the previous task, and
	 * onPostExecute clears the field.
	 */
	AsyncTask<String, String, String> asyncServerToConTbl = null;
	
	/**
	 * Spinner shown, non-cancelable, while the contact fetch runs.
	 */
	ProgressDialog pd;
	
	Boolean dialCrossClick= true;
	/**
	 * Set once a server fetch has finished; AsynkDialog only notifies the opening context when it
	 * is true.
	 */
	boolean listViewRefress = false;
	String langues = "en";
	/**
	 * Option flags keyed by names such as locationOptions; CustoDialoInitialize compares them with
	 * "yes".
	 */
	HashMap<String, String> optHashMap = new HashMap<String, String>();
	
	SharePreferenceClass sharePreferenceClass;
	databasehandler databasehandler;
	
	ContactAcityCallback callBackForListView;
	
	ImageDownloader imageDownloader;
	String userNumber;
	
	LanguesCheckClass languesCheckClass;
	
	public interface ContactAcityCallback //implemented by the context that opens this dialog
	{
	    void callback();
	}
	/**
	 * The context must implement ContactAcityCallback, because it is cast here and a
	 * ClassCastException would stop construction. userNumber is read from preferences now and
	 * later sent as userNum.
	 */
	public CustomDialogView(Context context, String ph, String id, String lastcalldateofthisnumber1, HashMap<String, String> optHashMap, String incommingUsername1 )
	{
		super(context);
		languesCheckClass = new LanguesCheckClass(context);
		phone_number = ph;
		phone_id = id;
		incommingUsername = incommingUsername1;
		lastcalldateofthisnumber = lastcalldateofthisnumber1;
		con = context;
		callBackForListView = (ContactAcityCallback)context;
		concon = context;
		pd = new ProgressDialog(context);
		sharePreferenceClass = new SharePreferenceClass(context);
		databasehandler = new databasehandler(context);
		System.out.println("customdialogview--------");
		
        imageDownloader = new ImageDownloader(con);
        userNumber = sharePreferenceClass.getValue_string(otherStaticValue.mobile);
        this.optHashMap = optHashMap;
        
		// transparent dialog background
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both language branches load the same layout, so the views looked up below exist either
		// way.
		langues = languesCheckClass.GetCurrentLangues();
		if(langues.equals("tr")){
			setContentView(R.layout.popup_profile);
		}else{
			setContentView(R.layout.popup_profile);
		}
		
		popof_cross_btn = (Button)findViewById(R.id.popof_cross_btn);
		
		popoff_name_txt = (TextView)findViewById(R.id.popoff_name_txt);
		popoff_phone_txt = (TextView)findViewById(R.id.popoff_phone_txt);
		
		popoff_date_txt = (TextView)findViewById(R.id.popoff_date_txt);
		Log.e("lastcalldateofthisnumber", lastcalldateofthisnumber);
		popoff_date_txt.setText(lastcalldateofthisnumber);
		
		
		popoff_occu_txt = (TextView)findViewById(R.id.popoff_occu_txt);
		popoff_company_txt = (TextView)findViewById(R.id.popoff_company_txt);
		popoff_location_txt = (TextView)findViewById(R.id.popoff_location_txt);
		
		popoff_image_view = (ImageView)findViewById(R.id.popoff_image_view);
		
		// Marks the popup as showing; the cross button, onStop and AsynkDialog write "no" back.
		sharePreferenceClass.setValue_string(otherStaticValue.pushDialogState, "yes");
		popoff_phone_txt.setText(phone_number);
		
		
		// A true result renders from the local contact table at once. Otherwise the profile is
		// fetched first and rendered when the fetch completes.
		if(databasehandler.getsupcallresponce("sup" + phone_number)){
			CustoDialoInitialize();
		}else{
			// calling function for get name,profile,location etc and enter into contact-tbl from database
			Log.v("1serverTocontactTblInsert", "serverTocontactTblInsert");
			serverTocontactTblInsert(phone_number);
		}
		
		popof_cross_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.popof_cross_btn:
			// Clears the showing flag before dismissing; the three preference reads after that
			// only feed the log line.
			if(dialCrossClick)
			{
				dialCrossClick = true;
				sharePreferenceClass.setValue_string(otherStaticValue.pushDialogState, "no");
				dismiss();
				String ActivityStateConList = sharePreferenceClass.getValue_string(otherStaticValue.ActivityStateConList);
				String isPushDialogShow = sharePreferenceClass.getValue_string(otherStaticValue.pushDialogState);
				String ActivityStateConDetail = sharePreferenceClass.getValue_string(otherStaticValue.ActivityStateConDetail);
				Log.v(ActivityStateConList , ActivityStateConDetail);
			}
			break;
		}
	}
	/**
	 * Does network I/O synchronously, so it is called from AsynkDialog.doInBackground. It posts
	 * data=calldetailsupdate, callStatus=called_pushed and the given id, and returns the
	 * response's msg field. Any protocol, I/O or JSON error leaves the default "no".
	 */
	public String calldetailsupdate(String id)
		{
			String page = "no";
			String hostLink = WebserviceLink.hostLink;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(WebserviceLink.baseURL);
				List<NameValuePair> namevaluepair = new ArrayList<NameValuePair>();
				// we add three data in the POST request
				namevaluepair.add(new BasicNameValuePair("data", "calldetailsupdate"));
				namevaluepair.add(new BasicNameValuePair("callStatus", "called_pushed"));
				namevaluepair.add(new BasicNameValuePair("id", id));
				httppost.setEntity(new UrlEncodedFormEntity(namevaluepair));
				HttpResponse response = httpclient.execute(httppost);
				InputStream ips = response.getEntity().getContent();
				BufferedReader buf = new BufferedReader(new InputStreamReader(ips, "UTF-8"));
				int statusCode = response.getStatusLine().getStatusCode();

				StringBuilder sb = new StringBuilder();
				String s;
				// / to read the server response
				while (true) {
					s = buf.readLine();
					if (s == null || s.length() == 0) {
						break;
					}
					sb.append(s);
				}
				buf.close();
				ips.close();
				String serverResponse = sb.toString();
				System.out.println("RESPONSE " + sb.toString());

				// the "msg" field of the response is returned
				JSONObject jobJsonObject = new JSONObject(serverResponse);
				page = jobJsonObject.getString("msg");
				Log.e("response", page);
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
				Log.e("calldetailsupdateresponse", e.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return page;
		}

	/**
	 * Runs calldetailsupdate in the background for the id given at construction; onPostExecute
	 * does not use the returned string.
	 */
	public class AsynkDialog extends AsyncTask<Void, Void, String>{
		Context con;
		String ph_id;
		SharePreferenceClass sharePreferenceClasst;
		public AsynkDialog(Context c, String id){
			con = c;
			ph_id = id;
			sharePreferenceClasst = new SharePreferenceClass(c);
			}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return calldetailsupdate(ph_id);
		}

		@Override
		protected void onPostExecute(final String result)
		{
			super.onPostExecute(result);
			// Runs on the UI thread. It closes the popup and clears the task field so onStop skips
			// the cancel. It asks the owner to refresh its list only after a server fetch has
			// finished.
			dialCrossClick = true;
			sharePreferenceClasst.setValue_string(otherStaticValue.pushDialogState, "no");
			dismiss();
			asynkDialog = null;
			if(listViewRefress){
				// calling the callback of the owning context
				Log.v("3serverTocontactTblInsert", "serverTocontactTblInsert");
				callBackForListView.callback();
			}
		}
	}


	@Override
	protected void onStop()
	{
		// Cancelling a pending status update keeps its onPostExecute from running after the dialog
		// has stopped.
		if(asynkDialog!=null){
			asynkDialog.cancel(true);
		}
		sharePreferenceClass.setValue_string(otherStaticValue.pushDialogState, "no");
		super.onStop();
	}
	
	/**
	 * Starts the background profile fetch. The three execute arguments map to params[0..2]: the
	 * user's own number as userNum, the shown number as list, and "superCall" as name.
	 */
	public void serverTocontactTblInsert(final String phone_number)
	{
		if (asyncServerToConTbl != null) {
			asyncServerToConTbl.cancel(true);
		}
		asyncServerToConTbl = new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The spinner is shown before the network call and, being non-cancelable, covers
				// the popup until onPostExecute dismisses it.
				pd.setMessage("Loading....");
				pd.show();
				pd.setCanceledOnTouchOutside(false);
				pd.setCancelable(false);
			}

			@Override
			protected String doInBackground(String... params) 
			{
				pd.setCanceledOnTouchOutside(false);
				pd.setCancelable(false);
				// status stays "error" only if an exception is thrown before the response parses.
				// A parsed reply sets "no" even when it has no Registered Subscriber key.
				String status = "error";

				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(WebserviceLink.baseURL);
					
					List<NameValuePair> namevaluepair = new ArrayList<NameValuePair>();
					namevaluepair.add(new BasicNameValuePair("data", "usercontacts"));
					namevaluepair.add(new BasicNameValuePair("userNum", params[0]));
					namevaluepair.add(new BasicNameValuePair("list", params[1]));
					namevaluepair.add(new BasicNameValuePair("name", params[2]));

					httppost.setEntity(new UrlEncodedFormEntity(namevaluepair));
					HttpResponse response = httpclient.execute(httppost);
					InputStream ips = response.getEntity().getContent();
					BufferedReader buf = new BufferedReader(new InputStreamReader(ips, "UTF-8"));

					int statusCode = response.getStatusLine().getStatusCode();
					StringBuilder sb = new StringBuilder();
					String s;
					// / to read the server response
					while (true) {
						s = buf.readLine();
						if (s == null || s.length() == 0) {
							break;
						}
						sb.append(s);
					}
					buf.close();
					ips.close();
					String serverResponse = sb.toString();
					System.out.println("RESPONSE " + sb.toString());

					JSONObject jsonobj = new JSONObject(serverResponse);
					
					if (jsonobj.has("Registered Subscriber")) {
						// The value is read as a string and parsed into an array; each entry
						// becomes one contact row.
						JSONArray jsArr = new JSONArray(jsonobj.getString("Registered Subscriber"));
						int counter = jsArr.length();
						for (int i = 0; i < jsArr.length(); i++) {
							JSONObject subscriber = jsArr.getJSONObject(i);
							String numberServer = subscriber.optString("Phone Number");
							String CountryCode = subscriber.optString("Country Code");
							String Name = subscriber.optString("Name");
							String Occupation = subscriber.optString("Occupation");
							String AboutMe = subscriber.optString("About Me");
							// A missing photo defaults to "no", which later skips the image
							// download.
							String Photo = subscriber.optString("Photo", "no");
							String Company = subscriber.optString("Company");
							String Education = subscriber.optString("Education");
							String Gender = subscriber.optString("Gender");
							String Age = subscriber.optString("Age");
							String Location = subscriber.optString("Location");
							
							// Splits on spaces: the first token becomes the first name and the
							// last token the last name, so middle tokens are dropped. For example,
							// "Ann Marie Lee" gives fName "Ann" and lName "Lee", while a one-word
							// name leaves lName empty.
							String fName = Name;
                            String lName="";
                            if (Name.contains(" ")) {
                                String[] n = Name.split(" ");
                                for (int j = 0; j < n.length; j++) {
                                    if (j == 0) {
                                        fName = n[j];
                                    } else {
                                        lName = n[j];
                                    }
                                }
                            }
                            String nameConTbl = fName.toUpperCase(Locale.ENGLISH);
                            
                            if (!Photo.equalsIgnoreCase("no")) {
                                // Photo is replaced by whatever loadimage returns for the remote
                                // value, and that result goes into the photo column.
                                Photo = imageDownloader.loadimage(Photo);
                            }
                            
                            // For example, CountryCode "90" and number "5321234567" give
                            // "+905321234567"; trim removes only outer whitespace.
                            String contactTblnumber = "+" + CountryCode + numberServer;
                            ContentValues contentvalue = new ContentValues();
                            contentvalue.put("mobileNo", numberServer);
                            contentvalue.put("ContactTblNo", contactTblnumber.trim());
                            contentvalue.put("CountryCode", CountryCode);
                            // firstName stores the upper-cased first token, a dash, then the full
                            // name, for example "ANN-Ann Marie Lee".
                            contentvalue.put("firstName", nameConTbl + "-" + Name);
                            contentvalue.put("lastName", lName);

                            // Same "sup"-plus-number form as the key checked in onCreate, with
                            // spaces removed, so "532 123" becomes "sup532123".
                            String KEY_pushprofile = ("sup" + numberServer);
                            if (KEY_pushprofile.contains(" ")) {
                                KEY_pushprofile = KEY_pushprofile.replace(" ", "");
                            }
                            contentvalue.put("KEY_pushprofile", KEY_pushprofile);

                            contentvalue.put("photo", Photo);
                            contentvalue.put("occupation", Occupation);
                            contentvalue.put("company", Company);
                            contentvalue.put("education", Education);
                            contentvalue.put("gender", Gender);
                            contentvalue.put("age", Age);
                            contentvalue.put("location", Location);
                            contentvalue.put("aboutMe", AboutMe);
                            contentvalue.put("supercall_user", "yes");

                            // Each subscriber row is inserted together with the shown
                            // phone_number.
                            databasehandler.insertContacttable(contentvalue, phone_number);
						}
						status = "no";
					}
					status = "no";
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				} catch (JSONException e) {
				}
				return status;
			}

			@Override
			protected void onPostExecute(final String result) {
				// Clearing the field first lets a later call start without cancelling a task that
				// has already finished.
				asyncServerToConTbl = null;

				pd.dismiss();
				// Only the error case shows a toast. The popup still renders from whatever the
				// database now holds. listViewRefress is then set, so a later AsynkDialog
				// refreshes the owner's list.
				if (result.equals("error"))
				{
					Toast.makeText(con, "Internet Error", Toast.LENGTH_LONG).show();
				}
				Log.v("2serverTocontactTblInsert", "serverTocontactTblInsert");
				CustoDialoInitialize();
				listViewRefress = true;
			}
		};
		asyncServerToConTbl.execute(userNumber, phone_number, "superCall");
	}
	
	/**
	 * Renders the stored profile for phone_number. An empty profile leaves every view except
	 * number and date unfilled.
	 */
	public void CustoDialoInitialize(){
		HashMap<String, String> contactProfile = databasehandler.getContactProfile(phone_number);
		String eduactionOptionStatus = optHashMap.get("educationOptions");
		String ageOptionStatus = optHashMap.get("ageOptions");
		String genderOptionStatus = optHashMap.get("genderOptions");
		String KEY_locationOptions = optHashMap.get("locationOptions");
		String aboutOptionStatus = optHashMap.get("aboutOptions");
		// locationOptions must be present in optHashMap, since its value is logged here and
		// compared with "yes" below.
		Log.e("KEY_locationOptions", KEY_locationOptions);
		
		if(contactProfile.size()>0){
			String photo = contactProfile.get("photo");
			Log.v("CustDiallogPhoto", photo);
			// The photo value is passed to returnBitmap together with the target view, and the
			// returned bitmap is set on that view.
			Bitmap bitmap = otherstaticfunction.returnBitmap(photo, popoff_image_view);
			popoff_image_view.setImageBitmap(bitmap);
			String fname = contactProfile.get("firstName");
			String lname = contactProfile.get("lastName");
			
			String location = contactProfile.get("location");
			String occupation = contactProfile.get("occupation");
			String company = contactProfile.get("company");
			
			popoff_name_txt.setText(fname);
			popoff_company_txt.setText(company);
			popoff_occu_txt.setText(occupation);
			
			// Location shows the stored value only when locationOptions is "yes"; any other value
			// blanks the text.
			if(KEY_locationOptions.equals("yes")){
				popoff_location_txt.setText(location);
			}else{
				popoff_location_txt.setText("");
			}
			
		}
	}
}
