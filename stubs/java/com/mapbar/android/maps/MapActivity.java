package com.mapbar.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Mapbar SDK's MapActivity (the map renderer is not rebuilt): the Activity that
 * hosts a MapView.
 */
public class MapActivity extends Activity {
	/**
	 * Whether the screen shows a route. No route is drawn here.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
}
