/*
 * Hour and minute are derived from the stored count by division and remainder. The setters rebuild
 * the count from both parts, so setting one part keeps the other. For example, 14:05 is 845, and
 * 845 / 60 = 14 with remainder 5.
 */
package ua.pelriRa.diary.utils;

import java.util.Calendar;

// Time of day stored as minutes since midnight
public class Time implements Comparable<Time>
{
	private int mTime;
	
	/**
	 * Takes raw minutes without a range check.
	 */
	public Time(int time)
	{
		mTime = time;
	}
	
	public Time(int hour, int minute)
	{
		this.setTime(hour, minute);
	}
	
	public Time(Calendar calendar)
	{
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		this.setTime(hour, minute);
	}
	
	public int getTime()
	{
		return mTime;
	}
	
	public void setTime(int time)
	{
		mTime = time;
	}
	
	/**
	 * Minutes past 59 carry into the hour, e.g. setTime(1, 75) gives 135, read back as 02:15.
	 */
	public void setTime(int hour, int minute)
	{
		mTime = hour * Defines.MINUTES_IN_HOUR + minute;
	}
	
	public int getHour()
	{
		return mTime / Defines.MINUTES_IN_HOUR;
	}
	
	public void setHour(int hour)
	{
		this.setTime(hour, this.getMinute());
	}
	
	public int getMinute()
	{
		return mTime % Defines.MINUTES_IN_HOUR;
	}
	
	public void setMinute(int minute)
	{
		this.setTime(this.getHour(), minute);
	}
	
	@Override
	public String toString()
	{
		return String.format("%02d:%02d", this.getHour(), this.getMinute());
	}

	@Override
	public int compareTo(Time another)
	{
		int time = another.getTime();
		
		// Orders by the total minute count, returning -1, 0 or 1 rather than a difference.
		return (mTime < time) ? -1 : ((mTime > time) ? 1 : 0);
	}
}
