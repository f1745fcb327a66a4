/*
 * A history record of a scanned or generated code, holding its text attributes, cached JSON
 * results, selection flag and pinned state. compareTo orders records newest first, using the
 * pinned time for pinned records and Time for the rest, so pinned items sort by when they were
 * pinned.
 */
package com.cydalia.datacenter;

import com.cydalia.util.DataConverter;
import com.cydalia.util.VeDate;

public class HistoryInfo implements Comparable<HistoryInfo> {
	
	public interface HistoryType {
		
		/**
		 * String values for a record's scan-or-make kind; setScanorMake itself accepts any string.
		 */
		public static final String SCAN = "scan";
		public static final String MAKE = "makecode";
	}
	
	String CodeFormat;
	String ContentType;
	String ScanorMake;
	String Discription;
	String Content;
	String TencentJson;
	String KnetJson;
	String Time;
	String TopedTime;
	/**
	 * IsSelected also starts false by Java's field default.
	 */
	boolean IsSelected,IsToped = false,IsChangeToped = false;
	String BarcodeJson;
	MakecodeInfo makecodeInfo;

	public String getCodeFormat() {
		return CodeFormat;
	}

	public void setCodeFormat(String codeFormat) {
		CodeFormat = codeFormat;
	}

	public String getContentType() {
		return ContentType;
	}

	public void setContentType(String contentType) {
		ContentType = contentType;
	}
	public String getScanorMake() {
		return ScanorMake;
	}
	public void setScanorMake(String scanormakeType) {
		ScanorMake = scanormakeType;
	}
	public String getDiscription() {
		return Discription;
	}

	public void setDiscription(String discription) {
		Discription = discription;
	}

	public String getTime() {
		return Time;
	}
	public String getTimeCN() {
		// Time is parsed again on every call; nothing is cached.
		return VeDate.getDay(VeDate.StrToDateTime(Time));
	}
	public String getMinuteTime() {
        return  VeDate.getMinuteTime(VeDate.StrToDateTime(Time));
    }
	public void setTime(String time) {
		Time = time;
	}
	public String getTopedTime() {
		return TopedTime;
	}
	public void setTopedTime(String topedTime) {
		TopedTime = topedTime;
	}
	
	/**
	 * A pinned record is compared by TopedTime, so TopedTime must be set whenever IsToped is true.
	 */
	public String getComparableTime() {
		return isToped()?getTopedTime():getTime();
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public boolean isSelected() {
		return IsSelected;
	}

	public void setSelected(boolean isSelected) {
		IsSelected = isSelected;
	}
	
	public boolean isToped() {
		return IsToped;
	}

	public String getToped() {
		// Pinned maps to "0" and unpinned to "1", so sorting this string ascending puts pinned
		// records first.
		return isToped() ? "0" : "1";
	}

	public void setToped(boolean isToped) {
		IsToped = isToped;
	}

	public boolean isChangeToped() {
		return IsChangeToped;
	}

	public void setChangeToped(boolean isChangeToped) {
		IsChangeToped = isChangeToped;
	}

	public String getBarcodeJson() {
		return BarcodeJson;
	}
	public void setBarcodeJson(String jsonInfo) {
		BarcodeJson = jsonInfo;
	}
	public String getTencentJson() {
		return TencentJson;
	}
	public void setTencentJson(String jsonInfo) {
		TencentJson = jsonInfo;
	}
	public String getKnetJson() {
		return KnetJson;
	}
	public void setKnetJson(String jsonInfo) {
		KnetJson = jsonInfo;
	}
	public MakecodeInfo getMakecodeInfo() {
		return makecodeInfo;
	}
	public void setMakecodeInfo(MakecodeInfo makecodeInfo) {
		this.makecodeInfo = makecodeInfo;
	}
	@Override
	public int compareTo(HistoryInfo another) {
		// Times are compared as numbers through DataConverter.parseDouble, so they must be numeric
		// strings. With times 200 and 100, the 200 record returns -1 and sorts first, giving
		// descending order; equal values give 0.
		return DataConverter.parseDouble(getComparableTime()) > DataConverter.parseDouble(another.getComparableTime()) ? -1
				: DataConverter.parseDouble(getComparableTime()) < DataConverter.parseDouble(another
						.getComparableTime()) ? 1 : 0;
	}

	
}
