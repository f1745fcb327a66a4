/*
 * Holds six display settings (two strings, three ints and an image path) and moves them across
 * Android Parcels. writeToParcel flattens every field into one string array in a fixed order.
 * CREATOR builds a fresh instance by reading that array back and parsing the three int slots
 * through DataConverter.parseInt.
 */
package com.cydalia.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalia.util.DataConverter;

public class MakecodeInfo implements Parcelable {
	String paraSize = "";
	String paraRate = "";
	int pdpColor = 0;
	int frontColor = 0;
	/**
	 * Default used until setCurmagicBox or unparcelling replaces it.
	 */
	int curMagicBox = 201;
	String imgPath = "";

	public void setSize(String parasize) {
		this.paraSize = parasize;
	}

	public String getSize() {
		return paraSize;
	}

	public void setRate(String pararate) {
		this.paraRate = pararate;
	}

	public String getRate() {
		return paraRate;
	}

	public void setPdpColor(int pdpcolor) {
		this.pdpColor = pdpcolor;
	}

	public int getPdpColor() {
		return pdpColor;
	}

	public void setFrontColor(int frontcolor) {
		this.frontColor = frontcolor;
	}

	public int getFrontColor() {
		return frontColor;
	}

	public void setCurmagicBox(int curmagicbox) {
		this.curMagicBox = curmagicbox;
	}

	public int getCurmagicBox() {
		return curMagicBox;
	}

	public void setImgPath(String imgpath) {
		this.imgPath = imgpath;
	}

	public String getImgPath() {
		return imgPath;
	}

	/**
	 * Zero, because the parcel carries only strings and no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		// Slot order is the contract with createFromParcel: 0 is size, 1 is rate, 2-4 are the ints
		// as decimal text, and 5 is the image path. For example, pdpColor -16777216 is written as
		// the text "-16777216".
		String[] Strdata = { getSize(), getRate(), "" + getPdpColor(), "" + getFrontColor(), "" + getCurmagicBox(), getImgPath() };
		dest.writeStringArray(Strdata);

	}

	public static final Creator<MakecodeInfo> CREATOR = new Creator<MakecodeInfo>() {
		public MakecodeInfo createFromParcel(Parcel source) {
			MakecodeInfo makecodeInfo = new MakecodeInfo();
			// must match the length written by writeToParcel
			String[] Strdata = new String[6];
			source.readStringArray(Strdata);
			makecodeInfo.setSize(Strdata[0]);
			makecodeInfo.setRate(Strdata[1]);
			makecodeInfo.setPdpColor(DataConverter.parseInt(Strdata[2]));
			makecodeInfo.setFrontColor(DataConverter.parseInt(Strdata[3]));
			makecodeInfo.setCurmagicBox(DataConverter.parseInt(Strdata[4]));
			makecodeInfo.setImgPath(Strdata[5]);
			return makecodeInfo;
		}

		public MakecodeInfo[] newArray(int size) {
			return new MakecodeInfo[size];
		}
	};
}
