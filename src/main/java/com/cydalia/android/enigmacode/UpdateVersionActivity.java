/*
 * Shows whether a newer app version exists and drives its download and install. onCreate either
 * reuses version info that was already checked, or starts CheckVersionRunnable on a worker thread,
 * which reports back through handler by message code. The handler runs the screen through its
 * states: checking, no update, new version, and install prompt. Update Now either installs an
 * already downloaded file whose version id and MD5 match, or passes the job to
 * DownLoadManageActivity and closes. The static isDownloading flag is shared by every instance of
 * this screen, so a reopened screen knows a download is still running.
 */
package com.cydalia.android.enigmacode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalia.WccActivity;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.VersionInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccConstant;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.List;

public class UpdateVersionActivity extends WccActivity
{
	public static String TAG = UpdateVersionActivity.class.getSimpleName();

	private LinearLayout updateversion_layout;
	private TextView VersionStatusView;
	private TextView DescriptionView;
	ProgressBar probar;
	private Button UpdateNowButton;
	private Button UpdateLaterButton;
	private Button UpdateCloseButton;
	VersionInfo versioninfo;

	
	/**
	 * Static, so it outlives this activity: a new instance created while a download runs relabels
	 * its buttons from it, and it is cleared only when a download fails or is cancelled.
	 */
	private static boolean isDownloading = false;
	
	private boolean HasNewVersion = false;

	public SharedPreferences sharepre = null;
	/**
	 * True only between onResume and onPause; it decides whether a check failure also shows a
	 * toast.
	 */
	public boolean IsActivityShow = false;

	boolean invokeDownloadManager = true;

    private ProgressDialog DownLoadprogressDlg;

    private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Keeps the display on while this window is visible, because the check and the download
		// can take a while.
		if (window != null)
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.updateversion);

		this.updateversion_layout = (LinearLayout) findViewById(R.id.updateversion_layout);
		this.UpdateNowButton = (Button)findViewById(R.id.UpdateNow);
		this.UpdateLaterButton = (Button)findViewById(R.id.UpdateLater);
		this.UpdateCloseButton = (Button)findViewById(R.id.UpdateClose);
		// A download already in progress gets different button labels, though both buttons keep
		// the same listeners.
		if(isDownloading)
		{
			this.UpdateNowButton.setText("查看进度");
			this.UpdateLaterButton.setText("关闭");
		}
			
		this.UpdateNowButton.setOnClickListener(new UpdateNowButtonListener());
		this.UpdateLaterButton.setOnClickListener(new UpdateLaterButtonListener());
		// The close button shares the later listener, so both just finish the activity.
		this.UpdateCloseButton.setOnClickListener(new UpdateLaterButtonListener());
		
		this.VersionStatusView = (TextView)findViewById(R.id.UpdateVersionStatus);
		this.probar = (ProgressBar)findViewById(R.id.version_checking);
		this.DescriptionView = (TextView)findViewById(R.id.Description);
		// Created on the UI thread, so messages posted from CheckVersionRunnable's worker thread
		// are handled where views may be touched.
		handler = new Handler() {

			public void handleMessage(Message msg) {

				try {
					switch (msg.what)
					{
						// version check failed
						case 16712288:
							probar.setVisibility(View.INVISIBLE);
							UpdateCloseButton.setVisibility(View.VISIBLE);
							VersionStatusView.setText(getString(R.string.CheckVersionFailure));
							VersionStatusView.postInvalidate();
							if(IsActivityShow)
								toastShort(getString(R.string.CheckVersionFailure));
							break;
						// version check finished
						case 16712287:
							probar.setVisibility(View.INVISIBLE);
							// Any status other than NO_CHANGE posts the show-new-version message
							// back to this handler, so that display code lives in one case.
							if (versioninfo.getVersionStatus() != VersionInfo.NO_CHANGE)
							{
								Message msgPop = Message.obtain(handler, 16712286);
								msgPop.sendToTarget();
							}
							else
							{
								VersionStatusView.setText(getString(R.string.NoNewVersion));
								UpdateNowButton.setVisibility(View.INVISIBLE);
								UpdateLaterButton.setVisibility(View.INVISIBLE);
								UpdateCloseButton.setVisibility(View.VISIBLE);
							}
							break;
						// show the new version
						case 16712286:
							VersionStatusView.setText(getString(R.string.HasNewVersion));
							DescriptionView.setText(versioninfo.getDescription());
							if(isDownloading)
							{
								UpdateNowButton.setText("查看进度");
								UpdateLaterButton.setText("关闭");
							}
							UpdateNowButton.setVisibility(View.VISIBLE);
							UpdateLaterButton.setVisibility(View.VISIBLE);
							VersionStatusView.postInvalidate();
							UpdateNowButton.postInvalidate();
							UpdateLaterButton.postInvalidate();
							DescriptionView.postInvalidate();
							break;
						// download of the update file failed
						case 16712284:
							if (DownLoadprogressDlg != null)
								DownLoadprogressDlg.dismiss();
							// Clearing the shared flag lets the next Update Now press start a
							// fresh download, and deleting the file stops the partial file from
							// passing the reuse check.
							isDownloading = false;
							toastShort(getString(R.string.DownLoadFailure));
							DeleteSetupFile();
							break;
						// install the downloaded update file
						case 16712281:
							if (DownLoadprogressDlg != null && DownLoadprogressDlg.isShowing())
								DownLoadprogressDlg.dismiss();
							// Hides the screen's own layout so only the install dialog is left.
							updateversion_layout.setVisibility(View.GONE);
							ShowSetupAlert();
							break;
						default:
					}
					// Any exception in a case is swallowed, so a failed UI update leaves the
					// screen as it was.
					super.handleMessage(msg);
				} catch (Exception e) {
				}
			}
		};
		
		// Cached version info skips the network check when isChecked() is already true.
		this.versioninfo = DataProvider.getInstance(getApplicationContext()).getVersionInfo();
		if(this.versioninfo!=null && this.versioninfo.isChecked())
		{
			// Carriage returns become spaces so that CRLF text does not show stray breaks.
			DescriptionView.setText(versioninfo.getDescription().replace('\r', ' '));
			if(this.versioninfo.getVersionStatus() != VersionInfo.NO_CHANGE)
			{
				// Stays null if the update file is missing or unreadable, and then the MD5
				// comparison below fails.
				String fileMd5 = null;
				String DownloadedVersionID = WccConfigure.getUpdateFileVersionId(getApplicationContext());
				try
				{
					byte[] buf = new byte[1024];
					int byteCount;
					MessageDigest digest = MessageDigest.getInstance("MD5");
					FileInputStream in = new FileInputStream(FileManager.getUpdateDir() + "/" +FileManager.getUpdateFile());
					// read returns -1 at end of file, which ends the loop.
					while ((byteCount = in.read(buf)) >0)
					{
						digest.update(buf, 0, byteCount);
					}
					in.close();
					fileMd5 = DataConverter.convertMD5(digest.digest());
					
				}catch (Exception e) {}
				
				// All four must hold for the stored file to be reused: the stored version id
				// equals the server's, the file is over 10 bytes, and the server MD5 is present
				// and equals the computed one. A file of 0 bytes fails the size test, so the
				// version id is shown and the user must download.
				if( DownloadedVersionID.equals(this.versioninfo.getVersionID()) 
						&& FileManager.getFileSize(FileManager.getUpdateDir() + "/" +FileManager.getUpdateFile()) > 10 
						&& this.versioninfo.getMD5() != null
						&& this.versioninfo.getMD5().equals(fileMd5))
				{
					VersionStatusView.setText(getString(R.string.HasNewVersion));
					UpdateNowButton.setVisibility(View.INVISIBLE);
					UpdateLaterButton.setVisibility(View.INVISIBLE);
					// A valid file is already present, so the buttons are hidden and the install
					// prompt is posted instead of offering a download.
					HardWare.sendMessage(handler,16712281);
				}
				else
				{
					VersionStatusView.setText(getString(R.string.HasNewVersion)+": "+this.versioninfo.getVersionID());
				}
			}
			else
			{
				DescriptionView.setText("");
				VersionStatusView.setText(getString(R.string.NoNewVersion));
				UpdateNowButton.setVisibility(View.INVISIBLE);
				UpdateLaterButton.setVisibility(View.INVISIBLE);
				UpdateCloseButton.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// The buttons stay hidden and the spinner turns until the worker posts either the
			// finished or the failed code.
			new Thread(CheckVersionRunnable).start();
			UpdateNowButton.setVisibility(View.INVISIBLE);
			UpdateLaterButton.setVisibility(View.INVISIBLE);
			probar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		this.IsActivityShow = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		this.IsActivityShow = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	class UpdateNowButtonListener implements View.OnClickListener
	{
	    public void onClick(View v)
	    {	   
			String fileMd5 = null;
			// The same reuse check as in onCreate is run again at click time, since a download may
			// have completed after the screen opened.
			String DownloadedVersionID = WccConfigure.getUpdateFileVersionId(getApplicationContext());
			try
			{
				byte[] buf = new byte[1024];
				int byteCount;
				MessageDigest digest = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(FileManager.getUpdateDir() + "/" +FileManager.getUpdateFile());
				while ((byteCount = in.read(buf)) >0)
				{
					digest.update(buf, 0, byteCount);
				}
				in.close();
				fileMd5 = DataConverter.convertMD5(digest.digest());
				
			}catch (Exception e) {}
			
			if( DownloadedVersionID.equals(versioninfo.getVersionID()) 
					&& FileManager.getFileSize(FileManager.getUpdateDir() + "/" +FileManager.getUpdateFile()) > 10 
					&& versioninfo.getMD5() != null
			        && versioninfo.getMD5().equals(fileMd5))
			{
				HardWare.sendMessage(handler,16712281);
				return;
			}
			
			// Overwrites the stored update-file version id with WccConstant.APP_VERSION before the
			// download starts; the reuse check later compares this stored id against the server
			// version id.
			WccConfigure.setUpdateFileVersionId(getApplicationContext(), WccConstant.APP_VERSION);
			
			if(!isDownloading)
			{
				isDownloading = true;
			}
			
			// This hands off the job and finishes the activity, so nothing after it runs on this
			// screen.
			startDownloadManager();
			
	    }
	}
	
	class UpdateLaterButtonListener implements View.OnClickListener
	{
	    public void onClick(View v) 
	    {	    	
	    	finish();
	    }
	}
	
	class UpdateCancelButtonListener implements DialogInterface.OnClickListener
	{
	    /**
	     * Dismisses any progress dialog, clears the shared download flag and removes the partial
	     * update file.
	     */
	    public void onClick(DialogInterface dialog, int which) 
	    {	    	
	    	if(DownLoadprogressDlg!=null)
	    		DownLoadprogressDlg.dismiss();
	    	DownLoadprogressDlg = null;
	    	isDownloading = false;
            DeleteSetupFile();
	    }
	}
    
	/**
	 * Runs off the UI thread. LoadConfig is called before getVersionInfo so the info is fresh, and
	 * a version id that Validator.isEffective rejects counts as a failure.
	 */
	private final Runnable CheckVersionRunnable = new Runnable()
	{
		@Override
		public void run()
		{

			DataProvider.getInstance(getApplicationContext()).LoadConfig();
			
			// The field is written on the worker thread; the handler reads it only after the
			// finished message arrives.
			versioninfo = DataProvider.getInstance(getApplicationContext()).getVersionInfo();			

			if (versioninfo != null && Validator.isEffective(versioninfo.getVersionID()))
			{
				HardWare.sendMessage(handler, 16712287);
			}
			else
			{
				HardWare.sendMessage(handler, 16712288);
			}
		}
	};
    
	public boolean HasNewVersion()
	{
		// Resets the field and returns false on every call.
		this.HasNewVersion = false;
		return this.HasNewVersion;
	}

	private void SetupFile()
	{
		try
		{
			String savePath = FileManager.getUpdateDir() + "/";
			String fileName = savePath + FileManager.getUpdateFile();
			// Loosens the permissions of the directory and the file so that the installer launched
			// by the VIEW intent can read the package.
			FileManager.changeMod("755", savePath);
			FileManager.changeMod("644", fileName);
			File f = new File(fileName);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(Intent.ACTION_VIEW);
			// The package-archive MIME type makes the system route the file URI to the package
			// installer.
			intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			startActivity(intent);
		}
		catch (Exception e)
		{
			// Any failure posts the download-failure code, whose handler toasts and deletes the
			// file.
			HardWare.sendMessage(handler, 16712284);
		}
	}

	public void DeleteSetupFile()
	{
		try
		{
			// Deletion errors are ignored; the file may not exist.
			FileManager.deleteFile(FileManager.getUpdateDir() + "/" + FileManager.getUpdateFile());
		}
		catch (Exception e) {}
	}
	
	public boolean isIntentAvailable(Intent intent)
	{
		final PackageManager packageManager = this.getPackageManager();
		// True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY; an empty
		// list gives false.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	private void startDownloadManager()
	{
		Intent downloadmanageractivityintent = new Intent();
		downloadmanageractivityintent.setClass(UpdateVersionActivity.this, DownLoadManageActivity.class);
		// The job name joins a fixed label with the server version id; the URL, MD5, directory and
		// file name tell the download screen what to fetch and where to save it.
		downloadmanageractivityintent.putExtra("jobname", "我查查二维码V"+versioninfo.getVersionID());
		downloadmanageractivityintent.putExtra("joburl", versioninfo.getDownloadUrl());
		downloadmanageractivityintent.putExtra("md5", versioninfo.getMD5());
		downloadmanageractivityintent.putExtra("rootdir", FileManager.getUpdateDir());
		downloadmanageractivityintent.putExtra("filename", FileManager.getUpdateFile());
		downloadmanageractivityintent.putExtra("immediate",true);
		// FLAG_ACTIVITY_MULTIPLE_TASK replaces any flags already on the intent.
		downloadmanageractivityintent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// The same intent goes both to the handler returned by DownLoadManageActivity.getHandler()
		// under code 16711685 and to startActivity.
		HardWare.sendMessage(DownLoadManageActivity.getHandler(),16711685,downloadmanageractivityintent);
		startActivity(downloadmanageractivityintent);
		finish();
	}
	
	void ShowSetupAlert()
	{
		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Launches the installer, then closes this screen whether or not the launch
				// succeeded.
				SetupFile();
				finish();
			}
		};
		DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
			}
		};
		
		// Show the alert
		AlertDialog.Builder alertdlg = HardWare.showDialog(this, "新版本安装", "新版本已下载成功，准备安装...", "安装", "取消", positive, negative);
		// Dismissing the dialog with back also finishes the activity, so the hidden layout never
		// shows again.
		alertdlg.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		});

	}
	
	public void toastShort(String showtext)
	{
		// Short toast on this activity's context.
		Toast.makeText(this, showtext, Toast.LENGTH_SHORT).show();
	}
}
