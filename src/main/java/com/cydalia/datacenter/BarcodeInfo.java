/*
 * Holds the result of a barcode lookup returned as JSON: status fields (error code, login type,
 * messages), product details and a list of per-city prices. The static parser fills a
 * caller-supplied instance from the JSON text. The getters and setters are plain field access, and
 * only parser reads the JSON. The raw text is kept on the instance next to the parsed values, so
 * both can be read after a call.
 */
package com.cydalia.datacenter;

import org.json.JSONArray;
import org.json.JSONObject;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class BarcodeInfo 
{
	/**
	 * Raw response text; parser sets it before parsing starts, so it is kept even when the JSON
	 * then fails to parse.
	 */
	String Json;
	String Format;				//条码类型
	String ErrorType;			//错误类型代码
	String LoginType;			//用户身份类型
	
	String Message;				//提示或错误信息
	String MessagePoint;		//提示积分信息
	
	String  Barcode;			//条码
	String  Pkid;
	String  CommodityName;		//商品名称
	String  CommoditySubName;	//商品别名
	String  Specification;		//规格
	/**
	 * Stays null unless a response has a "prices" key; each such parse replaces it with a new
	 * list.
	 */
	List<CityPriceInfo> PriceList;	//价格对象集[{name:城市名称,price:价格}]
	String  Points;				//积分
	
	public String getFormat() {
		return Format;
	}
	public void setFormat(String format) {
		Format = format;
	}
	public String getErrorType() {
		return ErrorType;
	}
	public void setErrorType(String errorType) {
		ErrorType = errorType;
	}
	public String getLoginType() {
		return LoginType;
	}
	public void setLoginType(String loginType) {
		LoginType = loginType;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public String getMessagePoint() {
		return MessagePoint;
	}
	public void setMessagePoint(String messagePoint) {
		MessagePoint = messagePoint;
	}
	public String getBarcode() {
		return Barcode;
	}
	public void setBarcode(String barcode) {
		Barcode = barcode;
	}
	public String getPkid() {
		return Pkid;
	}
	public void setPkid(String pkid) {
		Pkid = pkid;
	}
	public String getCommodityName() {
		return CommodityName;
	}
	public void setCommodityName(String commodityName) {
		CommodityName = commodityName;
	}
	public String getCommoditySubName() {
		return CommoditySubName;
	}
	public void setCommoditySubName(String commoditySubName) {
		CommoditySubName = commoditySubName;
	}
	public String getSpecification() {
		return Specification;
	}
	public void setSpecification(String specification) {
		Specification = specification;
	}
	public List<CityPriceInfo> getPriceList() {
		return PriceList;
	}
	public void setPriceList(List<CityPriceInfo> priceList) {
		PriceList = priceList;
	}
	public String getPoints() {
		return Points;
	}
	public void setPoints(String points) {
		Points = points;
	}
	public String getJson() {
		return Json;
	}
	public void setJson(String json) {
		Json = json;
	}
	
	/**
	 * Returns true only when strJson passes Validator.isEffective, info is non-null and nothing
	 * throws while reading the JSON. An absent key leaves its field untouched, so values from an
	 * earlier call on the same instance survive. If an exception stops the parse partway, the
	 * fields set before it stay set and the method returns false.
	 */
	public static boolean parser(String strJson,BarcodeInfo info)
	{
		boolean success=false;
		if(Validator.isEffective(strJson)&&info!=null)
		{
			try {
				// Stored before the JSONObject constructor runs, so malformed input still leaves
				// its text on info.
				info.setJson(strJson);
				JSONObject Obj = new JSONObject(strJson);			
				if(Obj.has("errno"))
				{
					// optString turns non-string values into text, e.g. a numeric errno of 0 is
					// stored as "0".
					info.setErrorType(Obj.optString("errno"));
				}
				if(Obj.has("login"))
				{
					info.setLoginType(Obj.optString("login"));
				}
				if(Obj.has("msg"))
				{
					info.setMessage(Obj.optString("msg"));
				}
				if(Obj.has("msg_point"))
				{
					info.setMessagePoint(Obj.optString("msg_point"));
				}
				
				if(Obj.has("barcode"))
				{
					info.setBarcode(Obj.optString("barcode"));
				}
				if(Obj.has("pkid"))
				{
					info.setPkid(Obj.optString("pkid"));
				}
				if(Obj.has("name"))
				{
					info.setCommodityName(Obj.optString("name"));
				}
				if(Obj.has("subname"))
				{
					info.setCommoditySubName(Obj.optString("subname"));
				}
				if(Obj.has("specification"))
				{
					info.setSpecification(Obj.optString("specification"));
				}
				if(Obj.has("add_point"))
				{
					info.setPoints(Obj.optString("add_point"));
				}
				if(Obj.has("prices"))
				{
			       	JSONArray array = Obj.optJSONArray("prices");
		        	int length = array.length();
		        	List<CityPriceInfo> list=new ArrayList<CityPriceInfo>();
		        	// The list is attached to info before it is filled, so an exception on a later
		        	// element leaves the items already added on info.
		        	info.setPriceList(list);
		        	for (int i = 0;i < length;i++){
		        		// Each array element becomes one CityPriceInfo. A missing name, price or
		        		// currency key leaves that field unset, and getCurrencySymbol then falls
		        		// back to the default symbol.
		        		JSONObject item = array.optJSONObject(i);
		        		CityPriceInfo priceInfo=new CityPriceInfo();
		        		if(item.has("name"))
		        		{
		        			priceInfo.setName(item.optString("name"));
		        		}
		        		if(item.has("price"))
		        		{
		        			priceInfo.setPrice(item.optString("price"));
		        		}
		        		if(item.has("currency"))
		        		{
		        			priceInfo.setCurrencySymbol(item.optString("currency"));
		        		}		        		
		        		list.add(priceInfo);
		        	}
				}
				// Reached only if every step above ran without an exception.
				success=true;
			} 
			catch (Exception e)
			{
				// The exception is only printed, and the caller sees it as a false return.
				e.printStackTrace();
			}
		}
		return success;
	}
	
}
