/*
 * Shows either a three-page help gallery, when the stored flag says so, or a splash image, then
 * opens the main activity and finishes. The splash path starts mSplashThread, which prepares its
 * own looper, posts a festival bitmap if loadFlash kept one, waits about 500 ms, and posts
 * UPDATE_IMG to mainHandler, whose handling calls startNext on the UI thread. The thread then
 * keeps looping until onDestroy sends STOP_THREAD to its own handler. The gallery path clears the
 * stored flag and moves to the splash path on a tap on the third page or on back. initQRTicket
 * runs first and fills two QRConstant fields from default shared preferences, storing fallbacks
 * when they are empty.
 */
package com.cydalia.android.enigmacode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalia.WccActivity;
import com.cydalia.WccApplication;
import com.cydalia.datacenter.FestivalFlashInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.HelpGallery;
import com.cydalia.util.QRConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;

public class StartupActivity extends WccActivity {
	private String TAG = StartupActivity.this.getClass().getSimpleName();
	private Context context = this;
	private Thread mSplashThread; // 启动线程
	private Handler handler;
	
	private Handler mainHandler;
	
	/**
	 * STOP_THREAD goes to the splash thread's handler; UPDATE_BMP and UPDATE_IMG go to
	 * mainHandler.
	 */
	private final int STOP_THREAD = 1; // 停止线程
	private final int UPDATE_BMP = 2; // 显示节日图片
	private final int UPDATE_IMG = 3; // 显示启动图片并进入下一页

	private WccImageView img; 
	
	/**
	 * Set by loadFlash only when the festival image is to be shown; the splash thread sets it back
	 * to null if the bitmap fails to load, and UPDATE_IMG then falls back to the default drawable.
	 */
	private FestivalFlashInfo info; 

	private boolean isShowGallery = true;
	private HelpGallery gvHelp;
	/**
	 * True while the help gallery is visible; onKeyDown uses it to make back skip to the splash.
	 */
	private boolean galleryShowing = false;
	private WccApplication app;
	
	private LinearLayout lLExtra;
	private TextView tvExtra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.startup);
		
		getWindow().setBackgroundDrawable(null);
		
		app = (WccApplication)getApplication();
		
		initQRTicket();

		img = (WccImageView)findViewById(R.id.startup);
		gvHelp = (HelpGallery)findViewById(R.id.gallery_help);

		// Created in onCreate, so it runs on the UI thread, where the image view and startNext may
		// be used; exceptions are ignored.
		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case UPDATE_BMP:
						Bitmap bmp = (Bitmap)msg.obj;
						 img.setImageBitmap(bmp);
						 img.invalidate();
						break;
						
					case UPDATE_IMG:
						 if(info == null){
							 img.setImageResource(R.drawable.startup2);
							 img.invalidate();
						 }
						  startNext();
						break;
					}
				} catch (Exception e) {
					
				}
			}
		};

		mSplashThread = new Thread() {
			@Override
			public void run() {
				try {
					// 为本线程准备消息队列，之后创建的Handler会绑定到这个队列上
					Looper.prepare();

					// Created after Looper.prepare, so it is bound to this thread's looper, and
					// its messages are handled inside Looper.loop below.
					handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								super.handleMessage(msg);
								switch (msg.what) {
								case STOP_THREAD:
									// Quitting lets Looper.loop return, so the thread ends after
									// onDestroy.
									Looper.myLooper().quit();
									
									break;
								}
							} catch (Exception e) {
							}
						}
					};
					
					 if(info != null){
						 Bitmap bmp = info.LoadBitmap();
						 if(bmp != null)
							 HardWare.sendMessage(mainHandler, UPDATE_BMP, bmp);
						 else
							 info = null;
					 }

						// wait(500) on the thread's own monitor only pauses it about half a
						// second, which is how long the splash stays before UPDATE_IMG.
						try {
							// 等待500毫秒
							synchronized (this) {
								wait(500);
							}
						} catch (InterruptedException ex) {
						}

					
					HardWare.sendMessage(mainHandler, UPDATE_IMG);

					/*
					 * 执行handler循环，直到onDestroy()中发送的停止消息退出循环。
					 */
					Looper.loop();
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		};
		
		// Must run before the splash thread starts, because that thread reads info.
		loadFlash();

		// The gallery flag is cleared in showGallery, so the help pages appear only once.
		isShowGallery = WccConfigure.getIsShowGallery(context);

		if (isShowGallery) {
			showGallery();
		} else {
			showStartupImages();
		}
	}
	
	/**
	 * Builds info only when start day, end day and URL are all stored. A result of 0 from
	 * isShouldDisplay keeps info with paths and URL set; 1 removes the local image, drops info and
	 * clears the stored festival settings; any other result keeps info without paths or URL.
	 */
	private void loadFlash(){
		 String start = WccConfigure.getFestivalFlashStartday(this);
		 String end = WccConfigure.getFestivalFlashEndDay(this);
		 String url = WccConfigure.getFestivalFlashImgUrl(this);
		 
		 if(Validator.isEffective(start) && Validator.isEffective(end) && Validator.isEffective(url)){
			 info = new FestivalFlashInfo();
			 info.setStartDay(start);
			 info.setEndDay(end);
			 int ret = info.isShouldDisplay();
			 if(ret == 0){
				info.setDirPath(FileManager.getExternalImagesPath(), FileManager.getRootIn());
				info.setImageUrl(app, url, 0, true);
			 }else
				 if(ret == 1){
					info.setDirPath(FileManager.getExternalImagesPath(), FileManager.getRootIn());
					info.setImageUrl(app, url, 0, true);
					 info.RemoveLocalImage();
					 info = null;
					 WccConfigure.setFestivalFlashInfo(app, "", "", "");
				 }
		 }
	}
	
	private void showStartupImages() {
		galleryShowing = false;
		img.setVisibility(View.VISIBLE);
		gvHelp.setVisibility(View.GONE);
		// 开始这个线程
		mSplashThread.start();
	}

	private void showGallery() {
		// Clearing the stored flag here means later launches go straight to the splash.
		galleryShowing = true;
		gvHelp.setVisibility(View.VISIBLE);
		img.setVisibility(View.GONE);

		WccConfigure.setIsShowGallery(context, false);

		gvHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 2 is the last of the three help pages.
				if (position == 2) {
					showStartupImages();
				}
			}
		});

		adapter = new ImageAdapter(context);
		gvHelp.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called through mainHandler on the UI thread. The main activity is skipped when this screen
	 * is already finishing, the festival image is released, and the screen always finishes.
	 */
	private void startNext() {
		// 关闭这页，载入下面的活动
		Intent intent = new Intent(this, EnigmaMainActivity.class);
		// Back during the splash has already finished this screen, so the main screen stays shut.
		if (!isFinishing())
			startActivity(intent);
		try{
			if(info != null)
				info.Release();
		}catch(Exception e){
			e.printStackTrace();
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the gallery shows moves to the splash instead of leaving; otherwise default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && galleryShowing) {
			showStartupImages();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private ImageAdapter adapter;

	/**
	 * Its length sets the gallery page count and position indexes it directly.
	 */
	private int[] listImages = new int[] { 
			R.drawable.help1,
			R.drawable.help2,
			R.drawable.help3
	};

	@Override
	protected void onDestroy() {
		try {
			// handler stays null when the splash thread never ran, so nothing is sent then.
			if (handler != null)
				Message.obtain(handler, STOP_THREAD).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Caches the image view of a recycled gallery item so getView skips findViewById.
	 */
	public class GalleryHolder {
		public WccImageView img;
	}

	// 适配器
	public class ImageAdapter extends BaseAdapter {
		Context context; // 上下文对象
		LayoutInflater inflater;
		GalleryHolder holder;

		public ImageAdapter(Context app) {
			context = app;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listImages.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// 每个 convertView 都会加载一个 View
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new item is inflated and tagged with its holder only when no view is offered for
			// reuse; a reused view gets its holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gallery_help_item, null);
				// Each help page fills the gallery.
				Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
				convertView.setLayoutParams(params);

				holder = new GalleryHolder();
				holder.img = (WccImageView)convertView.findViewById(R.id.img_help_item);

				convertView.setTag(holder);
			} else {
				holder = (GalleryHolder)convertView.getTag();
			}

			holder.img.setImageResource(listImages[position]);

			return convertView;
		}

	}

	/**
	 * 初始化二维码服务端的 ipaddress 和 defaultqr
	 */
	private void initQRTicket() {
		// Each value falls back when Validator.isEffective rejects it, and the fallback is
		// committed so later launches read it directly.
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(this);
		QRConstant.QRIPADDRESS = sharepre.getString("ipaddress", "");
		if (!Validator.isEffective(QRConstant.QRIPADDRESS)) {
			QRConstant.QRIPADDRESS = "qr.scanservice.example";
			sharepre.edit().putString("ipaddress", "qr.scanservice.example").commit();
		}
		QRConstant.QRDEFAULT = sharepre.getString("defaultqr", "");
		if (!Validator.isEffective(QRConstant.QRDEFAULT)) {
			QRConstant.QRDEFAULT = "2880000001";
			sharepre.edit().putString("defaultqr", "2880000001").commit();
		}
	}
}
