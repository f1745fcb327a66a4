/*
 * Builds a small folder on Robolectric's external storage and starts FileBrowser on it by intent,
 * passing the folder as DirPath plus a type or save-mode extras. Both tests call folder(), which
 * repeats harmlessly if the entries already exist. They inspect the list through its adapter
 * rather than drawn rows. The outcome is read back with shadowOf(activity): the result code and
 * the path of the result intent's data Uri.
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
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;

/**
 * FileBrowser is started by intent: it lists a folder (images only for image/*), filters by the
 * typed name, goes up, asks before overwriting in save mode and returns the chosen file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

	/**
	 * Creates pics holding a subfolder, two images and one text file. mkdirs and createNewFile
	 * leave existing entries alone, so repeated calls add nothing.
	 */
	static File folder() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "pics");
		new File(dir, "sub").mkdirs();
		new File(dir, "a.jpg").createNewFile();
		new File(dir, "b.jpg").createNewFile();
		new File(dir, "notes.txt").createNewFile();
		return dir;
	}

	/**
	 * Asks the adapter to build the row view for the position, so the name is read without
	 * depending on the ListView having laid out rows.
	 */
	static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.FileName)).getText().toString();
	}

	@Test
	public void opensAnImageChosenFromTheFilteredList() throws Exception {
		File dir = folder();
		Intent intent = new Intent().setType("image/*").putExtra("DirPath", dir.getPath());
		FileBrowser activity = Robolectric.buildActivity(FileBrowser.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.browser_filelist);
		assertEquals(3, list.getAdapter().getCount());

		((TextView) activity.findViewById(R.id.edit_field_value)).setText("b");
		// Typing b narrows the list to b.jpg alone, dropping the subfolder and a.jpg as well.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("b.jpg", name(list, 0));
		// Selecting row 0 and pressing operate returns that file. The expected result code is 1,
		// which differs from RESULT_OK (-1).
		list.performItemClick(null, 0, 0);
		activity.findViewById(R.id.browser_operate).performClick();
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals(new File(dir, "b.jpg").getPath(), shadowOf(activity).getResultIntent().getData().getPath());
	}

	@Test
	public void goesUpAndAsksBeforeOverwriting() throws Exception {
		File dir = folder();
		// No type is set, so nothing is filtered. opSave and FileName put the browser in save mode
		// with a.jpg as the name to write.
		Intent intent = new Intent().putExtra("DirPath", new File(dir, "sub").getPath()).putExtra("opSave", true).putExtra("FileName", "a.jpg");
		FileBrowser activity = Robolectric.buildActivity(FileBrowser.class, intent).setup().get();
		activity.findViewById(R.id.browser_up).performClick();
		// After going up one level, the label shows the parent path and the list holds all four
		// entries, the text file included.
		assertEquals("路径:" + dir.getPath(), ((TextView) activity.findViewById(R.id.browser_path)).getText().toString());
		assertEquals(4, ((ListView) activity.findViewById(R.id.browser_filelist)).getAdapter().getCount());

		// a.jpg already exists in the parent folder, so operate asks before overwriting instead of
		// returning at once.
		activity.findViewById(R.id.browser_operate).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("文件已存在，确定替换该文件?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper is idled so anything the confirm button posted has run before the result
		// intent is read.
		ShadowLooper.idleMainLooper();
		assertEquals(new File(dir, "a.jpg").getPath(), shadowOf(activity).getResultIntent().getData().getPath());
	}
}
