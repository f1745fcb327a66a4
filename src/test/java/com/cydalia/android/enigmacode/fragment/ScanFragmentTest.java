/*
 * Drives the scan tab of the main activity end to end under Robolectric. openScanTab starts the
 * stub server and the activity, runs the queued services, fires the preview surface callbacks so
 * the camera opens, and waits for the decode thread. Tests then push built NV21 frames through the
 * shadow camera's preview callback until the screen shows the expected result, or pass a generated
 * picture through the album picker or a share intent and then the PictureTrimActivity crop screen.
 * Results are read by collecting the texts of all visible TextViews.
 */
package com.cydalia.android.enigmacode.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalia.TestHost;
import com.cydalia.android.enigmacode.DownLoadManageActivity;
import com.cydalia.android.enigmacode.EnigmaMainActivity;
import com.cydalia.android.enigmacode.PictureTrimActivity;
import com.cydalia.android.enigmacode.R;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.HistoryInfo;
import com.cydalia.datacenter.SoftWareInfo;
import com.cydalia.scan.CameraManager;
import com.cydalia.scan.DecodeThread;
import com.cydalia.util.FileManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/** The scan tab: camera frames fed through ShadowCamera, pictures through the picker and the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {
	/**
	 * Set by openScanTab. It stays null when openScanTab fails before building the activity, and
	 * close then skips the teardown.
	 */
	private ActivityController<EnigmaMainActivity> controller;
	private EnigmaMainActivity main;
	private ScanFragment scan;
	/**
	 * The camera that CameraManager opened, read by reflection. Frames are sent through its
	 * shadow, so it must be read again whenever the camera is reopened, as the resume test does.
	 */
	private Camera camera;

	private void openScanTab(Intent intent) throws Exception {
		// The server starts before the activity is built, so requests made at startup reach it.
		TestHost.startServer();
		controller = Robolectric.buildActivity(EnigmaMainActivity.class, intent).setup();
		main = controller.get();
		// The loop body is empty because the call itself starts each queued service; the loop ends
		// when startNextService returns null.
		while (TestHost.startNextService() != null) {
		}
		// Creates the folder above the external temp image path, so that a file written to that
		// path has a folder to go into.
		new File(FileManager.getExTempImgPath()).getParentFile().mkdirs();
		scan = (ScanFragment) main.getSupportFragmentManager().findFragmentByTag(ScanFragment.class.getName());
		SurfaceView surface = (SurfaceView) scan.getView().findViewById(R.id.preview_view);
		// The fake holder only records its callbacks. Calling surfaceCreated on each one is what
		// hands the surface to the fragment, so that the camera can open on it.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// Read only after the surface callbacks have run, so it is the camera the manager holds at
		// that point.
		camera = ReflectionHelpers.getField(CameraManager.getInstance(main), "camera");
		DecodeThread decoder = ReflectionHelpers.getField(scan, "decodeThread");
		// Waits up to 5000 ms for the decode thread's handler, so frames are sent only once the
		// thread is ready.
		TestHost.until(() -> decoder.getHandler() != null, 5000);
	}

	@After
	public void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private static BitMatrix code(String text, BarcodeFormat format, int width, int height) throws Exception {
		// The CHARACTER_SET hint makes QR texts with non-Latin characters encode as UTF-8 bytes.
		return new MultiFormatWriter().encode(text, format, width, height, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
	}

	/** An NV21 preview frame: the grey Y plane with the code dark in its middle, then the chroma. */
	private byte[] frame(BitMatrix code) {
		// Uses the preview size the camera reports, so the frame fits whatever size CameraManager
		// chose.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is width*height luma bytes followed by half as many chroma bytes. For example,
		// 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Every byte, chroma included, starts at 200, which gives a light background for the dark
		// modules.
		Arrays.fill(frame, (byte) 200);
		// Centres the code in the frame. For example, a 640-wide preview and a 120-wide code give
		// left = (640-120)/2 = 260.
		int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Only the Y plane is written, with a row stride equal to the preview width;
					// dark modules are 20 against the 200 background.
					frame[(top + y) * size.width + left + x] = 20;
				}
			}
		}
		return frame;
	}

	/** Gives the camera's frame to each request until the condition holds. */
	private void scanFrames(byte[] frame, BooleanSupplier done) {
		// Each poll pushes the same frame again, because a single frame may not produce the
		// result. Polling lasts up to 15000 ms.
		TestHost.until(() -> {
			shadowOf(camera).invokePreviewCallback(frame);
			return done.getAsBoolean();
		}, 15000);
	}

	/** The texts that the scan tab shows. */
	private static String shown(View view) {
		StringBuilder out = new StringBuilder();
		// isShown is true only when the view and all its ancestors are visible, so texts in hidden
		// panels are left out.
		if (view instanceof TextView && view.isShown()) {
			out.append(((TextView) view).getText()).append('\n');
		}
		// Recurses depth first, so texts come out in layout order, one per line.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(shown(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	private String screen() {
		return shown(scan.getView());
	}

	@Test
	public void mecardFrameShowsTheContactAndWritesHistory() throws Exception {
		openScanTab(new Intent());
		String card = "MECARD:N:张三;TEL:13800138000;EMAIL:zhang@mail.example;;";
		// Waits for the phone number, which shows only once the contact result is on screen.
		scanFrames(frame(code(card, BarcodeFormat.QR_CODE, 120, 120)), () -> screen().contains("13800138000"));
		String text = screen();
		assertTrue(text, text.contains("名片扫描结果"));
		assertTrue(text, text.contains("张三"));
		assertTrue(text, text.contains("zhang@mail.example"));
		// The scanned text is stored unchanged as the only "scan" history entry.
		List<HistoryInfo> hists = DataBaseHelper.getInstance(main).getHists("scan");
		assertEquals(1, hists.size());
		assertEquals(card, hists.get(0).getContent());
		// On a contact result the operate button starts an insert-contact intent with the name
		// already filled in.
		scan.getView().findViewById(R.id.btn_content_operate).performClick();
		Intent insert = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("张三", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
	}

	/** The city prices stay out: DataConverter's emptied currency codes make each price row fail to parse. */
	@Test
	public void ean13FrameShowsTheProductFromTheServer() throws Exception {
		openScanTab(new Intent());
		// The product name and description come from the stub server's answer for this barcode.
		scanFrames(frame(code("6901234567892", BarcodeFormat.EAN_13, 150, 60)), () -> screen().contains("商品扫描结果"));
		String text = screen();
		assertTrue(text, text.contains("康师傅红烧牛肉面"));
		assertTrue(text, text.contains("经典袋装"));
		// the whole button row lies in the content area above the bottom bar
		Rect content = new Rect(), row = new Rect();
		main.findViewById(R.id.main_fl_layout).getGlobalVisibleRect(content);
		View buttons = scan.getView().findViewById(R.id.rL_three_buttons);
		// getGlobalVisibleRect returns false when nothing is visible. Equal heights mean no part
		// of the row is clipped, and contains means the row lies inside the content frame.
		assertTrue(buttons.getGlobalVisibleRect(row) && row.height() == buttons.getHeight() && content.contains(row));

		// without the comparing app its download is offered from the recommended list
		TestHost.until(() -> {
			SoftWareInfo apps = DataProvider.getInstance(main).showRecommendSoftWare();
			return apps != null && apps.getSizeOfItems() == 2;
		}, 10000);
		// The recommended list loads in the background. The click happens only after both items
		// are present, so the dialog is built from the full list.
		scan.getView().findViewById(R.id.btn_content_operate).performClick();
		// Confirms the dialog. The download activity is started through the main looper, so the
		// looper is idled before the intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(DownLoadManageActivity.class.getName(), download.getComponent().getClassName());
		// The job URL must be the one given for the app in the recommended list.
		assertEquals("http://android.service.example/files/com.cydalia.apk", download.getStringExtra("joburl"));
	}

	@Test
	public void code128FrameShowsItsText() throws Exception {
		openScanTab(new Intent());
		scanFrames(frame(code("SF1234567890", BarcodeFormat.CODE_128, 150, 60)), () -> screen().contains("快递扫描结果"));
		// The scanned text must appear unchanged in the express code field.
		assertEquals("SF1234567890", ((TextView) scan.getView().findViewById(R.id.expresscode)).getText().toString());
	}

	@Test
	public void urlQrGetsTheSafetyAndDomainBars() throws Exception {
		openScanTab(new Intent());
		// Waits until both the safety line and the domain line are on screen, since one can show
		// before the other.
		scanFrames(frame(code("http://www.vendor-site.example/qr", BarcodeFormat.QR_CODE, 120, 120)),
				() -> screen().contains("[安全] 网址安全") && screen().contains("收录，请谨慎访问"));
		assertTrue(screen().contains("http://www.vendor-site.example/qr"));
	}

	@Test
	public void darkFramesKeepTheViewfinderHiddenUntilABrightOne() throws Exception {
		openScanTab(new Intent());
		View viewfinder = scan.getView().findViewById(R.id.viewfinder_view);
		View album = scan.getView().findViewById(R.id.btn_barcoderecognize);
		// A frame of the same length with every byte 0, so its luma is fully black.
		byte[] dark = new byte[frame(code("x", BarcodeFormat.QR_CODE, 10, 10)).length];
		// Each of the three rounds feeds dark frames until previewHandler is cleared, meaning a
		// frame was taken, then waits for the handler to be set again for the next frame. After
		// three rounds the viewfinder and album button must be hidden.
		for (int i = 0; i < 3; i++) {
			scanFrames(dark, () -> ReflectionHelpers.getField(CameraManager.getInstance(main), "previewHandler") == null);
			TestHost.until(() -> ReflectionHelpers.getField(CameraManager.getInstance(main), "previewHandler") != null, 5000);
		}
		assertEquals(View.GONE, viewfinder.getVisibility());
		assertEquals(View.GONE, album.getVisibility());
		byte[] bright = frame(code("x", BarcodeFormat.QR_CODE, 10, 10));
		// Overwrites the code with 200 everywhere, giving a blank bright frame; only its
		// brightness matters here.
		Arrays.fill(bright, (byte) 200);
		// Keeps feeding bright frames until the album button returns; the viewfinder must then be
		// visible too.
		scanFrames(bright, () -> album.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, viewfinder.getVisibility());
	}

	@Test
	public void resumingWithTheSurfaceStopsTheOldDecodeThread() throws Exception {
		openScanTab(new Intent());
		DecodeThread old = ReflectionHelpers.getField(scan, "decodeThread");
		// A pause followed by a resume while the surface still exists must end the old decode
		// thread within 5000 ms.
		controller.pause().resume();
		TestHost.until(() -> !old.isAlive(), 5000);
		// the new thread decodes the reopened camera's frames
		DecodeThread now = ReflectionHelpers.getField(scan, "decodeThread");
		TestHost.until(() -> now.getHandler() != null, 5000);
		// The camera is reopened on resume, so the field is read again. The old reference still
		// points at the previous camera.
		camera = ReflectionHelpers.getField(CameraManager.getInstance(main), "camera");
		scanFrames(frame(code("SF1234567890", BarcodeFormat.CODE_128, 150, 60)), () -> screen().contains("快递扫描结果"));
	}

	/** A 300x300 picture with the code (if any) in its middle, where the crop screen's frame starts. */
	private static Uri picture(String text) throws Exception {
		// A white 300x300 picture with a 120x120 code at offset 90, since 90 + 120 + 90 = 300
		// centres it.
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		if (text != null) {
			BitMatrix code = code(text, BarcodeFormat.QR_CODE, 120, 120);
			for (int y = 0; y < 120; y++) {
				for (int x = 0; x < 120; x++) {
					if (code.get(x, y)) {
						bmp.setPixel(90 + x, 90 + y, Color.BLACK);
					}
				}
			}
		}
		// The picture goes to a temporary PNG file, whose file Uri is what the picker result and
		// the share intent carry.
		File file = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so Android ignores the quality value of 100 here.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Runs the crop screen that from started for 1103, presses its crop button and hands back its result. */
	private void crop(Activity from) throws Exception {
		// Takes the latest intent that from started for a result. This requires that the crop
		// screen was the last one started that way.
		Intent trim = shadowOf(from).getNextStartedActivityForResult().intent;
		ActivityController<PictureTrimActivity> trimmer = Robolectric.buildActivity(PictureTrimActivity.class, trim).setup();
		trimmer.get().findViewById(R.id.cutpicture).performClick();
		// Hands the crop screen's result code and data back to from, as its activity result for
		// that intent.
		shadowOf(from).receiveResult(trim, shadowOf(trimmer.get()).getResultCode(), shadowOf(trimmer.get()).getResultIntent());
		// Tears the crop activity down so that it does not linger into later steps.
		trimmer.pause().stop().destroy();
	}

	private void pickFromAlbum(Uri picture) throws Exception {
		scan.getView().findViewById(R.id.btn_barcoderecognize).performClick();
		// The album button starts a GET_CONTENT pick for a result. The test answers it with
		// RESULT_OK and the picture as data, and that answer leads the activity to start the crop
		// screen.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		crop(main);
	}

	@Test
	public void albumPictureIsCroppedAndDecoded() throws Exception {
		openScanTab(new Intent());
		pickFromAlbum(picture("扫码测试文本"));
		// The QR text is plain, so it must appear under the heading for other content.
		TestHost.until(() -> screen().contains("其他扫描结果") && screen().contains("扫码测试文本"), 15000);
	}

	@Test
	public void albumPictureWithoutCodeGivesTheFailureToast() throws Exception {
		openScanTab(new Intent());
		pickFromAlbum(picture(null));
		// A blank picture gives no result and ends in the failure toast.
		TestHost.until(() -> "对不起，无法识别该条码!".equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	@Test
	public void sharedPictureShowsItsResultOnTheScanTab() throws Exception {
		// A share intent that carries the picture as EXTRA_STREAM leads the main activity straight
		// into the crop flow, without any album click.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture("http://www.vendor-site.example/s"));
		openScanTab(send);
		// Reads the crop screen start that the activity made while it handled the share during
		// setup.
		crop(main);
		TestHost.until(() -> screen().contains("http://www.vendor-site.example/s"), 15000);
		assertTrue(screen().contains("网址扫描结果"));
	}
}
