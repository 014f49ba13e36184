package ua.pelriRa.diary.core.types;

import java.util.Calendar;

public class MarkInfo {
	/**
	 * -1 means not stored yet; writeMark then inserts a row.
	 */
	public long id = -1;
	/**
	 * 101 and 102 are the credit marks; -1 means cleared.
	 */
	public int value;
	public Calendar date;
	public long disciplineId;
	public MarkType type;
	public ScheduleRecordType lesson_type;

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{id=" + id + ",value=" + value + ",date=" + date + ",disciplineId=" + disciplineId
				+ ",type=" + type + ",lesson_type=" + lesson_type + "}";
	}
}
