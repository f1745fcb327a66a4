/*
 * Static helpers that turn a value taken from a scan result into an Android action. The actions
 * are: open a web page or a download, dial, compose mail, show a map, open a store page, share,
 * copy to the clipboard, prefill a new contact, or launch another app's activity. Each action
 * method builds one Intent and starts it from the caller's Context. Most of them ignore any
 * exception silently, while share, copytoClipboard and addContact show a short Toast instead.
 * isClickAble decides which field types warrant such an action. url hands file links to download,
 * and openCydaLia passes a scan result on under extra names taken from Constant. No state is kept
 * between calls.
 */
package com.cydalia.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.cydalia.android.enigmacode.DownLoadManageActivity;
import com.cydalia.android.enigmacode.GeoMapActivity;
import com.cydalia.android.enigmacode.R;
import com.cydalia.android.enigmacode.WccWebView;
import com.cydalia.datacenter.CommonFieldInfo;
import com.cydalia.datacenter.ContactInfo;

import java.util.List;

public class CommonOperate {
	
	public static void url(String url, Context context)
	{
		// A link that Validator.isFileLinkUrl accepts goes to the download screen and never
		// reaches the web view. Any other link opens WccWebView under the "webview_url" extra.
		if(Validator.isFileLinkUrl(url)){
			download(url, context);
			return;
		}
		// If the activity cannot be started, the exception is dropped, so the caller gets no sign
		// that nothing opened.
		try{
	    	Intent intent = new Intent(context,WccWebView.class);
	    	intent.putExtra("webview_url", url);
	    	context.startActivity(intent);
	    }catch(Exception e){
	    }
	}
	
	public static void dial(String tel, Context context)
	{
		try
    	{
			// ACTION_DIAL only opens the dialer with the number filled in, for example
			// "tel:12345"; the user still presses call, so no call permission is needed.
			Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+ tel));
    		context.startActivity(intent);
    	}
    	catch(Exception e)
    	{
    	}
	}
	
	public static void email(String mail, Context context)
	{
		try
		{
			// SENDTO with a mailto: URI limits the choice to mail apps; the address is appended as
			// given, without encoding.
			Intent intent = new Intent("android.intent.action.SENDTO",Uri.parse("mailto:"+mail)); 
			context.startActivity(intent);
		}
		catch(Exception e)
		{
		}
	}
	
	public static void addr(String addr, Context context)
	{
		try
		{
				Intent intent = new Intent();
				// addr and geo start the same GeoMapActivity and differ only in the extra key,
				// "SearchAddr" here and "GEO" in geo. The map screen can therefore tell the two
				// cases apart by which key is present.
				intent.setClass(context, GeoMapActivity.class);
				intent.putExtra("SearchAddr", addr);
				context.startActivity(intent);
		}
		catch(Exception e)
		{
		}
	}
	
	public static void geo(String geo, Context context)
	{
		try
		{
			Intent intent = new Intent();
			intent.setClass(context, GeoMapActivity.class);
			intent.putExtra("GEO", geo);
			context.startActivity(intent);
		}
		catch(Exception e)
		{
		}
	}
	
	public static void download(String url, Context context){
		try{
			Intent intent = new Intent(context,DownLoadManageActivity.class);
				intent.putExtra("joburl", url);
				// The download screen receives the URL, the external download directory as its
				// root, and "immediate" set to true.
				intent.putExtra("rootdir", FileManager.getExDownLoadPath());
				intent.putExtra("immediate", true);
				// setFlags replaces the Intent's flags rather than adding to them, so
				// MULTIPLE_TASK is the only flag set.
				intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				context.startActivity(intent);
			}catch(Exception e){}
	}
	
	public static void market(String content, Context context){
		// Trimming drops surrounding whitespace that would otherwise become part of the parsed
		// URI.
		content = content.trim();
		try{
			Uri uri = Uri.parse(content);

			// The first attempt hands the URI to whichever app claims it. If starting fails, for
			// example when no app handles market: links, the catch retries with a web address.
			Intent it = new Intent(Intent.ACTION_VIEW, uri); 
		    context.startActivity(it);

		}catch(Exception e){
			try{
				content = content.replace("market://",
                "https://market.android.com/");
				Uri uri = Uri.parse(content);

				Intent it = new Intent(Intent.ACTION_VIEW, uri); 
			    context.startActivity(it);
			}catch(Exception ex){}
		}
	}
	
	public static void share(String content, Context context){
		try{
			Intent it = new Intent(Intent.ACTION_SEND);
	        it.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.MESSAGE_SUBJECT));
	        it.putExtra(Intent.EXTRA_TEXT, content);
	        it.setType("text/plain");
	        // The chooser makes the user pick a target every time. If no app accepts plain text,
	        // the catch shows a toast saying there is nothing to share to.
	        context.startActivity(Intent.createChooser(it, "分享"));
		}catch(Exception e){
			Toast.makeText(context, "找不到可分享到的应用，赶紧去下载一些吧", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void copytoClipboard(String content, Context context){
		try{
			ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// setText replaces whatever the clipboard held. The success toast only follows when no
			// exception occurred; otherwise the failure toast shows.
			clip.setText(content);
			Toast.makeText(context, "成功复制到剪贴版", Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			Toast.makeText(context, "复制失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void addContact(ContactInfo contactInfo, Context context){
		try{
			// A null contact does nothing. Otherwise ACTION_INSERT opens the system contact editor
			// prefilled, and the user decides whether to save, so nothing is written here
			// directly.
			if(contactInfo != null){
				Uri personUri = ContactsContract.Contacts.CONTENT_URI;		
				Intent intent= new Intent(Intent.ACTION_INSERT, personUri);
				// Name and note are added only when their Validate() result has length zero.
				if(contactInfo.getName() != null && contactInfo.getName().Validate().length() == 0){
					intent.putExtra(Insert.NAME, contactInfo.getName().getData());
				}
				if(contactInfo.getNote() != null && contactInfo.getNote().Validate().length() == 0){
					intent.putExtra(Insert.NOTES, contactInfo.getNote().getData());
				}
				// Emails fill up to three slots in list order, and entries past the third are
				// dropped. With four emails, indexes 0, 1 and 2 go to EMAIL, SECONDARY_EMAIL and
				// TERTIARY_EMAIL, and index 3 is unused. An empty list adds nothing.
				List<CommonFieldInfo> list = contactInfo.getEmails();
				if(list != null){
					int len = list.size();
					if(len > 0 ){
						intent.putExtra(Insert.EMAIL, list.get(0).getData());
					}
					if(len > 1 ){
						intent.putExtra(Insert.SECONDARY_EMAIL, list.get(1).getData());
					}
					if(len > 2 ){
						intent.putExtra(Insert.TERTIARY_EMAIL, list.get(2).getData());
					}
				}
				// The list variable is reused for each field group; phones follow the same
				// three-slot rule as emails.
				list = contactInfo.getPhones();
				if(list != null){
					int len = list.size();
					if(len > 0 ){
						intent.putExtra(Insert.PHONE, list.get(0).getData());
					}
					if(len > 1 ){
						intent.putExtra(Insert.SECONDARY_PHONE, list.get(1).getData());
					}
					if(len > 2 ){
						intent.putExtra(Insert.TERTIARY_PHONE, list.get(2).getData());
					}
				}
				// Company, job title and postal address each take only the first entry of their
				// list.
				list = contactInfo.getOrgs();
				if(list != null && list.size() > 0){
					intent.putExtra(Insert.COMPANY, list.get(0).getData());
				}
				list = contactInfo.getProfessions();
				if(list != null && list.size() > 0){
					intent.putExtra(Insert.JOB_TITLE, list.get(0).getData());
				}
				list = contactInfo.getAddresses();
				if(list != null && list.size() > 0){
					intent.putExtra(Insert.POSTAL, list.get(0).getData());
				}
				list = contactInfo.getIMs();
				if(list != null && list.size() > 0){
					// The IM protocol comes from the first IM's custom type through
					// CommonFieldInfo.getImsProtocol and is paired with that same entry's handle.
					intent.putExtra(Insert.IM_PROTOCOL, CommonFieldInfo.getImsProtocol(list.get(0).getCustomType()));
					intent.putExtra(Insert.IM_HANDLE, list.get(0).getData());
				}
				context.startActivity(intent);
			}
		}catch(Exception e){
			// Any exception, including having no contacts app to handle the insert, lands here and
			// shows the toast.
			Toast.makeText(context, "找不到可使用的通讯录，赶紧去设置一下吧", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns true for the eleven listed field types and false for every other type or a null
	 * field.
	 */
	public static boolean isClickAble(CommonFieldInfo field){
		if(field != null){
			int fieldType = field.getFieldType();
			// 可点击的字段类型
			if(fieldType == CommonFieldInfo.FieldType.PHONE 
					|| fieldType == CommonFieldInfo.FieldType.TEL
					|| fieldType == CommonFieldInfo.FieldType.EMAIL
					|| fieldType == CommonFieldInfo.FieldType.URL
					|| fieldType == CommonFieldInfo.FieldType.FILE
					|| fieldType == CommonFieldInfo.FieldType.APPMARKET
					|| fieldType == CommonFieldInfo.FieldType.ADDR
					|| fieldType == CommonFieldInfo.FieldType.TO
					|| fieldType == CommonFieldInfo.FieldType.GEO
					|| fieldType == CommonFieldInfo.FieldType.APK
					|| fieldType == CommonFieldInfo.FieldType.FAX){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Holds the same eleven types as the field overload, so both lists must be edited together or
	 * the two answers will disagree.
	 */
	public static boolean isClickAble(int fieldType){
		// 可点击的字段类型
		if(fieldType == CommonFieldInfo.FieldType.PHONE 
				|| fieldType == CommonFieldInfo.FieldType.TEL
				|| fieldType == CommonFieldInfo.FieldType.EMAIL
				|| fieldType == CommonFieldInfo.FieldType.URL
				|| fieldType == CommonFieldInfo.FieldType.FILE
				|| fieldType == CommonFieldInfo.FieldType.APPMARKET
				|| fieldType == CommonFieldInfo.FieldType.ADDR
				|| fieldType == CommonFieldInfo.FieldType.TO
				|| fieldType == CommonFieldInfo.FieldType.GEO
				|| fieldType == CommonFieldInfo.FieldType.APK
				|| fieldType == CommonFieldInfo.FieldType.FAX){
			return true;
		}
		
		return false;
	}
	
	public static boolean isInstalledApp(String pkgName, Context context){
		boolean result = false;
		PackageManager manager = context.getPackageManager(); 
	
		// Flags 0 fetch only basic package info. The scan is linear and stops at the first match,
		// and comparison ignores letter case, so names differing only in case count as installed.
		List<PackageInfo> pkgList = manager.getInstalledPackages(0); 
		for(int i = 0; i < pkgList.size(); i++){ 
			PackageInfo pInfo = pkgList.get(i); 
			
			if (pInfo.packageName.equalsIgnoreCase(pkgName)){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
     * 打开扫描主程序，传入扫描结果
     * @param context
     * @param resultstr
     * @param resulttype
     */
    public static void openCydaLia(Context context, String resultstr,String resulttype){
    	try{
			Intent intent = new Intent();
			// The explicit component means only that package's activity can receive the Intent. If
			// it is not installed, startActivity throws and the catch ignores it.
			ComponentName mycom=new ComponentName("com.cydalia", "com.cydalia.MainActivity");
			intent.setComponent(mycom);
			// NEW_TASK lets a non-Activity Context start it. CLEAR_TOP finishes any activities
			// above an existing instance in its task so that instance is reused.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.putExtra(Constant.ScanResult.kScanResult, resultstr);
			intent.putExtra(Constant.ScanResult.kResultType, resulttype);
			// RequireAction.BarScan tells the receiver that the extras carry a scan result, and
			// resulttype qualifies resultstr.
			intent.putExtra(Constant.RequireAction.KeyAction, Constant.RequireAction.BarScan);
			context.startActivity(intent);
		}catch(Exception e){
		}
    }
    
    /**
     * 启动"比价机"
     */
    public static void openPosMachine(Context context){
    	try{
			Intent intent_pemobile = new Intent();
			// Launches another app's start activity by explicit component with no extras; a
			// missing app is ignored.
			ComponentName mycom=new ComponentName("com.cydalia.android.PosMachine", "com.cydalia.android.PosMachine.StartUpActivity");
			intent_pemobile.setComponent(mycom);
			context.startActivity(intent_pemobile);//启动“比价机”
    	}catch(Exception e){
    	}
    }
}
