/*
 * Reads the last known location, GPS first and then network, once in the constructor and again on
 * each getLocation call. It keeps that fix for the getters, so canGetLocation, getLatitude and
 * getLongitude reflect only the most recent read. No location updates are requested, so a device
 * with no cached fix reports none. GetCountryZipCode turns coordinates into a calling code through
 * Geocoder and the CountryCodes array.
 */
package com.elrilin.suprcall;

import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known location of the device and the calling code of its country.
 */
public class GPSTracker {

	private Context context;
	private Location location;

	public GPSTracker(Context context) {
		this.context = context;
		getLocation();
	}

	/** The last known GPS or network location, or null. */
	public Location getLocation() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Reset first, so a failed read leaves null rather than the previous fix.
		location = null;
		try {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			// no permission or no such provider
		}
		return location;
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// Reads 0 without a fix, and 0,0 is also a real point, so check canGetLocation first.
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/** The calling code (R.array.CountryCodes) of the country at lat/lon, "" when unknown. */
	public String GetCountryZipCode(double lat, double lon) {
		String CountryZipCode = "";
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(lat, lon, 1);
			if (addresses == null || addresses.isEmpty()
					|| addresses.get(0).getCountryCode() == null)
				return CountryZipCode;
			String CountryID = addresses.get(0).getCountryCode().toUpperCase();
			String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
			for (int i = 0; i < rl.length; i++) {
				// Each entry is read as code, comma, ISO country; for example, an entry "90,TR"
				// yields "90" for an address whose country code is TR. An entry without a comma
				// throws before any match, so the catch returns "".
				String[] g = rl[i].split(",");
				if (g[1].trim().equals(CountryID.trim())) {
					CountryZipCode = g[0];
					break;
				}
			}
		} catch (Exception e) {
			// geocoder unavailable
		}
		return CountryZipCode;
	}
}
