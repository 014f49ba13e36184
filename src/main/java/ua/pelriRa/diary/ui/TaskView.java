/*
 * Hosts the task screen: a day list with a calendar picker and a week list, switched by the today,
 * tomorrow and week buttons, with mScheduleDate as the date every part shows. initialize must run
 * first; it wires the children and ends by clicking Today, which sets the date and calls update().
 * update() makes sure a schedule exists for the date, then refreshes the titles, the picker, both
 * lists and the button highlight. Horizontal flicks and nextWeek/prevWeek press the picker's or
 * the week list's previous and next buttons, depending on which list is visible.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.ui.controls.CalendarPicker;
import ua.pelriRa.diary.ui.layouts.FlingLayout;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Utils;

public class TaskView extends FlingLayout {

	private View mTaskDayView;
	private TaskWeekView mTaskWeekView;
	private CalendarPicker mCalendarPicker;
	private CalendarHomeworksView mDayHomeworksView;

	private View mTaskTodayButton;
	private View mTaskTomorrowButton;
	private View mTaskWeekButton;
	private View mLastSelectedView;
	private DiaryActivity mActivity;
	private Schedule mSchedule;
	private View mLastVisibleView;
	/**
	 * Date shared by the titles and both lists; set by the picker listener, the day buttons and
	 * update(Calendar).
	 */
	private Calendar mScheduleDate = Calendar.getInstance(Locale.ENGLISH);

	public TaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLastSelectedView = null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// синхронизация размеров кнопок от размеров фона
		NinePatchDrawable background = (NinePatchDrawable) getResources().getDrawable(R.drawable.select_setting);
		// The background's own width is the floor: with a background of 120 and buttons of 100,
		// 140 and 90 pixels, all three become 140.
		int w = background.getIntrinsicWidth();
		// ищем самую широкую кнопку, чтобы все были как она
		w = Math.max(w, mTaskTodayButton.getWidth());
		w = Math.max(w, mTaskTomorrowButton.getWidth());
		w = Math.max(w, mTaskWeekButton.getWidth());

		// Setting layout params here requests another layout pass, so they are set only while a
		// button's width is not yet w; once all widths match, no further pass is requested.
		if (mTaskTodayButton.getLayoutParams().width != w || mTaskTomorrowButton.getLayoutParams().width != w
				|| mTaskWeekButton.getLayoutParams().width != w) {
			mTaskTodayButton.setLayoutParams(new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
			mTaskTomorrowButton.setLayoutParams(new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
			mTaskWeekButton.setLayoutParams(new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		redrawDialog();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the list heights from the parent's current height, then refreshes texts and
		// lists.
		redrawDialog();
		update();
	}

	public void initialize(DiaryActivity activity) {
		mActivity = activity;
		mTaskDayView = findViewById(R.id.task_day);
		mTaskWeekView = (TaskWeekView) findViewById(R.id.task_week);
		mTaskWeekView.initialize(mActivity, this);

		mCalendarPicker = (CalendarPicker) findViewById(R.id.task_calendar_picker);
		mCalendarPicker.initialize(mActivity);
		// Set before the listener is attached, so this call does not reach update().
		mCalendarPicker.setCurrentDate(Calendar.getInstance(Locale.ENGLISH));
		mCalendarPicker.setOnDateChangeListener(new CalendarPicker.OnDateChangedListener() {
			public void OnDateChanged(CalendarPicker view) {
				mScheduleDate = mCalendarPicker.getCurrentDate();
				update();
			}

		});

		mDayHomeworksView = (CalendarHomeworksView) findViewById(R.id.task_day_homeworks);
		mDayHomeworksView.initialize(mActivity);
		mDayHomeworksView.setCalendarPicker(mCalendarPicker);
		mDayHomeworksView.setTaskViewMode();

		mTaskTodayButton = findViewById(R.id.task_today_btn);
		mTaskTomorrowButton = findViewById(R.id.task_tomorrow_btn);
		mTaskWeekButton = findViewById(R.id.task_week_btn);
		mTaskTodayButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switchToView(mTaskDayView);
				mCalendarPicker.setCurrentDate(Calendar.getInstance(Locale.ENGLISH));
				update(mCalendarPicker.getCurrentDate());
				selectView(mTaskTodayButton);
			}
		});
		mTaskTomorrowButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switchToView(mTaskDayView);
				Calendar tommorowCalendar = Calendar.getInstance(Locale.ENGLISH);
				// Tomorrow is now plus one day in milliseconds, time of day included.
				tommorowCalendar.setTimeInMillis(tommorowCalendar.getTimeInMillis() + Defines.MS_IN_DAY);
				mCalendarPicker.setCurrentDate(tommorowCalendar);
				update(mCalendarPicker.getCurrentDate());
				selectView(mTaskTomorrowButton);
			}
		});
		mTaskWeekButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switchToView(mTaskWeekView);
				update();
				selectView(mTaskWeekButton);
			}
		});

		// The simulated click sets the starting state: day list, today's date, and the Today
		// button highlighted.
		mTaskTodayButton.performClick();
	}

	private void switchToView(View view) {
		if (mLastVisibleView != view) {
			if (view == mTaskDayView) {
				mTaskDayView.setVisibility(View.VISIBLE);
				mTaskWeekView.setVisibility(View.GONE);
			}
			if (view == mTaskWeekView) {
				mTaskDayView.setVisibility(View.GONE);
				mTaskWeekView.setVisibility(View.VISIBLE);
			}
			mLastVisibleView = view;
			// The group-by menu items show only in week mode.
			mActivity.updateOptionsMenu();
		}
	}

	/**
	 * Moves the highlight from the previous view. Passing the view already selected, null
	 * included, does nothing.
	 */
	private void selectView(View view) {
		if (mLastSelectedView != view) {
			if (mLastSelectedView != null) {
				mLastSelectedView.setSelected(false);
			}
			mLastSelectedView = view;
			mLastSelectedView.setSelected(true);
		}
	}

	public void update(Calendar calendar) {
		mScheduleDate = calendar;
		update();
	}

	/**
	 * The schedule is fetched first so one exists for the date before the children redraw.
	 * periodButtonsUpdate runs last and recomputes the highlight from visibility and date.
	 */
	public void update() {
		mSchedule = getScheduleOrCreate();
		((TextView) findViewById(R.id.task_title)).setText(getScheduleTitle());
		((TextView) findViewById(R.id.task_period_title)).setText(getPeriodTitle());

		mCalendarPicker.update();
		mDayHomeworksView.update(mScheduleDate);
		mTaskWeekView.update(mScheduleDate);
		periodButtonsUpdate();
	}

	public boolean isWeekMode() {
		// Reads the week button's highlight, whereas menuSortShow reads the week list's
		// visibility.
		return mTaskWeekButton.isSelected();
	}

	public Calendar getCurrentDate() {
		return mScheduleDate;
	}

	private void periodButtonsUpdate() {
		if (mLastSelectedView != null) {
			mLastSelectedView.setSelected(false);
			mLastSelectedView = null;
		}
		// After the reset, the fallback calls pass mLastSelectedView, which is null or the button
		// just chosen, so they change nothing. Calendar.equals needs the same instant and
		// settings, so only a date at today's or tomorrow's midnight highlights a button; a date
		// carrying a time of day selects neither.
		if (mTaskWeekView.getVisibility() == View.VISIBLE) {
			selectView(mTaskWeekButton);
		} else {
			Calendar today = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
			selectView(mScheduleDate.equals(today) ? mTaskTodayButton : mLastSelectedView); // Today
			today.add(Calendar.DAY_OF_YEAR, 1);
			selectView(mScheduleDate.equals(today) ? mTaskTomorrowButton : mLastSelectedView); // Tomorrow
		}
	}

	/**
	 * A date with no schedule gets a one-week schedule starting on it with no end, stored through
	 * update().
	 */
	private Schedule getScheduleOrCreate() {
		mSchedule = mActivity.getScheduleManager().getSchedule(mScheduleDate);
		if (mSchedule == null) {
			ScheduleInfo info = new ScheduleInfo();
			info.type = ScheduleInfo.Type.OneWeek;
			info.classYear = 0;
			info.weeksPerCycle = 1;
			info.start = mScheduleDate;
			info.end = null;
			mSchedule = Schedule.create(mActivity.getScheduleManager(), info);
			mSchedule.update();
		}
		return mSchedule;
	}

	private String getScheduleTitle() {
		String title;
		// Day mode prints the day and a two-digit month, adding 1 to the zero-based Calendar
		// month: day 5 of month index 2 gives "/ 5.03 /".
		if (mLastVisibleView == mTaskDayView) {
			title = String.format("/ %d.%02d /", mScheduleDate.get(Calendar.DAY_OF_MONTH),
					mScheduleDate.get(Calendar.MONTH) + 1);
		} else {
			Calendar start = Utils.moveToFirstDayOfWeek(mScheduleDate, Day.Monday);
			Calendar end = Calendar.getInstance(Locale.ENGLISH);
			// End is six days after start, the week's Monday; a Monday on the 3rd gives the 9th.
			end.setTimeInMillis(start.getTimeInMillis());
			end.add(Calendar.DAY_OF_YEAR, Defines.DAYS_IN_WEEK - 1);
			title = String.format("/ %d.%02d - %d.%02d /", start.get(Calendar.DAY_OF_MONTH),
					start.get(Calendar.MONTH) + 1,
					end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.MONTH) + 1);
		}
		return title;
	}

	private String getPeriodTitle() {
		String title;
		// Week mode asks Utils for the week-number text; day mode names the weekday of the
		// picker's date, not of mScheduleDate.
		if (mLastVisibleView == mTaskWeekView) {
			title = Utils.getWeekNumber(mActivity.getScheduleManager(), mActivity, mScheduleDate);
		} else {
			Day day = Day.get(mCalendarPicker.getCurrentDate());
			title = day.toLongString(mActivity.getResources());
		}
		return title;
	}

	@Override
	public void handleLeftRightFlick() {
		// The visible list decides whose previous button is pressed, so a flick steps a day in day
		// mode and a week in week mode.
		if (mTaskDayView.getVisibility() == View.VISIBLE) {
			findViewById(R.id.calendar_picker_prev).performClick();
		} else {
			findViewById(R.id.task_week_prev).performClick();
		}
	}

	@Override
	public void handleRightLeftFlick() {
		if (mTaskDayView.getVisibility() == View.VISIBLE) {
			findViewById(R.id.calendar_picker_next).performClick();
		} else {
			findViewById(R.id.task_week_next).performClick();
		}
	}
	
	public void menuGroupByDiscipline(){
		mTaskWeekView.showExpandableByDiscipline();
	}
	
	public void menuGroupByDate(){
		mTaskWeekView.showExpandableByDate();
	}
	
	public void menuGroupNormal() {
		mTaskWeekView.showNormal();
	}
	
	public boolean menuSortShow() {
		return (mTaskWeekView.getVisibility() == View.VISIBLE);
	}

	public void hideTaskInDone() {
		mDayHomeworksView.hideHomeworkInDone();
		mTaskWeekView.hideHomeworkInDone();
	}

	public void showTaskInDone() {
		mDayHomeworksView.showHomeworksInDone();
		mTaskWeekView.showHomeworksInDone();
	}

	public boolean isHideTaskInDone() {
		return mDayHomeworksView.isHideHomeworksInDone();
	}
	
	private void redrawDialog() {
		View parent = (View)getParent();
		int mHeightMax = parent.getHeight();
		// Each list gets the parent's height as its limit; the null checks skip lists that
		// initialize has not yet set.
		if (mDayHomeworksView != null) {
			mDayHomeworksView.redrawDialog(mHeightMax);
		}
		if (mTaskWeekView != null) {
			mTaskWeekView.redrawDialog(mHeightMax);
		}
	}
	
	/**
	 * Delegates to the flick handler, so in day mode it steps the picker by a day rather than a
	 * week.
	 */
	public void nextWeek() {
		handleRightLeftFlick();
	}

	public void prevWeek() {
		handleLeftRightFlick();
	}
}
