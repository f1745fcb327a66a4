package com.cydalia.android.enigmacode.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.cydalia.android.enigmacode.ContactCardActivity;
import com.cydalia.android.enigmacode.GeoMapActivity;
import com.cydalia.android.enigmacode.R;
import com.cydalia.android.enigmacode.TypeEditActivity;
import com.cydalia.datacenter.CommonFieldInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeCodeFragmentTest {

	@Test
	public void eachTileOpensItsEditor() {
		// Shown the way the main screen shows its tab: instantiated by name into a container.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout container = new FrameLayout(host);
		container.setId(R.id.code_grid + 1);
		host.setContentView(container);
		host.getSupportFragmentManager().beginTransaction()
				.add(container.getId(), Fragment.instantiate(host, MakeCodeFragment.class.getName())).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		GridView grid = (GridView) host.findViewById(R.id.code_grid);
		assertEquals(9, grid.getAdapter().getCount());

		int[] types = { 19, 5, 0, 0, 33, 2, 37, 3 };
		for (int i = 0; i < 9; i++) {
			grid.performItemClick(null, i, 0);
			Intent intent = shadowOf(host).getNextStartedActivity();
			String cls = intent.getComponent().getClassName();
			if (i == 2 || i == 3) {
				assertEquals(ContactCardActivity.class.getName(), cls);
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
