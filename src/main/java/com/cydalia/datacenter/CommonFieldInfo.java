/*
 * Represents a single typed field of code content: an integer FieldType code, an optional custom
 * type name, a key and the data string. getType gives the short key used by toString when encoding
 * into code text, and getTypeCN gives the Chinese display label. IsAvailable and Validate check
 * the data against a rule chosen by the type code. Parceling writes the key, custom type and data
 * as one string array followed by the type code, and CREATOR reads them back in that same order.
 */
package com.cydalia.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

public class CommonFieldInfo implements Parcelable {
	/**
	 * The codes are not contiguous: 27, 28 and 30 are declared after SMS, 29 is unused, and Other
	 * is 100. These values drive the switches and are written to parcels, so renumbering one
	 * changes how stored fields are read.
	 */
	public static interface FieldType{
		int NAME=0;
		int PHONE=1;
		int TEL=2;
		int EMAIL=3;
		int FAX=4;
		int URL=5;
		int FILE=6;
		int AppName=7;
		int APPMARKET=8;
		int ADDR=9;
		int TICKETNO=10;
		int DepartTIME=11;
		int PERSONID=12;
		int ORG=13;
		int PRO=14;
		int IM=15;
		int NOTE=16;
		int TO=17;
		int BODY=18;
		int TXT=19;
		int SUB=20;
		int BOOKMARK=21;
		int LAT=22;
		int LNG=23;
		int GEO=24;
		int ADDRLabel=25;
		int DingDingCoupon=26;
		int APK=31;
		int OriContent=32;
		int WIFI=33;
		int WNAME=34;
		int WPWD=35;
		int WTYPE=36;
		
		int SMS = 37;
		
		int DownLoadJobApps=27;
		int DownLoadJobMedias=28;
		int DownLoadJobOtherFiles=30;
		
		int Other=100;
	}
	public static String[] IMsTypes={"QQ","MSN","YAHOO","SKYPE","ICQ"};
	

	// 即时通讯类型对应的协议编号
	public static int getImsProtocol(String ImsType){
		// Returns -1 for any name outside IMsTypes; matching is case-sensitive, so "qq" gives -1.
		return "QQ".equals(ImsType)?4:"MSN".equals(ImsType)?1:"YAHOO".equals(ImsType)?2:"SKYPE".equals(ImsType)?3:"ICQ".equals(ImsType)?6:-1;
	}
	
	int imgRes;   //图片资源id
	String Key;
	int Type;
	String CustomType;
	String Data;

	public CommonFieldInfo()
	{
               
	}
	
	public CommonFieldInfo(int fieldType,int ImgRes,String data)
	{
		this.Type=fieldType;
		this.imgRes=ImgRes;
		this.Data=data;
	}
    
	/**
	 * 用于二维码生成
	 */
	public String toString()
	{
		// Encodes the field as key, colon and data plus ContentBaseInfo.Spliter, escaping ";" in
		// the data as "\;". For example, a URL field holding "a;b" becomes "URL:a\;b" followed by
		// the separator. Returns "" when the data is not effective, so empty fields drop out of
		// the encoded text.
		return Validator.isEffective(Data)?( getType()+":" + Data.replace(";", "\\;")+ContentBaseInfo.Spliter):"";
	}
	
	public void setImgRes(int res){
		imgRes=res;
	}
	public int getImgRes(){
		return imgRes;
	}
	public String getKey() {
		return Key;
	}
	public void setKey(String key) {
		Key = key;
	}
	
	public String Validate()
	{
		// An empty string means valid; otherwise the display label names the field that failed.
		return IsAvailable() ? "" : getTypeCN();
	}
	
	/**
	 * Data that is not effective is always unavailable. Types that are not listed reach default
	 * and pass as soon as data is present.
	 */
	public boolean IsAvailable(){
		if(Validator.isEffective(getData())){
			switch(Type){
			case FieldType.PHONE:
			case FieldType.TEL:
				return Validator.IsHandset(getData())||Validator.IsTelephone(getData());
			case FieldType.DepartTIME: case FieldType.PRO: case FieldType.NOTE:
			case FieldType.TO: case FieldType.BODY:  case FieldType.NAME:  
			case FieldType.AppName: case FieldType.APPMARKET: case FieldType.ADDR:
			case FieldType.ORG: case FieldType.IM: case FieldType.SUB: case FieldType.BOOKMARK:
			case FieldType.TICKETNO: case FieldType.PERSONID:
				return true;
			case FieldType.EMAIL:
				return Validator.isEmail(getData());
			case FieldType.URL:
				 return Validator.IsAnySchemeUrl(getData())||Validator.IsUrl("http://" + getData());
			case FieldType.LAT:
				double lat=DataConverter.parseDouble(getData());
				// Zero is rejected along with out-of-range values, e.g. "0" and "91" fail while
				// "39.9" passes.
				return (lat < -90d || lat > 90d || lat == 0d) ? false : true;
			case FieldType.LNG:
				double lng=DataConverter.parseDouble(getData());
				return (lng < -180d || lng > 180d || lng == 0d) ? false : true;
			default:
				return true;
			}
		}
		return false;
	}
	public String getTypeCN()
	{
		String type="";
		// A custom type overrides the type code, and the label is then that name followed by a
		// colon.
		if(Validator.isEffective(CustomType)){
			type=CustomType+":";
		}else{
			switch(Type){  
			case FieldType.NAME:  
			   type="姓名:";break; 
	    	 case FieldType.PHONE:  
	    	 case FieldType.TEL:  
	    		 type="电话:";break; 
	    	 case FieldType.EMAIL:  
	    		 type="邮箱:";break; 
	    	 case  FieldType.FAX:  
	    		 type="传真:";break; 
	    	 case FieldType.URL:  
	    		 type="网址:";break; 
	    	 case FieldType.FILE:  
	    		 type="文件:";break;  
	    	 case FieldType.AppName:  
	    		 type="程序名:";break; 
	    	 case FieldType.APPMARKET:  
	    		 type="应用链接:";break;
	    	 case FieldType.ADDR: 
	    		 type="地址:";break;
	    	 case FieldType.ADDRLabel: 
	    		 type="地标:";break;
	    	 case FieldType.TICKETNO:  
	    		 type="火车票号:";break;
	    	 case FieldType.DepartTIME:
	    		 type="发车时间:";break;
	    	 case FieldType.PERSONID:
	    		 type="其它:";break; 
	    	 case FieldType.ORG:
	    		 type="单位:";break; 
	    	 case FieldType.PRO:
	    		 type="职务:";break; 
	    	 case FieldType.IM:
	    		 type="";break;
	    	 case FieldType.NOTE:
	    		 type="备注:";break; 
	    	 case FieldType.TO:
	    		 type="收件人:";break;
	    	 case FieldType.BODY:
	    		 type="内容:";break;
	    	 case FieldType.TXT:
	    		 type="文本:";break;
	    	 case FieldType.SUB:
	    		 type="主题:";break;
	    	 case FieldType.BOOKMARK:
	    		 type="书签:";break;
	    	 case FieldType.DingDingCoupon:
	    		 type="丁丁优惠券:";break; 
	    	 case FieldType.LAT:
	    		 type="纬度:";break;   
	    	 case FieldType.LNG:
	    		 type="经度:";break;   
	    	 case FieldType.GEO:
	    		 type="经纬度:";break;
	    	 case FieldType.APK:
	    		 type="应用程序:";break;
	    	 case FieldType.OriContent:
	    		 type="原始信息:";break;
	    	 case FieldType.WIFI:
	    		 type="WiFi:";break;
	    	 case FieldType.WNAME:
	    		 type="名称:";break;
	    	 case FieldType.WPWD:
	    		 type="密码:";break;
	    	 case FieldType.WTYPE:
	    		 type="加密方式:";break;
	    	 case FieldType.Other:        default:
		       type="";break; 
		    } 
		}
		return type;
	}
	
	public String getType()
	{
		String type="";
		// A custom type is used verbatim as the encoding key in place of the code's mapping.
		if(Validator.isEffective(CustomType)){
			type=CustomType;
		}else{
			switch(Type){
			case FieldType.NAME: 
				type="N";break; 
	    	 case FieldType.PHONE: 
	    	 case FieldType.TEL: 
	    		 type="TEL";break; 
	    	 case FieldType.EMAIL: 
	    		 type="EMAIL";break; 
	    	 case  FieldType.FAX: 
	    		 type="FAX";break; 
	    	 case FieldType.URL: 
	    	 // URL, FILE and APK all encode under "URL", so the encoded text does not tell them
	    	 // apart. APPMARKET uses the differently cased "Url".
	    	 case FieldType.FILE: 
	    	 case FieldType.APK: 
	    		 type="URL";break; 
	    	 case FieldType.AppName: 
	    		 type="Name";break; 
	    	 case FieldType.APPMARKET: 
	    		 type="Url";break; 
	    	 case FieldType.ADDR: 
	    		 type="ADR";break;
	    	 case FieldType.ADDRLabel: 
	    		 type="LABEL";break;  
	    	 case FieldType.TICKETNO: 
	    		 type="TICKET";break;
	    	 case FieldType.DepartTIME: 
	    		 type="TIME";break;   
	    	 case FieldType.ORG: 
	    		 type="ORG";break; 
	    	 case FieldType.PRO: 
	    		 type="TIL";break; 
	    	 case FieldType.NOTE: 
	    		 type="NOTE";break; 
	    	 case FieldType.TO: 
	    		 type="TO";break; 
	    	 case FieldType.BODY: 
	    		 type="BODY";break; 
	    	 case FieldType.TXT: 
	    		 type="TXT";break;
	    	 case FieldType.SUB: 
	    		 type="SUB";break; 
	    	 case FieldType.BOOKMARK: 
	    		 type="TITLE";break;
	    	 // Other and any code without a case here, such as IM or SMS, yields "", so toString
	    	 // writes ":data".
	    	 case FieldType.Other: 
	    		 break; 
	    	 case FieldType.LAT: 
	    		 type="LAT";break;
	    	 case FieldType.LNG: 
	    		 type="LNG";break; 
	    	 case FieldType.GEO: 
	    		 type="GEO";break;
	    	 case FieldType.WIFI:
	    		 type="WIFI";break;
	    	 case FieldType.WNAME:
	    		 type="S";break;
	    	 case FieldType.WPWD:
	    		 type="P";break;
	    	 case FieldType.WTYPE:
	    		 type="T";break;
	    	 default: 
	    		 break; 
		    } 
		}
		return type;
	}
	
	public int getFieldType()
	{
		return this.Type;
	}
	
	public String getCustomType()
	{
		return CustomType;
	}
	
	public void setType(int type)
	{
		 this.Type=type;
	}
	public void setCustomType(String type)
	{
		 this.CustomType=type;
	}
	
	public String getData() {
		return Data;
	}
	public void setData(String data) {
		Data = data;
	}
	
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel: a string array of key, custom type and data,
		// then the type int. imgRes is not written, so it is 0 after unparceling.
		String[] datas={Key,CustomType,Data};
		dest.writeStringArray(datas);
		dest.writeInt(Type);
	}
	public static final Parcelable.Creator<CommonFieldInfo> CREATOR
    		= new Parcelable.Creator<CommonFieldInfo>() {
		public CommonFieldInfo createFromParcel(Parcel source) {
			CommonFieldInfo info=new CommonFieldInfo();
			// readStringArray fills a preallocated array, so its length must match the three
			// strings written.
			String[] Strdata=new String[3];
			source.readStringArray(Strdata);
			int type=source.readInt();
			try {
				info.setKey(Strdata[0]);
				// An ineffective custom type is not copied, so CustomType stays null and getType
				// falls back to the type code.
				if(Validator.isEffective(Strdata[1])){
					info.setCustomType(Strdata[1]);
				}
				info.setData(Strdata[2]);
				info.setType(type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    return info;
		}
		
		public CommonFieldInfo[] newArray(int size) {
		    return new CommonFieldInfo[size];
		}
	};
}
