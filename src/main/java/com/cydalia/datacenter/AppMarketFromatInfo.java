package com.cydalia.datacenter;

import com.cydalia.android.enigmacode.R;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class AppMarketFromatInfo extends ContentBaseInfo{


	CommonFieldInfo AppName;
	CommonFieldInfo Url;
	
	static String MarketKey =  "market://";
	@Override
	public List<CommonFieldInfo> getFields() {
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if(Url!=null) fields.add(Url);
		return fields;
	}
	
	public void setAppName(String appName){
		if(AppName==null) AppName = new CommonFieldInfo();
		AppName.setType(CommonFieldInfo.FieldType.AppName);
		AppName.setData(appName);
	}
	
	public String getMarketLink(){
		return Url==null?"":Url.getData();
	}
	
	public void setMarketLink(String AppPack){
		if(Validator.isEffective(AppPack)){
			if(Url==null) Url = new CommonFieldInfo();
			Url.setType(CommonFieldInfo.FieldType.APPMARKET);
			Url.setData("details?id=" + AppPack);
		}
	}
	@Override
	public String toString(){
		StringBuffer result = new StringBuffer();
		result.append("market://");
		if(Url!=null && Validator.isEffective(Url.getData())) result.append(Url.getData());
		return result.toString();
	}
	
	public String makeReadable(){
		StringBuffer result = new StringBuffer();
		if(AppName!=null){
			result.append(AppName.toString());
		}
		if(Url!=null){
			result.append(Url.toString());
		}
		return result.toString();
	}

	@Override
	public ContentFormat getFormat() {
		// Sets the inherited format field as a side effect on every call.
		format = ContentFormat.AppMarket;
		return format;
	}
	
	public static boolean isAppMarketFormat(String str){
		if(str!=null){
			// Case-insensitive and ignores surrounding whitespace.
			String mstr = str.toLowerCase().trim();
			if(mstr.startsWith(MarketKey)) 
				return true;
		}
		return false;
	}
	
	@Override
	public int getFormatRes() {
		return R.drawable.wcc_qr_apk;
	}

	@Override
	public int getFormatNameRes() {
		return R.string.qr_title_app;
	}

	@Override
	public boolean Parser() {
		// Keeps the whole trimmed text, scheme included, and always reports success.
		String data = OriContent.trim();
		Url = new CommonFieldInfo();
		Url.setType(CommonFieldInfo.FieldType.APPMARKET);
		Url.setData(data);
		return true;
	}

	@Override
	public String getDiscription() {
		// Blank content yields a fixed placeholder string instead of an empty one.
		return Validator.isEffective(OriContent)?OriContent.trim():"无内容";
	}
	

}
