package ua.pelriRa.diary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.utils.Utils;

public class ScheduleDBHandler {

	// записать описание расписания в БД
	public static void writeSchedule(SQLiteDatabase db, ScheduleInfo schedule, boolean withId) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("type", schedule.type.name());
		cv.put("class_year", Integer.valueOf(schedule.classYear));
		cv.put("weeks_per_cycle", Integer.valueOf(schedule.weeksPerCycle));
		DBUtils.writeCalendar(cv, "start", schedule.start);
		DBUtils.writeCalendar(cv, "end", schedule.end);

		// An id of -1 means the schedule is inserted under a generated id. Otherwise withId
		// inserts under the schedule's own id, and the insert result is not checked. Without
		// withId the existing row is updated.
		if (schedule.id != -1L) {
			// если мы хотим записать с определенным ID в БД
			if (withId) {
				cv.put("id", Long.valueOf(schedule.id));
				db.insert("schedules", null, cv);
			} else
				// обновляем запись в БД
				db.update("schedules", cv, "id = ?", new String[] {Long.toString(schedule.id)});
		} else
			// добавляем со сгенерированным ID
			schedule.id = DBUtils.checkId(db.insert("schedules", null, cv));
	}

	// записать описания в БД
	public static void writeSchedules(SQLiteDatabase db, ArrayList<ScheduleInfo> schedules) throws Exception {
		// writeSchedules always passes false for withId, so schedules that already have an id are
		// updated, not inserted.
		for (ScheduleInfo s : schedules)
			writeSchedule(db, s, false);
	}

	// удалить расписание из БД
	public static void removeSchedule(SQLiteDatabase db, ScheduleInfo schedule) {
		// The schedule's records are removed before the schedule row itself. Afterwards the id is
		// reset to -1, so a later write inserts it anew.
		if (schedule.id != -1L) {
			// удаляем пары расписания
			ScheduleRecordDBHandler.removeScheduleRecords(db, schedule.id);
			// удаляем описание расписания
			db.delete("schedules", "id = ?",
					new String[] {Long.toString(schedule.id)});
			schedule.id = -1L;
		}
	}

	// получить расписание, действующее на указанную дату
	public static ScheduleInfo getSchedule(SQLiteDatabase db, Calendar date) {
		ScheduleInfo schedule = null;
		// получаем расписание из БД
		String selection = "start <= ? AND ((end IS NULL) OR ? <= end)";

		String[] selectionArgs = new String[] {Long.toString(date.getTimeInMillis()),
				Long.toString(date.getTimeInMillis())};

		// запрос
		Cursor cursor = db.query("schedules", null, selection, selectionArgs,
				null, null, "start DESC", "1");

		try {
			// берем расписание с самым поздним началом
			if (cursor.moveToFirst()) {
				schedule = ScheduleDBHandler.getScheduleFromCursror(cursor);
			}
		} finally {
			// освобождаем курсор
			cursor.close();
		}

		return schedule;
	}

	/**
	 * получить расписание по ID
	 * 
	 * @param id
	 *            - ID требуемого в БД расписания
	 * @return - найденное расписание или null
	 */
	public static ScheduleInfo getSchedule(SQLiteDatabase db, long id) {
		ScheduleInfo schedule = null;
		// получаем расписание из БД
		String selection = "id = ?";
		
		String[] selectionArgs = new String[] {Long.toString(id)};
		
		Cursor cursor = db.query("schedules", null, selection, selectionArgs, null, null,
				"start DESC", "1");

		try {
			// если нашли
			if (cursor.moveToFirst()) {
				schedule = ScheduleDBHandler.getScheduleFromCursror(cursor);
			}
		} finally {
			cursor.close();
		}

		return schedule;
	}

	// получить все расписания
	public static void getSchedules(SQLiteDatabase db, ArrayList<ScheduleInfo> schedules) {
		ScheduleInfo schedule = null;
		// получаем расписание из БД
		Cursor cursor = db.query("schedules", null, null, null, null,
				null, null, null);

		try {
			// получаем все расписания
			for (boolean go = cursor.moveToFirst(); go; go = cursor.moveToNext()) {
				schedule = ScheduleDBHandler.getScheduleFromCursror(cursor);
				// добавляем в результат запроса
				schedules.add(schedule);
			}
		} finally {
			cursor.close();
		}
	}

	// получить все расписания, которые начинаются после указанной даты
	public static void getSchedulesAfter(SQLiteDatabase db, ArrayList<ScheduleInfo> schedules, Calendar after) {
		ScheduleInfo schedule = null;
		// убираем время
		Utils.clearCalendarTime(after);
		// получаем расписание из БД
		String selection = "start > ?";
		
		String[] selectionArgs = new String[] {Long.toString(after.getTimeInMillis())};
		
		Cursor cursor = db.query("schedules", null, selection, selectionArgs, null, null, null, null);

		try {
			// получаем все расписания
			for (boolean go = cursor.moveToFirst(); go; go = cursor.moveToNext()) {
				schedule = ScheduleDBHandler.getScheduleFromCursror(cursor);
				schedules.add(schedule);
			}
		} finally {
			cursor.close();
		}
	}

	// создаем расписание по строке в БД
	public static ScheduleInfo getScheduleFromCursror(Cursor cursor) {
		// Columns are read by position: id, type, class_year, weeks_per_cycle, start, end. An
		// unknown type name makes valueOf throw, and no reader here catches it, so one bad row
		// aborts the whole list.
		ScheduleInfo schedule = new ScheduleInfo();
		schedule.id = cursor.getLong(0); // ID объекта
		schedule.type = ScheduleInfo.Type.valueOf(cursor.getString(1)); // тип
		schedule.classYear = cursor.getInt(2); // курс
		schedule.weeksPerCycle = cursor.getInt(3); // длительность цикла
		schedule.start = DBUtils.readCalendar(cursor, 4); // дата начала
		schedule.end = DBUtils.readCalendar(cursor, 5); // дата конца

		return schedule;
	}
}
