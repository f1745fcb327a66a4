package com.mapbar.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbar SDK's MapView (the map renderer is not rebuilt): a plain background with
 * the markers of its overlays, placed by a linear projection around the controller's centre; a tap
 * goes to the overlays as a GeoPoint.
 */
public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSatellite(false);
	}

	/**
	 * No zoom controls are drawn.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * There is no traffic layer.
	 */
	public void setTraffic(boolean on) {
	}

	public void setSatellite(boolean on) {
		setBackgroundColor(on ? Color.rgb(60, 90, 60) : Color.rgb(235, 230, 215));
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Pixels per microdegree: the whole world is 256 pixels wide at zoom 0.
	 */
	private double scale() {
		return 256 * Math.pow(2, controller.zoom) / 360E6;
	}

	Point toPixels(GeoPoint p) {
		GeoPoint c = controller.center;
		return new Point(
				(int) Math.round(getWidth() / 2 + (p.getLongitudeE6() - c.getLongitudeE6()) * scale()),
				(int) Math.round(getHeight() / 2 - (p.getLatitudeE6() - c.getLatitudeE6()) * scale()));
	}

	GeoPoint fromPixels(float x, float y) {
		GeoPoint c = controller.center;
		return new GeoPoint(
				(int) Math.round(c.getLatitudeE6() - (y - getHeight() / 2) / scale()),
				(int) Math.round(c.getLongitudeE6() + (x - getWidth() / 2) / scale()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels(event.getX(), event.getY());
			// A copy, because an overlay may replace the overlays when it is tapped.
			for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
				if (overlay.onTap(p, this)) {
					break;
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
