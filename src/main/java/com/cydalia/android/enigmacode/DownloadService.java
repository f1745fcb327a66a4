/*
 * Runs a bound Android service that tracks download jobs by their original URL, lets at most three
 * download at once, queues the rest, and saves job state through DataBaseHelper. Clients drive it
 * through the IDownload binder: InitJobs or addJob register jobs, and operateJob starts or stops a
 * job already registered. Each job reports back to one shared WccDownloadListener, which frees
 * running slots, starts queued jobs, writes the database, forwards events to the registered
 * callback and manages a single status-bar notification. jobsMap, runningjobsMap, joblist and
 * waittinglist are shared by all of these paths, so a job must stay consistent across all four.
 */
package com.cydalia.android.enigmacode;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.download.DownloadCallBack;
import com.cydalia.download.DownloadJobInfo;
import com.cydalia.download.DownloadListener;
import com.cydalia.download.IDownload;
import com.cydalia.util.FileManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {
	private DownloadCallBack callbackListener;

	String TAG = "DownloadService";

	/**
	 * Every registered job, keyed by original URL; operateJob and DownLoadUpdate only act on jobs
	 * found here.
	 */
	private Map<String, DownloadJobInfo> jobsMap;
	/**
	 * Jobs that have been started, keyed by URL; its size against MaxJobNum decides whether a
	 * start is queued.
	 */
	private Map<String, DownloadJobInfo> runningjobsMap;
	/**
	 * The list handed back to clients; jobs leave it when cancelled or finished.
	 */
	private List<DownloadJobInfo> joblist = null;
	/**
	 * FIFO queue of jobs waiting for a free slot.
	 */
	private List<DownloadJobInfo> waittinglist = null;
	WccDownloadListener localListener = new WccDownloadListener();
	
	final private int MaxJobNum = 3;
	
	/**
	 * Cleared by stopAllJobs while it stops jobs, so their stop events do not start queued jobs.
	 */
	boolean  notifyAble = true;
	/**
	 * Fills free slots from the head of the queue: with one job running, needRun is 2, so up to
	 * two queued jobs are popped. A popped job that is not start-able is dropped without starting
	 * and still uses up one iteration.
	 */
	void notifyWaittingJobs()
	{
		if(notifyAble==true && runningjobsMap!=null && waittinglist!=null)
		{
			int runsize = runningjobsMap.size();
			int needRun = MaxJobNum - runsize;
			for(int i=0;i<needRun;i++)
			{
				if(waittinglist.size()>0)
				{
					DownloadJobInfo job = waittinglist.remove(0);
					if(job!=null && job.isStartAble())
					{
						job.startDownload();
						runningjobsMap.put(job.getOriUrl(), job);
					}
				} 	
			}	
		}
	}
	
	/**
	 * True only when the running count has reached MaxJobNum; false while runningjobsMap is still
	 * null.
	 */
	boolean isShouldWaitting()
	{
		boolean shouldWait = false;
		
		if(runningjobsMap!=null)
		{
			int runsize = runningjobsMap.size();
			int needRun = MaxJobNum - runsize;
			if(needRun<=0)
			{
				shouldWait = true;
			}
		}
		
		return shouldWait;
	}
	

	private final IDownload.Stub mBinder = new IDownload.Stub() {

		// Tag is the job URL and unknown tags are ignored. A start either queues the job or starts
		// it at once; a stop halts it, takes it out of the queue and running map, then promotes
		// queued jobs.
		public void operateJob(String Tag, boolean Start)
				throws RemoteException {
			if (jobsMap == null) {
				jobsMap = new HashMap<String, DownloadJobInfo>();
			}
			DownloadJobInfo job = jobsMap.get(Tag);
			if (job != null) {
				if (Start) {

					if(isShouldWaitting())
					{
						// While slots are full, a job that cannot start is not queued; it is only
						// refreshed.
						if(job.isStartAble())
						{
							job.setWaiting();
							
							if(waittinglist==null)
							{
								waittinglist = new LinkedList<DownloadJobInfo>();
							}
							waittinglist.add(job);
						}
						else
						{
							job.updateJob();
						}

					}
					else
					{
						// Below the limit, e.g. with two running, this job starts as the third and
						// takes a slot.
						job.startDownload();

						if(runningjobsMap==null)
						{
							runningjobsMap = new HashMap<String, DownloadJobInfo>();
						}
						runningjobsMap.put(job.getOriUrl(), job);
					}
				} else {
					job.stopDownload();
					// A queued job is not loading, so it leaves the queue here instead.
					if(waittinglist!=null && waittinglist.removeAll(Collections.singleton(job)))
					{
						job.setStatus(DownloadJobInfo.JobStatus.Stop);
						job.updateJob();
					}

					if(runningjobsMap!=null)
					{
						runningjobsMap.remove(job.getOriUrl());
					}
					
					// The freed slot goes to the next queued job.
					notifyWaittingJobs();
					
				}

			}

		}

		// Returns at once; the stopping runs on a new thread, which is why onDestroy waits for
		// isAllStopped.
		public void stopAllJobs() throws RemoteException {
			Thread stopThread = new Thread(new Runnable() {
				public void run() {
					notifyAble = false;
					if (waittinglist != null) {
						waittinglist.clear();
					}

					// Jobs are stopped from a copy because DownLoadUpdate removes stopped jobs
					// from runningjobsMap, which could change the map mid-iteration.
					List<DownloadJobInfo> updatelist = new LinkedList<DownloadJobInfo>();
					if (runningjobsMap != null) {
						for (Map.Entry<String, DownloadJobInfo> entry : runningjobsMap
								.entrySet()) {
							DownloadJobInfo job = entry.getValue();
							if (job != null) {
								updatelist.add(job);
							}
						}

						for (DownloadJobInfo info : updatelist) {
							info.stopDownload();

						}
						updatelist.clear();
					}
					notifyAble = true;
				}
			});
			stopThread.start();
		}

		// Loads joblist from the database only on the first call, creates any missing collections
		// and registers each job with the listener; no job is started here.
		public void InitJobs() throws RemoteException {
			if (joblist == null) {
				DataBaseHelper dbhelper = DataBaseHelper
						.getInstance(DownloadService.this
								.getApplicationContext());
				joblist = dbhelper.getJobs(10);
			}

			if (jobsMap == null) {
				jobsMap = new HashMap<String, DownloadJobInfo>();
			}

			if (runningjobsMap == null) {
				runningjobsMap = new HashMap<String, DownloadJobInfo>();
			}

			if (waittinglist == null) {
				waittinglist = new LinkedList<DownloadJobInfo>();
			}

			int size = joblist.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					putJob(joblist.get(i));
				}
			}
		}

		public List<DownloadJobInfo> getJobs() throws RemoteException {
			return joblist;
		}

		// URL is the duplicate key. A new URL is registered, appended and stored; an existing one
		// only rechecks its size if stopped and reattaches the listener. Either way nothing starts
		// and the shared joblist is returned.
		public List<DownloadJobInfo> addJob(String JobName, String URL,
				String FileRoot, String FileName, String md5)
				throws RemoteException {

			if (jobsMap == null) {
				jobsMap = new HashMap<String, DownloadJobInfo>();
			}
			if (joblist == null) {
				joblist = new LinkedList<DownloadJobInfo>();
			}

			if (!jobsMap.containsKey(URL)) {
				DownloadJobInfo job = new DownloadJobInfo(JobName,FileRoot, URL, FileName,md5);

				job.setDownloadListener(localListener);
				
				putJob(job);
				
				joblist.add(job);
				
				// 增加下载列表时插数据库
				DataBaseHelper dbhelper = DataBaseHelper
						.getInstance(DownloadService.this
								.getApplicationContext());
				dbhelper.putJob(job);
				
				
			}
			else
			{
				//假如存在，判断当前已停止状态
				DownloadJobInfo job = jobsMap.get(URL);
				if(job.isDownloadStopped())
				{
					job.checkCurSize();
				}
				job.setDownloadListener(localListener);
			}
			
			return joblist;
		}

		// Stops the job, cancels its timers, removes it from the list and queue, writes it back as
		// NewJob, deletes its file, then drops it from both maps and promotes queued jobs.
		public List<DownloadJobInfo> cancelJob(String Tag) throws RemoteException {

			if (joblist != null) {
				int size = joblist.size();
				for (int i = 0; i < size; i++) {
					DownloadJobInfo job = joblist.get(i);
					if (job.getOriUrl().equals(Tag)) {
						job.stopDownload();
						job.cancelTimers();
						
						joblist.remove(i);
						if (waittinglist != null)
							waittinglist.removeAll(Collections.singleton(job));
						
						DataBaseHelper dbhelper = DataBaseHelper
						.getInstance(DownloadService.this
								.getApplicationContext());
						job.setStatus(DownloadJobInfo.JobStatus.NewJob);
						dbhelper.updateJob(job, true, true);

						FileManager.deleteFile(job.getFilePath());
						
						// Removing by index shifts later entries, so the loop must end here.
						break;
					}
				}
			}

			if (jobsMap != null)
				jobsMap.remove(Tag);

			if (runningjobsMap != null)
				runningjobsMap.remove(Tag);

			notifyWaittingJobs();

			return joblist;
		}

		public void registerCallBack(DownloadCallBack CallBack)
				throws RemoteException {
			callbackListener = CallBack;// 初始化设置监听;

		}

		// Clears the single callback whatever argument is passed.
		public void unregisterCallBack(DownloadCallBack CallBack)
				throws RemoteException {
			callbackListener = null;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Busy-waits after stopAllJobs because that stop runs on another thread; only once every job
	 * reports stopped are the list and both temp directories cleared.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			mBinder.stopAllJobs();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// 等待所有任务停止
		while(!isAllStopped())
		{
			
		}
		
		
		if(joblist!=null)
		joblist.clear();
		
		FileManager.deleteFilesInDir(FileManager.getExTmpDirPath());
		FileManager.deleteFilesInDir(FileManager.getTmpDirPath());
	}
	
	/**
	 * True for a null or empty list; null entries count as stopped, and the scan ends at the first
	 * job still running.
	 */
	boolean isAllStopped()
	{
		boolean allStopped = true;
		if(joblist==null)
			return allStopped;
		
		int size = joblist.size();
		
		for(int i=0;i<size;i++)
		{
			DownloadJobInfo job = joblist.get(i);
			if(job!=null)
			{
				allStopped = job.isDownloadStopped();
			}
			
			if(!allStopped)
			{
				break;
			}
		}
		
		return allStopped;
	}
	

	/**
	 * Registers by URL, replacing any job with the same URL, and attaches the listener; false for
	 * null or if the put throws.
	 */
	boolean putJob(DownloadJobInfo job) {
		if (job != null) {
			if (jobsMap == null) {
				jobsMap = new HashMap<String, DownloadJobInfo>();
			}

			job.setDownloadListener(localListener);
			try {
				jobsMap.put(job.getOriUrl(), job);
				return true;
			} catch (Exception e) {

			}
		}
		return false;
	}
	
	
	// 显示通知
		private void showNotification(String content, boolean load, DownloadJobInfo job) {
			// With load false the notification carries no title, text or click intent.
			try {
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon; // 通知图标
				CharSequence tickerText = "下载管理"; // 状态栏显示的通知文本提示
				long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示

				Notification notification = new Notification(icon, tickerText, when);
				notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
				notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 显示LED灯

				notification.defaults = Notification.DEFAULT_LIGHTS;

				notification.ledARGB = 0xff0000ff;
				notification.ledOnMS = 5000;

				
				if (load) {
					
					 CharSequence contentTitle = "我查查下载管理"; // 通知栏标题
					 CharSequence contentText = content; // 通知栏内容

					 Intent notificationIntent = getNotificationIntent(job);
	                
					
					PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
							notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); // 关联PendingIntent
					notification.setLatestEventInfo(this, contentTitle, contentText,
							contentIntent);
				}

				// Id 0 is shared by every notification, so each replaces the last and cancel(0) in
				// the listener removes it.
				notificationManager.notify(0, notification); // 把Notification传递给NotificationManager
			} catch (Exception e) {

			}

		}

		public Intent getNotificationIntent(DownloadJobInfo job)
		{
			return job.makeNotificationIntent();
		}
		
	/**
	 * One instance is set on every job, and events identify the job by URL.
	 */
	class WccDownloadListener implements DownloadListener 
	{
		
		/**
		 * For a stopped job, frees its slot, promotes queued jobs and saves it; every update for a
		 * known job goes to the callback, and the notification is cancelled once all listed jobs
		 * are stopped.
		 */
		public void DownLoadUpdate(String url) {
			
			if(jobsMap!=null)
			{
				DownloadJobInfo job = jobsMap.get(url);
				if(job!=null)
				{
					if(job.isDownloadStopped())
					{
						if(runningjobsMap!=null)
						{
							runningjobsMap.remove(url);
						}
						
						notifyWaittingJobs();
						
						DataBaseHelper dbhelper = DataBaseHelper
						.getInstance(DownloadService.this
								.getApplicationContext());
				        dbhelper.updateJob(job, true, false);
					}
				
					try {
						if(callbackListener!=null)
						{
							callbackListener.DownLoadUpdate(url);
						}
						
						if(isAllStopped())
						{
							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(0); 
						}
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			
		}

		public void DownLoadException(String url) {
			
		}

		public void FileSizeUpdate(String url) {
			
		}

		/**
		 * Removes the finished job from the list and both maps, saves it, promotes queued jobs,
		 * then handles setup-able jobs and the callback.
		 */
		public void DownLoadFinish(String url) {
			
			if(jobsMap!=null && joblist!=null)
			{
				int size = joblist.size();
				for (int i = 0; i < size; i++) {
					DownloadJobInfo job = joblist.get(i);
					if (job.getOriUrl().equals(url)) {
						
						joblist.remove(i);					
						
						DataBaseHelper dbhelper = DataBaseHelper
						.getInstance(DownloadService.this
								.getApplicationContext());
						
						dbhelper.updateJob(job, true, false);
						
						
						if(runningjobsMap!=null)
						{
							runningjobsMap.remove(job.getOriUrl());
						}
						
						if(jobsMap!=null)
						{
							jobsMap.remove(job.getOriUrl());
						}
						
						notifyWaittingJobs();

						if (job.isSetupAble()) {
							try {
								// The text after the first "V" becomes the version id, e.g. a name
								// ending "V3" gives "3"; a name without "V" throws and is caught
								// below.
								if(job.getJobName().contains("我查查二维码"))	
								{
									String[] tempArray = job.getJobName().split("V");
									String versionId = tempArray[1];
									WccConfigure.setUpdateFileVersionId(DownloadService.this
											.getApplicationContext(), versionId);								
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							

							// isNotified keeps a job from showing its completion notice twice.
							if (!job.isNotified) {
								showNotification(job.getJobName() + "下载完成", true, job);
							}
							job.isNotified = true;

						}

						try {
							if(callbackListener!=null)
							{
								callbackListener.DownLoadFinish(url);
							}
								
							
							// Setup-able jobs already have isNotified set, so only other jobs can
							// cancel the notice, keeping a completion notification visible.
							if(isAllStopped() && !job.isNotified)
							{
								NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								notificationManager.cancel(0); 
							}
							
						} 
						catch (Exception e) {
							e.printStackTrace();
						}

						// The list was modified by index, so scanning must stop.
						break;
					}
				}
			}
			
		}

	}


}
