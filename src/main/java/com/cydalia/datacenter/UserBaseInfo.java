/*
 * Holds the profile texts in package fields. Setters store each value as given, null included, and
 * nothing here checks or converts them.
 */
package com.cydalia.datacenter;

/**
 * The user's profile: the texts as the server sends them, and the head picture from ImageAble.
 */
public class UserBaseInfo extends ImageAble {
	String NickName;
	String Gender;
	String Phone;
	String Birthday;
	String CityName;

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}
}
