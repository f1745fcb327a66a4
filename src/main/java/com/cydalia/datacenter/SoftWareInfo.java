/*
 * Holds one category of software entries decoded from a JSON reply: an error code, a message, a
 * category id and title, and a list of SoftWareItemInfo entries. The string parser reads the
 * top-level fields and hands the "items" array to the array parser. SoftWareSheet also calls that
 * array parser directly for each category it reads. Release frees each entry and empties the list,
 * so the object can be filled again by a later parse.
 */
package com.cydalia.datacenter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import com.cydalia.util.Validator;
import com.cydalia.util.WccConstant;

import java.util.ArrayList;
import java.util.List;

public class SoftWareInfo {
	
	String ErrorType;
	
	String Message;
	
	String Scid;//小分类id
	
	String Title;//小分类标题
	
	List<SoftWareItemInfo> Items;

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

	public String getScid() {
		return Scid;
	}

	public void setScid(String scid) {
		Scid = scid;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}
	
	/**
	 * Calls Release on every entry before clearing the list, so entries can let go of their own
	 * resources; a null list is left as it is.
	 */
	public void Release(){
		if(Items != null){
			int len = getSizeOfItems();
			for(int i = 0 ; i < len ; i++){
				Items.get(i).Release();
			}
			Items.clear();
		}
	}

	public List<SoftWareItemInfo> getItems() {
		return Items;
	}

	public void setItems(List<SoftWareItemInfo> items) {
		Items = items;
	}
	
	public int getSizeOfItems(){
		return Items == null ? 0 : Items.size();
	}
	
	/**
	 * Returns null instead of throwing when the list is missing or pos is outside 0..size-1, e.g.
	 * pos 3 on a three-item list.
	 */
	public SoftWareItemInfo getItemInfo(int pos){
		return Items != null && pos>=0 && pos< Items.size() ? Items.get(pos) : null;
	}
	
	/**
	 * Returns false for input that Validator.isEffective rejects, for a null target, and on any
	 * parse exception; fields set before the exception stay set.
	 */
	public static boolean parser(Context app,String strJson,SoftWareInfo info){
		if(!Validator.isEffective(strJson) || info ==null) return false;
		boolean result = false;
		
		try{
			JSONObject Obj = new JSONObject(strJson);
			if(Obj.has("errno")){
				info.setErrorType(Obj.optString("errno"));
			}
			if(Obj.has("msg")){
				info.setMessage(Obj.optString("msg"));
			}
			
			if(Obj.has("items")){
				JSONArray array = Obj.optJSONArray("items");
				// The array parser's result is ignored, so a failure inside the items still lets
				// this method return true.
				parser(app,array,info);
			}
			
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static boolean parser(Context app,JSONArray array,SoftWareInfo info){
		
		if(array == null || info ==null) return false;
		boolean result = true;
		
		try{
			
			int length = array.length();
			List<SoftWareItemInfo> list = new ArrayList<SoftWareItemInfo>();
			// The new list replaces any earlier one before the loop runs, so if an entry throws,
			// the items parsed so far stay in place.
			info.setItems(list);
			for(int i = 0 ; i < length ; i++){
				JSONObject item = array.optJSONObject(i);
				SoftWareItemInfo itemInfo = new SoftWareItemInfo();
				
				if(item.has("id")){
					itemInfo.setId(item.optString("id"));
				}
				if(item.has("name")){
					itemInfo.setName(item.optString("name"));
				}
				if(item.has("title")){
					itemInfo.setTitle(item.optString("title"));
				}
				if(item.has("content")){
					itemInfo.setDescription(item.optString("content"));
				}
				if(item.has("url")){
					String url = item.optString("url");
					// Any value starting with "http", including https, is kept as given; other
					// values are treated as relative paths and prefixed with WccConstant.WCC_URL.
					if(url.startsWith("http")){
						itemInfo.setWebSite(url);
					}else{
						itemInfo.setWebSite(WccConstant.WCC_URL + url);
					}
				}
				if(item.has("img")){
					itemInfo.setImageUrl(app, item.optString("img"), true);
				}
				
				list.add(itemInfo);
			}
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
}
