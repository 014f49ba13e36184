/*
 * Persists TaskInfo objects in the tasks table: writeTask turns a task into ContentValues and
 * updates or inserts, removeTask deletes by id, and the getters query by date, by range, by id or
 * for all rows, converting each row through getTaskFromCursor. End date and time are optional and
 * stored as NULL when absent, while priority and state are stored as enum names and read back with
 * valueOf.
 */
package ua.pelriRa.diary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.utils.Time;

public class TaskDBHandler {
	// expects: opened database
	public static void writeTask(final SQLiteDatabase db, TaskInfo task, boolean forceCreation) throws Exception {
		final ContentValues values = new ContentValues();
		values.put("info", task.info);
		// end and time are always put, as NULL when missing, so an update also clears a value the
		// task no longer has.
		DBUtils.writeCalendar(values, "start", task.start);

		// write end date only if it exists
		if (task.end != null)
			DBUtils.writeCalendar(values, "end", task.end);
		else
			values.putNull("end");
		// write time only if it exists
		if (task.time != null)
			values.put("time", task.time.getTime());
		else
			values.putNull("time");

		values.put("priority", task.priority.name());
		values.put("state", task.state.name());

		// An id of -1 or forceCreation leads to an insert, and forceCreation puts the task's own
		// id into the row.
		if (task.id != -1 && !forceCreation)
			db.update("tasks", values, "id = ?", new String[] { Long.toString(task.id) });
		else {
			if (forceCreation)
				values.put("id", task.id);

			task.id = DBUtils.checkId(db.insert("tasks",null, values));
		}
	}

	// expects: opened database
	public static void writeTasks(final SQLiteDatabase db, ArrayList<TaskInfo> tasksList) throws Exception {
		for (TaskInfo task : tasksList)
			writeTask(db,task, false);
	}

	// expects: opened database
	public static void removeTask(final SQLiteDatabase db, TaskInfo task) {
		if (task.id == -1)
			return;

		db.delete("tasks", "id = ?", new String[]{Long.toString(task.id)});
		// Resetting to -1 lets a later writeTask insert the task again.
		task.id = -1;
	}

	// fill tasksList with tasks related to calendar date
	// expects: opened database
	public static void getTasks(final SQLiteDatabase db, ArrayList<TaskInfo> tasksList, Calendar calendar) {
		// A task matches when the date lies within start and end, both inclusive, or when it has
		// no end and starts at exactly this millisecond, so the calendar must carry the same time
		// of day as the stored start.
		final String selection = "(start <= ? AND ? <= end) OR (start = ? AND (end IS NULL))";
		final String[] selectionArgs = new String[] {Long.toString(calendar.getTimeInMillis()),
				Long.toString(calendar.getTimeInMillis()), Long.toString(calendar.getTimeInMillis())};

		final Cursor cursor = db.query("tasks", null, selection, selectionArgs, null, null, null);
		try {
			for (boolean nonEmpty = cursor.moveToFirst(); nonEmpty; nonEmpty = cursor.moveToNext()) {
				try {
					tasksList.add(getTaskFromCursor(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	// fill tasksList with tasks starting from startDate and ending by endDate
	public static void getTasks(final SQLiteDatabase db, ArrayList<TaskInfo> tasksList,
								Calendar startDate, Calendar endDate) {
		// Ranged tasks must lie fully inside startDate to endDate, while open-ended ones only need
		// to start on or after startDate; with 100 to 200, a task from 150 to 250 is left out but
		// a task starting at 300 with no end is included.
		final String selection = "(start >= ? AND ? >= end) OR (start >= ? AND (end IS NULL))";
		final String[] selectionArgs = new String[] {Long.toString(startDate.getTimeInMillis()),
				Long.toString(endDate.getTimeInMillis()), Long.toString(startDate.getTimeInMillis())};

		final Cursor cursor = db.query("tasks", null, selection, selectionArgs, null, null, null);
		try {
			for (boolean nonEmpty = cursor.moveToFirst(); nonEmpty; nonEmpty = cursor.moveToNext()) {
				try {
					tasksList.add(getTaskFromCursor(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	// get task with concrete id
	public static TaskInfo getTask(final SQLiteDatabase db, long id) {
		// Returns null when no row has this id; an unknown priority or state name throws from
		// getTaskFromCursor instead of being skipped as in the list getters.
		final Cursor cursor = db.query("tasks", null, "id = ?", new String[] {Long.toString(id)}, null ,null, null, "1");

		TaskInfo task = null;
		try {
			if (cursor.moveToFirst())
				task = getTaskFromCursor(cursor);
		} finally {
			cursor.close();
		}

		return task;
	}
	// fill tasksList with all tasks
	// expects: opened database
	public static void getTasks(final SQLiteDatabase db, ArrayList<TaskInfo> tasksList) {
		// Appends every row without clearing the list first; rows that fail to parse are printed
		// and skipped.
		final Cursor cursor = db.query("tasks", null, null, null, null, null, null);

		try {
			for (boolean nonEmpty = cursor.moveToFirst(); nonEmpty; nonEmpty = cursor.moveToNext()) {
				try {
					tasksList.add(getTaskFromCursor(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	public static TaskInfo getTaskFromCursor(Cursor cursor) {
		final TaskInfo task = new TaskInfo();

		task.id = cursor.getLong(0);
		task.info = cursor.getString(1);
		task.start = DBUtils.readCalendar(cursor, 2);
		task.end = DBUtils.readCalendar(cursor, 3);
		// The check keeps a NULL time absent on the task instead of reading it as a number.
		if (!cursor.isNull(4))  // if time isn't null, read it
			task.time = new Time(cursor.getInt(4));
		// valueOf throws IllegalArgumentException for a name that is no constant of the enum.
		task.priority = TaskInfo.Priority.valueOf(cursor.getString(5));
		task.state = TaskInfo.State.valueOf(cursor.getString(6));

		return task;
	}

}
