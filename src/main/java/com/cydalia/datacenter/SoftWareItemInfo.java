/*
 * Holds one recommended app's texts, each behind a getter and most behind a setter; the icon comes
 * from ImageAble.
 */
package com.cydalia.datacenter;

/**
 * One recommended app with its icon from ImageAble. Texts start as "", which callers take as
 * missing; the parser sets only the keys it finds.
 */
public class SoftWareItemInfo extends ImageAble {
	/**
	 * Setters store what they are given, null included, so the "" start holds only for keys that
	 * were never set.
	 */
	String Id = "";
	String Name = "";
	String Title = "";
	String Description = "";
	String WebSite = "";
	String DecimalPrice = "";

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getWebSite() {
		return WebSite;
	}

	public void setWebSite(String webSite) {
		WebSite = webSite;
	}

	public String getDecimalPrice() {
		return DecimalPrice;
	}
}
