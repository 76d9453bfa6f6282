/*
 * Step one of profile setup: the user types first name, last name, occupation and company, and
 * picks a picture from the gallery, the camera or their Facebook profile. Picture choices arrive
 * in onActivityResult or in the Facebook "me" callbacks, and both set parent_image_path. The
 * Facebook callbacks also fill the form and keep education, gender, birthday, bio and hometown in
 * fields. Submit checks the picture and the four fields, then starts ExtraFildMyOrFbSetupActivity
 * with everything as extras while this screen stays open. The screen closes on a "close"
 * broadcast, which step two sends after saving, or when no connection is found at start.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrilin.suprcall.ConnectionDetector;
import com.elrilin.suprcall.ImageDownloader;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.UncaughtExceptionReporter;
import com.elrilin.suprcall.otherstaticfunction;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of all four buttons. onClick tells them apart by view id, so a
 * new button needs its own case there.
 */
public class profileSetuptoServerActivity extends Activity implements View.OnClickListener {
	// ----------MyBio Portion//

	EditText MyOrFbSetupActivity_firstnane, MyOrFbSetupActivity_lastname,
			MyOrFbSetupActivity_occupation, MyOrFbSetupActivity_companyname;
	ImageView MyOrFbSetupActivity_image_btn;
	Button MyOrFbSetupActivity_back_btn, MyOrFbSetupActivity_submitBtn,
			MyOrFbSetupActivity_facebookButton;

	// facebook//

	String appId = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Created when the activity object is built, before onCreate. The same instance runs
	 * authorize, receives every activity result through authorizeCallback and backs mAsyncRunner,
	 * so its session is the one isSessionValid checks.
	 */
	Facebook fb = new Facebook(appId);
	/**
	 * Built in onCreate around fb. Each request call returns at once, and its outcome arrives
	 * later in a RequestListener method.
	 */
	AsyncFacebookRunner mAsyncRunner;

	// intent relation//
	private Intent pictureActionIntent = null;
	/**
	 * A single array element holds all the scopes joined by commas. The SDK receives it as one
	 * string.
	 */
	private static final String[] PERMISSIONS = new String[] { "email,user_birthday,user_education_history,user_hometown,user_location,user_about_me,user_work_history" };
	/**
	 * The two request codes must differ, because onActivityResult tells the gallery and camera
	 * results apart by them.
	 */
	protected static final int GALLERY_PICTURE = 1;

	protected static final int CAMERA_REQUEST = 0;

	/**
	 * Path of the chosen picture file, or "no" while there is none. Gallery and camera results,
	 * the Facebook callbacks and Fbasyn all write it. Submit forwards it as the
	 * "parent_image_path" extra, from which step two reads the bytes it uploads and the path it
	 * stores.
	 */
	String parent_image_path;

	SharePreferenceClass sharePreferenceClass;
	ConnectionDetector connectiondidectore;
	Context activityContext;
	/**
	 * Fbasyn's constructor creates imageDownloader. imageDownloader_fc, created in onCreate,
	 * serves the two "me" callbacks.
	 */
	ImageDownloader imageDownloader, imageDownloader_fc;

	// fcbook portion//

	String education = "no", gender = "no", hometown = "no",
			birthday = "no", bio = "no";
	/**
	 * Nothing shown sets it back to false, so after one Facebook load every later submit keeps
	 * sending the Facebook extras.
	 */
	boolean facebookLoginInfo = false;
	/**
	 * Holds only the 100x100 preview. The file behind parent_image_path is what gets uploaded.
	 */
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorfbsetup);
		// Used as the Context for ConnectionDetector and the image downloaders.
		activityContext = this;
		// Any broadcast with the action "close" finishes this screen. It is registered before the
		// connectivity check, so it is also in place when that check ends the activity.
		registerReceiver(closeReceiver, new IntentFilter("close"));
		// Replaces the process-wide default handler every time this activity is created.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(
				this));
		connectiondidectore = new ConnectionDetector(activityContext);
		mAsyncRunner = new AsyncFacebookRunner(fb);
		imageDownloader_fc = new ImageDownloader(activityContext);
		// Without a connection the screen closes before any views are looked up. The view fields
		// and parent_image_path are left unset.
		if (!connectiondidectore.isConnectingToInternet()) {
			Toast.makeText(this, "Internet Connection Problem",
					Toast.LENGTH_LONG).show();
			// onDestroy still runs after this finish, so it must not touch the views or
			// parent_image_path that are left unset here.
			finish();

		} else {
			// Sentinel for "no picture yet", which the submit button checks.
			parent_image_path = "no";
			sharePreferenceClass = new SharePreferenceClass(this);
			MyOrFbSetupActivity_firstnane = (EditText) findViewById(R.id.MyOrFbSetupActivity_firstnane);
			MyOrFbSetupActivity_lastname = (EditText) findViewById(R.id.MyOrFbSetupActivity_lastname);
			MyOrFbSetupActivity_occupation = (EditText) findViewById(R.id.MyOrFbSetupActivity_occupation);
			MyOrFbSetupActivity_companyname = (EditText) findViewById(R.id.MyOrFbSetupActivity_companyname);
			MyOrFbSetupActivity_back_btn = (Button) findViewById(R.id.MyOrFbSetupActivity_back_btn);
			MyOrFbSetupActivity_facebookButton = (Button) findViewById(R.id.MyOrFbSetupActivity_facebookButton);
			MyOrFbSetupActivity_submitBtn = (Button) findViewById(R.id.MyOrFbSetupActivity_submitBtn);
			MyOrFbSetupActivity_image_btn = (ImageView) findViewById(R.id.MyOrFbSetupActivity_image_btn);
			MyOrFbSetupActivity_back_btn.setOnClickListener(this);
			MyOrFbSetupActivity_facebookButton.setOnClickListener(this);
			MyOrFbSetupActivity_submitBtn.setOnClickListener(this);
			MyOrFbSetupActivity_image_btn.setOnClickListener(this);
			// BuildProfileOption's "fb" choice starts the Facebook fill as the Facebook button does.
			if ("fb".equals(getIntent().getStringExtra("type"))) {
				// Calling onClick directly runs the same Facebook branch as a tap, including the
				// login dialog when no session is valid.
				onClick(MyOrFbSetupActivity_facebookButton);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.MyOrFbSetupActivity_back_btn:
			// Behaves like the system back key.
			super.onBackPressed();
			break;
		case R.id.MyOrFbSetupActivity_facebookButton:

			// With a valid session, the login dialog is skipped and the profile is fetched right
			// away. The parse that follows matches the one in the login callback.
			if (!fb.isSessionValid()) {

				// The three failure paths only show toasts; only onComplete goes on to request the
				// profile.
				fb.authorize(this, PERMISSIONS, new Facebook.DialogListener() {
					@Override
					public void onFacebookError(FacebookError e) {
						// With a connection the error passes without notice; without one, a toast
						// tells the user.
						if (!connectiondidectore.isConnectingToInternet()) {
							Toast.makeText(profileSetuptoServerActivity.this,
									"Internet Connection Problem",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onError(DialogError e) {
						// Both branches show a toast and differ only in wording, depending on
						// whether the device is offline.
						if (!connectiondidectore.isConnectingToInternet()) {
							Toast.makeText(
									profileSetuptoServerActivity.this,
									"Internet Connection Problem of The Device",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(profileSetuptoServerActivity.this,
									"Internet Connection Problem",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onComplete(Bundle values) {
						Log.d("FB Sessions", "" + fb.isSessionValid());

						// Not cancelable, so the user waits until the "me" request completes.
						final ProgressDialog pd = new ProgressDialog(
								profileSetuptoServerActivity.this);
						pd.setTitle("Please Wait");
						pd.setMessage("Loading on progress");
						pd.setCancelable(false);
						// Shown on the UI thread before the request starts. Every listener method
						// below dismisses it, so each outcome reported to the listener closes it.
						pd.show();

						// The "me" request carries no fields parameter, so the response decides
						// which of the keys read below exist.
						mAsyncRunner.request("me",
								new AsyncFacebookRunner.RequestListener() {

									@Override
									public void onMalformedURLException(
											MalformedURLException e, Object state) {
										// The four failure callbacks only close the progress
										// dialog. The form, the picture and the Facebook fields
										// keep their earlier values, and no message is shown.
										pd.dismiss();
									}

									@Override
									public void onIOException(IOException e,
											Object state) {
										pd.dismiss();
									}

									@Override
									public void onFileNotFoundException(
											FileNotFoundException e,
											Object state) {
										pd.dismiss();
									}

									@Override
									public void onFacebookError(FacebookError e,
											Object state) {
										pd.dismiss();
									}

									// The fields gender, birthday, bio, hometown, education and
									// parent_image_path are written here, off the UI thread. The
									// views are touched only through runOnUiThread.
									@Override
									public void onComplete(String response,
											Object state) {
										try {
											// Both start as "no", so a profile without an employer
											// or position puts the text "no" into the company or
											// occupation field. editfieldCheck then accepts that
											// field as filled in.
											String company = "no";
											String occupation = "no";
											// process the response here: (executed
											// in background thread)
											JSONObject obj = Util
													.parseJson(response);
											// optString gives an empty string for a missing id,
											// and the picture address below is built from it
											// either way.
											final String id = obj.optString("id");
											final String name = obj
													.optString("name");
											final String firstName = obj
													.optString("first_name");
											final String lastname = obj
													.optString("last_name");
											final String email = obj
													.optString("email");
											gender = obj.optString("gender");
											final String local = obj
													.optString("local");
											String username = obj
													.optString("username");
											// A missing birthday or bio keeps the "no" marker.
											// Gender uses optString without a fallback, so when
											// gender is absent it becomes an empty string, not
											// "no".
											birthday = obj.optString("birthday",
													"no");
											bio = obj.optString("bio", "no");
											// When the key is missing, hometown keeps its earlier
											// value: "no" at first, or whatever an earlier load
											// stored.
											if (obj.has("hometown")) {
												JSONObject locJson = obj
														.getJSONObject("hometown");
												hometown = locJson.optString("name");
												Log.v("hometown", hometown);
											}
											if (obj.has("location")) {
												JSONObject locJson = obj
														.getJSONObject("location");
												String location = locJson.optString("name");

											}
											if (obj.has("education")) {
												JSONArray locarr = obj
														.getJSONArray("education");
												// Each education entry that has a degree overwrites
												// 'education', so the last such entry is the one
												// kept.
												for (int i = 0; i < locarr
														.length(); i++) {
													JSONObject locJson = locarr
															.getJSONObject(i);
													if (locJson
															.has("degree")) {
														JSONObject degree = locJson
																.getJSONObject("degree");
														education = degree
																.optString("name");

													}

												}
											}
											if (obj.has("work")) {
												JSONArray locarr = obj
														.getJSONArray("work");
												// Only the first work entry is read. If "work" is
												// present but empty, getJSONObject(0) throws
												// JSONException. The catch below logs it, and the
												// form is left unfilled.
												for (int i = 0; i < 1; i++) {

													JSONObject locJson = locarr
															.getJSONObject(i);
													if (locJson
															.has("employer")) {
														JSONObject employ = locJson
																.getJSONObject("employer");
														// Within one entry, employer and position are read
														// independently, so either can stay "no".
														company = employ
																.optString("name");
													}
													if (locJson
															.has("position")) {
														JSONObject position = locJson
																.getJSONObject("position");
														occupation = position
																.optString("name");
													}

												}
											}

											URL imageURL = new URL(
													"http://graph.facebook.com/"
															+ id
															+ "/picture?type=large");

											// Graph's picture address for the profile id, with
											// type=large asking for the large size.
											String pictureUrl = "http://graph.facebook.com/"
													+ id
													+ "/picture?type=large";

											// Copied into finals because the Runnable below can
											// capture only effectively final locals, and company
											// and occupation were reassigned above.
											final String company1=company;
											final String occupation1=occupation;	
											// loadimage blocks until the download finishes and
											// gives a local file path. That path becomes
											// parent_image_path at once, before the form on screen
											// changes.
											String proPath = imageDownloader_fc
													.loadimage(pictureUrl);
											parent_image_path = proPath;
											// decodeFile gives null for a file it cannot read, and
											// setImageBitmap(null) then leaves the button without
											// an image.
											final Bitmap picture = BitmapFactory
													.decodeFile(proPath);
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// Replaces the picture and all four fields,
													// overwriting whatever the user typed before the
													// load.
													MyOrFbSetupActivity_image_btn
															.setImageBitmap(picture);
													MyOrFbSetupActivity_firstnane
															.setText(firstName);
													MyOrFbSetupActivity_lastname
															.setText(lastname);
													MyOrFbSetupActivity_companyname
															.setText(company1);
													MyOrFbSetupActivity_occupation
															.setText(occupation1);
													// Set only after a profile was parsed and shown. It
													// gates the Facebook-only extras sent on submit.
													facebookLoginInfo = true;
												}
											});

										} catch (MalformedURLException e) {
											// The three catches only log. The Runnable was never
											// posted, so facebookLoginInfo and the form stay as
											// they were, while fields assigned earlier in this
											// method, such as gender or birthday, keep their new
											// values.
											e.printStackTrace();
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (FacebookError e) {
											e.printStackTrace();
										} finally {
											// The progress dialog is dismissed whether parsing
											// succeeded or hit one of the caught exceptions. The
											// other listener callbacks dismiss it too.
											pd.dismiss();
										}
									}
								});
					}

					@Override
					public void onCancel() {
						// Offline, onCancel shows the connection toast; otherwise it shows a plain
						// "onCancel" toast. Nothing else changes.
						if (!connectiondidectore.isConnectingToInternet()) {
							Toast.makeText(profileSetuptoServerActivity.this,
									"Internet Connection Problem",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(profileSetuptoServerActivity.this,
									"onCancel", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			else{


				// This branch runs with a session that is already valid, so the dialog and the
				// request start straight from the tap on the UI thread.
				final ProgressDialog pd = new ProgressDialog(
						profileSetuptoServerActivity.this);
				pd.setTitle("Please Wait");
				pd.setMessage("Loading on progress");
				pd.setCancelable(false);
				pd.show();

				mAsyncRunner.request("me",
						new AsyncFacebookRunner.RequestListener() {

							// Failure handling here matches the login branch: the dialog closes
							// and nothing else changes.
							@Override
							public void onMalformedURLException(
									MalformedURLException e, Object state) {
								pd.dismiss();
							}

							@Override
							public void onIOException(IOException e,
									Object state) {
								pd.dismiss();
							}

							@Override
							public void onFileNotFoundException(
									FileNotFoundException e,
									Object state) {
								pd.dismiss();
							}

							@Override
							public void onFacebookError(FacebookError e,
									Object state) {
								pd.dismiss();
							}

							@Override
							public void onComplete(String response,
									Object state) {
								try {
									// Same "no" start as in the login branch, so missing work data
									// shows as "no" in the fields.
									String company = "no";
									String occupation = "no";
									// process the response here: (executed
									// in background thread)
									JSONObject obj = Util
											.parseJson(response);
									final String id = obj.optString("id");
									final String name = obj
											.optString("name");
									final String firstName = obj
											.optString("first_name");
									final String lastname = obj
											.optString("last_name");
									final String email = obj
											.optString("email");
									// gender, birthday and bio are overwritten on every load.
									// hometown changes only when its key is present, and education
									// only when an entry has a degree.
									gender = obj.optString("gender");
									final String local = obj
											.optString("local");
									String username = obj
											.optString("username");
									birthday = obj.optString("birthday",
											"no");
									bio = obj.optString("bio", "no");
									if (obj.has("hometown")) {
										JSONObject locJson = obj
												.getJSONObject("hometown");
										hometown = locJson.optString("name");
										Log.v("hometown", hometown);
									}
									if (obj.has("location")) {
										JSONObject locJson = obj
												.getJSONObject("location");
										String location = locJson.optString("name");

									}
									if (obj.has("education")) {
										JSONArray locarr = obj
												.getJSONArray("education");
										for (int i = 0; i < locarr
												.length(); i++) {
											JSONObject locJson = locarr
													.getJSONObject(i);
											if (locJson
													.has("degree")) {
												JSONObject degree = locJson
														.getJSONObject("degree");
												education = degree
														.optString("name");

											}

										}
									}
									if (obj.has("work")) {
										JSONArray locarr = obj
												.getJSONArray("work");
										// Same rule as the other branch: only work entry 0 is
										// used. An empty array ends the parse in the JSONException
										// catch.
										for (int i = 0; i < 1; i++) {

											JSONObject locJson = locarr
													.getJSONObject(i);
											if (locJson
													.has("employer")) {
												JSONObject employ = locJson
														.getJSONObject("employer");
												company = employ
														.optString("name");
											}
											if (locJson
													.has("position")) {
												JSONObject position = locJson
														.getJSONObject("position");
												occupation = position
														.optString("name");
											}

										}
									}

									URL imageURL = new URL(
											"http://graph.facebook.com/"
													+ id
													+ "/picture?type=large");

									String pictureUrl = "http://graph.facebook.com/"
											+ id
											+ "/picture?type=large";

									final String company1=company;
									final String occupation1=occupation;	
									String proPath = imageDownloader_fc
											.loadimage(pictureUrl);
									// Written off the UI thread here; submit reads it later on the
									// UI thread.
									parent_image_path = proPath;
									final Bitmap picture = BitmapFactory
											.decodeFile(proPath);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											MyOrFbSetupActivity_image_btn
													.setImageBitmap(picture);
											MyOrFbSetupActivity_firstnane
													.setText(firstName);
											MyOrFbSetupActivity_lastname
													.setText(lastname);
											MyOrFbSetupActivity_companyname
													.setText(company1);
											MyOrFbSetupActivity_occupation
													.setText(occupation1);
											facebookLoginInfo = true;
										}
									});

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (FacebookError e) {
									e.printStackTrace();
								} finally {
									pd.dismiss();
								}
							}
						});
			}
			break;

		case R.id.MyOrFbSetupActivity_submitBtn:

			// The raw text is kept, and trimming happens only inside editfieldCheck. Surrounding
			// spaces therefore travel on to step two, which trims the user name before storing it.
			String firstName = MyOrFbSetupActivity_firstnane.getText()
					.toString();
			String lastName = MyOrFbSetupActivity_lastname.getText().toString();
			String ocupation = MyOrFbSetupActivity_occupation.getText()
					.toString();
			String companyName = MyOrFbSetupActivity_companyname.getText()
					.toString();

			// "no" means no picture has been chosen yet. The gallery result, a camera result, or
			// the Facebook profile picture replaces it. Submitting is refused
			// until one of them has.
			if (!parent_image_path.equalsIgnoreCase("no")) {

				// editfieldCheck shows its own alert and returns false for the first blank field,
				// so nothing starts until all four fields hold text.
				if (editfieldCheck(firstName, lastName, ocupation, companyName)) {

					// This screen is not finished here. Back from step two returns to it, and it
					// ends only on the "close" broadcast.
					Intent intent = new Intent(this,
							ExtraFildMyOrFbSetupActivity.class);

					intent.putExtra("firstName", firstName);
					intent.putExtra("lastName", lastName);
					// The extra keys "ocupation" and "companyName" must stay exactly as step two
					// reads them with getStringExtra.
					intent.putExtra("ocupation", ocupation);
					intent.putExtra("companyName", companyName);
					intent.putExtra("parent_image_path", parent_image_path);
					// The Facebook-derived extras are added only after a profile load filled the
					// form. Otherwise only the typed fields and the image path are sent.
					if (facebookLoginInfo) {
						intent.putExtra("fblogin", "yes");
						intent.putExtra("education", education);
						intent.putExtra("gender", gender);
						// birthday goes in its raw Facebook form. Step two turns it into an age
						// with ageOf, where "no" means no value.
						intent.putExtra("birthday", birthday);
						intent.putExtra("bio", bio);
						intent.putExtra("hometown", hometown);
					}

					startActivity(intent);
				}

			} else {
				// Shown while parent_image_path is "no", including after getRealPathFromURI could
				// not read a picked image.
				showAlerDialog(this, "Image is Blank");
			}

			break;
		case R.id.MyOrFbSetupActivity_image_btn:

			// startDialog only launches the picker; the result comes back through
			// onActivityResult.
			startDialog();

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result goes to the Facebook object first, so the login started by
		// authorize() can finish. The switch below then handles only the two picture request
		// codes.
		fb.authorizeCallback(requestCode, resultCode, data);

		// Only the two picture codes have cases, and any other request code passes through the
		// switch with nothing more done.
		switch (requestCode) {
		case GALLERY_PICTURE:
			if (resultCode == RESULT_OK) {
				if (null != data) {
					// The path is set before the preview is built, so even when the cursor below
					// is null, the chosen file is what submit forwards.
					parent_image_path = getRealPathFromURI(data.getData());
					// A null cursor selects the fallback preview below; with a cursor, the preview
					// is decoded from the file path.
					Cursor cursor = getContentResolver().query(data.getData(),
							null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();

						int idx = cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						// The preview is decoded from the path getRealPathFromURI gave above and
						// forced to 100x100, ignoring the aspect ratio.
						bitmap = BitmapFactory.decodeFile(parent_image_path); // load
																			 // preview
																			 // image
						bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100,
								false);
						MyOrFbSetupActivity_image_btn.setImageBitmap(bitmap);
						cursor.close();
					} else {
						// Without a cursor, the preview is built from the URI's own path string.
						BitmapDrawable bmpDrawable = new BitmapDrawable(
								getResources(), data.getData().getPath());

						// The BitmapDrawable(Resources, String) constructor decodes the file at
						// that path itself.
						MyOrFbSetupActivity_image_btn
								.setImageDrawable(bmpDrawable);
					}
				} else {
					// RESULT_OK without data is treated like a cancel, and parent_image_path keeps
					// its previous value.
					Toast.makeText(getApplicationContext(), "Cancelled",
							Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancel leaves the earlier picture and path in place.
				Toast.makeText(getApplicationContext(), "Cancelled",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case CAMERA_REQUEST:
			// RESULT_OK is required before anything is read; a cancelled capture only shows the
			// toast below.
			if (resultCode == Activity.RESULT_OK) {
				// The path comes from the camera result's URI, or else from the "data" thumbnail,
				// which is saved as the picture.
				if ((data.getData() != null)) {
					parent_image_path = getRealPathFromURI(data.getData());

				}
				// The 'data' extra is the small bitmap the camera app returns when no output file
				// was given. It is stretched to 100x100 for the preview only.
				if (data.hasExtra("data")) {
					// The thumbnail is written to the file below unscaled; only the preview copy
					// is shrunk afterwards.
					bitmap = (Bitmap) data.getExtras().get("data");
					if (data.getData() == null) {
						try {
							// Because the name is fixed, each capture overwrites the previous file
							// while parent_image_path keeps the same string.
							File thumbnail = new File(getFilesDir(), "camera.png");
							FileOutputStream out = new FileOutputStream(thumbnail);
							// PNG is lossless, so the quality argument of 100 has no effect on it.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();
							parent_image_path = thumbnail.getAbsolutePath();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
					MyOrFbSetupActivity_image_btn.setImageBitmap(bitmap);
				} else if (data.getExtras() == null) {

					// This branch covers a result with neither a "data" extra nor any extras, and
					// the preview is then built from the URI's own path string.
					Toast.makeText(getApplicationContext(),
							"No extras to retrieve!", Toast.LENGTH_SHORT)
							.show();

					BitmapDrawable thumbnail = new BitmapDrawable(
							getResources(), data.getData().getPath());
					MyOrFbSetupActivity_image_btn.setImageDrawable(thumbnail);

				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "Cancelled",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Writes a copy of the image, at most 80 pixels on its longer side, as number + ".png" in the
	 * external storage root. Any existing file with that name is deleted first. The path is
	 * returned even if reading or writing failed, since the exception is only logged.
	 */
	private String savebitmap(String filename, String number) {
		OutputStream outStream = null;
		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		// The file name comes from number alone, so the same number always maps to the same file
		// in the storage root.
		File file = new File(extStorageDirectory, number + ".png");
		if (file.exists()) {
			file.delete();
			file = new File(extStorageDirectory, number + ".png");
			Log.e("file exist", "" + file + ",Bitmap= " + filename);
		}
		try {
			// A null from readImage fails at compress and ends in the catch.
			Bitmap bi = readImage(filename, 80);

			outStream = new FileOutputStream(file);
			bi.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Decodes the file at most 'size' pixels on its longer side, keeping the aspect ratio. Worked
	 * example for a 4000x3000 file and size 80: the larger side is 4000, which is over 160, so
	 * getSampleSize gives 32 and the decode comes out near 125x94. Since 125 > 80 the scale factor
	 * is 0.64, giving 80x60. Returns null when the file cannot be decoded.
	 */
	public static Bitmap readImage(String filePath, int size) {
		// 先读取原始位图的大小而不是将其读入内存
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// For a file BitmapFactory cannot read, outWidth and outHeight stay at -1. largerSide is
		// then -1, no subsampling is set, and the decode below returns null.
		BitmapFactory.decodeFile(filePath, opts);

		// 计算缩放的比例
		int largerSide = Math.max(opts.outWidth, opts.outHeight);
		// Must be reset before the real decode, because with it still true decodeFile would return
		// null again.
		opts.inJustDecodeBounds = false;
		// Subsampling is skipped unless the image is more than twice the target. The power-of-two
		// decode only gets near the target, so the exact scale below always finishes the job.
		if (largerSide > size * 2) {
			// Example: a 150x100 image at size 80 is not over 160, so it decodes at full size and
			// is scaled only below, to 80x53.
			opts.inSampleSize = getSampleSize(size, largerSide);
		}

		// 读取图片
		Bitmap bmp = BitmapFactory.decodeFile(filePath, opts);
		if (bmp == null) {
			return null;
		}

		// 做了比例缩放
		int w = bmp.getWidth(), h = bmp.getHeight();
		int maxLength = Math.max(w, h);
		if (maxLength > size) {
			float scaling = (float) size / (float) maxLength; // 缩放比例
			// The casts truncate, so neither side ends up above size.
			Bitmap tmp = Bitmap.createScaledBitmap(bmp, (int) (w * scaling),
					(int) (h * scaling), true);
			// Since maxLength is greater than size, the new bitmap differs in size, so
			// createScaledBitmap returns a separate object. Recycling the decoded bitmap frees
			// only the old pixels.
			bmp.recycle();
			bmp = tmp;
		}

		return bmp;
	}

	/**
	 * 'size' is the target size and 'largerSide' is the larger image side. Their integer ratio picks a
	 * power of two from 2 to 32. For example, 800 / 80 = 10, which falls in 7..12 and gives 8. A
	 * ratio of 2 or 3 gives 2.
	 */
	private static int getSampleSize(int size, int largerSide) {
		int result = 0;
		// Integer division. readImage calls this only when largerSide is more than twice size, so
		// fraction is at least 2.
		int fraction = largerSide / size;
		// Above 24 gives 32, 13 to 24 gives 16, 7 to 12 gives 8 and 4 to 6 gives 4. For example, a
		// 3000-pixel side at size 80 is 37, so 32.
		if (fraction > 24) {
			result = 32;
		} else if (fraction > 12) {
			result = 16;
		} else if (fraction > 6) {
			result = 8;
		} else if (fraction > 3) {
			result = 4;
		} else {
			result = 2;
		}
		return result;
	}

	/**
	 * Returns the file path stored in the first row's DATA column for a media URI. A provider
	 * without that path (documents, cloud) has the picture copied into the app's files; "no" when
	 * it cannot be read.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
		// here.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		// getColumnIndex gives -1 when the provider has no DATA column, and a null value means no
		// file path. Either case falls through to the copy.
		if (column_index >= 0 && cursor.getString(column_index) != null) {
			return cursor.getString(column_index);
		}
		try {
			// Every fallback copy goes to the same "picked_image" file in the app's files, so a
			// later pick replaces the earlier one's content.
			File copy = new File(getFilesDir(), "picked_image");
			InputStream in = getContentResolver().openInputStream(contentUri);
			OutputStream out = new FileOutputStream(copy);
			otherstaticfunction.copyStream(in, out);
			out.close();
			in.close();
			return copy.getAbsolutePath();
		} catch (IOException e) {
			// Returning "no" restores the no-picture marker, so the next submit shows "Image is
			// Blank".
			return "no";
		}
	}

	/**
	 * Fields are checked in form order, and only the first empty one is reported. A value made of
	 * spaces counts as empty.
	 */
	public boolean editfieldCheck(String firstName, String lastName,
			String ocupation, String companyName) {
		// Example: first name "Ann" and last name "  ". The last name trims to empty, so the alert
		// asks for it and its field gets the keyboard.
		if (firstName.trim().length() < 1) {
			alertShow("Enter First name", MyOrFbSetupActivity_firstnane);
		} else if (lastName.trim().length() < 1) {
			alertShow("Enter Last name", MyOrFbSetupActivity_lastname);
		} else if (ocupation.trim().length() < 1) {
			alertShow("Enter Occupation", MyOrFbSetupActivity_occupation);
		} else if (companyName.trim().length() < 1) {
			alertShow("Enter Company", MyOrFbSetupActivity_companyname);
		} else {
			return true;
		}
		return false;

	}

	/**
	 * OK closes the dialog and asks for the soft keyboard on the field that needs input.
	 */
	public void alertShow(String setMessage, final EditText ed) {
		AlertDialog alertDialog = new AlertDialog.Builder(
				profileSetuptoServerActivity.this).create();

		alertDialog.setTitle("SuperCall");
		alertDialog.setMessage(setMessage);
		// The dialog has a single OK button, and the keyboard request runs after the dialog is
		// cancelled.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				InputMethodManager inputMethodManager = (InputMethodManager) profileSetuptoServerActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		alertDialog.show();
	}

	public void showAlerDialog(Context context, String result) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setTitle("SuperCall");

		// Not cancelable, so back does not close it; only Ok does.
		alertDialogBuilder
				.setMessage(result)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the single registerReceiver in onCreate. Unregistering the same receiver a
		// second time would throw, so this call belongs only here.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	/**
	 * Pressing OK closes this screen.
	 */
	public void showAlertDialogForNet(Context context, String message) {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Message

		alertDialog.setMessage(message);

		// Setting OK Button

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Log.v("OK", "OK");
				finish();
			}
		});

		// Showing Alert Message

		alertDialog.show();

	}

	/**
	 * Loads the profile through a blocking fb.request. It must run off the UI thread, which
	 * AsyncTask does. Its results go back into the same activity fields the form submit reads.
	 */
	class Fbasyn extends AsyncTask<Void, Bitmap, HashMap<String, String>> {
		/**
		 * This field shadows the activity's fb inside the task, so fb.request uses the instance
		 * passed to the constructor.
		 */
		Facebook fb;
		Context mContext;
		ProgressDialog pd;

		public Fbasyn(Facebook fb, Context loginActivity) {
			super();
			this.fb = fb;
			this.mContext = loginActivity;
			// Assigns the activity's imageDownloader field, which doInBackground uses for the
			// picture.
			imageDownloader = new ImageDownloader(mContext);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is made in onPreExecute, which runs on the UI thread, and closed in
			// onPostExecute. It cannot be cancelled, so the user waits for the task.
			pd = new ProgressDialog(mContext);
			pd.setTitle("Please Wait");
			pd.setMessage("Loading on progress");
			pd.setCancelable(false);
			pd.show();

			super.onPreExecute();
			Log.d("FB Sessions", "onpreexcute");

		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			Bitmap bmp = null;
			try {
				String jsonUser = fb.request("me");
				JSONObject obj = Util.parseJson(jsonUser);
				String id = obj.optString("id");
				String name = obj.optString("name");
				String email = obj.optString("email");
				String gender = obj.optString("gender");
				String local = obj.optString("local");
				String username = obj.optString("username");
				String birthday = obj.optString("birthday", "no");
				String About = obj.optString("bio", "no");
				// Starts as "no", so a missing hometown forwards the same marker the activity
				// uses.
				String hometown = "no";
				if (obj.has("hometown")) {
					JSONObject locJson = obj.getJSONObject("hometown");
					hometown = locJson.optString("name");
					Log.v("hometown", hometown);
				}

				if (obj.has("location")) {
					JSONObject locJson = obj.getJSONObject("location");
					String location = locJson.optString("name");

				}

				if (obj.has("education")) {
					JSONArray locarr = obj.getJSONArray("education");
					for (int i = 0; i < locarr.length(); i++) {
						JSONObject locJson = locarr.getJSONObject(i);
						// getJSONObject throws when an entry has no "school". The JSONException
						// ends the try before any value is put, so the map comes back empty.
						JSONObject school = locJson.getJSONObject("school");

					}
				}

				URL imageURL = new URL(
						"http://graph.facebook.com/" + id + "/picture?type=large");

				String pictureUrl = "http://graph.facebook.com/" + id
						+ "/picture?type=large";

				// The picture download also runs here, on the background thread.
				String proPath = imageDownloader.loadimage(pictureUrl);
				bmp = BitmapFactory.decodeFile(proPath);

				Log.d("FB name", name);
				Log.d("FB Sessions", id);
				Log.d("FB email", email);
				Log.d("FB gender", gender);
				Log.d("FB local", local);
				Log.d("FB username", username);
				Log.d("FB Sessions", jsonUser);
				Log.d("FB hometown", hometown);
				// The "firstName" key carries the full name, and onPostExecute splits it into
				// first and last.
				hashmap.put("firstName", name);
				hashmap.put("email", email);
				hashmap.put("gender", gender);
				hashmap.put("hometown", hometown);
				hashmap.put("birthday", birthday);
				// Kept under "about" and moved into bio in onPostExecute.
				hashmap.put("about", About);
				hashmap.put("parent_image_path", proPath);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			}

			// The bitmap is published even when the request failed and it is still null.
			// Publishing is skipped only after a cancel.
			if (!isCancelled()) {
				publishProgress(new Bitmap[] { bmp });
			}
			return hashmap;
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			// Runs on the UI thread; a null bitmap leaves the button without an image.
			MyOrFbSetupActivity_image_btn.setImageBitmap(values[0]);

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> hashmap) {
			Log.d("FB Sessions", "onpost");
			pd.dismiss();
			String name = hashmap.get("firstName");

			String email = hashmap.get("email");
			// These writes happen on the UI thread, but facebookLoginInfo is not set here. Submit
			// forwards them only if a "me" callback has already set it.
			gender = hashmap.get("gender");
			hometown = hashmap.get("hometown");
			birthday = hashmap.get("birthday");
			bio = hashmap.get("about");
			// The downloaded picture becomes the one submit forwards.
			parent_image_path = hashmap.get("parent_image_path");

			// The full name is split on single spaces. Exactly two parts fill first and last name,
			// for example "Ann Lee" becomes "Ann" and "Lee". Any other count fills only the first
			// name, so "Ann B Lee" gives "Ann" and leaves the last-name field as it was.
			String parts[] = name.split(" ");

			String firstName = "no";
			String lastname = "no";

			if (parts.length == 2) {
				firstName = parts[0];
				lastname = parts[1];
			} else {
				firstName = parts[0];
			}

			MyOrFbSetupActivity_firstnane.setText(firstName);
			// "no" marks a missing last name, so the last-name field keeps its current text.
			if (!lastname.equalsIgnoreCase("no")) {
				MyOrFbSetupActivity_lastname.setText(lastname);
			}

			super.onPostExecute(hashmap);

		}

	}

	public void logoutFromFacebook1() {

		// The failure callbacks are empty, so a failed logout passes without notice; only
		// onComplete logs the response.
		mAsyncRunner.logout(this, new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}

			@Override
			public void onComplete(String response, Object state) {
				Log.d("Logout from Facebook", response);
				if (Boolean.parseBoolean(response) == true) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
						}
					});

				}

			}
		});
	}

	/**
	 * Called from closeReceiver. It finishes this screen, and onDestroy then unregisters the
	 * receiver.
	 */
	void closeTHis() {
		finish();
	}

	/**
	 * Finishes the activity on the "close" broadcast registered in onCreate.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered without a Handler runs onReceive on the main thread, so
			// finishing here needs no thread switch.
			closeTHis();

		}
	};

	private void startDialog() {
		// Gallery is the positive button and Camera the negative one. Leaving the dialog any other
		// way starts nothing.
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle("Upload Pictures Option");
		myAlertDialog.setMessage("How do you want to set your picture?");

		myAlertDialog.setPositiveButton("Gallery",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						pictureActionIntent = new Intent(
								Intent.ACTION_GET_CONTENT, null);
						// Any image type is offered. The result arrives in onActivityResult under
						// GALLERY_PICTURE, as a URI in getData.
						pictureActionIntent.setType("image/*");
						pictureActionIntent.putExtra("return-data", true);
						startActivityForResult(pictureActionIntent,
								GALLERY_PICTURE);
					}
				});

		myAlertDialog.setNegativeButton("Camera",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// No output location is passed with the capture intent, and the
						// CAMERA_REQUEST branch handles whatever comes back.
						pictureActionIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(pictureActionIntent,
								CAMERA_REQUEST);
					}
				});
		myAlertDialog.show();

	}

}
