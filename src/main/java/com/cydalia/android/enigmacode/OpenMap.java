/*
 * Shows one coordinate pair, passed as a comma-separated "geolatlng" extra, as a marker on a map.
 * onCreate sizes and configures the map view, then starts a background thread that
 * reverse-geocodes the point. That thread tries the map library's geocoder, then the platform
 * Geocoder, then LocationServer's JSON lookup. It posts the address list through a Handler
 * registered with HardWare under this activity's hashCode, so showMap and updateGeo run on the UI
 * thread. showMap checks the country of the last address and puts the marker either at the given
 * point or at a fixed fallback point.
 */
package com.cydalia.android.enigmacode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedMapActivity;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.LocationServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OpenMap extends TrackedMapActivity {
	MapView mapView;
	MapController mapController;
	List<Overlay> mapOverlays;
	Address adsLocation;
	/**
	 * Latitude at index 0 and longitude at index 1, still as strings; stays null when the extra is
	 * missing.
	 */
	String[] location;
	com.mapbar.android.location.Geocoder mapbargeocoder;
	Geocoder googlegeocoder;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.openmap);
		String templocation = getIntent().getStringExtra("geolatlng");
		if (templocation != null) {
			location = templocation.split(",");
		}
		mapView = (MapView) findViewById(R.id.result_mapview);
		mapbargeocoder = new com.mapbar.android.location.Geocoder(this,
				Locale.getDefault());
		googlegeocoder = new Geocoder(this, Locale.getDefault());
		// One message code carries a List<Address> to display and the other closes the activity;
		// any other code is ignored, and exceptions thrown inside are printed rather than
		// propagated.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case 16712089:
						List<Address> Addrs = (List<Address>) msg.obj;
						showMap(Addrs);
						break;

					case 16711696:
						OpenMap.this.finish();
						break;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// Registration is keyed by hashCode(), and onDestroy removes it with the same key, so the
		// two calls must stay paired.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler,
				hashCode());
		if (templocation != null) {
			try {
				mapView.setVisibility(View.VISIBLE);
				int screenHeight = HardWare
						.getScreenHeight(getApplicationContext());
				// The map gets the screen height minus 50 pixels, e.g. an 800-pixel screen gives a
				// 750-pixel-tall map spanning the layout's full width.
				int height = screenHeight - 50;
				mapView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, height));
				mapView.setClickable(true);
				mapView.setBuiltInZoomControls(true);
				mapView.setTraffic(false);
				mapView.setSatellite(false);
				mapController = mapView.getController();
				mapController.setZoom(10);
				// Geocoding runs off the UI thread; the extra needs at least two comma-separated
				// parts, otherwise the index access throws and the catch below only prints it.
				new Thread(new GetAddressRunnable(location[0], location[1]))
						.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class GetAddressRunnable implements Runnable {
		String Lat;
		String Lng;

		GetAddressRunnable(String Lat, String Lng) {
			this.Lat = Lat;
			this.Lng = Lng;
		}

		/**
		 * Each lookup asks for up to 10 results, and a null or empty list moves on to the next
		 * source; both the normal path and the exception path post the list, so showMap can
		 * receive an empty one.
		 */
		public void run() {
			try {
				List<Address> lstAddress = mapbargeocoder.getFromLocation(
						DataConverter.parseDouble(Lat),
						DataConverter.parseDouble(Lng), 10);
				if (lstAddress == null || lstAddress.size() < 1) {
					lstAddress = googlegeocoder.getFromLocation(
							DataConverter.parseDouble(Lat),
							DataConverter.parseDouble(Lng), 10);
					if (lstAddress == null || lstAddress.size() < 1) {
						lstAddress = new ArrayList<Address>();
						// LocationServer fills the passed list in place rather than returning a
						// new one.
						LocationServer.getGoogleMapLocationInfoByJSON(
								getApplicationContext(), lstAddress, Lat, Lng);
					}
				}
				HardWare.sendMessage(handler, 16712089, lstAddress);
			} catch (Exception e) {
				e.printStackTrace();
				// An exception from either geocoder skips straight to the JSON lookup.
				List<Address> lstAddress = new ArrayList<Address>();
				LocationServer.getGoogleMapLocationInfoByJSON(
						getApplicationContext(), lstAddress, Lat, Lng);
				HardWare.sendMessage(handler, 16712089, lstAddress);
			}
		}
	}

	void showMap(List<Address> lstAddress) {
		// The loop leaves adsLocation holding the last address; an empty list keeps its previous
		// value, which is null on the first call.
		int addressSize = lstAddress.size();
		for (int i = 0; i < addressSize; i++) {
			adsLocation = lstAddress.get(i);
		}
		String countryName = "";
		if (adsLocation != null) {
			countryName = adsLocation.getCountryName();
		}
		// Only these country names place the marker at the requested point; a null adsLocation or
		// country name fails every comparison and takes the fallback branch.
		if ("中国".equals(countryName) || "China".equals(countryName)
				|| "澳門".equals(countryName) || "Hong Kong".equals(countryName)
				|| "台灣".equals(countryName)) {
			// GeoPoint takes microdegrees, so a latitude of 31.20788 becomes 31207880.
			GeoPoint gpoint = new GeoPoint(
					(int) (DataConverter.parseDouble(location[0]) * 1E6),
					(int) (DataConverter.parseDouble(location[1]) * 1E6));
			updateGeo(gpoint);
		} else {
			Toast.makeText(getApplicationContext(), "亲，图吧暂不支持国外地点定位，请定位国内地点！",
					Toast.LENGTH_SHORT).show();
			GeoPoint gpoint = new GeoPoint(31207880, 121626210);// 上海浦东坐标
			updateGeo(gpoint);
		}

	}

	void updateGeo(GeoPoint gpoint) {
		// Each call adds a new overlay to the map's list without removing earlier ones.
		mapOverlays = mapView.getOverlays();
		OverlayItem overlayitem = new OverlayItem(gpoint, null, null);

		GeoOverlay iconOverlay = new GeoOverlay(getResources().getDrawable(
				R.drawable.marker), null);
		iconOverlay.addOverlay(overlayitem);
		mapOverlays.add(iconOverlay);

		// Pans to the marker at the zoom level of 10 set in onCreate.
		mapController.animateTo(gpoint);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same hashCode key as the registration in onCreate.
		HardWare.getInstance(getApplicationContext())
				.UnRegisterHandler(hashCode());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
