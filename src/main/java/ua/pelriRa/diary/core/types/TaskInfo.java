/*
 * Plain task record: the id defaults to -1, time may be null, and the nested Priority enum drives
 * the ordering that Task uses.
 */
package ua.pelriRa.diary.core.types;

import java.util.Calendar;

import ua.pelriRa.diary.utils.Time;

public class TaskInfo {
	public long id = -1;
	public String info;
	public Calendar start;
	public Calendar end;
	public Time time;
	public State state;
	public Priority priority;
	
	public static enum State{
		InProgress,
		Done
	}

	public static enum Priority{
		High,
		Normal
	}
}
