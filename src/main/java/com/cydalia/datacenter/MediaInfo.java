/*
 * Plain data holder for one media entry: text attributes such as title, type, action id and timing
 * strings, plus a list of IdNameItemInfo details. Image loading comes from ImageAble, and both
 * setImageUrl overloads are overridden. MediaSheetInfo groups instances and looks them up by
 * getType.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.cydalia.util.Constant;

import java.util.List;

public class MediaInfo extends ImageAble {
	/**
	 * Fields are package-private, so classes in com.cydalia.datacenter can read or write them
	 * without the accessors.
	 */
	String Description;
	String Title;
	String WebSite;
	String Type;
	String HoldTime;
	String ActionId;
	String bnid;
	String ReleaseTime;
	/**
	 * Stored and returned by reference, so changes made through the list from getDetails show up
	 * in this object.
	 */
	List<IdNameItemInfo> Details;
	
	

	
	public String getBnid() {
		return bnid;
	}

	public void setBnid(String id) {
		bnid = id;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getWebSite() {
		return WebSite;
	}

	public void setWebSite(String webSite) {
		WebSite = webSite;
	}

	/**
	 * MediaSheetInfo.getMedia compares this value with equals, so a null type never matches a
	 * lookup.
	 */
	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}
	
	/**
	 * Both setImageUrl overloads forward the fixed Advertisement scale type to ImageAble, so
	 * callers of MediaInfo cannot choose that argument.
	 */
	@Override
	public void setImageUrl(Context app, String imageUrl) {
		super.setImageUrl(app, imageUrl, Constant.ScaleType.Advertisement);
	}
	@Override
	public void setImageUrl(Context app, String imageUrl,boolean Loadlater) {
		super.setImageUrl(app, imageUrl, Constant.ScaleType.Advertisement, Loadlater);
	}

	public String getHoldTime() {
		return HoldTime;
	}

	public void setHoldTime(String holdTime) {
		HoldTime = holdTime;
	}

	public String getActionId() {
		return ActionId;
	}

	public void setActionId(String actionId) {
		ActionId = actionId;
	}

	public String getReleaseTime() {
		return ReleaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		ReleaseTime = releaseTime;
	}

	public List<IdNameItemInfo> getDetails() {
		return Details;
	}

	public void setDetails(List<IdNameItemInfo> details) {
		Details = details;
	}

	public void Print(String TAG){}

}
