/*
 * Fixed build settings: request and response security switches, a debug switch, the distribution
 * channel id, the app version and the service base URLs. The static methods derive
 * channel-specific UI switches from dist.
 */
package com.cydalia.util;

public class WccConstant {

	/**
	 * 此app的有关参数,打包要做相应的更改
	 */
	public static final boolean REQ_SECURITY = false;// 是否启用加密提交请求
	public static final boolean RES_SECURITY = false;// 是否接受加密的响应

	public static final boolean DEBUG = false;// 调试开关
	public static final boolean firstRelease = false;

	public static final String dist = "taobao";// 渠道号标识

	public static final String APP_VERSION = "2.1.0";

	public static final String android_release_prefix = "http://android.service.example";
	public static final String android_beta_prefix = "http://android.beta.service.example";
	public static final String android_alpha_prefix = "http://android.alpha.service.example";
	public static final String wap_prefix = "http://wap.service.example";

	public static final String imgurl = "http://img.service.example";
	public static final String imgurl_alpha = "http://imgalpha.service.example";
	
	public static final String third = "http://third.service.example";
	
	public static final String scan_prefix = "geke://android.service.example";
	
    /**
     * WCC_URL is not final, but CHECK_TRAIN_TICKETS is built from it once during class
     * initialization, so a later reassignment does not change that URL.
     */
    public static String WCC_URL = android_release_prefix;
	
	public static String WCC_THIRD_URL = third;
	
	
	public static final String CHECK_TRAIN_TICKETS = WCC_URL
			+ "/search/trainantifake/";


	
	//--------注:以下参数适用申请参数的客户,不要用在公有包上
	public static final String en = "cydalia";// 由后台技术标记的公司唯一表示
	public static final String app = "wccqr";// 由后台技术标记的应用唯一表示
	//--------注:参数适用申请参数的客户,不要用在公有包上
	
	public static final String IMG_URL = "http://img.service.example";
	public static String AppMarket = "https://play.google.com/store/";
	
	public static final String GoogleAppMarket = "https://play.google.com/store/";
	
	/**
	 * True only for three specific channel ids; with the dist value set here, this and the two
	 * methods below all return false.
	 */
	public static boolean DistNoSoftware()
	{
		boolean bNoSoftware = false;
		if(dist.equals("s_samsung_2012")
				|| dist.equals("s_wostore_2012")
				|| dist.equals("goapk"))	// 针对下面渠道，不出现 软件 文字
		{
			bNoSoftware = true;
		}
		return bNoSoftware;
	}
	
	public static boolean DistNoUpdate() 
	{
		boolean bNoUpdate = false;
		// True only for a single channel id.
		if(dist.equals("s_samsung_2012")) // 针对下面渠道，直接移除掉菜单中的更新项
		{
			bNoUpdate = true;
		}
		return bNoUpdate;
	}
	
	/**
	 * True for two channel ids; the result says whether dialog buttons swap position.
	 */
	public static boolean dialogSwapPosition() {
		boolean swapPosition = false;
		if (dist.equals("f_ZTE_2012") || dist.equals("f_samsung_2012")) {
			swapPosition = true;
		}

		return swapPosition;

	}
	
}
