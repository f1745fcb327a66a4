/*
 * Builds every folder path from two roots, the external card folder and the internal files folder.
 * Its file helpers report failure by return value, by logging or not at all, and only getMD5
 * throws. The internal root depends on HardWare.mContext, so paths built before it is set point at
 * the card instead. Type checks look only at the ending of the lower-cased file name.
 */
package com.cydalia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.cydalia.datacenter.AppFileInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 文件管理: the app's folders and file helpers. Every folder path ends with "/". The external
 * ones lie under &lt;SD card&gt;/.cydalia/, the internal ones under the app's files folder.
 */
public class FileManager 
{
	/**
	 * Each extension includes its dot, so "photo.JPG" matches and a name that merely ends in "jpg"
	 * does not.
	 */
	private static final String[] ImageExts = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
	private static final String[] AudioExts = {".mp3", ".wav", ".wma", ".amr", ".ogg", ".aac", ".m4a", ".mid", ".flac"};
	private static final String[] VideoExts = {".mp4", ".3gp", ".avi", ".rmvb", ".rm", ".mkv", ".wmv", ".flv", ".mov", ".mpg", ".mpeg"};
	private static final String[] DocumentExts = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".wps"};
	private static final String[] TxtExts = {".txt"};
	private static final String[] ZipExts = {".zip", ".rar", ".7z", ".gz", ".tar"};
	
	/*目录*/
	private static String getExRoot()
	{
		// Nothing here checks that the card is mounted.
		return Environment.getExternalStorageDirectory().getPath() + "/.cydalia/";
	}
	
	private static String getInRoot()
	{
		// Without HardWare.mContext, the internal root falls back to "in/" on the card.
		if(HardWare.mContext == null)
			return getExRoot() + "in/";
		return HardWare.mContext.getFilesDir().getPath() + "/";
	}
	
	public static String getExTempImgPath()
	{
		return getExRoot() + "temp.jpg";
	}
	
	public static String getExDownLoadPath()
	{
		return getExRoot() + "download/";
	}
	
	public static String getExternalImagesPath()
	{
		return getExRoot() + "images/";
	}
	
	public static String getRootIn()
	{
		return getInnerImagesPath();
	}
	
	public static String getInnerImagesPath()
	{
		return getInRoot() + "images/";
	}
	
	public static String getExTmpDirPath()
	{
		return getExRoot() + "tmp/";
	}
	
	public static String getTmpDirPath()
	{
		return getInRoot() + "tmp/";
	}
	
	public static String getUpdateDir()
	{
		return getExRoot() + "update/";
	}
	
	public static String getUpdateFile()
	{
		// Only the file name; it goes under getUpdateDir.
		return "update.apk";
	}
	
	public static void mkDirs()
	{
		String[] dirs = {getExDownLoadPath(), getExternalImagesPath(), getInnerImagesPath(), getExTmpDirPath(), getTmpDirPath(), getUpdateDir()};
		for(String dir : dirs)
		{
			// Failures are ignored, so folders on a missing card are simply absent.
			new File(dir).mkdirs();
		}
	}
	
	/*文件*/
	public static boolean isFileExist(String path)
	{
		return path != null && new File(path).exists();
	}
	
	public static long getFileSize(String path)
	{
		// A missing file also gives 0.
		return path == null ? 0 : new File(path).length();
	}
	
	public static boolean deleteFile(String path)
	{
		// null or a failed delete gives false.
		return path != null && new File(path).delete();
	}
	
	/**
	 * Deletes the files directly in dir; sub folders stay.
	 */
	public static void deleteFilesInDir(String dir)
	{
		// An age of 0 takes every file.
		deleteFilesOlderThan(dir, 0);
	}
	
	private static void deleteFilesOlderThan(String dir, long millis)
	{
		File[] files = new File(dir).listFiles();
		// listFiles gives null for a missing folder or a plain file.
		if(files == null)
			return;
		long now = System.currentTimeMillis();
		for(File file : files)
		{
			// A file dated in the future has a negative age and is kept, even with 0.
			if(file.isFile() && now - file.lastModified() >= millis)
				file.delete();
		}
	}
	
	/**
	 * 清除缓存: internal images not changed for the given number of days.
	 */
	public static void deleteInnerImageFiles(int days)
	{
		// 24L keeps the product a long: 30 days is 2,592,000,000 ms, beyond the int range.
		deleteFilesOlderThan(getInnerImagesPath(), days * 24L * 3600 * 1000);
	}
	
	/**
	 * External images not changed for the given number of days.
	 */
	public static void deleteOldImageFiles(int days)
	{
		deleteFilesOlderThan(getExternalImagesPath(), days * 24L * 3600 * 1000);
	}
	
	/**
	 * The head and card pictures taken or picked into the external app folder.
	 */
	public static void deleteUserProfiles()
	{
		// Only files directly in .cydalia/, such as temp.jpg, are removed; download/, images/ and
		// the other folders keep their contents.
		deleteFilesInDir(getExRoot());
	}
	
	/**
	 * Appends the bytes of srcPath to destPath.
	 */
	public static boolean appendBlock(String destPath, String srcPath)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(srcPath);
			// true opens destPath for appending and creates it when missing.
			out = new FileOutputStream(destPath, true);
			byte[] buffer = new byte[8192];
			for(int n; (n = in.read(buffer)) != -1; )
				out.write(buffer, 0, n);
			// The finally block closes both streams whichever way the method leaves.
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, including a missing source, is logged and gives false; bytes already
			// appended stay.
			return false;
		}
		finally
		{
			close(in);
			close(out);
		}
	}
	
	/**
	 * Errors on close are swallowed so that they cannot hide the copy's result.
	 */
	private static void close(java.io.Closeable stream)
	{
		try
		{
			if(stream != null)
				stream.close();
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Lower-case hex MD5 of the file's bytes, as DataConverter.convertMD5 writes it.
	 */
	public static String getMD5(String filePath) throws Exception
	{
		// Opened outside the try, so a missing file throws FileNotFoundException to the caller.
		InputStream in = new FileInputStream(filePath);
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for(int n; (n = in.read(buffer)) != -1; )
				md.update(buffer, 0, n);
			return DataConverter.convertMD5(md.digest());
		}
		finally
		{
			close(in);
		}
	}
	
	/**
	 * chmod, e.g. "644", so that the installer can read a downloaded APK.
	 */
	public static void changeMod(String mode, String path)
	{
		try
		{
			// waitFor blocks the caller until chmod ends.
			Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The APK's label, package, version, icon and size, and whether it is installed and newer than
	 * the installed one; null when the file is not a readable APK.
	 */
	public static AppFileInfo getApkFileInfo(Context context, String apkPath)
	{
		if(!isFileExist(apkPath))
			return null;
		try
		{
			PackageManager pm = context.getPackageManager();
			// getPackageArchiveInfo returns null for a file that is not a readable package.
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
			if(packageInfo == null || packageInfo.applicationInfo == null)
				return null;
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			// Pointing sourceDir at the archive lets loadLabel and loadIcon read the archive's own
			// resources.
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			
			AppFileInfo info = new AppFileInfo();
			info.packageName = packageInfo.packageName;
			info.name = appInfo.loadLabel(pm).toString();
			info.iconDrawable = appInfo.loadIcon(pm);
			info.VersionName = packageInfo.versionName;
			info.Size = getSizeText(getFileSize(apkPath));
			try
			{
				// NameNotFoundException here means the package is not installed, which leaves
				// IsNew as AppFileInfo set it.
				PackageInfo installed = pm.getPackageInfo(packageInfo.packageName, 0);
				info.Installed = true;
				info.IsNew = info.IsNew(installed.versionName);
			}
			catch(PackageManager.NameNotFoundException e)
			{
				info.Installed = false;
			}
			return info;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * e.g. "0B", "512B", "1.5KB", "2.3MB"
	 */
	private static String getSizeText(long size)
	{
		// 1536 gives "1.5KB" and 1048576 gives "1.0MB"; String.format uses the default locale, so
		// the separator may be a comma.
		if(size < 1024)
			return size + "B";
		if(size < 1024 * 1024)
			return String.format("%.1fKB", size / 1024.0);
		return String.format("%.1fMB", size / (1024.0 * 1024.0));
	}
	
	/*文件类型*/
	private static boolean hasExt(String fileName, String[] exts)
	{
		if(fileName == null)
			return false;
		String name = fileName.toLowerCase();
		for(String ext : exts)
		{
			if(name.endsWith(ext))
				return true;
		}
		return false;
	}
	
	public static boolean isImage(String fileName)
	{
		return hasExt(fileName, ImageExts);
	}
	
	public static boolean isAudio(String fileName)
	{
		return hasExt(fileName, AudioExts);
	}
	
	public static boolean isVideo(String fileName)
	{
		return hasExt(fileName, VideoExts);
	}
	
	public static boolean isDocument(String fileName)
	{
		return hasExt(fileName, DocumentExts);
	}
	
	public static boolean isTxt(String fileName)
	{
		return hasExt(fileName, TxtExts);
	}
	
	public static boolean isZip(String fileName)
	{
		return hasExt(fileName, ZipExts);
	}
	
	/**
	 * Folders and images.
	 */
	public static class ImageFileFilter implements FileFilter
	{
		@Override
		public boolean accept(File file)
		{
			// Folders always pass, so a file browser can open them.
			return file.isDirectory() || isImage(file.getName());
		}
	}
	
	/**
	 * Folders and files whose name starts with the typed text; mode 1 keeps only images among
	 * the files.
	 */
	public static class FileNamePrefixFilter implements FileFilter
	{
		private String prefix;
		private int mode;
		
		public FileNamePrefixFilter(String prefix, int mode)
		{
			// A null prefix becomes "", which every name starts with.
			this.prefix = prefix == null ? "" : prefix.toLowerCase();
			this.mode = mode;
		}
		
		@Override
		public boolean accept(File file)
		{
			// The prefix test applies to folders too.
			if(!file.getName().toLowerCase().startsWith(prefix))
				return false;
			// Any mode other than 1 keeps every file.
			return file.isDirectory() || mode != 1 || isImage(file.getName());
		}
	}
}
