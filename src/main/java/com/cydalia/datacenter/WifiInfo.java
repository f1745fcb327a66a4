/*
 * Parses and rebuilds "WIFI:" network strings into three CommonFieldInfo fields: type, SSID and
 * password. Parser reads OriContent and splits on ";" when there is one, otherwise on newlines;
 * escaped "\;" is shielded by a placeholder while keys are found, then restored in each value.
 * isWifiFormat is a quick prefix test, while toString writes the prefix and fields back out and
 * leaves out the password for one type value. Validate temporarily retags Type as WIFI for
 * validation, then sets it back to WTYPE.
 */
package com.cydalia.datacenter;

import com.cydalia.android.enigmacode.R;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class WifiInfo extends ContentBaseInfo{
	
	public static String WifiBeginner = "WIFI:";
	/**
	 * Compared against lower-cased input, so only lower-case keys are needed.
	 */
	private static String[] WifiBeginnerKey = {"wifi", "wlan"};
	private static String[] WifiTypeKey = {"t:","T:", "type:", "TYPE:"};
	private static String[] WifiSSIDKey = {"s:","S:", "ssid:", "SSID:"};
	private static String[] WifiPasswordKey = {"p:","P:", "password:", "PASSWORD"};
	
	CommonFieldInfo Type, Ssid, Password;
		
	@Override
	public String Validate(){
		// A missing Type is created empty so validation always runs on an object. The WIFI tag is
		// used only during Type.Validate() and then reset, so getFields and toString see WTYPE
		// again.
		if (Type!=null)
			Type.setType(CommonFieldInfo.FieldType.WIFI);
		else{
			Type = new CommonFieldInfo();
			Type.setType(CommonFieldInfo.FieldType.WIFI);
		}
		String alert = Type.Validate();
		Type.setType(CommonFieldInfo.FieldType.WTYPE);
		return alert;
	}
	
	public String getType() {
		return Type!=null?Type.getData():"";
	}

	public void setType(CommonFieldInfo type) {
		// Null is ignored, so these setters can never clear a field; each one also retags the
		// field with its matching type.
		if(type!=null){
			this.Type = type;
			Type.setType(CommonFieldInfo.FieldType.WTYPE);
		}
	}

	public String getSsid() {
		return Ssid!=null?Ssid.getData():"";
	}

	public void setSsid(CommonFieldInfo ssid) {
		if(ssid!=null){
			this.Ssid = ssid;
			Ssid.setType(CommonFieldInfo.FieldType.WNAME);
		}
	}

	public String getPassword() {
		return Password!=null?Password.getData():"";
	}

	public void setPassword(CommonFieldInfo password) {
		if(password!=null){
			this.Password = password;
			Password.setType(CommonFieldInfo.FieldType.WPWD);
		}
	}
	
	@Override
	public List<CommonFieldInfo> getFields() {
		// Order is SSID, password, type, and fields that are unset are skipped.
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if (Ssid!=null)
			fields.add(Ssid);
		if (Password!=null)
			fields.add(Password);
		if (Type!=null)
			fields.add(Type);
		
		return fields;
	}
	
	public String toString(){
		StringBuffer result = new StringBuffer();
		result.append(WifiBeginner);
		if (Type!=null)
			result.append(Type.toString());
		if (Ssid!=null)
			result.append(Ssid.toString());
		// The password is written only when a Type exists and its data is not that one literal, so
		// a password without a type is never written.
		if (Type!=null && !"不加密".equals(Type.getData()))
			if (Password!=null)
				result.append(Password.toString());
		return result.toString();
	}

	@Override
	public ContentFormat getFormat() {
		// Also stores the value in the inherited format field.
		return format = ContentFormat.WiFi;
	}
	
	public static boolean isWifiFormat(String str){
		if (str==null)
			return false;
		// The text is split on newline, CR, ";", tab and ":". A string made only of these, such as
		// ";;", splits to an empty array and fails. For "wlan:abc" the first token is "wlan",
		// which ends with a key, so it matches.
		if (str.toLowerCase().split("[\n\r;\t:]").length==0)
			return false;
		for (int i=0; i<WifiBeginnerKey.length; i++){
			if (str.toLowerCase().split("[\n\r;\t:]")[0].endsWith(WifiBeginnerKey[i]))
				return true;
		}
		return false;
	}
	
	@Override
	public boolean Parser() {
		if (OriContent==null)
			return false;
		
		String split = "[\n]";
		String replacer = "@#$*&";
		// Escaped semicolons are hidden before the separator is chosen, so "\;" inside a password
		// neither forces ";" splitting nor cuts the value short.
		String mstr = OriContent.replace("\\;", replacer);
		if (mstr.contains(";"))
			split = "[;]";
		
		// Only these two spellings of the prefix are removed, every occurrence of each.
		String str = mstr.replace("WIFI:", "");
		str = str.replace("wifi:", "");
		
		String value = DataConverter.getValueofKey(str, WifiTypeKey, split);
		if (Validator.isEffective(value)){
			Type = new CommonFieldInfo();
			Type.setType(CommonFieldInfo.FieldType.WTYPE);
			Type.setData(value.replace(replacer, ";"));
		}
		
		value = DataConverter.getValueofKey(str, WifiSSIDKey, split);
		if (Validator.isEffective(value)){
			Ssid = new CommonFieldInfo();
			Ssid.setType(CommonFieldInfo.FieldType.WNAME);
			Ssid.setData(value.replace(replacer, ";"));
		}
		
		value = DataConverter.getValueofKey(str, WifiPasswordKey, split);
		if (Validator.isEffective(value)){
			Password = new CommonFieldInfo();
			Password.setType(CommonFieldInfo.FieldType.WPWD);
			Password.setData(value.replace(replacer, ";"));
		}
		
		// Returns true whenever OriContent is present, even if no key was found.
		return true;
	}
	
	@Override
	public int getFormatRes(){
		return R.drawable.wcc_qr_wifi;
	}
	
	@Override
	public int getFormatNameRes(){
		return R.string.qr_title_wifi;
	}
	
	@Override
	public String getDiscription(){
		// The description uses the first field present, in this order: SSID, password, type,
		// trimmed raw content, then the literal "WiFi".
		return Ssid!=null ? getSsid() : 
			   Password!=null ? getPassword() : 
				   Type!=null ? getType() : 
					   Validator.isEffective(OriContent) ? OriContent.trim() : "WiFi";
	}
}
