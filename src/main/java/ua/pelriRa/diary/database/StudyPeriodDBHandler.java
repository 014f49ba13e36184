/*
 * Stores PeriodInfo objects in the study_period table and reads them back. writeStudyPeriod
 * updates a row when the period already has an id and inserts otherwise, removeStudyPeriod deletes
 * by id and resets it to -1, and every getter turns rows into PeriodInfo through
 * getStudyPeriodFromCursror. Date lookups find a period whose start and end enclose a day, or all
 * periods overlapping a range.
 */
package ua.pelriRa.diary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import ua.pelriRa.diary.core.types.PeriodInfo;
import ua.pelriRa.diary.utils.Utils;

public class StudyPeriodDBHandler {
	public static void writeStudyPeriod(final SQLiteDatabase db,
			PeriodInfo studyPeriod, boolean forceCreation) throws Exception {
		final ContentValues values = new ContentValues();
		DBUtils.writeCalendar(values, "start", studyPeriod.start);
		DBUtils.writeCalendar(values, "end", studyPeriod.end);
		values.put("info", studyPeriod.info);

		// An id of -1 means not stored yet; forceCreation inserts even for a known id and puts the
		// period's own id into the row.
		if (studyPeriod.id != -1 && !forceCreation)
			db.update("study_period", values, "id = ?",
					new String[] { Long.toString(studyPeriod.id) });
		else {
			if (forceCreation)
				values.put("id", studyPeriod.id);
			studyPeriod.id = DBUtils.checkId(db.insert("study_period", null, values));
		}
	}

	// expects: opened database
	public static void writeStudyPeriods(final SQLiteDatabase db,
			ArrayList<PeriodInfo> studyPeriods) throws Exception {
		for (PeriodInfo studyPeriod : studyPeriods)
			writeStudyPeriod(db, studyPeriod, false);
	}

	// expects: opened database
	public static void removeStudyPeriod(final SQLiteDatabase db, PeriodInfo studyPeriod) {
		// An unstored period has nothing to delete; after deletion the id goes back to -1 so a
		// later write inserts it again.
		if (studyPeriod.id == -1)
			return;

		db.delete("study_period", "id = ?",
				new String[] { Long.toString(studyPeriod.id) });
		studyPeriod.id = -1;
	}

	// expects: opened database
	public static void getStudyPeriods(SQLiteDatabase db, ArrayList<PeriodInfo> studyPeriods) {
		Cursor cursor = db.query("study_period", null, null, null, null, null, null);
		try {
			for (boolean nonEmpty = cursor.moveToFirst(); nonEmpty; nonEmpty = cursor.moveToNext()) {
				try {
					studyPeriods.add(getStudyPeriodFromCursror(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	// expects: opened database
	public static PeriodInfo getStudyPeriod(SQLiteDatabase db, Calendar calendar) {
		// clearCalendarTime is called on the caller's Calendar itself, so whatever it changes
		// stays changed after the method returns.
		Utils.clearCalendarTime(calendar);

		// Both bounds are inclusive; when several periods contain the day only the first row the
		// cursor gives is returned, and null comes back when none does.
		final String selection = "start <= ? AND end >= ?";
		final String[] selectionArgs = new String[] { Long.toString(calendar
				.getTimeInMillis()), Long.toString(calendar.getTimeInMillis()) };

		Cursor cursor = db.query("study_period", null, selection, selectionArgs, null, null, null);
		try {
			if (cursor.moveToFirst())
				return getStudyPeriodFromCursror(cursor);
		} finally {
			cursor.close();
		}
		return null;
	}

	// expects: opened database
	public static PeriodInfo getStudyPeriod(SQLiteDatabase db, long id) {
		final String selection = "id = ?";
		final String[] selectionArgs = new String[] { Long.toString(id) };

		Cursor cursor = db.query("study_period", null, selection, selectionArgs, null, null, null);
		try {
			if (cursor.moveToFirst())
				return getStudyPeriodFromCursror(cursor);
		} finally {
			cursor.close();
		}
		return null;
	}

	// expects: opened database
	public static void getStudyPeriods(SQLiteDatabase db,
			ArrayList<PeriodInfo> studyPeriods,
			Calendar calendarFrom, Calendar calendarTo) {
		// Both caller Calendars pass through clearCalendarTime in place, as in the single-day
		// lookup.
		Utils.clearCalendarTime(calendarFrom);
		Utils.clearCalendarTime(calendarTo);

		// Overlap test: a period matches when it starts on or before calendarTo and ends on or
		// after calendarFrom; a period from day 10 to day 20 matches the range 18 to 25 and the
		// range 1 to 10, but not 21 to 25.
		final String selection = "start <= ? AND end >=?";
		final String[] selectionArgs = new String[] {
				Long.toString(calendarTo.getTimeInMillis()),
				Long.toString(calendarFrom.getTimeInMillis()) };

		Cursor cursor = db.query("study_period", null, selection, selectionArgs, null, null, null);
		try {
			for (boolean nonEmpty = cursor.moveToFirst(); nonEmpty; nonEmpty = cursor.moveToNext()) {
				try {
					studyPeriods.add(getStudyPeriodFromCursror(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Columns are read by position as id, info, start, end, following the table's order rather
	 * than the order in which writeStudyPeriod puts them.
	 */
	public static PeriodInfo getStudyPeriodFromCursror(Cursor cursor) {
		PeriodInfo studyPeriod = new PeriodInfo();
		// get all the values
		studyPeriod.id = cursor.getLong(0);
		studyPeriod.info = cursor.getString(1);
		studyPeriod.start = DBUtils.readCalendar(cursor, 2);
		studyPeriod.end = DBUtils.readCalendar(cursor, 3);

		return studyPeriod;
	}
}
