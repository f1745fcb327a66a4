/*
 * Drives StartupActivity through its two launch modes: a first start that shows the three-page
 * help gallery, and later starts that go straight to a splash image, which may be a festival image
 * fetched from the stub server. Each test builds a fresh activity and then, through
 * mainAfterSplash, waits for the startup screen to finish and checks that EnigmaMainActivity came
 * next. The default shared preferences carry state between starts: the "Gallery" flag decides
 * which mode a start takes.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.cydalia.TestHost;
import com.cydalia.android.enigmacode.fragment.ScanFragment;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.FileManager;
import com.cydalia.util.HelpGallery;
import com.cydalia.util.WccBottomBar;
import com.cydalia.util.WccImageView;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
	/**
	 * Robolectric's application and its default preferences, read by the tests to set up and check
	 * the "Gallery" flag.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void firstStartShowsTheHelpPagesOnceAndTheThirdOpensTheScanTab() throws Exception {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		HelpGallery gallery = startup.findViewById(R.id.gallery_help);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(3, gallery.getAdapter().getCount());
		// The flag reads false right after setup even though the default passed is true, so
		// showing the gallery must itself write it; the next start then skips the help pages.
		assertFalse(prefs.getBoolean("Gallery", true));

		// Position 2 is the third and last page; clicking it leaves the help and goes on to the
		// splash and the main screen.
		gallery.performItemClick(null, 2, 2);
		EnigmaMainActivity main = (EnigmaMainActivity) mainAfterSplash(startup);
		WccBottomBar bar = main.findViewById(R.id.main_bottombar);
		// Tabs are tagged with their fragment's class name, so this checks the main screen opened
		// on the scan tab.
		assertEquals(ScanFragment.class.getName(), bar.getCurTabTag());
		assertTrue(bar.getCurTabView().isSelected());
	}

	@Test
	public void backOnTheHelpPagesGoesOnToTheSplash() {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// Back while the gallery shows hides it and reveals the splash view without finishing the
		// activity.
		startup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, startup.findViewById(R.id.gallery_help).getVisibility());
		assertEquals(View.VISIBLE, startup.findViewById(R.id.startup).getVisibility());
		assertFalse(startup.isFinishing());
	}

	@Test
	public void laterStartsShowADownloadedFestivalImageAndRemoveItOnceItHasEnded() throws Exception {
		// Marks the help as already seen, so this start goes straight to the splash.
		prefs.edit().putBoolean("Gallery", false).commit();
		TestHost.startServer();
		DataProvider.getInstance(app).LoadConfig();
		String url = WccConfigure.getFestivalFlashImgUrl(app);
		// The local copy is named by the last path segment of the image url, e.g. a url ending in
		// "/fest.png" gives the root directory plus "fest.png".
		File image = new File(FileManager.getRootIn() + url.substring(url.lastIndexOf('/') + 1));
		// The download runs in the background after LoadConfig, so this polls for up to 10 s until
		// the bitmap is loaded.
		TestHost.until(() -> DataProvider.getInstance(app).getFestivalFlashInfo().getBitmap() != null, 10000);
		assertTrue(image.exists());
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		WccImageView splash = startup.findViewById(R.id.startup);
		mainAfterSplash(startup);
		// With a festival image on disk the splash is not the built-in startup2 drawable.
		assertNotEquals(R.drawable.startup2, shadowOf(splash.getDrawable()).getCreatedFromResId());

		// Rewrites the festival dates to a range long past, so the next start treats the festival
		// as ended.
		WccConfigure.setFestivalFlashInfo(app, "2000-01-01", "2000-01-02", url);
		startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		assertFalse(image.exists());
		// The concatenation equals "" only when start day, end day and url have all been cleared
		// to empty strings.
		assertEquals("", WccConfigure.getFestivalFlashStartday(app) + WccConfigure.getFestivalFlashEndDay(app)
				+ WccConfigure.getFestivalFlashImgUrl(app));
		splash = startup.findViewById(R.id.startup);
		mainAfterSplash(startup);
		// Once the festival is removed the splash falls back to startup2.
		assertEquals(R.drawable.startup2, shadowOf(splash.getDrawable()).getCreatedFromResId());
	}

	/** Waits out the splash; the main screen must be started and the startup screen finished. */
	private Activity mainAfterSplash(StartupActivity startup) throws Exception {
		// Polls for up to 5 s until the startup screen finishes itself, then takes the activity it
		// started; the instanceof check fails the test if any other screen followed.
		TestHost.until(startup::isFinishing, 5000);
		Activity main = TestHost.startNextActivity(startup);
		assertTrue(main instanceof EnigmaMainActivity);
		return main;
	}
}
