/*
 * Parses a JSON string whose 'coupons' array holds coupon objects, building one CouponItemInfo per
 * element and appending it to the caller's list. Returns true only when the array exists and every
 * element parses. Any exception ends parsing silently with false, but coupons added before the
 * failure remain in Datas.
 */
package com.cydalia.datacenter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class CouponInfoParser {
	
	static final String KeyCouponID = "cpid";
	static final String KeyCouponID2 = "viid";
	static final String KeyCouponName = "title";
	static final String KeyCouponImageUrl = "img";
	static final String KeyCouponStartTime = "start";
	static final String KeyCouponEndTime = "end";
	static final String KeyCouponTitle = "brand";
	static final String KeyDescription = "content";
	static final String KeyDescription2 = "desc";
	static final String KeyCouponCode = "code";
	
	
	static final String KeyVendorName = "name";
	static final String KeyVendorAddr = "addr";
	static final String KeyVendorID = "vsid";
	static final String KeyVendorsArray = "stores";
	static final String KeyCouponsArray = "coupons";
	

	static final String TAG = "CouponInfoParser";
	
	
	/**
	 * Returns false at once for null or empty JSON or a null list. app, ScaleType and LoadLater
	 * are only passed on to setImageUrl.
	 */
	public static boolean parser(Context app,String strJson, List<CouponItemInfo> Datas,int ScaleType,boolean LoadLater){
		boolean result = false;
		if(strJson == null||"".equals(strJson)||Datas==null){
			return false;
		}
		
		try{
			JSONObject infos = new JSONObject(strJson);
			if(infos.has(KeyCouponsArray)){
				JSONArray Array = infos.getJSONArray(KeyCouponsArray);
				if(Array != null){
					int Size = Array.length();
					for(int i=0;i<Size;i++){
						CouponItemInfo Coupon = new CouponItemInfo();
						JSONObject Item = Array.getJSONObject(i);
						// title and img are read with getString, which throws when the key is
						// missing, so such an element ends the whole parse.
						Coupon.setName(Item.getString(KeyCouponName));
						
						//设置描述优先以content为主。
						if(Item.has(KeyDescription)){
							Coupon.setDescription(Item.getString(KeyDescription));
						} else if(Item.has(KeyDescription2)){
							Coupon.setDescription(Item.getString(KeyDescription2));
						}
						
						
						//设置图像下载地址 
						Coupon.setImageUrl(app,Item.getString(KeyCouponImageUrl),ScaleType,LoadLater);
						
						// start, end and brand share one try block. If start is missing, none of
						// the three is set; if end is missing, only the start time is set. In both
						// cases the coupon is still added.
						try{
							Coupon.setStartTime(Item.getString(KeyCouponStartTime));  //设置起始时间
							Coupon.setEndTime(Item.getString(KeyCouponEndTime));   //设置结束时间
							Coupon.setTitle(Item.getString(KeyCouponTitle));
							
						}catch(Exception e){}
						
						if(Item.has(KeyCouponCode)){
							Coupon.setCode(Item.getString(KeyCouponCode));
						}
						//加入codeurl
						if(Item.has("showurl")){
							Coupon.setCodeUrl(Item.getString("showurl"));
						}
						// cpid is used when both IDs are present.
						if(Item.has(KeyCouponID)){
							Coupon.setID(Item.getString(KeyCouponID));
						} else if(Item.has(KeyCouponID2)){
							Coupon.setID(Item.getString(KeyCouponID2));
						}
						
						Datas.add(Coupon);
					}
					result = true;
				}
			}
		}catch(Exception e){	 
		}
		
		return result;
	}
	
		
}
