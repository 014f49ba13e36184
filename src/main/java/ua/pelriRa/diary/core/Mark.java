package ua.pelriRa.diary.core;

import android.content.Context;

import java.util.Calendar;

import ua.pelriRa.diary.core.types.MarkInfo;
import ua.pelriRa.diary.core.types.MarkType;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.utils.Utils;

public class Mark extends ScheduleObjectWrapper<MarkInfo> implements Comparable<Mark> {

    protected Mark(final ScheduleManager scheduleManager, final MarkInfo mark) {
        super(scheduleManager, mark);
    }

    public static Mark create(final ScheduleManager scheduleManager, final MarkInfo mark) {
        return new Mark(scheduleManager, mark);
    }

    @Override
    protected void onUpdate() {
        mScheduleManager.getDatabase().writeMark(mObject);
    }

    @Override
    protected void onDelete() {
        mScheduleManager.getDatabase().removeMark(mObject);
    }

    @Override
    protected void onRefresh() {
        if (mObject.id > 0) {
            mObject = mScheduleManager.getDatabase().getMark(mObject.id);
        }
    }

    /**
     * Get Discipline of mark.
     *
     * @return discipline.
     */
    public Discipline getDiscipline() {
        return mScheduleManager.getDiscipline(mObject.disciplineId);
    }

    /**
     * Set discipline of mark.
     *
     * @param discipline the discipline.
     */
    public void setDiscipline(final Discipline discipline) {
        // Stores only the id; the discipline must be non-null.
        mObject.disciplineId = discipline.getObject().id;
    }

    /**
     * Get lesson type of mark
     *
     * @return lesson type
     */
    public ScheduleRecordType getType() {
        return mObject.lesson_type;
    }

    /**
     * Set lesson type of mark
     *
     * @param type lesson type
     */
    public void setType(final ScheduleRecordType type) {
        mObject.lesson_type = type;
    }

    /**
     * Get type of mark
     *
     * @return type
     */
    public MarkType getMarkType() {
        return mObject.type;
    }

    /**
     * Set type of mark
     *
     * @param type mark type
     */
    public void setMarkType(final MarkType type) {
        mObject.type = type;
    }

    /**
     * Get date of mark.
     *
     * @return date.
     */
    public Calendar getDate() {
        return mObject.date;
    }

    /**
     * Set date of mark.
     *
     * @param date the date.
     */
    public void setDate(final Calendar date) {
        mObject.date = date;
    }

    /**
     * Get numeric value of mark
     *
     * @return numeric value
     */
    public int getValue() {
        return mObject.value;
    }

    /**
     * Set numeric value of mark
     *
     * @param value numeric value
     */
    public void setValue(final int value) {
        mObject.value = value;
    }

    /**
     * Get a string value of mark
     *
     * @return the string value
     */
    public String getString(final Context context) {
        // Char marks always use the character form. Values 101 and 102 use it for every mark type,
        // and all other values print as numbers.
        return (getMarkType() == MarkType.Char) ?
                Utils.convertIntToChar(mObject.value, context.getResources()) :
                ((mObject.value == 101 || mObject.value == 102) ? Utils.convertIntToChar(mObject.value, context.getResources()) :
                        String.valueOf(mObject.value));
    }

    /**
     * Soft change mark value
     */
    public void softChangeValue(final int value) {
        // Writes straight to the database without calling update().
        mObject.value = value;

        mScheduleManager.getDatabase().writeMark(mObject);
    }

    /**
     * Orders by numeric value only; date, type and discipline are ignored.
     */
    public int compareTo(Mark m2) {
        return (getValue() > m2.getValue() ? 1 : (getValue() < m2.getValue() ? -1 : 0));
    }

}
