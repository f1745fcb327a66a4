/*
 * Both tests build the activity with a "webview_url" extra and then drive it through its
 * ShadowWebView, calling the web view client, chrome client and download listener the activity
 * installed directly instead of loading real pages. Activities the screen starts are read back in
 * order from its shadow.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;


/**
 * An http page loads in the app with its progress; tel: links open the dialer, Back walks the
 * page history, and a page download goes through the "软件下载" dialog to the download manager.
 */
@RunWith(RobolectricTestRunner.class)
public class WccWebViewTest {

	@Test
	public void pageLinksAndDownload() {
		Intent intent = new Intent().putExtra("webview_url", "http://www.vendor-site.example/page");
		WccWebView activity = Robolectric.buildActivity(WccWebView.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		// The url extra is loaded unchanged.
		assertEquals("http://www.vendor-site.example/page", shadow.getLastLoadedUrl());
		// Progress reported to the chrome client goes straight to the progress bar: 40 in gives 40
		// shown.
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, ((ProgressBar) activity.findViewById(R.id.ProgressBar)).getProgress());

		// A true return keeps the WebView from loading the tel: url; the activity starts a dial
		// intent for it instead.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		// Pretends the page has history, so Back goes back once in the page instead of closing the
		// screen.
		shadow.setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		String apk = "http://android.service.example/files/com.example.weather.apk";
		// Arguments are url, empty user agent, content disposition, mime type and a length of 1455
		// bytes.
		shadow.getDownloadListener().onDownloadStart(apk, "", "attachment; filename=weather.apk", "application/vnd.android.package-archive", 1455);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("软件下载", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted before the started download intent is read.
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownLoadManageActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(apk, download.getStringExtra("joburl"));
		// The download manager gets the url and is told to begin at once through "immediate".
		assertTrue(download.getBooleanExtra("immediate", false));
	}

	@Test
	public void smsLinkOnATabletWithoutMessagingStaysOnThePage() {
		WccWebView activity = Robolectric.buildActivity(WccWebView.class, new Intent().putExtra("webview_url", "http://www.vendor-site.example/page")).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		// no app here handles sms: or the messaging screen
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, a start that nothing resolves throws; the true result and the
		// unfinished activity show the screen copes with that and stays on the page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:10086?body=hi"));
		assertFalse(activity.isFinishing());
	}
}
