/*
 * A titled, typed group of MediaInfo items backed by a lazily created list. Callers add items,
 * read them by position or by type, and release their images either temporarily or fully.
 */
package com.cydalia.datacenter;

import java.util.ArrayList;
import java.util.List;

public class MediaSheetInfo {
	String Title;
	List<MediaInfo> Medias;
	int Type;

	public MediaSheetInfo() {
	}

	public MediaSheetInfo(String title) {
		this.Title = title;
	}

	/**
	 * Calls tmpRelease on every item and then empties the list. The list object itself stays, so
	 * getSize returns 0 afterwards.
	 */
	public void Release() {
		if (Medias != null) {
			int len = getSize();
			for (int i = 0; i < len; i++) {
				Medias.get(i).tmpRelease();
			}
			Medias.clear();
		}
	}
	/**
	 * Same per-item tmpRelease as Release, but the items stay in the list.
	 */
	public void tmpRelease() {
		if (Medias != null) {
			int len = getSize();
			for (int i = 0; i < len; i++) {
				Medias.get(i).tmpRelease();
			}
		}
	}
	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public List<MediaInfo> getMedias() {
		return Medias;
	}

	public void setMedias(List<MediaInfo> advertises) {
		Medias = advertises;
	}

	public void addMedia(MediaInfo media) {
		if (media != null) {
			if (Medias == null) {
				Medias = new ArrayList<MediaInfo>();
			}
			Medias.add(media);
		}
	}

	public int getSize() {
		return Medias == null ? 0 : Medias.size();
	}

	/**
	 * Returns the first item whose type equals the argument, or null when type is null or nothing
	 * matches.
	 */
	public MediaInfo getMedia(String type) {
		if (type != null) {
			int size = getSize();
			for (int i = 0; i < size; i++) {
				if (type.equals(Medias.get(i).getType())) {
					return Medias.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Out-of-range positions, such as -1 or getSize(), return null instead of throwing.
	 */
	public MediaInfo getItem(int pos) {
		if (Medias != null && pos >= 0 && pos < Medias.size()) {
			return Medias.get(pos);
		} else {
			return null;
		}
	}

	public void Print(String TAG) {
		int len=getSize();
		for(int i=0;i<len;i++)
		Medias.get(i).Print(TAG);
	}
}
