/*
 * Feeds scanned texts to ContentBaseInfo.Parser. Each case checks the subclass it returns, its
 * format, and that one field with the expected type and data is present. parse asserts the class
 * and format and returns the result. assertField searches the field list for a matching type and
 * data pair.
 */
package com.cydalia.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalia.datacenter.ContentBaseInfo.ContentFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A scanned text is sorted into its content type, and its fields into their field types, by
 * Validator's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentBaseInfoTest {

	private static ContentBaseInfo parse(String text, Class<?> type, ContentFormat format) {
		ContentBaseInfo info = ContentBaseInfo.Parser(text);
		// The text is the assertion message, so a failure names the input that broke.
		assertTrue(text, type.isInstance(info));
		assertEquals(text, format, info.getFormat());
		return info;
	}

	private static void assertField(List<CommonFieldInfo> fields, int type, String data) {
		for (CommonFieldInfo field : fields) {
			// Field order and any other fields are ignored; one field with both the type and the
			// data is enough.
			if (field.getFieldType() == type && data.equals(field.getData()))
				return;
		}
		throw new AssertionError("no field " + type + " " + data + " in " + fields);
	}

	@Test
	public void sortsTextsIntoTheirTypes() {
		ContentBaseInfo card = parse("MECARD:N:张三;TEL:13800138000;EMAIL:zhangsan@example.com;;", ContactInfo.class, ContentFormat.Contact);
		assertField(card.getFields(), 2, "13800138000");
		assertField(card.getFields(), 3, "zhangsan@example.com");

		assertField(parse("http://www.example.com/index.html", OtherContentInfo.class, ContentFormat.Url).getFields(), 5, "http://www.example.com/index.html");
		assertField(parse("http://www.example.com/app.apk", OtherContentInfo.class, ContentFormat.Apk).getFields(), 31, "http://www.example.com/app.apk");
		assertField(parse("http://www.example.com/song.mp3", OtherContentInfo.class, ContentFormat.FileLink).getFields(), 6, "http://www.example.com/song.mp3");
		assertField(parse("www.example.com", OtherContentInfo.class, ContentFormat.PlainTxt).getFields(), 5, "http://www.example.com");

		assertField(parse("zhangsan@example.com", OtherContentInfo.class, ContentFormat.PlainTxt).getFields(), 3, "zhangsan@example.com");

		// The same TEL: prefix gives field type 1 for the eleven-digit number and type 2 for the
		// hyphenated one.
		assertField(parse("TEL:13800138000", OtherContentInfo.class, ContentFormat.Tel).getFields(), 1, "13800138000");
		assertField(parse("TEL:010-12345678", OtherContentInfo.class, ContentFormat.Tel).getFields(), 2, "010-12345678");

		assertField(parse("SMSTO:13800138000:你好", ShortMessageInfo.class, ContentFormat.ShortMessage).getFields(), 17, "13800138000");
		assertField(parse("WIFI:T:WPA;S:home;P:12345678;;", WifiInfo.class, ContentFormat.WiFi).getFields(), 34, "home");

		// a year and words are no phone, address or link
		assertEquals(1, parse("hello world 2013", OtherContentInfo.class, ContentFormat.PlainTxt).getFields().size());
	}
}
