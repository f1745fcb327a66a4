/*
 * Stores app settings and session values as single keys in the Context's default
 * SharedPreferences, with one static getter and setter per key. Every setter calls commit(), which
 * writes at once, so a read right after a set on the same thread sees the new value. Getters
 * return a fixed default while a key has never been written. A few camera getters choose that
 * default, or ignore the stored value, by device model or manufacturer. Login state comes from the
 * stored user id, and the phone-number key is built from that id, so the id must be set before the
 * number is read or written.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Nothing is cached: every method fetches the preferences object from the Context it is given, so
 * any Context of the app reaches the same store.
 */
public class WccConfigure {

	
	
	//MY Barcord Bmp
	public static void setMyCardEmbedBmpFile(Context context,String key,String val)
	{
		// The caller picks the key, so this method and setMyCardBmpFile write the same store and
		// differ only by the key passed in.
		SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putString(key, val);
		editor.commit();
	}
	
	public static String getMyCardEmbedBmpFile(Context context,String key)
	{
		SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// An unset key reads back as the empty string, so callers test for "" rather than null.
		return sharepre.getString(key,"");
	}
	
	//MY Barcord Bmp
		public static void setMyCardBmpFile(Context context,String key,String val)
		{
			// Same storage rule as setMyCardEmbedBmpFile: the key alone decides which value is
			// written.
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharepre.edit();
			editor.putString(key, val);
			editor.commit();
		}
		
		public static String getMyCardBmpFile(Context context,String key)
		{
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			
			return sharepre.getString(key,"");
		}
		
		public static String getCameraSelect(Context context)
		{
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

			// The choice is kept as a string, and "0" is returned until one is stored.
			return sharepre.getString("PrefCameraSelect","0");
				
		}
		
		public static String getCamFlashMode(Context context)
		{
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			
			// The default depends on the device: one manufacturer name, matched in two spellings,
			// gets "5", one model gets "2", and all others get "1". The manufacturer test runs
			// first, so a device that matches both gets "5". A stored value always takes
			// precedence over these defaults.
			String models = Build.MODEL;
			String vendor = Build.MANUFACTURER;

			if(vendor.equals("motorola") || vendor.equals("Motorola"))
				return sharepre.getString("PrefFlash","5");
			if(models.equals("MT620"))
				return sharepre.getString("PrefFlash","2");
			
			return sharepre.getString("PrefFlash","1");	
		}
		
		public static String getCamAutoFocusMode(Context context)
		{
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			
			return sharepre.getString("PrefAutoFocus","1");
		}

		public static String getCamFormatMode(Context context)
		{
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			String models = Build.MODEL;
			// On this one model the stored preference is never read and "2" is always returned;
			// every other device reads the preference with default "0".
			if(models.equals("HTC A9188"))
				return "2";
			
			return sharepre.getString("PrefCamFormat","0");
		}
		
		
		public static boolean getIsAutoFocus(Context context)
		{
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			// "IsAutofocus" is a different key from "PrefAutoFocus", so this flag and
			// getCamAutoFocusMode are stored and changed independently.
			return sharepre.getBoolean("IsAutofocus",false);
		}
		
		/**
		 * The value comes before the Context here, the reverse of the other setters.
		 */
		public static void setIsAutoFocus(boolean val,Context context)
		{
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharepre.edit();
			editor.putBoolean("IsAutofocus", val);
			editor.commit();
		}
		
		public static boolean getIsPlayBeep(Context context)
		{
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			// Defaults to true, so the beep plays until it is turned off; vibration below defaults
			// to off.
			return sharepre.getBoolean("PrefInfoSound",true);
		}
		
		public static void setIsPlayBeep(Context context,boolean val)
		{
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharepre.edit();
			editor.putBoolean("PrefInfoSound", val);
			editor.commit();
		}
		
		public static boolean getIsVibrate(Context context)
		{
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			return sharepre.getBoolean("PrefVibrate",false);
		}
		
		public static void setIsVibrate(Context context,boolean val)
		{
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharepre.edit();
			editor.putBoolean("PrefVibrate", val);
			editor.commit();
		}
		
		public static String getUpdateFileVersionId(Context context){
			
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			// Returns the fixed default until setUpdateFileVersionId is first called; it is the
			// same string as the WccReport.repv default.
			return sharepre.getString("FileVersionId", "2.1.0");
		}
		
		public static void setUpdateFileVersionId(Context context,String strId){
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharepre.edit();
			editor.putString("FileVersionId", strId);
			editor.commit();
		}

		//Is Show Gallery
		public static void setIsShowGallery(Context context,boolean val)
		{		
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharepre.edit();
			editor.putBoolean("Gallery", val);
			editor.commit();
		}
		
		public static boolean getIsShowGallery(Context context)
		{
			
			SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			
			// Gallery and advert display both default to shown while their keys are unset.
			return sharepre.getBoolean("Gallery",true);		
		}
		//Is Show Advert
				public static void setIsShowAdvert(Context context,boolean val)
				{		
					SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharepre.edit();
					editor.putBoolean("PrefAdvertItem", val);
					editor.commit();
				}
				
				public static boolean getIsShowAdvert(Context context)
				{
					
					SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
					
					return sharepre.getBoolean("PrefAdvertItem",true);		
				}
				
				public static void setAutoUpdate(Context context,boolean update)
				{
					SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharepre.edit();
					editor.putBoolean("PrefAutoUpdate", update);
					editor.commit();
				}
				
				public static boolean getAutoUpdate(Context context)
				{
					SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
					return sharepre.getBoolean("PrefAutoUpdate", true);//自动更新默认为打开
				}
				
				public static void setUrlSecurity(Context context,boolean tencent)
				{
					SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharepre.edit();
					editor.putBoolean("PrefUrlSecurity", tencent);
					editor.commit();
				}
				
				public static boolean getUrlSecurity(Context context)
				{
					SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
					return sharepre.getBoolean("PrefUrlSecurity", true);//url安全 默认为打开
				}
				
				/**
				 * All three values go into one editor and one commit, so start day, end day and
				 * image URL are always written together.
				 */
				public static void setFestivalFlashInfo(Context context, String startday, String endday,String imgurl){
					 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					 SharedPreferences.Editor editor = sp.edit();
					 editor.putString("flash_start",startday);
					 editor.putString("flash_end", endday);
					 editor.putString("flash_url", imgurl);
					 editor.commit();
				
				}
				
				public static String getFestivalFlashStartday(Context context){
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					 // Each festival getter returns "" when unset, and the dates are returned as
					 // stored, not parsed.
					 return  sp.getString("flash_start", "");
				}
				
				public static String getFestivalFlashEndDay(Context context){
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					 return  sp.getString("flash_end", "");
				}
				
				public static String getFestivalFlashImgUrl(Context context){
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					 return  sp.getString("flash_url", "");
				}
				
				public static void setLoginName(Context context,String loginName)
				{
					SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharepre.edit();
					editor.putString("LoginName", loginName);
					editor.commit();
				}
				
				public static void setLoginPwd(Context context,String loginPwd)
				{
					SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharepre.edit();
					editor.putString("LoginPwd", loginPwd);
					editor.commit();
				}
				
				public static String getLoginName(Context context){
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					return sp.getString("LoginName", "");
				}
				
				public static String getLoginPwd(Context context){
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					return sp.getString("LoginPwd", "");
				}
				
				public static void setUserId(Context c, String id)
				{
					SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
					SharedPreferences.Editor editor = sharepre.edit();
					editor.putString("UserId", id);
					editor.commit();
				}
				
				public static String getUserId(Context c)
				{
					// An empty string here means no user is logged in; getIsUserLogin and the
					// phone-number key both depend on this value.
					return PreferenceManager.getDefaultSharedPreferences(c).getString("UserId", "");
				}

				public static void setUserLoginOut(Context c)
				{
					// Logging out clears only the user id; login name, password, token and stored
					// phone numbers stay in place.
					setUserId(c, "");
				}
				
				public static boolean getIsUserLogin(Context c)
				{
					// Logged in exactly when the stored id is not empty, so storing "" as an id
					// reads the same as being logged out.
					return !"".equals(getUserId(c));
				}
				
				public static String getUserPhoneNumber(Context c)
				{
					SharedPreferences sharePre=android.preference.PreferenceManager.getDefaultSharedPreferences(c);
					// The key is a fixed prefix plus the current user id, so each user keeps a
					// separate number. When logged out, the key ends right after "@" and is shared
					// by every logged-out read and write.
					return sharePre.getString("userphonenumber@"+getUserId(c), "");
				}
				
				public static void setUserPhoneNumber(Context c, String number)
				{
					SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
					SharedPreferences.Editor editor = sharepre.edit();
					// The id is read again at write time, so a number set before setUserId is
					// filed under the logged-out key.
					editor.putString("userphonenumber@"+getUserId(c), number);
					editor.commit();
				}
				
				
	             public static void setToken(Context c, String token)
	                 {
                SharedPreferences sharepre = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
                SharedPreferences.Editor editor = sharepre.edit();
                // The token is not tied to the user id, so logging out does not remove it.
                editor.putString("token", token);
                editor.commit();
                
                }
	
				public static String getToken(Context c)
				  {
				       SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
				       return sp.getString("token", "");
				  }
}
