/*
 * Keeps the added items in order for the map's itemized overlay. When a listener is given, every
 * map tap goes to it instead of to item handling.
 */
package com.cydalia.android.enigmacode;

import android.graphics.drawable.Drawable;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * 地图标注 Draws the marker at each added point; a tap on the map goes to the OnMapTapListener
 * when one is set.
 */
public class GeoOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private OnMapTapListener listener;

	public GeoOverlay(Drawable defaultMarker, OnMapTapListener listener) {
		// boundCenterBottom sets the marker's bounds so that its bottom centre sits on the point.
		super(boundCenterBottom(defaultMarker));
		this.listener = listener;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate must follow each add so that the overlay reads size and createItem again.
		populate();
	}

	@Override
	public OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (listener != null) {
			listener.onTap(p);
			return true;
		}
		return super.onTap(p, mapView);
	}
}
