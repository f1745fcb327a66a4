package com.mapbar.android.maps;

/**
 * Stand-in for the Mapbar SDK's OverlayItem: a marker's point. Title and snippet are not shown.
 */
public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
