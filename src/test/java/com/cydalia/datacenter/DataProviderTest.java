/*
 * Checks that a barcode lookup made with an outdated token is repeated once with a new one. The
 * first priceclient request must carry "stale". The provider must then call reto once, store the
 * token it gets and repeat the lookup with that token. Request counts are taken before the call,
 * so the assertions count only this lookup's requests.
 */
package com.cydalia.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;

import com.cydalia.TestHost;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

	@Test
	public void staleTokenIsRenewedAndTheLookupRetriedOnce() throws Exception {
		StubServer server = TestHost.startServer();
		DataProvider provider = DataProvider.getInstance(RuntimeEnvironment.getApplication());
		// the context the provider keeps: its first caller's, which may be an earlier test's
		Context context = ReflectionHelpers.getField(provider, "mcontext");
		WccConfigure.setToken(context, "stale");
		// The server keeps requests from earlier tests, so the counts taken here make the later
		// checks relative.
		int asked = server.kept("/QRSearch/priceclient").size();
		int renewed = server.kept("/QRSearch/reto").size();

		BarcodeInfo info = provider.getBarCodeInfo("6920202888883", "EAN-13", "1", null);

		assertEquals("农夫山泉天然水", info.getCommodityName());
		assertEquals(renewed + 1, server.kept("/QRSearch/reto").size());
		List<Map<String, String>> lookups = server.kept("/QRSearch/priceclient");
		assertEquals(asked + 2, lookups.size());
		// Index asked is the first request of this lookup, and asked + 1 is the retry.
		assertEquals("stale", lookups.get(asked).get("token"));
		assertNotEquals("stale", WccConfigure.getToken(context));
		assertEquals(WccConfigure.getToken(context), lookups.get(asked + 1).get("token"));
	}
}
