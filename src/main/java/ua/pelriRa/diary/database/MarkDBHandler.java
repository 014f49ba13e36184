package ua.pelriRa.diary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.types.MarkInfo;
import ua.pelriRa.diary.core.types.MarkType;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Utils;

public class MarkDBHandler {

	// записать оценку в БД
	public static void writeMark(SQLiteDatabase db, MarkInfo mark, boolean forceInsert) throws Exception {
		// подготавливаем данные
		ContentValues cv = new ContentValues();
		DBUtils.writeCalendar(cv, "date", mark.date); // дата
		cv.put("value", Integer.valueOf(mark.value)); // оценка
		cv.put("discipline_id", Long.valueOf(mark.disciplineId)); // дисциплина
		cv.put("type_mark", mark.type.name()); // тип оценки
		cv.put("type_lesson", mark.lesson_type.name()); // тип пары, за которую была оценка
		// An id of -1 marks a mark that is not yet stored. Without forceInsert, any other id
		// updates the row with that id, and if no such row exists nothing is written. With
		// forceInsert the row is inserted under the mark's own id.
		if (mark.id == -1L || forceInsert) // если мы новый объект или пишем с известным ID
		{
			if (forceInsert)
				cv.put("id", Long.valueOf(mark.id));

			// добавляем со сгенерированным или известным ID
			mark.id = DBUtils.checkId(db.insert("marks", null, cv));
		} else
			// обновляем запись в БД
			db.update("marks", cv, "id = ?", new String[] {Long.toString(mark.id)});
	}

	// записать оценки в БД
	public static void writeMarks(SQLiteDatabase db, ArrayList<MarkInfo> marks) throws Exception {
		// запишем оценки в БД
		for (MarkInfo mark : marks)
			MarkDBHandler.writeMark(db, mark, false);
	}

	// удалить оценку из БД
	public static void removeMark(SQLiteDatabase db, MarkInfo mark) {
		// если у нас есть ID оценки
		if (mark.id != -1L) {
			// удалим оценку из БД
			db.delete("marks", "id = ?", new String[] {Long.toString(mark.id)});
			// Resetting the id to -1 makes a later writeMark insert the mark again instead of
			// updating a row that no longer exists.
			mark.id = -1L;
		}
	}

	/**
	 * Получить все оценки
	 * 
	 * @param marks
	 *            - куда добавлять
	 */
	public static void getMarks(SQLiteDatabase db, ArrayList<MarkInfo> marks) {
		// получаем все оценки
		Cursor cursor = db.query("marks", null, null, null, null, null, null);

		// A row that fails to parse is logged and skipped, so the caller may get a partial list
		// with no error. The cursor is closed in every case.
		try {
			// проходимся по всем
			for (boolean run = cursor.moveToFirst(); run; run = cursor.moveToNext()) {
				try {
					// создаем объект оценки по курсору
					marks.add(getMarkFromCursor(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Получить дату последней оценки по дисциплине
	 * 
	 * @param db
	 *            - база данных
	 * @param disc
	 *            - дисциплина
	 * @return - дата последней оценки или null, если оценок нет
	 */
	public static Calendar getLastMarkDate(SQLiteDatabase db, Discipline disc) {
		// получаем все оценки из БД
		Cursor mc = db.query("marks", null, "discipline_id = ?",
				new String[] {Long.toString(disc.getObject().id)}, null, null, null);

		MarkInfo mark = null;

		// A failure while reading the row is logged and treated the same as having no marks, so
		// both give null.
		try {
			// переходим к последней оценке
			if (mc.moveToLast()) {
				// получаем последнюю оценку
				mark = getMarkFromCursor(mc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mc.close();
		}

		return mark != null ? mark.date : null;
	}

	// получить оценку по ID
	public static MarkInfo getMark(SQLiteDatabase db, long id) {
		MarkInfo mark = null;

		// готовим данные для запроса для получения оценки
		String selection = "id = ?";
		String[] selectionArgs = new String[] {Long.toString(id)};

		// выполняем запрос
		Cursor cursor = db.query("marks", null, selection, selectionArgs, null, null, null);

		// Unlike the list readers, a row that fails to parse is not caught here; the exception
		// reaches the caller after the cursor is closed.
		try {
			// если нашли
			if (cursor.moveToFirst()) {
				// то создаем его
				mark = getMarkFromCursor(cursor);
			}
		} finally {
			cursor.close();
		}

		return mark;
	}

	/**
	 * Получить все оценки по дисциплине
	 * 
	 * @param marks
	 *            - куда добавлять
	 * @param disciplineId
	 *            - ID дисциплины
	 */
	public static void getMarks(SQLiteDatabase db, ArrayList<MarkInfo> marks, long disciplineId) {
		// получаем список оценок
		// готовим данные для запроса для получения оценок
		String selection = "discipline_id = ?";
		String[] selectionArgs = new String[] {Long.toString(disciplineId)};

		// выполняем запрос
		Cursor cursor = db.query("marks", null, selection, selectionArgs, null, null, null);

		try {
			// проходимся по всем оценкам
			for (boolean run = cursor.moveToFirst(); run; run = cursor.moveToNext()) {
				try {
					// создаем объект оценки по курсору
					marks.add(MarkDBHandler.getMarkFromCursor(cursor));
				} catch (Exception e) {
					// и если это не получилось сделать, то выводим ошибку, которую
					// получили
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Получить текущие оценки по дисциплине (все, кроме итоговых)
	 * 
	 * @param marks
	 *            - куда добавлять
	 * @param disciplineId
	 *            - ID дисциплины
	 */
	public static void getCurrentMarks(SQLiteDatabase db, ArrayList<MarkInfo> marks, long disciplineId) {
		// получаем список оценок
		// готовим данные для запроса для получения оценок
		String selection = "discipline_id = ? AND type_lesson != ? AND type_lesson != ?";
		// type_lesson holds enum names, so these filters compare against name(). Renaming a
		// ScheduleRecordType constant stops old rows from matching and makes valueOf fail when
		// reading them.
		String[] selectionArgs = new String[] {
				Long.toString(disciplineId), 
				ScheduleRecordType.Exam.name(), // не экзамен
				ScheduleRecordType.Credit.name() // и не зачет
				};

		// выполняем запрос
		Cursor cursor = db.query("marks", null, selection, selectionArgs, null, null, null);

		try {
			// проходимся по всем оценкам
			for (boolean run = cursor.moveToFirst(); run; run = cursor.moveToNext()) {
				try {
					// создаем объект оценки по курсору
					marks.add(MarkDBHandler.getMarkFromCursor(cursor));
				} catch (Exception e) {
					// и если это не получилось сделать, то выводим ошибку, которую
					// получили
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Получить текущие оценки по дисциплине (все, кроме итоговых) за период
	 * 
	 * @param marks
	 *            - куда добавлять
	 * @param disciplineId
	 *            - ID дисциплины
	 * @param from
	 *            - начальная дата отсчета
	 * @param to
	 *            - конечная дата отсчета
	 */
	public static void getMarksForPeriod(SQLiteDatabase db, ArrayList<MarkInfo> marks, long disciplineId, Calendar from, Calendar to) {
		// получаем список оценок
		// готовим данные для запроса для получения оценок
		String selection = "discipline_id = ? AND type_lesson != ? AND type_lesson != ? AND date <= ? AND date >= ?";
		
		// сдвигаем конечную дату на сутки, чтобы включить последний день
		Calendar toVal = (Calendar)to.clone();
		// The end bound becomes midnight of the day after 'to', so any time on the day of 'to'
		// passes the "date <= ?" test. For example, 'to' on the 10th at 15:00 becomes the 11th at
		// 15:00 and then the 11th at 00:00.
		toVal.add(Calendar.MILLISECOND, Defines.MS_IN_DAY);
		
		// убираем время
		Utils.clearCalendarTime(from);
		Utils.clearCalendarTime(toVal);
		
		String[] selectionArgs = new String[] {
				Long.toString(disciplineId), 
				ScheduleRecordType.Exam.name(), // не экзамен
				ScheduleRecordType.Credit.name(), // и не зачет
				Long.toString(toVal.getTimeInMillis()), // не позже конца периода
				Long.toString(from.getTimeInMillis()) // и не раньше начала периода
				};

		// выполняем запрос
		Cursor cursor = db.query("marks", null, selection, selectionArgs, null, null, null);

		try {
			// проходимся по всем оценкам
			for (boolean run = cursor.moveToFirst(); run; run = cursor.moveToNext()) {
				try {
					// создаем объект оценки по курсору
					marks.add(MarkDBHandler.getMarkFromCursor(cursor));
				} catch (Exception e) {
					// и если это не получилось сделать, то выводим ошибку, которую
					// получили
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Получить оценку по дисциплине за определенную дату и тип пары
	 * 
	 * @param date
	 *            - дата, на которую ищем оценку
	 * @param disciplineId
	 *            - ID дисциплины
	 * @param type
	 *            - тип пары
	 * @return - найденная оценка
	 */
	public static MarkInfo getMark(SQLiteDatabase db, Calendar date, long disciplineId, ScheduleRecordType type) {
		MarkInfo mark = null;

		// готовим данные для запроса для получения оценок
		String selection = "discipline_id = ? AND type_lesson = ? AND date = ?";
		
		// This is an exact millisecond match, so only a mark stored with exactly this date and
		// time of day is found.
		String[] selectionArgs = new String[] {Long.toString(disciplineId), type.name(), Long.toString(date.getTimeInMillis())};

		// выполняем запрос
		Cursor cursor = db.query("marks", null, selection, selectionArgs, null, null, null);

		try {
			// если нашли
			if (cursor.moveToFirst()) {
				// то создаем его
				mark = getMarkFromCursor(cursor);
			}
		} finally {
			cursor.close();
		}

		return mark;
	}
	
	// получить оценку за день (любого типа)
	public static MarkInfo getMark(SQLiteDatabase db, Calendar date, long disciplineId) {
		MarkInfo mark = null;

		// готовим данные для запроса для получения оценок
		String selection = "discipline_id = ? AND date = ?";
		
		String[] selectionArgs = new String[] {Long.toString(disciplineId), Long.toString(date.getTimeInMillis())};

		// выполняем запрос
		Cursor cursor = db.query("marks", null, selection, selectionArgs, null, null, null);

		try {
			// если нашли
			if (cursor.moveToFirst()) {
				// то создаем его
				mark = getMarkFromCursor(cursor);
			}
		} finally {
			cursor.close();
		}

		return mark;
	}

	/**
	 * Получить итоговые оценки по дисциплине за определенный срок
	 * 
	 * @param marks
	 *            - куда добавлять
	 * @param disciplineId
	 *            - ID дисциплины
	 * @param from
	 *            - начальная дата
	 * @param to
	 *            - конечная дата
	 */
	public static void getTotalMarkForPeriod(SQLiteDatabase db, ArrayList<MarkInfo> marks, long disciplineId, Calendar from, Calendar to) {
		// получаем список оценок
		// готовим данные для запроса для получения оценок
		String selection = "discipline_id = ? AND (type_lesson = ? OR type_lesson = ?) AND date <= ? AND date >= ?";
		
		// сдвигаем конечную дату на сутки, чтобы включить последний день
		Calendar toVal = (Calendar)to.clone();
		toVal.add(Calendar.MILLISECOND, Defines.MS_IN_DAY);
		
		// убираем время
		Utils.clearCalendarTime(from);
		Utils.clearCalendarTime(toVal);
		
		String[] selectionArgs = new String[] {
				Long.toString(disciplineId), 
				ScheduleRecordType.Exam.name(), 
				ScheduleRecordType.Credit.name(),
				Long.toString(toVal.getTimeInMillis()), // не позже конца периода
				Long.toString(from.getTimeInMillis()) // и не раньше начала периода
				};

		// выполняем запрос
		Cursor cursor = db.query("marks", null, selection, selectionArgs, null, null, null);

		try {
			// проходимся по всем оценкам
			for (boolean run = cursor.moveToFirst(); run; run = cursor.moveToNext()) {
				try {
					// создаем объект оценки по курсору
					marks.add(MarkDBHandler.getMarkFromCursor(cursor));
				} catch (Exception e) {
					// и если это не получилось сделать, то выводим ошибку, которую получили
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Получить итоговые оценки по дисциплине (все)
	 * 
	 * @param marks
	 *            - куда добавлять
	 * @param disciplineId
	 *            - ID дисциплины
	 */
	public static void getTotalMarks(SQLiteDatabase db, ArrayList<MarkInfo> marks, long disciplineId) {
		// получаем список оценок
		// готовим данные для запроса для получения оценок
		String selection = "discipline_id = ? AND (type_lesson = ? OR type_lesson = ?)";
		String[] selectionArgs = new String[] {
				Long.toString(disciplineId), 
				ScheduleRecordType.Exam.name(), 
				ScheduleRecordType.Credit.name()
				};

		// выполняем запрос
		Cursor cursor = db.query("marks", null, selection, selectionArgs, null, null, null);

		try {
			// проходимся по всем оценкам
			for (boolean run = cursor.moveToFirst(); run; run = cursor.moveToNext()) {
				try {
					// создаем объект оценки по курсору
					marks.add(MarkDBHandler.getMarkFromCursor(cursor));
				} catch (Exception e) {
					// и если это не получилось сделать, то выводим ошибку, которую
					// получили
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
	}

	// создать оценку по курсору
	public static MarkInfo getMarkFromCursor(Cursor cursor) {
		// Columns are read by position: id, value, date, discipline_id, type_mark, type_lesson.
		// The marks table must keep this column order.
		MarkInfo mark = new MarkInfo();
		mark.id = cursor.getLong(0); // ID объекта
		mark.value = cursor.getInt(1); // оценка
		mark.date = DBUtils.readCalendar(cursor, 2); // дата
		mark.disciplineId = cursor.getInt(3); // ID дисциплины
		// valueOf throws on an unknown or null name. The list readers skip such rows, but the
		// single-mark readers pass the exception on.
		mark.type = MarkType.valueOf(cursor.getString(4)); // тип оценки
		mark.lesson_type = ScheduleRecordType.valueOf(cursor.getString(5));// тип пары, за которую была оценка

		return mark;
	}
}
