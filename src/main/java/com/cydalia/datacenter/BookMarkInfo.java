/*
 * Models a bookmark code payload made of "MEBKM:" followed by the encoded title and URL, each held
 * as a CommonFieldInfo. isBookMarkFormat recognises such a payload by its prefix. Parser strips
 * prefixes and escapes from OriContent and extracts the title and URL. toString rebuilds the
 * encoded text from whichever fields are set. An optional bitmap can be decoded from image bytes
 * and is freed with Release.
 */
package com.cydalia.datacenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydalia.android.enigmacode.R;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class BookMarkInfo extends ContentBaseInfo{
	public static String BookMarkBeginner = "MEBKM:";
	/**
	 * These prefixes are compared against lowercased input, so the entries must stay lowercase.
	 */
	private static String[] 	BookMarkBeginnerKey ={"mebkm:","ad:","bm:","bookmark:"};         //二维码书签前缀标示
	private static String[] SubjectKey ={"title:","sub:","subject:","TITLE:","SUB:","SUBJECT:","主题:","标题:"};	      //书签主题前缀标示
	private static String[] UrlKey ={"url:","URL:"};	      //书签网址前缀标示
	
	CommonFieldInfo Title;
	CommonFieldInfo URL;
	int IconRes;
	Bitmap bitmap;
	
	/**
	 * Only the URL is checked. Returns "" when there is no URL field or its data is valid;
	 * otherwise it returns that field's label from getTypeCN, e.g. "网址:".
	 */
	public String Validate()
	{
		if(getUrlField() != null){
			return getUrlField().Validate();
		}
		return "";
	}
	
	public String getTitle() {
		return Title==null?null:Title.getData();
	}
	public CommonFieldInfo getTitleField() {
		return Title;
	}
	
	/**
	 * Reuses an existing Title object, so only its data changes. The type is forced to BOOKMARK,
	 * so toString writes the title under the "TITLE" key.
	 */
	public void setTitle(String title) {
		if(Title==null){
			Title = new CommonFieldInfo();
		}
		Title.setType(CommonFieldInfo.FieldType.BOOKMARK);
		Title.setData(title);
	}

	/**
	 * A null argument leaves the current title as it is rather than clearing it.
	 */
	public void setTitle(CommonFieldInfo title) {
		if(title==null){
			return;
		}
		Title = title;
		Title.setType(CommonFieldInfo.FieldType.BOOKMARK);
	}
	
	public String getURL() {
		return URL==null?null:URL.getData();
	}
	
	public CommonFieldInfo getUrlField(){
		return URL;
	}

	public void setURL(String uRL) {
		if(URL==null){
			URL = new CommonFieldInfo();
		}
		URL.setType(CommonFieldInfo.FieldType.URL);
		URL.setData(uRL);
	}

	/**
	 * The title comes before the URL, the same order toString uses when encoding them.
	 */
	public List<CommonFieldInfo> getFields(){
		List<CommonFieldInfo> fields= new ArrayList<CommonFieldInfo>();
		if(Title!=null){
			fields.add(Title);
		}
		if(URL!=null){
			fields.add(URL);
		}
		return fields;
	}
	
	public void setImage(byte[] b)
	{
		if(b!=null)
		{
			// decodeByteArray returns null for bytes it cannot decode, and that null replaces any
			// earlier image; a null array keeps the old bitmap.
			bitmap=BitmapFactory.decodeByteArray(b, 0, b.length);
		}
	}
	
	public Bitmap getImage()
	{
		return bitmap;
	}
	
	/**
	 * Recycles the decoded image. After this, getImage() returns null until setImage() is called
	 * again.
	 */
	public void Release()
	{
		if(bitmap!=null)
		{
			bitmap.recycle();
		}
		bitmap=null;
	}
	
	public String toString()
	{
		StringBuffer result=new StringBuffer();
		result.append(BookMarkBeginner);
		if(Title!=null)
		{
			result.append(Title.toString());
		}
		if(URL!=null)
		{
			result.append(URL.toString());
		}
		return result.toString();
	}
	
	public ContentFormat getFormat()
	{
		// Also stores the format in the inherited field on every call.
		return format=ContentFormat.BookMark;
	}
	
	public static boolean isBookMarkFormat(String str)
	{
		if(str!=null)
		{
			// Lowercasing once makes the prefix match case-insensitive, e.g. "BM:..." matches
			// "bm:".
			String mstr=str.toLowerCase();
			for(int i=0,size=BookMarkBeginnerKey.length;i<size;i++)
			{
				if(mstr.startsWith(BookMarkBeginnerKey[i])){
					return true;
				}
			}
		}
		return false;
	}
	
	public int getFormatRes()
	{
		return R.drawable.wcc_qr_url;
	}
	
	public int getFormatNameRes()
	{
		return R.string.qr_title_bookmark;
	}

	public boolean Parser()
	{    
		if(OriContent==null){
			return false;
		}
		// The order of replacements matters. Escaped "\;" becomes "." first, so it is not taken as
		// a field break. Full-width colons become ASCII, so keys such as "标题：" match SubjectKey.
		// Escaped "http\://" and "https\://" are restored, so the URL keeps its colon.
		// replaceFirst with "^" removes an "ad:" or "bm:" prefix only at the very start.
		String mstr=OriContent.replace("\\;", ".").replace("mebkm:", "").replace("MEBKM:", "").replaceFirst("^(ad|AD|bm|BM):", "").replace("bookmark:", "").replace("BOOKMARK:", "").replace("：",":").replace("http\\://", "http://").replace("https\\://", "https://");
		String data=DataConverter.getValueofKey(mstr,SubjectKey);
		if(Validator.isEffective(data))
		{
			setTitle(data);
		}

		data=DataConverter.getValueofKey(mstr,UrlKey);
		if(Validator.isEffective(data))
		{
			if(Validator.IsAnySchemeUrl(data)){
				setURL(data);
			}else if(Validator.IsUrl("http://"+data)){
				setURL("http://" + data);
			}
		}
		
		// Returns true whenever OriContent is non-null, even when neither a title nor a URL was
		// found.
		return true;
	}
	
	public String getDiscription(){
		// Falls back from the title to the URL to the trimmed raw content, and finally to a fixed
		// label.
		return Validator.isEffective(getTitle())? getTitle() : Validator.isEffective(getURL())? getURL() : Validator.isEffective(OriContent)? OriContent.trim() : "书签";
	}
	
}
