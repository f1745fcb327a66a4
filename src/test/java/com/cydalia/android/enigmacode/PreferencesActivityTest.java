/*
 * Opens PreferencesActivity from the main menu's settings entry before each test. The tests check
 * that list summaries follow their values, and that clearing the cache asks first and then empties
 * both image folders. tap finds a preference's row in the list adapter and clicks it, so the click
 * handlers run as they would for a user.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cydalia.TestHost;
import com.cydalia.util.FileManager;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	private PreferencesActivity a;

	@Before
	public void setUp() throws Exception {
		a = (PreferencesActivity) TestHost.startFromMainMenu("设置");
	}

	/** Taps the preference's row as the user would. */
	private void tap(String key) {
		Preference pref = a.findPreference(key);
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Compared by identity, since the adapter's items are the Preference objects. Every
			// matching row is clicked.
			if (adapter.getItem(i) == pref) {
				list.performItemClick(null, i, adapter.getItemId(i));
			}
		}
	}

	@Test
	public void summariesFollowTheValues() {
		ListPreference flash = (ListPreference) a.findPreference("PrefFlash");
		assertEquals("手电筒", flash.getSummary());
		// The summary follows the value, so value 3 shows the automatic label.
		flash.setValue("3");
		assertEquals("自动", flash.getSummary());
		// After one tap, the summary shows the vibrate-after-scan text.
		tap("PrefVibrate");
		assertEquals("识别成功后振动", a.findPreference("PrefVibrate").getSummary());
	}

	@Test
	public void clearCacheAsksThenClearsTheImageFolders() throws Exception {
		File[] cached = { new File(FileManager.getInnerImagesPath(), "cached.png"),
				new File(FileManager.getExternalImagesPath(), "cached.png") };
		for (File file : cached) {
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
			// Back-dates each file by two days, 172,800,000 ms. The trailing L makes the
			// subtraction long.
			file.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		}
		tap("PrefClearCache");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要清除缓存吗?", shadowOf(dialog).getMessage());
		// Nothing is removed until the dialog is confirmed.
		assertTrue(cached[0].exists());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The success toast can arrive later, so the test waits up to 10 s before checking that
		// both files are gone.
		TestHost.until(() -> "清除缓存成功!".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(cached[0].exists() || cached[1].exists());
	}
}
