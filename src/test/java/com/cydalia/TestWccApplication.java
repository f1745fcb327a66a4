/*
 * Before anything else in the app starts, this runs the native bitmap encode, decode and scale
 * paths once on the main thread, using a 2×2 PNG in a temporary file. It then ends the previous
 * test's singletons and only after that calls WccApplication.onCreate, so the app's startup builds
 * fresh instances for this test.
 */
package com.cydalia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.scan.CameraManager;
import com.cydalia.util.HardWare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The app's Application under Robolectric, which takes a class named Test + the manifest's
 * application class in its place. It makes the native graphics runtime ready on the main
 * thread first: when its first use comes from one of the app's worker threads (an image
 * decoded by ImagesManager), the runtime aborts the whole JVM. Robolectric runs every test in
 * one process, so it also ends the singletons of the test before, as the app's shutdown does
 * before its process ends.
 */
public class TestWccApplication extends WccApplication {
	@Override
	public void onCreate() {
		try {
			File file = File.createTempFile("warm", ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Bounds-only decoding is exercised as well as full decoding, since each is a separate
			// native path.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opt);
			// Scaling the decoded 2×2 image up to 4×4 also covers the scaling path.
			Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file.getPath()), 4, 4, true);
			file.delete();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		HardWare.Destory();
		AdvertisementManager.Destroy();
		CameraManager.Destroy();
		ImagesManager.Destroy();
		WccReportManager.Destroy();
		DataBaseHelper.Destroy();
		try {
			// DataProvider has no Destroy method, so its private static field "instance" is
			// cleared by reflection. Renaming that field makes every test fail here with an
			// IllegalStateException.
			Field provider = DataProvider.class.getDeclaredField("instance");
			provider.setAccessible(true);
			provider.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
