/*
 * Holds the fields pulled out of a piece of text (phones, emails, web, APK and file links, one geo
 * point) and chooses which subclass handles that text. The one-argument static Parser tests the
 * text against each subclass's format check in a fixed order, creates the first match, stores the
 * raw text and calls that subclass's Parser(). The two-argument static Parser splits content into
 * tokens and fills the lists through the add methods. The add methods create each list on first
 * use and skip entries whose data is already present. getFields, Validate and toString read all
 * the lists together.
 */
package com.cydalia.datacenter;

import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentBaseInfo {

	
	/**
	 * Kinds of content that a subclass reports through getFormat.
	 */
	public static enum ContentFormat {
		PlainTxt,Contact,Tel,ShortMessage,EmailMessage,BookMark,GEO,AppMarket,Apk,Url,FileLink,TrainTicket,WiFi
	}
	
	/**
	 * Raw text stored by the static Parser before the subclass parse runs; guessSpliter reads it.
	 */
	String OriContent;
	
	
	/**
	 * Each list stays null until its add method first gets a non-null item, so every reader checks
	 * for null.
	 */
	List<CommonFieldInfo> Phones;
	
	List<CommonFieldInfo> Emails;
	
	List<CommonFieldInfo> Websites;
	
	List<CommonFieldInfo> ApkLinks;
	
	List<CommonFieldInfo> FileLinks;
	
	/**
	 * Set only by the two-argument Parser when a geo key is found; a single field, not a list.
	 */
	CommonFieldInfo Geo;
	
	ContentFormat format;
	
	public static String Spliter = ";";
	/**
	 * Keys tried in this order; the first one found as ';key:' in the normalized text decides
	 * where the coordinates start.
	 */
	static String[] GeoKey = {"GEO","geo","ll","经纬度"};
	
	
	
	public abstract int getFormatRes();
	public abstract int getFormatNameRes();
	public abstract ContentFormat getFormat();
	public abstract boolean Parser();
	public abstract String getDiscription();

	/**
	 * Walks getFields in order and returns the getTypeCN text of the first field whose IsAvailable
	 * is false. Returns an empty string when every field passes or there are no fields.
	 */
	public String Validate(){
		List<CommonFieldInfo> DataArray = getFields();
		if(DataArray != null){
			for(CommonFieldInfo field : DataArray){
				if(!field.IsAvailable()){
					return field.getTypeCN();
				} 
			}
		}
		return "";
	}
	
	/**
	 * Builds a new list on each call, in the order phones, emails, websites, APK links, file
	 * links, geo. Adding to or removing from it leaves the stored lists unchanged.
	 */
	public List<CommonFieldInfo> getFields(){
		List<CommonFieldInfo> DataArray = new ArrayList<CommonFieldInfo>();
		if(Phones != null){
			DataArray.addAll(Phones);
		}
		if(Emails != null){
			DataArray.addAll(Emails);
		}
		if(Websites != null){
			DataArray.addAll(Websites);
		}
		if(ApkLinks != null){
			DataArray.addAll(ApkLinks);
		}
		if(FileLinks != null){
			DataArray.addAll(FileLinks);
		}
		if(Geo != null){
			DataArray.add(Geo);
		}
		return DataArray;
	}
	
	/**
	 * Joins the field strings with no separator, in a different order from getFields: websites
	 * first, then phones, emails, APK links, file links and geo.
	 */
	public String toString(){
		StringBuffer result = new StringBuffer();
		if(Websites != null){
			int Size = Websites.size();
			for(int i=0;i<Size;i++){
				result.append(Websites.get(i).toString());
			}
		}
		if(Phones != null){
			int Size = Phones.size();
			for(int i=0;i<Size;i++){
				result.append(Phones.get(i).toString());
			}
		}
		if(Emails != null){
			int Size = Emails.size();
			for(int i=0;i<Size;i++){
				result.append(Emails.get(i).toString());
			}
		}
		if(ApkLinks != null){
			int Size = ApkLinks.size();
			for(int i=0;i<Size;i++){
				result.append(ApkLinks.get(i).toString());
			}
		}
		if(FileLinks != null){
			int Size = FileLinks.size();
			for(int i=0;i<Size;i++){
				result.append(FileLinks.get(i).toString());
			}
		}
		if(Geo != null){
			result.append(Geo.toString());
		}
		
		return result.toString();
	}
	
	public CommonFieldInfo getGeo(){
		return Geo;
	}
	

	public List<CommonFieldInfo> getWebsites() {
		return Websites;
	}
	public void setWebsites(List<CommonFieldInfo> Websites) {
		this.Websites = Websites;
	}

	public List<CommonFieldInfo> getPhones() {
		return Phones;
	}
	public void setPhones(List<CommonFieldInfo> Phones) {
		this.Phones = Phones;
	}
	
	public void setEmails(List<CommonFieldInfo> Emails) {
		this.Emails = Emails;
	}
	
	public List<CommonFieldInfo> getApkLinks(){
		return ApkLinks;
	}
	public void setApkLinks(List<CommonFieldInfo> apkLinks) {
		ApkLinks = apkLinks;
	}
	
	public List<CommonFieldInfo> getFileLinks(){
		return FileLinks;
	}
	public void setFileLinks(List<CommonFieldInfo> fileLinks) {
		FileLinks = fileLinks;
	}

	public void setFormat(ContentFormat format) {
		this.format = format;
	}
	
	public List<CommonFieldInfo> getEmails() {
		return Emails;
	}
	
	/**
	 * Ignores null. A phone whose data equals an existing entry's data is dropped, so the first
	 * one kept decides the type (PHONE or TEL). Existing entries with null data never count as
	 * duplicates.
	 */
	public void addPhone(CommonFieldInfo phone){
		if(phone != null){
			if(Phones == null){
				Phones = new ArrayList<CommonFieldInfo>();
			}
			int Size = Phones.size();
			boolean hasSame = false;
			for(int i=0;i<Size;i++){
				if(Phones.get(i).getData() != null && Phones.get(i).getData().equals(phone.getData())){
					hasSame = true;
				}
			}
			if(!hasSame){
				Phones.add(phone);
			}
		}
	}
	/**
	 * Same rule as addPhone: null is ignored, the list is created on first use, and equal data is
	 * skipped.
	 */
	public void addWebsite(CommonFieldInfo website){
		if(website != null){
			if(Websites == null){
				Websites = new ArrayList<CommonFieldInfo>();
			}
			int Size = Websites.size();
			boolean hasSame = false;
			for(int i=0;i<Size;i++){
				if(Websites.get(i).getData() != null && Websites.get(i).getData().equals(website.getData())){
					hasSame = true;
				}
			}
			if(!hasSame){
				Websites.add(website);
			}
		}
	}
	public void addEmail(CommonFieldInfo email){
		if(email != null){
			if(Emails == null){
				Emails = new ArrayList<CommonFieldInfo>();
			}
			int Size = Emails.size();
			boolean hasSame = false;
			for(int i=0;i<Size;i++){
				if(Emails.get(i).getData() != null && Emails.get(i).getData().equals(email.getData())){
					hasSame = true;
				}
			}
			if(!hasSame){
				Emails.add(email);
			}
		}
	}
	public void addApkLinks(CommonFieldInfo apklink){
		if(apklink != null){
			if(ApkLinks == null){
				ApkLinks = new ArrayList<CommonFieldInfo>();
			}
			int Size = ApkLinks.size();
			boolean hasSame = false;
			for(int i=0;i<Size;i++){
				if(ApkLinks.get(i).getData() != null && ApkLinks.get(i).getData().equals(apklink.getData())){
					hasSame = true;
				}
			}
			if(!hasSame){
				ApkLinks.add(apklink);
			}
		}
	}
	public void addFileLinks(CommonFieldInfo filelink){
		if(filelink != null){
			if(FileLinks == null){
				FileLinks = new ArrayList<CommonFieldInfo>();
			}
			int Size = FileLinks.size();
			boolean hasSame = false;
			for(int i=0;i<Size;i++){
				if(FileLinks.get(i).getData() != null && FileLinks.get(i).getData().equals(filelink.getData())){
					hasSame = true;
				}
			}
			if(!hasSame){
				FileLinks.add(filelink);
			}
		}
	}
	
	
	public String getOriContent() {
		return OriContent;
	}
	public void setOriContent(String oriContent) {
		OriContent = oriContent;
	}


	/**
	 * Counts semicolons against newlines after removing each backslash-semicolon pair. Example:
	 * 'a;b\nc\nd' has 1 semicolon and 2 newlines, so it returns the regex [\n\r\t]. A tie gives
	 * [;\t], and with no OriContent it returns a plain ';'.
	 */
	public String guessSpliter(){
		if(OriContent != null){
			String tmp = OriContent.replace("\\;","");
			int semicolonCount = 0;
			int newlineCount = 0;
			int size = tmp.length();
			for(int i=0;i<size;i++){
				if(tmp.charAt(i) == ';'){
					semicolonCount ++;
				} else if(tmp.charAt(i) == '\n'){
					newlineCount++;
				}
			}
			return newlineCount > semicolonCount? "[\n\r\t]":"[;\t]";
		}
		return ";";
	}
	
	/**
	 * Earlier checks win when text fits more than one format. The result is never null, because
	 * OtherContentInfo is the fallback. Any exception from the subclass Parser is swallowed, so
	 * the returned object may be only partly filled.
	 */
	public static ContentBaseInfo Parser(String text){
		ContentBaseInfo info = null;
		if(ShortMessageInfo.isShortMessageFormat(text)){   //判断是否短信息
			info = new ShortMessageInfo(); 
		} else if(EmailMessageInfo.isEmailMessageFormat(text)){  //是否为邮件消息 优先于Contact.isContactFormat
			info = new EmailMessageInfo();
		} else if(BookMarkInfo.isBookMarkFormat(text)){   //地址链接 优先于ContactInfo.IsContactFormat
			info = new BookMarkInfo();
		} else if(TrainTicketInfo.IsTrainTicketFormat(text) != 0) { //火车票信息 先于contactInfo.IsContactFormat 
			info = new TrainTicketInfo();
		} else if(AppMarketFromatInfo.isAppMarketFormat(text)) {
			info = new AppMarketFromatInfo();
		} else if(GeoInfo.isGeoFormat(text)){ //判断是否GEO地区 　优先于contactInfo 
			info = new GeoInfo();
		} else if(ContactInfo.IsContactFormat(text)){  //是否为联系人
			info = new ContactInfo();
		} else if(PlainTxtInfo.isPlainTxtFormat(text)){ //是否为纯文本
			info = new PlainTxtInfo(); 
		} else if(WifiInfo.isWifiFormat(text)){ //是否为WiFi信息
			info = new WifiInfo(); 
		}
		else{
			info = new OtherContentInfo();   //报错为其他内容 
		}
		if(info != null){
			// The text is stored before Parser() so that it is available while parsing.
			info.setOriContent(text);
			try{
				info.Parser();
			}catch(Exception e){	
			}
		}
		return info;
	}
	
	/**
	 * Tokenizes Content and adds phones, emails and links to info, plus a geo point when a geo key
	 * is present. Returns with no change if either argument is null.
	 */
	public static void Parser(String Content, ContentBaseInfo info){
		if(Content == null || info == null){
			return;
		}
		// The leading ';' lets a key at the very start match the ';key:' search. Escaped
		// semicolons become '.' so they do not split tokens. Full-width colon and comma are mapped
		// to ASCII so they act as delimiters.
		String newstr = (";"+Content.replace("\\;","."));
		newstr = newstr.replace("：", ":");
		newstr = newstr.replace("，", ",");
		newstr = newstr.replace("http\\://",";http#@$&//");
		newstr = newstr.replace("http://",";http#@$&//");
		newstr = newstr.replace("https\\://",";https#@$&//");
		newstr = newstr.replace("https://",";https#@$&//");
		newstr = newstr.replace("\n", ";");
		newstr = newstr.replace("\r", ";");
		// TEL: and tel: become separators, so the number after them is its own token.
		newstr = newstr.replace("TEL:", ";");
		newstr = newstr.replace("tel:", ";");
		String[] words = newstr.split("[\n\r; \t:,。]");
		int len = words.length;
		int size = GeoKey.length;
		int index = -1;
		for(int t = 0; t < size; t++){
			index = newstr.indexOf(";"+GeoKey[t]+":");
			if(index != -1){
				// Moves past the ';', the key and the ':' to the first coordinate character.
				// Example: ';geo:30,120' finds 0, plus 2 plus 3 is 5, which points at the '3'.
				index += 2;
				index += GeoKey[t].length();
				break;
			}
		}
		if(index != -1){
			// Splits into at most three parts, and only the first two are used. Example: '30,120'
			// gives ['30','120'].
			String[] geo = newstr.substring(index).trim().split("[\n\r;\t,?]",3);
			info.Geo = new CommonFieldInfo();
			info.Geo.setType(CommonFieldInfo.FieldType.GEO);
			if(geo.length >= 2){
				// Values above 90 are outside the latitude range, so the parts are swapped:
				// '120,30' is stored as '30,120'.
				if(DataConverter.parseDouble(geo[0]) > 90){
					info.Geo.setData(geo[1]+","+geo[0]);
				} else {
					info.Geo.setData(geo[0]+","+geo[1]);
				}
			} else {
				// With a single part, the text is stored unchanged.
				info.Geo.setData(geo[0]);
			}
			
		} 
		for(int i=0;i<len;i++){
			String word = words[i];
			if(Validator.IsHandset(word))
			{
				CommonFieldInfo data = new CommonFieldInfo();
				data.setType(CommonFieldInfo.FieldType.PHONE);
				data.setData(word);
				if(i > 0){
					//避免将传真号码 识别为电话号码
					if(!words[i-1].equals("FAX")){
						info.addPhone(data);
					}
				} else {
					info.addPhone(data);
				}
			} else if(Validator.IsTelephone(word.replace("p", "-")))
			{
				CommonFieldInfo data = new CommonFieldInfo();
				data.setType(CommonFieldInfo.FieldType.TEL);
				data.setData(word.replace("p", "-"));
				if(i > 0){
					//避免将传真号码 识别为电话号码
					if(!words[i-1].equals("FAX")){
						info.addPhone(data);
					}
				} else {
					info.addPhone(data);
				}
			} else if(Validator.isEmail(word)){
				CommonFieldInfo data = new CommonFieldInfo();
				data.setType(CommonFieldInfo.FieldType.EMAIL);
				data.setData(word);
				info.addEmail(data);
			} else if(Validator.IsAnySchemeUrl(word.replace("#@$&", ":"))){   //防止 http://识别错
				word = word.replace("#@$&", ":");
				
				CommonFieldInfo data = new CommonFieldInfo();
				data.setData(word);
				// The APK test runs first, so a link matching both tests is stored as an APK link.
				if(Validator.isApkLink(word)){
					data.setType(CommonFieldInfo.FieldType.APK);
					info.addApkLinks(data);
				} else if(Validator.isFileLink(word)){
					data.setType(CommonFieldInfo.FieldType.FILE);
					info.addFileLinks(data);
				} else {
					data.setType(CommonFieldInfo.FieldType.URL);
					info.addWebsite(data);
				}
			} else if(Validator.IsUrl("http://"+word)){ 
				CommonFieldInfo data = new CommonFieldInfo();
				data.setData("http://"+word);
				if(Validator.isApkLink(word)){
					data.setType(CommonFieldInfo.FieldType.APK);
					info.addApkLinks(data);
				} else if(Validator.isFileLink(word)){
					data.setType(CommonFieldInfo.FieldType.FILE);
					info.addFileLinks(data);
				} else {
					data.setType(CommonFieldInfo.FieldType.URL);
					info.addWebsite(data);
				}
			} else if(Validator.IsUrl("http:"+word)){  //支持用户输入 http：开头,防止 http://出错
				CommonFieldInfo data = new CommonFieldInfo();
				data.setData("http:"+word);
				if(Validator.isApkLink(word)){
					data.setType(CommonFieldInfo.FieldType.APK);
					info.addApkLinks(data);
				} else if(Validator.isFileLink(word)){
					data.setType(CommonFieldInfo.FieldType.FILE);
					info.addFileLinks(data);
				} else {
					data.setType(CommonFieldInfo.FieldType.URL);
					info.addWebsite(data);
				}
			}
		}
	}
	
}
