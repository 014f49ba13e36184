/*
 * Shows and edits the lessons of one schedule day. update(Schedule, Calendar) stores the schedule
 * and date, then rebuilds the list with one sorted ScheduleEditLessonView per record. The add
 * button checks two lesson limits and then opens a ScheduleEditDialog with no record, while a
 * click on a row opens the same dialog for that record; both paths rebuild the list when the
 * dialog reports back. The clear button offers two choices: delete the day's records for this date
 * only, or through the schedule-wide deleteFrom call. Either way it then drops homework for dates
 * left without that lesson, refreshes the list and broadcasts a widget intent. initialize and
 * update(Schedule, Calendar) must both run before any click, because mSchedule and mScheduleDate
 * start out null.
 */
package ua.pelriRa.diary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Utils;

public class ScheduleEditDayView extends LinearLayout
    implements ScheduleEditDialog.Listener
{
    private DiaryActivity mActivity;
    private Schedule mSchedule;
    private Calendar mScheduleDate;
    /**
     * Most recently opened edit dialog. It is kept so DialogDraw can resize it, and it is only
     * ever assigned here, never reset.
     */
    private ScheduleEditDialog mDialog;

    public ScheduleEditDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // post defers the resize until after this layout pass, so the parent's getHeight reflects
        // the new layout.
        post(new DialogDraw());        
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        post(new DialogDraw());        
    }

    public void initialize(DiaryActivity activity) {
        mActivity = activity;

       findViewById(R.id.schedule_edit_day_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The fixed cap Defines.MAX_LESSONS_COUNT is tested first, so its message wins
                    // when both limits apply. The user's preference is tested next: with a
                    // preference of 6 and 6 records already present, the second check stops with
                    // message_1.
                    if (mSchedule.getRecords(mScheduleDate).size() == Defines.MAX_LESSONS_COUNT) {
                        Dialog d = Utils.showMessageDialog(mActivity, mActivity.getMainView(),
                            R.string.schedule_edit_add_limit_error_title,
                            R.string.schedule_edit_add_limit_error_message_2);
                        mActivity.getMainView().addDialogToDismissSet(d);
                        return;
                    }

                    if (mSchedule.getRecords(mScheduleDate).size()
                        >= new Preferences(mActivity).getMaximumLessons())
                    {
                        Dialog d = Utils.showMessageDialog(mActivity, mActivity.getMainView(),
                            R.string.schedule_edit_add_limit_error_title,
                            R.string.schedule_edit_add_limit_error_message_1);
                        mActivity.getMainView().addDialogToDismissSet(d);
                        return;
                    }

                    // A null record makes the dialog add a new lesson. This view is its listener,
                    // so onPopupResult rebuilds the list unless the result is Cancel.
                    mDialog = new ScheduleEditDialog(mActivity,
                        mSchedule, mScheduleDate, null, ScheduleEditDayView.this);
                    mDialog.show();
                    ((MainTabletView)mActivity.getMainView()).addDialogToDismissSet(mDialog);
                }
           });

        findViewById(R.id.schedule_edit_day_clear).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   deleteDialog();
               }
           });
    }

    /**
     * The positive button deletes for this day only and the negative one deletes from the whole
     * schedule. Because the dialog is cancelable, back dismisses it without deleting anything.
     */
    private void deleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.schedule_edit_dialog_attention);
        builder.setMessage(R.string.schedule_edit_day_dialog_delete_message);

        builder.setPositiveButton(R.string.schedule_edit_day_dialog_delete_from_day,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    deleteDay(false);
                }
            });

        builder.setNegativeButton(R.string.schedule_edit_day_dialog_delete_from_schedule,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    deleteDay(true);
                }
            });

        builder.setCancelable(true);

        Dialog d = builder.create();
        d.show();
        mActivity.getMainView().addDialogToDismissSet(d);
    }

    private void deleteDay(boolean allSchedule) {

        // The body runs once per record, so a day with N records causes N list rebuilds and N
        // broadcasts through sendMessage.
        for (ScheduleRecord scheduleRecord : mSchedule.getRecords(mScheduleDate))
        {
            Discipline discipline = scheduleRecord.getDiscipline();
            // The discipline and dayWeekNumber are read before the record is deleted, so the
            // homework check uses this record's values.
            int dayWeekNumber = scheduleRecord.getObject().dayWeekNumber;

            if (!allSchedule) {
                scheduleRecord.deleteFromDate(mSchedule, mScheduleDate);
                removeHomeworksIfNotLesson(mScheduleDate, dayWeekNumber, discipline);
            }
            else {
                // Удаление всего расписания
                scheduleRecord.deleteFrom(mScheduleDate);
                removeHomeworksIfNotLesson(dayWeekNumber, discipline);
            }

            sendMessage();
        }
    }

    /**
     * Removes the discipline's homework on the given date only when the database finds no
     * remaining record matching this schedule id, dayWeekNumber, discipline id and date. When a
     * record still matches, for example another lesson of the same discipline, the homework stays.
     */
    private void removeHomeworksIfNotLesson(Calendar date, int dayWeekNumber, Discipline discipline) {

        Database db = mActivity.getDatabase();
        
        if (!db.isScheduleRecord(mSchedule.getObject().id, dayWeekNumber,
                discipline.getObject().id, date))
        {
            db.removeHomeworks(date, discipline);
        }
    }

    /**
     * Walks from mScheduleDate to an end date in steps of one cycle and checks homework at each
     * step. The end is the schedule's end, or else the discipline's last homework date; when both
     * are null nothing is removed. With 2 weeks per cycle the period is 14 days, so an end 30 days
     * ahead checks day 0, day 14 and day 28.
     */
    private void removeHomeworksIfNotLesson(int dayWeekNumber, Discipline discipline) {
        Calendar to;
        
        if (mSchedule.getEnd() != null) {
            to = mSchedule.getEnd();
        }
        else
        {   // Получаем последнее задание для дисциплины
            to = mActivity.getDatabase().getLastHomeworkDate(discipline);
        }

        if (to != null) {
            Calendar start = Calendar.getInstance(Locale.ENGLISH);
            // The date is copied by millis so that advancing start never moves mScheduleDate,
            // which the list views also use.
            start.setTimeInMillis(mScheduleDate.getTimeInMillis());
            int period = Defines.DAYS_IN_WEEK * mSchedule.getWeeksPerCycle();

            // The bound is inclusive: a step landing exactly on the end date is still checked.
            while(start.before(to) || start.equals(to)) {
                removeHomeworksIfNotLesson(start, dayWeekNumber, discipline);
                start.add(Calendar.DAY_OF_YEAR, period);
            }
        }
    }

    private void sendMessage() {
// Refresh the list and notify the app widget
            update();

            // Plain broadcast with no extras; receivers only learn that the content changed.
            Intent intent = new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT");
            getContext().sendBroadcast(intent);
    }

    public void update(Schedule schedule, Calendar date) {
        mSchedule = schedule;
        mScheduleDate = date;

        update();
    }

    /**
     * Clears the list first so rebuilt rows aren't appended to old ones. It then refreshes the
     * schedule and re-reads the date's records, sorted by ScheduleRecord's natural order.
     */
    public void update() {
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.schedule_edit_day_list);
        viewGroup.removeAllViews();

        ((TextView)findViewById(R.id.schedule_edit_day_name))
            .setText(Day.get(mScheduleDate).toLongString(getResources()));

        mSchedule.refresh();
        List<ScheduleRecord> records = mSchedule.getRecords(mScheduleDate);
        Collections.sort(records);

        for (final ScheduleRecord scheduleRecord : records) {
            final ScheduleEditLessonView view = ScheduleEditLessonView.create(mActivity);
            view.initialize(mActivity, mSchedule, mScheduleDate, scheduleRecord, new ScheduleEditLessonView.Listener() {
                @Override
                public void onLessonChanged() {
                    update();
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This row's dialog gets its own listener, which rebuilds the list on
                        // every result, Cancel included.
                        mDialog = new ScheduleEditDialog(mActivity,
                            mSchedule, mScheduleDate, scheduleRecord,
                            new ScheduleEditDialog.Listener() {
                                @Override
                                public void onPopupResult(ScheduleEditDialog popup,
                                    ScheduleEditDialog.Result result) {
                                    update();
                                }
                            });
                        mDialog.show();
                        mActivity.getMainView().addDialogToDismissSet(mDialog);
                    }
                });

            viewGroup.addView(view);
        }
    }

    @Override
    public void onPopupResult(ScheduleEditDialog popup, ScheduleEditDialog.Result result) {
  
        // Cancel leaves the data unchanged, so the list isn't rebuilt.
        if (result != ScheduleEditDialog.Result.Cancel) { 
            update();
        }
    }

    /**
     * Passes the parent view's current height to the open dialog. It does nothing until a dialog
     * has been opened at least once.
     */
    class DialogDraw implements Runnable {
        @Override
        public void run() {
            if (mDialog != null)
                mDialog.changeVisiblePart(((View) getParent()).getHeight());
        }
    }
}
