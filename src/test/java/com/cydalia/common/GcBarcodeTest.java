package com.cydalia.common;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcBarcodeTest {
	private static final int SIZE = 300;

	/**
	 * Draws the code with zxing and decodes its grey pixels through GcBarcode and the native
	 * decoder, then reads the bytes as DataService does. Returns "type:text".
	 */
	private static String scan(String text, BarcodeFormat format) throws Exception {
		BitMatrix matrix = new MultiFormatWriter().encode(text, format, SIZE, SIZE,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		byte[] grey = new byte[SIZE * SIZE];
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				grey[y * SIZE + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		GcBarcode barcode = new GcBarcode(null);
		barcode.setRoteMode(0);
		GcResult res = barcode.decode(grey, SIZE, SIZE, 3);
		return res.type + ":" + new String(res.result, GcResult.getDataEncoding(res.result, 0, res.result.length));
	}

	@Test
	public void decodesQrCodeAndEan13() throws Exception {
		assertEquals(GcResult.BarcodeType.HZBAR_QRCODE + ":GEO:31.20788,121.62621;ADR:上海浦东;",
				scan("GEO:31.20788,121.62621;ADR:上海浦东;", BarcodeFormat.QR_CODE));
		assertEquals(GcResult.BarcodeType.HZBAR_EAN13 + ":6901234567892",
				scan("6901234567892", BarcodeFormat.EAN_13));
	}

	private static String encoding(String text, String charset) throws Exception {
		byte[] bytes = text.getBytes(charset);
		return GcResult.getDataEncoding(bytes, 0, bytes.length);
	}

	@Test
	public void tellsUtf8FromGb2312() throws Exception {
		assertEquals("GB2312", encoding("扫码", "GB2312"));
		// UTF-8 with the lead bytes 0xE0 (Devanagari) and 0xF0 (an emoji).
		assertEquals("UTF-8", encoding("नमस्ते", "UTF-8"));
		assertEquals("UTF-8", encoding("😀", "UTF-8"));
	}
}
