package com.torderia.common.utils;

public class DateUtil {

	/**
	 * Formats a count of 10 ms ticks as minutes:seconds.hundredths, e.g. 6543 gives "01:05.43".
	 */
	public static String millToTime(int time) {
		return String.format("%02d:%02d.%02d", time / 6000, time / 100 % 60, time % 100);
	}
}
