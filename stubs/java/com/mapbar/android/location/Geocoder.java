package com.mapbar.android.location;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Mapbar SDK's Geocoder: hands each lookup on to android.location.Geocoder.
 */
public class Geocoder {
	private final android.location.Geocoder geocoder;

	public Geocoder(Context context, Locale locale) {
		geocoder = new android.location.Geocoder(context, locale);
	}

	public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		return geocoder.getFromLocationName(locationName, maxResults);
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults)
			throws IOException {
		return geocoder.getFromLocation(latitude, longitude, maxResults);
	}
}
