/*
 * Maps days of the week to single-bit flags, to Calendar DAY_OF_WEEK numbers and to long and short
 * name resources. Flags are powers of two, from 1 for Sunday to 64 for Saturday, so a set of days
 * fits in one int: set adds a day and is tests for one. get(int) accepts only a single flag, and a
 * combined mask yields Unknown.
 */
package ua.pelriRa.diary.utils;

import android.content.res.Resources;

import java.util.Calendar;

import ua.pelriRa.diary.R;

public enum Day
{
	/**
	 * Unknown carries no bit, so is() is false for it with any mask, and get(0) returns it.
	 */
	Unknown				(0, -1, 0, 0), 
	Sunday				(1, 1, R.string.sunday, R.string.short_sunday),
	Monday				(2, 2, R.string.monday, R.string.short_monday),
	Tuesday				(4, 3, R.string.tuesday, R.string.short_tuesday),
	Wednesday			(8, 4, R.string.wednesday, R.string.short_wednesday),
	Thursday			(16, 5, R.string.thursday, R.string.short_thursday),
	Friday				(32, 6, R.string.friday, R.string.short_friday),
	Saturday			(64, 7, R.string.saturday, R.string.short_saturday);
	
	/**
	 * These duplicate the enum flags because switch case labels need compile-time constants.
	 */
	private static final int UnknownBit = 0;
	private static final int SundayBit = 1;
	private static final int MondayBit = (1 << 1);
	private static final int TuesdayBit = (1 << 2);
	private static final int WednesdayBit = (1 << 3);
	private static final int ThursdayBit = (1 << 4);
	private static final int FridayBit = (1 << 5);
	private static final int SaturdayBit = (1 << 6);
	
	private int mCalendarDay;
	private int mFlag;
	
	private int mLongResourceId, mShortResourceId;
	
	Day(int flag, int calendarDay, int longResourceId, int shortResourceId)
	{
		mFlag = flag;
		mCalendarDay = calendarDay;
		
		mLongResourceId = longResourceId;
		mShortResourceId = shortResourceId;
	}
	
	public int get()
	{
		return mFlag;
	}
	
	public int getCalendarDay()
	{
		return mCalendarDay;
	}
	
	/**
	 * True when the mask shares any bit with this day, e.g. Monday (2) with mask 10
	 * (Monday|Wednesday) gives 2 & 10 = 2, so true.
	 */
	public boolean is(int flag)
	{
		return (mFlag & flag) > 0;
	}
	
	/**
	 * Returns a new mask and leaves the constant unchanged, e.g. Tuesday.set(1) gives 4 | 1 = 5.
	 */
	public int set(int flag)
	{
		return (mFlag | flag);
	}
	
	/**
	 * Shifting the flag left moves to the next day, e.g. Wednesday 8 becomes 16, Thursday;
	 * Saturday wraps to Sunday, and Unknown stays Unknown because 0 << 1 is 0.
	 */
	public Day moveToNext()
	{
		return (mFlag == SaturdayBit) ? Sunday : get(mFlag << 1);
	}
	
	public String toLongString(Resources resources)
	{
		return resources.getString(mLongResourceId);
	}
	
	public String toShortString(Resources resources)
	{
		return resources.getString(mShortResourceId);
	}
	
	public static Day get(int flag)
	{
		Day day;
		
		switch(flag)
		{
		case SundayBit:
			day = Day.Sunday;
			break;
			
		case MondayBit:
			day = Day.Monday;
			break;
			
		case TuesdayBit:
			day = Day.Tuesday;
			break;
			
		case WednesdayBit:
			day = Day.Wednesday;
			break;
			
		case ThursdayBit:
			day = Day.Thursday;
			break;
			
		case FridayBit:
			day = Day.Friday;
			break;
			
		case SaturdayBit:
			day = Day.Saturday;
			break;
			
		default:
			day = Day.Unknown;
		}
		
		return day;
	}
	
	/**
	 * Calendar.SUNDAY through SATURDAY are 1 to 7, matching each constant's calendar day.
	 */
	public static Day get(Calendar calendar)
	{
		Day day;
		
		switch(calendar.get(Calendar.DAY_OF_WEEK))
		{
		case Calendar.SUNDAY:
			day = Day.Sunday;
			break;
			
		case Calendar.MONDAY:
			day = Day.Monday;
			break;
			
		case Calendar.TUESDAY:
			day = Day.Tuesday;
			break;
			
		case Calendar.WEDNESDAY:
			day = Day.Wednesday;
			break;
			
		case Calendar.THURSDAY:
			day = Day.Thursday;
			break;
					
		case Calendar.FRIDAY:
			day = Day.Friday;
			break;
					
		case Calendar.SATURDAY:
			day = Day.Saturday;
			break;
			
		default:
			day = Day.Unknown;
		}
		
		return day;
	}
}
