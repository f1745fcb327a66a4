/*
 * Formats and parses dates in the default time zone, creating a new SimpleDateFormat on every call
 * because that class is not thread-safe. It also counts the whole days left until a given date.
 */
package com.cydalia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具. Stored times are "yyyyMMddHHmmss", so they sort as strings and as numbers.
 */
public class VeDate 
{
	/**
	 * 当前时间, e.g. "20130105093000"
	 */
	public static String getCurTimeyyyyMMddHHmmss()
	{
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
	
	/**
	 * Parses "yyyyMMddHHmmss"; null when the text is missing or of another form.
	 */
	public static Date StrToDateTime(String strDate)
	{
		return parse("yyyyMMddHHmmss", strDate);
	}
	
	private static Date parse(String pattern, String strDate)
	{
		if(strDate == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient parsing makes month 13 in "20131301000000" give null, instead of rolling
		// over into the next year.
		format.setLenient(false);
		try
		{
			return format.parse(strDate.trim());
		}
		catch(ParseException e)
		{
			return null;
		}
	}
	
	/**
	 * 日期, e.g. "2013-01-05"; "" for null.
	 */
	public static String getDay(Date date)
	{
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
	
	/**
	 * 日期和时分, e.g. "2013-01-05 09:30"; "" for null.
	 */
	public static String getMinuteTime(Date date)
	{
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
	
	/**
	 * 月日, e.g. January 5 gives 105.
	 */
	public static int getMMdd(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		// Unlike getDay, a null date here throws. December 31 gives 12 × 100 + 31 = 1231.
		calendar.setTime(date);
		return (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Whole days from today to endTime ("yyyy-MM-dd"); 0 when it cannot be read, negative once
	 * it has passed.
	 */
	public static long DaysRemain(String endTime)
	{
		Date end = parse("yyyy-MM-dd", endTime);
		if(end == null)
			return 0;
		Calendar today = Calendar.getInstance();
		// Today is taken at local midnight, the same time of day as the parsed end date, so the
		// result counts whole days: tomorrow gives 1, today gives 0 and yesterday gives -1.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return (end.getTime() - today.getTimeInMillis()) / (24L * 3600 * 1000);
	}
}
