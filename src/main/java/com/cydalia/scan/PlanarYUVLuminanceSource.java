/*
 * Crops a grey frame through ZXing's PlanarYUVLuminanceSource, and turns a bitmap into grey bytes
 * so that pictures take the same path as camera frames.
 */
package com.cydalia.scan;

import android.graphics.Bitmap;

import com.google.zxing.RGBLuminanceSource;

/**
 * 灰度帧的裁剪 A crop of a grey frame whose first dataWidth*dataHeight bytes are the Y plane.
 */
public class PlanarYUVLuminanceSource extends BaseLuminanceSource {

	private final com.google.zxing.PlanarYUVLuminanceSource source;

	public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left,
			int top, int width, int height) {
		super(width, height);
		// The last argument false keeps the rows unmirrored.
		source = new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight,
				left, top, width, height, false);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}

	/**
	 * 图片转灰度数据 The grey plane of a bitmap of any config: width*height bytes, row by row.
	 */
	public static byte[] getPlanarYUVData(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		// RGBLuminanceSource reduces each pixel to one grey byte, so the result can be passed back
		// in with dataWidth = width and dataHeight = height.
		return new RGBLuminanceSource(width, height, pixels).getMatrix();
	}
}
