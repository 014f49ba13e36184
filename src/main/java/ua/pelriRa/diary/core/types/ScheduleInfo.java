/*
 * Plain schedule record holding its type, class year, weeks per cycle and Calendar range; the id
 * defaults to -1, and toString prints every field for debugging.
 */
package ua.pelriRa.diary.core.types;

import java.util.Calendar;

public class ScheduleInfo {
	public long id = -1;
	public Type type;
	public int classYear;
	public int weeksPerCycle;
	public Calendar start;
	public Calendar end;
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "[id=" + id + ",type=" + type + ",classYear=" + classYear + ",weeksPerCycle=" + weeksPerCycle + ",start=" + start + ",end=" + end + "]"; 
	}

	public enum Type {
		OneWeek,
		TwoWeeksFirst,
		TwoWeeksSecond,
		Cyclic,
		Changing
	}
}
