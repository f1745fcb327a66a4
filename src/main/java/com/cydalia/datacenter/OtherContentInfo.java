/*
 * Classifies content that fits no more specific type. After the base parser fills in phones and
 * links, getFormat, getFormatRes, getFormatNameRes and getDiscription each walk the same
 * precedence chain. That chain checks an explicit text field, then a "TEL:" phone, then "http"
 * content as an APK link, file link or website, and otherwise falls back to plain text. Parser
 * decides whether to store the content as that text field.
 */
package com.cydalia.datacenter;

import com.cydalia.android.enigmacode.R;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class OtherContentInfo extends ContentBaseInfo {
	/**
	 * When non-null, this field overrides every other branch in the format, icon, name and
	 * description lookups.
	 */
	private CommonFieldInfo other;

	public void setOther(CommonFieldInfo Note) {
		other = Note;
	}

	public CommonFieldInfo getOther() {
		return other;
	}

	/**
	 * Builds a new list on each call, with the text field first and then the base fields.
	 */
	public List<CommonFieldInfo> getFields() {
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if (other != null)
			fields.add(other);
		fields.addAll(super.getFields());
		return fields;
	}

	@Override
	public ContentFormat getFormat() {
		if (other != null) {
			return ContentFormat.PlainTxt;
		} else if (OriContent != null && OriContent.startsWith("TEL:") && getPhones() != null) {
			return ContentFormat.Tel;
		} else if (OriContent != null && OriContent.startsWith("http") && getApkLinks() != null) {
			return ContentFormat.Apk;
		} else if (OriContent != null && OriContent.startsWith("http") && getFileLinks() != null) {
			return ContentFormat.FileLink;
		} else if (OriContent != null && OriContent.startsWith("http") && getWebsites() != null) {
			return ContentFormat.Url;
		} else {
			return ContentFormat.PlainTxt;
		}
	}

	@Override
	public int getFormatRes() {
		// Mirrors getFormat branch for branch, so the icon matches the reported format. Keep the
		// two chains in the same order.
		if (other != null) {
			return R.drawable.wcc_qr_text;
		} else if (OriContent != null && OriContent.startsWith("TEL:") && getPhones() != null) {
			return R.drawable.wcc_qr_tel;
		} else if (OriContent != null && OriContent.startsWith("http") && getApkLinks() != null) {
			return R.drawable.wcc_qr_apk;
		} else if (OriContent != null && OriContent.startsWith("http") && getFileLinks() != null) {
			return R.drawable.wcc_qr_filelink;
		} else if (OriContent != null && OriContent.startsWith("http") && getWebsites() != null) {
			return R.drawable.wcc_qr_url;
		} else {
			return R.drawable.wcc_qr_text;
		}

	}

	@Override
	public int getFormatNameRes() {
		// Same chain again; both the explicit-text branch and the fallback give qr_title_other.
		if (other != null) {
			return R.string.qr_title_other;
		} else if (OriContent != null && OriContent.startsWith("TEL:") && getPhones() != null) {
			return R.string.qr_title_tel;
		} else if (OriContent != null && OriContent.startsWith("http") && getApkLinks() != null) {
			return R.string.qr_title_apk;
		} else if (OriContent != null && OriContent.startsWith("http") && getFileLinks() != null) {
			return R.string.qr_title_filelink;
		} else if (OriContent != null && OriContent.startsWith("http") && getWebsites() != null) {
			return R.string.qr_title_url;
		} else {
			return R.string.qr_title_other;
		}
	}

	@Override
	public boolean Parser() {
		// The base parse must run first because getFormat reads the phones and links it fills in.
		// Only non-blank content that matched none of them is stored as a TXT field. That
		// field then makes getFormat return PlainTxt on every later call.
		Parser(OriContent, this);
		if (getFormat() == ContentFormat.PlainTxt && OriContent != null && OriContent.trim().length() > 0) {
			CommonFieldInfo field = new CommonFieldInfo();
			field.setType(CommonFieldInfo.FieldType.TXT);
			field.setData(OriContent);
			setOther(field);

		}
		// Returns true for every input, including null content.
		return true;
	}


	@Override
	public String getDiscription() {
		// Shows the trimmed text field, or the fixed placeholder when Validator.isEffective
		// rejects it.
		if (other != null) {
			return Validator.isEffective(other.getData().trim()) ? other.getData().trim() : "无内容";
		} else if (OriContent != null && OriContent.startsWith("TEL:") && getPhones() != null) {
			// Each link or phone branch shows only the first entry of the list that decided the
			// format.
			return getPhones().get(0).getData();
		} else if (OriContent != null && OriContent.startsWith("http") && getApkLinks() != null) {
			return getApkLinks().get(0).getData();
		} else if (OriContent != null && OriContent.startsWith("http") && getFileLinks() != null) {
			return getFileLinks().get(0).getData();
		} else if (OriContent != null && OriContent.startsWith("http") && getWebsites() != null) {
			return getWebsites().get(0).getData();
		} else {
			return Validator.isEffective(OriContent) ? OriContent.trim() : "无内容";
		}
	}

}
