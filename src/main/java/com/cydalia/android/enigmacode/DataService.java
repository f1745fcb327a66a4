/*
 * Runs as an unbound background service (onBind returns null) that owns a static Handler. Other
 * classes reach that Handler through getHandler, postDelayed, removeCallbacks and sendMessage, and
 * those helpers do nothing while it is null, before onCreate or after onDestroy. onCreate builds
 * the handler and starts the location runnable. It then uses a new thread to load config; if that
 * succeeds it schedules a report task every minute, and either way it fetches the remaining data.
 * Decode results arrive as message 16711891 and are re-posted as 16711897. handleDecode turns them
 * into a text/type pair, which is forwarded through HardWare as 16711898.
 */
package com.cydalia.android.enigmacode;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cydalia.WccApplication;
import com.cydalia.WccCrashHandler;
import com.cydalia.common.Gc2dResult;
import com.cydalia.common.GcResult;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.util.Constant;
import com.cydalia.util.HardWare;

import java.util.Timer;
import java.util.TimerTask;

public class DataService extends Service { 
	
	private static String TAG = "DataService";
	
	/**
	 * Static so other components can post to it without holding the service; onDestroy sets it
	 * back to null.
	 */
	private static Handler handler = null;       
	private Timer mTimer;
	
	public static Handler getHandler(){
		return handler;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() { 
		super.onCreate();

		// Built with the no-argument constructor, so it uses the Looper of the thread running
		// onCreate, not the background thread started below.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// An exception in any case is printed and dropped, so one bad message does not
				// stop the handler from processing later ones.
				try{
					switch(msg.what){
					case 16711897:
						String[] resultInfo = handleDecode(msg.arg1, msg.obj); 
						HardWare.getInstance(getApplicationContext()).sendMessage(16711898, resultInfo);
						break;
					case 16711892:
						HardWare.getInstance(getApplicationContext()).sendMessage(16711687, false);
						break;
					case 16711891:
						// re-post to this handler so the decode result is handled as a separate message
						Message m = Message.obtain(DataService.getHandler(), 16711897, msg.arg1, 0, msg.obj);
						// obtain copies only what, arg1, arg2 and obj, so the Bundle is copied
						// separately to keep any extras from the original message.
						m.setData(msg.getData());
						m.sendToTarget();
						break;
					case 16711906:
						HardWare.getInstance(getApplicationContext()).sendMessage(16711906, false);
						break;	
					}
					super.handleMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};

		HardWare.getInstance(getApplicationContext()).startLocationRunnable(getApplicationContext());
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// The Timer exists only when LoadConfig returns true; the data loads after it run
				// either way, one after another on this thread.
				if (DataProvider.getInstance(getApplicationContext()).LoadConfig()) {
					
					try {
						mTimer = new Timer();				
						// Delay 0 and period 60,000 ms (1 * 60 * 1000), so the first report
						// message is sent at once and then once a minute.
						mTimer.schedule(new SendReportTask(), 0, 1 * 60 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				DataProvider.getInstance(getApplicationContext()).getAdvertisements();
				DataProvider.getInstance(getApplicationContext()).LoadExtFuncConfig();
				
				DataProvider.getInstance(getApplicationContext()).getRecommendSoftWare();
				
				WccCrashHandler.getInstance().sendPreviousReportsToServer(); 
			}
		}).start();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public static void removeCallbacks(Runnable r) {
		if (handler != null) {
			handler.removeCallbacks(r);   		
		}
	}

	public static void postDelayed(Runnable r, long delayMills) {
		if (handler != null) { 
			handler.postDelayed(r, delayMills);   		
		}
	}
	
	public static void sendMessage(Message msg) {
		if (handler != null) { 
			handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * decoder decides how DecodeResult is cast: DecodeFromGcUNI expects a GcResult and
	 * DecodeFromGcQR a Gc2dResult; any other value returns two empty strings. For a GcResult, a
	 * barcode type not listed leaves type empty, and if the charset from getDataEncoding cannot be
	 * used the exception is printed and the text stays empty. Example: a GcResult of type
	 * HZBAR_QRCODE yields {decoded text, BFORMAT_QR}.
	 */
	public String[] handleDecode(int decoder, Object DecodeResult) {
		String result = "";
		String type = "";
		String[] resultInfo = new String[2];
		if(decoder == Constant.ScanResult.DecodeFromGcUNI)
		{
			switch(((GcResult)DecodeResult).type)
			{
			case GcResult.BarcodeType.HZBAR_EAN8:
				type = Constant.ScanResult.BFORMAT_EAN8;
				break;
			case GcResult.BarcodeType.HZBAR_EAN13:
				type = Constant.ScanResult.BFORMAT_EAN13;
				break;
			case GcResult.BarcodeType.HZBAR_CODE39:
				type = Constant.ScanResult.BFORMAT_CODE39;
				break;
			case GcResult.BarcodeType.HZBAR_QRCODE:
				type = Constant.ScanResult.BFORMAT_QR;
				break;
			case GcResult.BarcodeType.HZBAR_CODE128:
				type = Constant.ScanResult.BFORMAT_CODE128;
				break;
			case GcResult.BarcodeType.HZBAR_CODE_WEPC:
				type = Constant.ScanResult.BFORMAT_WEPC;
				break;
			}
			String encoding = GcResult.getDataEncoding(((GcResult)DecodeResult).result, 0, ((GcResult)DecodeResult).result.length); 
			try{
				result = new String(((GcResult)DecodeResult).result ,0 ,((GcResult)DecodeResult).result.length ,encoding);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else if(decoder == Constant.ScanResult.DecodeFromGcQR)
		{	
			result = ((Gc2dResult)DecodeResult).getResult();
			type = Constant.ScanResult.BFORMAT_QR;
		}
		resultInfo[0] = result;
		resultInfo[1] = type;
		return resultInfo;
	}
	
	private class SendReportTask extends TimerTask{ 
		public void run() {
			// Runs on the Timer's own thread and only posts message 16711684 to the application
			// handler.
			HardWare.sendMessage(WccApplication.getHandler(), 16711684);					
		}
	}
	
	@Override
    public void onDestroy() {
		try {
			// mTimer is assigned on the background thread, so it is still null here if LoadConfig
			// failed or had not returned yet.
			if(mTimer != null) {
				mTimer.cancel();	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTimer = null;	
		// After this, the static helpers above become no-ops.
		handler = null;
		super.onDestroy();
    }

	
}
