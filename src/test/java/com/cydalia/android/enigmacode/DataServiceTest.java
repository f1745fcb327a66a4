/*
 * Checks DataService's config load against TestHost's stub server, and how EnigmaMainActivity
 * reacts to the VersionInfo that load produces. The tests share the DataProvider and
 * WccReportManager singletons with the app. The first test therefore keeps a fixed order:
 * globalInit, then a queued report, then the service, then the main screen.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;

import com.cydalia.TestHost;
import com.cydalia.WccApplication;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.VersionInfo;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.FileManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void theLoadedConfigFillsTheVersionStartsTheReportTimerAndANewerVersionOpensTheUpdateScreen() throws Exception {
		StubServer server = TestHost.startServer();
		((WccApplication) app).globalInit();
		// Counts the report batches the server already kept after globalInit, so the later wait
		// passes only once the service sends a new batch that includes the report queued next.
		int batches = server.kept("/api/clientreport").size();
		WccReportManager.getInstance(app).addReport("QR_Access", "Index", "0,0");

		Robolectric.buildService(DataService.class).create();
		// The service loads the config asynchronously; polling for a checked VersionInfo avoids
		// reading one that is only partly filled.
		TestHost.until(() -> {
			VersionInfo info = DataProvider.getInstance(app).getVersionInfo();
			return info != null && info.isChecked();
		}, 10000);
		assertEquals("2.2.0", DataProvider.getInstance(app).getVersionInfo().getVersionID());
		TestHost.until(() -> server.kept("/api/clientreport").size() > batches, 10000);

		EnigmaMainActivity main = Robolectric.buildActivity(EnigmaMainActivity.class).setup().get();
		// Runs the posted main-thread work, during which the version check is expected to start
		// the update screen.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateVersionActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aBugFixVersionToastsAndAnUnchangedOneRemovesTheStaleUpdateFile() throws Exception {
		TestHost.startServer();
		DataProvider.getInstance(app).LoadConfig();
		VersionInfo info = DataProvider.getInstance(app).getVersionInfo();
		// Overwrites the loaded versionID in place. With 2.1.1 the main screen is expected to show
		// a toast only; with 2.1.0 it is expected to delete a leftover update package and start
		// nothing.
		info.setVersionID("2.1.1");
		Robolectric.buildActivity(EnigmaMainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("bug补丁包"));

		// Creates an empty file, and its directories, at the update package path so that its
		// removal can be observed.
		File stale = new File(FileManager.getUpdateDir() + "/" + FileManager.getUpdateFile());
		stale.getParentFile().mkdirs();
		stale.createNewFile();
		info.setVersionID("2.1.0");
		EnigmaMainActivity main = Robolectric.buildActivity(EnigmaMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertFalse(stale.exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
