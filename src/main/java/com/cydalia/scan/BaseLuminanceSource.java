/*
 * Adds to ZXing's LuminanceSource a static step that raises the contrast of raw camera bytes
 * before decoding.
 */
package com.cydalia.scan;

import android.graphics.ImageFormat;
import android.graphics.Rect;

import com.google.zxing.LuminanceSource;

/**
 * 灰度图像源 getMatrix gives the width*height luminance of the decode area, row by row.
 */
public abstract class BaseLuminanceSource extends LuminanceSource {

	protected BaseLuminanceSource(int width, int height) {
		super(width, height);
	}

	/**
	 * 对原始数据处理: stretches the contrast of the decode area in the raw, unrotated Y plane,
	 * in place. rect is given in the frame rotated 90 degrees clockwise (height wide), so its
	 * rows top..bottom are raw columns and its columns left..right are raw rows
	 * height-right..height-left. Formats without a leading Y plane are left as they are.
	 */
	public static void processData(byte[] data, int width, int height, int previewFormat, Rect rect) {
		// NV21, YV12 and NV16 all begin with a full width*height Y plane, and the Y plane is all
		// this touches.
		if (previewFormat != ImageFormat.NV21 && previewFormat != ImageFormat.YV12
				&& previewFormat != ImageFormat.NV16)
			return;
		int min = 255, max = 0;
		for (int y = height - rect.right; y < height - rect.left; y++) {
			for (int x = rect.top; x < rect.bottom; x++) {
				// & 0xff reads the signed byte as a value from 0 to 255.
				int value = data[y * width + x] & 0xff;
				min = Math.min(min, value);
				max = Math.max(max, value);
			}
		}
		// An area of one value is left as it is, which also avoids dividing by zero.
		if (max <= min)
			return;
		for (int y = height - rect.right; y < height - rect.left; y++) {
			for (int x = rect.top; x < rect.bottom; x++) {
				int value = data[y * width + x] & 0xff;
				// Maps min to 0 and max to 255. With min 40 and max 200, a value of 120 becomes
				// 80*255/160 = 127.
				data[y * width + x] = (byte) ((value - min) * 255 / (max - min));
			}
		}
	}
}
