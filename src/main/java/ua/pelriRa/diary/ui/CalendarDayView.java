/*
 * Shows one calendar day: a header with the weekday, the date and any holiday title, followed by
 * one lesson view per schedule record. initialize must run before update, since update takes
 * resources, the schedule and holidays through the activity. Each update removes every child after
 * the first and rebuilds the lessons, marking each one as ended or not from the current time.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

public class CalendarDayView extends LinearLayout {

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static CalendarDayView create(Context context){
        return (CalendarDayView) LayoutInflater.from(context).inflate(R.layout.calendar_day, null);
    }

    private DiaryActivity mActivity;
    private Calendar mScheduleDate;
    private OnClickListener mListener;

    public void initialize(DiaryActivity activity, OnClickListener l) {
        mActivity = activity;
        mListener = l;
    }

    public void update(Calendar date)
    {
        mScheduleDate = date;
        update();
    }

    public Calendar getCalendarDate() { return mScheduleDate; }
    
    public void update() {

        
        String day = Day.get(mScheduleDate).toLongString(getResources());
        // The day is unpadded and the month is one-based with two digits, so 5 March shows as
        // /5.03/.
        String date = String.format("/%d.%02d/", 
            mScheduleDate.get(Calendar.DAY_OF_MONTH), mScheduleDate.get(Calendar.MONTH) + 1);

        ((TextView)findViewById(R.id.calendar_day_day)).setText(day);
        ((TextView)findViewById(R.id.calendar_day_date)).setText(date + " " + Utils.getHolidayTitleForDay(mActivity, mScheduleDate));

        findViewById(R.id.edit_calendar_day).setOnClickListener(mListener);

        // Clearing happens before the checks, so a day that fails them shows no lessons.
        clearAllLessons();
        Schedule schedule = mActivity.getScheduleManager().getSchedule(mScheduleDate);
        // Lessons appear only when a schedule exists, the day is a working day, and no holiday
        // object is set for the date.
        if (schedule != null && Utils.isWorkingDay(mActivity, mScheduleDate) && mActivity.getScheduleManager().getHoliday(mScheduleDate).getObject() == null) {
            for (ScheduleRecord record: schedule.getRecords(mScheduleDate)) {
                ScheduleLessonView recordView = ScheduleLessonView.create(mActivity);

                recordView.init(mActivity, mScheduleDate);
                recordView.setRecord(record);

                // Update lesson end state for today items
                Calendar today = Calendar.getInstance(Locale.ENGLISH);
                // now is read before today is cleared to midnight. For the equals test below to
                // match, the stored date must be cleared the same way.
                int now = new Time(today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE)).getTime();
                Utils.clearCalendarTime(today);
                // On past days every lesson is ended and on future days none are. On today, a
                // lesson is ended once its end time is at or before now; at 10:00, a lesson ending
                // at 10:00 counts as ended.
                if (mScheduleDate.before(today)) {
                    recordView.setLessonEnd(true);
                } else if (mScheduleDate.equals(today)) {
                    if (record.getLessonEnd().getTime() <= now)
                        recordView.setLessonEnd(true);
                    else
                        recordView.setLessonEnd(false);
                } else {
                    recordView.setLessonEnd(false);
                }
                addView(recordView);
            }
        }
    }

    private void clearAllLessons()
    {
        // Child 0 is the header, so only the lesson views after it are removed.
        while(getChildCount() > 1)
            removeViewAt(1);
    }
}
