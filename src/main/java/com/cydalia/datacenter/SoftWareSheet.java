/*
 * Decodes a JSON reply holding a list of software categories into a SoftWareSheet. Each element of
 * "list" becomes a SoftWareInfo whose id comes from "scid", whose title comes from "scname", and
 * whose entries are filled by SoftWareInfo's array parser. The method returns false for rejected
 * input, for a null sheet and on any exception, and whatever was set before the exception is kept.
 */
package com.cydalia.datacenter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class SoftWareSheet {
	
	String ErrorType;
	
	String Message;
	
	List<SoftWareInfo> List;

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

	public List<SoftWareInfo> getList() {
		return List;
	}

	public void setList(List<SoftWareInfo> list) {
		List = list;
	}
	
	public static boolean parser(Context app,String strJson,SoftWareSheet sheet){
		if(!Validator.isEffective(strJson) || sheet ==null) return false;
		boolean result = false;
		
		try{
			JSONObject Obj = new JSONObject(strJson);
			if(Obj.has("errno")){
				sheet.setErrorType(Obj.optString("errno"));
			}
			if(Obj.has("msg")){
				sheet.setMessage(Obj.optString("msg"));
			}
			
			if(Obj.has("list")){
				JSONArray array = Obj.optJSONArray("list");
				int length = array.length();
				List<SoftWareInfo> list = new ArrayList<SoftWareInfo>();
				// The list is attached to the sheet before it is filled, so categories read before
				// an exception remain on the sheet.
				sheet.setList(list);
				for(int i = 0 ; i < length ; i++){
					JSONObject item = array.optJSONObject(i);
					SoftWareInfo itemInfo = new SoftWareInfo();
					
					if(item.has("scid")){
						itemInfo.setScid(item.optString("scid"));
					}
					
					if(item.has("scname")){
						itemInfo.setTitle(item.optString("scname"));
					}
					
					if(item.has("items")){
						JSONArray itemArray = item.optJSONArray("items");
						// A false result from the entry parser is not checked; the category is
						// still added to the list.
						SoftWareInfo.parser(app, itemArray, itemInfo);
					}
					
					list.add(itemInfo);
				}
			}
			
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	
}
