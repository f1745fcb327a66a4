/*
 * Java wrapper around a native barcode library loaded when the class loads. The first constructed
 * instance runs the native init once per process. decode passes a camera frame covering its full
 * rectangle to the native gcin. It returns the result only when flag is 2; otherwise, whenever the
 * flag differs from the previous call, it posts IN_RANGE (flag 1) or OUT_OF_RANGE to the handler,
 * so setHandler is needed before decode.
 */
package com.cydalia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.cydalia.scan.Range;

public class GcBarcode
{
	public int pGcBarcode;
	private Context context;
	
	
	public static final int IN_RANGE       = 0xff00d5; 
	public static final int OUT_OF_RANGE   = 0xff00d6; 

	private TelephonyManager teleManager;
	/**
	 * Becomes false when the native library cannot be loaded.
	 */
	public static boolean isLibOk = true;
	/**
	 * Set before gcinit runs, so a failing init is not retried by later instances.
	 */
	private static boolean libInited = false;
	/**
	 * Starts at -1 so the first decoded frame always posts a range message.
	 */
	private int newstatus = -1;

	private int rotateMode = 1;
	static
	{
		try
		{
			System.loadLibrary("gcbarcode_j");
		} catch (UnsatisfiedLinkError e)
		{
			isLibOk = false;
		}
	}
	
	public void setHandler(Handler lHandler)
	{
		handler = lHandler;
	}
	public void setRotateMode(int mode)
	{
		rotateMode = mode;
	}
	
	public GcBarcode(Context con)
	{
		context = con;
		lastRect = new Range();
		if( !libInited )
		{
			libInited = true;
			try {
				gcinit();
			} catch(Exception e)
			{
			} catch (UnsatisfiedLinkError e) {
			}
		}
	}
	
	private Range lastRect;	
	private Handler handler;
	private Bitmap CameraBitmap;
	

	public GcResult decode(byte[] image, int width,int height,int format)
    {
        try
        {
            GcResult res = gcin( width, height,
            		0,0,width,height,
            		rotateMode, format,
            		image );
            if(res.flag == 2) return res;
            boolean issucc = res.flag==1;
            if( newstatus != res.flag )
            {
            	newstatus = res.flag;
            	Message msg = Message.obtain( handler,issucc?IN_RANGE:OUT_OF_RANGE,null);
            	msg.sendToTarget();
            }
        } catch (Exception e) {
        	e.printStackTrace();
		} catch (UnsatisfiedLinkError ule)
		{
			
		}
        // Every path other than flag 2 returns null, including native errors.
        return null;
    }
	 

	public native GcResult gcin( int width,
			int height,
			int brectL,
			int brectT,
			int brectR,
			int brectB,
			int rotate,
			int barcodeType,
			byte[] data ); 
	public native void gcinit( ) throws Exception;
}
