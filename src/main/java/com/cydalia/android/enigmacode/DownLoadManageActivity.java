/*
 * Lists the download jobs held by a separate download service, reached through the IDownload
 * binder interface. onCreate builds two foldable lists: unfinished jobs, and finished jobs split
 * into three groups (apps, media, other). It then starts and binds the service and creates a
 * static handler registered with HardWare. Once connected, the service callback posts handler
 * messages. Progress messages redraw the unfinished list, and finish messages regroup everything
 * through groupingJobs, which reloads jobs from the service and counts from DataBaseHelper.
 * Leaving through back or the quit message either stops all jobs, or keeps them running behind an
 * ongoing notification, and then unbinds.
 */
package com.cydalia.android.enigmacode;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydalia.WccActivity;
import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.CommonFieldInfo;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.download.DownloadCallBack;
import com.cydalia.download.DownloadJobInfo;
import com.cydalia.download.IDownload;
import com.cydalia.util.Constant;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.ListFoldableBar;
import com.cydalia.util.WccBannerBar;
import com.cydalia.util.WccConstant;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownLoadManageActivity extends WccActivity {

	/**
	 * Set when a finished-group item opens the file screen, so onResume regroups once on return
	 * and then clears it.
	 */
	boolean needResume = false;
	CommonFieldInfo apps;
	CommonFieldInfo medias;
	CommonFieldInfo otherfiles;
	LinearLayout layout;
	Button quit;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected.
	 */
	private IDownload service;
	ListFoldableBar undonefoldBar, donefoldBar;
	WccBannerBar mBanner;

	/**
	 * joblist is the latest snapshot from the service; groupingJobs rebuilds the undone and done
	 * lists from it.
	 */
	List<DownloadJobInfo> joblist;
	List<DownloadJobInfo> undonejoblist;
	List<DownloadJobInfo> donejoblist;
	List<CommonFieldInfo> grouplist;
	public static String TAG = "DownLoadManage";
	/**
	 * Static so getHandler lets other classes post to this screen; onDestroy sets it to null.
	 */
	static private Handler handler = null;

	private ServiceConnection svcConn = new ServiceConnection() {
		// Registers the callback and has the service initialise its jobs before InitJobs runs,
		// because InitJobs does nothing while service is null.
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = IDownload.Stub.asInterface(binder);
			try {
				service.registerCallBack(new WccDownloadCallBack());
				service.InitJobs();
				InitJobs(getIntent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};

	/**
	 * Each method ignores the url and only posts to the static handler, so list updates run on the
	 * handler's thread. Progress and file-size changes post the redraw code 16712282, and a finish
	 * posts the regroup code 16712281.
	 */
	class WccDownloadCallBack implements DownloadCallBack {
		public IBinder asBinder() {
			return null;
		}

		public void DownLoadUpdate(String url) throws RemoteException {
			HardWare.sendMessage(handler, 16712282);
		}

		public void FileSizeUpdate(String url) throws RemoteException {
			HardWare.sendMessage(handler, 16712282);
		}

		public void DownLoadFinish(String url) throws RemoteException {
			HardWare.sendMessage(handler, 16712281);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		Window window = getWindow();
		if(window != null){
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		AdvertisementManager.setShowAdvert(getApplicationContext(), AdvertisementManager.AdvType.Download, true);
		setContentView(R.layout.downloadmanage);
		undonejoblist = new LinkedList<DownloadJobInfo>();
		donejoblist = new LinkedList<DownloadJobInfo>();
		undonefoldBar = new ListFoldableBar(getApplicationContext(), null);
		undonefoldBar.setTitle("未完成下载");
		undonefoldBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showJobOperationChoice(undonejoblist.get(position));
			}
		});

		donefoldBar = new ListFoldableBar(getApplicationContext(), ListFoldableBar.ListType.GroupingFile);
		donefoldBar.setTitle("已完成下载");
		donefoldBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position follows the order of grouplist: 0 apps, 1 media, 2 other; any other
			// position falls back to apps.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int type;
				switch (position) {
					case 0:
						type = WccDownLoadFileManageActivity.Type_App;
						break;
					case 1:
						type = WccDownLoadFileManageActivity.Type_Media;
						break;
					case 2:
						type = WccDownLoadFileManageActivity.Type_Doc;
						break;
					default:
						type = WccDownLoadFileManageActivity.Type_App;
				}
				
				Intent i = new Intent(DownLoadManageActivity.this, WccDownLoadFileManageActivity.class);
				i.putExtra("type", type);
				startActivity(i);
				needResume = true;
			}
		});
		
		grouplist = new ArrayList<CommonFieldInfo>();
		apps = new CommonFieldInfo(CommonFieldInfo.FieldType.DownLoadJobApps, R.drawable.i_share, "应用程序(0)");
		medias = new CommonFieldInfo(CommonFieldInfo.FieldType.DownLoadJobMedias, R.drawable.i_recogize, "多媒体(0)");
		otherfiles = new CommonFieldInfo(CommonFieldInfo.FieldType.DownLoadJobOtherFiles, R.drawable.i_save, "其它(0)");
		grouplist.add(apps);
		grouplist.add(medias);
		grouplist.add(otherfiles);

		donefoldBar.setData(grouplist.toArray());
		layout = (LinearLayout) findViewById(R.id.downloadjoblist_layout);

		layout.addView(undonefoldBar);
		layout.addView(donefoldBar);
		
		mBanner = (WccBannerBar) findViewById(R.id.download_bannerbar);

		mBanner.init(true, true, false,true);
		
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.cydalia.service.enigmacode.action.DownLoadSERVICE");
		// Started as well as bound, so under Android's rules for started services it is not
		// destroyed when this activity unbinds.
		startService(serviceIntent);
		bindService(serviceIntent, svcConn, Context.BIND_AUTO_CREATE);

		// 16711685 carries an Intent in obj, so jobs can be added while the screen is open.
		// AdvReady carries the advert type as an Integer, and only the Download type updates the
		// banner. Exceptions are caught and ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 16711696: {
						showQuitAlert();
						break;
					}
					case 16712281:
						groupingJobs();
						break;
					case 16712282:
						undonefoldBar.notifyDataSetChanged();
						break;
					case 16711685:
						InitJobs((Intent) msg.obj);
						break;		
					case Constant.CommonIntent.AdvReady:
						if (WccConfigure.getIsShowAdvert(getApplicationContext())&&AdvertisementManager.isShowAdvert(getApplicationContext(), AdvertisementManager.AdvType.Download)) {
							int tag  = ((Integer)(msg.obj)).intValue();
							if(tag == AdvertisementManager.AdvType.Download && mBanner != null){
								mBanner.setAdverts(tag);
							}
						}
						break;
					}
					super.handleMessage(msg);
				} catch (Exception e) {
				}
			}
		};
		// Registered under this activity's hashCode; onDestroy unregisters with the same key.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler,hashCode());
		// Posts AdvReady to itself once, so the banner check runs at start and not only when
		// another component sends that message.
		HardWare.sendMessage(handler, Constant.CommonIntent.AdvReady, Integer.valueOf(AdvertisementManager.AdvType.Download));
	}

	protected void onResume() {
		super.onResume();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels notification id 0, the same id showNotification uses, so coming back to this
		// screen removes the background-download notice.
		notificationManager.cancel(0); 
		if(needResume) groupingJobs();
		needResume = false;
		if(WccConfigure.getIsShowAdvert(getApplicationContext()) && mBanner != null && AdvertisementManager.isShowAdvert(getApplicationContext(), AdvertisementManager.AdvType.Download)){
			mBanner.startFlip();
		}
	}
	
	public static Handler getHandler(){
		return handler;
	}
	
	protected void onPause() {
		super.onPause();
		if(mBanner != null)
			mBanner.stopFlip();
	}

	/**
	 * handler is cleared before unRegister. unRegister may already have run from showQuitAlert, in
	 * which case svcConn is null and unbinding is skipped.
	 */
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
		unRegister();
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
		if(mBanner != null){
			mBanner.stopFlip();
		}
	}

	public void toastShort(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Does nothing until both the Intent and the bound service exist, which is why
	 * onServiceConnected calls it with getIntent(). It reads one optional job, added only when
	 * joburl is set, and a JOBS list whose entries are added under the external download path. The
	 * start flag comes from the immediate extra and defaults to false. A remote failure skips the
	 * remaining steps, but groupingJobs still runs.
	 */
	void InitJobs(Intent intent) {
		if(intent != null && service != null){
			try {
				String jobname = intent.getStringExtra("jobname");
				String joburl = intent.getStringExtra("joburl");
				String rootdir = intent.getStringExtra("rootdir");
				String filename = intent.getStringExtra("filename");
				String md5 = intent.getStringExtra("md5");
				boolean startNow = intent.getBooleanExtra("immediate", false);
				if(joburl!=null){
					service.addJob(jobname, joburl, rootdir, filename, md5);
				}
				service.operateJob(joburl, startNow);
				ArrayList<Parcelable> jobs = intent.getParcelableArrayListExtra("JOBS");
				if (jobs != null) {
					int size = jobs.size();
					for (int i = 0; i < size; i++) {
						String jobUrl = ((DownloadJobInfo) jobs.get(i)).getOriUrl();
						if(jobUrl != null){
							service.addJob(null, jobUrl, FileManager.getExDownLoadPath(), null,null);
						}
						service.operateJob(jobUrl, startNow);
					}
				}
				joblist = service.getJobs();
			} catch (Exception e) {
			}
			
			groupingJobs();
		}
		
	}

	/**
	 * Keeps the previous joblist if the service is unbound or the call fails. isFinished sorts
	 * jobs into the two lists. The three group counts come from the database with kinds 1, 2 and
	 * 3, stored as the apps, media and other counts.
	 */
	void groupingJobs() {
		if (service != null) {
			try {
				joblist = service.getJobs();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (joblist != null) {
			undonejoblist.clear();
			donejoblist.clear();
			for (DownloadJobInfo info : joblist) {
				if (info.isFinished() == false) undonejoblist.add(info);
				else  donejoblist.add(info);
			}
			undonefoldBar.setData(undonejoblist.toArray());
			undonefoldBar.notifyDataSetChanged();
		}

		DataBaseHelper dbhelper = DataBaseHelper.getInstance(getApplicationContext());
		int appsSize = dbhelper.getJobsNum(1);
		apps.setData("应用程序("+appsSize+")");
		apps.setImgRes(R.drawable.i_app);

		int mediasSize = dbhelper.getJobsNum(2);
		medias.setData("多媒体("+mediasSize+")");
		medias.setImgRes(R.drawable.i_media);
		
		int docsSize = dbhelper.getJobsNum(3);
		otherfiles.setData("其它("+docsSize+")");
		otherfiles.setImgRes(R.drawable.i_other);
		
		// Re-adding the same three objects in this order keeps donefoldBar's positions 0 to 2 in
		// line with the click mapping in onCreate.
		grouplist.clear();
		grouplist.add(apps);
		grouplist.add(medias);
		grouplist.add(otherfiles);

		donefoldBar.setData(grouplist.toArray());
		donefoldBar.notifyDataSetChanged();
		// The integer sum is computed first, left to right, and then joined to the empty string.
		// For example, 2 + 1 + 0 + "" gives "3".
		donefoldBar.setNums(appsSize + mediasSize + docsSize + "");
	}
	
	/**
	 * With no job list it unbinds and finishes. If every non-null job reports isDownloadStopped,
	 * it stops all jobs and leaves without asking. Otherwise a dialog offers to stop everything or
	 * to leave the downloads running behind an ongoing notification.
	 */
	void showQuitAlert() {
		if (joblist != null) {
			int size = joblist.size();
			boolean allStopped = true;
			for (int i = 0; i < size; i++) {
				DownloadJobInfo job = joblist.get(i);
				if (job != null && job.isDownloadStopped() == false)
					allStopped = false;
			}
			if (allStopped) {
				try {
					service.stopAllJobs();
					unRegister();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();

			} else {
				DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (service != null) {
							try {
								service.stopAllJobs();
								unRegister();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						finish();
					}
				};
				DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {        		        		
						// Notification id 0 is cancelled again by onResume when the screen is
						// reopened.
						showNotification();
						unRegister();
						finish();    				
					}
				};
				HardWare.showDialog(this, "停止所有下载", null, "立即停止", "后台下载",  positive, negative);
				
			}
		}else{
			unRegister();
			finish();
		}
	}
	
	/**
	 * Exceptions are printed, so callers still reach finish() even when the service is unbound or
	 * null. onDestroy calls it again; the connection is unbound only once.
	 */
	void unRegister(){
		  try {			
				if(service!=null)service.unregisterCallBack(null);
				if(svcConn!=null)unbindService(svcConn);
				svcConn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Used when isContentRangeAble is false, to confirm before stopping such a job. The positive
	 * button stops it and the negative button does nothing.
	 */
	void showStopAlert(final String url) {
		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (service != null) {
					try {
						service.operateJob(url, false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		HardWare.showDialog(this, "该链接不支持断点续传，停止后须重新下载！", null, "确认停止", "继续下载", positive, negative);
	}

	/**
	 * Item 0 acts in the same state order used to pick its label in showJobOperationChoice. Item 1
	 * deletes the job. Item 2 has no case and only closes the list.
	 */
	class JobOperationChoiceListener implements DialogInterface.OnClickListener {
		DownloadJobInfo mjob;
		JobOperationChoiceListener(DownloadJobInfo job) {
			mjob = job;
		}
		
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case 0: {	// 开始下载,停止下载,打开/播放,请稍等。。。
					if (mjob != null) {
						String url = mjob.getOriUrl();
						if (mjob.isStartAble()) {
							if (service != null) {
								try {
									service.operateJob(url, true);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						} 
						else if (mjob.isStopAble()) {
							if (mjob.isContentRangeAble())
							{
								if (service != null) {
									try {
										service.operateJob(url, false);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							} 
							else
							{
								showStopAlert(url);
							}
						}
						else if (mjob.isSetupAble()) {
							if (mjob.isContentRangeAble()) {
								if (service != null) {
									try {
										service.operateJob(url, false);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							} else {
								showStopAlert(url);
							}
						}
						else {
							try {
								startActivity(mjob.makeNotificationIntent());
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), "无法打开该文件", Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				}
				case 1: {	// 删除文件
					if (mjob != null && service != null) {
						try {
							// cancelJob returns the updated list. A job whose name contains that
							// marker text also resets the stored update file version id to
							// APP_VERSION.
							joblist = service.cancelJob(mjob.getOriUrl());
							try{
								if(mjob.getJobName().contains("我查查二维码")){
									WccConfigure.setUpdateFileVersionId(getApplicationContext(), WccConstant.APP_VERSION);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							groupingJobs();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * The first label follows the job's state in the priority order start, stop, setup, wait,
	 * open, and otherwise shows a finished label; setup shares the stop label. The listener gets
	 * the same job, so item 0 acts on it.
	 */
	void showJobOperationChoice(DownloadJobInfo job) {
		if (job != null) {
			String oper1 = "已完成";
			if (job.isStartAble())
				oper1 = "开始下载";
			else if (job.isStopAble())
				oper1 = "停止下载";
			else if (job.isSetupAble())
				oper1 = "停止下载";
			else if (job.isNeedWaitOperate())
				oper1 = "请稍等";
			else if (job.isOpenAble())
				oper1 = "浏览/播放";
			AlertDialog.Builder alertdlg = new AlertDialog.Builder(this);
			CharSequence[] items = { oper1, "删除文件", "取消" };
			alertdlg.setItems(items, new JobOperationChoiceListener(job));
			alertdlg.show();
		}
	}

	private void showNotification() {
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Uses the older Notification constructor with setLatestEventInfo. Tapping the
			// notification reopens this activity through a PendingIntent with request code 0.
			Notification notification = new Notification(R.drawable.icon,"下载管理", System.currentTimeMillis());

			// The ongoing and no-clear flags stop the user from dismissing it; it is removed by
			// cancel(0) in onResume.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;

			CharSequence contentTitle = "我查查下载管理";
			CharSequence contentText = "正在下载...";

			Intent notificationIntent = new Intent(this,DownLoadManageActivity.class);
			PendingIntent contentItent = PendingIntent.getActivity(this, 0,notificationIntent, 0);

			notification.setLatestEventInfo(this, contentTitle, contentText, contentItent);
			notificationManager.notify(0, notification);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Back always goes through showQuitAlert instead of the default finish, so running downloads
	 * get the stop-or-background choice.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showQuitAlert();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
