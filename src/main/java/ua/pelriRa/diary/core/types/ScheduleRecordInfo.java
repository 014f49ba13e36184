/*
 * Plain record for one schedule entry, linking a discipline to a schedule with a lesson slot,
 * times, location, day, week number and a date range. It also holds action and extra-name
 * constants as string keys.
 */
package ua.pelriRa.diary.core.types;

import java.util.Calendar;

import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Time;

public class ScheduleRecordInfo implements Comparable<ScheduleRecordInfo> {
	public static final String ACTION_CLICK_SCHEDULE_RECORD = "com.cyvevo.diary.appwidget.ACTION_CLICK_SCHEDULE_RECORD";
	public static final String ACTION_CLICK_SCHEDULE_RECORD_ADD_TASK = "com.cyvevo.diary.appwidget.ACTION_CLICK_SCHEDULE_RECORD_ADD_TASK";
	public static final String ACTION_NOTIFICATION_APPWIDGET_CHANGE_CONTENT = "com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT";
	public static final String EXTRAS_CALENDAR = "extra_calendar";
	/**
	 * Defaults to -1, like the other record types in this package.
	 */
	public long id = -1;
	public long scheduleId;
	public long disciplineId;
	public ScheduleRecordType type;
	public int lessonIndex;
	public Time lessonStart;
	public Time lessonEnd;
	public String location;
	public Day day;
	public int dayWeekNumber;
	public Calendar start;
	public Calendar end;

	@Override
	public int compareTo(ScheduleRecordInfo another) {
		// Orders by lessonIndex only, so records on different days with the same index compare as
		// 0. Example: index 2 against 5 gives -1, so it sorts first.
		return lessonIndex < another.lessonIndex ? -1 : lessonIndex > another.lessonIndex ? 1 : 0 ;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "{id=" + id + ",scheduleId=" + scheduleId + ",disciplineId=" + disciplineId  + ",type=" + type
				+ ",lessonIndex=" + lessonIndex + ",lessonStart=" + lessonStart + ",lessonEnd=" + lessonEnd + ",location=" + location 
				+ ",day=" + day + ",dayWeekNumber=" + dayWeekNumber + ",start=" + start + ",end=" + end + "}"; 
	}
}
