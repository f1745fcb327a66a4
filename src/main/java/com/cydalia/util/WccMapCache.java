/*
 * Maps string keys to any object in a single process-wide instance, with the same use counting as
 * the bitmap cache. put adds an entry with count 0, get or a repeat put raises the count and
 * returns the stored object, and free lowers it, dropping the entry once it falls below zero.
 * Every map access goes through synchronized methods of that instance.
 */
package com.cydalia.util;

import java.util.HashMap;
import java.util.Map;

public class WccMapCache {
	
	private static final int FREE = 2;
	private static final int PUT = 0;
	private static final int GET = 1;
	
	private Map<String, CacheInfo> cache = new HashMap<String, CacheInfo> ();
	
	static WccMapCache instance;
	
	/**
	 * Synchronized on the class, so concurrent first calls still create only one instance.
	 */
	public static synchronized WccMapCache getInstance(){
		if(instance == null){
			instance = new WccMapCache();
		}
		return instance;
	}
	
	private class CacheInfo{
		public Object obj;
		public int ref;
		@Override
		public String toString() {
			return "" + obj;
		}
	}
	
	public void put(String url, Object obj)
	{
		operateMap(url, PUT, obj);
	}
	
	private synchronized Object operateMap(String url, int action, Object obj2) 
	{
		Object obj = null;
		// clear sets the map to null, and the next operation starts again with an empty map.
		if(cache == null)
		{
			cache = new HashMap<String, CacheInfo>();
		}
		CacheInfo cacheInfo = cache.get(url);

		if (cacheInfo == null) 
		{
			if (action == PUT)
			{
				cacheInfo = new CacheInfo();
				cacheInfo.obj=obj2;
				cacheInfo.ref = 0;
				cache.put(url, cacheInfo);
			}
		} 
		else if (action == GET || action == PUT)
		{
			cacheInfo.ref++;
			obj = cacheInfo.obj;
		}
		else
		{
			// For example, put, get, free, free moves the count through 0, 1, 0, -1, and the last
			// free removes the entry.
			cacheInfo.ref--;
		
			if (cacheInfo.ref < 0)
			{	
				cache.remove(url);
			}
			
		}

		return obj;
	}
	
	public   Object get(String url)
	{
		return  operateMap(url, GET, null);
	}
	
	public void free(String url)
	{
		operateMap(url,FREE,null);
	}
	
	public synchronized void clear()
	{
		if(cache != null)
			cache.clear();
		cache = null;
	}
	
	@Override
	public String toString() {
		// Gives "null" after clear until the next operation recreates the map.
		return "" + cache;
	}
}
