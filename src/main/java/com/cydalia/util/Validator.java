/*
 * Each check trims its input and matches the whole string against a precompiled pattern. The link
 * checks lower-case the text and cut off its query and fragment before testing suffixes, and
 * FileManager decides the file types.
 */
package com.cydalia.util;

import java.util.regex.Pattern;

/**
 * 格式校验. Every check is false for null.
 */
public class Validator 
{
	/** 手机号码: 11 digits starting with 1, optionally after +86 */
	private static final Pattern HANDSET = Pattern.compile("^(\\+?86)?1[3-9]\\d{9}$");
	/** 固定电话: area code, number, optional extension, e.g. 010-12345678-123 */
	private static final Pattern TELEPHONE = Pattern.compile("^(\\+?86-?)?0\\d{2,3}-?\\d{7,8}(-\\d{1,6})?$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** http(s) URL whose host is a domain name or an IPv4 address */
	private static final Pattern URL = Pattern.compile("^(?i)https?://(([a-z0-9-]+\\.)+[a-z]{2,}|\\d{1,3}(\\.\\d{1,3}){3})(:\\d{1,5})?([/?#]\\S*)?$");
	/** any scheme followed by "://" and a host */
	private static final Pattern ANY_SCHEME_URL = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://[^\\s/?#]+\\S*$");
	private static final Pattern IP = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	/**
	 * Only unsigned whole numbers pass; "-1", "1.5" and a blank string fail.
	 */
	private static final Pattern NUMBER = Pattern.compile("^\\d+$");
	private static final Pattern COUPON = Pattern.compile("^[0-9A-Za-z]+$");
	
	private static boolean matches(Pattern pattern, String str)
	{
		// Because of the trim, " 13812345678 " still passes IsHandset.
		return str != null && pattern.matcher(str.trim()).matches();
	}
	
	/**
	 * Something other than blanks.
	 */
	public static boolean isEffective(String str)
	{
		return str != null && str.trim().length() > 0;
	}
	
	public static boolean IsHandset(String str)
	{
		return matches(HANDSET, str);
	}
	
	public static boolean IsTelephone(String str)
	{
		return matches(TELEPHONE, str);
	}
	
	public static boolean isEmail(String str)
	{
		return matches(EMAIL, str);
	}
	
	public static boolean IsUrl(String str)
	{
		return matches(URL, str);
	}
	
	public static boolean IsAnySchemeUrl(String str)
	{
		return matches(ANY_SCHEME_URL, str);
	}
	
	public static boolean isIP(String str)
	{
		return matches(IP, str);
	}
	
	public static boolean IsNumber(String str)
	{
		return matches(NUMBER, str);
	}
	
	public static boolean IsContainJson(String str)
	{
		// Nothing is parsed; the check only needs a '{' before the last '}'. So "a{}" is true and
		// "}{" is false.
		return str != null && str.indexOf('{') != -1 && str.lastIndexOf('}') > str.indexOf('{');
	}
	
	public static boolean IsDingDingCoupon(String str)
	{
		return matches(COUPON, str);
	}
	
	/**
	 * The path of the link, with or without scheme, without query or fragment, in lower case.
	 */
	private static String linkPath(String url)
	{
		// Lower-casing lets ".APK" and ".Mp3" match.
		String path = url.trim().toLowerCase();
		int end = path.length();
		int query = path.indexOf('?');
		int fragment = path.indexOf('#');
		if(query != -1)
			end = query;
		// The earlier of '?' and '#' ends the path, so "x.apk#a?b" gives "x.apk".
		if(fragment != -1 && fragment < end)
			end = fragment;
		return path.substring(0, end);
	}
	
	public static boolean isApkLink(String url)
	{
		return url != null && linkPath(url).endsWith(".apk");
	}
	
	/**
	 * A link to an audio, video, document, text or archive file.
	 */
	public static boolean isFileLink(String url)
	{
		if(url == null)
			return false;
		String path = linkPath(url);
		// a bare host such as "www.x.rm" is not a file
		if(path.indexOf('/', path.indexOf("://") + 3) == -1)
			return false;
		return FileManager.isAudio(path) || FileManager.isVideo(path) || FileManager.isDocument(path) || FileManager.isTxt(path) || FileManager.isZip(path);
	}
	
	/**
	 * A URL that goes to the download manager rather than to the browser.
	 */
	public static boolean isFileLinkUrl(String url)
	{
		return isApkLink(url) || isFileLink(url);
	}
}
