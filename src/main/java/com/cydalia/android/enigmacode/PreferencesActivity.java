/*
 * Builds the settings screen from an XML resource, wires the check-box items and the clear-cache
 * item to one click handler, and removes items the device or build can't use. List-item summaries
 * are refreshed in onResume. While the screen is visible they are also refreshed by the
 * shared-preference listener, which is registered in onResume and removed in onPause. Clearing the
 * cache runs on a worker thread after a confirmation dialog, and that thread reports back only by
 * sending message codes to the handler made in onCreate, which shows or dismisses the progress
 * dialog and shows a toast on the UI thread. A thread started at the end of onCreate likewise
 * posts a code that makes the handler reload a configuration through DataProvider.
 */
package com.cydalia.android.enigmacode;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.cydalia.datacenter.DataProvider;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccConstant;

/**
 * Serves as both the click listener for its items and the shared-preference listener, so both
 * callbacks pick their branch by preference key.
 */
public class PreferencesActivity extends PreferenceActivity
         implements SharedPreferences.OnSharedPreferenceChangeListener , Preference.OnPreferenceClickListener{

	private ListPreference mCamFocusPreference;
	private ListPreference mCamSelectPreference;
	private ListPreference mCamFlashPreference;
	private ListPreference mCamFormatPreference;
	private PreferenceCategory mScanSetting;
	private PreferenceCategory mOtherSetting;
	/**
	 * The only route by which worker threads reach the progress dialog, the toast and
	 * DataProvider, since they send codes here instead of touching views.
	 */
	private Handler handler ;
	private ProgressDialog progressDialog ;

	private CheckBoxPreference advertItem ;
	private CheckBoxPreference infoSound ;
	private CheckBoxPreference vibrate ;
	private CheckBoxPreference update ;
	private CheckBoxPreference urlSecurity ;
	
	/**
	 * Message codes for the handler; ClearCacheRunnable sends open, close, then success, or open
	 * then close if a deletion throws.
	 */
	public static final int CloseProgressDialog = 101 ;
	public static final int OpenProgressDialog = 102 ;
	public static final int ClearCacheSuccess = 103 ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before every findPreference call below, or those lookups would find nothing and
		// the listener calls on them would fail.
		addPreferencesFromResource(R.xml.preferences);
		PreferenceScreen preferences = getPreferenceScreen();

		//广告栏
		advertItem = (CheckBoxPreference) preferences.findPreference("PrefAdvertItem") ;
		advertItem.setOnPreferenceClickListener( this ) ;
		//信息声音
		infoSound = (CheckBoxPreference) preferences.findPreference("PrefInfoSound") ;
		infoSound.setOnPreferenceClickListener( this ) ;
		//震动选项
		vibrate = (CheckBoxPreference) preferences.findPreference("PrefVibrate") ;
		vibrate.setOnPreferenceClickListener( this ) ;
		//自动更新选项
		update = (CheckBoxPreference) preferences.findPreference("PrefAutoUpdate") ;
		update.setOnPreferenceClickListener( this ) ;
		//如果是不自动更新的分发版本，就删除该选项
		if(WccConstant.DistNoUpdate()){
			mOtherSetting = (PreferenceCategory)getPreferenceScreen().findPreference("other_setting");
			mOtherSetting.removePreference( update ) ;
		}
		//安全检测选项
		urlSecurity = (CheckBoxPreference) preferences.findPreference("PrefUrlSecurity");
		urlSecurity.setOnPreferenceClickListener( this );
		//清除缓存
		preferences.findPreference("PrefClearCache").setOnPreferenceClickListener( this ) ;
		
		mCamFocusPreference = (ListPreference)getPreferenceScreen().findPreference("PrefAutoFocus");
		mCamSelectPreference = (ListPreference)getPreferenceScreen().findPreference("PrefCameraSelect");
		mCamFlashPreference = (ListPreference)getPreferenceScreen().findPreference("PrefFlash");
		mCamFormatPreference = (ListPreference)getPreferenceScreen().findPreference("PrefCamFormat");
		//根据不同的机型  设定不同的闪光灯
		if(Build.MANUFACTURER.equals("motorola") || Build.MANUFACTURER.equals("Motorola") ){//是否为MOTO
			
			if (mCamFlashPreference.getValue() == null) {
				mCamFlashPreference.setValue("5");
			}
			
		}else{
			
			if(Build.MODEL.equals("MT620")){//另外指定的机型
				//判断闪光设置  添加设定到参数
				if (mCamFlashPreference.getValue() == null) {
					mCamFlashPreference.setValue("2");
				}
			}else{//其它机型
				if (mCamFlashPreference.getValue() == null) {
					mCamFlashPreference.setValue("1");
				}
			}
		}
		mScanSetting = (PreferenceCategory)getPreferenceScreen().findPreference("scan_setting");
		
		String model = Build.MODEL ;
		// The format list stays only on the three listed models; on all others it is removed from
		// the scan category.
		if(model.equals("D530") || model.equals("D539") || model.equals("E239") ){//指定机型
			//这些机型可以选择识别格式
			mCamFormatPreference.setEnabled(true);
		}else{ 
			mScanSetting.removePreference(mCamFormatPreference);
		}
		// Camera selection is kept only from API level 9 (GINGERBREAD) up; below that it is
		// removed from the scan category.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			//可以选前|后 摄像的版本
			mCamSelectPreference.setEnabled(true);
		}else{
			mScanSetting.removePreference(mCamSelectPreference);
		}

		//清除缓存的进度对话框
		progressDialog = new ProgressDialog(this) ;
		progressDialog.setMessage("正在清除缓存...") ;
		// Back can cancel the dialog but a touch outside cannot; the cancel listener is empty, so
		// cancelling hides the dialog without stopping the clearing thread.
		progressDialog.setCancelable(true) ;
		progressDialog.setCanceledOnTouchOutside(false) ;
		progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				
			}
		}) ;
		
		// Created on the UI thread in onCreate, so every case runs there; an exception in any case
		// is caught and ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case CloseProgressDialog:
						if( progressDialog != null )
							progressDialog.dismiss() ;
						break;
					case OpenProgressDialog:
						if( progressDialog != null )
							progressDialog.show() ;
						break;
					case ClearCacheSuccess:
						Toast.makeText(PreferencesActivity.this, "清除缓存成功!", Toast.LENGTH_SHORT).show();
						break;
					// Sent by the thread started just below, so the configuration load itself runs
					// on the UI thread.
					case 16711700:
						DataProvider.getInstance(getApplicationContext()).LoadExtFuncConfig();
						break;
						
					}
				} catch (Exception e) {
					
				}
			}
		} ;
		
		//获取配置信息
		new Thread(new Runnable(){

			public void run() {
				//获取配置信息
				HardWare.sendMessage( handler , 16711700 ) ;
			}
		}).start() ;
		
		
	}

	/**
	 * Sets the changed list item's summary to its current entry label; camera select and format
	 * are updated only while they are enabled, and other keys are ignored.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if ("PrefAutoFocus".equals(key)) {
			mCamFocusPreference.setSummary(mCamFocusPreference.getEntry().toString());
		}else if ("PrefCameraSelect".equals(key) && mCamSelectPreference.isEnabled() ) {
			mCamSelectPreference.setSummary(mCamSelectPreference.getEntry().toString());
		}else if ("PrefFlash".equals(key)) {
			mCamFlashPreference.setSummary(mCamFlashPreference.getEntry().toString());
		}else if ("PrefCamFormat".equals(key) && mCamFormatPreference.isEnabled() ) {
			mCamFormatPreference.setSummary(mCamFormatPreference.getEntry().toString());
		}
	}
	
	/**
	 * Registering here and unregistering in onPause limits change callbacks to while the screen is
	 * shown; the summaries below catch up on values that changed meanwhile, with null checks
	 * because an entry can be unset.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		if (mCamFocusPreference.getEntry() != null) 
			mCamFocusPreference.setSummary(mCamFocusPreference.getEntry().toString());
		if (mCamSelectPreference.isEnabled() && mCamSelectPreference.getEntry() != null){
			mCamSelectPreference.setSummary(mCamSelectPreference.getEntry().toString());
		}
		if (mCamFlashPreference.getEntry() != null)
			mCamFlashPreference.setSummary(mCamFlashPreference.getEntry().toString());
		if (mCamFormatPreference.isEnabled() && mCamFormatPreference.getEntry() != null){
			mCamFormatPreference.setSummary(mCamFormatPreference.getEntry().toString());
		}
		//广告栏
		if( advertItem.isChecked() )
			advertItem.setSummary("显示广告栏") ;
		else 
			advertItem.setSummary("不显示广告栏") ;
		//信息声音
		if( infoSound.isChecked() )
			infoSound.setSummary("识别成功后响声") ;
		else 
			infoSound.setSummary("识别成功后不响声") ;
		//振动选项
		if( vibrate.isChecked() )
			vibrate.setSummary("识别成功后振动") ;
		else 
			vibrate.setSummary("识别成功后不振动") ;
		//升级选项
		if( update.isChecked() )
			update.setSummary("对话框提醒版本更新");
		else
			update.setSummary("文字提醒版本更新") ;
		//安全检测选项
		if( urlSecurity.isChecked() )
			urlSecurity.setSummary("打开网址安全性检测");
		else
			urlSecurity.setSummary("关闭网址安全性检测") ;
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * For a check box, the listener runs after the box has toggled, so isChecked gives the new
	 * state; check-box keys return true, and the clear-cache branch falls through to return false.
	 */
	public boolean onPreferenceClick(Preference preference) {
		
		if( preference.getKey().equals("PrefClearCache") ){
			DialogInterface.OnClickListener posiL = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new Thread( ClearCacheRunnable ).start() ;
				}
			} ;
			DialogInterface.OnClickListener negaL = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			} ;

			// The cache is cleared only when the user confirms; the negative listener does
			// nothing.
			HardWare.showDialog(PreferencesActivity.this, "警告", "你确定要清除缓存吗?", "确定", "取消", posiL, negaL) ;
		}
			
		//设置广告栏显示
		else if( preference.getKey().equals( "PrefAdvertItem") ){
			if( advertItem.isChecked() )
				advertItem.setSummary("显示广告栏") ;
			else 
				advertItem.setSummary("不显示广告栏") ;
			return true ;
		}
		//信息声音
		else if( preference.getKey().equals( "PrefInfoSound") ){
			if( infoSound.isChecked() )
				infoSound.setSummary("识别成功后响声") ;
			else 
				infoSound.setSummary("识别成功后不响声") ;
			return true ;
		}
		//振动选项
		else if( preference.getKey().equals( "PrefVibrate") ){
			if( vibrate.isChecked() )
				vibrate.setSummary("识别成功后振动") ;
			else 
				vibrate.setSummary("识别成功后不振动");
			return true ;
		}
		//升级选项
		else if( preference.getKey().equals( "PrefAutoUpdate") ){
			if( update.isChecked() ){//提示用户有新版本更新
				update.setSummary("对话框提醒版本更新") ;
			}
			else {
				update.setSummary("文字提醒版本更新") ;
			}
			return true ;
		}
		else if( preference.getKey().equals( "PrefUrlSecurity" ) ){//安全检测选项
			if( urlSecurity.isChecked() )
				urlSecurity.setSummary("打开网址安全性检测") ;
			else
				urlSecurity.setSummary("关闭网址安全性检测") ;
			return true ;
		}
		return false ;
	}
	
	//清除缓存的线程
	public Runnable ClearCacheRunnable = new Runnable() {
		public void run() {
			try{
				//开始显示 progressdialog
				if( progressDialog != null ){
					HardWare.sendMessage( handler , OpenProgressDialog) ;
				}
				
				//开始清除缓存
				FileManager.deleteInnerImageFiles(1) ;
				FileManager.deleteUserProfiles() ;
				FileManager.deleteOldImageFiles(1) ;
				
				if( progressDialog != null ){
					HardWare.sendMessage( handler , CloseProgressDialog) ;
				}
				//显示清除缓存成功
				HardWare.sendMessage( handler , ClearCacheSuccess ) ;
			}catch( Exception e ){
				if( progressDialog != null ){
					HardWare.sendMessage( handler , CloseProgressDialog) ;
				}
			}
		}
	} ;
	
}
