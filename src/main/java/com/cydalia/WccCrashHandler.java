/*
 * Becomes the process-wide handler for uncaught exceptions and keeps the handler that was set
 * before it, to chain to. init must run first, because it stores the application context that both
 * the crash path and sendPreviousReportsToServer need to find the report folder.
 */
package com.cydalia;

import android.content.Context;
import android.os.Build;

import com.cydalia.datacenter.RemoteServer;
import com.cydalia.util.VeDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;

/**
 * Keeps the text of every uncaught crash in a file under the app's files folder, then lets the
 * previous handler end the process. The kept reports go to the server on a later start.
 */
public class WccCrashHandler implements Thread.UncaughtExceptionHandler 
{
	private static WccCrashHandler mInstance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	private WccCrashHandler()
	{
	}
	
	public static synchronized WccCrashHandler getInstance()
	{
		if(mInstance == null)
			mInstance = new WccCrashHandler();
		return mInstance;
	}
	
	public void init(Context context)
	{
		mContext = context.getApplicationContext();
		// The test keeps a second init from storing this handler as its own predecessor, which
		// would make it call itself forever.
		if(Thread.getDefaultUncaughtExceptionHandler() != this)
		{
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
	
	private File getReportDir()
	{
		return new File(mContext.getFilesDir(), "crash");
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		try
		{
			StringWriter text = new StringWriter();
			PrintWriter writer = new PrintWriter(text);
			writer.println("time=" + VeDate.getCurTimeyyyyMMddHHmmss());
			writer.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			writer.println("thread=" + thread.getName());
			ex.printStackTrace(writer);
			writer.flush();
			
			File dir = getReportDir();
			dir.mkdirs();
			// The millisecond time in the name gives each crash its own file instead of
			// overwriting the last one.
			FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
			out.write(text.toString().getBytes("UTF-8"));
			out.close();
		}
		catch(Exception e)
		{
			// A failing write is only logged, so the previous handler still gets the crash.
			e.printStackTrace();
		}
		if(mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
	
	/**
	 * Sends each kept report and removes the ones the server received.
	 */
	public void sendPreviousReportsToServer()
	{
		if(mContext == null)
			return;
		File[] reports = getReportDir().listFiles();
		if(reports == null)
			return;
		for(File report : reports)
		{
			try
			{
				byte[] data = new byte[(int)report.length()];
				FileInputStream in = new FileInputStream(report);
				int read = 0;
				// One read may return fewer bytes than asked for, so it loops until the buffer is
				// full or the stream ends.
				for(int n; read < data.length && (n = in.read(data, read, data.length - read)) != -1; )
					read += n;
				in.close();
				// The text is URL-encoded before sending; a null answer or the failure code keeps
				// the file for the next attempt.
				String ret = RemoteServer.commitCrashLog(mContext, URLEncoder.encode(new String(data, 0, read, "UTF-8"), "UTF-8"));
				// "254": the request failed
				if(ret != null && !"254".equals(ret))
					report.delete();
			}
			catch(Exception e)
			{
				// A failure on one file leaves it in place and goes on with the rest.
				e.printStackTrace();
			}
		}
	}
}
