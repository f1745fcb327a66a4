/*
 * Runs a worker thread with its own Looper that decodes grayscale camera frames or still images
 * into barcode results and reports back through the invoker's handler. Callers post DECODE,
 * IMAGE_DECODE or QUIT_DECODE to the handler from getHandler, which is null until run has created
 * it. Camera frames are rotated a quarter turn and checked for darkness before decoding, and every
 * third failed frame is retried once after reprocessing. A successful decode posts the result and
 * then queues a quit, so the thread ends after its first hit.
 */
package com.cydalia.scan;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydalia.common.GcBarcode;
import com.cydalia.common.GcResult;
import com.cydalia.util.Constant;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant.BarcodeDecodeMsg;

/**
 * 线程 图像灰度值处理数据 条码解析
 *
 */
public class DecodeThread extends Thread {
	
	private String TAG = DecodeThread.class.getSimpleName();
	
	public static final String BARCODE_BITMAP_PATH = "barcode_bitmap";
	
	private final Context mContext;
	public GcBarcode mScanner = null;

	private Handler handler;
	private Handler Invokerhandler;
	private Rect DecodeRect;
	
	/**
	 * Static, so all instances share it; the constructor resets it to 1, which is at least 0.98,
	 * so the first bright frame after construction sends Visible once.
	 */
	private static float oldDarkNessRatio = 1f;
	public static boolean isimage_decode = false;
	/**
	 * Counts every decode call, image decodes included; it drives the every-third-frame retry.
	 */
	private int decodeCalls = 0;

	/**
	 * 单条码解析
	 * @param context
	 * @param invokerHandler
	 * @param DecodeRect
	 */
	public DecodeThread(Context context, Handler invokerHandler, Rect DecodeRect) {
		
		this.mContext = context;
		Invokerhandler = invokerHandler;
		this.DecodeRect = DecodeRect;
		
		if (mScanner == null) {
			mScanner = new GcBarcode(mContext);
		}
		decodeCalls = 0;
		oldDarkNessRatio = 1f;
		
	}


	public void run() {
		try {
			Looper.prepare();
			// Created after Looper.prepare so it binds to this thread's looper and all decoding
			// runs here.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					try {
						switch (msg.what) {
						// 条码帧解析
						case BarcodeDecodeMsg.DECODE:
							isimage_decode = false;
							decode((byte[]) msg.obj, msg.arg1, msg.arg2,
									DecodeRect,isimage_decode);
							break;
						// 图片解析
						case BarcodeDecodeMsg.IMAGE_DECODE:
							isimage_decode = true;
							decode((byte[]) msg.obj, msg.arg1, msg.arg2,
									null,isimage_decode);
							break;
						// 结束线程
						case BarcodeDecodeMsg.QUIT_DECODE:
							Looper.myLooper().quit();
							break;
						}
						// Exceptions thrown while handling any message are caught here, so one bad
						// frame does not end the loop.
						super.handleMessage(msg);
					} catch (Exception e) {
					}
				}
			};
			Looper.loop();
		} catch (Exception e) {
		}
	}


	/**
	 * 发送解析结果 obj为解析结果的字符
	 * 
	 * @param obj
	 * @param mode
	 * @param source
	 */
	private void sendDecodeResult(Object obj, int mode, BaseLuminanceSource source) {
		// The mode travels in arg1 and the result in obj; the source argument is not used.
		Message message = Message.obtain(Invokerhandler, BarcodeDecodeMsg.DecodeSuccess,
				mode, 0, obj);
		message.sendToTarget();
	}

	/**
	 * 将灰度图像帧旋转90度 同时做灰阶率计算
	 * 
	 * @param frameData
	 * @param width
	 * @param height
	 * @param rotatedData
	 * @return
	 */
	private float rotate(byte[] frameData, int width, int height,
			byte[] rotatedData) {
		// A missing or short buffer returns 1, which decode treats as a dark frame, so no decoding
		// happens.
		if (rotatedData == null || rotatedData.length < height * width)
			return 1;
		int lastindex = 0;
		int darkNum = 0;
		int x = 0, y = 0, newX;
		for (y = 0; y < height; y++) {
			// Pixel (x, y) moves to row x, column height-1-y of a buffer height pixels wide; with
			// width 4 and height 2, (0,0) lands at index 1 and (3,1) at index 6.
			newX = height - y - 1;
			lastindex = y * width;
			for (x = 0; x < width; x++) {
				byte pixel = frameData[lastindex + x];
				rotatedData[x * height + newX] = pixel;
				// Only values 0 and 1 count as dark; a 640x480 frame needs 301056 such pixels to
				// reach the 0.98 cutoff.
				if ((pixel & 0xff) <= 1)
					darkNum++;
			}
		}
		return (float) darkNum / (height * width);
	}

	/**
	 * 通过GC解析库对图像解码 
	 * @param source
	 * @return
	 */
	private boolean decodeByGClib(BaseLuminanceSource source) {
		boolean result = false;
		try {
			mScanner.setHandler(Invokerhandler);
			GcResult gcResult = mScanner.decode(source.getMatrix(),
					source.getWidth(), source.getHeight(),
					3);
			// Success needs a non-null result array with at least one element.
			if (gcResult != null && gcResult.result != null && gcResult.result.length > 0) {
				sendDecodeResult(gcResult, Constant.ScanResult.DecodeFromGcUNI, null);
				result = true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
	
	/**
	 * 对采集到的图像帧做解析
	 * @param data 灰度图像数据
	 * @param width 图像宽
	 * @param height 图像高
	 * @param DecodeRect 解析区域，为null时解析整幅图像
	 * @param isImageDecode 是否为图片解析
	 */
	public void decode(byte[] data, int width, int height,Rect DecodeRect,boolean isImageDecode) {
		
		decodeCalls ++;
		if (!isImageDecode) {
			isimage_decode =false;
		} else {
			isimage_decode = true;
		}
		byte[] rotatedData = null;
		Rect rect = new Rect();
		// Rect aliases the caller's rect, so processData receives that same object.
		if(DecodeRect != null){
			rect = DecodeRect;
		} else {
			rect.set(0, 0, width, height);
		}
		
		if(DecodeRect != null){
			rotatedData = new byte[data.length];
			float DarkNessRatio = rotate(data, width, height, rotatedData);
			// A dark frame is reported and never decoded; leaving the dark state sends Visible
			// only once, because oldDarkNessRatio remembers the previous frame.
			if(DarkNessRatio>=0.98){
					HardWare.sendMessage(Invokerhandler, BarcodeDecodeMsg.Darkness, DarkNessRatio);
					oldDarkNessRatio = DarkNessRatio;
				return;
			}else{
				if(oldDarkNessRatio>=0.98){
					HardWare.sendMessage(Invokerhandler, BarcodeDecodeMsg.Visible);
				}
			}
			oldDarkNessRatio = DarkNessRatio;
		} else {
			rotatedData = data;
		}
		
		mScanner.setRotateMode(0);
		// Width and height are swapped here to match the rotated buffer; an unrotated one keeps them.
		BaseLuminanceSource   source = CameraManager.buildLuminanceSource(rotatedData,DecodeRect != null ? height : width,DecodeRect != null ? width : height,rect,isImageDecode);
		boolean flag = decodeByGClib(source);
		
		// 每三帧解析失败后对原始数据处理再重试一次
		if(!isImageDecode && decodeCalls%3==0 && ! flag){
			BaseLuminanceSource.processData(data, width, height, CameraManager.getPreviewFormat(), rect);
			rotate(data, width, height, rotatedData);
			source = CameraManager.buildLuminanceSource(rotatedData, height, width, rect,isImageDecode);
			flag = decodeByGClib(source);
		}
		if(!flag){
			if(!isImageDecode){
				HardWare.sendMessage(Invokerhandler, BarcodeDecodeMsg.DecodeFail);
			} else {
				HardWare.sendMessage(Invokerhandler, BarcodeDecodeMsg.ImageDecodeFail);
			}
		}else{
			// Stopping here means later queued frames are never handled after a result.
			stopLooper();
		}
	}

	/**
	 * 获得自定义Handler
	 * 
	 * @return
	 */
	public Handler getHandler() {
		return handler;
	}
	/**
	 *结束线程
	 *
	 */
	public void stopLooper() {
		// Quitting goes through the handler, so it runs on this thread after the current message
		// finishes.
		HardWare.sendMessage(handler, BarcodeDecodeMsg.QUIT_DECODE);
	}
}
