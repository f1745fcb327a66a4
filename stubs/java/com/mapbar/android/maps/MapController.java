package com.mapbar.android.maps;

/**
 * Stand-in for the Mapbar SDK's MapController: keeps the centre and zoom of its MapView and
 * redraws it when they change.
 */
public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		mapView.postInvalidate();
		return zoom;
	}

	/**
	 * Centres the map on the point at once; nothing is animated.
	 */
	public void animateTo(GeoPoint point) {
		center = point;
		mapView.postInvalidate();
	}
}
