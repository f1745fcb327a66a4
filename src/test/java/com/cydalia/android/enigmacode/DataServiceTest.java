package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.content.Intent;

import com.cydalia.TestHost;
import com.cydalia.WccApplication;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.VersionInfo;
import com.cydalia.datacenter.WccReportManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void theLoadedConfigFillsTheVersionStartsTheReportTimerAndANewerVersionOpensTheUpdateScreen() throws Exception {
		StubServer server = TestHost.startServer();
		((WccApplication) app).globalInit();
		int batches = server.kept("/api/clientreport").size();
		WccReportManager.getInstance(app).addReport("QR_Access", "Index", "0,0");

		Robolectric.buildService(DataService.class).create();
		TestHost.until(() -> {
			VersionInfo info = DataProvider.getInstance(app).getVersionInfo();
			return info != null && info.isChecked();
		}, 10000);
		assertEquals("2.2.0", DataProvider.getInstance(app).getVersionInfo().getVersionID());
		TestHost.until(() -> server.kept("/api/clientreport").size() > batches, 10000);

		EnigmaMainActivity main = Robolectric.buildActivity(EnigmaMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateVersionActivity.class.getName(), next.getComponent().getClassName());
	}
}
