/*
 * Builds AdActivityListener under Robolectric in three setups: an ad server switched on in prefs,
 * no ad server, and no network. With DFP set to ON, the screen must use up a loaded interstitial
 * and schedule its own close without asking StubServer's ad network. With no ad server, it must
 * fetch its own ad, show its picture and report one impression. With no active network, it must
 * finish at once.
 */
package com.elrilin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.elrilin.suprcall.AppTestBase;
import com.elrilin.suprcall.R;

import stubs.StubServer;

public class AdTest extends AppTestBase {

	@Test
	public void withAnAdServerOnTheInterstitialIsShown() {
		prefs.setValue_string("ADServer-DFP", "ON");
		AdActivityListener screen = Robolectric.buildActivity(AdActivityListener.class).setup().get();
		// Idling lets posted work, such as the ad load, run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// shown: the loaded ad is used up, and the screen's ten-second close timer runs
		assertFalse(screen.interstitialAd.isLoaded());
		assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		assertEquals(0, StubServer.received("mobile/get"));
		// when it runs out, only this screen closes and the app runs on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutAdServersItsOwnAdIsFetchedShownAndCounted() {
		AdActivityListener screen = Robolectric.buildActivity(AdActivityListener.class).setup().get();
		ImageView picture = (ImageView) screen.findViewById(R.id.ads_image);
		// The picture loads asynchronously, so the test waits for a drawable before checking that
		// the ad layout is visible.
		idleUntil("the ad's picture", () -> picture.getDrawable() != null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relative_contact_lay).getVisibility());
		idleUntil("the impression", () -> StubServer.received("adinsert") == 1);
		assertEquals(1, StubServer.received("mobile/get"));
	}

	@Test
	public void offlineItCloses() {
		// A null active network means offline; the screen must be finishing right after setup.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(Robolectric.buildActivity(AdActivityListener.class).setup().get().isFinishing());
	}
}
