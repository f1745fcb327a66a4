/*
 * Process-wide singleton holding a pool of MediaSheetInfo sheets identified by AdvType ints,
 * filled by the JSON parser. When a sheet is added, a per-sheet listener is attached to each item
 * whose bitmap is still missing; an item that already has one is counted at once. Each count marks
 * the type as loaded in the default SharedPreferences and broadcasts AdvReady through HardWare.
 * Static helpers also keep per-type loaded and show flags in those preferences.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cydalia.util.Constant;
import com.cydalia.util.HardWare;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementManager {
	String TAG = "AdvManager";
	private Context mcontext;
	private static AdvertisementManager instance;
	private List<MediaSheetInfo> AdvertisesPool;

	private AdvertisementManager(Context wccApp) {
		mcontext = wccApp;
		AdvertisesPool = new ArrayList<MediaSheetInfo>();
	}

	/**
	 * Not synchronized; the context from the first call is kept for the life of the instance.
	 */
	public static AdvertisementManager getInstance(Context wccApp) {
		if (instance == null) {
			instance = new AdvertisementManager(wccApp);
		}
		return instance;
	}
	
	public void Release() {
		if (AdvertisesPool != null) {
			int len = getSizeOfAdvertisesPool();
			for (int i = 0; i < len; i++) {
				AdvertisesPool.get(i).Release();
			}
			AdvertisesPool.clear();
		}
	}
	
	public static void Destroy() {
		if (instance != null) {
			instance.Release();
		}
		instance = null;
	}

	public void addAdvertises(MediaSheetInfo advertises) {
		// Added before the listener is built because the AdvLoadListener constructor looks the
		// sheet up through getAdverts. That lookup returns the first sheet of the type, which may
		// be an older one.
		AdvertisesPool.add(advertises);
		if(advertises==null) return;
		AdvLoadListener listener = new AdvLoadListener(advertises.getType());
		int len = advertises.getSize();
		for(int i=0; i< len; i++){
			if(advertises.getItem(i).getBitmap() == null){
				advertises.getItem(i).setImageUpdateListener(
						listener);
			}
			else{
				// An item whose image is already present counts immediately, so the type is marked
				// loaded and AdvReady is sent during this call.
				listener.increaseLoadNum();
			}
		}
	}
	
	public int getSizeOfAdvertisesPool(){
		return AdvertisesPool==null?0:AdvertisesPool.size();
	}
	
	public void removeAdverts(int type) {
		int size = getSizeOfAdvertisesPool();
		// Walks backwards so removing an entry does not shift indices that are still to be
		// visited.
		for (int i = size - 1; i >= 0; i--) {
			if (type == AdvertisesPool.get(i).getType()) {
				MediaSheetInfo item = AdvertisesPool.remove(i);
				item.Release();
			}
		}
	}

	/**
	 * Returns the first sheet of the type in insertion order, or null.
	 */
	public MediaSheetInfo getAdverts(int type) {
		int size = getSizeOfAdvertisesPool();
		for (int i = 0; i < size; i++) {
			if (type == AdvertisesPool.get(i).getType()) {
				return AdvertisesPool.get(i);
			}
		}
		return null;
	}

	
	public void Print(String TAG){
		int len = getSizeOfAdvertisesPool();
		for(int i=0; i<len; i++){
			AdvertisesPool.get(i).Print(TAG);
		}
	}
	
	public interface AdvType {
		int Home = 1;
		int QrMakeUp = 2;
		int Download = 3;
		int ResultView = 4;
		int ContentType = 5;
	}
	
	/**
	 * Key is "wccadvert_loaded_" plus the type; it defaults to false, while the show flag defaults
	 * to true.
	 */
	public static boolean isAdvertLoaded(Context context,int advType) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharepre
				.getBoolean("wccadvert_loaded_" + advType, false);
	}

	public static void setAdvertLoaded(Context context,int advType,boolean loaded) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putBoolean("wccadvert_loaded_" + advType, loaded);
		editor.commit();
	}
	
	public static void setShowAdvert(Context context,int advType,boolean show) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putBoolean("wccadvert_show_" + advType, show);
		editor.commit();
	}
	
	public static boolean isShowAdvert(Context context, int advType) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharepre
				.getBoolean("wccadvert_show_" + advType, true);
	}
	
	private class AdvLoadListener implements OnImageUpdateListener{
		private int loadnum;
		private int total;
		private int advType;
		
		/**
		 * Each single loaded image marks the whole type as loaded and sends another AdvReady
		 * message.
		 */
		public void increaseLoadNum(){
			loadnum++;
			setAdvertLoaded(mcontext, advType, true);
			HardWare.getInstance(mcontext).sendMessage(Constant.CommonIntent.AdvReady, Integer.valueOf(advType));
		}
		
		public AdvLoadListener(int advtype){
			advType = advtype;
			loadnum = 0;
			total = getAdverts(advType).getSize();
		}
		
		@Override
		public void OnImageUpdate() {
			increaseLoadNum();
		}
		
	}
	

}
