/*
 * Static helpers that map ScheduleRecordInfo objects to rows of the schedule_records table and
 * back. Write methods build ContentValues and either update or insert, lookups build parameterised
 * WHERE clauses and turn each cursor row into a record through getScheduleRecordFromCursor, and
 * the remove and end-update methods change rows by id or by schedule, day and week number. Many
 * queries share one validity window: a row is active at a moment when its start is NULL or not
 * after it, and its end is NULL or after it. An id of -1 marks a record not stored yet; writing
 * sets the id and removing sets it back to -1.
 */
package ua.pelriRa.diary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Time;

/**
 * Holds no state; every method works only on the database and arguments it is given, and opens no
 * transaction of its own.
 */
public class ScheduleRecordDBHandler {
	// expects: opened database
	public static void writeScheduleRecord(final SQLiteDatabase db,
			ScheduleRecordInfo scheduleRecord, boolean forceCreation)
			throws Exception {
		// Day is stored as the integer from day.get(), type as the enum name and lesson times as
		// Time.getTime() integers; getScheduleRecordFromCursor turns each of these back into its
		// object.
		final ContentValues values = new ContentValues();
		values.put("discipline_id", scheduleRecord.disciplineId);
		values.put("schedule_id", scheduleRecord.scheduleId);
		values.put("type", scheduleRecord.type.name());
		values.put("lesson_index", scheduleRecord.lessonIndex);
		values.put("lesson_start", scheduleRecord.lessonStart.getTime());
		values.put("lesson_end", scheduleRecord.lessonEnd.getTime());
		values.put("location", scheduleRecord.location);
		values.put("day", scheduleRecord.day.get());
		values.put("day_week_number", scheduleRecord.dayWeekNumber);
		DBUtils.writeCalendar(values, "start", scheduleRecord.start);
		// write end date only if it exists
		if (scheduleRecord.end != null)
			DBUtils.writeCalendar(values, "end", scheduleRecord.end);
		// A record that already has an id is updated in place unless forceCreation is set; since
		// end is put only when non-null, an update of a record whose end is null leaves the stored
		// end as it was.
		if (scheduleRecord.id != -1 && !forceCreation)
			db.update("schedule_records", values, "id = ?",
					new String[] { Long.toString(scheduleRecord.id) });
		else {
			// With forceCreation the row is inserted under the record's current id rather than one
			// chosen by SQLite, so the caller can recreate a row with a known id.
			if (forceCreation)
				values.put("id", scheduleRecord.id);
			// SQLiteDatabase.insert returns the new row id, or -1 on failure; the value goes
			// through DBUtils.checkId before being stored back on the record.
			long idLong = db.insert("schedule_records", null, values);
			scheduleRecord.id = DBUtils.checkId(idLong);
		}
	}

	// expects: opened database
	public static void writeScheduleRecords(final SQLiteDatabase db,
			ArrayList<ScheduleRecordInfo> scheduleRecordsList) throws Exception {
		// Records are written in order with forceCreation off, so those with id -1 are inserted
		// and get ids while the rest are updated; an exception stops the loop with the earlier
		// records already written.
		for (ScheduleRecordInfo scheduleRecord : scheduleRecordsList)
			writeScheduleRecord(db, scheduleRecord, false);
	}

	// expects: opened database
	public static void removeScheduleRecords(final SQLiteDatabase db, ArrayList<ScheduleRecordInfo> scheduleRecordsList) {
		for (ScheduleRecordInfo scheduleRecord : scheduleRecordsList)
			removeScheduleRecord(db, scheduleRecord);
	}

	// expects: opened database
	public static ScheduleRecordInfo getScheduleRecord(final SQLiteDatabase db, long scheduleRecordId) {
		// The limit "1" returns at most one row; when no row has this id the method returns null.
		final Cursor cursor = db.query("schedule_records", null, "id = ?",
				new String[] { Long.toString(scheduleRecordId) }, null, null, null, "1");
		ScheduleRecordInfo scheduleRecord = null;
		try {
			if (cursor.moveToFirst())
				scheduleRecord = getScheduleRecordFromCursor(cursor);
		} finally {
			// Closed in finally so the cursor is released even when getScheduleRecordFromCursor
			// throws, for instance on an unknown type name.
			cursor.close();
		}
		return scheduleRecord;
	}

	/**
	 * Appends, without clearing the list, every record of this schedule, day and week number that
	 * is active at date; for example a row with start 1000 and end 2000 matches dates 1000 through
	 * 1999 but not 2000, and a NULL bound leaves that side open.
	 */
	public static void getScheduleRecords(final SQLiteDatabase db,
			ArrayList<ScheduleRecordInfo> scheduleRecordsList, long scheduleId, Day day, int weekNumber, Calendar date) {
		final String selection = "schedule_id = ? AND day = ? AND day_week_number = ?"
				+ " AND ((start IS NULL) OR start <= ?) AND ((end IS NULL) OR end > ?)";
		// The same millisecond value fills both time placeholders, once for the start test and
		// once for the end test.
		final String[] selectionArgs = new String[] {Long.toString(scheduleId), Integer.toString(day.get()),
				Integer.toString(weekNumber), Long.toString(date.getTimeInMillis()),
				Long.toString(date.getTimeInMillis())};

		Cursor cursor = db.query("schedule_records", null, selection, selectionArgs,
				null, null, "lesson_start DESC");
		try {
			// Rows are parsed one at a time; a row that fails to parse is printed and skipped, so
			// the list can gain fewer records than the cursor has rows.
			for (boolean nonEmpty = cursor.moveToFirst(); nonEmpty; nonEmpty = cursor.moveToNext()) {
				try {
					scheduleRecordsList.add(getScheduleRecordFromCursor(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

    /**
     * Unlike getScheduleRecords, the day comes from date through Day.get, so the caller passes
     * only the date and week number; the result is true when at least one active row of this
     * schedule belongs to disciplineId.
     */
    public static boolean isScheduleRecord (SQLiteDatabase db, long scheduleId, int weekNumber, Calendar date, long disciplineId) {
        final String selection = "schedule_id = ? AND day = ? AND day_week_number = ?"
                + " AND ((start IS NULL) OR start <= ?) AND ((end IS NULL) OR end > ?) AND discipline_id = ?";
        final String[] selectionArgs = new String[] {Long.toString(scheduleId), Integer.toString(Day.get(date).get()),
                Integer.toString(weekNumber), Long.toString(date.getTimeInMillis()),
                Long.toString(date.getTimeInMillis()), Long.toString(disciplineId)};

        final Cursor cursor = db.query("schedule_records", null, selection, selectionArgs, null, null, null);

        try {
            cursor.moveToFirst();
            return (cursor.getCount() >= 1);
        } finally {
            cursor.close();
        }
    }

	// expects: opened database
	public static void removeScheduleRecord(final SQLiteDatabase db, ScheduleRecordInfo scheduleRecord) {
		// A record that was never stored, or was already removed, has id -1 and nothing to delete.
		if (scheduleRecord.id == -1)
			return;
		db.delete("schedule_records", "id = ?",
				new String[] { Long.toString(scheduleRecord.id) });
		// Resetting the id lets a later writeScheduleRecord insert the record as a new row instead
		// of updating one that no longer exists.
		scheduleRecord.id = -1;
	}

	// removes all schedule records related with scheduleId
	public static void removeScheduleRecords(final SQLiteDatabase db, long scheduleId) {
		// Filters by schedule only, whatever the day, week number or dates.
		db.delete("schedule_records", "schedule_id = ?",
				new String[]{Long.toString(scheduleId)});
	}

	// removes schedule records that are active at start
	public static void removeScheduleRecords(final SQLiteDatabase db, long scheduleId, Day day, int weekNumber, Calendar start) {
		// Uses the same activity window as getScheduleRecords, so it deletes exactly the rows that
		// call would return for start.
		final String whereClause = "schedule_id = ? AND day = ? AND day_week_number = ?"
				+ " AND ((start IS NULL) OR start <= ?) AND ((end IS NULL) OR end > ?)";
		final String[] whereArgs = new String[] {Long.toString(scheduleId), Integer.toString(day.get()),
				Integer.toString(weekNumber), Long.toString(start.getTimeInMillis()),
				Long.toString(start.getTimeInMillis())};
		db.delete("schedule_records", whereClause, whereArgs);
	}

	// removes schedule records that start exactly at start
	public static void removeScheduleRecordsIfStartFrom(final SQLiteDatabase db, long scheduleId, Day day, int weekNumber, Calendar start) {
		// Exact equality on start means rows with a NULL start never match.
		final String whereClause = "schedule_id = ? AND day = ? AND day_week_number = ?"
				+ " AND start = ?";
		final String[] whereArgs = new String[] {Long.toString(scheduleId), Integer.toString(day.get()),
				Integer.toString(weekNumber), Long.toString(start.getTimeInMillis())};
		db.delete("schedule_records", whereClause, whereArgs);
	}

	// removes schedule records that start after start and match lessonIndex
	public static void removeScheduleRecordsAfter(final SQLiteDatabase db, long scheduleId, Day day, int weekNumber,
			Calendar start, int lessonIndex) {
		// The start comparison is strict, so a row starting exactly at start is kept, and rows
		// with a NULL start do not match.
		final String whereClause = "schedule_id = ? AND day = ? AND day_week_number = ?"
				+ " AND start > ? AND lesson_index = ?";
		final String[] whereArgs = new String[] {Long.toString(scheduleId), Integer.toString(day.get()),
				Integer.toString(weekNumber), Long.toString(start.getTimeInMillis()),
				Integer.toString(lessonIndex)};
		db.delete("schedule_records", whereClause, whereArgs);
	}

	// sets end for records that are active at start
	public static void updateScheduleRecordsEnd(final SQLiteDatabase db, long scheduleId, Day day, int weekNumber,
												Calendar start, Calendar end) {
		// Here a row needs a non-NULL start, since NULL <= ? is not true in SQL, and end >= ? is
		// inclusive; with start 1000, a row from 500 to 1000 gets the new end while a row starting
		// at 1200 does not.
		final String whereClause = "schedule_id = ? AND day = ? AND day_week_number = ?"
				+ " AND start <= ? AND ((end IS NULL) OR (end >= ?))";
		final String[] whereArgs = new String[] {Long.toString(scheduleId), Integer.toString(day.get()),
				Integer.toString(weekNumber), Long.toString(start.getTimeInMillis()),
				Long.toString(start.getTimeInMillis())};
		final ContentValues values = new ContentValues();
		values.put("end", end.getTimeInMillis());
		db.update("schedule_records", values, whereClause, whereArgs);
	}

	// expects: opened database
	public static void getScheduleRecords(SQLiteDatabase db, ArrayList<ScheduleRecordInfo> scheduleRecordsList) {
		// No filter: every row of the table, ordered by lesson start with the latest first.
		final Cursor cursor = db.query("schedule_records", null, null, null,
				null, null, "lesson_start DESC");
		try {
			for (boolean nonEmpty = cursor.moveToFirst(); nonEmpty; nonEmpty = cursor.moveToNext()) {
				try {
					scheduleRecordsList.add(getScheduleRecordFromCursor(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	// get all records that relate with particular discipline
	public static void getScheduleRecords(SQLiteDatabase db, ArrayList<ScheduleRecordInfo> scheduleRecordsList, DisciplineInfo discipline) {
		// Only discipline.id is read from the discipline argument.
		final Cursor cursor = db.query("schedule_records", null, "discipline_id = ?", new String[] {Long.toString(discipline.id)}, null, null, "lesson_start DESC");
		try {
			for (boolean nonEmpty = cursor.moveToFirst(); nonEmpty; nonEmpty = cursor.moveToNext()) {
				try {
					scheduleRecordsList.add(getScheduleRecordFromCursor(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	public static void getScheduleRecordsAfter (final SQLiteDatabase db,
			ArrayList<ScheduleRecordInfo> scheduleRecordsList,
			long scheduleId, Day day, int weekNumber, Calendar date) {
		// Returns rows starting at or after date with no test on end; rows with a NULL start are
		// left out.
		final String selection = "schedule_id = ? AND day = ? AND day_week_number = ?"
				+ " AND start >= ?";
		final String[] selectionArgs = new String[] {Long.toString(scheduleId), Integer.toString(day.get()),
				Integer.toString(weekNumber), Long.toString(date.getTimeInMillis())};

		Cursor cursor = db.query("schedule_records", null, selection, selectionArgs,
					null, null, "lesson_start DESC");
		try {
			for (boolean nonEmpty = cursor.moveToFirst(); nonEmpty; nonEmpty = cursor.moveToNext()) {
				try {
					scheduleRecordsList.add(getScheduleRecordFromCursor(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	// get all exams and credits between start and end
	public static void getScheduleRecordsForPeriod(SQLiteDatabase db, ArrayList<ScheduleRecordInfo> scheduleRecords,long disciplineId, StudyPeriod studyPeriod) {
		// Keeps Exam and Credit rows of the discipline whose start lies inside the period, both
		// bounds inclusive; types are compared by enum name, as writeScheduleRecord stores them.
		final String selection = "discipline_id = ? AND start <= ? AND start >= ? AND (type = ? OR type = ?)";
		final String[] selectionArgs = new String[] {Long.toString(disciplineId), Long.toString(studyPeriod.getEnd().getTimeInMillis()),
				Long.toString(studyPeriod.getStart().getTimeInMillis()), ScheduleRecordType.Exam.name(), ScheduleRecordType.Credit.name()};

		Cursor cursor = db.query("schedule_records", null, selection, selectionArgs, null, null, "lesson_start DESC");
		try {
			for (boolean nonEmpty = cursor.moveToFirst(); nonEmpty; nonEmpty = cursor.moveToNext()) {
				try {
					scheduleRecords.add(getScheduleRecordFromCursor(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Reads columns by position, so the indices must follow the column order of schedule_records,
	 * which a query with a null projection returns; a type name that is no ScheduleRecordType
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	public static ScheduleRecordInfo getScheduleRecordFromCursor(Cursor cursor) {
		final ScheduleRecordInfo scheduleRecord = new ScheduleRecordInfo();
		// get all the values
		scheduleRecord.id = cursor.getLong(0);
		scheduleRecord.disciplineId = cursor.getLong(1);
		scheduleRecord.scheduleId = cursor.getLong(2);
		scheduleRecord.type = ScheduleRecordType.valueOf(cursor.getString(3));
		scheduleRecord.lessonIndex = cursor.getInt(4);
		scheduleRecord.lessonStart = new Time(cursor.getInt(5));
		scheduleRecord.lessonEnd = new Time(cursor.getInt(6));
		scheduleRecord.location = cursor.getString(7);
		scheduleRecord.day = Day.get(cursor.getInt(8));
		scheduleRecord.dayWeekNumber = cursor.getInt(9);
		// The start and end columns are read through DBUtils.readCalendar, matching how
		// writeScheduleRecord wrote them with DBUtils.writeCalendar.
		scheduleRecord.start = DBUtils.readCalendar(cursor, 10);
		scheduleRecord.end = DBUtils.readCalendar(cursor, 11);
		return scheduleRecord;
	}

    /**
     * Same lookup as getScheduleRecord but without a row limit; returns null when no row has this
     * id.
     */
    public static ScheduleRecordInfo getScheduleRecordInfo(final SQLiteDatabase db, long id) {
        final Cursor cursor = db.query("schedule_records", null, "id=?", new String[] {String.valueOf(id)}, null, null, null);
        try {
            if (cursor.moveToFirst())
                return getScheduleRecordFromCursor(cursor);
        }
        finally {
            cursor.close();
        }
        return null;
    }

}
