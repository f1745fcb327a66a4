/*
 * Runs DownLoadManageActivity against a DownloadService that the test creates and binds through
 * the application shadow. Each job is an intent giving a name, URL, target dir, file name,
 * optional md5 and whether to start at once. Files come from TestHost's stub server or from local
 * servers: one HttpServer that ignores Range, and ServerSockets that accept a connection and never
 * reply, which keeps jobs running. The screens show foldable lists driven through their adapters
 * and the latest AlertDialog. Tests that leave jobs running cancel their timers before ending.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cydalia.TestHost;
import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.download.DownloadJobInfo;
import com.cydalia.download.IDownload;
import com.cydalia.util.FileManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs handed to the download manager run in DownloadService against the stub server's files.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManageActivityTest {
	/**
	 * Served from stubs/server/data/files/com.example.weather.apk; served() reads that same file
	 * to compare downloaded bytes against it.
	 */
	static final String WEATHER = "http://android.service.example/files/com.example.weather.apk";
	/**
	 * Set by start(); tests reach its job list through onBind(...) cast to IDownload.
	 */
	DownloadService service;

	@Before
	public void setUp() throws Exception {
		// Storage is marked mounted before mkDirs creates the app's directories, which every test
		// writes into.
		TestHost.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.mkDirs();
	}

	/** Opens the manager as the app does; the host binds DownloadService in the app's process. */
	DownLoadManageActivity open(Intent intent) {
		return start(intent).get();
	}

	ActivityController<DownLoadManageActivity> start(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// A fresh service is created on each start, and its binder is registered for the
		// component, so the activity's bindService connects to this instance. onBind is called
		// here only to obtain that binder.
		service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(intent));
		// setClass leaves the caller's extras in place, so the same intent serves as both the job
		// description and the launch intent.
		intent.setClass(app, DownLoadManageActivity.class);
		return Robolectric.buildActivity(DownLoadManageActivity.class, intent).setup();
	}

	/**
	 * Tests pass a null md5 for ordinary files and a 32-hex-digit value only where a mismatch is
	 * wanted. With now false, the job is added paused.
	 */
	static Intent job(String name, String url, String dir, String file, String md5, boolean now) {
		return new Intent().putExtra("jobname", name).putExtra("joburl", url).putExtra("rootdir", dir)
				.putExtra("filename", file).putExtra("md5", md5).putExtra("immediate", now);
	}

	/** The rows of a screen's foldable bars; in the manager 0 unfinished, 1 finished groups. */
	static ListView bar(Activity activity, int which) {
		// The bar is child which of downloadjoblist_layout, and its foldablelist view is the
		// ListView. The file screen reuses the same layout id, and there child 0 is the
		// not-installed group.
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.downloadjoblist_layout);
		return (ListView) layout.getChildAt(which).findViewById(R.id.foldablelist);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The path is relative to the working directory, so tests must run from the project root.
	 */
	static byte[] served(String name) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/server/data/files", name));
	}

	@Test
	public void finishedApkInstallsFromTheFileManager() throws Exception {
		final DownLoadManageActivity activity = open(job("天气", WEATHER, FileManager.getExDownLoadPath(), "weather.apk", null, true));
		final ListView done = bar(activity, 1);
		// The finished list shows one category row per file type; row 0 is the application
		// category, and it reads (1) once the apk is done.
		TestHost.until(() -> "应用程序(1)".equals(text(done.getAdapter().getView(0, null, done), R.id.field_value)), 10000);
		assertEquals(0, bar(activity, 0).getAdapter().getCount());
		assertArrayEquals(served("com.example.weather.apk"), Files.readAllBytes(Paths.get(FileManager.getExDownLoadPath(), "weather.apk")));
		// Notification id 0 is expected to carry the finish text built from the job name.
		Notification finished = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("天气下载完成", finished.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// the host's package manager reads the archive as Android would (the stub serves a stand-in)
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.example.weather";
		archive.versionName = "1.0";
		archive.applicationInfo = new ApplicationInfo();
		archive.applicationInfo.packageName = archive.packageName;
		archive.applicationInfo.nonLocalizedLabel = "天气";
		// Registers package info for exactly the path the manager will parse. The download path is
		// concatenated without a separator, so it is expected to end in '/'.
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(FileManager.getExDownLoadPath() + "weather.apk", archive);
		// Clicking position 0, the application category, opens the file screen for that category.
		done.performItemClick(null, 0, 0);
		Activity files = TestHost.startNextActivity(activity);
		final ListView notInstalled = bar(files, 0);
		TestHost.until(() -> notInstalled.getAdapter().getCount() == 1, 10000);
		LinearLayout bars = (LinearLayout) files.findViewById(R.id.downloadjoblist_layout);
		assertEquals("未安装", ((TextView) bars.getChildAt(0).findViewById(R.id.listfoldable_title)).getText().toString());
		notInstalled.performItemClick(null, 0, 0);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 0 of the row menu installs; choosing it must start an ACTION_VIEW with the apk MIME
		// type and the downloaded file.
		assertEquals("安装", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		Intent install = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/weather.apk"));
	}

	@Test
	public void finishedSongPlaysSharesAndIsDeleted() throws Exception {
		// A finished job is written to the database directly, with its file already on disk, so
		// the manager lists it without downloading anything.
		File song = new File(FileManager.getExDownLoadPath(), "song.mp3");
		Files.write(song.toPath(), new byte[] {1, 2, 3});
		DownloadJobInfo job = new DownloadJobInfo("歌", FileManager.getExDownLoadPath(), "http://android.service.example/files/song.mp3", "song.mp3", null);
		job.setStatus(DownloadJobInfo.JobStatus.Finish);
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).putJob(job);
		DownLoadManageActivity activity = open(new Intent());
		final ListView done = bar(activity, 1);
		// Media files form the second category, so the test reads row 1.
		TestHost.until(() -> "多媒体(1)".equals(text(done.getAdapter().getView(1, null, done), R.id.field_value)), 10000);
		done.performItemClick(null, 1, 1);
		Activity files = TestHost.startNextActivity(activity);
		final ListView list = bar(files, 0);
		TestHost.until(() -> list.getAdapter().getCount() == 1, 10000);

		list.performItemClick(null, 0, 0);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("浏览/播放", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		// The started intent is a chooser, and the real play intent sits in its EXTRA_INTENT.
		Intent play = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("audio/*", play.getType());
		assertEquals(song.getPath(), play.getData().getPath());

		// on a device where nothing takes the share, both attempts fail and the user is told
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list.performItemClick(null, 0, 0);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("启动分享失败", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		list.performItemClick(null, 0, 0);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		// Item 2 removes both the file on disk and its list entry.
		assertFalse(song.exists());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void stoppedJobResumesWithRange() throws Exception {
		byte[] apk = served("com.example.weather.apk");
		File part = new File(FileManager.getExDownLoadPath(), "weather.apk");
		// A 600-byte prefix of the real apk already sits where the job will write, so the job
		// should continue from byte 600.
		Files.write(part.toPath(), Arrays.copyOf(apk, 600));
		DownLoadManageActivity activity = open(job("天气", WEATHER, FileManager.getExDownLoadPath(), "weather.apk", null, false));

		ListView undone = bar(activity, 0);
		View row = undone.getAdapter().getView(0, null, undone);
		assertEquals("天气", text(row, R.id.downloadjob_name));
		assertEquals("已暂停", text(row, R.id.downloadjob_status));
		// The row shows the 600 bytes already present over a total of 0, before the paused job is
		// started.
		assertEquals("600/0", text(row, R.id.downloadjob_size));

		undone.performItemClick(null, 0, 0);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("开始下载", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		final ListView done = bar(activity, 1);
		TestHost.until(() -> "应用程序(1)".equals(text(done.getAdapter().getView(0, null, done), R.id.field_value)), 10000);
		// Equality with the served apk shows the resumed request added only the missing bytes;
		// writing the prefix twice would make the file longer.
		assertArrayEquals(apk, Files.readAllBytes(part.toPath()));
	}

	@Test
	public void resumeFromAServerThatIgnoresRangeSavesTheFileOnce() throws Exception {
		byte[] apk = served("com.example.weather.apk");
		// a server that ignores Range and sends the whole file
		HttpServer whole = TestHost.answering(apk);
		try {
			File part = new File(FileManager.getExDownLoadPath(), "weather.apk");
			Files.write(part.toPath(), Arrays.copyOf(apk, 600));
			DownLoadManageActivity activity = open(job("天气", "http://localhost:" + whole.getAddress().getPort() + "/weather.apk",
					FileManager.getExDownLoadPath(), "weather.apk", null, true));
			final ListView done = bar(activity, 1);
			TestHost.until(() -> "应用程序(1)".equals(text(done.getAdapter().getView(0, null, done), R.id.field_value)), 10000);
			// Appending a full-body reply to the 600-byte part would leave the file 600 bytes too
			// long, so equality shows the file was written once from the start.
			assertArrayEquals(apk, Files.readAllBytes(part.toPath()));
		} finally {
			whole.stop(0);
		}
	}

	@Test
	public void updatePackageWithWrongMd5IsRemoved() throws Exception {
		// This md5 cannot match the served apk, so after downloading, the job is expected to show
		// a verification error and delete the update file.
		DownLoadManageActivity activity = open(job("我查查二维码V2.2.0", "http://android.service.example/files/wccqr_2.2.0.apk",
				FileManager.getUpdateDir(), FileManager.getUpdateFile(), "0123456789abcdef0123456789abcdef", true));
		final ListView undone = bar(activity, 0);
		TestHost.until(() -> "软件包校验错误".equals(text(undone.getAdapter().getView(0, null, undone), R.id.downloadjob_status)), 10000);
		assertFalse(new File(FileManager.getUpdateDir(), FileManager.getUpdateFile()).exists());

		undone.performItemClick(null, 0, 0);
		// Item 1 of the failed job's menu removes the job from the list.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(0, undone.getAdapter().getCount());
	}

	@Test
	public void quitLeavesRunningJobsInTheBackground() throws Exception {
		// a server that takes the connection and never answers keeps the job running
		DownloadJobInfo running;
		final ShadowNotificationManager notifications;
		// Port 0 picks any free port. The socket accepts connections into its backlog but never
		// replies, so the job stays running for as long as the try block lasts.
		try (ServerSocket silent = new ServerSocket(0)) {
			DownLoadManageActivity activity = open(job("慢", "http://localhost:" + silent.getLocalPort() + "/slow.apk",
					FileManager.getExDownLoadPath(), "slow.apk", null, true));
			// The job object is kept so its timers can be cancelled after the socket closes.
			running = ((IDownload) service.onBind(null)).getJobs().get(0);
			notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("停止所有下载", shadowOf(quit).getTitle().toString());
			// The negative button closes the screen but keeps jobs running; the ongoing flag on
			// notification 0 shows the service kept its notification.
			quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue((notifications.getNotification(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
			assertTrue(activity.isFinishing());
		}
		// without its server the job fails, and the service takes the notification down
		TestHost.until(() -> notifications.getNotification(0) == null, 10000);
		// Stops the job's timers so they do not keep firing after the test ends.
		running.cancelTimers();
	}

	@Test
	public void deletedQueuedJobDoesNotStartWhenASlotFrees() throws Exception {
		// three jobs on a server that never answers fill the slots, so the fourth waits
		try (ServerSocket silent = new ServerSocket(0)) {
			String slow = "http://localhost:" + silent.getLocalPort() + "/";
			// Only the first job goes through open; the other three are added with InitJobs on the
			// same activity, so all four share one service.
			DownLoadManageActivity activity = open(job("慢1", slow + "1.apk", FileManager.getExDownLoadPath(), "1.apk", null, true));
			activity.InitJobs(job("慢2", slow + "2.apk", FileManager.getExDownLoadPath(), "2.apk", null, true));
			activity.InitJobs(job("慢3", slow + "3.apk", FileManager.getExDownLoadPath(), "3.apk", null, true));
			activity.InitJobs(job("天气", WEATHER, FileManager.getExDownLoadPath(), "weather.apk", null, true));
			List<DownloadJobInfo> jobs = ((IDownload) service.onBind(null)).getJobs();
			// The fourth job, at index 3, is the one left waiting because the three silent jobs
			// hold the slots.
			DownloadJobInfo queued = jobs.get(3);
			ListView undone = bar(activity, 0);
			assertEquals("正在等待下载", text(undone.getAdapter().getView(3, null, undone), R.id.downloadjob_status));

			// Item 1 deletes the waiting job. Stopping job 0 then frees a slot, and the deleted
			// job must not be picked to fill it.
			undone.performItemClick(null, 3, 3);
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
			undone.performItemClick(null, 0, 0);
			AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("停止下载", menu.getListView().getAdapter().getItem(0).toString());
			shadowOf(menu).clickOnItem(0);
			assertFalse(queued.isDownloadRunning());
			// Every job, including the deleted one, gets its timers cancelled, because the silent
			// server leaves them pending.
			for (DownloadJobInfo running : jobs) {
				running.cancelTimers();
			}
		}
	}

	@Test
	public void recreatedOrDestroyedManagerReleasesItsBinding() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<DownLoadManageActivity> manager = start(new Intent());
		// After recreate exactly one connection must remain, so the old instance has to unbind
		// while the new one binds.
		manager.recreate();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		manager.destroy();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	/**
	 * Sends a down, one move at the midpoint and an up within 20 ms at y=40. The 230-pixel
	 * leftward move from 250 to 20 advances the flipper, and the reverse goes back.
	 */
	static void fling(View view, long t, float fromX, float toX) {
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 40, 0));
	}

	@Test
	public void bannerShowsTheDownloadAdsFlingsOpensAndCloses() throws Exception {
		DownLoadManageActivity activity = open(new Intent());
		// Starts the service that the manager requested, so the ads can load and fill the banner.
		TestHost.startNextService();
		final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.banner_flipper);
		// Two children mean both ads of slot 3 have loaded.
		TestHost.until(() -> flipper.getChildCount() == 2, 10000);
		assertEquals(View.VISIBLE, flipper.getVisibility());

		long t = SystemClock.uptimeMillis();
		fling(flipper, t, 250, 20);
		assertEquals(1, flipper.getDisplayedChild());
		fling(flipper, t + 50, 20, 250);
		assertEquals(0, flipper.getDisplayedChild());

		// the first ad (urltype 2) asks before its page opens
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 100, 40, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 40, 0));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://www.vendor-site.example/apps", shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));

		// Child 1 of the shown page is the close control; closing hides the banner, after which
		// isShowAdvert for slot 3 returns false.
		ViewGroup page = (ViewGroup) flipper.getChildAt(0);
		page.getChildAt(1).performClick();
		assertEquals(View.GONE, flipper.getVisibility());
		assertFalse(AdvertisementManager.isShowAdvert(activity, 3));
	}

	@Test
	public void bannerTapOpensThePagesOwnAdWhenAnEarlierAdHasNoImage() throws Exception {
		DownLoadManageActivity activity = open(new Intent());
		TestHost.startNextService();
		final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.banner_flipper);
		TestHost.until(() -> flipper.getChildCount() == 2, 10000);
		// the first ad's image is not in memory, so the banner is filled with the second ad alone
		AdvertisementManager.getInstance(activity).getAdverts(3).getItem(0).tmpRelease();
		activity.mBanner.setAdverts(3);
		assertEquals(1, flipper.getChildCount());

		long t = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 40, 0));
		// The tap must open the URL of the ad that is actually shown, not that of the first ad in
		// the manager's list, so the banner has to map pages to their own ads.
		assertEquals("http://www.barcode-compare.example/tips", shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));
	}
}
