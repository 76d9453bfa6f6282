/*
 * Tests the two-step profile setup. profileSetuptoServerActivity takes a picture and four fields,
 * either typed or filled from Facebook, and on submit starts ExtraFildMyOrFbSetupActivity with
 * them as extras. That screen takes five more fields and saves the profile to prefs, the local
 * database and the stub server. Helpers open step one with a type extra, pick a picture through
 * the activity-result path, fill and submit the fields, and read views back as one space-joined
 * string. The Facebook tests call signedOut first so that a session cached by earlier tests cannot
 * skip the sign-in.
 */
package com.elrilin.suprcall.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilin.suprcall.AppTestBase;
import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.db.databasehandler;
import com.elrilin.suprcall.otherStaticValue;

import stubs.StubServer;

public class ProfileSetupTest extends AppTestBase {

	/**
	 * Step one's field ids, in the order that the values and validation messages below are matched
	 * to them.
	 */
	static final int[] STEP_ONE = { R.id.MyOrFbSetupActivity_firstnane, R.id.MyOrFbSetupActivity_lastname,
			R.id.MyOrFbSetupActivity_occupation, R.id.MyOrFbSetupActivity_companyname };
	/**
	 * Step two's field ids, in the order of its prefilled and saved values.
	 */
	static final int[] STEP_TWO = { R.id.extrafield_education_edt, R.id.extrafield_gender_edt, R.id.extrafield_age_edt,
			R.id.extrafield_location_edt, R.id.extrafield_aboutme_edt };

	/**
	 * Joins the views' texts with single spaces and no leading space, so two fields holding "a"
	 * and "b" give "a b".
	 */
	private static String texts(Activity a, int... ids) {
		StringBuilder all = new StringBuilder();
		for (int id : ids)
			all.append(all.length() == 0 ? "" : " ").append(((TextView) a.findViewById(id)).getText());
		return all.toString();
	}

	private static profileSetuptoServerActivity stepOne(String type) {
		return Robolectric.buildActivity(profileSetuptoServerActivity.class,
				new Intent().putExtra("type", type)).setup().get();
	}

	private static String submit(profileSetuptoServerActivity step) {
		step.findViewById(R.id.MyOrFbSetupActivity_submitBtn).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read only from a dialog still showing, since the latest alert may be one
		// an earlier submit dismissed. A null result means no alert appeared and the submit
		// passed.
		String message = alert != null && alert.isShowing() ? shadowOf(alert).getMessage().toString() : null;
		// Dismissed so that the next submit's alert is the one read.
		if (alert != null)
			alert.dismiss();
		return message;
	}

	/**
	 * Picks a 120 x 90 picture from the phone's gallery through step one's picture dialog; a
	 * document provider gives no file path, only the picture's bytes.
	 */
	private File pickFromGallery(profileSetuptoServerActivity step, boolean withPath) throws Exception {
		// A real PNG on disk gives both the path route and the byte route something to read.
		File file = new File(app.getFilesDir(), "gallery.png");
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", file);
		step.findViewById(R.id.MyOrFbSetupActivity_image_btn).performClick();
		// The positive button picks the gallery; the camera test below uses the negative one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A document-provider uri. The cursor answers a query on it with a DATA column holding the
		// path, or with only a DISPLAY_NAME, and the registered stream serves the bytes for the
		// case with no path.
		Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		RoboCursor row = new RoboCursor();
		row.setColumnNames(List.of(withPath ? MediaStore.Images.Media.DATA : MediaStore.Images.Media.DISPLAY_NAME));
		row.setResults(new Object[][] { { withPath ? file.getPath() : file.getName() } });
		shadowOf(step.getContentResolver()).setCursor(uri, row);
		shadowOf(step.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
		// Delivers the picker's result to step one as the answer to its pick request.
		shadowOf(step).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return file;
	}

	/** Fills step one's fields and submits; returns the started step two. */
	private Intent handOver(profileSetuptoServerActivity step) {
		String[] values = { "Ali", "Demir", "Chef", "Lokanta" };
		for (int i = 0; i < values.length; i++)
			((TextView) step.findViewById(STEP_ONE[i])).setText(values[i]);
		// Null means no alert showed, so the submit went through.
		assertNull(submit(step));
		Intent next = nextStarted();
		assertEquals(ExtraFildMyOrFbSetupActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void stepOneChecksPictureAndFieldsThenHandsOver() throws Exception {
		profileSetuptoServerActivity step = stepOne("manual");
		// With no picture, the image check fails first. After that, each field in turn is the
		// first empty one, and filling it with "x" moves the message on to the next field.
		assertEquals("Image is Blank", submit(step));
		File picture = pickFromGallery(step, true);
		String[] messages = { "Enter First name", "Enter Last name", "Enter Occupation", "Enter Company" };
		for (int i = 0; i < messages.length; i++) {
			assertEquals(messages[i], submit(step));
			((TextView) step.findViewById(STEP_ONE[i])).setText("x");
		}
		Intent next = handOver(step);
		// Step two receives the four fields and the picked file's own path under these extra keys;
		// a manual setup sets no fblogin.
		assertEquals("Ali Demir Chef Lokanta " + picture.getPath(), String.join(" ", next.getStringExtra("firstName"),
				next.getStringExtra("lastName"), next.getStringExtra("ocupation"), next.getStringExtra("companyName"),
				next.getStringExtra("parent_image_path")));
		assertNull(next.getStringExtra("fblogin"));
	}

	@Test
	public void cameraThumbnailOrDocumentPictureIsThePicture() throws Exception {
		profileSetuptoServerActivity step = stepOne("manual");
		step.findViewById(R.id.MyOrFbSetupActivity_image_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The camera returns only a small thumbnail in the "data" extra, and it must still end up
		// in a non-empty file for step two.
		Bitmap thumbnail = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shadowOf(step).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		assertTrue(new File(handOver(step).getStringExtra("parent_image_path")).length() > 0);

		step = stepOne("manual");
		// Without a path the streamed bytes are copied, and the copy must match the original byte
		// for byte.
		File picture = pickFromGallery(step, false);
		assertArrayEquals(Files.readAllBytes(picture.toPath()),
				Files.readAllBytes(new File(handOver(step).getStringExtra("parent_image_path")).toPath()));
	}

	@Test
	public void closedStepOneLeavesNoReceiver() {
		// Running the whole lifecycle to destroy must leave no receiver registered for the "close"
		// action.
		Robolectric.buildActivity(profileSetuptoServerActivity.class).setup().pause().stop().destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("close")).isEmpty());
	}

	@Test
	public void failedFacebookProfileLoadsCloseTheirProgress() {
		FacebookSignIn.signedOut(app);
		profileSetuptoServerActivity step = stepOne("fb");
		FacebookSignIn.signIn(step, nextStarted(), FacebookSignIn.SIGNED_IN);
		// Each profile load shows its own ProgressDialog, which must close on its own. The
		// Facebook button starts a second load with a new dialog.
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof ProgressDialog);
		idleUntil("the first load's progress to close", () -> !first.isShowing());
		step.findViewById(R.id.MyOrFbSetupActivity_facebookButton).performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second instanceof ProgressDialog && second != first);
		idleUntil("the second load's progress to close", () -> !second.isShowing());
	}

	@Test
	public void facebookFillsStepOneAndPrefillsStepTwo() {
		FacebookSignIn.signedOut(app);
		StubServer.setFacebookUser("4711", "Deniz", "Yilmaz", "d@y.example", "male", "birthday", "01/01/1990",
				"bio", "Sailor", "hometown", Map.of("name", "Izmir"), "education",
				List.of(Map.of("degree", Map.of("name", "BSc"))), "work",
				List.of(Map.of("employer", Map.of("name", "Air"), "position", Map.of("name", "Pilot"))));
		profileSetuptoServerActivity step = stepOne("fb");
		FacebookSignIn.signIn(step, nextStarted(), FacebookSignIn.SIGNED_IN);
		// Step one shows the work entry's position and employer as occupation and company, and the
		// wait ends once all four fields match.
		idleUntil("the Facebook profile", () -> texts(step, STEP_ONE).equals("Deniz Yilmaz Pilot Air"));

		assertNull(submit(step));
		Intent next = nextStarted();
		assertEquals("yes", next.getStringExtra("fblogin"));
		// The Facebook picture is saved to a file for step two.
		assertTrue(new File(next.getStringExtra("parent_image_path")).length() > 0);
		ExtraFildMyOrFbSetupActivity two = Robolectric.buildActivity(ExtraFildMyOrFbSetupActivity.class, next).setup().get();
		// The age is the current calendar year minus the stubbed birth year, so it does not depend
		// on whether the birthday has passed this year.
		assertEquals("BSc male " + (Calendar.getInstance().get(Calendar.YEAR) - 1990) + " Izmir Sailor",
				texts(two, STEP_TWO));
	}

	@Test
	public void stepTwoSavesProfileEverywhereAndRelaunchOpensContacts() throws Exception {
		// Registers the number on the stub server first, so profileDetails can be read back for it
		// afterwards.
		serverPost("data", "registration", "countryCode", "90", "phnNum", "5552223344");
		prefs.setValue_string(otherStaticValue.countryCode, "90");
		prefs.setValue_string(otherStaticValue.mobile, "5552223344");
		prefs.setValue_string(otherStaticValue.loginstate, "yes");
		profileSetuptoServerActivity step = stepOne("manual");
		File picture = pickFromGallery(step, true);
		ExtraFildMyOrFbSetupActivity two = Robolectric.buildActivity(ExtraFildMyOrFbSetupActivity.class, handOver(step))
				.setup().get();
		String[] values = { "MSc", "female", "29", "Ankara", "Cooking" };
		for (int i = 0; i < values.length; i++)
			((TextView) two.findViewById(STEP_TWO[i])).setText(values[i]);
		((CheckBox) two.findViewById(R.id.extrafield_age_chk)).setChecked(false);
		two.findViewById(R.id.extrafield_save_btn).performClick();
		assertEquals(ContactActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Saving step two also finishes step one.
		assertTrue(step.isFinishing());
		for (String key : new String[] { otherStaticValue.saveprofile, otherStaticValue.saveprofileToServer,
				otherStaticValue.saveprofileTOLocal })
			assertEquals("yes", prefs.getValue_string(key));
		// The stored user name is the first and last name joined with no space.
		assertEquals("AliDemir", prefs.getValue_string(otherStaticValue.userName));

		JSONObject saved = serverPost("data", "profileDetails", "countryCode", "90", "phnNum", "5552223344")
				.getJSONObject("Profile Details");
		assertEquals("Ali Demir Chef Lokanta MSc female 29 Ankara Cooking", String.join(" ",
				saved.getString("First Name"), saved.getString("Last Name"), saved.getString("Occupation"),
				saved.getString("Company"), saved.getString("Education"), saved.getString("Gender"),
				saved.getString("Age"), saved.getString("Location"), saved.getString("About Me")));
		// The photo URL in the server's record serves the uploaded bytes, which must equal the
		// picked file.
		assertArrayEquals(Files.readAllBytes(picture.toPath()),
				new URL(saved.getString("Photo")).openStream().readAllBytes());
		Map<String, String> row = new databasehandler(app).getUserProfile();
		assertEquals("no yes", row.get("ageOptions") + " " + row.get("aboutOptions"));

		// With the profile saved, a fresh launch goes straight to contacts.
		Robolectric.buildActivity(SplashScreenHandalerActivity.class).setup();
		assertEquals(ContactActivity.class.getName(), nextStarted().getComponent().getClassName());

		MyProfileActivity mine = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		assertEquals("Ali Demir Chef Lokanta MSc female 29 Ankara Cooking", texts(mine, R.id.my_profile_firstname_txt,
				R.id.my_profile_lastname_txt, R.id.my_profile_occupation_txt, R.id.my_profile_company_txt,
				R.id.my_profile_education_txt, R.id.my_profile_gender_txt, R.id.my_profile_age_txt,
				R.id.my_profile_location_txt, R.id.my_profile_aboutme_txt));
		Bitmap shown = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.my_profile_image)).getDrawable()).getBitmap();
		// My profile shows the picture at its original 120 x 90 size, not as a scaled thumbnail.
		assertEquals("120x90", shown.getWidth() + "x" + shown.getHeight());
	}
}
