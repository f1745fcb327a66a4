/*
 * Holds the result of a URL check reply: an error code, a URL type, a detection message and
 * detail, and a safety type, plus the raw JSON text. The static parser fills these from the
 * matching keys and leaves the fields for absent keys untouched.
 */
package com.cydalia.datacenter;

import org.json.JSONObject;

public class TencentInfo {
	String ErrorType;
	String UrlType;
	String Url;
	String DetectMsg;
	String DetectDetail;
	String SafeType;
	String Json;
	
	public String getErrorType() {
		return ErrorType;
	}
	public void setErrorType(String errorType) {
		ErrorType = errorType;
	}
	public String getUrlType() {
		return UrlType;
	}
	public void setUrlType(String urlType) {
		UrlType = urlType;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public String getDetectMsg() {
		return DetectMsg;
	}
	public void setDetectMsg(String detectMsg) {
		DetectMsg = detectMsg;
	}
	public String getDetectDetail() {
		return DetectDetail;
	}
	public void setDetectDetail(String detectDetail) {
		DetectDetail = detectDetail;
	}
	public void setSafeType(String safeType) {
		SafeType = safeType;
	}
	public String getSafeType() {
		return SafeType;
	}
	public String getJson() {
		return Json;
	}
	public void setJson(String json) {
		Json = json;
	}
	public static boolean parser(String strJson,TencentInfo tencent){
		if(strJson==null || "".equals(strJson) || tencent == null) return false;
		boolean result = false;
		try{
			
			// The raw text is stored first, so it is kept even when it fails to parse as JSON.
			tencent.setJson(strJson);
			JSONObject infos = new JSONObject(strJson);
			if(infos.has("errno"))
				tencent.setErrorType(infos.optString("errno"));
			if(infos.has("detect_msg"))
				tencent.setDetectMsg(infos.optString("detect_msg"));
			if(infos.has("detect_detail"))
				tencent.setDetectDetail(infos.optString("detect_detail"));
			if(infos.has("url_type"))
				tencent.setUrlType(infos.optString("url_type"));
			if(infos.has("safetype"))
				tencent.setSafeType(infos.optString("safetype"));
			// The result is set only after every key has been read, so any exception, which is
			// dropped without a trace, leaves it false.
			result=true;
		}catch(Exception e){}
		return result;
	}

}
