/*
 * Models one resumable HTTP download job: its target path, URLs, byte counts and a status code
 * from JobStatus, and a worker thread that does the transfer and reports through a
 * DownloadListener. startDownload first checks whether the file on disk is already complete. If
 * not, it sets Connecting, starts a 15-second stall timer and a 500 ms progress timer, and
 * launches DownLoadRunnable, which may request the size and then calls downLoad. downLoad asks for
 * a byte range from CurSize, writes chunks to a temp file and appends each block to the target
 * through appendBlock. The isLoading flag, shared by callers, timers and the worker, is the stop
 * signal that every loop polls.
 */
package com.cydalia.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.VeDate;
import com.cydalia.util.WccConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadJobInfo  implements Parcelable {
	private static String TAG = "DownloadJobInfo";
	private String Speed = "";
	/**
	 * Set when the worker starts and when it ends, and on finishing; getJobTime formats it as a
	 * day.
	 */
	private long lastDataArriveTime = 0;
	/**
	 * Time of the previous speed sample; zero means no sample has been taken yet.
	 */
	private long lastTimeForSpeed = 0;
	/**
	 * True from startDownload until the worker ends or stopDownload runs; the read loop checks it
	 * between reads, so clearing it is how a stop reaches the thread.
	 */
	private boolean isLoading = false;
	private Thread mjobthread;
	private Timer mTimeoutTimer;
	private Timer mProgressTimer;
	private DownloadListener Listener;
	//Download Info
	private String JobName;
	private String FileRootDir;
	private String FileName;
	private String tempDir;
	private int CurStatus;
	protected String oriUrl;
	/**
	 * Built from oriUrl by setOriUrl; every request uses this form, never oriUrl.
	 */
	protected String DownloadUrl;
	/**
	 * Bytes counted as received; checkCurSize resyncs it with the target file's length on disk.
	 */
	private long CurSize;
	private long TotalSize;
	//PartDownload
	private boolean isContentRangeAble = true;
	/**
	 * When false, the worker skips the size request and downLoad learns TotalSize from the
	 * response headers alone.
	 */
	protected boolean needRequestFilesize = true;
	/**
	 * Connection owned by the running downLoad; the worker compares it with its own conn after
	 * each blocking step and returns quietly if they differ.
	 */
	private HttpURLConnection curConnect;
	private String MD5;

	public boolean isNotified = false;

	public DownloadJobInfo()
	{
		super();
		CurStatus = JobStatus.Stop;
	}

    /**
     * Copies identity and progress only; the listener, MD5, range flag, timers and thread stay at
     * their defaults.
     */
    public DownloadJobInfo(DownloadJobInfo job) {
		super();

		JobName = job.JobName;
		FileRootDir = job.FileRootDir;
		FileName = job.FileName;
		oriUrl = job.oriUrl;
		DownloadUrl = job.DownloadUrl;
		CurStatus = job.CurStatus;
		CurSize = job.CurSize;
		TotalSize = job.TotalSize;
		lastDataArriveTime = job.lastDataArriveTime;
	}

    /**
     * The file name comes from the last URL segment with %20 turned into underscores, e.g.
     * ".../my%20app.apk" gives "my_app.apk"; if there is no segment, DataConverter.getMD5 of the
     * URL bytes is used, and a non-blank fileName overrides both.
     */
    public DownloadJobInfo(String jobName, String fileRoot, String downloadUrl, String fileName, String md5) {
		super();
		setOriUrl(downloadUrl);

		FileName = DataConverter.ExtractFileName(downloadUrl);
		if (FileName != null) {
			FileName = FileName.replace("%20", "_");
		} else {
			FileName = DataConverter.getMD5(downloadUrl.getBytes());
		}
		FileRootDir = fileRoot;
		if (Validator.isEffective(fileName)) {
			FileName = fileName;
		}
		if (Validator.isEffective(jobName))  {
			JobName = jobName;
		} else {
			JobName = FileName;
		}
		CurStatus = JobStatus.NewJob;
		TotalSize = 0;
		// Must follow the FileRootDir and FileName assignments, since getFilePath needs them; a
		// file already on disk makes CurSize its length, so the next range request resumes from
		// there and the job starts as Stop, not NewJob.
		setCurSize(FileManager.getFileSize(getFilePath()));
		if (getCurSize() > 0){
			CurStatus = JobStatus.Stop;
		}
		this.MD5 = md5;
	}

	/**
	 * The disk length wins: any mismatch, or a length of 0, is written into CurSize.
	 */
	public void checkCurSize() {
		long filesize = FileManager.getFileSize(getFilePath());
		if (getCurSize() != filesize || filesize == 0) {
			setCurSize(filesize);
		}
	}

	public void setDownloadListener(DownloadListener listener)  {
		Listener = listener;
	}

	public String getJobName() {
		return JobName;
	}

	public void setJobName(String jobName) {
		JobName = jobName;
	}

	public String getFileRootDir() {
		return FileRootDir;
	}

	public void setFileRootDir(String fileRootDir) {
		FileRootDir = fileRootDir;
	}

	public String getOriUrl() {
		return oriUrl;
	}

	/**
	 * The name part is URL-encoded only when the URL is exactly root plus name and does not start
	 * with WCC_URL. Existing %20 sequences are swapped for a placeholder before encoding and
	 * restored after, so they come through unchanged.
	 */
	public void setOriUrl(String Url) {
		oriUrl = Url;
		String FileRoot = DataConverter. ExtractFileRoot(Url);
		String encodefile = DataConverter.ExtractFileName(Url);
		if (encodefile!=null && Url!=null
				&& Url.equals(FileRoot+encodefile)
				&& !Url.startsWith(WccConstant.WCC_URL)) {
			encodefile = encodefile.replace("%20", "#@$&");
			DownloadUrl = FileRoot + DataConverter.urlEncode(encodefile).replace("#@$&", "%20");
		} else {
			DownloadUrl = Url;
		}

	}

	/**
	 * Root and name are joined with no separator added, so FileRootDir must end with one; a blank
	 * FileName falls back to a filtered form of DownloadUrl.
	 */
	public String getFilePath() {
		return Validator.isEffective(FileName)? FileRootDir+FileName:FileRootDir+DataConverter.FilterFileChar(DownloadUrl);
	}

	public void setMD5(String MD5) {
		this.MD5 = MD5;
	}

	public String getMD5() {
		return MD5;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getFileName() {
		return FileName;
	}

	public void setLastUpdateTime(long time) {
		lastDataArriveTime = time;
	}

	public long getLastUpdateTime() {
		return lastDataArriveTime;
	}

	public String getJobTime() {
		return VeDate.getDay(new Date(lastDataArriveTime));
	}

	/**
	 * Only the three failure codes trigger DownLoadException here; for all other codes, callers
	 * send their own updateJob.
	 */
	public void setStatus(int status) {
		CurStatus = status;
		if (CurStatus == JobStatus.NetWorkException
				|| CurStatus == JobStatus.NoSDCard
				|| CurStatus == JobStatus.LessSpace) {
			if (Listener!=null)  {
				Listener.DownLoadException(getOriUrl());
			}
		}
	}

	public int getStatus() {
		return CurStatus;
	}

	/**
	 * NewJob and Waitting are both startable and stoppable; Finish and Disconnecting are neither.
	 */
	public boolean isStartAble() {
		switch (CurStatus) {
		case JobStatus.NewJob:
		case JobStatus.Stop:
		case JobStatus.Waitting:
		case JobStatus.Md5Error:
		case JobStatus.NoSDCard:
		case JobStatus.LessSpace:
		case JobStatus.NetWorkException:
			return true;
		}
		return false;
	}

	public boolean isStopAble() {
		switch (CurStatus) {
		case JobStatus.NewJob:
		case JobStatus.Connecting:
		case JobStatus.Loading:
		case JobStatus.Waitting:
			return true;
		}
		return false;
	}

	public boolean isContentRangeAble() {
		return isContentRangeAble;
	}

	public boolean isSetupAble() {
		return (CurStatus == JobStatus.Finish && FileName.endsWith(".apk"));
	}

	public boolean isFinished() {
		return (CurStatus == JobStatus.Finish);
	}

	public boolean isOpenAble()  {
		return isAudio() || isVideo()
				|| isImage() || isDocument()
				|| isZip() || isTxt();
	}

	public boolean isMedia() {
		return (isAudio() || isVideo());
	}

	public boolean isVideo() {
		return FileManager.isVideo(FileName);
	}
	public boolean isAudio() {
		return FileManager.isAudio(FileName);
	}
	public boolean isImage() {
		return FileManager.isImage(FileName);
	}
	public boolean isDocument() {
		return FileManager.isDocument(FileName);
	}
	public boolean isTxt() {
		return FileManager.isTxt(FileName);
	}
	public boolean isZip() {
		return FileManager.isZip(FileName);
	}

	/**
	 * Returns everything after the last dot of DownloadUrl, e.g. "b.apk?x=1" gives "apk?x=1"; a
	 * URL with no dot is returned whole.
	 */
	public String getFileExtName() {
		String[] strs=DownloadUrl.split("\\.");
		return strs[strs.length-1];
	}

	/**
	 * Disconnecting is only left when downLoad finishes, which turns it into Stop.
	 */
	public boolean isNeedWaitOperate() {
		return (CurStatus == JobStatus.Disconnecting);
	}

	/**
	 * Maps each code to a user-facing label; codes not listed, such as 7, give an empty string.
	 */
	public String getStatusCN()  {
		String status;
		switch (CurStatus) {
		case JobStatus.NewJob:
			status = "未下载";
			break;
		case JobStatus.Stop:
			status = "已暂停";
			break;
		case JobStatus.Connecting:
			status = "正在连接";
			break;
		case JobStatus.Loading:
			status = "正在下载";
			break;
		case JobStatus.Finish:
			status = "完成";
			break;
		case JobStatus.Disconnecting:
			status = "正在断开连接";
			break;
		case JobStatus.Waitting:
			status = "正在等待下载";
			break;
		case JobStatus.Md5Error:
			status = "软件包校验错误";
			break;
		case JobStatus.NoSDCard:
			status = "未检测到SD卡";
			break;
		case JobStatus.LessSpace:
			status = "SD卡剩余空间不足";
			break;
		case JobStatus.NetWorkException:
			status = "连接失败";
			break;
		default:
			status = "";
		break;
		}
		return status;
	}

	public void updateJob() {
		if (Listener!=null)  {
			Listener.DownLoadUpdate(getOriUrl());
		}
	}

	/**
	 * Writes the field directly instead of through setStatus, so no exception callback can fire.
	 */
	public void setWaiting() {
		CurStatus = JobStatus.Waitting;
		updateJob();
	}

	public boolean isWaiting() {
		return CurStatus == JobStatus.Waitting;
	}

	public boolean isDownloadRunning() {
		return isLoading;
	}

	public long getTotalSize() {
		return TotalSize;
	}

	public void setTotalSize(long totalSize) {
		TotalSize = totalSize;
	}

	public long getCurSize() {
		return CurSize;
	}

	public void setCurSize(long curSize) {
		CurSize = curSize;
	}

	public void setSpeed(String speed) {
		Speed = speed;
	}

	public String getSpeed() {
		return Speed;
	}

	/**
	 * Rate is bytes*1000/elapsed ms: 25600 bytes over 500 ms gives 51200 per second, formatted
	 * with "/S". On the first sample the elapsed time is 0, so the speed is empty.
	 */
	private void setSpeed(int bytes, long curTime) {
		if (lastTimeForSpeed == 0) lastTimeForSpeed = curTime;
		int time = (int)(curTime - lastTimeForSpeed);
		if (time > 0 && bytes > 0) {
			Speed = DataConverter.RenameByteSize(bytes*1000/time)+"/S";
		} else {
			Speed = "";
		}
		lastTimeForSpeed = curTime;
	}

	/**
	 * Integer percent: 512 of 2048 bytes gives "25%"; an unknown total of 0 gives "0%".
	 */
	public String getDownloadPercent() {
		return TotalSize==0?"0%":(int)((CurSize*100)/TotalSize) + "%";
	}

	public String getDownloadProcess() {
		return DataConverter.RenameByteSize(CurSize) + "/" + DataConverter.RenameByteSize(TotalSize);
	}

	/**
	 * When already running, only relabels the job as Loading. Otherwise a file at or beyond a
	 * known total is marked Finish, and the finish callback fires only if checkMD5 passes. A job
	 * still not finished then gets fresh timers and a new worker.
	 */
	public void startDownload() {
		if (isDownloadStopped()) {
			checkCurSize();
			if (getCurSize() >= getTotalSize() && getTotalSize() != 0) {
				setStatus(JobStatus.Finish);
				if (checkMD5(getFilePath(), getMD5(), true)) {
					lastDataArriveTime = System.currentTimeMillis();
					if (Listener!=null)  {
						Listener.DownLoadFinish(getOriUrl());
					}
				}
			}
			if (CurStatus != JobStatus.Finish) {
				isLoading = true;
				setStatus(JobStatus.Connecting);
				updateJob();
				if (mTimeoutTimer == null) {mTimeoutTimer = new Timer();}
				// Both timers take the current size as their baseline; the stall check first runs
				// after 15 s and then every 15 s.
				mTimeoutTimer.schedule(new TimeOutTimerTask(getCurSize()), 15000, 15000);
				if (mProgressTimer == null) {mProgressTimer = new Timer();}
				mProgressTimer.schedule(new ProgressReportTask(getCurSize()), 500, 500);
				mjobthread = new Thread(DownLoadRunnable);
				mjobthread.start();
			}
		} else {
			setStatus(JobStatus.Loading);
		}
	}

	/**
	 * Stops the job when fewer than 100 bytes arrived in the last window, or when the known total
	 * is reached; e.g. a baseline of 10000 and a current size of 10050 gives 50, which stops the
	 * download.
	 */
	private class TimeOutTimerTask extends TimerTask
	{
		long oldsize;
		TimeOutTimerTask(long size) {
			oldsize = size;
		}
		@Override
		public void run() {
			if (getCurSize() - oldsize < 100 || getCurSize() >= getTotalSize() && getTotalSize() != 0) {
				stopDownload();
				cancelTimers();
			}
			oldsize = getCurSize();
		}
	}

	/**
	 * Feeds the bytes gained since the last tick into setSpeed, then pushes a UI update.
	 */
	private class ProgressReportTask extends TimerTask
	{
		long oldsize;
		ProgressReportTask(long size) {
			oldsize = size;
		}
		@Override
		public void run() {
			setSpeed((int) (getCurSize() - oldsize), System.currentTimeMillis());
			oldsize = getCurSize();
			updateJob();
		}
	}

	/**
	 * Clears isLoading before interrupting, so the worker exits at its next check. Stop is written
	 * only over Connecting or Loading, so a failure code already set is kept.
	 */
	public void stopDownload() {
		if (isLoading) {
			isLoading = false;
			if (mjobthread != null) {
				try {
					mjobthread.interrupt();
				} catch (Exception e) {}
			}
			if (CurStatus == JobStatus.Connecting
					|| CurStatus == JobStatus.Loading) {
				setStatus(JobStatus.Stop);
			}
			if (!isContentRangeAble) {
				// deleteFile also writes Stop and resets CurSize, because a partial file without
				// range support cannot be resumed.
				deleteFile(JobStatus.Stop);
			}
			updateJob();
		}
	}

	public boolean isDownloadStopped() {
		return !isLoading;
	}

	/**
	 * The worker body: the size is requested only while it is unknown, and downLoad runs only if a
	 * size was found and no stop came in meanwhile.
	 */
	private Runnable DownLoadRunnable = new Runnable() {
		public void run() {
			lastDataArriveTime = System.currentTimeMillis();
			if (needRequestFilesize) {
				//request file size
				if (TotalSize == 0 && isLoading) {
					requestFileSize(DownloadUrl);
				}
				if (TotalSize != 0 && isLoading) {
					downLoad(DownloadUrl);
				}
			} else {
				downLoad(DownloadUrl);
			}
		}
	};

	/**
	 * Up to 4 attempts while still loading. getContentLength gives -1 when the length is unknown,
	 * so -1 means both "failed" and "retry". After each connect that succeeds, keep-alive is
	 * switched between on and off.
	 */
	private void requestFileSize(String url) {
		int filesize = -1;
		boolean useKeepAlive = true;
		for (int i = 0; i < 4 && filesize == -1; i++) {
			if (isLoading) {
				HttpURLConnection conn = null;
				try {
					conn = HardWare.getNetworkConnection(url,false);
					// A null connection still uses up one of the 4 attempts.
					if (conn == null) continue;
					if (useKeepAlive) {
						// System.setProperty is process-wide, so this affects every later
						// connection, not just this one.
						System.setProperty("http.keepAlive", "true");
						conn.setRequestProperty("Connection","Keep-Alive");
					} else {
						System.setProperty("http.keepAlive", "false");
					}
					conn.connect();
					filesize = conn.getContentLength();
					if (conn.getHeaderField("Accept-Ranges") != null) {
						isContentRangeAble = true;
					} else {
						isContentRangeAble = false;
					}
					if (useKeepAlive) {
						useKeepAlive = false;
					} else {
						useKeepAlive = true;
					}
				}
				catch (Exception e) {
					filesize = -1;
				} finally {
					if (conn != null) conn.disconnect();
				}
			}
		}
		if (filesize != -1) {
			setTotalSize(filesize);
			if (CurSize >= TotalSize) {
				isLoading = false;
				setStatus(JobStatus.Finish);
				if (Listener!=null)  {
					Listener.DownLoadFinish(getOriUrl());
				}
			}
		} else {
			// net exception
			isLoading = false;
			setStatus(JobStatus.NetWorkException);
			setTotalSize(0);
		}
		updateJob();
	}

	/**
	 * Sets the status first, then removes the target file and resyncs CurSize from disk.
	 */
	private void deleteFile(int status) {
		setStatus(status);
		try {
			FileManager.deleteFile(getFilePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkCurSize();
	}

	private void downLoad(String url) {
		HttpURLConnection conn = null;
		int readcount = 0;
		InputStream inStream = null;
		int bufferLth = 1024;
		byte[] buf = new byte[bufferLth];
		FileOutputStream outStream = null;
		// The temp block is named by the current millisecond and placed in tempDir, chosen further
		// down.
		String tempfileName = "" + System.currentTimeMillis();
		try {
			conn = HardWare.getNetworkConnection(url,false);
			curConnect = conn;
			if (conn == null) {
				isLoading = false;
				setStatus(JobStatus.NetWorkException);
				updateJob();
				return;
			}
			System.setProperty("http.keepAlive", "true");
			conn.setRequestProperty("Connection","Keep-Alive");
			// Identity encoding keeps the transferred byte count equal to the file bytes, which
			// the size checks below depend on.
			conn.setRequestProperty("Accept-Encoding","identity");
			// Resumes from the saved length: 51200 bytes on disk sends "bytes=51200-".
			conn.setRequestProperty("Range", "bytes=" + CurSize + "-");
			conn.connect();
			// An interrupt from stopDownload or a newer connection ends this attempt silently; the
			// same pair of checks follows each blocking call.
			if (Thread.interrupted()) {
				return;
			}
			if ( curConnect != conn) {
				return;
			}
			conn.setReadTimeout(8000);
			if (conn.getResponseCode()==HttpURLConnection.HTTP_OK || conn.getResponseCode()==HttpURLConnection.HTTP_PARTIAL) {
				//ok; a 200 answers the range with the whole file, so the part already saved is dropped
				if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
					deleteFile(JobStatus.Connecting);
				}
			} else if (conn.getResponseCode()==416) {
				isLoading = false;
				TotalSize = CurSize;
				setStatus(JobStatus.Finish);
				if (Listener!=null)  {
					Listener.DownLoadFinish(getOriUrl());
				}
				updateJob();
				return;
			}
			inStream = conn.getInputStream();
			if (Thread.interrupted()) {
				return;
			}
			if (curConnect != conn) {
				return;
			}
			int length = conn.getContentLength();
			if (Thread.interrupted()) {
				return;
			}
			if (curConnect != conn) {
				return;
			}
			// On a 206 the length is what remains: 51200 held plus 48800 gives a total of 100000.
			// On a 200, deleteFile has already reset CurSize, so this gives the full length.
			if (length != -1) {
				setTotalSize(CurSize + length);
			}
			String ContentRange = conn.getHeaderField("Content-Range");
			if (Thread.interrupted()) {
				return;
			}
			if (curConnect != conn) {
				return;
			}
			
			// A header like "bytes 51200-99999/100000" overrides the total with the number after
			// the slash.
			if (ContentRange != null) {
				isContentRangeAble = true;
				int i = ContentRange.indexOf("/");
				if (i != -1) {
					length = DataConverter.parseInt(ContentRange.substring(i + 1));
					if (length != 0) {
						setTotalSize(length);
					}
				}
			} else {
				isContentRangeAble = false;
			}
			setStatus(JobStatus.Loading);
			// SD card presence and free space are checked only for targets under external storage;
			// the space needed is the bytes still to come, and the temp dir is picked to match the
			// target.
			if (FileRootDir.contains(Environment.getExternalStorageDirectory() + "")) {
				if (!HardWare.isSDCardAvailable()) {
					isLoading = false;
					setStatus(JobStatus.NoSDCard);
					updateJob();
					return;
				}
				if (!HardWare.isSDCardEnoughSpace(TotalSize - CurSize)) {
					isLoading = false;
					setStatus(JobStatus.LessSpace);
					updateJob();
					return;
				}
				tempDir = FileManager.getExTmpDirPath();
			} else {
				tempDir = FileManager.getTmpDirPath();
			}
			outStream = new FileOutputStream(tempDir + tempfileName);
			while (true) {
				if (inStream == null) {
					FileManager.deleteFile(tempDir+tempfileName);
					setStatus(JobStatus.NetWorkException);
					break;
				}
				if (!isLoading) {
					setStatus(JobStatus.Stop);
					break;
				}
				try {
					readcount = inStream.read(buf, 0, bufferLth);
					if (Thread.interrupted()) {
						FileManager.deleteFile(tempDir+tempfileName);
						return;
					}
					if (curConnect != conn) {
						FileManager.deleteFile(tempDir+tempfileName);
						return;
					}
				} catch (Exception e) {
					FileManager.deleteFile(tempDir+tempfileName);
					setStatus(JobStatus.NetWorkException);
					break;
				}
				// End of stream, or a read that would pass the total, ends the loop: Finish only
				// when exactly TotalSize bytes are held, otherwise the block is dropped as
				// incomplete.
				if (readcount < 0 || CurSize + readcount > TotalSize) {
					if (CurSize == TotalSize && TotalSize != 0) {
						setStatus(JobStatus.Finish);
					} else {
						FileManager.deleteFile(tempDir+tempfileName);
						setStatus(JobStatus.NetWorkException);
					}
					break;
				}
				if (!isLoading) {
					setStatus(JobStatus.Stop);
					break;
				}
				outStream.write(buf, 0, readcount);
				CurSize = CurSize+readcount;
				// move the temp block into the target file once it exceeds 50 KB
				if (FileManager.getFileSize(tempDir+tempfileName) > 50*1024) {
					String nextTempFileName = "" + System.currentTimeMillis();
					try {
						outStream.flush();
						outStream.close();
					} catch (Exception e) {}
					// appendBlock refuses when the sizes disagree; the data on disk can then no
					// longer be trusted to match CurSize.
					if (!appendBlock(conn,tempfileName)) {
						FileManager.deleteFile(tempDir+tempfileName);
						setStatus(JobStatus.NetWorkException);
						break;
					}
					outStream = new FileOutputStream(tempDir+nextTempFileName);
					tempfileName = nextTempFileName;
				}
			}
			// Stop and Finish both keep the last partial block; the MD5 check afterwards may turn
			// Finish into Md5Error and delete the file.
			if (getStatus() == JobStatus.Stop || getStatus() == JobStatus.Finish)  {
				try {
					outStream.flush();
				} catch (Exception e) {}
				if (appendBlock(conn,tempfileName)) {
					checkMD5(getFilePath(), getMD5(), true);
				} else {
					FileManager.deleteFile(tempDir+tempfileName);
					setStatus(JobStatus.NetWorkException);
				}
			}
			buf = null;
		} catch (ConnectException e) {
			FileManager.deleteFile(tempDir+tempfileName);
			setStatus(JobStatus.NetWorkException);
		} catch (Exception e) {
			FileManager.deleteFile(tempDir+tempfileName);
			if (getStatus() != JobStatus.Finish) {
				setStatus(JobStatus.NetWorkException);
			}
		} finally {
			// Runs on every exit; after a successful append the temp file is already gone.
			FileManager.deleteFile(tempDir+tempfileName);
			if (outStream != null) {
				try {
					outStream.close();
				} catch(Exception e) {}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch(Exception e) {}
			}
			if (conn!=null) {
				try {
					conn.disconnect();
					conn = null;
				} catch(Exception e) {}
			}
		}
		// Runs whatever the outcome: CurSize is resynced from disk, Disconnecting becomes Stop,
		// and the listener hears about finish or failure.
		isLoading = false;
		lastDataArriveTime = System.currentTimeMillis();
		checkCurSize();
		if (getStatus() == JobStatus.Disconnecting) {
			setStatus(JobStatus.Stop);
		}
		updateJob();
		if (Listener!=null)  {
			if (getStatus() == JobStatus.Finish) {
				Listener.DownLoadFinish(getOriUrl());
			} else if (getStatus() == JobStatus.NetWorkException) {
				Listener.DownLoadException(getOriUrl());
			}
		}
		// Cancelled here as well, so the timers never outlive the worker.
		cancelTimers();
	}

	/**
	 * Invariant: target length plus block length must equal CurSize, e.g. 102400 + 52224 = 154624;
	 * only then is the block appended and its temp file removed.
	 */
	private boolean appendBlock(Object obj, String tempfileName) {
		long blockcount = FileManager.getFileSize(tempDir+tempfileName);
		if (FileManager.getFileSize(getFilePath()) + blockcount != getCurSize())  {
			return false;
		}
		FileManager.appendBlock(getFilePath(), tempDir+tempfileName);
		checkCurSize();
		FileManager.deleteFile(tempDir+tempfileName);
		return true;
	}

	/**
	 * Verifies only finished jobs whose name starts with the fixed prefix; all others pass. A null
	 * expected MD5 fails, an exception while hashing leaves the result true, and needdelete false
	 * only reports the result.
	 */
	private boolean checkMD5(String filePath, String md5, boolean needdelete) {
		if (getStatus() == JobStatus.Finish
				&& getJobName()!=null && getJobName().startsWith("我查查二维码")) {
			try {
				String filemd5 = FileManager.getMD5(filePath);
				if (md5 == null || !md5.equals(filemd5)) {
					if (needdelete) {
						setStatus(JobStatus.Md5Error);
						try {
							FileManager.deleteFile(filePath);
						} catch (Exception e) {}
						checkCurSize();
						updateJob();
					}
					return false;
				}
			} catch (Exception e) {}
		}
		return true;
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so the fields are nulled and startDownload
	 * creates new ones.
	 */
	public void cancelTimers()
	{
		if(mTimeoutTimer != null)
		{
			mTimeoutTimer.cancel();
			mTimeoutTimer = null;
		}
		if(mProgressTimer != null)
		{
			mProgressTimer.cancel();
			mProgressTimer = null;
		}
	}

	/**
	 * A finished APK takes priority, and its directory and file modes are loosened for the
	 * installer. Other types are checked in order, zip gets no chooser, and an unknown type
	 * returns a bare VIEW intent with no data.
	 */
	public Intent makeNotificationIntent() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		if (isSetupAble()) {
			FileManager.changeMod("755", getFileRootDir());
			FileManager.changeMod("644", getFilePath());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setDataAndType(Uri.fromFile(new File(getFilePath())),"application/vnd.android.package-archive");
		} else if(isAudio())  {
			Uri uri = Uri.fromFile(new File(getFilePath()));
			intent.setDataAndType(uri, "audio/*");
			intent = Intent.createChooser(intent,"请选择播放器");
		} else if(isVideo())  {
			Uri uri = Uri.fromFile(new File(getFilePath()));
			intent.setDataAndType(uri, "video/*");
			intent = Intent.createChooser(intent,"请选择播放器");
		} else if(isImage())
		{
			Uri uri = Uri.fromFile(new File(getFilePath()));
			intent.setDataAndType(uri, "image/*");
			intent = Intent.createChooser(intent,"请选择图片浏览器");
		} else if(isDocument())	{
			Uri uri = Uri.fromFile(new File(getFilePath()));
			intent.setDataAndType(uri, "application/*");
			intent = Intent.createChooser(intent,"请选择文档阅读器");
		} else if (isTxt()) {
			Uri uri = Uri.fromFile(new File(getFilePath()));
			intent.setDataAndType(uri, "text/*");
			intent = Intent.createChooser(intent,"请选择文档阅读器");
		} else if(isZip()) {
			Uri uri = Uri.fromFile(new File(getFilePath()));
			intent.setDataAndType(uri, "application/*");
		}
		return intent;
	}

	/**
	 * Same type order as makeNotificationIntent, with no APK case and no chooser.
	 */
	public Intent makeSendIntent() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		if(isAudio()) {
			Uri uri = Uri.fromFile(new File(getFilePath()));
			intent.setDataAndType(uri, "audio/*");
		} else if(isVideo()) {
			Uri uri = Uri.fromFile(new File(getFilePath()));
			intent.setDataAndType(uri, "video/*");
		} else if(isImage()) {
			Uri uri = Uri.fromFile(new File(getFilePath()));
			intent.setDataAndType(uri, "image/*");
		} else if(isDocument())	{
			Uri uri = Uri.fromFile(new File(getFilePath()));
			intent.setDataAndType(uri, "application/*");
		} else if (isTxt()) {
			Uri uri = Uri.fromFile(new File(getFilePath()));
			intent.setDataAndType(uri, "text/*");
		} else if(isZip()) {
			Uri uri = Uri.fromFile(new File(getFilePath()));
			intent.setDataAndType(uri, "application/*");
		}
		return intent;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The order and array lengths must match createFromParcel; the status travels as a long.
	 * DownloadUrl is rebuilt from oriUrl on the reading side.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		String[] Strdata = new String[6];
		Strdata[0] = JobName;
		Strdata[1] = Speed;
		Strdata[2] = oriUrl;
		Strdata[3] = FileRootDir;
		Strdata[4] = FileName;
		Strdata[5] = MD5;
		dest.writeStringArray(Strdata);
		long[] longdata = new long[3];
		longdata[0] = TotalSize;
		longdata[1] = CurSize;
		longdata[2] = CurStatus;
		dest.writeLongArray(longdata);
	}

	public static final Parcelable.Creator<DownloadJobInfo> CREATOR = new Parcelable.Creator<DownloadJobInfo>()
			{
		// The arrays must be 6 and 3 long to match what writeToParcel wrote; the new job has no
		// listener, so setStatus fires no callback here.
		public DownloadJobInfo createFromParcel(Parcel source) {
			DownloadJobInfo info = new DownloadJobInfo();
			String[] Strdata = new String[6];
			source.readStringArray(Strdata);
			long[] longdata = new long[3];
			source.readLongArray(longdata);
			try{
				info.setJobName(Strdata[0]);
				info.setSpeed(Strdata[1]);
				info.setOriUrl(Strdata[2]);
				info.setFileRootDir(Strdata[3]);
				info.setFileName(Strdata[4]);
				info.setMD5(Strdata[5]);
				info.setTotalSize(longdata[0]);
				info.setCurSize(longdata[1]);
				info.setStatus((int) longdata[2]);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return info;
		}
		public DownloadJobInfo[] newArray(int size) {
			return new DownloadJobInfo[size];
		}
			};

			@Override
			public String toString() {
				return "Jobname="+JobName
				+", oriurl="+oriUrl
				+", downurl="+DownloadUrl
				+"FileDir="+FileRootDir
				+", FileMD5="+MD5
				+", isContentRangeAble="+isContentRangeAble
				+", filename="+FileName
				+", status="+getStatusCN()
				+", cursize="+getCurSize()
				+", total="+getTotalSize()
				+", this hashcode="+hashCode();
			}

			/**
			 * Codes are stored in CurStatus and parcelled as longs; 7 is unassigned.
			 */
			public static interface JobStatus {
				int NewJob = 0;
				int Stop = 1;
				int Connecting = 2;
				int Loading = 3;
				int Finish = 4;
				int Disconnecting = 5;
				int Waitting = 6;
				int Md5Error = 8;
				int NoSDCard = 9;
				int LessSpace = 10;
				int NetWorkException = 11;
			}
}
