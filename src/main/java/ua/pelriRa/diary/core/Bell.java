/*
 * Wraps a stored bell record and passes update, delete and refresh to the schedule manager's
 * database. Bells are ordered by start time, both as a Comparable and as a Comparator.
 */
package ua.pelriRa.diary.core;

import java.util.Comparator;

import ua.pelriRa.diary.core.types.BellInfo;
import ua.pelriRa.diary.utils.Time;

public class Bell extends ScheduleObjectWrapper<BellInfo> implements Comparable<Bell>, Comparator<Bell> {

    protected Bell(final ScheduleManager scheduleManager, final BellInfo bell) {
        super(scheduleManager, bell);
    }

    public static Bell create(final ScheduleManager scheduleManager, final BellInfo bell) {
        return new Bell(scheduleManager, bell);
    }

    @Override
    protected void onUpdate() {
        mScheduleManager.getDatabase().writeBell(mObject);
    }

    @Override
    protected void onDelete() {
        mScheduleManager.getDatabase().removeBell(mObject);
    }

    @Override
    protected void onRefresh() {
        // Only records with a positive id are reloaded; any other bell keeps its in-memory data.
        if (mObject.id > 0) {
            mObject = mScheduleManager.getDatabase().getBell(mObject.id);
        }
    }

    public int compareTo(Bell bell) {
        // Returns 1, -1 or 0 from a numeric comparison of start times, so sorting puts earlier
        // bells first.
        return (getStart().getTime() > bell.getStart().getTime() ? 1 : (getStart().getTime() < bell.getStart().getTime() ? -1 :
                0));
    }

    /**
     * Same ordering as compareTo, but it compares the two arguments and ignores this bell.
     */
    public int compare(Bell b1, Bell b2) {
        return (b1.getStart().getTime() > b2.getStart().getTime() ? 1 : (b1.getStart().getTime() < b2.getStart().getTime() ? -1 :
                0));
    }

    public Time getStart() {
        return mObject.start;
    }

    public Time getEnd() {
        return mObject.end;
    }

    public String getLessonTime() {
        return String.format("%s - %s", mObject.start, mObject.end);
    }

}
