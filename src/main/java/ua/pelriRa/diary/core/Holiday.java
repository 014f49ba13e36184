package ua.pelriRa.diary.core;

import java.util.Calendar;

import ua.pelriRa.diary.core.types.HolidayInfo;

/**
 * Holiday wrapper; update, delete and refresh go to the database's holiday calls.
 */
public class Holiday extends ScheduleObjectWrapper<HolidayInfo> {

    protected Holiday(final ScheduleManager scheduleManager, final HolidayInfo holiday) {
        super(scheduleManager, holiday);
    }

    public static Holiday create(final ScheduleManager scheduleManager, final HolidayInfo holiday) {
        return new Holiday(scheduleManager, holiday);
    }

    @Override
    protected void onUpdate() {
        mScheduleManager.getDatabase().writeHoliday(mObject);
    }

    @Override
    protected void onDelete() {
        mScheduleManager.getDatabase().removeHoliday(mObject);
    }

    @Override
    protected void onRefresh() {
        // A non-positive id means not yet stored, so the in-memory object is kept.
        if (mObject.id > 0) {
            mObject = mScheduleManager.getDatabase().getHoliday(mObject.id);
        }
    }

    /**
     * Get start of holiday
     *
     * @return start
     */
    public Calendar getStart() {
        return mObject.start;
    }

    /**
     * Set start of holiday
     *
     * @param start start
     */
    public void setStart(final Calendar start) {
        // The Calendar reference is stored as is; changing the caller's Calendar later changes
        // this holiday.
        mObject.start = start;
    }

    /**
     * Get end of holiday
     *
     * @return end
     */
    public Calendar getEnd() {
        return mObject.end;
    }

    /**
     * Set end of holiday
     *
     * @param end end
     */
    public void setEnd(final Calendar end) {
        // Stored by reference, like the start.
        mObject.end = end;
    }

    /**
     * Get info
     *
     * @return info
     */
    public String getInfo() {
        return mObject.info;
    }

    /**
     * Set info
     *
     * @param info info
     */
    public void setInfo(final String info) {
        mObject.info = info;
    }

}
