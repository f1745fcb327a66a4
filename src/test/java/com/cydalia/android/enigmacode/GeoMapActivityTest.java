/*
 * Exercises GeoMapActivity, which takes a point from a map tap, typed coordinates or intent
 * extras, and looks up its address. On the code button it either starts MakeCodeTypeActivity with
 * GEO: content or, when opened for editing, returns that content as its result. The last test
 * covers OpenMap, which places a GeoOverlay marker for a latitude and longitude pair. Lookups
 * answer asynchronously, so results are awaited with TestHost.until and generous time-outs. setUp
 * and tearDown bracket every test, so each one starts with the report manager made and ends by
 * calling HardWare.Destory.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cydalia.TestHost;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.mapbar.android.maps.GeoPoint;

/** Jobs 1, 4 and 5: picking a point for a location code, place search, a geo code on the map. */
@RunWith(RobolectricTestRunner.class)
public class GeoMapActivityTest {

	@Before
	public void setUp() throws Exception {
		// Address and place lookups that go to the server need it running before any activity
		// opens.
		TestHost.startServer();
		// the main screen has made the report manager before the make-code grid opens the picker
		WccReportManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Called after every test so that HardWare's state does not carry into the next one.
		HardWare.Destory();
	}

	/**
	 * Creates, starts and resumes the activity. The extras choose the mode: content with fromEdit
	 * for editing, GEO for a given point, SearchAddr for a place search.
	 */
	private GeoMapActivity open(Intent intent) {
		return Robolectric.buildActivity(GeoMapActivity.class, intent).setup().get();
	}

	/** The device stands in Beijing's Zhongguancun. */
	private static void deviceFix() {
		// Enables the GPS provider on the shadow LocationManager and gives it this fix as the last
		// known location, so the activity's locate step finds it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9834);
		fix.setLongitude(116.3105);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void tapOnTheMapSetsTheFieldsAndConfirmMakesTheCode() throws Exception {
		deviceFix();
		GeoMapActivity activity = open(new Intent());
		// The reverse lookup of the fix is asynchronous, so the test waits up to 20 s for the
		// address field to fill.
		TestHost.until(() -> activity.tAddr.getText().length() > 0, 20000);
		assertEquals("北京市海淀区中关村大街", activity.tAddr.getText());
		assertEquals("您的位置：北京市海淀区中关村大街", ((TextView) activity.findViewById(R.id.location_text)).getText().toString());

		// With the map centred on the fix, a point a quarter of the height down from the top lies
		// north of it. Latitude therefore rises while longitude stays the same within 1e-5.
		float x = activity.mapView.getWidth() / 2f, y = activity.mapView.getHeight() / 4f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap rather than a drag.
		activity.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		double lat = Double.parseDouble(activity.tLat.getText());
		assertTrue(lat > 39.9834);
		assertEquals(116.3105, Double.parseDouble(activity.tLng.getText()), 1e-5);
		// A tapped point clears the address field instead of keeping the old address.
		assertEquals("", activity.tAddr.getText());

		activity.findViewById(R.id.geo_code).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MakeCodeTypeActivity.class.getName(), next.getComponent().getClassName());
		// The content starts with GEO:lat,lng; built from the field texts, and isGeo is set to
		// true for the code screen.
		assertTrue(next.getStringExtra("content").startsWith("GEO:" + activity.tLat.getText() + "," + activity.tLng.getText() + ";"));
		assertTrue(next.getBooleanExtra("isGeo", false));
	}

	@Test
	public void latitudeOutOfRangeIsRefused() {
		GeoMapActivity activity = open(new Intent());
		// Latitude 95 lies outside -90..90, so the button shows the input-error toast and starts
		// nothing.
		activity.tLat.setText("95");
		activity.tLng.setText("116.3");
		activity.findViewById(R.id.geo_code).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("输入不正确"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void editReturnsTheNewCoordinatesTypedInTheEditor() {
		String content = "GEO:39.9834,116.3105;ADR:北京市海淀区;LABEL:中关村;";
		// fromEdit makes the code button set result code 1 instead of starting the code screen.
		// The typed coordinates replace those in the incoming content.
		GeoMapActivity activity = open(new Intent().putExtra("content", content).putExtra("fromEdit", true));
		activity.tLat.setText("31.2397");
		activity.tLng.setText("121.4998");
		activity.findViewById(R.id.geo_code).performClick();
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getStringExtra("content").startsWith("GEO:31.2397,121.4998;"));
	}

	@Test
	public void locatingTheDeviceWhileEditingKeepsTheEditedPoint() {
		deviceFix();
		GeoMapActivity activity = open(new Intent().putExtra("content", "GEO:39.9834,116.3105;").putExtra("fromEdit", true));
		activity.tLat.setText("31.2397");
		activity.tLng.setText("121.4998");
		activity.tAddr.setText("上海市浦东新区");
		activity.tAddrLabel.setText("东方明珠");
		// Locating the device while editing changes only the location label. The edited
		// coordinates, address and label fields keep what was typed.
		activity.findViewById(R.id.geo_locationUpdatebar).performClick();
		TextView where = (TextView) activity.findViewById(R.id.location_text);
		TestHost.until(() -> where.getText().toString().equals("您的位置：北京市海淀区中关村大街"), 20000);
		assertEquals("31.2397", activity.tLat.getText());
		assertEquals("上海市浦东新区", activity.tAddr.getText());
		assertEquals("东方明珠", activity.tAddrLabel.getText());
	}

	@Test
	public void geoFieldOpensThePickerAtThePointWithItsAddress() {
		// With a GEO extra, the picker fills the address from a reverse lookup. The latitude field
		// is compared against 39.983424 within 1e-6, not against the 39.9834 passed in.
		GeoMapActivity activity = open(new Intent().putExtra("GEO", "39.9834,116.3105"));
		TestHost.until(() -> activity.tAddr.getText().startsWith("中国"), 20000);
		assertEquals("中国北京市海淀区中关村大街", activity.tAddr.getText());
		assertEquals(39.983424, Double.parseDouble(activity.tLat.getText()), 1e-6);
	}

	@Test
	public void placeSearchOffersTheMatchesOrSaysNoneFound() {
		// the host's geocoder answers no name lookup: it gives up after its own 15 s, then the app asks the server
		GeoMapActivity activity = open(new Intent().putExtra("SearchAddr", "北京市"));
		// Waits up to 60 s because the server is asked only after the geocoder gives up. Two
		// matches arrive as a choice dialog, and choosing the second sets its latitude.
		TestHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择地区", shadowOf(choice).getTitle().toString());
		assertEquals(2, shadowOf(choice).getItems().length);
		shadowOf(choice).clickOnItem(1);
		assertEquals(39.90886, Double.parseDouble(activity.tLat.getText()), 1e-6);

		// A name with no match ends in the not-found toast instead of a dialog.
		activity.searchbar.setText("火星");
		activity.searchbar.performSearch();
		TestHost.until(() -> "未查找到相似地名".equals(ShadowToast.getTextOfLatestToast()), 60000);
	}

	@Test
	public void openMapPutsTheMarkerAtThePointOrAbroadAtTheFixedPoint() {
		// E6 values are degrees times a million, so 31.2397 becomes 31239700 and 121.4998 becomes
		// 121499800.
		GeoPoint p = marker(openMap("31.2397,121.4998"));
		assertEquals(31239700, p.getLatitudeE6());
		assertEquals(121499800, p.getLongitudeE6());

		// A point abroad raises the toast and puts the marker at the fixed point 31.20788,
		// 121.62621 instead.
		p = marker(openMap("35.6812,139.7671"));
		assertEquals("亲，图吧暂不支持国外地点定位，请定位国内地点！", ShadowToast.getTextOfLatestToast());
		assertEquals(31207880, p.getLatitudeE6());
		assertEquals(121626210, p.getLongitudeE6());
	}

	private OpenMap openMap(String latlng) {
		OpenMap map = Robolectric.buildActivity(OpenMap.class, new Intent().putExtra("geolatlng", latlng)).setup().get();
		// The marker overlay is added asynchronously, and waiting for a non-empty list avoids
		// reading nothing.
		TestHost.until(() -> !map.mapView.getOverlays().isEmpty(), 20000);
		return map;
	}

	private GeoPoint marker(OpenMap map) {
		// The first overlay is cast to GeoOverlay, and its first item carries the marker point.
		return ((GeoOverlay) map.mapView.getOverlays().get(0)).createItem(0).getPoint();
	}
}
