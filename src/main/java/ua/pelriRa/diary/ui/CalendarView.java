/*
 * Hosts a calendar picker and three child views (day, tasks, homeworks) for the picked date, and
 * moves the picker by a week on horizontal flings handled by the FlingLayout base. initialize
 * wires the children together. update then reads the picker's date and pushes it to each child and
 * to the two title lines. On layout and configuration changes the parent's height goes to the task
 * and homework views so they can resize their edit dialogs.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.ui.controls.CalendarPicker;
import ua.pelriRa.diary.ui.layouts.FlingLayout;
import ua.pelriRa.diary.utils.Utils;

public class CalendarView extends FlingLayout implements View.OnClickListener {
    private CalendarDayView     mCalendarDayView;
    private CalendarTasksView   mCalendarTasksView;
    private CalendarHomeworksView mCalendarHomeworksView;
    private DiaryActivity       mActivity;
    private CalendarPicker      mCalendarPicker;
    private Calendar            mDate;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This can run before initialize, which is why redrawDialog null-checks the children.
     */
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);
        redrawDialog();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig){
        // Resizes open dialogs to the parent's size after a configuration change.
        redrawDialog();
    }

    public void initialize(DiaryActivity activity) {
        mActivity = activity;

        mCalendarPicker = (CalendarPicker)findViewById(R.id.calendar_picker);
        mCalendarPicker.initialize(mActivity);
        // The picker is set up first because update, at the end, reads the date from it; the
        // ENGLISH locale keeps the starting calendar's locale-dependent week fields independent of
        // the device default.
        mCalendarPicker.setCurrentDate(Calendar.getInstance(Locale.ENGLISH));
        // Any date change in the picker runs a full update of all three children and both titles.
        mCalendarPicker.setOnDateChangeListener(new CalendarPicker.OnDateChangedListener() {
            @Override public void OnDateChanged(CalendarPicker picker) {
                update();
            }
        });

        mCalendarDayView = (CalendarDayView)findViewById(R.id.calendar_day);
        mCalendarDayView.initialize(mActivity, this);
        // Tapping the day view opens a new-homework dialog; on any result only the homework list
        // is refreshed.
        mCalendarDayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeworkEditDialog dialog = new HomeworkEditDialog(mActivity, new HomeworkEditDialog.Listener() {
                    @Override
                    public void onTaskEditDialogResult(HomeworkEditDialog dialog, HomeworkEditDialog.Result result) {
                        mCalendarHomeworksView.update();
                    }
                }, null, mActivity.getPhotoManager());
                dialog.show();
                mActivity.getMainView().addDialogToDismissSet(dialog);
            }
        });

        mCalendarTasksView = (CalendarTasksView)findViewById(R.id.calendar_tasks);
        mCalendarTasksView.initialize(mActivity);

        mCalendarHomeworksView = (CalendarHomeworksView)findViewById(R.id.calendar_homeworks);
        mCalendarHomeworksView.initialize(mActivity);
        // With the picker set, each homework refresh also updates the picker.
        mCalendarHomeworksView.setCalendarPicker(mCalendarPicker);

        // Every child is initialized before this first update, which calls update(Calendar) on
        // each.
        update();
    }

    public void update(Calendar date) {
        // Sets the picker's date and then rebuilds from the picker, so mDate always equals the
        // picker's current value.
        mCalendarPicker.setCurrentDate(date);
        update();
    }

    public void update() {
        mDate = mCalendarPicker.getCurrentDate();
        mCalendarDayView.update(mDate);
        mCalendarTasksView.update(mDate);
        mCalendarHomeworksView.update(mDate);

        TextView textView = (TextView)findViewById(R.id.calendar_title);
        textView.setText(Utils.getDetailTitle(mActivity, mDate));

        TextView subtitleView = (TextView)findViewById(R.id.calendar_title_main);
        // The subtitle is computed from the schedule manager as well as the date.
        subtitleView.setText(Utils.getWeekNumber(mActivity.getScheduleManager(), mActivity, mDate));
    }

    /**
     * A left-to-right fling goes back one week, and a right-to-left fling goes forward one week.
     */
    protected void handleLeftRightFlick() {
        mCalendarPicker.moveToPrevWeek();
    }

    protected void handleRightLeftFlick() {
        mCalendarPicker.moveToNextWeek();
    }

    public void hideHomeworksInDone() {
        mCalendarHomeworksView.hideHomeworkInDone();
    }

    public void showHomeworksInDone() {
        mCalendarHomeworksView.showHomeworksInDone();
    }

    public boolean isHideHomeworksInDone() {
        return mCalendarHomeworksView.isHideHomeworksInDone();
    }

    public Calendar getCurrentDate() {
        return mDate;
    }

    private void redrawDialog() {
        // The parent must be a View; its height is passed to both children's redrawDialog.
        int parentHeight = ((View)getParent()).getHeight();

        if (mCalendarTasksView != null)
            mCalendarTasksView.redrawDialog(parentHeight);
        if (mCalendarHomeworksView != null)
            mCalendarHomeworksView.redrawDialog(parentHeight);
    }

    /**
     * Opens the schedule day editor for the current date, using the schedule held by the tablet
     * view's schedule view; mDate is null until the first update.
     */
    @Override public void onClick(View v) {
        Schedule schedule = mActivity.getTabletView().getScheduleView().getSchedule();
        mActivity.getTabletView().switchToScheduleEditDayView(schedule, mDate);
    }
}
