/*
 * Drives MakeCodeTypeActivity, which renders a QR code for its content with a chosen
 * error-correction level, size, colour and frame. The rendered preview is checked by drawing it
 * into a 400 px bitmap and decoding it with TypeEditActivityTest.decode. Choices made on a new
 * code end up in the history row read through DataBaseHelper.getHist, and they come back when the
 * screen reopens with isMakecode false. Other tests cover the palette markers, text too long to
 * encode, saving to MediaStore, sharing through a chooser, and embedding a photo after
 * PictureTrimActivity trims it.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydalia.QueryOnlyProvider;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.MakecodeInfo;
import com.cydalia.util.FileManager;
import com.google.zxing.ResultMetadataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MakeCodeTypeActivityTest {
	/**
	 * The colour the second swatch paints. Pixels are compared with exact equality, so it must
	 * match to the last bit.
	 */
	static final int RED = Color.rgb(255, 0, 26);

	/** The code screen as the editor opens a new code, or as history reopens one. */
	static MakeCodeTypeActivity open(String content, boolean isMakecode) {
		// contentType is always 19 here. isMakecode true opens a new code, and false reopens the
		// history entry for the same content.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeCodeTypeActivity.class)
				.putExtra("content", content).putExtra("contentType", 19).putExtra("isMakecode", isMakecode);
		return Robolectric.buildActivity(MakeCodeTypeActivity.class, intent).setup().get();
	}

	/** What the preview shows, drawn at the encoder's 400 px. */
	static Bitmap preview(MakeCodeTypeActivity maker) {
		Drawable d = ((ImageView) maker.findViewById(R.id.qrcodemakeup_imgcode)).getDrawable();
		// The drawable is drawn on white so transparent areas decode as light modules.
		Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		d.setBounds(0, 0, 400, 400);
		d.draw(canvas);
		return bmp;
	}

	static String level(MakeCodeTypeActivity maker) throws Exception {
		// Reads the decoder's ERROR_CORRECTION_LEVEL metadata as a letter such as L or Q.
		return String.valueOf(TypeEditActivityTest.decode(preview(maker)).getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
	}

	static boolean hasColour(Bitmap bmp, int colour) {
		// Samples every second pixel in both directions, a quarter of them, which finds any
		// coloured area wider than one pixel.
		for (int y = 0; y < bmp.getHeight(); y += 2) {
			for (int x = 0; x < bmp.getWidth(); x += 2) {
				if (bmp.getPixel(x, y) == colour) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens a tab (2 colours, 3 styles) and clicks a tile of its box. */
	static void tile(MakeCodeTypeActivity maker, int tab, int boxId, int index) {
		((ViewGroup) maker.findViewById(R.id.hist_tabbar)).getChildAt(tab).performClick();
		// The tiles are children of the box's first child, so index counts tiles within that
		// group.
		ViewGroup box = (ViewGroup) ((ViewGroup) maker.findViewById(boxId)).getChildAt(0);
		box.getChildAt(index).performClick();
	}

	@Test
	public void levelColourAndFrameReRenderAndHistoryKeepsThem() throws Exception {
		MakeCodeTypeActivity maker = open("hello", true);
		// A new code starts at level L, and clicking rate3 re-renders it at Q.
		assertEquals("L", level(maker));
		maker.findViewById(R.id.rate3).performClick();
		assertEquals("Q", level(maker));
		// The second swatch paints the code red.
		tile(maker, 2, R.id.qrcode_mode, 1);
		assertTrue(hasColour(preview(maker), RED));
		// The third frame lays its border over the code, which still reads.
		tile(maker, 3, R.id.qrcode_cosmeticbox2, 2);
		// With a frame, the preview is no longer a plain BitmapDrawable, and the pixel at x 8,
		// mid-height, left of the code, is no longer white.
		assertTrue(!(((ImageView) maker.findViewById(R.id.qrcodemakeup_imgcode)).getDrawable() instanceof BitmapDrawable));
		assertNotEquals(Color.WHITE, preview(maker).getPixel(8, 200));
		assertEquals("hello", TypeEditActivityTest.decode(preview(maker)).getText());
		// The size choice is made before cancel, and the history row read next holds it.
		maker.findViewById(R.id.size4).performClick();
		maker.findViewById(R.id.btn_cancel).performClick();

		// The row is keyed by the content followed by makecode. Level Q is stored as rate 25,
		// size4 as 800, the third frame as box 203, and the colour as its int.
		MakecodeInfo kept = DataBaseHelper.getInstance(maker).getHist("hellomakecode").getMakecodeInfo();
		assertEquals("25", kept.getRate());
		assertEquals("800", kept.getSize());
		assertEquals(203, kept.getCurmagicBox());
		assertEquals(RED, kept.getPdpColor());

		// Reopened from history, the code comes back as it was left.
		MakeCodeTypeActivity again = open("hello", false);
		// Reopened from history, the screen applies the stored level, colour and frame again.
		assertEquals("Q", level(again));
		assertTrue(hasColour(preview(again), RED));
		assertNotEquals(Color.WHITE, preview(again).getPixel(8, 200));
		again.findViewById(R.id.btn_cancel).performClick();

		// A new code of the same text starts from the default level again.
		assertEquals("L", level(open("hello", true)));
	}

	static float[] hsv(int colour) {
		float[] hsv = new float[3];
		Color.colorToHSV(colour, hsv);
		return hsv;
	}

	/** The marker's centre lies on the palette column of the closest hue and the row of the closest value. */
	static void assertOnClosest(Bitmap pad, View marker, int half, int colour) {
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) marker.getLayoutParams();
		float[] want = hsv(colour);
		// Starts from the largest possible distances, 360 degrees of hue and a value of 1. It then
		// takes the smallest over the top row for hue and the left column for value.
		float hue = 360, value = 1;
		for (int x = 0; x < pad.getWidth(); x++) {
			hue = Math.min(hue, Math.abs(hsv(pad.getPixel(x, 0))[0] - want[0]));
		}
		for (int y = 0; y < pad.getHeight(); y++) {
			value = Math.min(value, Math.abs(hsv(pad.getPixel(0, y))[2] - want[2]));
		}
		// half is added to the margin to reach the marker's centre, and the distance there must
		// equal the minimum exactly.
		assertEquals(hue, Math.abs(hsv(pad.getPixel(at.leftMargin + half, 0))[0] - want[0]), 0);
		assertEquals(value, Math.abs(hsv(pad.getPixel(0, at.topMargin + half))[2] - want[2]), 0);
	}

	@Test
	public void swatchMarkersSitOnTheirColoursInThePalette() {
		MakeCodeTypeActivity maker = open("hello", true);
		// Tile 5 sets the point colour to rgb 92,174,255 and the front colour to rgb 0,65,173, and
		// each marker is checked against the palette bitmap.
		tile(maker, 2, R.id.qrcode_mode, 5);
		Bitmap pad = ((BitmapDrawable) ((ImageView) maker.findViewById(R.id.pad)).getDrawable()).getBitmap();
		assertOnClosest(pad, maker.findViewById(R.id.drag_point), 28, Color.rgb(92, 174, 255));
		assertOnClosest(pad, maker.findViewById(R.id.drag_front), 37, Color.rgb(0, 65, 173));
	}

	@Test
	public void textTooLongToEncodeNeverShowsTheCodeBefore() throws Exception {
		open("hello", true);
		// 3000 characters exceed the 2953 bytes a version-40 code holds at level L. hello is
		// opened first so that an earlier code exists, and the failed render must not show it.
		MakeCodeTypeActivity maker = open(new String(new char[3000]).replace('\0', 'x'), true);
		// tapping the level it already has renders the same text again
		maker.findViewById(R.id.rate1).performClick();
		assertEquals(null, ((ImageView) maker.findViewById(R.id.qrcodemakeup_imgcode)).getDrawable());
	}

	@Test
	public void saveInsertsIntoMediaStoreAndShareStartsTheChooser() throws Exception {
		MakeCodeTypeActivity maker = open("http://www.example.com", true);
		// Save inserts one row into the external images table, with the screen's fixed title, and
		// shows the saved toast.
		maker.findViewById(R.id.save).performClick();
		assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
		ShadowContentResolver.InsertStatement insert = shadowOf(maker.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals("我的二维码", insert.getContentValues().getAsString(MediaStore.Images.Media.TITLE));

		// The app's folder on the card exists once the app has started.
		new File(FileManager.getExTempImgPath()).getParentFile().mkdirs();
		// Share starts a chooser wrapping ACTION_SEND with type image/jpg, the content as
		// EXTRA_TEXT and a file Uri as EXTRA_STREAM. That file is decoded to check it holds the
		// code.
		maker.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(maker).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpg", send.getType());
		assertEquals("http://www.example.com", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("http://www.example.com", TypeEditActivityTest.decode(BitmapFactory.decodeFile(image.getPath())).getText());
	}

	/** A file manager's provider: its rows give the display name before the file path. */
	public static class Files extends QueryOnlyProvider {
		/**
		 * Set by the test before the provider is created. Every query returns one row pointing at
		 * it, whatever the Uri, projection or selection.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_display_name", "_data" });
			c.addRow(new Object[] { 1, "photo.png", path });
			return c;
		}
	}

	@Test
	public void pickedPhotoIsTrimmedEmbeddedAndClearedAgain() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Bitmap red = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// A plain red 400 px square saved as PNG, so the picked image has a known size and colour.
		red.eraseColor(RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Files.path = photo.getPath();
		// Registers the provider under the authority that the picked Uri below uses, so the
		// screen's query reaches it.
		Robolectric.buildContentProvider(Files.class).create("com.example.files");
		// The card is marked mounted so the external paths where the crop is written are usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app's folder on the card, where the crop is written, exists once the app has started.
		new File(FileManager.getExTempImgPath()).getParentFile().mkdirs();

		MakeCodeTypeActivity maker = open("hello", true);
		((ViewGroup) maker.findViewById(R.id.hist_tabbar)).getChildAt(3).performClick();
		maker.findViewById(R.id.add_photo).performClick();
		// add_photo starts a pick for result. Answering it with the provider Uri makes the screen
		// start PictureTrimActivity for result next.
		Intent pick = shadowOf(maker).getNextStartedActivityForResult().intent;
		shadowOf(maker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.files/photo/1")));
		Intent trim = shadowOf(maker).getNextStartedActivityForResult().intent;
		// The trim screen is built from the exact intent the maker started. Its result code and
		// intent are then handed back to the maker by hand.
		PictureTrimActivity trimmer = Robolectric.buildActivity(PictureTrimActivity.class, trim).setup().get();
		trimmer.findViewById(R.id.cutpicture).performClick();
		shadowOf(maker).receiveResult(trim, shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());
		ImageView embed = (ImageView) maker.findViewById(R.id.embed_img);
		assertNotNull(embed.getDrawable());
		// clear_photo removes the embedded image again, leaving no drawable.
		maker.findViewById(R.id.clear_photo).performClick();
		assertNull(embed.getDrawable());
	}
}
