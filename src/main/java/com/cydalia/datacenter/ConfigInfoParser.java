/*
 * Reads the app's startup configuration JSON: an autofocus flag, update details into a
 * VersionInfo, a boot-screen festival image into a FestivalFlashInfo, and a token. The flag, the
 * token and the festival values are stored through WccConfigure. Returns false only for null or
 * empty input or a null target; exceptions during parsing are swallowed and the result is still
 * true.
 */
package com.cydalia.datacenter;

import android.content.Context;

import org.json.JSONObject;
import com.cydalia.util.Constant;

public class ConfigInfoParser 
{
	static final String TAG="ConfigInfoParser";
	
	public static boolean parser(Context context,String strJson,VersionInfo version,FestivalFlashInfo festival)
	{ 
		boolean success=true;
		if(strJson!=null&&!"".equals(strJson)&&version!=null && festival!=null)
		{
			try {
				JSONObject infos=new JSONObject(strJson);
				
				if( infos.has("autofocus")){
					// Only "AF" turns autofocus on; any other value leaves the stored setting as
					// it is.
					if("AF".equals(infos.optString("autofocus"))){
						WccConfigure.setIsAutoFocus(true,context);
					}
				}
				
				if(infos.has("version"))
				{
					JSONObject Item=infos.optJSONObject("version");
					if(Item.has("v"))
					{
						version.setVersionID(Item.optString("v"));
					}
						
					
					if(Item.has("text"))
						{
							version.setDescription(Item.optString("text"));
						}
						
						
					if(Item.has("down_url"))
						{
							version.setDownloadUrl(Item.optString("down_url"));
						}

					if(Item.has("force_down"))
						{
							String forceDown=Item.optString("force_down");
							// Any value other than "1" clears forced download, e.g. "0" or "true".
							if("1".equals(forceDown))
							{
								version.setNeedForceDown(true);
							}else{
								version.setNeedForceDown(false);
							}
						}
						
					if(Item.has("md5"))
						{
							version.setMD5(Item.optString("md5"));
						}
						
					// The version is marked checked once a "version" object exists, even if it
					// holds none of these keys.
					version.setChecked(true);
				}

				if(infos.has("bootscreen"))
				{
					JSONObject Item=infos.optJSONObject("bootscreen");
					if(Item.has("start"))
					{
						festival.setStartDay(Item.optString("start"));
					}

					if(Item.has("end"))
					{
						festival.setEndDay(Item.optString("end"));
					}
						
					if(Item.has("img"))
					{
						festival.setImageUrl(context,Item.optString("img"),Constant.ScaleType.Advertisement,false);
					}
				}
				
				if(infos.has("token"))
				{
					WccConfigure.setToken(context, infos.optString("token"));
				}

				// Runs on every parse that gets this far, so festival values already on the object
				// are saved even without a "bootscreen" key.
				WccConfigure.setFestivalFlashInfo(context, festival.getStartDay(), festival.getEndDay(), festival.getImageUrl());
			}catch (Exception e) {
			
			}
		}
		else
		{
			success=false;
		}
		return success;
	}
}
