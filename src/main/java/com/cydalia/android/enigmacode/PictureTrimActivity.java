/*
 * Lets the user crop, rotate and save an image passed as a Uri in the "image" extra. onCreate
 * resolves the Uri to a file path, and UpdateDrawable decodes a downsampled preview into
 * preview_bitmap and hands it to the PictureTrimView. The rotate button replaces preview_bitmap
 * with a rotated copy. The save button cuts the view's selected rectangle from the preview, scales
 * it, writes it as JPEG and returns its path with result code CUT. onDestroy recycles the bitmaps
 * and deletes the shared temp image unless the "SaveTag" extra was true.
 */
package com.cydalia.android.enigmacode;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.cydalia.WccActivity;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.PictureTrimView;
import com.cydalia.util.WccImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PictureTrimActivity extends WccActivity {
	String TAG = "PictureTrim";
	private Uri uri;
	private Bitmap big_bitmap, preview_bitmap;

	byte[] mBmpByte = null;
	boolean needSave = false;
	/**
	 * CUT and Failure are the result codes the caller receives.
	 */
	public static int CUT = 3;
	public static int Failure = 4;

	private PictureTrimView trimView;
	private WccImageView btnAction, btnSave, btnCancel;

	String imgPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picturetrim);
		findViewsById();
		Intent i = getIntent();
		Bundle b = i.getExtras();

		uri = b.getParcelable("image");
		needSave = b.getBoolean("SaveTag");
		try {
			if ("file".equals(uri.getScheme())) {
				// Drops the first six characters, "file:/", and keeps the rest of the Uri string
				// as the path.
				imgPath = uri.toString().substring(6);
			} else if (uri.toString().contains("content")) {
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				cursor.moveToFirst();
				// Takes the file path column of the first row.
				imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
			} else {
				setResult(Failure);
				finish();
			}
			// If the raw path doesn't exist it is tried URL-decoded, e.g. %20 becomes a space.
			if (!FileManager.isFileExist(imgPath)) {
				imgPath = DataConverter.urlDecode(imgPath);
			}
			UpdateDrawable();
		} catch (Exception e) {
			setResult(Failure);
			finish();
		}

	}

	void findViewsById() {
		trimView = (PictureTrimView) findViewById(R.id.picturetrimview);
		btnSave = (WccImageView) findViewById(R.id.cutpicture);
		btnCancel = (WccImageView) findViewById(R.id.quit);
		btnAction = (WccImageView) findViewById(R.id.action);

		btnSave.setOnClickListener(btnSaveClick);
		btnCancel.setOnClickListener(btnCancelClick);
		btnAction.setOnClickListener(btnActionClick);

	}

	void UpdateDrawable() {
		int minsize;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// This first pass reads only the dimensions into opt, not the pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opt);
		// 调整照片大小，节省内存
		if (opt.outWidth < opt.outHeight) {
			minsize = opt.outWidth;
		} else {
			minsize = opt.outHeight;
		}
		// The sample size follows the shorter side: a 1500x1000 image has shorter side 1000, which
		// is over 960 and at most 1920, so inSampleSize is 4, about 375x250.
		if (minsize <= 480)
			opt.inSampleSize = 1;
		else if (minsize <= 960)
			opt.inSampleSize = 2;
		else if (minsize <= 1920)
			opt.inSampleSize = 4;
		else
			opt.inSampleSize = 6;
		opt.inJustDecodeBounds = false;

		// On these manufacturers the decoded image is turned 90 degrees before display; on others
		// it is shown as decoded.
		if (Build.MANUFACTURER.equals("samsung")
				|| Build.MANUFACTURER.equals("motorola")
				|| Build.MANUFACTURER.equals("Motorola")) {
			Bitmap bitmap1 = BitmapFactory.decodeFile(imgPath, opt);
			preview_bitmap = Rotate90(bitmap1);

		} else {
			preview_bitmap = BitmapFactory.decodeFile(imgPath, opt);
		}
		trimView.setBitmap(preview_bitmap);

	}

	public final View.OnClickListener btnActionClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (preview_bitmap != null) {
				Bitmap tmp = Rotate90(preview_bitmap);
				// The old bitmap is recycled only after Rotate90 has finished reading it into the
				// new copy.
				preview_bitmap.recycle();
				preview_bitmap = tmp;
				trimView.setBitmap(preview_bitmap);
				trimView.invalidate();
			}
		}
	};

	public final View.OnClickListener btnSaveClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (trimView != null) {
				try {
					Rect rt = trimView.getSelectedRect();
					// 处理Bitmap
					Bitmap tb = Bitmap.createBitmap(preview_bitmap, rt.left,
							rt.top, rt.right, rt.bottom);
					// s is the shared temp image path; with "isaddphoto" a timestamp goes before
					// the extension, so each added photo gets its own file.
					String s = FileManager.getExTempImgPath();

					File myCaptureFile;
					if (getIntent().getBooleanExtra("isaddphoto", false)) {
						myCaptureFile = new File(s.substring(0, s
								.lastIndexOf('.'))+System.currentTimeMillis()+ ".jpg");

					} else {
						myCaptureFile = new File(s);
					}
					try {
						// A failed write is only swallowed here, and the path is still returned
						// with CUT.
						CompressBitmap(tb, myCaptureFile);
					} catch (Exception e) {
						e.getMessage();
					}
					tb.recycle();
					Intent intent = new Intent();
					intent.putExtra("path", myCaptureFile.toString());
					PictureTrimActivity.this.setResult(CUT, intent);
					PictureTrimActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public final View.OnClickListener btnCancelClick = new View.OnClickListener() {
		public void onClick(View v) {
			PictureTrimActivity.this.finish();
		}
	};

	/**
	 * Scales the bitmap with getSmallerBitmap and writes it as JPEG at quality 100; a null bmp
	 * writes nothing.
	 */
	public void CompressBitmap(Bitmap bmp, File file) {
		if (bmp != null) {
			Bitmap newbmp = getSmallerBitmap(bmp);
			try {
				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(file));
				newbmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Bitmap getSmallerBitmap(Bitmap bitmap) {
		float scale;
		if (bitmap == null) {
			return null;
		}
		int bmpWidth = bitmap.getWidth();
		int bmpHeight;
		// Widths up to 200 are scaled up to 200 (100 wide gives scale 2.0), widths 201 to 320 are
		// returned unchanged, and wider ones are scaled down to 320 (640 gives 0.5); the height
		// keeps the same factor.
		if (bmpWidth <= 200) {
			scale = 200f / bmpWidth;
		} else if (bmpWidth <= 320)
		{
			return bitmap;
		} else {
			scale = 320f / bmpWidth;
		}
		bmpHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				matrix, true);
	}

	/**
	 * Returns a new bitmap turned by 90 degrees; the input isn't recycled here, so callers recycle
	 * it themselves, as btnActionClick does.
	 */
	public Bitmap Rotate90(Bitmap bitmap) {
		float scale;
		if (bitmap == null) {
			return null;
		}
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		scale = 0;
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		if (scale > 1) {
			matrix.postScale(scale, scale);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				matrix, true);
	}

	@Override
	protected void onDestroy() {
		try {
			mBmpByte = null;
			// The isRecycled checks let this run even when a bitmap was already recycled
			// elsewhere.
			if (big_bitmap != null && !big_bitmap.isRecycled()) {
				big_bitmap.recycle();
				big_bitmap=null;
			}
			if (preview_bitmap != null && !preview_bitmap.isRecycled()) {
				preview_bitmap.recycle();
				preview_bitmap=null;
			}
			// Unless SaveTag was set, the file at the shared temp path is deleted; a save without
			// "isaddphoto" writes to that same path.
			if (!needSave) {
				File existsFile = new File(FileManager.getExTempImgPath());
				if (existsFile.exists())
					existsFile.delete();
			}
		} catch (Exception e) {
		}
		// The superclass call comes after cleanup and still runs when cleanup throws, because the
		// catch above is empty.
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
