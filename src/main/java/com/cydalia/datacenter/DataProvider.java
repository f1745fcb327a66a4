/*
 * Gives the app one shared entry point for remote data: each call asks RemoteServer for a JSON
 * string and hands it to the matching parser, which fills an info object. Version, festival and
 * extension-config objects are created once and refilled on each load. Recommended software and
 * the software sheet are fetched only on the first call and then cached. Tencent, Knet, barcode
 * and user lookups build a fresh object each time. The native library "e" is loaded when the class
 * is first used, before any instance exists.
 */
package com.cydalia.datacenter;

import android.content.Context;

public class DataProvider {

	static {
		System.loadLibrary("e");
	}

	private Context mcontext;
	private static DataProvider instance;
	private VersionInfo versioninfo;
	private FestivalFlashInfo festival;

	private SoftWareInfo softWareInfo;
	private ExtFuncConfigInfo funcConfigInfo;
	private SoftWareSheet softWareSheet;

	private Context context;

	private DataProvider(Context context) {
		mcontext = context;
	}

	/**
	 * Not synchronized, and the first context passed is kept for every later request.
	 */
	public static DataProvider getInstance(Context context) {
		if (instance == null) {
			instance = new DataProvider(context);
		}
		return instance;
	}
	
	public boolean getAdvertisements(){
		String ResultJson = RemoteServer.getAdvertisements(mcontext);
		return AdvertisementInfoParser.parserAdvs(mcontext, ResultJson);
	}

	public boolean LoadConfig() {
		// The same objects are reused across calls, so anyone holding the results of
		// getVersionInfo or getFestivalFlashInfo sees them refilled. Both getters return null
		// until this has run once.
		if (versioninfo == null) {
			versioninfo = new VersionInfo();
		}
		if (festival == null) {
			festival = new FestivalFlashInfo();
		}
		String ResultJson = RemoteServer.getConfigInfo(mcontext);
		return ConfigInfoParser.parser(mcontext, ResultJson, versioninfo,
				festival);
	}

	public VersionInfo getVersionInfo() {
		return versioninfo;
	}

	public FestivalFlashInfo getFestivalFlashInfo() {
		return festival;
	}

	public boolean LoadExtFuncConfig() {
		String ResultJson = RemoteServer.getExtFuncConfigure(mcontext);
		if (funcConfigInfo == null) {
			funcConfigInfo = new ExtFuncConfigInfo();
		}
		return ExtFuncConfigInfo.parser(mcontext, ResultJson, funcConfigInfo);
	}

	public ExtFuncConfigInfo getExtFunc() {
		return funcConfigInfo;
	}
	
	public TencentInfo getTencentInfo(String url){
		TencentInfo tencentinfo = new TencentInfo();
		tencentinfo.setUrl(url);
		String ResultJson = RemoteServer.getTencentInfo(mcontext, url);
		TencentInfo.parser(ResultJson, tencentinfo);
		return tencentinfo;
	}
	
	public KnetInfo getKnetInfo(String url){
		KnetInfo kInfo = new KnetInfo();
		kInfo.setKnetUrl(url);
		String resultJson = RemoteServer.getKnetInfo(mcontext, url);
		KnetInfo.parser(resultJson, kInfo);
		return kInfo;
	}

	public BarcodeInfo getBarCodeInfo(String barcodeText, String format, String qrtype, String qrver) {
		BarcodeInfo info = new BarcodeInfo();
		// Only qrtype "1" keeps the raw text as the barcode.
		if ("1".equals(qrtype)) {
			info.setBarcode(barcodeText);
		}
		String strJson = RemoteServer.getBarcodeInfo(mcontext, barcodeText, qrtype, qrver);
		try{
			// A response carrying errno 200 triggers one token refresh and, if that succeeds, one
			// retry. Any exception here is ignored, and the response already held is parsed.
			if(strJson.contains("\"errno\":\"200\"")){
				boolean result = RemoteServer.updateToken(mcontext);
				if(result){
					strJson = RemoteServer.getBarcodeInfo(mcontext, barcodeText, qrtype, qrver);
				}
			}
		}catch (Exception e) {
		}	
		BarcodeInfo.parser(strJson, info);
		info.setFormat(format);
		return info;
	}

	public SoftWareInfo getRecommendSoftWare() {
		// Fetched only once; later calls return the cached object whatever the first fetch
		// produced.
		if (softWareInfo == null) {
			softWareInfo = new SoftWareInfo();
			String strJson = RemoteServer.getRecommendSoftWare(mcontext);
			SoftWareInfo.parser(mcontext, strJson, softWareInfo);
		}
		return softWareInfo;
	}

	/**
	 * Returns null until getRecommendSoftWare has run.
	 */
	public SoftWareInfo showRecommendSoftWare() {
		return softWareInfo;
	}

	public SoftWareSheet getSoftWare() {
		if (softWareSheet == null) {
			softWareSheet = new SoftWareSheet();
			String strJson = RemoteServer.getSoftWare(mcontext);
			SoftWareSheet.parser(mcontext, strJson, softWareSheet);
		}
		return softWareSheet;
	}
	
	public UserInfo getUserInfo(){
		UserInfo userInfo = new UserInfo();
		String BaseResultJson = RemoteServer.getUserInfo(mcontext);
		UserInfo.parser(mcontext, BaseResultJson, userInfo);
		return userInfo;
	}
	
	private native String convertData(byte[] bytes, int dataType, int isAddSpace);
}
