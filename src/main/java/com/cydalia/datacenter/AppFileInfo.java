/*
 * ApplicationInfo extended with display and download fields; IsNew compares version names.
 */
package com.cydalia.datacenter;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.cydalia.download.DownloadJobInfo;
import com.cydalia.util.DataConverter;

public class AppFileInfo extends ApplicationInfo{
	public String Size;
	public String FileTime;
	public String VersionName;
	public Drawable iconDrawable;
	public DownloadJobInfo jobinfo;
	public boolean Installed = false;
	public boolean IsNew = true;
	
	/**
	 * Appends ".0" to both strings, splits on dots and compares the segments in order as integers
	 * via DataConverter.parseInt. Example: old "8.2" against VersionName "8.10" gives 8 = 8, then
	 * 10 > 2, so true. Equal strings return false.
	 */
	public boolean IsNew(String oldVer) {
		String str_old_v = oldVer + ".0";
		String str_new_v = VersionName + ".0";
		if (str_new_v.equals(str_old_v))
			return false;
		String[] old_ver;
		try {
			old_ver = str_old_v.split("\\.");
		} catch (Exception e) {
			e.printStackTrace();
			old_ver = new String[]{str_old_v};
		}
		String[] new_ver;
		try {
			new_ver = str_new_v.split("\\.");
		} catch (Exception e) {
			e.printStackTrace();
			new_ver = new String[]{str_new_v};
		}
		int old_ver_n = old_ver.length;
		int new_ver_n = new_ver.length;
		// Compares only the shared segment count; any extra segments are handled after the loop.
		int min = old_ver_n < new_ver_n ? old_ver_n : new_ver_n;
		for (int i=0;i<min;i++)
		{
			if (old_ver[i].equals(new_ver[i]))
				continue;
			
			int oldsub = DataConverter.parseInt(old_ver[i]);
			int newsub = DataConverter.parseInt(new_ver[i]);
			if(newsub > oldsub)
				return true;
			else if(newsub < oldsub)
				return false;
		}
		if(new_ver_n>min)	//如果8.1.0 对比 8.1
			return true;
		return false;
	}
	
}
