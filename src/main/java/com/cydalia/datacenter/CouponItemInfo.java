/*
 * Holds one coupon's fields, with image handling inherited from ImageAble and Parcelable support
 * for passing it between Android components. writeToParcel writes eight strings in a fixed order
 * and then the image URL list, and CREATOR reads them back in the same order, so the two must
 * change together. isKept is not written, so a copy read from a parcel has the default false.
 */
package com.cydalia.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalia.util.VeDate;

import java.util.ArrayList;
import java.util.List;

public class CouponItemInfo extends ImageAble implements Parcelable {
	
	String ID;
	String Name;
	String StartTime;
	String EndTime;
	String Description;
	String Title;
	
	String Code;
	String CodeUrl;
	
	boolean isKept ;
	
	public ImageInfo getImg() {
		return Img;
	}
	
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	
	public boolean isKept() {
		return isKept;
	}
	
	
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	
	public long getRemainTime() {
		return VeDate.DaysRemain(EndTime);
	}
	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	
	public String getCodeUrl() {
		return CodeUrl;
	}
	
	public void setCodeUrl(String codeUrl) {
		CodeUrl = codeUrl;
	}


	/**
	 * Recycles the bitmap and resets the inherited isCalledLoad flag, but keeps Img. Release
	 * clears Img instead. Nothing happens when Img is null.
	 */
	public void freeBmp() {
		if(Img != null){
			Img.recycleBitmap();
			isCalledLoad = false;
		}
	}
	
	@Override
	public void Release(){
		if(Img != null){
			Img.Clear();
		}
	}

	public void Print(String TAG) {
	}



	public int describeContents() {
		return 0;
	}



	public void writeToParcel(Parcel dest, int flags) {
		// The index order here must match the indices read in createFromParcel: 0 is ID and 7 is
		// Title.
		String[] Strdata = new String[8];
		Strdata[0] = ID;
		Strdata[1] = Name;
		Strdata[2] = StartTime;
		Strdata[3] = EndTime;
		Strdata[4] = Description;
		Strdata[5] = Code;
		Strdata[6] = CodeUrl;
		Strdata[7] = Title;
		dest.writeStringArray(Strdata);
		dest.writeStringList(getUrls());
	}
	
	public static final Parcelable.Creator<CouponItemInfo> CREATOR = new Parcelable.Creator<CouponItemInfo>() {		
		public CouponItemInfo createFromParcel(Parcel source) {
			CouponItemInfo info = new CouponItemInfo();
			// readStringArray expects an array the same length as the one written, so this 8 must
			// match writeToParcel.
			String[] Strdata = new String[8];
			source.readStringArray(Strdata);
			List<String>urls = new ArrayList<String>();
			source.readStringList(urls);
			try{
				info.setID(Strdata[0]);
				info.setName(Strdata[1]);
				info.setStartTime(Strdata[2]);
				info.setEndTime(Strdata[3]);
				info.setDescription(Strdata[4]);
				info.setCode(Strdata[5]);
				info.setCodeUrl(Strdata[6]);
				info.setTitle(Strdata[7]);
				// URLs are restored with a null context. If any step here throws, the stack trace
				// is printed and the partly filled info is still returned.
				info.setImageUrl(null, urls, true);
			} catch (Exception e){
				e.printStackTrace();
			}
			return info;
		}
		
		public CouponItemInfo[] newArray(int size) {
			return new CouponItemInfo[size];
		}
	};


}
