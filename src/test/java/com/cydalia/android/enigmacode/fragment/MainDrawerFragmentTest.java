/*
 * Exercises the drawer fragment of the main screen against StubServer, which records each
 * request's parameters per path (kept), keeps its users and issues SMS codes. Account flows go
 * through confirmWithSmsCode: fill in phone and password, ask for a code, read the code the server
 * issued for that phone, confirm, and wait for the logged-in panel with points filled in. Each
 * account test uses its own phone number. The remaining tests cover the sound and vibrate toggles
 * and the recommended-app download offer.
 */
package com.cydalia.android.enigmacode.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalia.TestHost;
import com.cydalia.android.enigmacode.ContactCardActivity;
import com.cydalia.android.enigmacode.DownLoadManageActivity;
import com.cydalia.android.enigmacode.EnigmaMainActivity;
import com.cydalia.android.enigmacode.PictureTrimActivity;
import com.cydalia.android.enigmacode.R;
import com.cydalia.datacenter.SoftWareInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.FileManager;

import stubserver.StubServer;

/** The drawer as the main screen holds it: account, toggles and recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerFragmentTest {
	/**
	 * Read back for SMS codes, recorded requests and, by reflection, its users map.
	 */
	private StubServer server;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		server = TestHost.startServer();
		// A fresh main screen per test; the drawer lives inside it.
		main = Robolectric.buildActivity(EnigmaMainActivity.class).setup().get();
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** Fills the code form with the code the stub server "sent", confirms and waits for the automatic login. */
	private void confirmWithSmsCode(String phone, String password, int confirm) {
		type(R.id.et_register_username, phone);
		type(R.id.et_register_password, password);
		view(R.id.tv_sendyzm).performClick();
		// The resend view shows once the code request has been answered, so after this the server
		// holds a code for the phone.
		TestHost.until(() -> view(R.id.yzm_resend).getVisibility() == View.VISIBLE, 10000);
		// smsCode only has something to return after the request above, which is why the wait
		// comes first.
		type(R.id.et_captcha, server.smsCode(phone));
		view(confirm).performClick();
		// Requires both the logged-in panel and a non-empty points text, so the profile loaded
		// after the automatic login has arrived too.
		TestHost.until(() -> view(R.id.lL_drawer_haslogged).getVisibility() == View.VISIBLE
				&& ((TextView) view(R.id.tv_points)).getText().length() > 0, 10000);
	}

	private void register(String phone) {
		view(R.id.lL_drawer_goregister).performClick();
		// The password "secret1" is what later logins in these tests type.
		confirmWithSmsCode(phone, "secret1", R.id.btn_drawer_register);
	}

	/** Log out, the third item of the head image's menu. */
	private void logOut() {
		view(R.id.account_head_img).performClick();
		// Item 1 of the same menu picks a new head image from the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void registerWithSmsCodeLogsInWithThatPhone() {
		register("13800000001");
		assertEquals(View.GONE, view(R.id.lL_drawer_register).getVisibility());
		assertEquals("13800000001", WccConfigure.getLoginName(main));
		// Takes the most recent login request, the one registration's automatic login sent, and
		// checks it used the phone as "user".
		Map<String, String> login = server.kept("/Newcenter/login").get(server.kept("/Newcenter/login").size() - 1);
		assertEquals("13800000001", login.get("user"));
	}

	@Test
	public void forgotPasswordResetsWithSmsCodeAndLogsIn() {
		register("13800000006");
		logOut();
		view(R.id.lL_drawer_gologin).performClick();
		// The forgot-password link inside the login panel opens the reset form, confirmed with
		// pwd_update_btn.
		view(R.id.tv_fogotpwd).performClick();
		confirmWithSmsCode("13800000006", "secret2", R.id.pwd_update_btn);
		assertEquals("13800000006", WccConfigure.getLoginName(main));
		Map<String, String> reset = server.kept("/Newcenter/newregister").get(server.kept("/Newcenter/newregister").size() - 1);
		// The reset goes to the same path as registration, with "type" set to "1".
		assertEquals("1", reset.get("type"));
	}

	@Test
	public void loginWithUnknownPhoneToastsUserNotFound() {
		view(R.id.lL_drawer_gologin).performClick();
		type(R.id.et_login_username, "13900000009");
		type(R.id.et_login_password, "secret1");
		view(R.id.btn_drawer_login).performClick();
		// The phone was never registered, so the server's refusal arrives as this toast; it is
		// polled because it comes after the reply.
		TestHost.until(() -> "用户名不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(View.GONE, view(R.id.lL_drawer_haslogged).getVisibility());
	}

	@Test
	public void nicknameEditKeepsEightCharactersAndReachesServer() {
		register("13800000002");
		view(R.id.tv_nickname).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("一二三四五六七八九十");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.until(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// Only the first eight characters are kept, both on screen and in what the server
		// received.
		assertEquals("一二三四五六七八", ((TextView) view(R.id.tv_nickname)).getText().toString());
		assertTrue(server.kept("/NewProfile/edit").stream().anyMatch(p -> "一二三四五六七八".equals(p.get("name"))));
	}

	@Test
	public void myQrOpensTheCardScreenForMyCard() {
		register("13800000003");
		view(R.id.user_qr).performClick();
		// The card screen is started some time after the click, so the next start is polled for.
		TestHost.until(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactCardActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isMyImg", false));
	}

	@Test
	public void headImageFromTheAlbumIsTrimmedAndUploadedThenLogOut() throws Exception {
		// Mounted external storage is needed for the temporary head image path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		register("13800000004");
		view(R.id.account_head_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// An album result with a content uri makes the drawer start the trim screen for it.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent trim = shadowOf(main).getNextStartedActivity();
		assertEquals(PictureTrimActivity.class.getName(), trim.getComponent().getClassName());
		Bitmap head = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		head.eraseColor(Color.BLUE);
		// Writes a 64×64 blue JPEG to FileManager's temporary image path before reporting the trim
		// result, so the upload has a file to send.
		try (FileOutputStream out = new FileOutputStream(FileManager.getExTempImgPath())) {
			head.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The CUT result code from the trim screen triggers the upload.
		shadowOf(main).receiveResult(trim, PictureTrimActivity.CUT, new Intent());
		TestHost.until(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		Map<String, String> edit = server.kept("/NewProfile/edit").get(server.kept("/NewProfile/edit").size() - 1);
		// The upload request names its image type as "jpg".
		assertEquals("jpg", edit.get("imgtype"));

		logOut();
		assertEquals(View.VISIBLE, view(R.id.lL_drawer_notlogged).getVisibility());
		assertFalse(WccConfigure.getIsUserLogin(main));
	}

	@Test
	public void malformedHeadImageAddressShowsTheDefaultHead() {
		register("13800000007");
		// True while the head view shows the built-in default drawable.
		BooleanSupplier defaultHead = () -> shadowOf(((ImageView) view(R.id.account_head_img)).getDrawable())
				.getCreatedFromResId() == R.drawable.default_head_img;
		// Waits for the real head image first, so a later return to the default can only come from
		// the bad address.
		TestHost.until(() -> !defaultHead.getAsBoolean(), 10000);
		// the server now hands out the head image address without its "://"
		Object user = ((Map<?, ?>) ReflectionHelpers.getField(server, "users")).get("13800000007");
		// Edits the stored user's img field by reflection; the next login hands this address out.
		ReflectionHelpers.setField(user, "img", "http//img.scanner-site.example/head.png");
		logOut();
		view(R.id.lL_drawer_gologin).performClick();
		type(R.id.et_login_username, "13800000007");
		type(R.id.et_login_password, "secret1");
		view(R.id.btn_drawer_login).performClick();
		// After logging in again with the malformed address, the head view falls back to the
		// default drawable.
		TestHost.until(defaultHead, 10000);
	}

	@Test
	public void soundAndVibrateToggleTheirPrefs() {
		view(R.id.img_drawer_sound).performClick();
		view(R.id.img_drawer_vibrate).performClick();
		// One click each leaves sound off and vibrate on, so sound starts on and vibrate starts
		// off.
		assertFalse(WccConfigure.getIsPlayBeep(main));
		assertTrue(WccConfigure.getIsVibrate(main));
	}

	@Test
	public void recommendedAppNotInstalledOffersItsDownload() {
		// the drawer's own request hands it the list once both apps are read
		Fragment drawer = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fL_drawer);
		// Reads the fragment's private softWareInfo field by reflection until the list with both
		// apps has arrived.
		TestHost.until(() -> {
			SoftWareInfo apps = ReflectionHelpers.getField(drawer, "softWareInfo");
			return apps != null && apps.getSizeOfItems() == 2;
		}, 10000);
		view(R.id.img_wcc_app).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The app is not installed, so its dialog offers the download; confirming starts the
		// download manager with that app's url.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DownLoadManageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://android.service.example/files/com.cydalia.apk", intent.getStringExtra("joburl"));
	}
}
