/*
 * Checks the encoding that GcResult.getDataEncoding guesses for a byte range. Text encoded as
 * GB2312 must come back as GB2312, and UTF-8 text with three- and four-byte sequences must come
 * back as UTF-8.
 */
package com.cydalia.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcBarcodeTest {
	private static String encoding(String text, String charset) throws Exception {
		byte[] bytes = text.getBytes(charset);
		// Passes the whole array: offset 0 and the full length.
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
