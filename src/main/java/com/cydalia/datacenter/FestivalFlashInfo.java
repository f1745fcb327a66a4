/*
 * Holds a festival image's day range as texts and compares it with today's date.
 */
package com.cydalia.datacenter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 节日启动图 The startup image of a festival, shown from its start day to its end day. Days are
 * read by their first eight digits as yyyyMMdd, so "2013-02-10" and "20130210" both work.
 */
public class FestivalFlashInfo extends ImageAble {
	String StartDay;
	String EndDay;

	public String getStartDay() {
		return StartDay;
	}

	public void setStartDay(String startDay) {
		StartDay = startDay;
	}

	public String getEndDay() {
		return EndDay;
	}

	public void setEndDay(String endDay) {
		EndDay = endDay;
	}

	/**
	 * @return 0 today lies within the days, 1 the end day has passed, 2 the start day has not
	 *         come yet or a day cannot be read
	 */
	public int isShouldDisplay() {
		// yyyyMMdd texts sort like the dates, so plain string comparison orders the days. With
		// start 20130210 and end 20130215, today 20130212 gives 0 and 20130209 gives 2.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String start = toDay(StartDay);
		String end = toDay(EndDay);
		if (start == null || end == null)
			return 2;
		if (today.compareTo(end) > 0)
			return 1;
		return today.compareTo(start) >= 0 ? 0 : 2;
	}

	private static String toDay(String day) {
		// Non-digits are dropped before the first eight digits are taken: "2013-02-10 08:00" gives
		// 20130210, while null or fewer than eight digits gives null.
		String digits = (day == null) ? "" : day.replaceAll("\\D", "");
		return digits.length() >= 8 ? digits.substring(0, 8) : null;
	}
}
