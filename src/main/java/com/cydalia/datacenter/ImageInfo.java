/*
 * Tracks one remote image through its life. setParams fixes the URLs, scale type and folder;
 * LoadBitmap reads the file or queues a download; loadAndSetBmp takes the bitmap from the cache
 * and tells the listener; recycleBitmap or Clear gives it back. The file path follows from the
 * current URL and the chosen folder, so moving the URL index or folder changes which file is read,
 * written and freed.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络图片 The remote image behind an ImageAble: its URLs (the first is current, the others are
 * tried in turn), its local file and the bitmap loaded from it. A file not yet on disk is fetched
 * by ImagesManager's workers (WccHttpClient over HardWare.getNetworkConnection), which then call
 * loadAndSetBmp. Bitmaps come from ImagesManager's cache, which counts references per file and
 * scale type, so they are given back with freeImage and never recycled here.
 */
public class ImageInfo {
	OnImageUpdateListener imagelistener;
	boolean MD5filename = true;	//文件名前加URL的MD5
	/**
	 * Set when the file was missing and a download was queued.
	 */
	boolean isPhotoExisted = false;
	/**
	 * Set when LoadBitmap found the file and got a bitmap from it.
	 */
	boolean isPhotoLocalized = false;
	boolean isLoading = false;
	/**
	 * Set by Clear and reset by the next LoadBitmap.
	 */
	boolean isFree = false;

	private List<String> Urls;
	private int UrlIndex = 0;
	private int ScaleType;
	private String ExDir;		//外部存储位置
	private String InDir;		//内部存储位置
	private String Dir;
	private Bitmap bitmap;

	/**
	 * Null dirs fall back to FileManager's default image folders. Without a usable SD card the
	 * file is kept in the internal folder, as ImagesManager's worker keeps it.
	 */
	public void setParams(String url, int scaleType, String exDir, String inDir) {
		List<String> urls = new ArrayList<String>();
		urls.add(url);
		setParams(urls, scaleType, exDir, inDir);
	}

	public void setParams(List<String> urls, int scaleType, String exDir, String inDir) {
		Urls = urls;
		UrlIndex = 0;
		ScaleType = scaleType;
		ExDir = (exDir != null) ? exDir : FileManager.getExternalImagesPath();
		InDir = (inDir != null) ? inDir : FileManager.getRootIn();
		// The folder is chosen once here; changeFilePath can move it to the internal one later.
		Dir = (HardWare.isSDCardAvailable() && !HardWare.isSDCardFull()) ? ExDir : InDir;
	}

	/**
	 * A file on disk is loaded at once; otherwise the download is queued and the listener hears
	 * when the bitmap arrives. context may be null.
	 */
	public Bitmap LoadBitmap(Context context) {
		String path = getFilePath();
		if (path != null) {
			isFree = false;
			if (new File(path).exists()) {
				loadAndSetBmp(false);
				isPhotoLocalized = (bitmap != null);
			} else {
				isPhotoExisted = true;
				// The bitmap returned now is whatever was held before, often null; the new one
				// arrives with the listener.
				ImagesManager.getInstance().takecare(this);
			}
		}
		return bitmap;
	}

	/**
	 * Loads the local file at the scale type; notify tells the listener.
	 */
	public void loadAndSetBmp(boolean notify) {
		bitmap = ImagesManager.getInstance().LoadBitmap(getFilePath(), ScaleType);
		if (notify && imagelistener != null)
			imagelistener.OnImageUpdate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bmp) {
		bitmap = bmp;
	}

	/**
	 * Gives the bitmap back to the cache; the URLs stay, so it can load again.
	 */
	public void recycleBitmap() {
		// The cache counts references by path and scale type, so the URL index, folder and scale
		// type must still be the ones used to load. Call this before setScaleType, getNextUrl or
		// changeFilePath.
		if (bitmap != null && getFilePath() != null)
			ImagesManager.getInstance().freeImage(getFilePath(), ScaleType);
		bitmap = null;
	}

	public void Clear() {
		recycleBitmap();
		isFree = true;
		imagelistener = null;
	}

	public void RemoveLocalImage() {
		if (getFilePath() != null)
			FileManager.deleteFile(getFilePath());
	}

	public void setScaleType(int scaleType) {
		ScaleType = scaleType;
	}

	public int getScaleType() {
		return ScaleType;
	}

	/**
	 * Without a usable SD card the file goes to the internal folder.
	 */
	public void changeFilePath() {
		Dir = InDir;
	}

	public String getFilePath() {
		String url = getSubUrl();
		if (url == null)
			return null;
		// The name is the part after the last '/', or the whole URL when it has none. With
		// MD5filename the URL's MD5 goes first, so two URLs ending in the same name get different
		// files.
		String name = url.substring(url.lastIndexOf('/') + 1);
		return Dir + (MD5filename ? DataConverter.getMD5(url.getBytes()) : "") + name;
	}

	/**
	 * The current URL as it was given.
	 */
	public String getSubUrl() {
		return (Urls != null && UrlIndex < Urls.size()) ? Urls.get(UrlIndex) : null;
	}

	/**
	 * The current URL, a server path made absolute on the image host.
	 */
	public String getFullUrl() {
		String url = getSubUrl();
		// The "http" test also passes "https" URLs; "/pic/1.jpg" becomes WccConstant.IMG_URL
		// followed by "/pic/1.jpg".
		if (url == null || url.startsWith("http"))
			return url;
		return WccConstant.IMG_URL + url;
	}

	public String getCurUrl() {
		return getFullUrl();
	}

	/**
	 * Moves to the next URL, and so to its file; null when none is left.
	 */
	public String getNextUrl() {
		// With two URLs, the first call moves to the second and returns it; the next call returns
		// null and leaves the index on the second.
		if (Urls == null || UrlIndex + 1 >= Urls.size())
			return null;
		UrlIndex++;
		return getCurUrl();
	}

	public List<String> getUrls() {
		return Urls;
	}
}
