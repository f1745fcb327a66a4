/*
 * Drives ContactCardActivity under Robolectric to check how a business card is built, refused or
 * saved. Each test builds the screen with card(), then either fills it through fillCard and addRow
 * or lets it fill itself from a contact that the Phonebook provider serves. It then checks what
 * the create button starts, refuses or sends. The last test also needs TestHost's stub server:
 * logIn registers a user in two server steps and stores the user id and login name in
 * WccConfigure, which must happen before the second create click.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalia.QueryOnlyProvider;
import com.cydalia.TestHost;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.CommonFieldEditBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ContactCardActivityTest {

	/**
	 * Points the given intent at ContactCardActivity and runs the whole create/start/resume
	 * lifecycle with setup(), so the returned screen is visible and its views exist. Callers put
	 * extras such as isContact or isMyImg on the intent before calling.
	 */
	static ContactCardActivity card(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), ContactCardActivity.class);
		return Robolectric.buildActivity(ContactCardActivity.class, intent).setup().get();
	}

	/** Adds a row to a group with its add button and types the text into it. */
	static void addRow(Activity card, int addId, int groupId, String text) {
		// The click is expected to append a new CommonFieldEditBar to the group, so the last child
		// is the row just added; if the button inserted rows elsewhere, the text would land in an
		// older row.
		card.findViewById(addId).performClick();
		LinearLayout group = (LinearLayout) card.findViewById(groupId);
		((CommonFieldEditBar) group.getChildAt(group.getChildCount() - 1)).setText(text);
	}

	/**
	 * Sets the name and adds exactly one phone row and one e-mail row, which is why the expected
	 * MECARD strings carry a single TEL and a single EMAIL, in name, phone, e-mail order.
	 */
	static void fillCard(Activity card, String phone) {
		((CommonFieldEditBar) card.findViewById(R.id.et_buscard_name)).setText("张三");
		addRow(card, R.id.rL_add_phone, R.id.more_phone, phone);
		addRow(card, R.id.rL_add_email, R.id.more_email, "z@s.com");
	}

	@Test
	public void businessCardWithHeadPhotoMakesMecardCode() throws Exception {
		ContactCardActivity card = card(new Intent());
		fillCard(card, "13812345678");
		// The head photo comes back from PictureTrimActivity; FixPhotoBugActivity follows.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		// A 60x60 solid-red bitmap written as PNG into the cache dir gives the activity a real
		// image file to read back through the "path" extra.
		Bitmap head = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		head.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			head.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Hands the result straight to onActivityResult with no crop screen running. The next
		// screen is expected to start asynchronously, so the test polls with peek, which leaves
		// the intent queued, and only then consumes it with get.
		card.onActivityResult(1103, PictureTrimActivity.CUT, new Intent().putExtra("path", photo.getPath()));
		TestHost.until(() -> shadowOf(card).peekNextStartedActivity() != null, 10000);
		assertEquals(FixPhotoBugActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

		// The photo intent has already been consumed, so the intent that startNextActivity
		// launches here is the one the create click started.
		card.findViewById(R.id.btn_buscard_create).performClick();
		MakeCodeTypeActivity maker = (MakeCodeTypeActivity) TestHost.startNextActivity(card);
		assertEquals("MECARD:N:张三;TEL:13812345678;EMAIL:z@s.com;", TypeEditActivityTest.shown(maker));
		// The photo sits in the code's centre, which the encoder leaves clear for it.
		assertNotNull(((ImageView) maker.findViewById(R.id.embed_img)).getDrawable());
	}

	@Test
	public void invalidPhoneIsRefused() {
		ContactCardActivity card = card(new Intent());
		// "12ab" contains letters, so the phone check must reject it; a toast and no started
		// activity mean validation runs before any navigation.
		fillCard(card, "12ab");
		card.findViewById(R.id.btn_buscard_create).performClick();
		assertEquals("电话:输入不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(card).getNextStartedActivity());
	}

	/** The phone book: one contact, id 7, with a phone, an e-mail, a company and title and a note. */
	public static class Phonebook extends QueryOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The three exact paths are tested first and the selection text only after them, so a
			// data query whose path is not phones or emails reaches the organization and note
			// branches through its selection alone. An unmatched query gets an empty one-column
			// cursor rather than null, so the activity simply finds no rows.
			String path = uri.getPath();
			MatrixCursor c;
			if (path.equals("/contacts")) {
				c = new MatrixCursor(new String[] { "_id", "display_name" });
				c.addRow(new Object[] { 7, "李四" });
			} else if (path.equals("/data/phones")) {
				c = new MatrixCursor(new String[] { "data1" });
				c.addRow(new Object[] { "13900001111" });
			} else if (path.equals("/data/emails")) {
				c = new MatrixCursor(new String[] { "data1" });
				c.addRow(new Object[] { "li@si.com" });
			} else if (selection != null && selection.contains("organization")) {
				// data1 carries the company and data4 the title; the test expects them in the
				// more_org and more_pro groups respectively.
				c = new MatrixCursor(new String[] { "_id", "data1", "data4" });
				c.addRow(new Object[] { 1, "某公司", "经理" });
			} else if (selection != null && selection.contains("note")) {
				c = new MatrixCursor(new String[] { "_id", "data1" });
				c.addRow(new Object[] { 2, "备注" });
			} else {
				c = new MatrixCursor(new String[] { "data1" });
			}
			return c;
		}
	}

	/**
	 * Reads the first row of a group, which for a picked contact is the only row, since each query
	 * returns a single row.
	 */
	static String text(Activity card, int groupId) {
		LinearLayout group = (LinearLayout) card.findViewById(groupId);
		return ((CommonFieldEditBar) group.getChildAt(0)).getText();
	}

	@Test
	public void pickedContactFillsTheCard() {
		// Registers the provider under the contacts authority before the screen starts, so the
		// activity's queries for contact 7 reach Phonebook.
		Robolectric.buildContentProvider(Phonebook.class).create("com.android.contacts");
		// With isContact set, the screen is expected to open the system contact picker at once,
		// before any user action.
		ContactCardActivity card = card(new Intent().putExtra("isContact", true));
		Intent pick = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Contacts.CONTENT_URI, pick.getData());
		// Answers the picker with contact 7's URI. The assertions that follow do not wait, so the
		// card must be filled synchronously inside the result handling.
		shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 7)));

		assertEquals("李四", ((CommonFieldEditBar) card.findViewById(R.id.et_buscard_name)).getText());
		assertEquals("13900001111", text(card, R.id.more_phone));
		assertEquals("li@si.com", text(card, R.id.more_email));
		assertEquals("某公司", text(card, R.id.more_org));
		assertEquals("经理", text(card, R.id.more_pro));
		assertEquals("备注", text(card, R.id.more_tip));
	}

	@Test
	public void pickWithoutDataClosesTheScreen() {
		ContactCardActivity card = card(new Intent().putExtra("isContact", true));
		// A RESULT_OK with a null data intent must make the screen finish instead of failing on
		// the missing URI.
		shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(card.isFinishing());
	}

	/**
	 * Reads the whole response body as one UTF-8 string: the \A delimiter matches only at the
	 * start of input, so next() returns everything. On an empty body, next() throws
	 * NoSuchElementException.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** Registers a user on the stub server and logs the app in as that user. */
	static void logIn(Context context, String phone) throws Exception {
		// Step 1 makes the server issue an SMS code for the phone. Step 2 sends that code back,
		// read through TestHost.server.smsCode. The urid in the reply becomes the app's user id.
		String base = "http://android.service.example/Newcenter/newregister?phone=" + phone;
		get(base + "&step=1");
		JSONObject reply = new JSONObject(get(base + "&step=2&password=x&varcode=" + TestHost.server.smsCode(phone)));
		WccConfigure.setUserId(context, reply.getString("urid"));
		WccConfigure.setLoginName(context, phone);
	}

	@Test
	public void myCardIsMadeOnlyWhenTheServerKeepsIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestHost.startServer();
		// Not logged in: the server answers errno 100 and no code is made.
		ContactCardActivity card = card(new Intent().putExtra("isMyImg", true).putExtra("vCardInfo", ""));
		fillCard(card, "13812345678");
		card.findViewById(R.id.btn_buscard_create).performClick();
		// The refusal is detected through the activity's "errno100" log line under its own tag,
		// because there is no screen change to wait on.
		TestHost.until(() -> ShadowLog.getLogsForTag("ContactCardActivity").stream().anyMatch(l -> "errno100".equals(l.msg)), 10000);
		assertNull(shadowOf(card).getNextStartedActivity());

		logIn(context, "13700001234");
		// The same screen is clicked again after login, so the fields filled for the refused
		// attempt are reused.
		card.findViewById(R.id.btn_buscard_create).performClick();
		TestHost.until(() -> shadowOf(card).peekNextStartedActivity() != null, 10000);
		// Index 1 is the second kept /Qrcenter/vcard request, the one made after login; index 0
		// came from the refused attempt.
		assertEquals("MECARD:N:张三;TEL:13812345678;EMAIL:z@s.com;", TestHost.server.kept("/Qrcenter/vcard").get(1).get("vcard"));
		// The intent is kept so that receiveResult below can route the maker's result back to the
		// card after startNextActivity has launched it.
		Intent make = shadowOf(card).peekNextStartedActivity();
		MakeCodeTypeActivity maker = (MakeCodeTypeActivity) TestHost.startNextActivity(card);
		assertEquals("MECARD:N:张三;TEL:13812345678;EMAIL:z@s.com;", TypeEditActivityTest.shown(maker));
		// A logged-in user gets points for the new code.
		TestHost.until(() -> "生成二维码成功，积分+5".equals(ShadowToast.getTextOfLatestToast()), 10000);

		// Leaving saves the card image for the drawer and hands the result back.
		maker.findViewById(R.id.btn_cancel).performClick();
		assertTrue(WccConfigure.getMyCardBmpFile(context, "13700001234").startsWith("content://media/"));
		// Passes the maker's result code back as the answer to the saved intent; the card is then
		// expected to set Qrimg_Back as its own result.
		shadowOf(card).receiveResult(make, shadowOf(maker).getResultCode(), null);
		assertEquals(ContactCardActivity.Qrimg_Back, shadowOf(card).getResultCode());
	}
}
