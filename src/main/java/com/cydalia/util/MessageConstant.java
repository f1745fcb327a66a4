/*
 * Message codes for handlers across the app, exposed as interface constants that are implicitly
 * public, static and final. Every code lies just above BASE_MSG (0x00ff0000), either as a hex
 * literal or as BASE_MSG plus an offset, and the nested interfaces group codes by feature. All the
 * values shown differ from one another, so a handler can switch on them without ambiguity.
 */
package com.cydalia.util;

public interface MessageConstant {
	
		/**
		 * Hex literals here share the BASE_MSG prefix: 0x00FF0010 equals BASE_MSG + 16, and the
		 * codes from 0x00FF000C to 0x00FF0014 take offsets 12 to 20.
		 */
		final int ACTIVITY_CLOSE = 0x00FF0010;

		//TIme
	    final int TIMER_INFO = 0x00FF000F;
	    
	    //Config
	    final int GotConfig = 0x00FF0011;
	    
	    //NetCheck
	    final int CHECK_NET_START = 0x00FF0012;
	    final int CHECK_NET_STOP = 0x00FF0013;
	    final int CHECK_NET_AGAIN = 0x00FF0014;
	    
	    //Version
	    final int VersionUpdate_Manual = 0x00FF000D;
	    final int VersionUpdate_Force = 0x00FF000E;
	    
	    //service
	    final int BugFix = 0x00FF000C;
	    
	    /**
	     * 0x00FF002B is BASE_MSG + 43, just after RequireData (40), RequireCancel (41) and
	     * DataServiceInitData (42).
	     */
	    final int ThreadDone = 0x00FF002B;
	    final int RequireData = 0x00FF0028;
	    final int RequireCancel = 0x00FF0029;
	    
	    final int DataServiceInitData = 0x00FF002A;
	    
	    final int StartImageDownloadManager = 0x00FF0051;
	    
	    final int StopDataService = 0x00FF0048;
	    
  
	    /**
	     * Any new code must keep clear of the offsets already taken: 3–20, 30–33, 40–43, 72, 81,
	     * 200–228, 300–302, 401–409, 501, 601–609 and 9901.
	     */
	    final int BASE_MSG = 0x00ff0000;

		/** * handler的消息通知事件，根据消息分发情况来定义 */
		final int UserPhotoChanged = BASE_MSG + 11;
		final int IPReject = BASE_MSG + 10;
		/*
		 * 检查网络状况
		 */
		final int NO_NETWORK = BASE_MSG + 8;
		/*
		 * 关闭加载框
		 */
		final int CLOSE_DIALOG = BASE_MSG + 7;
		final int ImageChanged = BASE_MSG + 9;
		final int SHOW_DIALOG = BASE_MSG + 6;
		final int IntentData = BASE_MSG + 5;
		final int SendReport = BASE_MSG + 4;
		final int SearchFinished = BASE_MSG + 3;
		
		final int ClickMainDrawer = BASE_MSG + 30;
		final int ShowResult = BASE_MSG + 31;
		final int DrawerActionOff = BASE_MSG + 32;
		final int ShowSurfaceView = BASE_MSG + 33;
		
		/**
		 * Nested groups are reached through the outer name, for example
		 * MessageConstant.LocationMsg.AddrParseFailure, which is BASE_MSG + 407 = 0x00FF0197.
		 */
		public interface MainMessage {
			final int FinishActivity = BASE_MSG + 9901;

		}
		/**
		 * Offsets 200, then 210 to 228; the order in which they are declared does not follow their
		 * numbers.
		 */
		public interface BarcodeDecodeMsg {
			final int AUTOFOCUS = BASE_MSG + 200;
			final int DECODE = BASE_MSG + 210;
			final int DecideWhichtoShow = BASE_MSG + 225;
			final int DecideWhichtoShowofClick = BASE_MSG + 227;
			final int DecodeFail = BASE_MSG + 212;
			final int DecodeSuccess = BASE_MSG + 211;
			final int INRANGE = BASE_MSG + 213;
			final int OUTRANGE = BASE_MSG + 214;
			final int InitPreview = BASE_MSG + 215;
			final int QUIT_DECODE = BASE_MSG + 216;
			final int HandleResult = BASE_MSG + 217;
			final int HandleIntent = BASE_MSG + 218;
			final int ShowSurface = BASE_MSG + 219;
			final int PreviewFrame = BASE_MSG + 220;
			final int Darkness = BASE_MSG + 221;
			final int Visible = BASE_MSG + 222;
			final int CameraFailure = BASE_MSG + 223;
			final int PreviewFailure = BASE_MSG + 224;
			final int ImageDecodeFail = BASE_MSG + 226;

			final int IMAGE_DECODE = BASE_MSG + 228;

		}

		public interface CategoryMsg {
			final int GotDrugData = BASE_MSG + 301;
			final int GotGoodsData = BASE_MSG + 300;
			final int GotAntifakeData = BASE_MSG + 302;

		}

		/**
		 * LocationUpdateBar posts AddrParseFailure from its timeout task.
		 */
		public interface LocationMsg {
			final int TimeOut = BASE_MSG + 401;
			final int LocationUpdated = BASE_MSG + 402;
			final int GoogleLocationSuccessed = BASE_MSG + 403;
			final int LocationPeriodOnTime = BASE_MSG + 404;
			final int AddrParseSuccessed = BASE_MSG + 405;
			final int CloseAddrParseSuccessed = BASE_MSG + 406;
			final int AddrParseFailure = BASE_MSG + 407;
			final int GeoCodeSuccess = BASE_MSG + 408;
			final int GetAddressSuccess = BASE_MSG + 409;

		}

		public interface DownloadMsg {
			final int Finished = BASE_MSG + 601;
			final int Progressing = BASE_MSG + 602;
			final int Failure = BASE_MSG + 604;
			final int Cancel = BASE_MSG + 603;
			final int getSizeSuccessed = BASE_MSG + 605;
			final int HasNewVersion = BASE_MSG + 606;
			final int CheckVersionSuccessed = BASE_MSG + 607;
			final int CheckVersionFailure = BASE_MSG + 608;
			final int CheckVersion = BASE_MSG + 609;

		}
		
		public interface DateMsg {
	          final int CHOOSE_DATE =BASE_MSG + 501;
	   
		}
}
