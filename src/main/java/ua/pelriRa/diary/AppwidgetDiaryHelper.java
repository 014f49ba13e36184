package ua.pelriRa.diary;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Utils;

/**
 * Read-only access to the diary's data for the app widget. Every day is given as a time in
 * milliseconds; only its date counts.
 */
public class AppwidgetDiaryHelper {
	private static AppwidgetDiaryHelper	sInstance;

	private Context						mContext;
	private Database					mDatabase;
	private ScheduleManager				mScheduleManager;

	private AppwidgetDiaryHelper(Context context) {
		mContext = context;
		mDatabase = new Database(context);
		mScheduleManager = new ScheduleManager(context, mDatabase);
	}

	/**
	 * The widget services call this for every row, so one instance serves the process. It is made
	 * again only when the application context is another one.
	 */
	public static synchronized AppwidgetDiaryHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new AppwidgetDiaryHelper(appContext);
		}
		return sInstance;
	}

	/**
	 * The day at midnight, as the app stores dates.
	 */
	private static Calendar getDay(long dayMillis) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(dayMillis);
		return Utils.clearCalendarTime(date);
	}

	/**
	 * A day of the working week (preferences) that no holiday covers.
	 */
	public boolean isWorkingDay(long dayMillis) {
		return Utils.isWorkingDay(mContext, getDay(dayMillis)) && !isHoliday(dayMillis);
	}

	public boolean isHoliday(long dayMillis) {
		return mScheduleManager.isHoliday(getDay(dayMillis));
	}

	/**
	 * The day's lessons of the schedule that covers it, ordered by start time.
	 */
	public List<ScheduleRecordInfo> getScheduleRecordsForDay(long dayMillis) {
		Calendar date = getDay(dayMillis);
		List<ScheduleRecord> records = mScheduleManager.getScheduleRecords(date, Day.get(date));
		Collections.sort(records);

		List<ScheduleRecordInfo> infos = new ArrayList<ScheduleRecordInfo>();
		for (ScheduleRecord record : records) {
			infos.add(record.getObject());
		}
		return infos;
	}

	public long[] getScheduleRecorsIdsForDay(long dayMillis) {
		List<ScheduleRecordInfo> infos = getScheduleRecordsForDay(dayMillis);
		long[] ids = new long[infos.size()];

		for (int i = 0; i < ids.length; i++) {
			ids[i] = infos.get(i).id;
		}

		return ids;
	}

	/**
	 * Null when no lesson has this id.
	 */
	public ScheduleRecordInfo getScheduleRecordInfo(long id) {
		return mDatabase.getScheduleRecordInfo(id);
	}

	/**
	 * Never null: a subject that is gone comes back without a name.
	 */
	public DisciplineInfo getDisciplineInfo(long disciplineId) {
		DisciplineInfo discipline = mDatabase.getDiscipline(disciplineId);
		if (discipline == null) {
			discipline = new DisciplineInfo();
			discipline.name = "";
		}
		return discipline;
	}

	/**
	 * The lesson's subject's homework with text on that day, as the app finds it, or null.
	 */
	public HomeworkInfo getHomeworkInfo(ScheduleRecordInfo sri, long dayMillis) {
		for (Homework homework : mScheduleManager.getHomeworks(getDay(dayMillis))) {
			HomeworkInfo info = homework.getObject();
			if (info.disciplineId == sri.disciplineId && !TextUtils.isEmpty(info.comments)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * The file of a book of the book database, or null when there is no such book.
	 */
	public String getBookPath(long bookId) {
		BooksManager.Book book = new BooksManager(mContext).getBook((int) bookId);
		return book != null ? book.getAbsolutePath() : null;
	}
}
