/*
 * Read-only lesson row. create inflates it and init stores the activity and date. setRecord then
 * fills the time, "name type" text, location and mark, and setLessonEnd switches the time cell's
 * background. init must come before setRecord, because the mark step clones mDate.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.utils.Utils;

public class ScheduleLessonView extends LinearLayout
{
    private DiaryActivity mActivity;
    private Calendar mDate;

    public ScheduleLessonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ScheduleLessonView create(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (ScheduleLessonView)inflater.inflate(R.layout.schedule_lesson, null);
    }

    public void init(DiaryActivity activity, Calendar date)
    {
        mActivity = activity;
        mDate = date;
    }

    public void setRecord(ScheduleRecord scheduleRecord) {
        ((TextView)findViewById(R.id.schedule_lesson_time))
            .setText(scheduleRecord.getLessonStart().toString());
        
        // Stays empty for a plain lesson, so the name then ends in a trailing space: discipline
        // "Math" with type Lesson shows "Math ".
        String lessonType = "";

        switch (scheduleRecord.getType())
        {
            case Lection:
                lessonType = getResources().getString(R.string.schedule_edit_lesson_type_lection);
                break;
            case Seminar:
                lessonType = getResources().getString(R.string.schedule_edit_lesson_type_seminar);
                break;
            case Practice:
                lessonType = getResources().getString(R.string.schedule_edit_lesson_type_practice);
                break;
            case Laboratory:
                lessonType = getResources().getString(R.string.schedule_edit_lesson_type_laboratory);
                break;
            case Consulting:
                lessonType = getResources().getString(R.string.schedule_edit_lesson_type_consulting);
                break;
            case Exam:
                lessonType = getResources().getString(R.string.schedule_edit_lesson_type_exam);
                break;
            case Credit:
                lessonType = getResources().getString(R.string.schedule_edit_lesson_type_credit);
                break;
            case Control:
                lessonType = getResources().getString(R.string.schedule_edit_lesson_type_control);
                break;
            case Lesson:
                lessonType = "";
                break;
        }

        ((TextView)findViewById(R.id.schedule_lesson_name))
            .setText(scheduleRecord.getDiscipline().getName() + " " + lessonType);

        ((TextView)findViewById(R.id.schedule_lesson_location))
            .setText(scheduleRecord.getLocation());

        // A clone is passed so the mark helper can't change the stored mDate.
        Calendar date = (Calendar)mDate.clone();
        Utils.setMarkTextForRecord(scheduleRecord,
            date, (TextView)findViewById(R.id.schedule_lesson_mark),  mActivity);
    }

    /**
     * When true, the stroke drawable becomes the time cell's background. When false, the cell is
     * white and its minimum height is set to the drawable's intrinsic height, so it stays at least
     * as tall as the stroked version. The drawable is loaded on every call, in both cases.
     */
    public void setLessonEnd(boolean lessonIsEnd) {
         View timeView = findViewById(R.id.schedule_lesson_time);

         Drawable background = getResources().getDrawable(R.drawable.stroke);

         if (lessonIsEnd)
         {
             timeView.setBackgroundDrawable(background);
         }
        else  {
             timeView.setBackgroundColor(Color.WHITE);
             timeView.setMinimumHeight(background.getIntrinsicHeight());       
         }
    }
}
