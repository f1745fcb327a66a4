package com.cydalia.datacenter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A history row's day and minute labels come from its stored yyyyMMddHHmmss time.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryInfoTest {

	@Test
	public void labelsComeFromTheStoredTime() {
		HistoryInfo info = new HistoryInfo();
		info.setTime("20130105093000");
		assertEquals("2013-01-05", info.getTimeCN());
		assertEquals("2013-01-05 09:30", info.getMinuteTime());

		info.setTime(null);
		assertEquals("", info.getMinuteTime());
	}
}
