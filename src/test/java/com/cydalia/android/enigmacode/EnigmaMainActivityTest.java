/*
 * Exercises EnigmaMainActivity's bottom tab bar, the sliding drawer behind the title-bar button,
 * and the back-key quit dialog. Tab state is read through WccBottomBar's current tag and selected
 * view, together with the fragment placed in main_fl_layout. The drawer is tracked through
 * rL_show's leftMargin and the lL_transparent cover, and waits are used because the slide
 * animates.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydalia.TestHost;
import com.cydalia.android.enigmacode.fragment.HistoryFragment;
import com.cydalia.android.enigmacode.fragment.MakeCodeFragment;
import com.cydalia.android.enigmacode.fragment.ScanFragment;
import com.cydalia.util.WccBottomBar;

@RunWith(RobolectricTestRunner.class)
public class EnigmaMainActivityTest {

	@Test
	public void tabsShowTheirFragmentAndTheLastTabComesBackAfterRecreation() {
		ActivityController<EnigmaMainActivity> controller = Robolectric.buildActivity(EnigmaMainActivity.class).setup();
		WccBottomBar bar = controller.get().findViewById(R.id.main_bottombar);
		// The starting tab view is kept to show that selecting another tab deselects it.
		View scanTab = bar.getCurTabView();

		bar.performClick(MakeCodeFragment.class.getName());
		// Fragment changes are posted, so the main looper is idled before the content fragment is
		// read.
		ShadowLooper.idleMainLooper();
		assertTrue(content(controller.get()) instanceof MakeCodeFragment);
		assertTrue(bar.getCurTabView().isSelected());
		assertFalse(scanTab.isSelected());

		bar.performClick(HistoryFragment.class.getName());
		ShadowLooper.idleMainLooper();
		assertTrue(content(controller.get()) instanceof HistoryFragment);

		// recreate destroys and rebuilds the activity, and the new bar must still report the
		// history tab, so the selection has to survive in saved state.
		controller.recreate();
		bar = controller.get().findViewById(R.id.main_bottombar);
		assertEquals(HistoryFragment.class.getName(), bar.getCurTabTag());
		assertTrue(bar.getCurTabView().isSelected());
	}

	@Test
	public void theTitleBarButtonOpensTheDrawerAndBackOrATapClosesIt() {
		EnigmaMainActivity main = Robolectric.buildActivity(EnigmaMainActivity.class).setup().get();
		View content = main.findViewById(R.id.rL_show);
		View cover = main.findViewById(R.id.lL_transparent);

		main.findViewById(R.id.title_rightOperation).performClick();
		// An open drawer shifts the content left to a negative margin and shows the cover; the
		// wait lets the slide finish.
		TestHost.until(() -> cover.getVisibility() == View.VISIBLE, 5000);
		assertTrue(((RelativeLayout.LayoutParams) content.getLayoutParams()).leftMargin < 0);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestHost.until(() -> ((RelativeLayout.LayoutParams) content.getLayoutParams()).leftMargin == 0, 5000);
		assertEquals(View.GONE, cover.getVisibility());

		main.findViewById(R.id.title_rightOperation).performClick();
		TestHost.until(() -> cover.getVisibility() == View.VISIBLE, 5000);
		long now = SystemClock.uptimeMillis();
		cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		cover.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		TestHost.until(() -> ((RelativeLayout.LayoutParams) content.getLayoutParams()).leftMargin == 0, 5000);
		// Closing the drawer by tapping the cover must not change the tab, which is still the scan
		// tab from start-up.
		assertEquals(ScanFragment.class.getName(), ((WccBottomBar) main.findViewById(R.id.main_bottombar)).getCurTabTag());
	}

	@Test
	public void theOpenDrawerPanelFollowsTheFingerAcrossADrag() {
		EnigmaMainActivity main = Robolectric.buildActivity(EnigmaMainActivity.class).setup().get();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main.findViewById(R.id.rL_show).getLayoutParams();
		View cover = main.findViewById(R.id.lL_transparent);
		main.findViewById(R.id.title_rightOperation).performClick();
		TestHost.until(() -> cover.getVisibility() == View.VISIBLE, 5000);
		// The fully open margin is recorded so the drag can be measured against it.
		int open = params.leftMargin;

		long now = SystemClock.uptimeMillis();
		cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// After a down at x=100, moves at 120, 130 and 140 make a net 40 pixels to the right. The
		// margin must rise by exactly 40, so the panel moves one pixel for each pixel of finger
		// travel.
		for (int x = 120; x <= 140; x += 10) {
			cover.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, 10, 0));
		}
		assertEquals(open + 40, params.leftMargin);
	}

	@Test
	public void backOnTheMainScreenAsksWhetherToQuit() {
		// Back with the drawer closed must show the quit dialog and must not finish the activity
		// on its own.
		EnigmaMainActivity main = Robolectric.buildActivity(EnigmaMainActivity.class).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.quit_title), shadowOf(dialog).getTitle().toString());
		assertEquals(main.getString(R.string.quit_desc), shadowOf(dialog).getMessage().toString());
		assertEquals(main.getString(R.string.confirm), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertFalse(main.isFinishing());
	}

	/**
	 * Returns whatever fragment currently occupies main_fl_layout, or null if none does.
	 */
	private static Object content(EnigmaMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fl_layout);
	}
}
