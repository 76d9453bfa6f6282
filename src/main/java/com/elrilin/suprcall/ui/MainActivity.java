/*
 * Collects a country code and phone number, checks them, and posts a registration request to the
 * web service, then shows the server's reply in a CustomizeDialog whose callback can move on to
 * AccessCodeActivity. On create it fills the country code from preferences, from the network ISO
 * matched against the CountryCodes resource, or, failing both, from a GPS fix resolved by
 * asyncTaskLocation. Country code, number, latitude and longitude are shared through
 * SharePreferenceClass, which the click handler and both background tasks read and write. onStop
 * cancels whichever task is still running and closes its progress dialog, and a "close" broadcast
 * finishes the activity.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elrilin.suprcall.AdUtils;
import com.elrilin.suprcall.ConnectionDetector;
import com.elrilin.suprcall.GPSTracker;
import com.elrilin.suprcall.LanguesCheckClass;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.UncaughtExceptionReporter;
import com.elrilin.suprcall.WebserviceLink;
import com.elrilin.suprcall.base.BaseActivity;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.profile.popup.CheckSuprUser;
import com.elrilin.suprcall.widget.CustomizeDialog;
import com.elrilin.suprcall.widget.CustomizeDialogForEditField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReturnDialoResponce so that a CustomizeDialog opened here can report back through
 * returnDialogCall.
 */
public class MainActivity extends BaseActivity implements  CustomizeDialog.ReturnDialoResponce{

    ConnectionDetector connectionDetector;

    /**
     * Holds the registration task only while it runs; onPostExecute sets it back to null, so
     * onStop touches only an unfinished task.
     */
    asyncTaskHelper asyncTaskHelper=null;

    EditText countrycode;
    EditText number;
    Button done;
    SharePreferenceClass sharePreferenceClass;
    CustomizeDialog customizeDialog;

    GPSTracker gps;
    String passcode="";
    /**
     * Same pattern as asyncTaskHelper: non-null only from launch in onCreate until the lookup's
     * onPostExecute.
     */
    asyncTaskLocation asycCountry=null;


    /**
     * Replaced in onCreate; any value other than "tr" selects the English layout and strings
     * throughout.
     */
    String langues="en";
    LanguesCheckClass languesCheckClass;

    /**
     * Any broadcast with action "close" finishes this activity; it is registered in onCreate and
     * must be unregistered in onDestroy to keep the pair balanced.
     */
    BroadcastReceiver closeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            closeTHis();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any other setup so a "close" broadcast sent while the screen is
        // loading is still caught.
        registerReceiver(closeReceiver,new IntentFilter("close"));
        // Replaces the process-wide default handler, so uncaught exceptions on every thread go to
        // UncaughtExceptionReporter.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(this));
        languesCheckClass=new LanguesCheckClass(this);
        langues=languesCheckClass.GetCurrentLangues();
        // Both layouts are read by the same view ids below, so each must define countrycode,
        // numbercode and done.
        if(langues.equals("tr")){
            setContentView(R.layout.activity_main_new_tr);
        }else{
            setContentView(R.layout.activity_main_new_en);

        }

        countrycode=(EditText)findViewById(R.id.countrycode);
        number=(EditText)findViewById(R.id.numbercode);
        number.requestFocus();
        // Focus is requested first and the keyboard 200 ms later, once the field holds that focus.
        number.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(number, 0);
            }
        },200);

        done=(Button)findViewById(R.id.done);
        // getAlpha and setAlpha exist only from API 11, and GINGERBREAD_MR1 is API 10, so older
        // devices get no pressed-state effect.
        if( android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
            done.setOnTouchListener(new PressedStateOnTouchListener(done.getAlpha()));
        }

        connectionDetector=new ConnectionDetector(MainActivity.this);
        sharePreferenceClass=new SharePreferenceClass(this);

        gps = new GPSTracker(MainActivity.this);
        // A null fix opens the GPS prompt, whose settings screen returns with request code 0 to
        // onActivityResult.
        Location loc=gps.getLocation();
        if(loc==null){
            showGPSAlert();
        }
        System.out.println("LOC "+loc);
        // The stored value "no" marks a country code that has not been resolved; any other value
        // is shown directly.
        if(sharePreferenceClass.getValue_string(otherStaticValue.countryCode).equalsIgnoreCase("no")){

            TelephonyManager telemamanger =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if(telemamanger!=null){
                int t=telemamanger.getSimState();
                // Without a SIM the network ISO is skipped and only the GPS route below can fill
                // the code.
                if(TelephonyManager.SIM_STATE_ABSENT!=t){
                    String CountryZipCode="no";
                    // Each CountryCodes entry splits on a comma into the code to store (index 0)
                    // and an upper-case ISO id (index 1); the first entry whose ISO matches wins,
                    // and with no match "no" is stored.
                    String CountryID = telemamanger.getNetworkCountryIso().toUpperCase();
                    String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
                    for (int i = 0; i < rl.length; i++) {
                        String[] g = rl[i].split(",");
                        if (g[1].trim().equals(CountryID.trim())) {
                            CountryZipCode = g[0];
                            break;
                        }
                    }
                    sharePreferenceClass.setValue_string(otherStaticValue.countryCode,CountryZipCode);
                }
            }
            // Re-read because the SIM lookup above may have just replaced "no" with a real code.
            if(sharePreferenceClass.getValue_string(otherStaticValue.countryCode).equalsIgnoreCase("no")){
                if(gps.canGetLocation()){
                    double Latitud=gps.getLatitude();
                    double Longitud=gps.getLongitude();
                    // A coordinate of exactly 0 is taken as no fix, so both must be non-zero
                    // before they are stored and looked up.
                    if(Latitud!=0 && Longitud!=0){
                        sharePreferenceClass.setValue_string(otherStaticValue.Latitud,String.valueOf(Latitud));
                        sharePreferenceClass.setValue_string(otherStaticValue.Longitud,String.valueOf(Longitud));

                        // The lookup needs the network; offline only a toast is shown and the
                        // field stays empty.
                        if(connectionDetector.isConnectingToInternet()){
                            asycCountry=new asyncTaskLocation(this,Latitud,Longitud);
                            asycCountry.execute();
                        }else{
                            int result=R.string.internetproblem;
                            if(langues.equals("tr")){
                                result=R.string.internetproblem_tr;
                            }
                            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();

                        }

                    }
                }
            }else{
                // The SIM lookup succeeded, so its stored code is shown without a GPS lookup.
                countrycode.setText(sharePreferenceClass.getValue_string(otherStaticValue.countryCode));
            }
        }else{
            countrycode.setText(sharePreferenceClass.getValue_string(otherStaticValue.countryCode));

        }

        // Validates in order: code present, then both fields non-empty, then the 10-digit rule,
        // then no leading zero, then connectivity, before starting the request.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String countrucode=countrycode.getText().toString().trim();
                String number1=number.getText().toString().trim();
                String lat = sharePreferenceClass.getValue_string(otherStaticValue.Latitud);
                String long1 = sharePreferenceClass.getValue_string(otherStaticValue.Longitud);
                if(lat.equals("no") || long1.equals("no")){
                    Location locatin= gps.getLocation();
                    System.out.println("locatin"+locatin);
                }
                // The field can contain the literal "no" when asyncTaskLocation's fallback copies
                // an unresolved preference into it, so that text asks for a code.
                if(countrucode.equalsIgnoreCase("no")){
                    alertShow(R.string.enter_countrycode,countrycode);
                }else{
                    // Code and number are saved before the remaining checks, so rejected input is
                    // still kept in preferences.
                    sharePreferenceClass.setValue_string(otherStaticValue.countryCode,countrucode);
                    sharePreferenceClass.setValue_string(otherStaticValue.mobile,number1);

                    // An empty number fails here, which also keeps charAt(0) below from throwing
                    // on an empty string.
                    if(countrucode.length()>=1 && number1.length()>0){

                        // && binds tighter than ||, so codes other than "90" and "91" pass with
                        // any length, while those two need exactly 10 digits; "91" with a 9-digit
                        // number shows the check-number alert.
                        if(!countrucode.equals("90") && !countrucode.equals("91") || number1.length()==10){

                            // A number starting with 0, such as "0555...", is rejected with the
                            // leading-zero alert.
                            if(String.valueOf(number1.charAt(0)).equals("0")){
                                alertShow(R.string.enterzeroalert, number);
                            }else if(connectionDetector.isConnectingToInternet()){

                                // Argument order matches doInBackground, which reads params[0] as
                                // the country code and params[1] as the number.
                                asyncTaskHelper=new asyncTaskHelper(MainActivity.this);
                                asyncTaskHelper.execute(countrucode, number1);
                            }else{
                                int result=R.string.internetproblem;
                                if(langues.equals("tr")){
                                    result=R.string.internetproblem_tr;
                                }
                                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();

                            }
                        }else{
                            int result=R.string.check_number_dialog;
                            if(langues.equals("tr")){
                                result=R.string.check_number_dialog_tr;
                            }
                            alertShow(result, number);

                        }

                    }else{
                        int result=R.string.enterphonenumberandcode;
                        if(langues.equals("tr")){
                            result=R.string.enterphonenumberandcode_tr;
                        }
                        alertShow(result, number);
                    }
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onStop() {
        // A cancelled task never reaches onPostExecute, so its dialog is dismissed here.
        if(asyncTaskHelper!=null){
            asyncTaskHelper.cancel(true);
            asyncTaskHelper.pd.dismiss();
        }
        if(asycCountry!=null){
            asycCountry.cancel(true);
            asycCountry.pd.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; leaving it out would leak the receiver after
        // the activity is gone.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * Shows the message resource in a CustomizeDialogForEditField.
     */
    public void alertShow(int setMessage, EditText ed){
        final CustomizeDialogForEditField aDialog=new CustomizeDialogForEditField(MainActivity.this);
        aDialog.setMessage(setMessage);
        aDialog.show();
    }
    /**
     * Runs one registration POST in the background and turns the server's "msg" into a localized
     * dialog message.
     */
    public class asyncTaskHelper extends AsyncTask<String, Void, String>{
        Activity contex;
        ProgressDialog pd;

        String concode, num;

        /**
         * Starts as "no" and is replaced by whatever serverCommunicationGet returns.
         */
        String retV="no";

        String load;
        public asyncTaskHelper(Activity context){
            this.contex=context;
            pd=new ProgressDialog(contex);
            load = getResources().getString(R.string.loading);
            if(langues.equals("tr")){
                load = getResources().getString(R.string.loading_tr);

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request and made non-cancelable, so back presses and outside taps
            // cannot close it; only onPostExecute or onStop does.
            pd.show();

            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            concode=params[0];
            num=params[1];
            retV=serverCommunicationGet(concode, num);
            return retV;
        }

        @Override
        protected void onPostExecute(String result) {
            // Clearing the field first tells onStop there is no running task left to cancel.
            asyncTaskHelper=null;
            try {
                if(pd!=null && pd.isShowing()){
                    pd.dismiss();

                }
            } catch (IllegalArgumentException e) {
            }catch(Exception e){

            }
            // "UnknownHostException" is the text serverCommunicationGet returns for every failure,
            // so it selects the correct-phone-number message rather than the server's own text.
            if(!result.equalsIgnoreCase("UnknownHostException")){
                // Known server phrases are matched by substring and swapped for localized text;
                // any other "msg" is shown unchanged.
                if(result.contains("Passcode has been send")){

                    result=getResources().getString(R.string.checkmobileforpasscode);
                    if(langues.equals("tr")){
                        result=getResources().getString(R.string.checkmobileforpasscode_tr);
                    }
                }else if(result.contains("already registerd")){
                    // Records the registered state before the dialog appears, so it is already
                    // saved when returnDialogCall runs.
                    sharePreferenceClass.setValue_string(otherStaticValue.alreadyRegister,"yes");
                    result=getResources().getString(R.string.useralreadyregister);
                    if(langues.equals("tr")){
                        result=getResources().getString(R.string.useralreadyregister_tr);
                    }


                }
            }else{
                result=getResources().getString(R.string.correctphonenumber);
                if(langues.equals("tr")){
                    result=getResources().getString(R.string.correctphonenumber_tr);
                }

            }

            // contex is the activity passed at construction, so the dialog is attached to this
            // screen.
            showAlerDialog(contex,result);
        }

        public void showAlerDialog(Activity context,String result){
            // The "not_startactivity" argument is passed on to CustomizeDialog with the result
            // message.
            CustomizeDialog customizeDialog = new CustomizeDialog(context, "not_startactivity");
            customizeDialog.setTitle("SuprCall");
            customizeDialog.setMessage(result);
            customizeDialog.show();
        }

        /**
         * Builds the form body from preferences, device data and the two inputs, posts it, and
         * returns the JSON "msg" field or the failure text.
         */
        public String serverCommunicationGet(String conCode, String num) {
            String lat = sharePreferenceClass.getValue_string(otherStaticValue.Latitud);
            String long1 = sharePreferenceClass.getValue_string(otherStaticValue.Longitud);
            String ver = sharePreferenceClass.getValue_string(otherStaticValue.mobile_langues);
            String buildversion=sharePreferenceClass.getValue_string(otherStaticValue.verersion);

            String deviceVer="";
            deviceVer=android.os.Build.VERSION.RELEASE;

            // ANDROID_ID is sent in the "token" field.
            String token = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // If the package lookup fails, appVersion stays "" and an empty buildVer is sent.
            PackageInfo pinfo = null;
            try {
                pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String appVersion="";
            if(pinfo!=null){
                appVersion=pinfo.versionName;
            }
            String page;
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost= new HttpPost(WebserviceLink.baseURL);
                List<NameValuePair> namevaluepair=new ArrayList<NameValuePair>();

                // The "data" field carries "registration"; lat and long are sent as stored,
                // including "no" when no fix was saved.
                namevaluepair.add(new BasicNameValuePair("data","registration"));
                namevaluepair.add(new BasicNameValuePair("countryCode",conCode));
                namevaluepair.add(new BasicNameValuePair("phnNum",num));
                namevaluepair.add(new BasicNameValuePair("ver",ver));
                namevaluepair.add(new BasicNameValuePair("lat",lat));
                namevaluepair.add(new BasicNameValuePair("long",long1));
                System.out.println("device type"+new AdUtils(MainActivity.this, MainActivity.this).getDeviceName());
                namevaluepair.add(new BasicNameValuePair("deviceType",new AdUtils(MainActivity.this, MainActivity.this).getDeviceName()));
                namevaluepair.add(new BasicNameValuePair("deviceVer",deviceVer));
                namevaluepair.add(new BasicNameValuePair("token",token));
                namevaluepair.add(new BasicNameValuePair("buildVer",appVersion));

                namevaluepair.add(new BasicNameValuePair("gsmOp",new CheckSuprUser(MainActivity.this).getNetworkOperator()));
                // UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
                // body.
                httppost.setEntity(new UrlEncodedFormEntity(namevaluepair));
                HttpResponse response=httpclient.execute(httppost);
                InputStream ips=response.getEntity().getContent();

                BufferedReader buf = new BufferedReader(new InputStreamReader(ips,"UTF-8"));

                int status=response.getStatusLine().getStatusCode();
                StringBuilder sb=new StringBuilder();


                String s;
                // Lines are joined without their line breaks, which is harmless for JSON.
                while((s=buf.readLine())!=null){
                    sb.append(s);
                }

                buf.close();
                ips.close();

                String ServerResponse=sb.toString();

                // The body must be one JSON object with a string "msg"; a missing key or non-JSON
                // body throws JSONException.
                JSONObject jobJsonObject = new JSONObject(ServerResponse);
                page = jobJsonObject.getString("msg");

                System.out.println("passcode   "+response);
                Log.e("response",page);
                return page;

            } catch (ClientProtocolException es) {
                // Protocol, DNS, I/O and JSON failures all collapse to the same text, which
                // onPostExecute turns into the correct-phone-number message.
                page="UnknownHostException";

            } catch (UnknownHostException es) {
                page="UnknownHostException";

            } catch (IOException es) {
                page="UnknownHostException";

            } catch (JSONException e) {
                page="UnknownHostException";
            }
            return page;
        }

    }

    /**
     * Chooses button labels by the system locale rather than LanguesCheckClass; title and message
     * stay as fixed English text.
     */
    public void showSettingsAlert() {
        String langues2=Locale.getDefault().getLanguage();
        String Settings1=getResources().getString(R.string.settings);
        String Cancel1=getResources().getString(R.string.cancel);
        if(langues2.equals("tr")){
            Settings1=getResources().getString(R.string.settings_tr);
            Cancel1=getResources().getString(R.string.cancel_tr);

        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton(Settings1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Returns with GPRSSETTINGVAL, which onActivityResult handles by re-reading the
                // location.
                startActivityForResult(intent, otherStaticValue.GPRSSETTINGVAL);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton(Cancel1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // There is no break here, so GPRSSETTINGVAL falls through into case 0 and also
            // refreshes the stored location.
            case otherStaticValue.GPRSSETTINGVAL:
                if(data!=null){
                    Log.v("GPRSSETTINGVAL", "msg");
                }


            // Request code 0 comes from showGPSAlert's settings screen.
            case 0:

                Location l= gps.getLocation();
                if(l!=null){
                    Location loc=gps.getLocation();
                    // Only a non-zero latitude is required here, whereas onCreate needs both
                    // coordinates non-zero.
                    if(loc.getLatitude()!=0){
                        sharePreferenceClass.setValue_string(otherStaticValue.Latitud,String.valueOf(loc.getLatitude()));
                        sharePreferenceClass.setValue_string(otherStaticValue.Longitud,String.valueOf(loc.getLongitude()));
                        System.out.println(loc);
                    }
                }

                break;
            default:
                break;
        }
    }
    @Override
    public void returnDialogCall(String result,String functiontype) {
        // Repeats the registered flag in case the callback text comes from that reply.
        if(result.contains("already registerd")){
            sharePreferenceClass.setValue_string(otherStaticValue.alreadyRegister,"yes");
        }
        // Any result without "Enter Correct" moves on to AccessCodeActivity and finishes this
        // screen, so back does not return here.
        if(!result.contains("Enter Correct")){
            Intent passcodeIntent=new Intent(this,AccessCodeActivity.class );
            startActivity(passcodeIntent);
            finish();

        }
    }


    /**
     * Resolves a country code from stored coordinates in the background and writes it to both
     * preferences and the country field.
     */
    public class asyncTaskLocation extends AsyncTask<Void, String, Void>{
        Context con;
        ProgressDialog pd;
        double Latitud,Longitud;
        String load;
        public asyncTaskLocation(Context context,double Latitud1,double Longitud1){
            this.con=context;
            Latitud=Latitud1;
            Longitud=Longitud1;
            pd=new ProgressDialog(con);
            load = getResources().getString(R.string.loading);
            if(langues.equals("tr")){
                load = getResources().getString(R.string.loading_tr);

            }
            // Unlike asyncTaskHelper, the localized loading text is set as the dialog message.
            pd.setMessage(load);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();

            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);

            // Runs off the UI thread; the code is saved to preferences even if the task was
            // cancelled meanwhile.
            String countryCode=gps.GetCountryZipCode(Latitud,Longitud);
            sharePreferenceClass.setValue_string(otherStaticValue.countryCode,countryCode);

            // Publishing only when not cancelled keeps a stopped activity's field from being
            // updated.
            if(!isCancelled()){

                publishProgress(countryCode);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            Log.v("", values[0]);
            // onProgressUpdate runs on the UI thread, which makes it the place to touch the
            // EditText.
            countrycode.setText(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared first so onStop no longer cancels or dismisses a finished lookup.
            asycCountry=null;
            try {
                if(pd!=null && pd.isShowing()){
                    pd.dismiss();

                }
            } catch (IllegalArgumentException e) {
            }catch(Exception e){

            }

            String countrycodeText=countrycode.getText().toString();
            // If the published code left the field blank or "no", whatever countryCode now holds
            // in preferences is shown instead.
            if(countrycodeText.trim().length()==0 || countrycodeText.trim().equals("no")){
                countrycode.setText(sharePreferenceClass.getValue_string(otherStaticValue.countryCode));

            }

        }
    }



    /**
     * Called by closeReceiver.
     */
    void closeTHis(){
        finish();
    }

    /**
     * Uses the SIM's country ISO, not the network ISO used in onCreate, and returns "" rather than
     * "no" when no CountryCodes entry matches.
     */
    String GetCountryZipCode(){
        String CountryZipCode="";

        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        String CountryID= manager.getSimCountryIso().toUpperCase();

        String[] rl=this.getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<rl.length;i++){
            String[] g=rl[i].split(",");
            if(g[1].trim().equals(CountryID.trim())){
                CountryZipCode=g[0];
                break;
            }
        }
        return CountryZipCode;
    }
    /**
     * Writes data1 to SuprCall/suprConfig.txt on external storage, creating the folder and file
     * first; I/O errors are only printed.
     */
    private void writeToFile(String data1) {


        try {

            File suprFolder = new File(
                    Environment.getExternalStorageDirectory(), "/SuprCall");


            if (!suprFolder.exists()) {
                suprFolder.mkdirs();
            }
            String filename = "suprConfig.txt";
            File myFile = new File(suprFolder + "/", filename);

            if (!myFile.exists())
                myFile.createNewFile();

            // getBytes uses the platform default charset.
            byte[] data = data1.getBytes();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(myFile);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Offers only a "yes" button; the settings screen returns with request code 0, handled in
     * onActivityResult.
     */
    private void showGPSAlert(){

        System.out.println("GPS alert");
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder.setTitle(getResources().getString(R.string.enable_gps_title));
        builder.setMessage(getResources().getString(R.string.enable_gps));

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                MainActivity.this.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);

            }

        });

        builder.show();
    }




    /**
     * Dims the view to half its starting alpha while pressed and restores it on release.
     */
    public class PressedStateOnTouchListener implements View.OnTouchListener
    {
        private float mAlphaNormal;

        PressedStateOnTouchListener(float alphaNormal)
        {
            mAlphaNormal = alphaNormal;
        }

        @Override
        public boolean onTouch(View theView, MotionEvent motionEvent)
        {

            // Other actions, such as moves, leave the alpha as it is.
            switch (motionEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Pressed State
                    theView.setAlpha(mAlphaNormal / 2);
                    break;
                case MotionEvent.ACTION_UP:
                    // Normal State
                    theView.setAlpha(mAlphaNormal);
                    break;
            }

            // Returning false leaves the event unconsumed, so the button's click listener still
            // fires.
            return false;
        }

    }



}
