/*
 * Application object that does one-time process setup and then runs a message-driven dispatcher
 * for background work. globalInit is called from WccActivity.onCreate. It installs the crash
 * handler, loads hardware info, the image manager and the barcode scanner, starts the data service
 * and creates a static Handler. Other code posts integer-coded messages to that Handler to start
 * report or image tasks, to start, finish or cancel keyed data requests, or to shut the process
 * down. Running tasks sit in eventsAsyncTaskList and waiting callers in callbacklist. Entries in
 * both maps are added and removed inside the Handler's message handling.
 */
package com.cydalia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cydalia.common.GcBarcode;
import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.DataRequire;
import com.cydalia.datacenter.DataRequireOperate;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.scan.CameraManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccMapCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WccApplication extends Application {
	private String  TAG = "WccApplication";
	
	private Context context ;
	/**
	 * Static, so once it is true, globalInit calls from later activities do nothing; onCreate sets
	 * it back to false when the process creates the application.
	 */
	private static boolean inited = false;
	/**
	 * Maps a data request's MapKey to the Handler that gets its start, result and end messages;
	 * processRequireData fills it, and the finish, cancel and stop paths empty it.
	 */
	private Map<String,Handler> callbacklist;
	/**
	 * Keys are the MapKey for data requests, or hashCode@messageCode for tasks started by
	 * startThread.
	 */
	public Map<String,EventsAsyncTask> eventsAsyncTaskList;
	private GcBarcode scanner;

    /**
     * Stays null until globalInit runs, so getHandler returns null before the first WccActivity is
     * created; the no-argument constructor binds it to the Looper of the thread that called
     * globalInit.
     */
    private static Handler handler;
    
	public static Handler getHandler(){
	    return handler;
	}
	
	public void onCreate() {
		super.onCreate();	
		inited = false;
	}

	
    public void globalInit() {
        if (!inited) {
            // Called for its side effect of caching the application context in the context field,
            // which every initialiser below receives.
            getContext();
            
			try 
			{
				WccCrashHandler mCrash = WccCrashHandler.getInstance();
	            mCrash.init(context);
			} 
			catch ( Exception e ) 
			{
				e.printStackTrace();
			}
			
			//获取机型参数信息
            HardWare.getInstance(context);
            
            ImagesManager.getInstance();

	        getScanner();
	        
	        //启动数据服务
	        Intent mintent = new Intent();
	        mintent.setAction("com.cydalia.service.enigmacode.action.DATASERVICE");
	        startService(mintent);
	        
	        callbacklist = new HashMap<String, Handler>();
	        eventsAsyncTaskList = new HashMap<String, EventsAsyncTask>();
	        
	        handler = new Handler(){
	    		public void handleMessage(Message msg){
	        			try
	        			{
	                    switch (msg.what){
	                    case 16711684:
	                    case 16711722:
	                    case 16711761:
	                        startThread(msg.what);
	                        break;
	                    case 16711720:
	                        processRequireData(msg.obj);
	                        break;
	                    case 16711683:
	                        processRequireDataFinish((List<Object>)msg.obj, msg.arg1, msg.arg2);
	                        break;
	                    case 16711721:
	                        processRequireCancel((String)msg.obj);
	                        break;
	                    case 16711752:
	                    	    processStopService();
	                        break;
	                    // A finished EventsAsyncTask posts this code with its own key, so the
	                    // entry startThread added is removed here.
	                    case 16711723:
	                        AsyncTask task  = eventsAsyncTaskList.remove(msg.obj);
	                        task.cancel(true);
	                        break;
	
	                    }
	                    super.handleMessage(msg);
	        			}
	        			catch ( Exception e ) 
	        			{
	        				e.printStackTrace();
	        			}
	    		}
	        };
            // Set only after the Handler exists, so a throw earlier in setup leaves inited false
            // and the next activity runs the whole setup again.
            inited = true;
        }
    }
    
    private void startThread(int msgWhat){
        // At most 128 tasks are tracked; once the map holds 128 entries, further requests are
        // dropped without notice.
        if(eventsAsyncTaskList.size() < 128){
            EventsAsyncTask asyncTask = new EventsAsyncTask(null);
            // Matches the key doInBackground posts back on completion; for example, a task with
            // hashCode 4711 started for 16711684 is stored as "4711@16711684".
            String key = asyncTask.hashCode() + "@" + msgWhat;
            eventsAsyncTaskList.put(key, asyncTask);
            if ( msgWhat == 16711761 )
            {
            	AsyncTaskManager.executeImgAsyncTask(asyncTask, msgWhat );
            }
            else
            {
            	AsyncTaskManager.executeAsyncTask(asyncTask, msgWhat );
            }
        }
    }
    
    private void cancelThreads(){
        //删除并断开请求 
        if (this.eventsAsyncTaskList != null) {
            AsyncTask task = null;
            try
            {
	            for (Map.Entry<String, EventsAsyncTask> data : this.eventsAsyncTaskList.entrySet()) {
	                task = data.getValue();
	                if (task != null && !task.isCancelled()) {
	                    task.cancel(true);
	                }
	                task = null;
	            }
            }
            catch ( Exception e ) 
            {
            	e.printStackTrace();
            }
            this.eventsAsyncTaskList.clear();
        }
        
        if (this.callbacklist != null) {
            this.callbacklist.clear();
        }
    }
    
    /**
     * Cancels tasks, pauses, destroys the shared managers and then ends the process with
     * System.exit(0), so nothing after this call runs.
     */
    private void processStopService(){

		//关闭线程池
		cancelThreads();
		//关闭线程后不马上释放资源
    	try
    	{
            Thread.sleep(500);
		}
    	catch (InterruptedException e) 
    	{
			e.printStackTrace();
		}
		
		// 释放硬件资源
		 HardWare.Destory();
		 AdvertisementManager.Destroy();
		 CameraManager.Destroy();
		 ImagesManager.Destroy();
		 WccReportManager.Destroy();
		 DataBaseHelper.Destroy();
		 System.exit(0);
		
	}
	
	
    public GcBarcode getScanner() {
        if (this.scanner == null) {
        	this.scanner = new GcBarcode(this);
        }
        return this.scanner;
    }
    
    public Context getContext() {
        if (this.context == null) {
            this.context = this.getApplicationContext();
        }
        return this.context;
    }
    
    /**
     * 获取数据业务
     */
    private void processRequireData(Object obj){
        if (obj != null)
        {
        	WccMapCache data = (WccMapCache)obj;
        	int  dataType = (Integer)data.get("DataType");
            // The caller's Handler gets 16711686 with the data type before the task is queued.
            HardWare.sendMessage((Handler) data.get("Callback"), 16711686, dataType, 0);
            // Both maps use MapKey, so a later finish or cancel message with that key finds both
            // the task and the callback; reusing a key replaces the earlier entries.
            this.callbacklist.put((String) data.get("MapKey"), (Handler) data.get("Callback"));
            EventsAsyncTask task  = new EventsAsyncTask(new DataRequireOperate(this.context,handler,dataType,data));
            eventsAsyncTaskList.put((String)data.get("MapKey"), task);
            // The task itself is passed as the argument, because doInBackground casts params[0] to
            // AsyncTask for tasks that carry a DataRequire.
            AsyncTaskManager.executeAsyncTask(task, task);
        }
    }
    
    /**
     * messages[0] must be the MapKey, and an optional messages[1] is forwarded as payload; a null
     * or empty list is ignored. The callback gets 16711683 and then 16711687, both with the
     * original msgWhat and status.
     */
    private void processRequireDataFinish(List<Object> messages, int msgWhat, int status){
        if ( messages != null && messages.size() > 0 )
        {
            String mapKey = (String)messages.get(0);
            eventsAsyncTaskList.remove(mapKey);
            Handler callback = callbacklist.remove(mapKey);
            
            if ( messages.size() > 1 )
            	HardWare.sendMessage(callback, 16711683, msgWhat, status, messages.get(1));
            else
            	HardWare.sendMessage(callback, 16711683, msgWhat, status);
            
            HardWare.sendMessage(callback, 16711687, msgWhat, status);
        }
    }
    
    /**
     * An unknown key changes nothing. Because the callback is removed too, a finish message that
     * still arrives for this key finds no Handler.
     */
    private void processRequireCancel(String inputKey){
        EventsAsyncTask workAsyncTask = eventsAsyncTaskList.remove(inputKey);
        if(workAsyncTask != null){
        	try
        	{
        		if(!workAsyncTask.isCancelled()){
        			workAsyncTask.cancel(true);
        		}
			}
        	catch ( Exception e ) 
        	{
				e.printStackTrace();
			}
        }
        
        callbacklist.remove(inputKey);
    }    
    
    private class EventsAsyncTask extends AsyncTask<Object, Object, Object> {	
		DataRequire dataRequire;
		public EventsAsyncTask(DataRequire dataRequire) {
			this.dataRequire = dataRequire;
		}
		
		
		@Override
        protected Object doInBackground(Object... params){
			if (dataRequire != null)
				this.dataRequire.requireOperate((AsyncTask)(params[0]));			
			else
			{
				int msgWhat = (Integer)(params[0]);
				try
				{
		            switch (msgWhat)
		            {
		            case 16711684:
		                if (!this.isCancelled()) {
		                    WccReportManager reportor = WccReportManager.getInstance(context);
		                    reportor.readAndSendReport(context);
		                }
		                break;
		            }
		            // Every code, including those without a case, posts this so the Handler
		            // removes the task; the key equals the one from startThread because it uses
		            // the same object's hashCode.
		            HardWare.sendMessage(handler, 16711723, this.hashCode() + "@" + msgWhat);
				}
	        	catch ( Exception e ) 
	        	{
	        		e.printStackTrace();
	        	}
			}
			return null;
		}
    }

}
