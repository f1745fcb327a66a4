/*
 * Checks TypeEditActivity, the per-type editor, from filled-in bars to the payload the made QR
 * code carries. editor builds the activity with a CommonFieldInfo whose type selects the form,
 * fill writes into its CommonFieldEditBar children in screen order, create clicks the create
 * button and takes the MakeCodeTypeActivity it started, and shown decodes the bitmap that screen
 * displays with ZXing. Assertions thus compare what a scanner would read rather than the typed
 * text. The second test shows that invalid input leaves a toast and starts nothing.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalia.TestHost;
import com.cydalia.datacenter.CommonFieldInfo;
import com.cydalia.util.CommonFieldEditBar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TypeEditActivityTest {

	/** The editor for a grid tile's field type, as MakeCodeFragment starts it. */
	static TypeEditActivity editor(int type) {
		CommonFieldInfo field = new CommonFieldInfo();
		field.setType(type);
		// The field travels as the "Field" extra; its type is all the editor needs to pick its
		// form.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TypeEditActivity.class).putExtra("Field", field);
		return Robolectric.buildActivity(TypeEditActivity.class, intent).setup().get();
	}

	/** Types the texts into the editor's bars in their order on screen. */
	static void fill(Activity editor, String... texts) {
		LinearLayout bars = (LinearLayout) editor.findViewById(R.id.edit_content);
		// Assumes edit_content holds only the bars, one per text; fewer texts leave later bars
		// empty, while more texts than children make getChildAt return null and the call fail.
		for (int i = 0; i < texts.length; i++) {
			((CommonFieldEditBar) bars.getChildAt(i)).setText(texts[i]);
		}
	}

	static Result decode(Bitmap bmp) throws Exception {
		int w = bmp.getWidth(), h = bmp.getHeight();
		// Copies the ARGB pixels row by row with stride w; RGBLuminanceSource turns them into
		// luminance, HybridBinarizer into black and white, and QRCodeReader throws if it finds no
		// code, failing the test.
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
	}

	/** Creates, opens the code screen that the editor starts and decodes the code it shows. */
	static MakeCodeTypeActivity create(Activity editor) throws Exception {
		editor.findViewById(R.id.btn_content_create).performClick();
		// Returns null if the editor started nothing, in which case shown fails on the cast
		// result.
		return (MakeCodeTypeActivity) TestHost.startNextActivity(editor);
	}

	static String shown(MakeCodeTypeActivity maker) throws Exception {
		// Expects the maker's image view to hold a BitmapDrawable whose bitmap is the generated
		// code.
		return decode(((BitmapDrawable) ((android.widget.ImageView) maker.findViewById(R.id.qrcodemakeup_imgcode)).getDrawable()).getBitmap()).getText();
	}

	@Test
	public void eachEditorMakesItsPayloadIntoTheCode() throws Exception {
		TypeEditActivity editor = editor(19);
		// Leading and trailing spaces are trimmed while the inner space and non-ASCII characters
		// survive.
		fill(editor, "  你好 world ");
		assertEquals("你好 world", shown(create(editor)));

		editor = editor(5);
		fill(editor, "www.example.com/a");
		assertEquals("http://www.example.com/a", shown(create(editor)));

		editor = editor(2);
		fill(editor, "010-12345678");
		assertEquals("010-12345678", shown(create(editor)));

		editor = editor(3);
		// The mail form's three bars are recipient, subject and body, combined into a MATMSG
		// payload.
		fill(editor, "a@b.com", "Hi", "text");
		assertEquals("MATMSG:TO:a@b.com;SUB:Hi;BODY:text;", shown(create(editor)));

		editor = editor(33);
		fill(editor, "MyNet", "pass123");
		// The wap_type option selects WPA, which appears as "T:WPA" in the payload.
		editor.findViewById(R.id.wap_type).performClick();
		assertEquals("WIFI:T:WPA;S:MyNet;P:pass123;", shown(create(editor)));

		editor = editor(37);
		fill(editor, "13812345678", "see; you");
		MakeCodeTypeActivity maker = create(editor);
		// The semicolon in the body is escaped with a backslash; the Java literal "\\;" is one
		// backslash before the semicolon.
		assertEquals("SMSTO:13812345678:see\\; you", shown(maker));
		// The content tab shows the body parsed back with its semicolon restored.
		LinearLayout rows = (LinearLayout) maker.findViewById(R.id.contactinfo);
		assertEquals("see; you", ((TextView) rows.getChildAt(1).findViewById(R.id.field_value)).getText().toString());
	}

	@Test
	public void badInputKeepsTheEditorWithItsToast() throws Exception {
		TypeEditActivity editor = editor(19);
		// Text made only of spaces counts as empty, so creating is refused with the toast below.
		fill(editor, "   ");
		editor.findViewById(R.id.btn_content_create).performClick();
		assertEquals("您还没有编辑要生成的内容", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// A null next activity proves the maker was never started.
		assertNull(TestHost.startNextActivity(editor));

		editor = editor(3);
		// A recipient without address form is rejected even though subject and body are filled.
		fill(editor, "not-an-address", "Hi", "text");
		editor.findViewById(R.id.btn_content_create).performClick();
		assertEquals("您的收件人编辑不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		assertNull(TestHost.startNextActivity(editor));
	}
}
