/*
 * Gives an owning object one image, held in a single ImageInfo that is created by setBitmap or
 * replaced by each setImageUrl overload given usable input. Callers set the two storage
 * directories first, then a URL or URL list, which is loaded at once or, with Loadlater, left for
 * LoadBitmap. LoadBitmap asks the holder to load at most once until tmpRelease, Release or a
 * deferred setImageUrl resets isCalledLoad. While Img is null, the delegating methods do nothing
 * or return null.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydalia.util.Constant;

import java.util.List;

public class ImageAble 
{
	String DefaultDIRPATH;		//默认外部存储位置
	String InDIRPATH;			//内部存储位置
	
	/**
	 * Null until setBitmap or a setImageUrl call with acceptable input creates it; each such
	 * setImageUrl call replaces it.
	 */
	ImageInfo  Img;				
	
	boolean ImageChanged = false;
	
	/**
	 * Set by LoadBitmap after it requests a load, so later calls do not request again while the
	 * bitmap is still missing.
	 */
	protected boolean isCalledLoad = false;
	
	int  DrawableResid = -1;
	
	public void setDrawableResid(int resid)
	{
		DrawableResid = resid;
	}
	
	public int getDrawableResid()
	{
		return DrawableResid;
	}
	
	/**
	 * Attaches only to the current holder; a later setImageUrl builds a new ImageInfo without this
	 * listener, so set it again afterwards.
	 */
	public void setImageUpdateListener(OnImageUpdateListener listener)
	{
		if(Img != null)
		{
			Img.imagelistener = listener;
		}
	}
	
	/**
	 * Must come before setImageUrl, because the paths are passed to setParams only when the holder
	 * is built.
	 */
	public void setDirPath(String ExDir, String InDir)
	{
		DefaultDIRPATH = ExDir;
		InDIRPATH = InDir;
	}
	
	/**
	 * Recycles only the bitmap and keeps the holder's URL parameters, so the next LoadBitmap can
	 * request the image again.
	 */
	public void tmpRelease()
	{
		if(Img != null)
		{
			Img.recycleBitmap();
			isCalledLoad = false;
		}
	}

	public void Release()
	{
		if(Img != null)
		{
			Img.Clear();
		    isCalledLoad = false;
		}
	}
	
	//删除本地缓存
	public void RemoveLocalImage()
	{
		if(Img != null)
			Img.RemoveLocalImage();
	}
	
	//设置图片显示样式
	public void setScaleType(int scaleType)
	{
		if(Img != null)
		{
			Img.setScaleType(scaleType);
		}
	}
	
	
	//统一的Load方法，使用之前设置的listener；只加载一次，直到释放
	public synchronized Bitmap LoadBitmap()
	{
		// Example: on the first call with no bitmap, a load is requested and the flag set; a
		// second call while the bitmap is still null returns null without a new request.
		Bitmap bmp = getBitmap();	
		// A load is requested at most once until tmpRelease, Release or a deferred setImageUrl
		// resets isCalledLoad; a recycled bitmap also counts as missing.
		if((bmp == null && Img != null)|| (bmp!= null && bmp.isRecycled()))
		{
			if(!isCalledLoad)
			{
				Img.LoadBitmap(null);
				isCalledLoad = true;
				// Read again because the load just requested may already have filled the holder.
				bmp = getBitmap();
			}
			else bmp = null;
		}
		return bmp;
	}
	
	/**
	 * The listener is stored outside the synchronized LoadBitmap it then calls.
	 */
	public Bitmap LoadBitmap(OnImageUpdateListener listener)
	{
		if(Img != null)
		{
			Img.imagelistener = listener;
		}
		return LoadBitmap();
	}
		
	public Bitmap getBitmap() 
	{
		return (Img!=null)? Img.getBitmap() : null;
	}
	
	/**
	 * With no holder yet, creates one that has a bitmap but no URL parameters.
	 */
	public void setBitmap(Bitmap bmp) 
	{
		if(Img != null)
			Img.setBitmap(bmp);
		else
		{
			Img = new ImageInfo();
			Img.setBitmap(bmp);
		}

	}
	
	/**
	 * @return the imageChanged
	 */
	public boolean isImageChanged() {
		return ImageChanged;
	}

	/**
	 * @param imageChanged the imageChanged to set
	 */
	public void setImageChanged(boolean imageChanged) {
		this.ImageChanged = imageChanged;
	}
	
	public String getFullImageUrl()
	{
		return (Img!=null)? Img.getFullUrl() : null;
	}
	
	public String getImageUrl()
	{
		return (Img!=null)? Img.getSubUrl() : null;
	}
	
	public List<String> getUrls()
	{
		return (Img!=null)? Img.getUrls() : null;
	}
	
	public void setImageUrl(Context app, String imageUrl)
	{   		
		// Skips empty, "null", "NULL" and null input; the literal-first equals calls cannot throw
		// on null, and the old holder stays in place.
		if(!("").equals(imageUrl) && !("null").equals(imageUrl) && !("NULL").equals(imageUrl) && imageUrl != null)
		{
			Img = new ImageInfo();
			Img.setParams(imageUrl, Constant.ScaleType.ThumNail, DefaultDIRPATH, InDIRPATH);
			Img.LoadBitmap(app);
		}
	}
	

	public void setImageUrl(Context app, List<String> Urls)
	{   		
		// Only null is rejected here; an empty list still replaces the holder.
		if(Urls != null)
		{
			Img = new ImageInfo();
			Img.setParams(Urls, Constant.ScaleType.ThumNail, DefaultDIRPATH, InDIRPATH);
			Img.LoadBitmap(app);
		}
	}

	
	public void setImageUrl(Context app, String imageUrl, boolean Loadlater)
	{   	
		if(!("").equals(imageUrl) && !("null").equals(imageUrl) && !("NULL").equals(imageUrl) && imageUrl != null)
		{
			Img = new ImageInfo();
			// Cleared so the first LoadBitmap after a deferred URL requests it.
			isCalledLoad = false;
			Img.setParams(imageUrl, Constant.ScaleType.ThumNail, DefaultDIRPATH, InDIRPATH);
			if(!Loadlater)
			    Img.LoadBitmap(app);
		}
	}
	
	public void setImageUrl(Context app, String imageUrl, boolean Loadlater, boolean MD5filename)
	{   	
		if(!("").equals(imageUrl) && !("null").equals(imageUrl) && !("NULL").equals(imageUrl) && imageUrl != null)
		{
			Img = new ImageInfo();
			isCalledLoad = false;
			Img.MD5filename = MD5filename;
			Img.setParams(imageUrl, Constant.ScaleType.ThumNail, DefaultDIRPATH, InDIRPATH);
			if(!Loadlater)
			    Img.LoadBitmap(app);
		}
	}

	public void setImageUrl(Context app, List<String> Urls, boolean Loadlater)
	{ 
		if(Urls != null)
		{
			Img = new ImageInfo();
			isCalledLoad = false;
			Img.setParams(Urls, Constant.ScaleType.ThumNail, DefaultDIRPATH, InDIRPATH);
			if(!Loadlater)
			    Img.LoadBitmap(app);
		}
	}
	
	/**
	 * Uses the caller's scale type in place of the thumbnail default used by the other single-URL
	 * overloads.
	 */
	public void setImageUrl(Context app, String imageUrl, int scaleType)
	{   		
		if(!("").equals(imageUrl) && !("null").equals(imageUrl) && !("NULL").equals(imageUrl) && imageUrl != null)
		{
			Img = new ImageInfo();
			Img.setParams(imageUrl, scaleType, DefaultDIRPATH, InDIRPATH);
			Img.LoadBitmap(app);
		}
	}
	
	public void setImageUrl(Context app, String imageUrl, int scaleType, boolean Loadlater)
	{   		
		if(!("").equals(imageUrl) && !("null").equals(imageUrl) && !("NULL").equals(imageUrl) && imageUrl != null)
		{
			Img = new ImageInfo();
			isCalledLoad = false;
			Img.setParams(imageUrl, scaleType, DefaultDIRPATH, InDIRPATH);
			if(!Loadlater)
			    Img.LoadBitmap(app);
		}
	}	
	
	public void setImageUrl(Context app, List<String> Urls, int scaleType, boolean Loadlater)
	{   		
		if(Urls != null)
		{
			Img = new ImageInfo();
			isCalledLoad = false;
			Img.setParams(Urls, scaleType, DefaultDIRPATH, InDIRPATH);
			if(!Loadlater)
			    Img.LoadBitmap(app);
		}
	}	
}
