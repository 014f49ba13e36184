package ua.pelriRa.diary.core;

import android.text.TextUtils;

import java.util.Calendar;

import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

/**
 * A lesson of a schedule. A stored record repeats on its weekday in its cycle week from start
 * (inclusive) to end (exclusive, none when null). Changes for one date are made by cutting the
 * record around that date: the date's occurrence spans one week from the date at midnight.
 */
public class ScheduleRecord extends ScheduleObjectWrapper<ScheduleRecordInfo> implements Comparable<ScheduleRecord> {

    protected ScheduleRecord(final ScheduleManager scheduleManager, final ScheduleRecordInfo record) {
        super(scheduleManager, record);
    }

    public static ScheduleRecord create(final ScheduleManager scheduleManager, final ScheduleRecordInfo record) {
        return new ScheduleRecord(scheduleManager, record);
    }

    @Override
    protected void onUpdate() {
        mScheduleManager.getDatabase().writeScheduleRecord(mObject);
    }

    @Override
    protected void onDelete() {
        mScheduleManager.getDatabase().removeScheduleRecord(mObject);
    }

    @Override
    protected void onRefresh() {
        // A non-positive id means not stored yet, so the in-memory object is kept.
        if (mObject.id > 0) {
            mObject = mScheduleManager.getDatabase().getScheduleRecord(mObject.id);
        }
    }

    /**
     * Earlier lesson start first; lessons starting together are ordered by lesson index.
     */
    @Override
    public int compareTo(final ScheduleRecord another) {
        final int result = getLessonStart().compareTo(another.getLessonStart());
        return result != 0 ? result : mObject.compareTo(another.mObject);
    }

    public ScheduleRecordType getType() {
        return mObject.type;
    }

    public void setType(final ScheduleRecordType type) {
        mObject.type = type;
    }

    public Discipline getDiscipline() {
        return mScheduleManager.getDiscipline(mObject.disciplineId);
    }

    /**
     * Stores only the id; the discipline must be non-null.
     */
    public void setDiscipline(final Discipline discipline) {
        mObject.disciplineId = discipline.getObject().id;
    }

    public Time getLessonStart() {
        return mObject.lessonStart;
    }

    public Time getLessonEnd() {
        return mObject.lessonEnd;
    }

    /**
     * 0-based; -1 while no bell is chosen.
     */
    public int getLessonIndex() {
        return mObject.lessonIndex;
    }

    /**
     * Joins the string forms of lesson start and end with " - ".
     */
    public String getLessonTime() {
        return String.format("%s - %s", mObject.lessonStart, mObject.lessonEnd);
    }

    public String getLocation() {
        return mObject.location;
    }

    public void setLocation(final String location) {
        mObject.location = location;
    }

    public void setTime(final int index, final Time start, final Time end) {
        mObject.lessonIndex = index;
        mObject.lessonStart = start;
        mObject.lessonEnd = end;
    }

    /**
     * True when lesson start and end, location, discipline and type are the same as the other
     * record's; other fields are not compared.
     */
    public boolean compare(final ScheduleRecord other) {
        final ScheduleRecordInfo o = other.mObject;
        return mObject.lessonStart.getTime() == o.lessonStart.getTime()
                && mObject.lessonEnd.getTime() == o.lessonEnd.getTime()
                && TextUtils.equals(mObject.location, o.location)
                && mObject.disciplineId == o.disciplineId
                && mObject.type == o.type;
    }

    /**
     * A new, unsaved record with this record's lesson (discipline, type, index, times, location)
     * on the weekday and cycle week of date in the given schedule, starting at date, with no end.
     */
    public ScheduleRecord copyScheduleRecordTo(final ScheduleManager manager, final Schedule schedule, final Calendar date) {
        final ScheduleRecordInfo info = copyInfo(mObject);
        info.scheduleId = schedule.getObject().id;
        info.day = Day.get(date);
        info.dayWeekNumber = schedule.getCycleWeekNumber(date);
        info.start = (Calendar) date.clone();
        info.end = null;
        return create(manager, info);
    }

    /**
     * Deletes the stored records of the same lesson index on this record's weekday and cycle week
     * that start after this record's start.
     */
    public void deleteLessonAfterThis() {
        mScheduleManager.getDatabase().deleteScheduleRecordsAfter(mObject.scheduleId, mObject.day,
                mObject.dayWeekNumber, mObject.start, mObject.lessonIndex);
    }

    /**
     * Removes the lesson for the occurrence on date only; earlier and later occurrences stay.
     */
    public void deleteFromDate(final Schedule schedule, final Calendar date) {
        final Calendar day = Utils.clearCalendarTime((Calendar) date.clone());
        cutOut(mObject, day, getNextOccurrence(day));
    }

    /**
     * Removes the lesson from date on: the record ends at date (or is deleted when it starts that
     * day or later), and later records of the same lesson index are deleted.
     */
    public void deleteFrom(final Calendar date) {
        final Calendar day = Utils.clearCalendarTime((Calendar) date.clone());
        mScheduleManager.getDatabase().deleteScheduleRecordsAfter(mObject.scheduleId, mObject.day,
                mObject.dayWeekNumber, day, mObject.lessonIndex);
        if (mObject.start != null && mObject.start.getTimeInMillis() >= day.getTimeInMillis()) {
            delete();
        } else {
            mObject.end = day;
            update();
        }
    }

    /**
     * Saves the current edits of a stored record for the occurrence on date only. The stored
     * record keeps its values on the other dates; a new record holding the edits covers date.
     * This wrapper then holds the new record.
     */
    public void saveToDay(final Calendar date) {
        final Calendar day = Utils.clearCalendarTime((Calendar) date.clone());
        final Calendar next = getNextOccurrence(day);

        final ScheduleRecordInfo edited = copyInfo(mObject);
        edited.start = day;
        edited.end = next;

        final ScheduleRecordInfo stored = mScheduleManager.getDatabase().getScheduleRecord(mObject.id);
        if (stored != null) {
            cutOut(stored, day, next);
        }

        mObject = edited;
        update();
    }

    /**
     * One week after day, where the record's next occurrence can start at the earliest.
     */
    private static Calendar getNextOccurrence(final Calendar day) {
        final Calendar next = (Calendar) day.clone();
        next.add(Calendar.DAY_OF_YEAR, Defines.DAYS_IN_WEEK);
        return next;
    }

    /**
     * Takes [day, next) out of the stored record info (a null start counts as open, as in the
     * database queries): the part before day ends at day, the part
     * from next on is kept as a separate record, and a record lying wholly inside is deleted.
     */
    private void cutOut(final ScheduleRecordInfo info, final Calendar day, final Calendar next) {
        final boolean startsBefore = info.start == null || info.start.getTimeInMillis() < day.getTimeInMillis();
        final boolean endsAfter = info.end == null || info.end.getTimeInMillis() > next.getTimeInMillis();

        if (startsBefore) {
            if (endsAfter) {
                final ScheduleRecordInfo tail = copyInfo(info);
                tail.start = (Calendar) next.clone();
                tail.end = info.end == null ? null : (Calendar) info.end.clone();
                mScheduleManager.getDatabase().writeScheduleRecord(tail);
            }
            info.end = (Calendar) day.clone();
            mScheduleManager.getDatabase().writeScheduleRecord(info);
        } else if (endsAfter) {
            info.start = (Calendar) next.clone();
            mScheduleManager.getDatabase().writeScheduleRecord(info);
        } else {
            mScheduleManager.getDatabase().removeScheduleRecord(info);
        }
    }

    /**
     * An unsaved copy (id -1) of the lesson fields, schedule, weekday and cycle week; start and
     * end are left null.
     */
    private static ScheduleRecordInfo copyInfo(final ScheduleRecordInfo record) {
        final ScheduleRecordInfo info = new ScheduleRecordInfo();
        info.scheduleId = record.scheduleId;
        info.disciplineId = record.disciplineId;
        info.type = record.type;
        info.lessonIndex = record.lessonIndex;
        info.lessonStart = record.lessonStart;
        info.lessonEnd = record.lessonEnd;
        info.location = record.location;
        info.day = record.day;
        info.dayWeekNumber = record.dayWeekNumber;
        return info;
    }
}
