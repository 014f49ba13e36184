/*
 * Persists HomeworkInfo entries in the "homeworks" table, with deletes and reads by id, exact
 * date, date range, discipline and repeating week. Writes store the discipline id, the date as
 * epoch milliseconds, the type, state and priority enums by name, and the optional book and photo
 * fields. getHomeworkFromCursor reverses this by column name. Each read loop skips a row that
 * fails to convert and closes its cursor in a finally block. Dates are compared as exact
 * millisecond values, so callers must pass calendars set the same way as the stored ones.
 */
package ua.pelriRa.diary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.utils.Defines;

public class HomeworksDBHandler {
	public static void writeHomework(SQLiteDatabase database, HomeworkInfo homework, boolean forceInsert)
			throws Exception {
		// A homework with a negative discipline id is not written at all, and its id stays
		// unchanged.
		if (homework.disciplineId >= 0) {
			ContentValues row = new ContentValues();
			row.put("discipline_id", homework.disciplineId);
			DBUtils.writeCalendar(row, "date", homework.date);
			// Enums are stored by name(), so a renamed constant makes existing rows fail valueOf
			// on read, and the read loops then skip those rows.
			row.put("type", homework.type.name());
			row.put("state", homework.state.name());
			row.put("comments", homework.comments);
			row.put("priority", homework.priority.name());
			// An empty bookPath and a bookId of -1 are stored as NULL, so a removed book stays
			// removed. An empty photoPath is left out of the row, and on an update the previously
			// stored photo therefore stays.
			if (!TextUtils.isEmpty(homework.bookPath))
				row.put("book_path", homework.bookPath);
			else
				row.putNull("book_path");
			if (homework.bookId != -1)
				row.put("book_id", homework.bookId);
			else
				row.putNull("book_id");
			if (!TextUtils.isEmpty(homework.photoPath))
				row.put("photo_path", homework.photoPath);
			// Inserts when the id is -1 or forced, otherwise updates; with forceInsert the row
			// keeps the object's id, and checkId throws if insert returns -1.
			if ((homework.id == -1) || forceInsert) {
				if (forceInsert)
					row.put("id", homework.id);
				homework.id = DBUtils.checkId(database.insert("homeworks", null, row));
			} else
				database.update("homeworks", row, "id = ?", new String[] { Long.toString(homework.id) });
		}
	}

	public static void writeHomeworks(SQLiteDatabase database, ArrayList<HomeworkInfo> list) throws Exception {
		for (HomeworkInfo homework : list)
			writeHomework(database, homework, false);

	}

	public static void removeHomework(SQLiteDatabase database, HomeworkInfo homework) {
		if (homework.id != -1) {
			database.delete("homeworks", "id = ?", new String[] { Long.toString(homework.id) });
			homework.id = -1;
		}
	}

	public static void removeHomework(SQLiteDatabase database, Calendar startDate, Calendar endDate) {
		// Deletes every homework dated from startDate to endDate, both bounds inclusive.
		String where = "(date >= ?)  AND (? >= date)";
		String params[] = new String[] {
				Long.toString(startDate.getTimeInMillis()),
				Long.toString(endDate.getTimeInMillis()), };
		database.delete("homeworks", where, params);
	}
	
	public static void removeHomeworkAfterWeek(SQLiteDatabase database, long weekStartMs, int weekCount, int etalonWeek) {
		// The clause computes (date - weekStartMs) / MS_IN_WEEK as a week index, takes it modulo
		// weekCount, and compares the result with etalonWeek. Example: with weekCount 2 and
		// etalonWeek 1, the index falls on weeks 1, 3, 5… after weekStartMs. Earlier homeworks are
		// kept. The index counts from half a day before weekStartMs, so a midnight an hour off
		// after a clock change stays in its week.
		String where = "date >= ? AND ( ((date - ?) / ?) % ?) = CAST(? AS INTEGER)";
		// Parameters are bound as text; SQLite converts them to numbers inside the arithmetic, but
		// an integer result compared with a text value would never be equal, which is why
		// etalonWeek is wrapped in CAST.
		String params[] = new String[] { Long.toString(weekStartMs), Long.toString(weekStartMs - Defines.MS_IN_DAY / 2), Integer.toString(Defines.MS_IN_WEEK), Integer.toString(weekCount), Integer.toString(etalonWeek) };
		database.delete("homeworks", where, params);
	}

	/**
	 * Deletes every homework of one discipline dated on or after startDate, inclusive.
	 */
	public static void removeHomeworkAfter(SQLiteDatabase database, Calendar startDate, long disciplineId) {
		String where = "date >= ? AND discipline_id = ?";
		String params[] = new String[] {
				Long.toString(startDate.getTimeInMillis()),
				Long.toString(disciplineId) };
		database.delete("homeworks", where, params);
	}

	public static void removeHomeworks(SQLiteDatabase database, Calendar startDate, Discipline discipline) {
		// Matches only homeworks whose stored date equals startDate to the millisecond.
		String where = "date = ? AND " + "discipline_id = ?";
		String params[] = new String[] {
				Long.toString(startDate.getTimeInMillis()),
				Long.toString(discipline.getObject().id) };
		database.delete("homeworks", where, params);
	}

	/**
	 * Returns null when the discipline has no homework, when the last row fails to convert, or
	 * when that row's date is NULL.
	 */
	public static Calendar getLastHomeworkDate(SQLiteDatabase database, Discipline discipline) {
		Cursor cursor = database.query("homeworks", null, "discipline_id = ?",
				new String[] { Long.toString(discipline.getObject().id) }, null, null, null);
		HomeworkInfo homeworkInfo = null;
		try {
			try {
				if (cursor.moveToLast())
					homeworkInfo = getHomeworkFromCursor(cursor);
			} catch (Exception e) {
				e.printStackTrace();

			}
		} finally {
			cursor.close();
		}
		return homeworkInfo != null ? homeworkInfo.date : null;
	}

	/**
	 * Same as the discipline version, over all homeworks.
	 */
	public static Calendar getLastHomeworkDate(SQLiteDatabase database) {
		Cursor cursor = database.query("homeworks", null, null, null, null, null, null);
		HomeworkInfo homeworkInfo = null;
		try {
			try {
				if (cursor.moveToLast())
					homeworkInfo = getHomeworkFromCursor(cursor);
			} catch (Exception e) {
				e.printStackTrace();

			}
		} finally {
			cursor.close();
		}
		return homeworkInfo != null ? homeworkInfo.date : null;
	}

	/**
	 * Returns null when no row has the id or when the row fails to convert, for example because of
	 * an enum name valueOf does not recognise.
	 */
	public static HomeworkInfo getHomework(SQLiteDatabase database, long id) {
		Cursor cursor = database.query("homeworks", null, "id = ?", new String[] { Long.toString(id) }, null, null,
				null);
		HomeworkInfo homeworkInfo = null;
		try {
			try {
				if (cursor.moveToFirst())
					homeworkInfo = getHomeworkFromCursor(cursor);
			} catch (Exception e) {
				e.printStackTrace();

			}
		} finally {
			cursor.close();
		}
		return homeworkInfo;
	}

	/**
	 * Lower bound inclusive; a row with a NULL date never satisfies the comparison and is left
	 * out.
	 */
	public static void getHomeworksFrom(SQLiteDatabase database, ArrayList<HomeworkInfo> list, Calendar date) {
		Cursor cursor = database.query("homeworks", null, "date >= ?", new String[] { Long.toString(date
				.getTimeInMillis()) }, null, null, null);
		try {
			boolean cursorMoved = cursor.moveToFirst();
			while (cursorMoved) {
				try {
					list.add(getHomeworkFromCursor(cursor));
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
	 * Only homeworks whose date equals the calendar to the millisecond are added.
	 */
	public static void getHomeworks(SQLiteDatabase database, ArrayList<HomeworkInfo> list, Calendar date) {
		Cursor cursor = database.query("homeworks", null, "date = ?", new String[] { Long.toString(date
				.getTimeInMillis()) }, null, null, null);
		try {
			boolean cursorMoved = cursor.moveToFirst();
			while (cursorMoved) {
				try {
					list.add(getHomeworkFromCursor(cursor));
				} catch (Exception e) {
					e.printStackTrace();

				}
				cursorMoved = cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
	}

	public static void getHomeworks(SQLiteDatabase database, ArrayList<HomeworkInfo> list, Calendar startDate,
			Calendar endDate) {
		// Both bounds are inclusive.
		Cursor cursor = database.query("homeworks", null, "? <= date AND date <= ?", new String[] {
				Long.toString(startDate.getTimeInMillis()),
				Long.toString(endDate.getTimeInMillis()), }, null, null, null);
		try {
			boolean cursorMoved = cursor.moveToFirst();
			while (cursorMoved) {
				try {
					list.add(getHomeworkFromCursor(cursor));
				} catch (Exception e) {
					e.printStackTrace();

				}
				cursorMoved = cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
	}

	public static void getHomeworks(SQLiteDatabase database, ArrayList<HomeworkInfo> list, DisciplineInfo discipline) {
		Cursor cursor = database.query("homeworks", null, "discipline_id = ?", new String[] { Long
				.toString(discipline.id) }, null, null, null);
		try {
			boolean cursorMoved = cursor.moveToFirst();
			while (cursorMoved) {
				try {
					list.add(getHomeworkFromCursor(cursor));
				} catch (Exception e) {
					e.printStackTrace();

				}
				cursorMoved = cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
	}

	public static void getHomeworks(SQLiteDatabase database, ArrayList<HomeworkInfo> list) {
		Cursor cursor = database.query("homeworks", null, null, null, null, null, null);
		try {
			boolean cursorMoved = cursor.moveToFirst();
			while (cursorMoved) {
				try {
					list.add(getHomeworkFromCursor(cursor));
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
	 * valueOf throws on an unknown name and on a NULL column; the read loops catch this and skip
	 * the row.
	 */
	public static HomeworkInfo getHomeworkFromCursor(Cursor cursor) throws Exception {
		HomeworkInfo homework = new HomeworkInfo();
		homework.id = cursor.getLong(cursor.getColumnIndex("id"));
		homework.disciplineId = cursor.getLong(cursor.getColumnIndex("discipline_id"));
		homework.date = DBUtils.readCalendar(cursor, cursor.getColumnIndex("date"));
		homework.type = HomeworkInfo.Type.valueOf(cursor.getString(cursor.getColumnIndex("type")));
		homework.state = HomeworkInfo.State.valueOf(cursor.getString(cursor.getColumnIndex("state")));
		homework.comments = cursor.getString(cursor.getColumnIndex("comments"));
		homework.priority = HomeworkInfo.Priority.valueOf(cursor.getString(cursor.getColumnIndex("priority")));
		// A NULL column becomes null; writeHomework never stores an empty book path or an empty
		// photo path, so null is the only "no value" case here.
		homework.bookPath = cursor.isNull(cursor.getColumnIndex("book_path")) ? null : cursor.getString(cursor.getColumnIndex("book_path"));
		homework.photoPath = cursor.isNull(cursor.getColumnIndex("photo_path")) ? null : cursor.getString(cursor.getColumnIndex("photo_path"));
		// A NULL book_id maps back to -1, the same value writeHomework stores as NULL.
		homework.bookId = cursor.isNull(cursor.getColumnIndex("book_id")) ? -1 : cursor.getLong(cursor.getColumnIndex("book_id"));
		return homework;
	}
}
