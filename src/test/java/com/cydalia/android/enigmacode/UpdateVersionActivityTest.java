/*
 * Runs UpdateVersionActivity against the stub server's version record. setUp starts the server,
 * builds the activity and waits for the status line to announce a new version and the description
 * to show the release notes; both tests then press UpdateNow. With nothing downloaded, the press
 * hands the apk url to DownLoadManageActivity; with the apk already in the update directory and
 * its version recorded, the press offers installation through a dialog instead.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cydalia.TestHost;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.FileManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionActivityTest {
	/**
	 * The activity under test, rebuilt by setUp for every test.
	 */
	private UpdateVersionActivity a;

	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
		a = Robolectric.buildActivity(UpdateVersionActivity.class).setup().get();
		final TextView status = (TextView) a.findViewById(R.id.UpdateVersionStatus);
		// The status is filled in only after the server answers, so it is polled for up to 10 s.
		TestHost.until(() -> status.getText().toString().startsWith(a.getString(R.string.HasNewVersion)), 10000);
		assertTrue(((TextView) a.findViewById(R.id.Description)).getText().toString().contains("扫码更快"));
	}

	@Test
	public void updateNowHandsTheApkToTheDownloadManager() {
		a.findViewById(R.id.UpdateNow).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(DownLoadManageActivity.class.getName(), intent.getComponent().getClassName());
		// The joburl is the apk url taken from the server's version record.
		assertEquals("http://android.service.example/files/wccqr_2.2.0.apk", intent.getStringExtra("joburl"));
	}

	@Test
	public void downloadedApkWithMatchingMd5OffersInstall() throws Exception {
		File apk = new File(FileManager.getUpdateDir() + "/" + FileManager.getUpdateFile());
		apk.getParentFile().mkdirs();
		// Copies the very file the stub server serves, so the checksum the activity compares
		// agrees with the server's.
		Files.copy(Paths.get("stubs/server/data/files/wccqr_2.2.0.apk"), apk.toPath());
		// Records 2.2.0 as the version of the downloaded file, matching the version on offer.
		WccConfigure.setUpdateFileVersionId(a, "2.2.0");
		a.findViewById(R.id.UpdateNow).performClick();
		TestHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted, so the install intent has been started before
		// it is read.
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// Both sides go through File.getPath so the uri's path and the file path compare in the
		// same form.
		assertEquals(apk.getPath(), new File(intent.getData().getPath()).getPath());
	}
}
