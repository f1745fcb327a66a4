/*
 * Represents an SMS or MMS payload with a recipient field and a body field. Parser reads it from
 * the inherited OriContent, and toString turns it back into an SMSTO: string. Parser accepts
 * either the colon form "smsto:number:body" or a key-value form using the key arrays. Escaped
 * semicolons are hidden behind a placeholder while splitting, then restored in each stored value,
 * while toString escapes them again. isShortMessageFormat is a static test run before any instance
 * exists.
 */
package com.cydalia.datacenter;

import com.cydalia.android.enigmacode.R;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class ShortMessageInfo extends ContentBaseInfo {
	
	public static String SMSBeginner = "SMSTO:";
	
	/**
	 * isShortMessageFormat accepts text whose first token ends with one of these.
	 */
	private static String[] MessageBeginnerKey = new String[]{"sms","smsto","mmsto"};
	
	/**
	 * Recipient keys for the key-value form, listed in both cases.
	 */
	private static String[] MessageToKey = new String[]{"sm:","to:","SM:","TO:"};
	private static String[] MessageContentKey = new String[]{"body:","txt:","BODY:","TXT:","内容:","正文:"};

	
	/**
	 * 1 means the key-value form and 2 means the colon form. Only Parser sets it to 2.
	 */
	int protocol = 1;

	CommonFieldInfo to;
	CommonFieldInfo content;
	
	/**
	 * Creates an empty recipient if none exists, so the result reports the missing value. The type
	 * is switched to PHONE only for the check.
	 */
	public String Validate() {
		if(to == null)
			to = new CommonFieldInfo();
		// validate as a phone number, then restore the SMS recipient type
		to.setType(CommonFieldInfo.FieldType.PHONE);
		String alert = to.Validate();
		to.setType(CommonFieldInfo.FieldType.TO);
		return alert;
	}
	
	/**
	 * A null argument is ignored, and the previous recipient is kept.
	 */
	public void setSendTo(CommonFieldInfo sendto){
		if(sendto == null) return;
		this.to = sendto;
		to.setType(CommonFieldInfo.FieldType.TO);
	}
	
	public String getSendto(){
		return to!=null?to.getData():"";
	}
	public void setContent(CommonFieldInfo txt){
		if(txt == null) return;
		this.content = txt;
		content.setType(CommonFieldInfo.FieldType.BODY);
	}
	
	public String getContent(){
		return content!=null?content.getData():"";
	}
	
	public List<CommonFieldInfo> getFields() {
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if(to != null)
			fields.add(to);
		if(content != null)
			fields.add(content);
		fields.addAll(super.getFields());
		return fields;
	}

	/**
	 * Example: recipient "555;1" with body "hi" gives "SMSTO:555\;1:hi". A body with no recipient
	 * gives "SMSTO::hi".
	 */
	public String toString(){
		StringBuffer result = new StringBuffer();
		result.append(SMSBeginner);
		if(to!=null && Validator.isEffective(to.getData()))
			result.append(to.getData().replace(";", "\\;"));
		
		if(content!=null && Validator.isEffective(content.getData()))
			result.append(":" + content.getData().replace(";", "\\;"));
		
		return result.toString();
	}

	public ContentFormat getFormat() {
		return format = ContentFormat.ShortMessage;
	}


	public static boolean isShortMessageFormat(String str) {
		if(str != null){
			// Example: "SMSTO:555" lowercases and splits to ["smsto","555"]. Since "smsto" ends
			// with "smsto", the method returns true.
			String[] result = str.toLowerCase().split("[\n\r;\t:]");
			if(result.length != 0){
				for(int i = 0, size = MessageBeginnerKey.length; i < size; i++){
					if(result[0].endsWith(MessageBeginnerKey[i]))
						return true;
				}	
			}
		}
		return false;
	}
	
	public boolean Parser() {
		if(OriContent == null)
			return false;		
		
		// placeholder for escaped semicolons while splitting
		String spcReplacer = "@#$*&";

		String spliter;
		// Escaped semicolons are hidden so that neither split breaks a value that contains one.
		String mstr = OriContent.replace("\\;", spcReplacer);

		// Splits on semicolons when any unescaped one remains, and on newlines otherwise.
		if(mstr.contains(";"))
			spliter = "[;]";
		else
			spliter = "[\n]";

		
		// Only these four exact-case prefixes select the colon form. A mixed case such as "Smsto:"
		// goes to the key-value branch.
		if(mstr.startsWith("smsto:") || mstr.startsWith("mmsto:")||
				mstr.startsWith("SMSTO:") || mstr.startsWith("MMSTO:"))
				protocol = 2;
		
		if(protocol == 2){
			// The limit of 3 keeps colons inside the body. "smsto:555:a:b" gives
			// ["smsto","555","a:b"]. Text with no colon leaves both fields unchanged.
			String[] parts = mstr.split("[:]",3);
			int len = parts.length;
			if(len == 2)
			{
				to = new CommonFieldInfo();
				to.setType(CommonFieldInfo.FieldType.TO);
				to.setData(parts[1].replace(spcReplacer, ";"));
			}
			else if (len >= 3)
			{
				to = new CommonFieldInfo();
				to.setType(CommonFieldInfo.FieldType.TO);
				to.setData(parts[1].replace(spcReplacer, ";"));
				
				content = new CommonFieldInfo();
				content.setType(CommonFieldInfo.FieldType.BODY);
				content.setData(parts[2].replace(spcReplacer, ";"));
				
				Parser(parts[2].replace(spcReplacer, ";"),this);
			}
		}else{
			String newstr = mstr.replace("sms:", "").replace("msto:","").replace("SMS:", "").replace("MSTO:", "");
    
			String data = DataConverter.getValueofKey(newstr, MessageToKey, spliter);
			if(Validator.isEffective(data))
			{
				to = new CommonFieldInfo();
				to.setType(CommonFieldInfo.FieldType.TO);
				to.setData(data.replace(spcReplacer, ";"));
			}
			
			data = DataConverter.getValueofKey(newstr, MessageContentKey, spliter);
			if(Validator.isEffective(data))
			{
				content = new CommonFieldInfo();
				content.setType(CommonFieldInfo.FieldType.BODY);
				content.setData(data.replace(spcReplacer, ";"));
				Parser(data.replace(spcReplacer, ";"),this);
			}
		}

		// Returns true whenever OriContent is non-null, even if no field was found.
		return true;
	}

	public int getFormatRes() {
		return R.drawable.wcc_qr_sms;
	}

	public int getFormatNameRes() {
		return R.string.qr_title_message;
	}

	/**
	 * Prefers the recipient, then the body, then the trimmed original text, and finally a fixed
	 * placeholder.
	 */
	public String getDiscription() {
		return to != null ? getSendto() : (content != null ? getContent() : 
			(Validator.isEffective(OriContent) ? OriContent.trim() : "无内容"));
	}
	
}
