/*
 * Stores HolidayInfo date ranges in the "holidays" table, with start and end kept as epoch
 * milliseconds through DBUtils. A write inserts when the id is -1 or forced and updates otherwise;
 * removal resets the id to -1. Lookups by date pass the given calendar through
 * Utils.clearCalendarTime first, then match holidays whose range covers it. The range lookup
 * returns every holiday overlapping the given period. getHolidayFromCursror reads columns by
 * position, so the table order must be id, start, end, info.
 */
package ua.pelriRa.diary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import ua.pelriRa.diary.core.types.HolidayInfo;
import ua.pelriRa.diary.utils.Utils;

public class HolidayDBHandler {

	public static void writeHoliday(SQLiteDatabase database, HolidayInfo holiday, boolean forceInsert) throws Exception {
		ContentValues row = new ContentValues();
		// A null start or end is left out of the row, so on an update the stored value stays.
		DBUtils.writeCalendar(row, "start", holiday.start);
		DBUtils.writeCalendar(row, "end", holiday.end);
		row.put("info", holiday.info);
		if((holiday.id == -1) || forceInsert) {
			if(forceInsert)
				row.put("id", holiday.id);
			holiday.id = DBUtils.checkId(database.insert("holidays", null, row));
		}
		else
			database.update("holidays", row, "id = ?", new String[] { Long.toString(holiday.id) });		
	}

	public static void writeHolidays(SQLiteDatabase database, ArrayList<HolidayInfo> list) throws Exception {
		for (HolidayInfo holiday : list)
			writeHoliday(database, holiday, false);
	}

	public static void removeHoliday(SQLiteDatabase database, HolidayInfo holiday) {
		if (holiday.id != -1) {
			database.delete("holidays", "id = ?", new String[] { Long.toString(holiday.id) });
			holiday.id = -1;
		}
	}

	public static void getHolidays(SQLiteDatabase database, ArrayList<HolidayInfo> list) {
		Cursor cursor = database.query("holidays", null, null, null, null, null, null);
		try {
			boolean cursorMoved = cursor.moveToFirst();
			while (cursorMoved) {
				try {
					list.add(getHolidayFromCursror(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursorMoved = cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
	}

	public static HolidayInfo getHoliday(SQLiteDatabase database, Calendar date) {
		HolidayInfo holiday = null;

		Utils.clearCalendarTime(date);

		// Both bounds are inclusive; when several holidays cover the date only the first row the
		// cursor yields is returned, and null when none does.
		String where = "start <= ? AND end >=?";
		String params[] = new String[] { Long.toString(date.getTimeInMillis()),
				Long.toString(date.getTimeInMillis())};
		Cursor cursor = database.query("holidays", null, where, params, null, null, null);
		try {
			if (cursor.moveToFirst())
				holiday = getHolidayFromCursror(cursor);
		} finally {
			cursor.close();
		}
		return holiday;
	}
	
	public static HolidayInfo getHoliday(SQLiteDatabase database, long id) {
		HolidayInfo holiday = null;

		String where = "id = ?";
		String params[] = new String[] { Long.toString(id)};
		Cursor cursor = database.query("holidays", null, where, params, null, null, null);
		try {
			if (cursor.moveToFirst())
				holiday = getHolidayFromCursror(cursor);
		} finally {
			cursor.close();
		}
		return holiday;
	}

	public static void getHolidays(SQLiteDatabase database, ArrayList<HolidayInfo> list, Calendar startDate, Calendar endDate) {
		Utils.clearCalendarTime(startDate);
		Utils.clearCalendarTime(endDate);

		// Overlap test: a holiday is included when it starts no later than endDate and ends no
		// earlier than startDate, which is why endDate is bound first. Example: for a period 10 to
		// 20, a holiday 18 to 25 matches (18 <= 20, 25 >= 10), while one from 1 to 9 fails 9 >=
		// 10.
		String where = "start <= ? AND end >=?";
		String params[] = new String[] { Long.toString(endDate.getTimeInMillis()),
				Long.toString(startDate.getTimeInMillis())};
		Cursor cursor = database.query("holidays", null, where, params, null, null, null);
		try {
			boolean cursorMoved = cursor.moveToFirst();
			while (cursorMoved) {
				try {
					list.add(getHolidayFromCursror(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursorMoved = cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Start and end come back null when their columns are NULL.
	 */
	public static HolidayInfo getHolidayFromCursror(Cursor cursor) {
		HolidayInfo holiday = new HolidayInfo();
		holiday.id = cursor.getLong(0);
		holiday.start = DBUtils.readCalendar(cursor, 1);
		holiday.end = DBUtils.readCalendar(cursor, 2);
		holiday.info = cursor.getString(3);
		return holiday;
	}
}
