/*
 * Drives FeedbackActivity through its send button. The first test checks the two validation
 * dialogs: one for empty feedback text, then one for a malformed address. The second sends valid
 * feedback, which closes the screen and must reach the server's /api.do endpoint. Each test builds
 * a fresh activity with setup(), so views are looked up on a fully created and resumed screen.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalia.TestHost;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void emptyTextThenBadEmailGiveTheirDialogs() {
		// The address is valid here, so the dialog that appears can only come from the empty
		// feedback text.
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.eMail)).setText("user@163.com");
		a.findViewById(R.id.send_fb).performClick();
		assertEquals("反馈内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((EditText) a.findViewById(R.id.Edit)).setText("扫码很快");
		((EditText) a.findViewById(R.id.eMail)).setText("user@");
		// Now the text is filled and the address lacks a domain, so only the address check can
		// fail, and getLatestAlertDialog returns this newer dialog.
		a.findViewById(R.id.send_fb).performClick();
		assertEquals("邮件地址不正确或不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void validFeedbackReachesTheServer() throws Exception {
		final StubServer server = TestHost.startServer();
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.Edit)).setText("扫码很快");
		// The counter is read after four characters have been typed, and 136 is what the screen
		// shows for that length.
		assertEquals("136", ((TextView) a.findViewById(R.id.tv_maxlength)).getText().toString());
		AutoCompleteTextView eMail = (AutoCompleteTextView) a.findViewById(R.id.eMail);
		eMail.setText("user");
		// Typing a bare name makes the adapter offer, as its first item, that name with a domain
		// appended.
		assertEquals("user@163.com", eMail.getAdapter().getItem(0));
		eMail.setText("user@163.com");
		a.findViewById(R.id.send_fb).performClick();
		// Sending finishes the activity at once, while the request reaches the server later, hence
		// the polling below.
		assertTrue(a.isFinishing());
		// Polls for up to 10 s for a request to /api.do whose parameters carry both the typed text
		// and the address.
		TestHost.until(() -> server.kept("/api.do").stream()
				.anyMatch(p -> "扫码很快".equals(p.get("editStr")) && "user@163.com".equals(p.get("eMail"))), 10000);
	}
}
