/*
 * Helpers for the schedule widget that check whether a moment lies within a lesson's time span and
 * whether two calendars fall on the same calendar day.
 */
package com.cyvevo.diary.appwidget.honeycomb;

import java.util.Calendar;

import ua.pelriRa.diary.utils.Time;

class AppwUtils {
	public static boolean inInterval(Time lessonStart, Time lessonEnd,
			Calendar today) {
		boolean res = false;
		Time currentTime = new Time(today);
		int compareLessonStart = lessonStart.compareTo(currentTime);
		int compareLessonEnd = lessonEnd.compareTo(currentTime);

		// Both ends count as inside: with a lesson from 9:00 to 9:45, a current time of exactly
		// 9:00 or 9:45 gives true, and 9:46 gives false.
		res = ((compareLessonStart == 0 || compareLessonStart < 0) && (compareLessonEnd > 0 || compareLessonEnd == 0));

		return res;
	}

	/**
	 * Only the year and the day of the year are compared, so the time of day is ignored; the same
	 * day in different years gives false.
	 */
	public static boolean isIdenticalDay(Calendar c1, Calendar c2) {
		boolean result = false;

		int dayOfYear1 = c1.get(Calendar.DAY_OF_YEAR);
		int dayOfYear2 = c2.get(Calendar.DAY_OF_YEAR);
		result = dayOfYear1 == dayOfYear2
				&& c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);

		return result;
	}
}
