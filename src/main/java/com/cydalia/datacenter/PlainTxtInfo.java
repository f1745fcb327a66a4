/*
 * Content type that is always reported as plain text. isPlainTxtFormat tests a value for a "txt:"
 * prefix. Parser runs the base parse, then stores the trimmed content, minus that prefix, as one
 * TXT field that getFields lists first.
 */
package com.cydalia.datacenter;

import com.cydalia.android.enigmacode.R;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class PlainTxtInfo extends ContentBaseInfo{
	private CommonFieldInfo txt;
	/**
	 * Compared after lower-casing and trimming, so "  TXT:hello" matches.
	 */
	private static String[] PlainBeginnerKey = { "txt:" };
	public void setTxt(CommonFieldInfo Note) {
		txt = Note;
	}

	public CommonFieldInfo getTxt() {
		return txt;
	}
	public List<CommonFieldInfo> getFields() {
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if (txt != null)
			fields.add(txt);
		fields.addAll(super.getFields());
		return fields;
	}
	public ContentFormat getFormat() {
		return ContentFormat.PlainTxt;
	}
	public static boolean isPlainTxtFormat(String value) {
		boolean isPlainTxt = false;
		if (value != null) {
			String mstr = value.toLowerCase().trim();
			int size = PlainBeginnerKey.length;
			for (int i = 0; i < size; i++) {
				if (mstr.startsWith(PlainBeginnerKey[i])) {
					isPlainTxt = true;
					break;
				}
			}
		}
		return isPlainTxt;
	}
	public boolean Parser() {
		Parser(OriContent, this);
		// Null content is the only case that returns false; blank content returns true but sets no
		// field.
		if (OriContent == null) {
			return false;
		} else {
			if (OriContent.trim().length() > 0) {
				CommonFieldInfo field = new CommonFieldInfo();
				field.setType(CommonFieldInfo.FieldType.TXT);
				String data = OriContent.trim();
				// Each call removes the first occurrence wherever it sits, so " TXT:abc " becomes
				// "abc".
				data = data.replaceFirst("TXT:", "");
				data = data.replaceFirst("txt:", "");
				field.setData(data);
				setTxt(field);
			}
			return true;
		}
	}
	@Override
	public int getFormatRes() {
		return R.drawable.wcc_qr_text;
	}

	@Override
	public int getFormatNameRes() {
		return R.string.qr_title_text;
	}

	@Override
	public String getDiscription() {
		// Uses the raw content, so "txt:hi" is described with its prefix.
		return Validator.isEffective(OriContent) ? OriContent.trim() : "无内容";
	}

}
