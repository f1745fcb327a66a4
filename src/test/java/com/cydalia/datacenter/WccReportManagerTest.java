/*
 * Queues fifty reports through WccReportManager after globalInit and waits up to 10000 ms for the
 * report table to empty. It then checks that the stub server received at least fifty items across
 * its clientreport batches. itemsSent adds up the length of each kept request's items JSON array.
 */
package com.cydalia.datacenter;

import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cydalia.TestHost;
import com.cydalia.WccApplication;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WccReportManagerTest {

	@Test
	public void fiftyQueuedReportsAreSentAndTheSentBatchIsRemoved() throws Exception {
		StubServer server = TestHost.startServer();
		WccApplication app = (WccApplication) RuntimeEnvironment.getApplication();
		app.globalInit();
		int sent = itemsSent(server);
		WccReportManager reports = WccReportManager.getInstance(app);
		for (int i = 0; i < 50; i++) {
			reports.addReport("QR_Test", String.valueOf(i), "0,0");
			Thread.sleep(2); // a report's id is its creation millisecond
		}
		DataBaseHelper db = DataBaseHelper.getInstance(app);
		TestHost.until(() -> db.getReportCount() == 0, 10000);
		// The count taken before queuing is subtracted, so batches kept from earlier tests do not
		// count.
		assertTrue(itemsSent(server) - sent >= 50);
	}

	private static int itemsSent(StubServer server) throws Exception {
		int count = 0;
		for (Map<String, String> batch : server.kept("/api/clientreport")) {
			count += new JSONArray(batch.get("items")).length();
		}
		return count;
	}
}
