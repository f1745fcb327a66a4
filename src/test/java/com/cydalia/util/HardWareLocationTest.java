/*
 * Runs HardWare's location lookup against Robolectric's shadow LocationManager and
 * TelephonyManager and the stub server. It checks the message code posted to a registered handler
 * and the city, address and coordinates HardWare stores. locate starts the lookup and returns the
 * first code received. setUp registers the handler on the instance, and tearDown calls
 * HardWare.Destory after each test. Two more tests cover LocationServer's not-found answer and
 * WccHttpClient when a reply is cut off midway.
 */
package com.cydalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.cydalia.TestHost;

/** Job 6: the device's position and address, as startLocationRunnable finds them. */
@RunWith(RobolectricTestRunner.class)
public class HardWareLocationTest {
	Context app;
	HardWare hardWare;
	/**
	 * Filled on the main looper in arrival order. locate reads index 0, so later messages do not
	 * change the result.
	 */
	final List<Integer> broadcasts = new ArrayList<Integer>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			broadcasts.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
		app = RuntimeEnvironment.getApplication();
		hardWare = HardWare.getInstance(app);
		// The handler is registered under its own hash code.
		hardWare.RegisterHandler(handler, handler.hashCode());
	}

	@After
	public void tearDown() {
		HardWare.Destory();
	}

	private int locate() {
		hardWare.startLocationRunnable(app);
		// Waits up to 20000 ms for any message; the first one is taken as the outcome.
		TestHost.until(() -> !broadcasts.isEmpty(), 20000);
		return broadcasts.get(0);
	}

	@Test
	public void lastKnownLocationGivesCityAndAddress() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9834);
		fix.setLongitude(116.3105);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Enabling the GPS provider and giving it a last-known fix makes that fix available
		// without waiting for updates.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// The same code that the cell test expects; the test with no fix and no cell expects
		// 16712087 instead.
		assertEquals(16712085, locate());
		assertEquals("北京市", hardWare.mLocationCity);
		assertEquals("北京市海淀区中关村大街", hardWare.getLocationAddr());
		assertEquals(39.9834, hardWare.getCurLatitude(), 1e-9);
	}

	@Test
	public void noLocationAndNoCellFails() {
		// No provider is enabled and no cell location is set, so the lookup has nothing to work
		// from.
		assertEquals(16712087, locate());
	}

	@Test
	public void gsmCellGivesTheServersPosition() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		// The phone type, operator and cell set here are what the lookup reads; the server's
		// answer supplies the position checked below.
		cell.setLacAndCid(4120, 10423);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setCellLocation(cell);

		assertEquals(16712085, locate());
		assertEquals(39.9841, hardWare.getCurLatitude(), 1e-9);
		assertEquals(116.3098, hardWare.getCurLongitude(), 1e-9);
		assertEquals("北京市中关村大街", hardWare.getLocationAddr());
	}

	@Test
	public void placeTheServerDoesNotKnowIsNotFound() {
		// The stub server has no result for this name, so the method must return false.
		assertFalse(LocationServer.getGoogleMapLocationInfoByJSON(app, new ArrayList<Address>(), "火星"));
	}

	@Test
	public void replyCutOffMidwayIsAFailureNotABody() throws Exception {
		// Port 0 lets the system choose a free port.
		try (ServerSocket cut = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = cut.accept()) {
					s.getInputStream().read(new byte[4096]);
					// The chunk header announces 0x40 = 64 bytes, but only 13 follow before the
					// socket closes, so the body is incomplete.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{\"errno\":\"0\",".getBytes());
				} catch (IOException e) {
				}
			}).start();
			// the connection drops after part of the body: the app's proxy points at this socket for one request
			System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
			try {
				// The cut reply must give "254", not the partial body.
				assertEquals("254", WccHttpClient.doOuterRequest(app, "http://android.service.example/QRFunction", "UTF-8", null, false));
			} finally {
				// Restores the proxy port to the stub server's in finally, so a failed assertion
				// does not leave later requests aimed at the closed socket.
				System.setProperty("http.proxyPort", String.valueOf(TestHost.server.getPort()));
			}
		}
	}
}
