/*
 * Encodes a string into a QR code with ZXing and paints it into an ARGB Bitmap, keeping all
 * settings and the last encoded matrix in static fields shared by every caller. Setters for
 * error-correction level and size mark the cached matrix as out of date, and encodeAsBitmap
 * re-encodes only when the contents differ or that mark is set; otherwise it just repaints the
 * cached matrix. Painting colors three corner square regions with pdpColor and everything else
 * with mainColor, optionally leaving a 100-pixel square in the middle transparent. Destroy drops
 * the cache, and reset restores the default settings.
 */
package com.cydalia.android.enigmacode.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Hashtable;

public class QRCodeEncoder {
	/**
	 * -0x1 is 0xFFFFFFFF, opaque white in ARGB; Dark is opaque black.
	 */
	private static final int Bright = -0x1;
	private static int Dark = 0xff000000;

	private static int size = 400;
	private static String contentsToEncode = null;
	private static ErrorCorrectionLevel ecLevel = ErrorCorrectionLevel.L;
	private static int version;
	private static int pdpColor = Dark;
	private static int mainColor = Dark;
	private static boolean centerTransparent = false;
	private static BitMatrix result;
	/**
	 * Set by setECLevel and setDimension only when the value actually differs; cleared after a
	 * successful encode.
	 */
	private static boolean parametersChanged = false;

	public static int getVersion() {
		return version;
	}

	public static ErrorCorrectionLevel getECLevel() {
		return ecLevel;
	}

	public static void setECLevel(ErrorCorrectionLevel level) {
		if (ecLevel != level)
			parametersChanged = true;
		ecLevel = level;
	}

	public static void setDimension(int s) {
		if (size != s)
			parametersChanged = true;
		size = s;
	}

	/**
	 * Colors do not set parametersChanged because they are applied on every paint pass over the
	 * cached matrix.
	 */
	public static void setColor(int pdp, int main) {
		pdpColor = pdp;
		mainColor = main;
	}

	public static void setCenterTransparent(boolean v) {
		centerTransparent = v;
	}

	/**
	 * padding and multiple are recomputed on each encode and locate the corner squares during
	 * painting.
	 */
	private static int padding = 4;
	private static int multiple = 1;
	// pdp背景,pdp和主体的颜色,中心透明
	public static Bitmap encodeAsBitmap(String contents) throws WriterException {
		if (contents == null) {
			return null;
		}
		// Re-encodes only on new contents or changed level or size; otherwise the cached result is
		// recolored as is.
		if (!(contents.equals(contentsToEncode)) || parametersChanged) {
			Hashtable hints = new Hashtable();
			// A null encoding adds no CHARACTER_SET hint, leaving the encoder's default character
			// set.
			String encoding = guessAppropriateEncoding(contents);
			if (encoding != null) {
				hints.put(EncodeHintType.CHARACTER_SET, encoding);
			}
			try {
				QRCode sourceCode = Encoder.encode(contents, ecLevel,
						hints);
				ByteMatrix input = sourceCode.getMatrix();
				int matrixWidth = input.getWidth();
				// Example: a 21-module matrix at size 400 gives max(400, 29) / 29 = 13 pixels per
				// module, and padding (400 - 13 * 21) / 2 = 63.
				multiple = Math.max(size, matrixWidth + 8) / (matrixWidth + 8);
				padding = (Math.max(size, matrixWidth + 8) - multiple * matrixWidth) / 2;
				// The quiet zone of 4 modules matches the +8 used in the two lines above.
				result = QRCodeWriter.renderResult(sourceCode, size, size, 4);
				// The cache counts as current only once the matrix holds these contents.
				parametersChanged = false;
				contentsToEncode = contents;
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		int width = result.getWidth();
		int height = result.getHeight();
		// New int arrays are zero-filled, so any pixel left unwritten is fully transparent.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				//pdp
				if ((x >= padding && x <= padding + multiple * 7 && y >= padding && y <= padding + multiple * 1)
						|| (x >= padding && x <= padding + multiple * 1
								&& y >= padding && y <= padding + multiple * 7)
						|| (x >= padding && x <= padding + multiple * 7
								&& y >= padding + multiple * 6 && y <= padding + multiple * 7)
						|| (x >= padding + multiple * 6
								&& x <= padding + multiple * 7
								&& y >= padding && y <= padding + multiple * 7)
						|| (x >= padding + multiple * 2
								&& x <= padding + multiple * 5
								&& y >= padding + multiple * 2 && y <= padding + multiple * 5)
						|| (x >= padding && x <= padding + multiple * 7
								&& y >= height - padding - multiple && y <= height
								- padding)
						|| (x >= padding && x <= padding + multiple * 1
								&& y >= height - padding - multiple * 7 && y <= height
								- padding)
						|| (x >= padding && x <= padding + multiple * 7
								&& y >= height - padding - multiple * 7 && y <= height
								- padding - multiple * 6)
						|| (x >= padding + multiple * 6
								&& x <= padding + multiple * 7
								&& y >= height - padding - multiple * 7 && y <= height
								- padding)
						|| (x >= padding + multiple * 2
								&& x <= padding + multiple * 5
								&& y >= height - padding - multiple * 5 && y <= height
								- padding - multiple * 2)
						|| (x >= width - padding - multiple * 7
								&& x <= width - padding
								&& y >= padding && y <= padding + multiple * 1)
						|| (x >= width - padding - multiple * 7
								&& x <= width - padding - multiple * 6
								&& y >= padding && y <= padding + multiple * 7)
						|| (x >= width - padding - multiple * 7
								&& x <= width - padding
								&& y >= padding + multiple * 6 && y <= padding + multiple * 7)
						|| (x >= width - padding - multiple * 1
								&& x <= width - padding && y >= padding && y <= padding
								+ multiple * 7)
						|| (x >= width - padding - multiple * 5
								&& x <= width - padding - multiple * 2
								&& y >= padding + multiple * 2 && y <= padding
								+ multiple * 5)) {
					
					// The condition above tests fifteen rectangles, five per corner square (top,
					// left, bottom and right strips, plus the inner block from 2 to 5 modules):
					// top-left, bottom-left measured from height - padding, and top-right measured
					// from width - padding. Bounds are inclusive, so with multiple 13 and padding
					// 63 the top-left outer strip spans x 63 to 154.
					pixels[offset + x] = result.get(x, y) ? pdpColor : Bright;
				}//pdp
				else if (centerTransparent == true) {
					// the center area stays transparent
					if (isInRect(x, y, width / 2 - 50, height / 2 - 50) == false) {
						// Pixels inside the center square are skipped and stay transparent; with
						// width 400 that is x and y from 151 to 249.
						pixels[offset + x] = result.get(x, y) ? mainColor : Bright;
					}
				}
				else{
					pixels[offset + x] = result.get(x, y) ? mainColor : Bright;
				}
			
			}
		}
		// ARGB_8888 keeps the alpha channel, which the transparent center needs.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Tests a 100-pixel square with strict bounds on both sides, so with topX 150 only x from 151
	 * to 249 counts.
	 */
	public static boolean isInRect(int x, int y, int topX, int topY) {
		if (x > topX && x < topX + 100) {
			if (y > topY && y < topY + 100)
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * Returns UTF-8 as soon as any character is above 0xFF; pure Latin-1 text gets null.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

	/**
	 * Forces the next encodeAsBitmap call to re-encode; settings and colors are kept.
	 */
	public static void Destroy() {
		if (result != null)
			result.clear();
		result = null;
		contentsToEncode = null;
	}

	/**
	 * Goes through the setters so that a change in level or size marks the cache out of date.
	 */
	public static void reset() {
		setECLevel(ErrorCorrectionLevel.L);
		setDimension(400);
		pdpColor = Dark;
		mainColor = Dark;
		centerTransparent = false;
	}
}
