package ua.pelriRa.diary.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ua.pelriRa.diary.core.types.BellInfo;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.HolidayInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.MarkInfo;
import ua.pelriRa.diary.core.types.PeriodInfo;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Utils;

/**
 * Facade over the database that hands out the core wrappers. Calendars passed in are never
 * changed: where the database would clear their time, a copy is passed. Homeworks, tasks,
 * holidays and study periods are kept by day, so their dates are taken without time of day.
 * Every list returned is a new, mutable list.
 */
public class ScheduleManager {
    private Context mContext;
    private Database mDatabase;

    public ScheduleManager(final Context context, final Database database) {
        mContext = context;
        mDatabase = database;
    }

    public Database getDatabase() {
        return mDatabase;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The schedule in force on date (the latest one starting by then), or null when none is.
     */
    public Schedule getSchedule(final Calendar date) {
        final ScheduleInfo info = mDatabase.getSchedule(date);
        return info != null ? Schedule.create(this, info) : null;
    }

    /**
     * The lessons of date on the given weekday: the records of the schedule in force on date for
     * that weekday and for the schedule's cycle week of date, with start <= date < end. Empty when
     * no schedule is in force. Holidays and working days are not checked here.
     */
    public List<ScheduleRecord> getScheduleRecords(final Calendar date, final Day day) {
        final List<ScheduleRecord> records = new ArrayList<ScheduleRecord>();
        final Schedule schedule = getSchedule(date);
        if (schedule != null) {
            for (final ScheduleRecordInfo info : mDatabase.getScheduleRecords(schedule.getObject().id, day,
                    schedule.getCycleWeekNumber(date), date)) {
                records.add(ScheduleRecord.create(this, info));
            }
        }
        return records;
    }

    /**
     * Null when no record has this id.
     */
    public ScheduleRecord getScheduleRecord(final long id) {
        final ScheduleRecordInfo info = mDatabase.getScheduleRecord(id);
        return info != null ? ScheduleRecord.create(this, info) : null;
    }

    /**
     * Ends the records of schedule in force on to, for the weekday and cycle week of to, at to.
     */
    public void setScheduleRecordsEnd(final Schedule schedule, final Calendar to) {
        mDatabase.updateScheduleRecordsEnd(schedule.getObject().id, Day.get(to), schedule.getCycleWeekNumber(to),
                to, to);
    }

    /**
     * Deletes the records of the schedule in force on to, for the weekday and cycle week of to,
     * that start on or after to.
     */
    public void deleteScheduleRecordsAfter(final Calendar to) {
        final Schedule schedule = getSchedule(to);
        if (schedule != null) {
            mDatabase.removeScheduleRecords(mDatabase.getScheduleRecordsAfter(schedule.getObject().id, Day.get(to),
                    schedule.getCycleWeekNumber(to), to));
        }
    }

    /**
     * The homeworks of the day of date.
     */
    public List<Homework> getHomeworks(final Calendar date) {
        return wrapHomeworks(mDatabase.getHomeworks(dayOf(date)));
    }

    /**
     * The homeworks from the day of from to the day of to, both included.
     */
    public List<Homework> getHomeworks(final Calendar from, final Calendar to) {
        return wrapHomeworks(mDatabase.getHomeworks(dayOf(from), dayOf(to)));
    }

    /**
     * The High priority homeworks from the day of from to the day of to, both included; sorted
     * by Homework's order when sorted is true, else in database order.
     */
    public List<Homework> getImportantHomeworks(final Calendar from, final Calendar to, final boolean sorted) {
        final List<Homework> homeworks = new ArrayList<Homework>();
        for (final Homework homework : getHomeworks(from, to)) {
            if (homework.getPriority() == HomeworkInfo.Priority.High) {
                homeworks.add(homework);
            }
        }
        if (sorted) {
            Collections.sort(homeworks);
        }
        return homeworks;
    }

    /**
     * The tasks whose start..end span includes the day of date (a task without end: starting that
     * day).
     */
    public List<Task> getTasks(final Calendar date) {
        return wrapTasks(mDatabase.getTasks(dayOf(date)));
    }

    /**
     * The High priority tasks starting on or after the day of from and ending by the day of to
     * (or without end); sorted by Task's order when sorted is true, else in database order.
     */
    public List<Task> getImportantTasks(final Calendar from, final Calendar to, final boolean sorted) {
        final List<Task> tasks = new ArrayList<Task>();
        for (final Task task : wrapTasks(mDatabase.getTasks(dayOf(from), dayOf(to)))) {
            if (task.getPriority() == TaskInfo.Priority.High) {
                tasks.add(task);
            }
        }
        if (sorted) {
            Collections.sort(tasks);
        }
        return tasks;
    }

    public boolean isHoliday(final Calendar date) {
        return mDatabase.getHoliday(dayOf(date)) != null;
    }

    /**
     * Never null: on a day without holiday the wrapper's object is null.
     */
    public Holiday getHoliday(final Calendar date) {
        return Holiday.create(this, mDatabase.getHoliday(dayOf(date)));
    }

    public List<Holiday> getHolidays() {
        return wrapHolidays(mDatabase.getHolidays());
    }

    /**
     * The holidays overlapping the days from from to to.
     */
    public List<Holiday> getHolidays(final Calendar from, final Calendar to) {
        return wrapHolidays(mDatabase.getHolidays(dayOf(from), dayOf(to)));
    }

    public ArrayList<Discipline> getDisciplines() {
        final ArrayList<Discipline> disciplines = new ArrayList<Discipline>();
        for (final DisciplineInfo info : mDatabase.getDisciplines()) {
            disciplines.add(Discipline.create(this, info));
        }
        return disciplines;
    }

    /**
     * Null when no discipline has this id.
     */
    public Discipline getDiscipline(final long id) {
        final DisciplineInfo info = mDatabase.getDiscipline(id);
        return info != null ? Discipline.create(this, info) : null;
    }

    public List<Bell> getBells() {
        final List<Bell> bells = new ArrayList<Bell>();
        for (final BellInfo info : mDatabase.getBells()) {
            bells.add(Bell.create(this, info));
        }
        return bells;
    }

    /**
     * Never null: when no study period covers the day of date the wrapper's object is null.
     */
    public StudyPeriod getStudyPeriod(final Calendar date) {
        return StudyPeriod.create(this, mDatabase.getStudyPeriod(dayOf(date)));
    }

    public List<StudyPeriod> getStudyPeriods() {
        final List<StudyPeriod> periods = new ArrayList<StudyPeriod>();
        for (final PeriodInfo info : mDatabase.getStudyPeriods()) {
            periods.add(StudyPeriod.create(this, info));
        }
        return periods;
    }

    /**
     * The mark stored at exactly date for this discipline and lesson type, or null.
     */
    public Mark getMark(final Calendar date, final long disciplineId, final ScheduleRecordType type) {
        final MarkInfo info = mDatabase.getMark(date, disciplineId, type);
        return info != null ? Mark.create(this, info) : null;
    }

    /**
     * The discipline's marks other than exam and credit marks.
     */
    public List<Mark> getCurrentMarks(final long disciplineId) {
        return wrapMarks(mDatabase.getCurrentMarks(disciplineId));
    }

    /**
     * The discipline's exam and credit marks.
     */
    public List<Mark> getTotalMarks(final long disciplineId) {
        return wrapMarks(mDatabase.getTotalMarks(disciplineId));
    }

    /**
     * The discipline's marks other than exam and credit marks within the period.
     */
    public List<Mark> getMarksForPeriod(final long disciplineId, final StudyPeriod period) {
        return wrapMarks(mDatabase.getCurrentForPeriodMarks(disciplineId, (Calendar) period.getStart().clone(),
                (Calendar) period.getEnd().clone()));
    }

    /**
     * The discipline's exam and credit marks within the period.
     */
    public List<Mark> getTotalMarksForPeriod(final long disciplineId, final StudyPeriod period) {
        return wrapMarks(mDatabase.getTotalMarks(disciplineId, (Calendar) period.getStart().clone(),
                (Calendar) period.getEnd().clone()));
    }

    /**
     * A copy of date at midnight of its day.
     */
    private static Calendar dayOf(final Calendar date) {
        return Utils.clearCalendarTime((Calendar) date.clone());
    }

    private List<Homework> wrapHomeworks(final List<HomeworkInfo> infos) {
        final List<Homework> homeworks = new ArrayList<Homework>();
        for (final HomeworkInfo info : infos) {
            homeworks.add(Homework.create(this, info));
        }
        return homeworks;
    }

    private List<Task> wrapTasks(final List<TaskInfo> infos) {
        final List<Task> tasks = new ArrayList<Task>();
        for (final TaskInfo info : infos) {
            tasks.add(Task.create(this, info));
        }
        return tasks;
    }

    private List<Holiday> wrapHolidays(final List<HolidayInfo> infos) {
        final List<Holiday> holidays = new ArrayList<Holiday>();
        for (final HolidayInfo info : infos) {
            holidays.add(Holiday.create(this, info));
        }
        return holidays;
    }

    private List<Mark> wrapMarks(final List<MarkInfo> infos) {
        final List<Mark> marks = new ArrayList<Mark>();
        for (final MarkInfo info : infos) {
            marks.add(Mark.create(this, info));
        }
        return marks;
    }
}
