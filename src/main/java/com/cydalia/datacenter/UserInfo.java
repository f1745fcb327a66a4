/*
 * Decodes a user profile reply into UserInfo. It reads the error code, the message and the points,
 * builds a UserBaseInfo from the nested "user" object, and gets a card by passing the "vcard" text
 * to ContentBaseInfo.Parser.
 */
package com.cydalia.datacenter;

import android.content.Context;

import org.json.JSONObject;
import com.cydalia.util.Validator;

public class UserInfo {

	String ErrorType;
	
	String Message;
	
	String Points;
	
	UserBaseInfo BaseInfo;
	
	ContentBaseInfo CardInfo;

	public String getErrorType() {
		return ErrorType;
	}

	public void setErrorType(String errorType) {
		ErrorType = errorType;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getPoints() {
		return Points;
	}

	public void setPoints(String points) {
		Points = points;
	}

	public UserBaseInfo getBaseInfo() {
		return BaseInfo;
	}

	public void setBaseInfo(UserBaseInfo baseInfo) {
		BaseInfo = baseInfo;
	}

	public ContentBaseInfo getCardInfo() {
		return CardInfo;
	}

	public void setCardInfo(ContentBaseInfo cardInfo) {
		CardInfo = cardInfo;
	}
	
	public static boolean parser(Context app,String strJson,UserInfo info){
		if(!Validator.isEffective(strJson) || info ==null) return false;
		boolean result = false;
		
		try{
			JSONObject Obj = new JSONObject(strJson);
			// A fresh UserBaseInfo is attached before any key is read, so it is present even when
			// the reply has no "user" object or a later step throws.
			UserBaseInfo baseInfo = new UserBaseInfo();
			info.setBaseInfo(baseInfo);
			
			if(Obj.has("errno")){
				info.setErrorType(Obj.optString("errno"));
			}
			if(Obj.has("msg")){
				info.setMessage(Obj.optString("msg"));
			}
			if(Obj.has("points")){
				info.setPoints(Obj.optString("points"));
			}else{
				// Missing points default to "0" rather than staying null.
				info.setPoints("0");
			}
			
			if(Obj.has("user")){
				JSONObject baseObj = Obj.optJSONObject("user");
				if(baseObj.has("name")){
					baseInfo.setNickName(baseObj.optString("name"));
				}
				if(baseObj.has("gender")){
					baseInfo.setGender(baseObj.optString("gender"));;
				}
				if(baseObj.has("phone")){
					baseInfo.setPhone(baseObj.optString("phone"));
				}
				if(baseObj.has("birthday")){
					baseInfo.setBirthday(baseObj.optString("birthday"));
				}
				if(baseObj.has("city")){
					baseInfo.setCityName(baseObj.optString("city"));
				}
				if(baseObj.has("img")){
					baseInfo.setImageUrl(app, baseObj.optString("img"), false, false);
				}
			}
			
			if(Obj.has("vcard")){
				// The vcard value is read as a string, and the result of ContentBaseInfo.Parser is
				// stored exactly as it is returned.
				info.setCardInfo(ContentBaseInfo.Parser(Obj.optString("vcard")));
			}
			
			// True means the JSON was read to the end; fields set before an exception stay set
			// even though false is returned.
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
}
