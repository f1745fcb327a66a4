/*
 * Lists the downloaded jobs of one category (apps, media or documents, picked by the intent's
 * "type" extra) and offers actions on each item. onCreate builds the foldable list bars, registers
 * a Handler with HardWare, and starts a thread that reads the jobs from the database. That thread
 * then posts messages so the handler shows and hides progress and redraws the lists on the UI
 * thread. In app mode, groupingApps splits the jobs into uninstalled and installed lists, and the
 * bar that is tapped decides which action dialog opens. The dialog listeners open, share, install,
 * redownload or delete an item; deleting also drops the row from the in-memory list so that
 * indices stay aligned with the bar's data.
 */
package com.cydalia.android.enigmacode;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalia.WccActivity;
import com.cydalia.datacenter.AppFileInfo;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.download.DownloadJobInfo;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.ListFoldableBar;
import com.cydalia.util.Validator;
import com.cydalia.util.WccConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WccDownLoadFileManageActivity extends WccActivity {

	public static String TAG = "WccDownLoadFile";	
	/**
	 * Created in onCreate and registered with HardWare under this activity's hashCode; onDestroy
	 * unregisters it under the same key.
	 */
	private Handler handler;

	TextView title;
	LinearLayout layout;
	ListFoldableBar donefoldBar;
	ListFoldableBar undonefoldBar;
	ProgressDialog pDialog;
	
	/**
	 * Replaced as a whole by the loader thread. In media and document modes its indices match
	 * undonefoldBar's rows; in app mode it only feeds groupingApps.
	 */
	List<DownloadJobInfo> dataslist;
	/**
	 * This list and uninstalledlist are index-aligned with donefoldBar and undonefoldBar. Item
	 * clicks and deleteFile use a row position directly as an index into them.
	 */
	List<AppFileInfo> installedlist;
	List<AppFileInfo> uninstalledlist;
	/**
	 * Defaults to Type_App when the intent has no "type" extra. A value other than 1, 2 or 3
	 * builds no bar at all.
	 */
	int type;
	static final int Type_App = 1;
	static final int Type_Media = Type_App + 1;
	static final int Type_Doc = Type_Media + 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.downloadmanage);
	    
	    pDialog = new ProgressDialog(this);
        pDialog.setMessage("正在加载...");

	    // Built on the UI thread, so messages from the loader thread are handled there. Any
	    // exception thrown while handling a message is swallowed.
	    handler = new Handler() {
        	public void handleMessage(Message msg) {
        		try {
					switch (msg.what) {
					case 16711683: // draw list
						updateList(type);
						break;
					case 16711686: // show progress dialog
						if(pDialog != null)
							pDialog.show();
						break;
					case 16711687: // close progress dialog
						if((pDialog != null) && pDialog.isShowing()){
							pDialog.dismiss();
						}
						break;
					case 16711696: // close activity
						finish();
						break;
					default:
						break;
					}

					super.handleMessage(msg);
				} catch (Exception e) {
				}
			}
        };
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler,hashCode());
		
		dataslist = new LinkedList<DownloadJobInfo>();
		installedlist = new LinkedList<AppFileInfo>();
		uninstalledlist = new LinkedList<AppFileInfo>();
		
		title = (TextView)findViewById(R.id.downloadjoblist_title);
		layout = (LinearLayout)findViewById(R.id.downloadjoblist_layout);
		
		type = getIntent().getIntExtra("type", Type_App);
		final DataBaseHelper dbhelper = DataBaseHelper.getInstance(getApplicationContext());

		if(type == Type_App) {
			title.setText("应用程序管理");
			
			// Only app mode creates two bars. Media and document modes use undonefoldBar alone
			// with no title, and donefoldBar stays null.
			undonefoldBar = new ListFoldableBar(getApplicationContext(), ListFoldableBar.ListType.AppFile);
			undonefoldBar.setTitle("未安装");
			undonefoldBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
					// The tapped row index is used directly in uninstalledlist, which groupingApps
					// pushed into this bar in the same order.
					showAppOperationChoice(uninstalledlist.get(position), position);
				}
			});
			donefoldBar = new ListFoldableBar(getApplicationContext(), ListFoldableBar.ListType.AppFile);
			donefoldBar.setTitle("已安装");
			donefoldBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
					showAppOperationChoice(installedlist.get(position), position);
				}
			});
			layout.addView(undonefoldBar);
			layout.addView(donefoldBar);
		}
		else if(type == Type_Media) {
			title.setText("音视频管理");
			undonefoldBar = new ListFoldableBar(getApplicationContext(), ListFoldableBar.ListType.MediaFile);
			undonefoldBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
					showJobOperationChoice(dataslist.get(position), position);
				}
				
			});
			undonefoldBar.setNoTitle();
			layout.addView(undonefoldBar);
			
		}
		else if(type == Type_Doc) {
			title.setText("文档管理");
			undonefoldBar = new ListFoldableBar(getApplicationContext(), ListFoldableBar.ListType.DocFile);
			undonefoldBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
					showJobOperationChoice(dataslist.get(position), position);
				}
				
			});
			undonefoldBar.setNoTitle();
			layout.addView(undonefoldBar);
			
		}
		
		
			// Reading from the database happens off the UI thread. The messages go out in order:
			// show progress, hide progress, then redraw, so updateList sees the dataslist that was
			// just assigned.
			Thread loadThread = new Thread(new Runnable() {

	    		 public void run() {
	    			 HardWare.sendMessage(handler, 16711686);
	    			 dataslist = dbhelper.getJobs(type);
	    			 HardWare.sendMessage(handler, 16711687);
	    			 HardWare.sendMessage(handler, 16711683);
	    		 };
	    	});
	    	
	    loadThread.start();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	@Override  
	protected void onPause() {  
	       
	    super.onPause();  
	}  

	@Override  
	protected void onDestroy() {  
	       
		super.onDestroy();
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
	}
	
	public void toastShort(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * App mode regroups the jobs by install state. Media and document modes push dataslist into
	 * the single bar unchanged. Any other type does nothing.
	 */
	void updateList(int type) {
		switch(type) {
		case Type_App:
			groupingApps();
			break;
		case Type_Doc:
		case Type_Media:
			undonefoldBar.setData(dataslist.toArray());
			undonefoldBar.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * Both lists are cleared first, so calling this again does not duplicate rows. Jobs whose file
	 * getApkFileInfo cannot read (it returns null) go into neither list. For example, with three
	 * jobs, one unreadable and one installed, each bar shows the count "1". Each kept entry holds
	 * its own copy of the job and the job's time.
	 */
	void groupingApps() {
		if(dataslist != null) {
			uninstalledlist.clear();
			installedlist.clear();
			for (DownloadJobInfo info : dataslist) {
				AppFileInfo appinfo = FileManager.getApkFileInfo(getApplicationContext(), info.getFilePath());
				if(appinfo != null) {
					appinfo.jobinfo = new DownloadJobInfo(info);
					appinfo.FileTime = info.getJobTime();
					if(!appinfo.Installed) {
						uninstalledlist.add(appinfo);
					}
					else {
						installedlist.add(appinfo);
					}
				}
			}
			undonefoldBar.setData(uninstalledlist.toArray());
			undonefoldBar.notifyDataSetChanged();
			undonefoldBar.setNums(""+uninstalledlist.size());
			donefoldBar.setData(installedlist.toArray());
			donefoldBar.notifyDataSetChanged();
			donefoldBar.setNums(""+installedlist.size());
		}
	}
	
	/**
	 * The first item depends on the job. A current size of 0 gives "redownload", an openable job
	 * gives "browse/play", and anything else gives "completed". The items always sit in the order
	 * first action, share, delete, cancel, which is the order of the cases in
	 * JobOperationChoiceListener.
	 */
	void showJobOperationChoice(DownloadJobInfo job, int listPos) {
        if(null == job) {
        	return;
        }
        String oper1 = "已完成";
        if(job.getCurSize() == 0)
        	oper1 = "重新下载";
        else if(job.isOpenAble()) {
        	oper1 = "浏览/播放";
        }
		String[] items = new String[]{oper1,"分享文件", "删除文件","取消"};
		AlertDialog.Builder alertdlg = new AlertDialog.Builder(this); 
		alertdlg.setTitle("请选择操作");
		alertdlg.setItems(items, new JobOperationChoiceListener(job, listPos));
		alertdlg.show();
	}
	
	void showAppOperationChoice(AppFileInfo job, int listPos) {
        if(null == job) {
        	return;
        }
        String oper1 ;
        // A size of "0B" marks an empty file and takes priority over the install state, as it does
        // in AppOperationChoiceListener.
        if("0B".equals(job.Size))
        	oper1 = "重新下载";
        else if(job.Installed && !job.IsNew) {
        	oper1 = "运行";
        }
        else if(!job.Installed) {
        	oper1 = "安装";
        }
        else {
        	oper1 = "升级至该版本";
        }
		// Same position layout as the job menu; AppOperationChoiceListener relies on it.
		String[] items = new String[]{oper1,"分享文件", "删除文件","取消"};
		AlertDialog.Builder alertdlg = new AlertDialog.Builder(this); 
		alertdlg.setTitle("请选择操作");
		alertdlg.setItems(items, new AppOperationChoiceListener(job, listPos));
		alertdlg.show();
	}
	
	/**
	 * Captures the job and its row index when the dialog is built, so a later click acts on that
	 * row.
	 */
	class JobOperationChoiceListener implements DialogInterface.OnClickListener{
	
		DownloadJobInfo mjob;
		int ListPos;
		
		JobOperationChoiceListener(DownloadJobInfo job, int listPos) {
			mjob = job;
			ListPos = listPos;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int position) {
			
			switch (position) {
			// For a job with zero bytes, the job is reset and its file removed, the job is handed
			// back to the download manager, and this activity finishes. Otherwise the job's own
			// notification intent opens it; if no activity can start, a toast is shown instead.
			case 0:
				if(mjob != null) {
					if(mjob.getCurSize() == 0) {
						deleteFile(null, mjob, ListPos);
						restartDownload(mjob);
						finish();
					}
					else {
						try {
				    		startActivity(mjob.makeNotificationIntent());
				        } catch (Exception e) {
							Toast.makeText(getApplicationContext(), "无法打开该文件", Toast.LENGTH_SHORT).show();
				            return;
				        }
					}
				}
				break;
			case 1:
				// The message text carries the job's original URL, and the stream extra attaches
				// the local file.
				Intent sendIntent = mjob.makeSendIntent();
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.MESSAGE_SUBJECT));
				sendIntent.putExtra(Intent.EXTRA_TEXT, mjob.getOriUrl());
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mjob.getFilePath())));
				
				try {
					startActivity(Intent.createChooser(sendIntent, "share"));
				} catch (Exception e) {
					e.printStackTrace();
					// Retries with a wildcard type when no chooser target accepts the job's own
					// type. If that fails too, the user is told.
					sendIntent.setType("*/*");
					try {
						startActivity(Intent.createChooser(sendIntent, "share"));
					} catch (Exception e1) {
						Toast.makeText(getApplicationContext(), "启动分享失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 2:
				deleteFile(null, mjob, ListPos);
				break;
			default:
				break;
			}
		}
	}
	
	class AppOperationChoiceListener implements DialogInterface.OnClickListener{
		
		AppFileInfo appfile;
		DownloadJobInfo mjob;
		int listpos;
		
		/**
		 * When job is null, mjob also stays null, and case 0 then does nothing.
		 */
		AppOperationChoiceListener(AppFileInfo job, int listPos) {
			
			appfile = job;
			listpos = listPos;
			if(appfile != null) {
				mjob = appfile.jobinfo;
			}
		}
		
		@Override
		public void onClick(DialogInterface dialog, int position) {
			
			switch (position) {
			// Checks run in the same order as the labels in showAppOperationChoice, so each branch
			// matches the text the user tapped. Empty file means redownload, IsNew means install
			// over the existing app, installed means launch, and otherwise install.
			case 0:
				if(appfile != null) {
					if("0B".equals(appfile.Size)) {
						deleteFile(appfile, mjob, listpos);
						restartDownload(mjob);
						finish();
					}
					else if(appfile.IsNew && mjob != null) {
						SetupFile(mjob.getFileRootDir(), mjob.getFilePath());
					}
					else if(appfile.Installed) {
						Intent intent = getLaunchIntent(appfile.packageName);
						if(intent != null) 
							startActivity(intent);
						else
							Toast.makeText(getApplicationContext(), "启动应用失败", Toast.LENGTH_SHORT).show();
					}
					else if(mjob != null) {
						SetupFile(mjob.getFileRootDir(), mjob.getFilePath());
					}
				}
				break;
			case 1:
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.MESSAGE_SUBJECT));
					shareIntent.putExtra(Intent.EXTRA_TEXT, "我已经下载了这个很好用的软件,赶紧下载吧\n"+ mjob.getOriUrl());
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mjob.getFilePath())));
					// The APK MIME type is fixed here. Unlike the job share, there is no wildcard
					// retry, so a failure goes straight to the toast.
					shareIntent.setType("application/vnd.android.package-archive");
					startActivity(Intent.createChooser(shareIntent, "Sharing"));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "启动分享失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				deleteFile(appfile, mjob, listpos);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Wraps the single job in a Parcelable list under "JOBS" with "immediate" set to true. The
	 * same intent is both posted to the download manager's handler and used to start that
	 * activity.
	 */
	void restartDownload(DownloadJobInfo job) {
		ArrayList<Parcelable> jobs = new ArrayList<Parcelable>();
		jobs.add(job);
		
		Intent intent = new Intent(this, DownLoadManageActivity.class);
		intent.putParcelableArrayListExtra("JOBS", jobs);
		intent.putExtra("immediate", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		
		// hand the job list to the download manager
		HardWare.sendMessage(DownLoadManageActivity.getHandler(), 16711685, intent);
		
		startActivity(intent);
	}
	
	/**
	 * Marks the job as NewJob with size 0, saves it through updateJob, then deletes the file and
	 * clears notification 0. Every step sits in one try block, so an exception stops the steps
	 * after it and leaves the list as it was. listpos must be a row index in the list that the
	 * entry came from.
	 */
	void deleteFile(AppFileInfo appfile, DownloadJobInfo job, int listpos) {
		try {
			if(job != null) {
				DataBaseHelper dbhelper = DataBaseHelper.getInstance(getApplicationContext());

				job.setStatus(DownloadJobInfo.JobStatus.NewJob);
				job.setCurSize(0);
				dbhelper.updateJob(job, true, true);
				FileManager.deleteFile(job.getFilePath());
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			    // Download notifications are all posted with id 0.
			    notificationManager.cancel(0);
			    try {
			    	// When the job name contains this fixed marker, the stored update-file version
			    	// is set back to the running app's version.
			    	if(job.getJobName().contains("我查查二维码")) {
			    		WccConfigure.setUpdateFileVersionId(getApplicationContext(), WccConstant.APP_VERSION);
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			    // The install state picks the list and bar, the same rule groupingApps used to
			    // place the entry.
			    if(appfile != null) {
			    	if(!appfile.Installed) {
			    		uninstalledlist.remove(listpos);
			    		undonefoldBar.setData(uninstalledlist.toArray());
			    		undonefoldBar.notifyDataSetChanged();
			    	}
			    	else {
			    		installedlist.remove(listpos);
			    		donefoldBar.setData(installedlist.toArray());
			    		donefoldBar.notifyDataSetChanged();
			    	}
			    }
			    else {
			    	
			    	// In app mode with no appfile, nothing is removed and the bar is only
			    	// refreshed.
			    	if(type == Type_Media || type == Type_Doc) {
				    	dataslist.remove(listpos);
				    	undonefoldBar.setData(dataslist.toArray());
				    }
		    		undonefoldBar.notifyDataSetChanged();
			    }
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets mode 755 on the directory and 644 on the file when Validator accepts each path. The APK
	 * is then opened with ACTION_VIEW and the package-archive MIME type, which hands it to the
	 * system installer.
	 */
	private void SetupFile(String rootdir,String filepath){
		
		
		try {
			if(Validator.isEffective(rootdir))
				FileManager.changeMod("755", rootdir);
			
			if(Validator.isEffective(filepath))
				FileManager.changeMod("644", filepath);
			
			File f=new File(filepath);
			Intent intent=new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f),"application/vnd.android.package-archive");
			startActivity(intent);
			
		} catch (Exception e) {
			// report install failure
			HardWare.sendMessage(handler, 16712284);
		}
	}
	
	/**
	 * Returns null when the package has no launchable activity or when the lookup throws; the
	 * caller shows a toast on null.
	 */
	private Intent getLaunchIntent(String packageName) {
		
		PackageManager pm = getPackageManager();
		Intent intent = new Intent();
		try {
			intent = pm.getLaunchIntentForPackage(packageName);
		} catch (Exception e) {
			intent = null;
		}
		return intent;
	}
}
