/*
 * Carries update metadata for the app, namely a checksum, a version id, a description, a download
 * URL and some flags. getVersionStatus compares the offered version id with a fixed current
 * version.
 */
package com.cydalia.datacenter;

public class VersionInfo {
	
	/**
	 * getVersionStatus returns one of the first three constants. UNKNOWN is never returned there.
	 */
	public static final int VERSION_UPDATE = 0;
	
	public static final int BUG_FIX = 1;
	
	public static final int NO_CHANGE = 2;
	
	public static final int UNKNOWN = 3;
	
	String MD5;
	
	String VersionID;
	
	String Description;
	
	Boolean isNeedForceDown = false;
	
	String DownloadUrl;
	
	Boolean isNewest = true;
	
	Boolean isChecked=false;
	public String getMD5() {
		return MD5;
	}

	public void setMD5(String md5) {
		MD5 = md5;
	}

	public String getVersionID() {
		return VersionID;
	}

	public void setVersionID(String versionID) {
		VersionID = versionID;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getDownloadUrl() {
		return DownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		DownloadUrl = downloadUrl;
	}
	
	public int getVersionStatus(){
		int result = NO_CHANGE;	//不需要更新
		
		if(VersionID != null)
		try{
			String[] cur_ver = {"0"};	//默认为0
			String[] new_ver = {"0"};
			int c_v0 = 0;
			int c_v1 = 0;
			int c_v2 = 0;
			int n_v0 = 0;
			int n_v1 = 0;
			int n_v2 = 0;
			String str_cur_v = "2.1.0.0";	// 当前版本
			//VersionID后面补一段0
			String str_new_v = VersionID+".0";
			// An empty VersionID leaves only ".0", so the comparison is skipped and NO_CHANGE
			// stands.
			if(!str_new_v.equals(".0")){
				// get
				try{
					cur_ver = str_cur_v.split("\\.");		
				}catch(NullPointerException nullex){}
				try{
					new_ver = str_new_v.split("\\.");
				}catch(NullPointerException nullex){}
				if(cur_ver[0]!=null && new_ver[0]!=null){
					// A part that is not numeric throws here; the exception is swallowed and the
					// result stays NO_CHANGE.
					c_v0 = Integer.valueOf(cur_ver[0]);
					n_v0 = Integer.valueOf(new_ver[0]);
					// compare
					if(n_v0>c_v0){	// 第一位
						result = VERSION_UPDATE;
					}else if(n_v0==c_v0 && cur_ver[1]!=null && new_ver[1]!=null){	// 第二位
						c_v1 = Integer.valueOf(cur_ver[1]);
						n_v1 = Integer.valueOf(new_ver[1]);
						if(n_v1>c_v1){
							result = VERSION_UPDATE;
						}else if(n_v1==c_v1 && cur_ver[2]!=null && new_ver[2]!=null){	// 第三位
							c_v2 = Integer.valueOf(cur_ver[2]);
							n_v2 = Integer.valueOf(new_ver[2]);
							if(n_v2>c_v2){
								result = BUG_FIX;
							}
						}
					}
				}
			}
		}catch(Exception e){
		}
		
		return result;
	}

	public Boolean isChecked() {
		return isChecked;
	}

	public void setChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}

	public Boolean getIsNeedForceDown() {
		return isNeedForceDown;
	}

	public void setNeedForceDown(Boolean isNeedForceDown) {
		this.isNeedForceDown = isNeedForceDown;
	}
	
}
