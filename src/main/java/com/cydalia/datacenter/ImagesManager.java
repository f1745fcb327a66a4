/*
 * Loads, caches and uploads image bitmaps, and queues image downloads for a background worker
 * pool. A single instance owns a WccImageCache that holds both the decoded bitmaps and the pending
 * download jobs, keyed by file path plus scale type. takecare and pushQueue add jobs. A dispatcher
 * thread starts worker threads that download each file, or reuse it if it is already on disk, and
 * then load the bitmap into every ImageInfo waiting on it. The static decode helpers read the
 * scale arrays filled by the constructor, so getInstance must run before them.
 */
package com.cydalia.datacenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydalia.util.Base64;
import com.cydalia.util.Constant;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccHttpClient;
import com.cydalia.util.WccImageCache;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;

public class ImagesManager
{	
	static String TAG = "ImagesManager";
	static final int cornerSize = 13;
	static ImagesManager instance;
	/**
	 * True from the moment a dispatcher is constructed until it finds the queue empty; takecare
	 * starts a new dispatcher only while this is false.
	 */
	private boolean isThreadRunning = false;
	/**
	 * Set when the dispatcher starts and after each job a worker finishes; the dispatcher only
	 * raises maxStep when this is more than 10 seconds old.
	 */
	long ThreadLastActiveTime;
	private WccImageCache imagePool = null;
	/**
	 * Count of workers whose run has begun and not yet ended; every change happens while holding
	 * the lock on ImagesManager.this.
	 */
	private volatile int threadCount = 0;
	
	/**
	 * Index 0 is used as the target width and index 1 as the target height by LoadBitmap;
	 * ScreenScale is used only when a caller passes an all-zero array.
	 */
	static int[] ThumNailScale;
	static int[] MiddleScale;
	static int[] PhotoScale;
	static int[] Middle2Scale;
	static int [] ScreenScale;
	
	private ImagesManager()
	{
		ThumNailScale = HardWare.getThumbnailScale();
		MiddleScale = HardWare.getScale(0.25);
		PhotoScale = HardWare.getPhotoScale();
		Middle2Scale = HardWare.getScale(0.5);
		ScreenScale = HardWare.getScale(1.0);
		imagePool = new WccImageCache();
		FileManager.mkDirs();
	}

	
	/**
	 * The first call runs the constructor, which fills the static scale arrays, creates the cache
	 * and makes the file directories.
	 */
	public static ImagesManager getInstance()
	{
		if(instance==null)
		{
			instance = new ImagesManager();
		}
		return instance;
	}
	
	/**
	 * Clears the instance and every scale array, so the next getInstance rebuilds them from
	 * HardWare.
	 */
	public static void Destroy()
	{	
		if(instance!=null)
			instance.free();
		
		instance = null;
		
		ThumNailScale = null;
		MiddleScale = null;
		PhotoScale = null;
		Middle2Scale = null;
		ScreenScale = null;
	}
	
	public void free()
	{
		if(imagePool != null)
		{
			imagePool.freeAll();
			imagePool = null;
		}
	}
	public static int[] getThumbnailScale() {
		return ThumNailScale;
	}

	public static int[] getMiddleScale() {
		return MiddleScale;
	}
	public static int[] getMiddle2Scale() {
		return Middle2Scale;
	}
	
	public static int[] getPhotoScale() {
		return PhotoScale;
	}

	/**
	 * Queues only images that exist remotely, are not yet on disk and are not already loading.
	 * pushQueue sets isLoading, so a repeat call for the same info is ignored.
	 */
	public void takecare(ImageInfo info) 
	{
		if(info != null && info.isPhotoExisted 
				&& !info.isPhotoLocalized
				&& !info.isLoading
			)
			{
				pushQueue(info);
				if(!isThreadRunning)
					new LoadImgsThread().start();
			}
	}

	/*
	 * ***************Load Media Image****************
	 */
	private class LoadImgsThread extends Thread
	{	
		int len = 0;
		
		/**
		 * Upper bound on concurrent workers; it starts at 3 and grows in steps of 3 up to 9.
		 */
		int maxStep = 3;
		
		 /**
		  * Setting the flag here, rather than in run, keeps a second takecare call made before the
		  * thread starts from creating another dispatcher.
		  */
		 LoadImgsThread()
		{
			 isThreadRunning = true;
		}
		
		@Override
		public void run() 
		{
			try{
				ThreadLastActiveTime = System.currentTimeMillis();

				isThreadRunning = true;			
				while(isThreadRunning)
				{
					len = getLoadImageNums();
					
					// Grows the limit only when at least 5 jobs wait, the pool is full and no job
					// has finished for 10 seconds. For example, threadCount 3 gives maxStep
					// (3/3+1)*3 = 6, and threadCount 6 gives 9.
					if(len >= 5 && threadCount >= maxStep 
							&& ThreadLastActiveTime + 10000 < System.currentTimeMillis())
					{
						//动态增加最大连接数
						maxStep = ( (threadCount/3)+1)*3;
						if(maxStep >= 9)
							maxStep = 9;
					}

					// Starts at most as many workers as there are queued jobs (up to 3), and never
					// more than would push threadCount past maxStep. For example, with maxStep 6,
					// threadCount 5 and len 4, one worker starts. threadCount rises only when a
					// worker's run begins, so workers started in the previous pass may not yet be
					// counted.
					if(len>=3)
					{
						if(threadCount<=maxStep-3)
						{
							new LoadImgThread().start();
							new LoadImgThread().start();
							new LoadImgThread().start();
						}
						else if(threadCount==maxStep-2)
						{
							new LoadImgThread().start();
							new LoadImgThread().start();				
						}
						else if(threadCount==maxStep-1)
							new LoadImgThread().start();
					}
					else if(len==2)
					{
						if(threadCount==maxStep-1)
							new LoadImgThread().start();
						else if(threadCount<=maxStep-2)
						{
							new LoadImgThread().start();
							new LoadImgThread().start();
						}
					}
					else if(len==1)
					{
						if(threadCount<=maxStep-1)
						new LoadImgThread().start();					
					}
					else 
					{
						// An empty queue ends the dispatcher; the next takecare call starts a new
						// one.
						isThreadRunning = false;
						break;
					}
					
					// Re-checks the queue four times per second while jobs remain.
					Thread.sleep(250);
				}
				
				isThreadRunning = false;
				
			}
			catch (InterruptedException e) 
			{
				
			}catch(Exception e)
			{
			
			}
		
		}
		
	}

    /**
     * Repeatedly takes one key from the cache and handles every ImageInfo queued under it
     * together, so one download serves them all. It exits once the queue count is zero.
     */
    private class LoadImgThread extends Thread{
    	
    	ImageInfo mImageinfo;
    	ArrayList<ImageInfo> sameImages =null;
    	String key ;
    	boolean running = true;
    	
		@Override
		public void run() 
		{	
			try{
				running = true;
				
				synchronized(ImagesManager.this)
				{
					threadCount++;
				}
				
				while(running)
				{
					if(getLoadImageNums()==0)
					{
						running = false;
						break;
					}
					
					key = getLoadImgJobKey();

			        // Each job is removed from the queue with FREE before the worker continues,
			        // whether it has no list, has only freed entries, or is finished.
			        sameImages = getLoadImgJobList(key);
			         
			        if(sameImages == null )
			        {
			        	imagePool.operateImageInfos(key, WccImageCache.FREE, null);
			        	continue;
			        }
			        
			        int len = sameImages.size();
			        //全部释放掉
			        int num = 0;
			        // Counts the entries that have not been released; if every entry is freed, the
			        // download is skipped.
			        for(int i=0;i<len;i++)
			        {
			        	mImageinfo = sameImages.get(i);
			        	
			        	if(!mImageinfo.isFree)
			        		num++;
			        }
			        if(num == 0)
			        {
			        	imagePool.operateImageInfos(key, WccImageCache.FREE, null);
			        	continue;
			        }
			        
			        mImageinfo = sameImages.get(0);
			        // Only the first entry has its path changed when the SD card is unavailable or
			        // full, and that entry's path and URL decide the download for the whole group.
			        if( (!HardWare.isSDCardAvailable() || HardWare.isSDCardFull()))
			        {
			        	mImageinfo.changeFilePath();
			        }
			        
			        File filepath = new File(mImageinfo.getFilePath());

					// A file that is already present skips the download.
					if(filepath.exists() || WccHttpClient.LoadFile(mImageinfo.getCurUrl(), mImageinfo.getFilePath()))
					{
						imagePool.operateImageInfos(key, WccImageCache.FREE, null);
						
						for(int i=0;i<len;i++)
				        {
							try{
				        	mImageinfo = sameImages.get(i);

				        	if(mImageinfo != null
				        	&&!mImageinfo.isFree )
				        	{
				        		mImageinfo.loadAndSetBmp(true);
				        		mImageinfo.isPhotoLocalized = true;
				        		mImageinfo.isLoading = false;
				        	}
							}catch(Exception e){break;}
				        }
					}
					else
					{
						imagePool.operateImageInfos(key, WccImageCache.FREE, null);
				        // Download failed. getNextUrl may switch an entry to another source and
				        // file path, which is detected by comparing the path before and after the
				        // call.
				        for(int i=0;i<len;i++)
				        {
				        	try{
				        	mImageinfo = sameImages.get(i);
				        	
				        	if(mImageinfo != null 
				        			&& (!mImageinfo.isFree ))
				        	{
				        		String Path = mImageinfo.getFilePath();
				        		String url = mImageinfo.getNextUrl();
				        		if(!Path.equals(mImageinfo.getFilePath())
				        				&& url != null
				        				&& !mImageinfo.isPhotoLocalized)
				        		{
				        			// Requeued under the new path, so it forms a new key and job.
				        			pushQueue(mImageinfo);
				        		}
				        		else
				        		{
				        			if(mImageinfo.isPhotoLocalized)
				        			{
					        			mImageinfo.loadAndSetBmp(true);
					        			mImageinfo.isLoading = false;
				        			}
				        			else if(Path.equals(mImageinfo.getFilePath()))
				        			{
				        				// No other source is left, so the image is marked as
				        				// missing and takecare will no longer queue it.
				        				mImageinfo.isPhotoExisted = false;
				        			}
				        		}
				        	}
				        	}catch(Exception e){break;}
				        }
					}  
					
					ThreadLastActiveTime = System.currentTimeMillis();
				}
				running = false;
				synchronized(ImagesManager.this)
				{
					threadCount--;
				}
			}catch(Exception e){
				synchronized(ImagesManager.this)
				{
					threadCount--;
				}
			}
		}
    }

	/**
	 * Key format is path + "_ScaleType_" + type, for example "a.jpg" with type 1 gives
	 * "a.jpg_ScaleType_1". LoadBitmap, freeImage and ForceLoadBitmap build the same key, so infos
	 * for the same file and scale share one job and one cached bitmap.
	 */
	public void pushQueue(ImageInfo info) 
	{	
		if(imagePool != null && info!= null)
		{
			info.isLoading = true;
			String key = info.getFilePath()+"_ScaleType_"+info.getScaleType();
			imagePool.operateImageInfos(key, WccImageCache.PUT, info);
		}
	}

	private String getLoadImgJobKey() {
		
		if(imagePool != null)
			return (String)imagePool.operateImageInfos(null, WccImageCache.GET_KEY, null);

		return null;
	}
	
	private ArrayList<ImageInfo> getLoadImgJobList(String key) 
	{
		if(imagePool != null)
			return (ArrayList<ImageInfo>)imagePool.operateImageInfos(key, WccImageCache.GET_LIST, null);

		return null;
	}
	
	public int getLoadImageNums()
	{
		int count = 0;
		if(imagePool != null)
			count = imagePool.getLoadImageNums();	
		
		return count;
	}
	
	public void freeImage(String filepath,int scaleType)
	{
		if(filepath != null && imagePool != null)
		{
			String key = filepath+"_ScaleType_"+scaleType;
			imagePool.freeObject(key);
		}
	}
	
	public void ShowImagePoolStatus()
	{
		if(imagePool != null)
			imagePool.getCacheNum();
	}
	
	/**
	 * ThumNail, Middle and Middle2 give square bitmaps at the thumbnail, getScale(0.25) and
	 * getScale(0.5) sizes. Photo is scaled to both photo-scale sides, and any other type is
	 * decoded at full size. A fresh int[2] is passed because LoadBitmap writes a computed size
	 * into a zero scale array.
	 */
	public static Bitmap DirectLoadBitmap(String filename, int scaleType)
	{	
		Bitmap bmp = null;
		
		if(filename == null)
			return bmp;
		
		if(scaleType == Constant.ScaleType.ThumNail)
			bmp = LoadThumbNailBitmap(filename);
		else if(scaleType == Constant.ScaleType.Middle)
			bmp = LoadMiddleBitmap(filename);
		else if(scaleType == Constant.ScaleType.Middle2)
			bmp = LoadMiddle2Bitmap(filename);
		else if(scaleType == Constant.ScaleType.Photo)
			bmp = LoadPhotoBitmap(filename);
		else if(scaleType == Constant.ScaleType.Advertisement)
			bmp = LoadBitmap(filename,new int[2],false);
		else 
			bmp = LoadBitmap(filename,new int[2],false);
		
		return bmp;
	}
	
	/**
	 * Returns the cached bitmap for this file and scale type, or decodes and caches it on a miss.
	 */
	public Bitmap LoadBitmap(String filename, int scaleType)
	{	
		Bitmap bmp = null;
		
		if(filename == null)
			return bmp;

		String key = filename+"_ScaleType_"+scaleType;
		
		bmp = imagePool.getObject(key);
		
		if(bmp == null)
		{	
			bmp = DirectLoadBitmap(filename, scaleType);
			
			// A failed decode deletes the file, which also removes files outside the 100 to
			// 2,048,000 byte range, so a later download can replace it.
			if(bmp != null)
				imagePool.putObject(key, bmp);
			else
				FileManager.deleteFile(filename);
				
		}
		return bmp;
	}

	private static Bitmap LoadPhotoBitmap(String filename)
	{
		return LoadBitmap(filename,getPhotoScale(),false);
	}
	
	private static Bitmap LoadThumbNailBitmap(String filename) {
		
		return LoadBitmap(filename,getThumbnailScale(),true);
	}

	private static Bitmap LoadMiddleBitmap(String filename) {
		
		return LoadBitmap(filename,getMiddleScale(),true);
	}
	
	private static Bitmap LoadMiddle2Bitmap(String filename) {
		return LoadBitmap(filename,getMiddle2Scale(),true);
	}
	
	/**
	 * Reads the image bounds first, picks a sample size by rounded division of each side by its
	 * target, decodes, and then scales to the exact target. Any exception returns null.
	 */
	private static Bitmap LoadBitmap(String filename,int[] Scale,boolean square)
	{
		Bitmap small_bitmap = null,bitmap = null;
		long size = FileManager.getFileSize(filename);
		// Files under 100 bytes or over 2,048,000 bytes are rejected without being decoded.
		if(size < 100 || size > 2048 * 1000)
			return bitmap;
		
		try
		{	
			BitmapFactory.Options opt = new BitmapFactory.Options(); 
			opt.inJustDecodeBounds = true; 
			BitmapFactory.decodeFile(filename, opt); 
			int ratiow,ratioh,ratio;
			
			// no target size given: large files are fitted to the screen width
			if(Scale[0] == 0 || Scale[1] == 0)
			{
				if(size > 1024*1000)
				{
					opt.inSampleSize = 2;
					// Example: screen 480x800 and image 1920x1080 give ratiow (1920+240)/480 = 4
					// and ratioh (1080+400)/800 = 1. Scale becomes 480x270, which keeps the aspect
					// ratio, and inSampleSize becomes 4, replacing the 2 set above.
					ratiow = (opt.outWidth+ScreenScale[0]/2)/ScreenScale[0];
					ratioh = (opt.outHeight+ScreenScale[1]/2)/ScreenScale[1];
					
					Scale[0] = ScreenScale[0];
					Scale[1] = Scale[0]*opt.outHeight/opt.outWidth;
					
					if(ratiow > ratioh)
						ratio = ratiow;
					else
						ratio = ratioh;
					
					opt.inSampleSize = ratio;
				}
				else
				{
					opt.inSampleSize = 1;
				}	
				
			}
			else{
				// Example: image 1000x800 with target 240x240 gives ratiow (1000+120)/240 = 4 and
				// ratioh (800+120)/240 = 3, so the sample size is 4. A result of 0 acts as 1 in
				// BitmapFactory.
				ratiow = (opt.outWidth+Scale[0]/2)/Scale[0];
				ratioh = (opt.outHeight+Scale[1]/2)/Scale[1];
				
				if(ratiow > ratioh)
					ratio = ratiow;
				else
					ratio = ratioh;
				
				opt.inSampleSize = ratio;
			}
			
			opt.inJustDecodeBounds = false;
			small_bitmap = BitmapFactory.decodeFile(filename, opt);
			
			// A square result uses Scale[0] for both sides and ignores Scale[1].
			if(square && small_bitmap!=null)
			{
				bitmap = Bitmap.createScaledBitmap(small_bitmap, Scale[0], Scale[0], true);
				// createScaledBitmap can return the same object when the size already matches, so
				// the source is recycled only when a new bitmap was made.
				if(small_bitmap != null&&small_bitmap != bitmap)
				{
					small_bitmap.recycle();
				}
			}
			else if(!square && small_bitmap!=null && Scale[0]!=0)
			{
	           
				bitmap = Bitmap.createScaledBitmap(small_bitmap, Scale[0], Scale[1], true);
				 
				if(small_bitmap != null&& small_bitmap != bitmap)
				{
					small_bitmap.recycle();
				}
			}
			else
			{
				// Reached when Scale is still zero, that is a small file with no target, so the
				// decoded bitmap is returned unscaled.
				bitmap = small_bitmap;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}
	
	/**
	 * Decodes at one quarter of each side by using sample size 4.
	 */
	public static Bitmap getBitmap(InputStream input,boolean square)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options(); 
		opt.inSampleSize = 4; 
		
		return BitmapFactory.decodeStream(input, null, opt);
	}
	
	/**
	 * Encodes as JPEG at the given quality; returns null if flushing or closing the stream throws.
	 */
	public static byte[] getBitmapByte(Bitmap bitmap,int JPGQuality)
	{
		byte[] bitmapdata = null;
		ByteArrayOutputStream stream=new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPGQuality, stream); 
		bitmapdata =stream.toByteArray();
		
		try
		{
			stream.flush();   
			stream.close(); 
		}catch(Exception e){bitmapdata = null;}
		
		return bitmapdata;
	}
	
	/**
	 * Base64-decodes with flags 0 and then decodes the bytes; BitmapFactory returns null when the
	 * bytes are not an image.
	 */
	public static Bitmap getBitmapByBase64(String strBase64)
	{
		 byte[] bytes = Base64.decode(strBase64.getBytes(), 0);
		 
		 return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	
	/**
	 * POSTs a 128-character header followed by the bitmap as JPEG at quality 50. Returns false
	 * only when the output stream cannot be opened or the body cannot be written. Otherwise it
	 * returns true, and the connection is always disconnected in finally.
	 */
	public static boolean UploadImage(HttpURLConnection con,Bitmap bitmap)
	{
		if(con==null)
		{
			if(con != null)
				con.disconnect();
			return false;
		}
		try 
		{ 	
			con.setConnectTimeout(15000); 			
			con.setDoInput(true); //-设置是否从httpUrlConnection读入
			con.setDoOutput(true); //-设置是否向httpUrlConnection输出
			
			try{con.setRequestMethod("POST"); } //-设置请求方法为POST
			catch (ProtocolException e){e.printStackTrace();}
			
			con.setUseCaches(false); //-设置不使用缓存
			
			con.setInstanceFollowRedirects(true); 
			//-设置http头的内容类型
			con.setRequestProperty("Content-Type","image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			 
			int count = 128;
			// This is a JVM-wide system property, so it affects every later connection in the
			// process, not just this one.
			System.setProperty("http.keepAlive", "false"); 
			final DataOutputStream dataOutputStream;
			
			try
			{
				dataOutputStream = new DataOutputStream(con.getOutputStream());
			}catch(Exception e){e.printStackTrace();return false;}

			//前置128字节 md5串
			StringBuffer strbuffer = new StringBuffer();
			String str_fills = "";
			
			byte [] bitmapByte = getBitmapByte(bitmap,50);
	        
            String md5 = DataConverter.getMD5(bitmapByte);
			//填充的字节数
			int md5_len = md5.length();
			strbuffer.append(md5);
			// The header is the MD5 string padded with 'f' to 128 characters; a 32-character MD5
			// gets 96 'f' characters.
			int num = count-md5_len;
			for(int i=0; i<num;i++)
			{
				str_fills +="f";
			}
			strbuffer.append(str_fills);	

            
            InputStream inputStream = null;
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            try
            {
            	inputStream = new ByteArrayInputStream(bitmapByte);
                // The header is written before the image bytes, so the receiver finds the hash in
                // the first 128 bytes.
                dataOutputStream.writeBytes(strbuffer.toString());
            	
                while ((length = inputStream.read(buffer)) != -1)
                {
                    dataOutputStream.write(buffer, 0, length);
                }
                inputStream.close();
                
                dataOutputStream.flush();
                dataOutputStream.close();
            }catch(Exception e){ e.printStackTrace(); return false;}
            
                    //-获取InputStream  
            		InputStream in = null;
                    try
                    {
                    	in = con.getInputStream();
                    	//-把输入流读取到BufferedReader中
                    	BufferedReader reader = new BufferedReader(new InputStreamReader(in));  
                    	// The response body is read to the end but not used.
                    	StringBuffer sb =  new StringBuffer(256); //-StringBuffer 对象用来接受 服务器端返回的 本文信息  
                    	String temp = "";
                    	try {
							while ((temp = reader.readLine()) != null)
							{ 
								sb.append(temp); 
							} 
							reader.close();
						} catch (Exception e) { e.printStackTrace();}
                    }
                    catch (IOException e) {	e.printStackTrace();}
			
		} catch (Exception e) {
			 e.printStackTrace();
		}finally 
		{ 
			if(con != null) 
				con.disconnect(); 
		} 
    
	return true;
	}

	public static String SaveBarcodeBitmap(Bitmap bmp)
	{	
		// Every call writes to the same file name and overwrites the previous barcode; an empty
		// string signals failure.
		String filename = FileManager.getInnerImagesPath()+"barcode.jpg";
		if(!SaveBitmap(bmp,filename))
		{
			filename = "";
		}		

		return filename;
	}
	
	/**
	 * Writes JPEG at quality 80; returns false for a null bitmap or when any write step throws.
	 */
	public static boolean SaveBitmap(Bitmap bmp,String fileName)
	{
		boolean ret = false;
		File mfile = new File(fileName);		
		
		if(bmp != null) 
		{
			try{
				BufferedOutputStream baos = new BufferedOutputStream(new FileOutputStream(mfile));
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				baos.flush();
				baos.close();
				ret = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
      
		return ret;
	}
	
	/**
	 * Always decodes from disk, bypasses the cache lookup and replaces the cached entry through
	 * updateObject, returning what that call returns. A failed decode deletes the file and returns
	 * null.
	 */
	public Bitmap ForceLoadBitmap(String filename,int scaleType)
	{	
		Bitmap bmp = null;
		Bitmap ret = null;
		
		if(filename == null)
			return ret;

		String key = filename+"_ScaleType_"+scaleType;

		bmp = DirectLoadBitmap(filename,scaleType);
		if(bmp != null)
			ret = imagePool.updateObject(key, bmp);
		else
			FileManager.deleteFile(filename);
		return ret;
	}
}
