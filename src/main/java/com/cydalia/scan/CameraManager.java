/*
 * Owns the one camera. openDriver opens it and sets format, preview size and flash, and
 * startPreview starts the stream. After that, frames and focus are asked for one message at a time
 * through requestPreviewFrame and requestAutoFocus. Each request stores a handler that the camera
 * callback uses once and then clears, so the caller must ask again for every frame or focus. The
 * static helpers turn the screen's framing square into a crop of the rotated frame; they read the
 * preview size, which is set only by openDriver.
 */
package com.cydalia.scan;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.DataConverter;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头管理 (单例)
 * The camera previews in portrait, but its NV21 frames stay landscape: DecodeThread rotates them
 * 90 degrees clockwise, so the viewfinder is mapped into a frame previewHeight wide and
 * previewWidth high.
 */
public final class CameraManager {

	/**
	 * Milliseconds between a finished focus and the message that starts the next one.
	 */
	private static final long AUTOFOCUS_INTERVAL = 1500L;

	// PrefFlash 1-5: 手电筒, 开, 自动, 防红眼, MOTO (torch); any other value is off
	private static final String[] FLASH_MODES = { Camera.Parameters.FLASH_MODE_OFF,
			Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON,
			Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_RED_EYE,
			Camera.Parameters.FLASH_MODE_TORCH };

	/**
	 * Created by getInstance and cleared by Destroy, after which getInstance builds a fresh one.
	 */
	private static CameraManager cameraManager;
	/**
	 * Static so that getPreviewFormat works without the instance; it stays NV21 until a camera
	 * reports its own format.
	 */
	private static int previewFormat = ImageFormat.NV21;

	/**
	 * The application context, so the long-lived instance holds no activity.
	 */
	private final Context context;
	private Camera camera;
	private int previewWidth;
	private int previewHeight;
	private boolean previewing;
	private boolean autofocus;
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	/**
	 * 预览帧回调 One frame per request: (message, previewWidth, previewHeight, frame).
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewHandler != null) {
				// arg1 and arg2 are the raw landscape size, taken before the decoder rotates the
				// frame.
				Message.obtain(previewHandler, previewMessage, previewWidth, previewHeight, data)
						.sendToTarget();
				// Cleared so that a late frame sends nothing until the next request.
				previewHandler = null;
			}
		}
	};

	/**
	 * 对焦回调 Posts the requester's message back after AUTOFOCUS_INTERVAL, which asks for the
	 * next focus.
	 */
	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				autoFocusHandler.sendMessageDelayed(
						autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTOFOCUS_INTERVAL);
				autoFocusHandler = null;
			}
		}
	};

	private CameraManager(Context context) {
		this.context = context;
	}

	public static CameraManager getInstance(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext());
		}
		return cameraManager;
	}

	/**
	 * 打开摄像头 camChoose is the camera id (PrefCameraSelect: "0" back, "1" front); an id the
	 * phone lacks opens the default camera. autofocus (IsAutofocus) allows the focus cycle.
	 */
	public void openDriver(SurfaceHolder holder, String camChoose, boolean autofocus)
			throws Exception {
		if (camera == null) {
			// camChoose "1" with two cameras opens camera 1; "0", or an id the phone lacks, takes
			// the default open().
			int id = DataConverter.parseInt(camChoose);
			camera = (id > 0 && id < Camera.getNumberOfCameras()) ? Camera.open(id) : Camera.open();
			if (camera == null)
				throw new IOException("no camera");
		}
		// Runs on every call, so a new surface can be attached to a camera that is already open.
		camera.setPreviewDisplay(holder);
		this.autofocus = autofocus;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewFormat(ImageFormat.NV21);
		// the supported size nearest to the screen held sideways
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		Camera.Size best = parameters.getPreviewSize();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				// Scores each size by its distance from the sideways screen. On a 1280x720 screen,
				// 1280x720 scores 0 and 1920x1080 scores 640+360 = 1000; on a tie the earlier size
				// is kept.
				if (Math.abs(size.width - longSide) + Math.abs(size.height - shortSide)
						< Math.abs(best.width - longSide) + Math.abs(best.height - shortSide))
					best = size;
			}
		}
		parameters.setPreviewSize(best.width, best.height);
		setFlash(parameters, WccConfigure.getCamFlashMode(context), true);
		camera.setParameters(parameters);
		// Rotates only what is shown; the frames handed to the callback stay landscape.
		camera.setDisplayOrientation(90);
		// Parameters are read back, so the stored format and size are the ones the camera
		// accepted.
		parameters = camera.getParameters();
		previewFormat = parameters.getPreviewFormat();
		previewWidth = parameters.getPreviewSize().width;
		previewHeight = parameters.getPreviewSize().height;
	}

	public boolean startPreview() {
		if (camera == null)
			return false;
		// A failing start is logged and leaves previewing as it was, and that value is what gets
		// returned.
		try {
			camera.startPreview();
			previewing = true;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return previewing;
	}

	/**
	 * 请求一帧预览 Does nothing while the camera is closed or not previewing.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			// One-shot: the camera delivers a single frame, and the caller asks again after
			// handling it.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 自动对焦 focusMode is PrefAutoFocus: "2" focuses close up (macro), others focus normally.
	 */
	public void requestAutoFocus(Handler handler, int message, String focusMode)
			throws IOException {
		// With autofocus off, no focus message ever comes back, so the requester's cycle never
		// starts.
		if (camera != null && previewing && autofocus) {
			Camera.Parameters parameters = camera.getParameters();
			String mode = "2".equals(focusMode) ? Camera.Parameters.FOCUS_MODE_MACRO
					: Camera.Parameters.FOCUS_MODE_AUTO;
			List<String> supported = parameters.getSupportedFocusModes();
			// An unsupported mode keeps the camera's current focus mode, but a focus still starts.
			if (supported != null && supported.contains(mode)) {
				parameters.setFocusMode(mode);
				camera.setParameters(parameters);
			}
			autoFocusHandler = handler;
			autoFocusMessage = message;
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * 停止预览 The flash takes flashMode (PrefFlash) when flashOn, else it goes off; pending frame
	 * and focus requests are dropped.
	 */
	public void stopPreview(String flashMode, boolean flashOn) {
		if (camera != null && previewing) {
			Camera.Parameters parameters = camera.getParameters();
			// flashOn false turns the flash off, so the torch does not stay lit after the preview
			// stops.
			setFlash(parameters, flashMode, flashOn);
			camera.setParameters(parameters);
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		// Cleared even when not previewing, so no stored handler outlives the stop.
		previewHandler = null;
		autoFocusHandler = null;
	}

	/**
	 * 释放摄像头 Safe to call again when already closed.
	 */
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
		previewing = false;
		previewHandler = null;
		autoFocusHandler = null;
	}

	public static void Destroy() {
		if (cameraManager != null) {
			cameraManager.closeDriver();
			cameraManager = null;
		}
	}

	private static void setFlash(Camera.Parameters parameters, String flashMode, boolean flashOn) {
		int index = DataConverter.parseInt(flashMode);
		// flashOn with "1" or "5" gives torch and with "3" gives auto; "0", "6" or any value
		// outside 1-5 gives off.
		String mode = (flashOn && index > 0 && index < FLASH_MODES.length) ? FLASH_MODES[index]
				: Camera.Parameters.FLASH_MODE_OFF;
		List<String> supported = parameters.getSupportedFlashModes();
		// A mode the camera lacks, or a camera with no flash list, leaves the flash as it was.
		if (supported != null && supported.contains(mode))
			parameters.setFlashMode(mode);
	}

	/**
	 * 取景框 A square of three quarters of the screen's short side, in the screen's centre, in
	 * screen coordinates. ViewfinderView draws it.
	 */
	public static Rect getFramingRect() {
		if (cameraManager == null)
			return null;
		DisplayMetrics metrics = cameraManager.context.getResources().getDisplayMetrics();
		// On a 720x1280 screen the side is 540 and the rect is (90, 370, 630, 910).
		int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
		int left = (metrics.widthPixels - side) / 2;
		int top = (metrics.heightPixels - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/**
	 * 取景框在旋转后帧中的位置 The framing rect scaled from the screen onto the rotated frame
	 * (previewHeight wide, previewWidth high), which the preview fills.
	 */
	public static Rect getCameraRectFromScreenRect() {
		Rect frame = getFramingRect();
		DisplayMetrics metrics = cameraManager.context.getResources().getDisplayMetrics();
		int frameWidth = cameraManager.previewHeight;
		int frameHeight = cameraManager.previewWidth;
		// Multiplies before dividing to keep precision. With a 1920x1080 preview on that screen,
		// the frame is 1080 wide and 1920 high, and (90, 370, 630, 910) becomes (135, 555, 945,
		// 1365).
		return new Rect(frame.left * frameWidth / metrics.widthPixels,
				frame.top * frameHeight / metrics.heightPixels,
				frame.right * frameWidth / metrics.widthPixels,
				frame.bottom * frameHeight / metrics.heightPixels);
	}

	public static int getPreviewFormat() {
		return previewFormat;
	}

	/**
	 * 生成灰度图像源 A camera frame (already rotated, dataWidth x dataHeight) is cropped to rect;
	 * a picture is taken whole.
	 */
	public static BaseLuminanceSource buildLuminanceSource(byte[] data, int dataWidth,
			int dataHeight, Rect rect, boolean isImageDecode) {
		// A picture is decoded whole, so rect may be null here.
		if (isImageDecode)
			return new PlanarYUVLuminanceSource(data, dataWidth, dataHeight, 0, 0, dataWidth,
					dataHeight);
		// ZXing rejects a rect that does not fit inside the frame with IllegalArgumentException.
		return new PlanarYUVLuminanceSource(data, dataWidth, dataHeight, rect.left, rect.top,
				rect.width(), rect.height());
	}
}
