/*
 * Maps months to zero-based indices that match Calendar.MONTH and to name string resources. It
 * also holds day counts per month for normal and leap years. Unknown, with index -1, is returned
 * for any index or calendar value outside January to December.
 */
package ua.pelriRa.diary.utils;

import android.content.res.Resources;

import java.util.Calendar;

import ua.pelriRa.diary.R;

public enum Month
{
	Unknown		(-1, 0), 
	January		(0, R.string.january), 
	February	(1, R.string.february),
	March		(2, R.string.march),
	April		(3, R.string.april),
	May			(4, R.string.may),
	June		(5, R.string.june),
	July		(6, R.string.july),
	August		(7, R.string.august),
	September	(8, R.string.september),
	October		(9, R.string.october),
	November	(10, R.string.november),
	December	(11, R.string.december);
	
	/**
	 * Kept as plain constants so they can serve as switch case labels.
	 */
	private static final int UnknownIndex = -1;
	private static final int JanuaryIndex = 0;
	private static final int FebruaryIndex = 1;
	private static final int MarchIndex = 2;
	private static final int AprilIndex = 3;
	private static final int MayIndex = 4;
	private static final int JuneIndex = 5;
	private static final int JulyIndex = 6;
	private static final int AugustIndex = 7;
	private static final int SeptemberIndex = 8;
	private static final int OctoberIndex = 9;
	private static final int NovemberIndex = 10;
	private static final int DecemberIndex = 11;
	
	/**
	 * Indexed by a month's get() value, e.g. February is 1, giving 28 here and 29 in the leap
	 * table. Unknown's -1 is outside both arrays.
	 */
	public static int[] DaysInMonthNormal =	{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	public static int[] DaysInMonthLeap =	{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	
	private int mIndex;
	private int mResourceId;
	
	Month(int index, int resourceId)
	{
		mIndex = index;
		mResourceId = resourceId;
	}
	
	public int get()
	{
		return mIndex;
	}
	
	/**
	 * Compares for equality, unlike Day.is, which tests bits.
	 */
	public boolean is(int index)
	{
		return mIndex == index;
	}
	
	/**
	 * Unlike Day.set, this overwrites the index stored on the constant itself, which every holder
	 * of that constant sees. get(int) still maps by the fixed index constants, so after
	 * March.set(5), Month.get(2) still returns March but March.is(2) is false.
	 */
	public int set(int index)
	{
		mIndex = index;
		return index;
	}
	
	public String toString(Resources resources)
	{
		return resources.getString(mResourceId);
	}
	
	public static Month get(int index)
	{
		Month month;
		
		switch(index)
		{
		case JanuaryIndex:
			month = Month.January;
			break;
			
		case FebruaryIndex:
			month = Month.February;
			break;
			
		case MarchIndex:
			month = Month.March;
			break;
			
		case AprilIndex:
			month = Month.April;
			break;
			
		case MayIndex:
			month = Month.May;
			break;
					
		case JuneIndex:
			month = Month.June;
			break;
					
		case JulyIndex:
			month = Month.July;
			break;
			
		case AugustIndex:
			month = Month.August;
			break;
			
		case SeptemberIndex:
			month = Month.September;
			break;
			
		case OctoberIndex:
			month = Month.October;
			break;
			
		case NovemberIndex:
			month = Month.November;
			break;
					
		case DecemberIndex:
			month = Month.December;
			break;
					
		default:
			month = Month.Unknown;
		}
		
		return month;
	}
	
	/**
	 * Calendar.JANUARY through DECEMBER are 0 to 11, so the result's index equals the calendar's
	 * MONTH value.
	 */
	public static Month get(Calendar calendar)
	{
		Month month;
		
		switch(calendar.get(Calendar.MONTH))
		{
		case Calendar.JANUARY:
			month = Month.January;
			break;
			
		case Calendar.FEBRUARY:
			month = Month.February;
			break;
			
		case Calendar.MARCH:
			month = Month.March;
			break;
			
		case Calendar.APRIL:
			month = Month.April;
			break;
			
		case Calendar.MAY:
			month = Month.May;
			break;
					
		case Calendar.JUNE:
			month = Month.June;
			break;
					
		case Calendar.JULY:
			month = Month.July;
			break;
			
		case Calendar.AUGUST:
			month = Month.August;
			break;
			
		case Calendar.SEPTEMBER:
			month = Month.September;
			break;
			
		case Calendar.OCTOBER:
			month = Month.October;
			break;
			
		case Calendar.NOVEMBER:
			month = Month.November;
			break;
					
		case Calendar.DECEMBER:
			month = Month.December;
			break;
					
		default:
			month = Month.Unknown;
		}
		
		return month;
	}
}
