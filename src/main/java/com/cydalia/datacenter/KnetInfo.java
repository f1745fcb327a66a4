/*
 * Holds the status and six other string values read from a JSON object, together with the raw JSON
 * text. parser fills an existing KnetInfo, so keys that are absent leave earlier values in place.
 * knetUrl is set only through its setter.
 */
package com.cydalia.datacenter;

import org.json.JSONObject;

public class KnetInfo {
	String mStatus;
	String mDn;
	String mWn;
	String mSn;
	String mLv;
	String mDl;
	String mUrl;
	String Json;
	String knetUrl;
	public String getStatus() {
		return mStatus;
	}
	public void setStatus(String status) {
		this.mStatus = status;
	}
	public String getDn() {
		return mDn;
	}
	public void setDn(String dn) {
		this.mDn = dn;
	}
	public String getWn() {
		return mWn;
	}
	public void setWn(String wn) {
		this.mWn = wn;
	}
	public String getSn() {
		return mSn;
	}
	public void setSn(String sn) {
		this.mSn = sn;
	}
	public String getLv() {
		return mLv;
	}
	public void setLv(String lv) {
		this.mLv = lv;
	}
	public String getDl() {
		return mDl;
	}
	public void setDl(String dl) {
		this.mDl = dl;
	}
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}
	public String getJson() {
		return Json;
	}
	public void setJson(String json) {
		this.Json = json;
	}

	public String getKnetUrl() {
		return knetUrl;
	}
	public void setKnetUrl(String knetUrl) {
		this.knetUrl = knetUrl;
	}
	
	/**
	 * Returns false for null or empty text or a null target. The raw text is stored before
	 * parsing, so invalid JSON still replaces Json and then returns false through the catch. A
	 * present key whose value is not a string is stored as its string form by optString.
	 */
	public static boolean parser(String strJson, KnetInfo kInfo) {
		if ((null != strJson) && !("".equals(strJson))
				&& (null != kInfo)) {
			
			try {
				kInfo.setJson(strJson);
				JSONObject infos = new JSONObject(strJson);

					if (infos.has("status")) {
						kInfo.setStatus(infos.optString("status"));
					}
					if (infos.has("dn")) {
						kInfo.setDn(infos.optString("dn"));
					}
					if (infos.has("wn")) {
						kInfo.setWn(infos.optString("wn"));
					}
					if (infos.has("sn")) {
						kInfo.setSn(infos.optString("sn"));
					}
					if (infos.has("lv")) {
						kInfo.setLv(infos.optString("lv"));
					}
					if (infos.has("dl")) {
						kInfo.setDl(infos.optString("dl"));
					}
					if (infos.has("url")) {
						kInfo.setUrl(infos.optString("url"));
					}
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}
}
