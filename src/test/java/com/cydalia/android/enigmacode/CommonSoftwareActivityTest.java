/*
 * Two tests of the catalogue screen. The first runs against the shared stub server: it opens the
 * second tab, taps its second row, confirms the dialog and checks the download intent and the
 * newest report. The second points the proxy at a server of its own, answering with an item that
 * lacks a name and a title. It then checks that a row reused from another item keeps none of that
 * item's texts.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalia.TestHost;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.WccReport;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The catalogue shows the stub server's two lists as tabs; a row's dialog starts the download
 * manager with the item's URL and reports the row's own id.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSoftwareActivityTest {

	@Test
	public void secondTabRowDownloadsItsUrl() throws Exception {
		TestHost.startServer();
		final CommonSoftwareActivity activity = Robolectric.buildActivity(CommonSoftwareActivity.class).setup().get();
		final TextView first = (TextView) activity.findViewById(R.id.tv_commonsoftware_hot);
		// The lists load on a background thread, so the looper is run until the first tab's label
		// has arrived, for at most ten seconds.
		TestHost.until(() -> "常用工具".equals(first.getText().toString()), 10000);
		assertEquals("生活服务", ((TextView) activity.findViewById(R.id.tv_commonsoftware_download)).getText().toString());

		// Switches to the second list's tab.
		activity.findViewById(R.id.lL_btn_zjbb).performClick();
		ListView second = (ListView) activity.findViewById(R.id.list_commonsoftware_download);
		assertEquals(2, second.getAdapter().getCount());
		// Position 1 is the second row; a null view is passed, so the click is handled from the
		// position and id alone.
		second.performItemClick(null, 1, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("城市天气一目了然", ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click, so the activity start is recorded before it is
		// read.
		ShadowLooper.idleMainLooper();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownLoadManageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://android.service.example/files/com.example.weather.apk", started.getStringExtra("joburl"));
		assertEquals("天气.apk", started.getStringExtra("filename"));
		List<WccReport> reports = DataBaseHelper.getInstance(activity).getReportList();
		// The report made by this click is taken to be the last one in the list.
		assertEquals("com.example.weather", reports.get(reports.size() - 1).dobj);
	}

	@Test
	public void aRowReusedForAnItemWithoutNameOrTitleKeepsNoneOfTheLastItemsTexts() throws Exception {
		TestHost.startServer();
		// the service's reply, made here: the second item of the first list has no name and no title
		byte[] reply = ("{\"errno\":\"0\",\"list\":[{\"scname\":\"常用工具\",\"items\":[{\"id\":\"a\",\"name\":\"手电筒\","
				+ "\"title\":\"亮光手电筒\"},{\"id\":\"b\"}]},{\"scname\":\"生活服务\",\"items\":[]}]}").getBytes(StandardCharsets.UTF_8);
		HttpServer own = TestHost.answering(reply);
		// The stub port is saved and restored in finally. startServer will not set it again,
		// because the server already exists, so without this, later tests in the sandbox would
		// lose the stub server.
		String stubPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(own.getAddress().getPort()));
		try {
			CommonSoftwareActivity activity = Robolectric.buildActivity(CommonSoftwareActivity.class).setup().get();
			final ListView first = (ListView) activity.findViewById(R.id.list_commonsoftware_hot);
			TestHost.until(() -> first.getAdapter() != null && first.getAdapter().getCount() == 2, 10000);
			// Row 0's view is passed as the convert view for item 1, as when the ListView recycles
			// it. The adapter must clear both texts for an item that lacks them, or row 0's name
			// and title would remain.
			View row = first.getAdapter().getView(1, first.getAdapter().getView(0, null, first), first);
			assertEquals("", ((TextView) row.findViewById(R.id.tv_commonsoftware_item_name)).getText().toString());
			assertEquals("", ((TextView) row.findViewById(R.id.tv_commonsoftware_item_description)).getText().toString());
		} finally {
			System.setProperty("http.proxyPort", stubPort);
			own.stop(0);
		}
	}
}
