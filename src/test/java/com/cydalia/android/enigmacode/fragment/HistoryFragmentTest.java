/*
 * Drives the history tab inside a full EnigmaMainActivity backed by the DataBaseHelper singleton.
 * Records enter either as the app produces them, a scan message through HardWare or a made code
 * saved when the maker is left, or directly through save, which writes a HistoryInfo to the table.
 * showHistory switches the bottom bar to the history tab, filter picks an item from the left title
 * button's dialog, and row forces a measure and layout so the ListView has child views to inspect.
 * tearDown destroys the singleton so the next test gets a new helper.
 */
package com.cydalia.android.enigmacode.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalia.TestHost;
import com.cydalia.android.enigmacode.EnigmaMainActivity;
import com.cydalia.android.enigmacode.MakeCodeTypeActivity;
import com.cydalia.android.enigmacode.R;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.HistoryInfo;
import com.cydalia.util.HardWare;
import com.cydalia.util.KnetFieldViewBar;
import com.cydalia.util.TencentFieldViewBar;
import com.cydalia.util.VeDate;

/** The history tab of the main screen: list, filter, pin, delete, clear, a record's panel, drawer. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
	private EnigmaMainActivity main;
	private DataBaseHelper db;

	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
		main = Robolectric.buildActivity(EnigmaMainActivity.class).setup().get();
		// The same helper instance the history tab uses, so records written here show up there.
		db = DataBaseHelper.getInstance(main);
	}

	@After
	public void tearDown() {
		// Without this the singleton would outlive the activity it was created for.
		DataBaseHelper.Destroy();
	}

	@Test
	public void scannedQrIsListedFilteredAndReplacedByAMadeCode() throws Exception {
		// the decoded result as DataService broadcasts it to the scan screen
		HardWare.getInstance(main).sendMessage(16711898, new String[] { "历史测试", "QR_CODE" });
		// The message is handled on the main looper; idling lets the record be saved before the
		// tab is shown.
		ShadowLooper.idleMainLooper();
		ListView list = showHistory();
		View row = row(list, 0);
		assertEquals("历史测试", text(row, R.id.cell_title));
		// Scanned rows use textcolor_15 for their time, while made codes use textcolor_18 below.
		assertEquals(main.getResources().getColor(R.color.wccqr_textcolor_15),
				((TextView) row.findViewById(R.id.time_title)).getCurrentTextColor());
		// The colour marker is hidden for an unpinned row and becomes visible once the row is
		// pinned.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.colorview).getVisibility());

		// Item 2 selects the made-code history; with none yet it shows the empty view, its title
		// and the toast, while item 1 returns to the single scanned record.
		filter(2);
		assertEquals("制码历史记录", text(main.getWindow().getDecorView(), R.id.tv_nosub_title));
		assertEquals(View.VISIBLE, main.findViewById(R.id.lL_norecord).getVisibility());
		assertEquals("暂无制码历史记录！", ShadowToast.getTextOfLatestToast());
		filter(1);
		assertEquals(1, list.getAdapter().getCount());

		// a code made afterwards, as TypeEditActivity starts the maker; leaving it saves the code
		Intent make = new Intent(main, MakeCodeTypeActivity.class).putExtra("content", "制码测试")
				.putExtra("contentType", 19).putExtra("isMakecode", true);
		MakeCodeTypeActivity maker = Robolectric.buildActivity(MakeCodeTypeActivity.class, make).setup().get();
		// Leaving the maker with Back is what saves the made code to history.
		maker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		filter(0);
		// After the made code is saved the reloaded list holds one row, the made code, so the
		// scanned record is no longer listed.
		assertEquals(1, list.getAdapter().getCount());
		row = row(list, 0);
		assertEquals("制码测试", text(row, R.id.cell_title));
		assertEquals(main.getResources().getColor(R.color.wccqr_textcolor_18),
				((TextView) row.findViewById(R.id.time_title)).getCurrentTextColor());
	}

	@Test
	public void pinDeleteAndClearChangeTableAndList() throws Exception {
		save("置顶测试", "scan");
		ListView list = showHistory();
		longPress(list, 0);
		// Item 0 of the long-press menu pins the record, which sets its toped flag and shows the
		// row's colour marker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(db.getHists(null).get(0).isToped());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.colorview).getVisibility());

		longPress(list, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first menu item now reads as unpin, so its label follows the pinned state; item 1
		// deletes the record.
		assertEquals("取消置顶", dialog.getListView().getAdapter().getItem(0).toString());
		shadowOf(dialog).clickOnItem(1);
		assertEquals(0, db.getHists(null).size());
		// With the table empty the list itself is hidden.
		assertEquals(View.GONE, list.getVisibility());

		save("清空测试", "makecode");
		// Item 3 of the filter dialog clears the whole table, made codes included, and toasts when
		// done.
		filter(3);
		assertEquals(0, db.getHists(null).size());
		assertEquals("历史记录清空完成！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordPanelShowsFieldsAndActsOnTheParsedContent() throws Exception {
		save("MECARD:N:张三;TEL:13800138000;;", "scan");
		ListView list = showHistory();
		View panel = open(list);
		ViewGroup fields = (ViewGroup) panel.findViewById(R.id.layout_result_contents);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < fields.getChildCount(); i++) {
			shown.append(text(fields.getChildAt(i), R.id.field_value)).append(';');
		}
		// The order of the field rows is not assumed: all values are joined with ";" and searched,
		// and the joined text is the failure message.
		assertTrue(shown.toString(), shown.indexOf("张三;") >= 0 && shown.indexOf("13800138000;") >= 0);
		// For a contact card the operate button starts an insert into contacts with the parsed
		// name.
		panel.findViewById(R.id.btn_content_operate).performClick();
		Intent insert = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
		assertEquals("张三", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));

		// the row stays open on reload: a mail without a body sends no text
		save("MATMSG:TO:li@vendor-site.example;SUB:你好;;", "scan");
		filter(0);
		// After reloading, the newest record, the mail, is row 0, and its operate button is
		// reached from the row directly.
		row(list, 0).findViewById(R.id.btn_content_operate).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("你好", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The subject is passed on, but an empty body adds no EXTRA_TEXT at all.
		assertTrue(!mail.hasExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void urlRecordShowsSafetyAndDomainBars() throws Exception {
		save("http://vendor-site.example/", "scan");
		ListView list = showHistory();
		final ViewGroup verify = (ViewGroup) open(list).findViewById(R.id.layout_result_contents)
				.findViewById(R.id.lL_verify);
		// A url record's two verification bars are added after their lookups answer, so this polls
		// for up to 10 s until both are present.
		TestHost.until(() -> verify.getChildCount() == 2, 10000);
		boolean tencent = false, knet = false;
		// The two bars may arrive in either order, so each position is checked for both classes.
		for (int i = 0; i < 2; i++) {
			tencent |= verify.getChildAt(i) instanceof TencentFieldViewBar;
			knet |= verify.getChildAt(i) instanceof KnetFieldViewBar;
		}
		assertTrue(tencent && knet);
	}

	@Test
	public void titleBarRightButtonOpensTheDrawer() throws Exception {
		showHistory();
		main.findViewById(R.id.title_rightOperation).performClick();
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main.findViewById(R.id.rL_show)
				.getLayoutParams();
		// Opening the drawer slides rL_show left; the move is animated, so a negative left margin
		// is polled for.
		TestHost.until(() -> params.leftMargin < 0, 10000);
	}

	private void save(String content, String type) {
		HistoryInfo info = new HistoryInfo();
		info.setScanorMake(type);
		info.setCodeFormat("QR_CODE");
		info.setTime(VeDate.getCurTimeyyyyMMddHHmmss());
		info.setContent(content);
		info.setDiscription(content);
		db.putHist(info);
	}

	private ListView showHistory() {
		// The bottom bar's history tab is found by its tag, the fragment's class name.
		main.findViewById(R.id.main_bottombar).findViewWithTag(HistoryFragment.class.getName()).performClick();
		ShadowLooper.idleMainLooper();
		return (ListView) main.findViewById(R.id.hist_list);
	}

	private void filter(int which) {
		main.findViewById(R.id.title_leftOperation).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		ShadowLooper.idleMainLooper();
	}

	private static void longPress(ListView list, int pos) {
		// Calls the long-click listener directly with row id 0, then runs the dialog work it
		// posted.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, pos), pos, 0);
		ShadowLooper.idleMainLooper();
	}

	private static View open(ListView list) {
		// Clicking row 0 expands it; lL_texttype is the panel that expansion shows.
		list.performItemClick(row(list, 0), 0, 0);
		return row(list, 0).findViewById(R.id.lL_texttype);
	}

	private static View row(ListView list, int pos) {
		// Posted adapter work is run first, then a 480×800 layout makes the ListView create its
		// row views; getChildAt counts visible children, which match adapter positions only while
		// the list is not scrolled.
		ShadowLooper.idleMainLooper();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(pos);
	}

	private static String text(View parent, int id) {
		// Expects the view with that id to be a TextView under parent.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
