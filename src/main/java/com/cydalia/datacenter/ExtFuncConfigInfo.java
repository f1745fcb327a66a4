/*
 * Holds two feature switches read from a JSON config, each on only when its string is exactly "1".
 * parser applies the top-level "webprice" and "tencent" keys, then the same keys inside a nested
 * "functions" object, which override them. A "tencent" value is also written through
 * WccConfigure.setUrlSecurity.
 */
package com.cydalia.datacenter;

import android.content.Context;

import org.json.JSONObject;

public class ExtFuncConfigInfo {
	
	String CydaliaUrlOn;
	/**
	 * Tencent counts as on until the config says otherwise. CydaliaUrlOn starts null, which reads
	 * as off.
	 */
	String Tencent = "1";
	
	public boolean isCydaliaUrlOn() {
		return "1".equals(CydaliaUrlOn);
	}
	public void setCydaliaUrlOn(String cydaliaUrlOn) {
		CydaliaUrlOn = cydaliaUrlOn;
	}
	public boolean isTencentOn() {
		return "1".equals(Tencent);
	}
	public void setTencentOn(String on) {
		Tencent = on;
	}
	public static boolean parser(Context context,String strJson, ExtFuncConfigInfo extfuncs) {
		// Returns false without changes for null or empty JSON or a null target; malformed JSON
		// fails in the constructor before anything is set.
		if (strJson == null || "".equals(strJson) || extfuncs == null) {
			return false;
		}
		try {
			JSONObject infos = new JSONObject(strJson);
			if (infos.has("webprice")) {
				extfuncs.setCydaliaUrlOn(infos.optString("webprice"));
			}
			if (infos.has("tencent")) {
				extfuncs.setTencentOn(infos.optString("tencent"));
				WccConfigure.setUrlSecurity(context, "1".equals(infos.optString("tencent")));
			}
			if (infos.has("functions")) {
				// If "functions" is not an object, optJSONObject gives null and has throws. The
				// catch then returns false, although the top-level values are already applied.
				JSONObject functions = infos.optJSONObject("functions");
				if (functions.has("webprice")) {
					extfuncs.setCydaliaUrlOn(functions.optString("webprice"));
				}
				if (functions.has("tencent")) {
					extfuncs.setTencentOn(functions.optString("tencent"));
					WccConfigure.setUrlSecurity(context, "1".equals(functions.optString("tencent")));
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
