package com.mapbar.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for the Mapbar SDK's Overlay: a layer that a MapView draws over the map and hands taps
 * to.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Returns true when the tap is handled, so that the overlays below do not get it.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
