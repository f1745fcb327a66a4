/*
 * Shared constants: key strings for stored and passed values, integer codes for requests,
 * messages, menus, scan types and data types, and fixed text fragments for posts. Interface fields
 * are implicitly public static final and nested interfaces implicitly static, so callers read them
 * as Constant.ScanResult.kScanResult and the like. Several codes are BASE_MSG plus a fixed offset,
 * 305, 401 to 404 and 501 to 502, which keeps each group apart from the others. All values are
 * compile-time constants copied into the classes that use them, so changing one requires
 * recompiling those classes.
 */
package com.cydalia.util;

public interface Constant {
	
	   /**
	    * This base puts the message codes far above small literal codes such as PhotoIntent's 1101
	    * to 1105 and the menu ids 1 to 13.
	    */
	   public static final int BASE_MSG = 11468800;
	
	   /*关键字*/
	   public static final String KeyDeviceID	= "UserDeviceId";
	   /**
	    * Key strings are matched by exact text. A value saved or sent under one string is found
	    * only by the identical string, so renaming a key cuts off earlier data.
	    */
	   public static final String KeyUserID  	= "UserId";
	   public static final String KeyUpdateFileVersionId = "FileVersionId";
	   public static final String KeyMyCardBmpFile = "MyCardBmpFile";
	   public static final String KeyMyCardEmbedBmpFile = "MyCardEmbedBmpFile";
	   public static final String KeyIsAutofocus= "IsAutofocus";
	   
	   public static final String KeyUserPhoneNumber= "userphonenumber";
	   
	   public static final String KeyFestivalFlashStartDay= "flash_start"; 
	   public static final String KeyFestivalFlashEndDay= "flash_end";
	   public static final String KeyFestivalFlashImgUrl= "flash_url";

	   public static interface CommonIntent{
		   /**
		    * AdvReady = 11468800 + 305 = 11469105.
		    */
		   public static final int AdvReady = Constant.BASE_MSG + 305;
	   }
		
	   /**照片来源*/
	   public static interface PhotoIntent{
		   /**
		    * The five request codes differ, so a result handler can tell which request returned.
		    */
		   public static final int TAKE_PICTURE = 1101;		//拍照
		   public static final int LOAD_PHOTO =	1102;			//照片
		   public static final int TRIM_PICTURE = 1103;		//裁剪
		   public static final int LOAD_FILE = 1104;			//文件
		   public static final int SAVE_FILE = 1105;			//保存
	   }

	    /**扫描界面*/	
		public static final String KEY_GALLERY = "Gallery";								//相册
		public static final String KEY_VIBRATE = "PrefVibrate";							//震动
		
		public static final String KEY_CAMFORMAT_PREF = "PrefCamFormat";				//条形码分辨率
		public static final String KEY_FLASH_PREF = "PrefFlash";						//手电
		public static final String KEY_CAMSELECT_PREF = "PrefCameraSelect";				//前摄像头
		public static final String KEY_AUTOFOCUS_PREF = "PrefAutoFocus";				//自动对焦
		/**
		 * These two keys name groups rather than single settings, alongside the single-setting
		 * keys around them.
		 */
		public static final String KEY_SCAN_SETTING = "scan_setting";
		public static final String KEY_OTHER_SETTING = "other_setting";
		
		public static final String KEY_NOTICE = "PrefNoticeItem";	 					//更及時電器通知
		public static final String KEY_ADVERT = "PrefAdvertItem";						//視界廣告推送
		
		
		public static final String KEY_SHOW_IMAGE_WIFI = "Wifi_PrefShowImage";			//显示图片
		/**
		 * Both keys share the same label and differ only in their prefix, so they must stay
		 * distinct strings.
		 */
		public static final String KEY_SHOW_IMAGE_GPRS = "Gprs_PrefShowImage";			//显示图片
		public static final String KEY_PUSH_NOTICE = "PrefPushNotice";					//查查推送
		public static final String KEY_INFO_SOUND = "PrefInfoSound";					//信息提示音
		public static final String KEY_CLEAR_CACHE = "PrefClearCache";					//清空缓存
		public static final String KEY_SECURITY = "PrefUrlSecurity";					//网站安全控制
		public static final String KEY_UPDATE = "PrefAutoUpdate";						//软件自动更新
	
		/**微博信息*/
	   public static final String str_weibo_1="我用@扫码比价助手 扫描了";
	   /**
	    * str_weibo_1 ends mid-sentence and str_weibo_2 begins with a comma, so they form the two
	    * ends of one message with other text placed between. str_weibo_3 and str_weibo_4 pair up
	    * the same way.
	    */
	   public static final String str_weibo_2="，#扫扫看4#全新体验推荐给大家，点击:http://www.scanprice.example了解详情。";
	   public static final String str_weibo_3="#扫扫看优惠#我用@扫码比价助手 发现了";
	   public static final String str_weibo_4="有优惠，#扫扫看4#全新体验，扫描更快、流量更省、功能更强，点击:http://www.scanprice.example了解详情。";
	   public static final String str_weibo_5="我刚刚使用@扫码比价助手 发现#扫扫看4#扫描更快、流量更省、功能更强，点击http://www.scanprice.example了解详情。";
	   public static final String str_weibo_6="扫扫看4全新体验，扫描更快、流量更省、功能更强，了解详情请点击:http://www.scanprice.example";
	   public static final String str_weibo_7="跑三家不如扫一下，不用到处跑，也不用网上搜，用扫扫看即可随时比价，商品价格、质量安全、防伪、优惠，一切尽在扫扫看，“扫扫看扫一扫，商品信息全知道”点击:http://www.scanprice.example了解详情。";
	   
	   /**微博1*/
	   public static final String str_weibo_8="我用#扫扫看#发现";
	   /**
	    * These are connective fragments for assembling a message; str_weibo_13 and str_weibo_14
	    * open and close a parenthesis.
	    */
	   public static final String str_weibo_9="生产的";
	   public static final String str_weibo_10="。#扫扫看曝光#曝光生活中的不合格商品信息，了解详情点击:http://www.scanprice.example。  @扫码比价助手";
	   public static final String str_weibo_11="是合格商品。#扫扫看分享#推荐合格商品，购买更放心。了解详情点击:http://www.scanprice.example。  @扫码比价助手";
	   public static final String str_weibo_12="经";
	   public static final String str_weibo_13="(生成日期/批号:";
	   public static final String str_weibo_14=")";
	   
	   
	   public static final String  gchar="@n0dr#ew!$";		//水印

	   
	   /** 扫描类型*/
	   public interface ScanType {
			/**
			 * ALL is 0, so an unset int field defaults to scanning both kinds.
			 */
			public static final int ALL 	= 0;		//条形能和二维码同时扫描
			public static final int ONE 	= 1;		//一维码扫描
			public static final int TWO 	= 2;		//二维码扫描
			
			public static final int EXP		= 3;		//快递单扫描
	   }
	   
	   /** 扫描条码 */
		public static interface ScanResult {
		
			/**
			 * Extra names for passing a scan result between apps, as in
			 * CommonOperate.openCydaLia. Both sides must use the same strings.
			 */
			public static final String kScanResult = "scan_result";				//数据
			public static final String kResultType = "result_type";				//数据类型
			/**
			 * Further extra names that follow the same exact-match rule as the two above.
			 */
			public static final String kActionSrc = "scan_actionSrc";
			public static final String kBarcodeKey = "barcodeInfokey";
			
			/**
			 * Decoder sources run from 11469201 to 11469204.
			 */
			public static final int DecodeFromZxing		= BASE_MSG + 401;
			public static final int DecodeFromGcUNI 	= BASE_MSG + 402;
			public static final int DecodeFromGcWEPC 	= BASE_MSG + 403;
			public static final int DecodeFromGcQR 		= BASE_MSG + 404;	

			/**
			 * Format names are plain strings, so a comparison must match their spelling and case
			 * exactly.
			 */
			public static final String BFORMAT_EAN13 	= "EAN-13";				//条形码类型
			public static final String BFORMAT_EAN8 	= "EAN-8";
			public static final String BFORMAT_CODE128 	= "Code128";
			public static final String BFORMAT_CODE39 	= "Code39";
			public static final String BFORMAT_WEPC 	= "WEPC";				//16进制数
			public static final String BFORMAT_QR 		= "QR_CODE";			//二维码
			public static final String BFORMAT_EXPRESS 	= "MAN_INPUT";			//手工条码输入
		}
		
		/** 扫描意图Action*/
		public static interface RequireAction {
			/**
			 * KeyAction is the extra name. openCydaLia sends BarScan, which is 11469301, and Click
			 * is 11469302.
			 */
			public static final String KeyAction = "RequireAction";
			public static final String KeyPkid = "pkid_result";
			public static final String KeyVsid = "vsid_result";
			
			public static final int BarScan = BASE_MSG + 501;	
			public static final int Click = BASE_MSG + 502;	
		
		}
		
		/**底部菜单*/
		public static interface MenuConstant {
			/**
			 * Menu ids run 1 to 13 without gaps or repeats.
			 */
			public static final int MenuHelp = 1;		//帮助
			public static final int MenuSetting = 2;	//设置
			public static final int MenuFeedBack = 3;	//反馈
			public static final int MenuUpdate = 4;		//升级
			public static final int MenuAbout = 5;		//关于
			public static final int MenuExit = 6;		//退出
			
			public static final int MenuImagePool = 7;	//图片池
			public static final int MenuAddLocation = 8;//显示位置信息
			public static final int MenuHistory = 9;	//历史纪录
			public static final int MenuTestTools = 10;	//测试工具
			public static final int MenuServerChange = 11;//服务器切换
			public static final int MenuDownloadManage = 12;//下载管理
			public static final int MenuRecognizer = 13;		//语音搜索
			
		}
		
		/**图片加载方式*/
		public static interface ScaleType{
			/**
			 * Image load modes run 0 to 5.
			 */
			public static final int Normal 		= 0;
			public static final int Middle 		= 1;
			public static final int ThumNail 	= 2;
			public static final int Middle2 	= 3;
			public static final int Photo 		= 4;
			public static final int Advertisement 	= 5;
		}
		
		/**帐号信息*/
		public static final String LoginName	= "LoginName";
		/**
		 * Key names for the account values; the same exact-match rule applies.
		 */
		public static final String LoginPwd		= "LoginPwd";
		public static final String KeyHasNew	= "HasNew";
		
		/**数据类型*/
		public static interface DataType{
			/**
			 * Data type codes run 0 to 10, one value per kind.
			 */
			public static final int BarCodeScan = 0;		//条形码
			public static final int Tencent 	= 1;		//腾讯二维码
			public static final int Knet     	= 2;		//云网
			public static final int RecommendSoftWare     	= 3;	//推送软件推荐码
			public static final int SoftWare = 4;		//软件
			public static final int AddPoints = 5;		//增加积分
			public static final int UserInfo = 6;		//用户信息
			public static final int UserLogin = 7;		//用户登录
			public static final int UserRegister = 8;	//用户注册
			public static final int UserInfoChange = 9;//用户信息修改
			public static final int ContactInfoChange = 10;//联系人信息修改
		}
	
}
