package ua.pelriRa.diary.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.utils.Day;

public class Schedule extends ScheduleObjectWrapper<ScheduleInfo> {
    /**
     * 7 × 24 × 60 × 60 × 1000 ms, a fixed week length.
     */
    private static long MS_IN_WEEK = 604800000;

    protected Schedule(final ScheduleManager scheduleManager, final ScheduleInfo schedule) {
        super(scheduleManager, schedule);
    }

    public static Schedule create(final ScheduleManager scheduleManager, final ScheduleInfo schedule) {
        return new Schedule(scheduleManager, schedule);
    }

    @Override
    protected void onUpdate() {
        mScheduleManager.getDatabase().writeSchedule(mObject);
    }

    @Override
    protected void onDelete() {
        mScheduleManager.getDatabase().removeSchedule(mObject);
    }

    @Override
    protected void onRefresh() {
        if (mObject.id > 0) {
            mObject = mScheduleManager.getDatabase().getSchedule(mObject.id);
        }
    }

    /**
     * Retrieve schedule records.
     *
     * @param date date.
     * @return schedule records.
     */
    public List<ScheduleRecord> getRecords(final Calendar date) {
        final ArrayList<ScheduleRecord> scheduleRecord = new ArrayList<>();
        // Records are selected by schedule id, weekday, cycle week and the date itself.
        for (final ScheduleRecordInfo info : mScheduleManager.getDatabase().getScheduleRecords(mObject.id, Day.get(date),
                getCycleWeekNumber(date), date)) {
            scheduleRecord.add(ScheduleRecord.create(mScheduleManager, info));
        }
        return scheduleRecord;
    }

    /**
     * Get cycle week number for provided day.
     *
     * @param day day to get week number for.
     * @return week order number in cycle.
     */
    public int getCycleWeekNumber(final Calendar day) {
        // Counts whole weeks of local time from the schedule start, so a clock change between the
        // two shifts no week; e.g. 10 days after start with 2 weeks per cycle gives 1 week passed,
        // result 1. Dates before start give a zero or negative remainder. Zero weeks per cycle
        // throws ArithmeticException.
        final long weeksPassed = (day.getTimeInMillis() + day.get(Calendar.DST_OFFSET)
                - mObject.start.getTimeInMillis() - mObject.start.get(Calendar.DST_OFFSET)) / MS_IN_WEEK;
        int result = (int) (weeksPassed % mObject.weeksPerCycle);

        // Swap the two weeks for TwoWeeksSecond schedules.
        if (mObject.type == ScheduleInfo.Type.TwoWeeksSecond) {
            // Any non-zero result, including a negative one, becomes 0.
            if (result == 0) {
                result = 1;

            } else {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Get schedule type
     *
     * @return type
     */
    public ScheduleInfo.Type getType() {
        return mObject.type;
    }

    /**
     * Get class year for schedule
     *
     * @return class year
     */
    public int getClassYear() {
        return mObject.classYear;
    }

    /**
     * Get weeks number for each cycle
     *
     * @return weeks number
     */
    public int getWeeksPerCycle() {
        return mObject.weeksPerCycle;
    }

    /**
     * Get schedule start
     *
     * @return start
     */
    public Calendar getStart() {
        return mObject.start;
    }

    /**
     * Get schedule end
     *
     * @return end
     */
    public Calendar getEnd() {
        return mObject.end;
    }

    /**
     * Set schedule end
     *
     * @param end end
     */
    public void setEnd(final Calendar end) {
        // Stored by reference; nothing is written until update().
        mObject.end = end;

    }

}
