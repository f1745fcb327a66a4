/*
 * Turns a JSON advertisement response into MediaSheetInfo sheets of MediaInfo items and registers
 * each sheet with the AdvertisementManager singleton. parserAdvs walks the "position_advs" array
 * and re-serializes each element for parserObject. parserObject maps "position" to an AdvType and
 * hands the "advs" array to parserArray, which builds one MediaInfo per element. Each level
 * catches JSONException and reports failure by returning false.
 */
package com.cydalia.datacenter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementInfoParser {

	static final String KeyAdvertisesArray = "advs";
	static final String KeyTitle = "title";
	static final String KeyImageUrl = "img";
	static final String KeyWebSite = "url";
	static final String TAG  = "AdvInfoParser";
	
	public static boolean parserAdvs(Context app,String strJson){
		if( strJson==null || "".equals(strJson) ) return false;
		try {
			JSONObject infos = new JSONObject(strJson);
			if(infos.has("position_advs")){
				JSONArray Array = infos.getJSONArray("position_advs");
				int size = Array.length();
				for(int i=0;i<size;i++){
					JSONObject Item = Array.getJSONObject(i);
					MediaSheetInfo advs = new MediaSheetInfo();
					// Elements that fail to parse are skipped; the method still returns true even
					// if none were added.
					if(parserObject(app, Item.toString(), advs)){
						AdvertisementManager.getInstance(app).addAdvertises(advs);
					}
				}
				return true;
			}
		} catch (JSONException e) {
		}
		return false;
	}
	
	public static boolean parserObject(Context app, String strJson, MediaSheetInfo Advertsinfo){
		if (strJson == null || "".equals(strJson) || Advertsinfo == null) return false;
		try {
			JSONObject infos = new JSONObject(strJson);
			// An unknown or missing position leaves the sheet's type as it was.
			if(infos.has("position")){
				String type = infos.getString("position");
				if("main".equals(type)){
					Advertsinfo.setType(AdvertisementManager.AdvType.Home);
				}else if("result".equals(type)){
					Advertsinfo.setType(AdvertisementManager.AdvType.ResultView);
				}else if("make".equals(type)){
					Advertsinfo.setType(AdvertisementManager.AdvType.QrMakeUp);
				}else if("down".equals(type)){
					Advertsinfo.setType(AdvertisementManager.AdvType.Download);
				}
			}
			if(infos.has("advs")){
				JSONArray Array = infos.getJSONArray("advs");
				List<MediaInfo> Advertisements = new ArrayList<MediaInfo>();
				// The list is attached before it is filled, so a sheet whose array fails part-way
				// keeps the items already added.
				Advertsinfo.setMedias(Advertisements);
				return parserArray(app, Array.toString(), Advertisements);
			}
		} catch (JSONException e) {
		}
		return false;
	}
	
	private static boolean parserArray(Context app, String AdvertsArray, List<MediaInfo> Advertisements){
		if (AdvertsArray == null || "".equals(AdvertsArray) || Advertisements == null) return false;
		try {
			JSONArray Array = new JSONArray(AdvertsArray);
			int Size = Array.length();
			// An empty array returns false, so parserAdvs does not register that sheet.
			if(Size == 0) return false;
			for (int i = 0; i < Size; i++) {
				MediaInfo adv = new MediaInfo();
				JSONObject Item = Array.getJSONObject(i);
				// Each key is optional; absent keys leave that MediaInfo field unset.
				if(Item.has("bnid")){
					adv.setBnid(Item.getString("bnid"));
				}
				if(Item.has("urlmsg")){
					adv.setDescription(Item.getString("urlmsg"));
				}
				if(Item.has(KeyTitle)){
					adv.setTitle(Item.getString(KeyTitle));
				}
				if(Item.has(KeyWebSite)){
					adv.setWebSite(Item.getString(KeyWebSite));
				}
				if(Item.has("urltype")){
					adv.setType(Item.getString("urltype"));
				}
				if(Item.has(KeyImageUrl)){
					adv.setImageUrl(app, Item.getString(KeyImageUrl),false);
				}
				if(Item.has("time")){
					adv.setHoldTime(Item.getString("time"));
				}
				if(Item.has("funcid")){
					adv.setActionId(Item.getString("funcid"));
				}
				Advertisements.add(adv);
			}
			return true;
		} catch (JSONException e) {
		}
		return false;
	}
}
