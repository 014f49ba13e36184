/*
 * One lesson row in the schedule editor. create inflates it, and initialize stores the record,
 * date, activity and listener before filling in the time, discipline name, location, mark and
 * lesson-type label. As a ScheduleEditDialog.Listener it forwards Save and Delete to its own
 * Listener as onLessonChanged and ignores other results. initialize must follow create before the
 * row is used, because update reads every stored field.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.utils.Utils;

public class ScheduleEditLessonView extends LinearLayout
    implements ScheduleEditDialog.Listener
{
    private Listener mListener;
    private ScheduleRecord mScheduleRecord;
    private DiaryActivity mActivity;
    private Calendar mDate;

    public ScheduleEditLessonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ScheduleEditLessonView create(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The null root means no parent layout params are applied here; the caller's addView
        // supplies them. The cast requires the layout's root element to be this class.
        return (ScheduleEditLessonView)inflater.inflate(R.layout.schedule_edit_lesson, null);
    }

    public void initialize(DiaryActivity activity, Schedule schedule, Calendar date,
        ScheduleRecord scheduleRecord, Listener listener) {

        mListener = listener;
        mScheduleRecord = scheduleRecord;

        mActivity = activity;
        mDate = date;

        update();
    }

    private void update()
    {
        ((TextView)findViewById(R.id.schedule_edit_lesson_time))
            .setText(mScheduleRecord.getLessonStart().toString());
        ((TextView)findViewById(R.id.schedule_edit_lesson_name))
            .setText(mScheduleRecord.getDiscipline().getName());

        ((TextView)findViewById(R.id.schedule_edit_lesson_location))
            .setText(mScheduleRecord.getLocation());

        // Utils receives a copy, so any change it makes to the calendar can't reach mDate, which
        // is the same object the day view holds.
        Calendar c = (Calendar)mDate.clone();
        Utils.setMarkTextForRecord(mScheduleRecord,
            c, (TextView)findViewById(R.id.schedule_edit_lesson_mark),  mActivity);

        TextView lessonType = (TextView)findViewById(R.id.schedule_edit_lesson_type);

        switch (mScheduleRecord.getType())
        {
            case Lection:
                lessonType.setText(R.string.schedule_edit_lesson_type_lection);
                break;
            case Seminar:
                lessonType.setText(R.string.schedule_edit_lesson_type_seminar);
                break;
            case Practice:
                lessonType.setText(R.string.schedule_edit_lesson_type_practice);
                break;
            case Laboratory:
                lessonType.setText(R.string.schedule_edit_lesson_type_laboratory);
                break;
            case Consulting:
                lessonType.setText(R.string.schedule_edit_lesson_type_consulting);
                break;
            case Exam:
                lessonType.setText(R.string.schedule_edit_lesson_type_exam);
                break;
            case Credit:
                lessonType.setText(R.string.schedule_edit_lesson_type_credit);
                break;
            case Control:
                lessonType.setText(R.string.schedule_edit_lesson_type_control);
                break;
            // A plain lesson clears the label instead of leaving text from an earlier record.
            case Lesson:
                lessonType.setText("");
                break;
        }
    }

    @Override
    public void onPopupResult(ScheduleEditDialog popup, ScheduleEditDialog.Result result) {

        // Save and Delete both trigger the same callback. Cancel and any other result fall through
        // without notifying the listener.
        switch (result) {
             case Save:
                 mListener.onLessonChanged();
                 break;

             case Delete:
                 mListener.onLessonChanged();
                 break;          
        } 
    }

    public interface Listener {
        void onLessonChanged();
    }

}
