/*
 * Opens the make-code tab of the main activity through its bottom-bar button, then clicks each of
 * the nine grid tiles and checks which editor each one starts and with which extras. Tiles 2 and 3
 * both open ContactCardActivity and differ only in the isContact extra. Tile 8 opens
 * GeoMapActivity. Every other tile opens TypeEditActivity with a CommonFieldInfo whose field type
 * must match the expected table.
 */
package com.cydalia.android.enigmacode.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.cydalia.android.enigmacode.ContactCardActivity;
import com.cydalia.android.enigmacode.EnigmaMainActivity;
import com.cydalia.android.enigmacode.GeoMapActivity;
import com.cydalia.android.enigmacode.R;
import com.cydalia.android.enigmacode.TypeEditActivity;
import com.cydalia.datacenter.CommonFieldInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MakeCodeFragmentTest {

	@Test
	public void eachTileOpensItsEditor() {
		EnigmaMainActivity main = Robolectric.buildActivity(EnigmaMainActivity.class).setup().get();
		// The bottom bar's buttons are found by tag, and the tag is the fragment's class name.
		main.findViewById(R.id.main_bottombar).findViewWithTag(MakeCodeFragment.class.getName()).performClick();
		// The tab switch is posted to the main looper; idling it first makes the grid exist before
		// it is looked up.
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) main.findViewById(R.id.code_grid);
		assertEquals(9, grid.getAdapter().getCount());

		// Indexed by tile position. Slots 2 and 3 are never read because those tiles take the
		// contact branch, and tile 8 reads no slot, so eight entries serve nine tiles.
		int[] types = { 19, 5, 0, 0, 33, 2, 37, 3 };
		for (int i = 0; i < 9; i++) {
			grid.performItemClick(null, i, 0);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent its own tile started.
			Intent intent = shadowOf(main).getNextStartedActivity();
			String cls = intent.getComponent().getClassName();
			if (i == 2 || i == 3) {
				assertEquals(ContactCardActivity.class.getName(), cls);
				// Only tile 2 must carry isContact true; the false default also covers tile 3 when
				// it sends no extra.
				assertEquals(i == 2, intent.getBooleanExtra("isContact", false));
			} else if (i == 8) {
				assertEquals(GeoMapActivity.class.getName(), cls);
			} else {
				assertEquals(TypeEditActivity.class.getName(), cls);
				assertEquals(types[i], ((CommonFieldInfo) intent.getParcelableExtra("Field")).getFieldType());
			}
		}
	}
}
