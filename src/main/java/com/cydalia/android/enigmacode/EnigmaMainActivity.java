/*
 * Hosts the main screen: three bottom-bar tabs (scan, make code, history) shown as fragments in
 * one frame, plus a side drawer fragment that slides in over the content. Tab taps go through
 * MainTabClickListener to select and unSelect, which attach cached fragments or create new ones in
 * the fragments map. Images shared into the app go to PictureTrimActivity, and the cropped result
 * comes back through onActivityResult to be decoded. A static Handler built in onCreate takes
 * numeric messages for the version check, drawer toggling and result-view state. The back key
 * closes the drawer, leaves the result view or asks to quit, and backTag keeps the current tab
 * across recreation.
 */
package com.cydalia.android.enigmacode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydalia.WccApplication;
import com.cydalia.android.enigmacode.fragment.BaseFragment;
import com.cydalia.android.enigmacode.fragment.HistoryFragment;
import com.cydalia.android.enigmacode.fragment.MainDrawerFragment;
import com.cydalia.android.enigmacode.fragment.MakeCodeFragment;
import com.cydalia.android.enigmacode.fragment.ScanFragment;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.VersionInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.scan.DecodeThread;
import com.cydalia.scan.PlanarYUVLuminanceSource;
import com.cydalia.util.Constant.DataType;
import com.cydalia.util.Constant.MenuConstant;
import com.cydalia.util.Constant.PhotoIntent;
import com.cydalia.util.Constant.ScaleType;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccBottomBar;
import com.cydalia.util.WccMapCache;

import java.util.HashMap;
import java.util.Map;

public class EnigmaMainActivity extends BaseFragmentActivity
{
	private final String TAG = "EnigmaMainActivity";

	/**
	 * The tab tags are full fragment class names, so one string is the bottom-bar tag, the key in
	 * fragments and the class that Fragment.instantiate builds.
	 */
	private final String SCAN = ScanFragment.class.getName();

	private final String MAKE_CODE = MakeCodeFragment.class.getName();

	private final String HISTORY =HistoryFragment.class.getName();

	/**
	 * Static, and replaced on every onCreate, so getHandler returns the handler of the most
	 * recently created activity, or null before the first one.
	 */
	private static Handler handler = null;

	/**
	 * Zero until the first layout pass of rLShow; after that it is refreshed on every global
	 * layout.
	 */
	private static int bottombarHeight = 0;

	/**
	 * The activity's hashCode as text, used to prefix the map key of user-info requests sent from
	 * startDrawer.
	 */
	private String key;

	private VersionInfo info;

	private Context context = this;

	private FrameLayout fL;

	private Bitmap BarcodeBitmap;

	private DecodeThread decodeThread;

	private HashMap<String, Fragment> fragments;

	/**
	 * The tab last passed to select, saved in onSaveInstanceState; SCAN when nothing was saved.
	 */
	private String backTag;

	/**
	 * Set true by message 16711711 and false by 16711713; while true, select always builds a new
	 * fragment and the back key returns to the scan tab.
	 */
	private boolean showResult = false;

	private WccBottomBar bottomBar;

	private MainDrawerFragment drawerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		key = hashCode() + "";
		// backTag must be known before findViews, because findViews marks it as the selected tab
		// on the bottom bar.
		if (savedInstanceState != null)
		{
			backTag = savedInstanceState.getString("backTag");
		} else
			backTag = SCAN;
		setContentView(R.layout.enigmamain);
		fragments = new HashMap<String, Fragment>();
		// info may be null; the handler and the version check below both test it before use.
		info = DataProvider.getInstance(getApplicationContext()).getVersionInfo();
		findViews();
		setListeners();
		Intent intent = getIntent();
		String type = intent.getType();
		if (type != null && type.startsWith("image/"))
		{
			/**
			 * 对SendTo过来的图片进行处理
			 */
			Bundle extras = intent.getExtras();
			// An intent without extras carries no image, like one without EXTRA_STREAM.
			Uri uri = extras == null ? null : extras.getParcelable(Intent.EXTRA_STREAM);
			if (uri != null)
			{
				//将图片裁剪进行解码
				Intent picTrimIntent = new Intent(this, PictureTrimActivity.class);
				picTrimIntent.putExtra("image", uri);
				// The crop result comes back to onActivityResult under TRIM_PICTURE.
				startActivityForResult(picTrimIntent, PhotoIntent.TRIM_PICTURE);
			} else
			{
				Toast.makeText(this, "\u56fe\u7247\u8f7d\u5165\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u52a0\u8f7d\u56fe\u7247\uff01", Toast.LENGTH_SHORT).show();
			}
		}

		setContentForHide();
		measureMaxWidth();

		// Logs the entry with the current position written as "longitude,latitude".
		WccReportManager.getInstance(context).addReport("QR_Access", "Index", HardWare.getInstance(context).getCurLongitude() + "," + HardWare.getInstance(context).getCurLatitude());

		// Built after findViews because its cases use fL and bottomBar; any exception inside
		// handleMessage is swallowed.
		handler = new Handler()
		{

			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				try
				{
					switch (msg.what)
					{
						// Runs only when the version info has been checked: status 1 shows a
						// toast, 0 opens UpdateVersionActivity, 2 deletes the downloaded update
						// file and its job record; any other status does nothing.
						case 16711697:
							if (info != null && info.isChecked())
							{
								try
								{
									int verres = info.getVersionStatus();
									if (verres == 1)
									{
										Toast.makeText(getApplicationContext(), "\u6211\u67e5\u67e5\u4e8c\u7ef4\u7801\u53d1\u5e03\u4e86\u6700\u65b0bug\u8865\u4e01\u5305, \u60a8\u53ef\u4ee5\u5728\u4fa7\u8fb9\u680f\u4e2d\u627e\u5230\u7248\u672c\u66f4\u65b0!", Toast.LENGTH_LONG).show();
									} else if (verres == 0)
									{
										Intent  i=new Intent();
										i.setClass(context, UpdateVersionActivity.class);								
										context.startActivity(i);
									} else if (verres == 2)
									{
										FileManager.deleteFile(FileManager.getUpdateDir() + "/" + FileManager.getUpdateFile());
										DataBaseHelper dbhelper = DataBaseHelper.getInstance(getApplicationContext());
										if (dbhelper != null)
											dbhelper.deleteJobByFilePath(FileManager.getUpdateDir(), FileManager.getUpdateFile());
									}
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							break;
						case 16711710:
							WccReportManager.getInstance(context).addReport("QR_Access.Icon", "Index", HardWare.getInstance(context).getCurLongitude() + "," + HardWare.getInstance(context).getCurLatitude());
							startDrawer();
							break;
						// Puts the content frame above main_upbottom and clears the selection of
						// the current tab.
						case 16711711:
							RelativeLayout.LayoutParams lastParamsR = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
							lastParamsR.addRule(RelativeLayout.ABOVE, R.id.main_upbottom);
							fL.setLayoutParams(lastParamsR);
							showResult = true;
							bottomBar.getCurTabView().setSelected(false);
							break;
						case 16711713:
							showResult = false;
							break;
						default:
							break;
					}
				} catch (Exception e)
				{
				}
			}
		};

		// The update check is skipped when the activity was opened with a shared image. If the
		// info is already checked, the message is posted at once. Otherwise LoadConfig runs on a
		// worker thread, and the message is posted only when it returns true. The handler is
		// assigned first, so either path reaches it.
		if ((!Validator.isEffective(type) || !type.startsWith("image/")) && info != null)
		{
			if (info.isChecked())// 不检查
			{
				HardWare.sendMessage(handler, 16711697);
			} else
			{
				// 检查升级
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						if (DataProvider.getInstance(getApplicationContext()).LoadConfig())
						{
							HardWare.sendMessage(handler, 16711697);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Sizes come from screenWidth: with a width of 1080, the drawer's left margin is 180 and each
	 * of the three tabs is 240 wide.
	 */
	private void findViews()
	{
		fL = (FrameLayout) findViewById(R.id.main_fl_layout);
		bottomBar = (WccBottomBar) findViewById(R.id.main_bottombar);
		fLDrawer = (FrameLayout) findViewById(R.id.fL_drawer);
		rLShow = (RelativeLayout) findViewById(R.id.rL_show);
		lLTransparent = (LinearLayout) findViewById(R.id.lL_transparent);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fLDrawer.getLayoutParams();
		marginLeft = screenWidth / 6;
		layoutParams.setMargins(marginLeft, 0, 0, 0);
		bottomBar.addTab(R.drawable.main_scan, SCAN, new MainTabClickListener(bottomBar, SCAN), screenWidth * 2 / 9);
		bottomBar.addTab(R.drawable.main_makecode, MAKE_CODE, new MainTabClickListener(bottomBar, MAKE_CODE), screenWidth * 2 / 9);
		bottomBar.addTab(R.drawable.main_history, HISTORY, new MainTabClickListener(bottomBar, HISTORY), screenWidth * 2 / 9);
		bottomBar.setFillTabDone(backTag);
		// The listener is never removed, so it runs on every layout pass and keeps bottombarHeight
		// current.
		ViewTreeObserver vto2 = rLShow.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				bottombarHeight = bottomBar.getHeight();
			}
		});
	}

	private void setListeners()
	{
		// Touches on both the content panel and the transparent overlay go to this activity's
		// onTouch handler.
		rLShow.setOnTouchListener(this);
		lLTransparent.setOnTouchListener(this);
	}

	private void setContentForHide()
	{
		drawerFragment = new MainDrawerFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// commitAllowingStateLoss avoids the exception a normal commit throws after the state has
		// been saved; any other failure is ignored.
		fragmentTransaction.replace(R.id.fL_drawer, drawerFragment);
		try
		{
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e)
		{
		}

	}

	public static Handler getHandler()
	{
		return handler;
	}
	
    /**
     * 获取底部导航条高度
     */
    public static int getBottombarHeight()
    {
         return bottombarHeight;
    }

	/**
	 * A leftMargin of zero or more means the content panel is at rest, so it is moved by -SPEED to
	 * open the drawer; a negative margin moves it back by SPEED. Opening while logged in also asks
	 * for user info, with the drawer's handler as the callback.
	 */
	private void startDrawer()
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rLShow.getLayoutParams();
		if (params.leftMargin >= 0)
		{
			new AsynMove().execute(-SPEED);
			if (WccConfigure.getIsUserLogin(context))
			{
				// 请求用户信息，结果回调给侧边栏
				WccMapCache cache = new WccMapCache();
				cache.put("MapKey", key + "@UserInfo");
				cache.put("Callback", MainDrawerFragment.getHandler());
				cache.put("DataType", DataType.UserInfo);
				HardWare.sendMessage(WccApplication.getHandler(), 16711720, cache);
			}
		} else
		{
			new AsynMove().execute(SPEED);
		}
	}

	/**
	 * Returns true only when the transaction was committed without an exception. The scan tab
	 * fills the whole area and the other tabs sit above main_upbottom. A cached fragment is
	 * reattached. A missing one, or any tab while showResult is set, gets a new instance that
	 * replaces whatever the container holds and is cached under its tag.
	 */
	private boolean select(String Tag)
	{
		boolean handled = false;
		try
		{
			backTag = Tag;
			if (SCAN.equals(Tag))
			{
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				fL.setLayoutParams(layoutParams);
			} else
			{
				RelativeLayout.LayoutParams lastParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				lastParams.addRule(RelativeLayout.ABOVE, R.id.main_upbottom);
				fL.setLayoutParams(lastParams);
			}
			FragmentManager Fm = getSupportFragmentManager();
			FragmentTransaction v4ft = Fm.beginTransaction();
			Fragment fragment = fragments.get(Tag);
			if (fragment == null || showResult)
			{
				fragment = Fragment.instantiate(context, Tag);
				fragments.put(Tag, fragment);
				v4ft.replace(R.id.main_fl_layout, fragment, Tag);
				v4ft.setTransition(4096);
			} else
			{
				v4ft.attach(fragment);
			}
			v4ft.commitAllowingStateLoss();
			handled = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return handled;
	}

	/**
	 * Detach keeps the fragment cached and known to the manager, so a later select can reattach
	 * it. An unknown tag still commits an empty transaction and returns true.
	 */
	private boolean unSelect(String Tag)
	{
		boolean handled = false;  
		try
		{
			FragmentManager Fm = getSupportFragmentManager();
			FragmentTransaction v4ft = Fm.beginTransaction();
			Fragment fragment = fragments.get(Tag);
			if (fragment != null)
				v4ft.detach(fragment);
			v4ft.commitAllowingStateLoss();
			handled = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
			case PhotoIntent.TRIM_PICTURE:
				// CUT means the crop was saved to the temporary image path: it is loaded,
				// converted to planar YUV data and decoded by a DecodeThread that reports to
				// DataService's handler. Setting intent to null means super receives no data for
				// this request.
				if (resultCode == PictureTrimActivity.CUT)
				{
					/**
					 *  裁剪后的图片进行解码
					 */
					String FilePath = FileManager.getExTempImgPath();
					BarcodeBitmap = ImagesManager.DirectLoadBitmap(FilePath, ScaleType.Normal);
					if (BarcodeBitmap != null)
					{
						try
						{
							byte[] datarec = PlanarYUVLuminanceSource.getPlanarYUVData(BarcodeBitmap);
							decodeThread = new DecodeThread(EnigmaMainActivity.this, DataService.getHandler(), null);
							decodeThread.decode(datarec, BarcodeBitmap.getWidth(), BarcodeBitmap.getHeight(), null, true);
							intent = null;
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					} else
					{
						// A null bitmap, like a Failure result, shows one of two toasts, chosen by
						// whether the SD card is full; other result codes show nothing.
						if (HardWare.isSDCardFull())
						{
							Toast.makeText(this, "SD\u5361\u7a7a\u95f4\u4e0d\u8db3\uff01\u56fe\u7247\u52a0\u8f7d\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
						} else
						{
							Toast.makeText(this, "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
						}
					}
				} else if (resultCode == PictureTrimActivity.Failure)
				{
					if (HardWare.isSDCardFull())
					{
						Toast.makeText(this, "SD\u5361\u7a7a\u95f4\u4e0d\u8db3\uff01\u56fe\u7247\u52a0\u8f7d\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(this, "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
					}

				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("backTag", backTag);
	}

	/**
	 * Removes every cached tab fragment in one transaction and empties the map before the activity
	 * is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		try
		{
			FragmentManager Fm = getSupportFragmentManager();
			FragmentTransaction v4ft = Fm.beginTransaction();
			for (Map.Entry<String, Fragment> entry : fragments.entrySet())
			{
				Fragment fragment = entry.getValue();
				if (fragment != null)
					v4ft.remove(fragment);
			}
			v4ft.commitAllowingStateLoss();
			fragments.clear();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Back has three cases in order: with the drawer overlay visible it toggles the drawer
		// closed; in the result view it reselects the tab view and shows SCAN; otherwise it asks
		// to quit. Other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (lLTransparent.getVisibility() == View.VISIBLE)
			{
				WccReportManager.getInstance(context).addReport("QR_Access.Icon", "Index", HardWare.getInstance(context).getCurLongitude() + "," + HardWare.getInstance(context).getCurLatitude());
				startDrawer();
			} else if (showResult)
			{
				bottomBar.getCurTabView().setSelected(true);
				select(SCAN);
			}else
			{
				exit();
			}
		} else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, MenuConstant.MenuSetting, 0, R.string.menu_setting);
		menu.add(0, MenuConstant.MenuServerChange, 0, "\u670d\u52a1\u5668\u5207\u6362");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case MenuConstant.MenuSetting:
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		case MenuConstant.MenuServerChange:
			startActivity(new Intent(this, IPDoneActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// 当前页返回 false 时拦截返回键
		boolean proceed = true;
		try {
			BaseFragment fragment = (BaseFragment) fragments.get(bottomBar.getCurTabTag());
			proceed = fragment.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (proceed)
			super.onBackPressed();
	}
	
	/**
	 * Stops both services by action name and unregisters this activity's handler by hashCode. It
	 * then waits 500 ms on the calling thread before sending the final message and finishing.
	 */
	private void closeAll()
	{
		Intent intent = new Intent();
		intent.setAction("com.cydalia.service.enigmacode.action.DATASERVICE");
		stopService(intent);
		Intent intent2 = new Intent();
		intent2.setAction("com.cydalia.service.enigmacode.action.DownLoadSERVICE");
		stopService(intent2);
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());

		try
		{
			Thread.sleep(500);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		HardWare.sendMessage(WccApplication.getHandler(), 16711752);
		finish();
	}

	/**
	 * Sends a message first, then shows a confirm dialog; only OK leads to closeAll, and Cancel
	 * does nothing.
	 */
	private void exit()
	{
		HardWare.sendMessage(WccApplication.getHandler(), 16711684);
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// 用户单击了"确定"按钮，执行相应的退出卸载操作
				closeAll();
			}
		};

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 用户单击"取消"按钮
			}
		};
		String title = context.getResources().getString(R.string.quit_title);
		String desc = context.getResources().getString(R.string.quit_desc);
		String strDetermine = context.getResources().getString(R.string.confirm);
		String strCancel = context.getResources().getString(R.string.cancel);
		HardWare.showDialog(context, title, desc, strDetermine, strCancel, okListener, cancelListener);
	}
	
	/**
	 * Connects bottom-bar callbacks to select and unSelect; couldSelect returns true, so every tab
	 * can be selected.
	 */
	private class MainTabClickListener extends WccBottomBar.TabClickListener
	{
		protected MainTabClickListener(WccBottomBar bottomBar, String tag)
		{
			// TabClickListener is an inner class of WccBottomBar, so the qualified super call ties
			// this listener to the bar passed in.
			bottomBar.super(tag);
		}

		@Override
		public boolean showContent(String Tag)
		{
			return select(Tag);
		}

		@Override
		public boolean unSelected(String Tag)
		{
			return unSelect(Tag);
		}

		@Override
		public boolean couldSelect(String Tag)
		{
			return true;
		}
	}
}
