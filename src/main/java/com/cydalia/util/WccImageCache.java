/*
 * Keeps bitmaps in memory by URL with a per-entry use count, and separately groups pending image
 * requests by key. putObject adds an entry. getObject and updateObject count one more use.
 * freeObject releases one use and recycles the bitmap when the count falls below zero. On the
 * queue side, a PUT through operateImageInfos groups ImageInfo objects per key, GET_KEY hands out
 * each pending key once, and GET_LIST and FREE read or drop a key's group. freeAll empties both
 * parts.
 */
package com.cydalia.util;

import android.graphics.Bitmap;

import com.cydalia.datacenter.ImageInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds two independent parts: a reference-counted bitmap cache guarded by cacheLock, and image
 * load queues guarded by queueLock.
 */
public class WccImageCache {

	/**
	 * Action codes for operateImageInfos; PUT, GET and FREE are also the actions operateMap
	 * receives.
	 */
	public static final int PUT = 0;
	public static final int GET = 1;
	public static final int FREE = 2;
	public static final int GET_KEY = 3;
	public static final int GET_LIST = 4;

	/**
	 * Private because only updateObject uses it to swap the bitmap stored under an existing URL.
	 */
	private static final int UPDATE = 5;
	String TAG = "WccImageCache";

	private Object cacheLock = null;
	private Object queueLock = null;

	private Map<String, CacheImageInfo> cache;

	/**
	 * All queued ImageInfo objects for each key, kept until FREE removes them, even after GET_KEY
	 * has handed the key out.
	 */
	private Map<String, ArrayList<ImageInfo>> ImageQueue;
	/**
	 * Keys waiting to be handed out by GET_KEY; the Integer value is always 0 and only the key
	 * matters.
	 */
	private Map<String, Integer> ImageKeyQueue;
	private Map<String, ArrayList<String>> logs;

	public WccImageCache() {
		super();


		cacheLock = new Object();
		queueLock = new Object();

		cache = new HashMap<String, CacheImageInfo>();

		ImageQueue = new HashMap<String, ArrayList<ImageInfo>>();
		ImageKeyQueue = new HashMap<String, Integer>();

	}

	/**
	 * The soft reference lets the garbage collector reclaim the bitmap under memory pressure, so
	 * get() can return null while the entry still exists.
	 */
	private class CacheImageInfo {

		public SoftReference<Bitmap> soft;

		public int ref;

	}

	public void putObject(String url, Bitmap bitmap) {
		operateMap(url, PUT, bitmap);
	}

	/**
	 * Example trace: PUT on a new URL sets ref 0, GET raises it to 1, FREE lowers it to 0, and a
	 * second FREE takes it to -1, which recycles and removes the entry. A PUT on a URL already
	 * present keeps the old bitmap and only counts a use. A GET, FREE or UPDATE on a missing URL
	 * changes nothing and returns null.
	 */
	private Bitmap operateMap(String url, int action, Bitmap data) {
		
		Bitmap bitmap = null;

		synchronized (cacheLock) {
			CacheImageInfo obj = cache.get(url);

			if (obj == null) {
				if (action == PUT) {
					obj = new CacheImageInfo();
					obj.soft = new SoftReference<Bitmap>(data);
					obj.ref = 0;
					cache.put(url, obj);
				}
			} else if (action == GET || action == PUT || action == UPDATE) {
				obj.ref++;
				// UPDATE stores the new bitmap in place of the old one before it is read back.
				if (action == UPDATE)
					obj.soft = new SoftReference<Bitmap>(data);
				bitmap = obj.soft.get();
			} else {
				// any other action releases one reference
				obj.ref--;
				if (obj.ref < 0) {
					Bitmap bmp = obj.soft.get();
					if (bmp != null)
						bmp.recycle();
					cache.remove(url);
				}
			}
		}
		return bitmap;
	}

	public Object operateImageInfos(String key, int action, ImageInfo image) {
		Object result = null;

		synchronized (queueLock) {

			switch (action) {
			case GET_LIST:

				if (key == null)
					break;

				result = ImageQueue.get(key);

				break;

			case GET_KEY:

				// HashMap iteration has no defined order, so keys come out in no particular order
				// rather than in the order they were queued.
				Iterator<Map.Entry<String, Integer>> it = ImageKeyQueue.entrySet().iterator();
				if (it.hasNext()) {
					Map.Entry<String, Integer> entry = it.next();
					result = entry.getKey();
					ImageKeyQueue.remove(result);
				}

				break;

			case FREE:

				if (key == null)
					break;

				ImageQueue.remove(key);

				break;

			case PUT:
				if (key == null || image == null)
					break;
				ArrayList<ImageInfo> sameImages = ImageQueue.get(key);

				// Only the first request for a key creates its list and marks the key pending.
				// Later requests join that list, even after GET_KEY has taken the key, until FREE
				// drops the list.
				if (sameImages == null) {
					sameImages = new ArrayList<ImageInfo>();
					ImageQueue.put(key, sameImages);
					ImageKeyQueue.put(key, new Integer(0));
				}

				sameImages.add(image);

			}

		}

		return result;
	}

	/**
	 * Counts keys not yet taken by GET_KEY, not queued ImageInfo objects.
	 */
	public int getLoadImageNums() {
		int size;
		synchronized (queueLock) {
			size = ImageKeyQueue.size();
		}
		return size;
	}

	public Bitmap getObject(String url) {
		return operateMap(url, GET, null);
	}

	public void freeObject(String url) {
		operateMap(url, FREE, null);
	}

	public int getCacheNum() {
		return 0;
	}

	/**
	 * Recycles every bitmap still reachable, whatever its use count, then empties the queues. The
	 * two locks are taken one after the other and never held together.
	 */
	public void freeAll() {
		synchronized (cacheLock) {
			Iterator<Map.Entry<String, CacheImageInfo>> it = cache.entrySet().iterator();

			Map.Entry<String, CacheImageInfo> entry;

			CacheImageInfo info;

			SoftReference<Bitmap> soft;

			while (it.hasNext()) {
				entry = it.next();
				info = entry.getValue();
				soft = info.soft;
				Bitmap bmp = soft.get();
				if (bmp != null)
					bmp.recycle();
			}

			cache.clear();
		}

		synchronized (queueLock) {
			ImageQueue.clear();
			ImageKeyQueue.clear();
		}

	}

	/**
	 * Only replaces a bitmap that is already cached, and counts a use while doing so; for an
	 * unknown URL it stores nothing and returns null.
	 */
	public Bitmap updateObject(String url, Bitmap bm) {
		return operateMap(url, UPDATE, bm);
	}

}
