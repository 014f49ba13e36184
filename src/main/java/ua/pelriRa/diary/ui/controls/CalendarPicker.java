/*
 * Week-strip date picker that shows seven CalendarPickerDay children for the week containing the
 * current date. It draws a highlight behind the selected day and gives each day its count of
 * pending high-priority homework. onFinishInflate creates the day views through setFirstDayOfWeek
 * before setCurrentDate fills them, because setCurrentDate expects all seven children to exist.
 * Taps on a day and on the prev and next arrows all go through setCurrentDate, which relabels the
 * days, moves the selection and notifies the listener. Until initialize supplies the schedule
 * manager, update shows zero on every day.
 */
package ua.pelriRa.diary.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Utils;

public class CalendarPicker extends LinearLayout
{
	public	static interface OnDateChangedListener
	{
		public void OnDateChanged(CalendarPicker view);
	}

	private OnDateChangedListener		mListener;
	private Day							mFirstDayOfWeek = Day.Monday;
	private Calendar					mCurrentDate = Calendar.getInstance(Locale.ENGLISH);
	private Drawable					mSelectImage;
	private ScheduleManager				mScheduleManager;
	/**
	 * Child index of the selected day in the days strip, -1 until setCurrentDate first matches a
	 * day; at -1 onDraw draws no highlight.
	 */
	private int							mCurrentIndex = -1;
	private boolean						mMonthDayVisibility = true;
	private boolean						mWeekDayVisibility = true;
	
	public CalendarPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// A LinearLayout skips onDraw by default; clearing the flag lets the selection image be
		// drawn.
		setWillNotDraw(false);
		mSelectImage = getResources().getDrawable(R.drawable.day_select);
	}

	public void initialize(DiaryActivity activity)
	{
		mScheduleManager	= activity.getScheduleManager();
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		setFirstDayOfWeek(Day.Monday);
		// Fills the new day views with the week of the field's initial value, which is the
		// construction-time date.
		setCurrentDate(mCurrentDate);

		this.findViewById(R.id.calendar_picker_prev).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				moveToPrevWeek();
			}
		});

		this.findViewById(R.id.calendar_picker_next).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				moveToNextWeek();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (mCurrentIndex != -1)
		{
			ViewGroup days = (ViewGroup) this.findViewById(R.id.calendar_picker_days);
			View currentDay = days.getChildAt(mCurrentIndex);

			// Child bounds are relative to the days strip, so the strip's offset is added to get
			// the centre in this view's space; a child spanning 40..80 in a strip at left 10 gives
			// selectX 70.
			int selectX = (currentDay.getLeft() + currentDay.getRight()) / 2 + days.getLeft();
			int selectY = (currentDay.getTop() + currentDay.getBottom()) / 2 + days.getTop();

			canvas.save();
			// Shifting back half the intrinsic size centres the image on that point.
			canvas.translate(selectX - (mSelectImage.getIntrinsicWidth() / 2), selectY - (mSelectImage.getIntrinsicHeight() / 2));
			mSelectImage.setBounds(0, 0, mSelectImage.getIntrinsicWidth(), mSelectImage.getIntrinsicHeight());
			mSelectImage.draw(canvas);
			canvas.restore();
		}
	}

	public void setOnDateChangeListener(OnDateChangedListener listener)
	{
		mListener = listener;
	}
	
	public void setFirstDayOfWeek(Day day)
	{
		mFirstDayOfWeek = day;

		ViewGroup week = (ViewGroup) this.findViewById(R.id.calendar_picker_days);
		// The new day views have no date until setCurrentDate assigns one, so it has to run before
		// update or before a day tap reads them.
		week.removeAllViews();

		for (int i = 0; i < Defines.DAYS_IN_WEEK; ++i)
		{
			CalendarPickerDay day1 = CalendarPickerDay.create(getContext());
			day1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CalendarPickerDay day = (CalendarPickerDay) v;
					// The tapped view's own date becomes the current date, so the highlight moves
					// to it and the listener fires.
					setCurrentDate(day.getDate());
				}
			});
			week.addView(day1);
		}
	}
	
	public Day getFirstDayOfWeek()
	{
		return mFirstDayOfWeek;
	}
	
	public Calendar getCurrentDate()
	{
		return mCurrentDate;
	}

	/**
	 * For each shown day, counts homework that is high priority, not done and due on a working
	 * day. The count goes to the day view, which caps it.
	 */
	public void update()
	{
		ViewGroup week = (ViewGroup) this.findViewById(R.id.calendar_picker_days);
		for (int i = 0; i < Defines.DAYS_IN_WEEK; ++i)
		{
			CalendarPickerDay day = (CalendarPickerDay) week.getChildAt(i);
			int count = 0;

			if (mScheduleManager != null)
			{
				List<Homework> hw = mScheduleManager.getHomeworks(day.getDate());

				for (Homework tempHw : hw)
				{
					if ((tempHw.getPriority() == HomeworkInfo.Priority.High) && (tempHw.getState() != HomeworkInfo.State.Done))
					{
						if (Utils.isWorkingDay(getContext(), tempHw.getDate()))
						{
							++count;
						}
					}
				}
			}

			day.setTasks(count);
		}
	}
	
	public void setCurrentDate(Calendar date)
	{
		// Stores the caller's Calendar itself, so moveToPrevWeek and moveToNextWeek later change
		// that same object.
		mCurrentDate = date;

		Calendar begin	= getWeekStart(date);
		Calendar end	= getWeekEnd(date);

		// Today with the time cleared; a day whose start falls before this is shown in the
		// past-date colour.
		Calendar nowDate = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));

		((TextView) this.findViewById(R.id.calendar_picker_title)).setText(Utils.getRangeOfDates(getResources(), begin, end));

		ViewGroup week = (ViewGroup) this.findViewById(R.id.calendar_picker_days);

		for (int i = 0; i < Defines.DAYS_IN_WEEK; ++i)
		{
			CalendarPickerDay day = (CalendarPickerDay) week.getChildAt(i);
			day.setDayOfMonthVisibility(mMonthDayVisibility);
			day.setDayOfWeekVisibility(mWeekDayVisibility);
			// Each day gets its own clone because begin keeps advancing inside this loop.
			day.setDate((Calendar) begin.clone());
			// The comparison is by calendar day, so the time held in mCurrentDate does not matter;
			// the matching child becomes the highlighted index.
			if (Utils.isSameCalendarDay(begin, mCurrentDate))
			{
				mCurrentIndex = i;
			}
			day.setPastDate(nowDate.after(begin));
			begin.add(Calendar.DAY_OF_YEAR, 1);
		}

		if (mListener != null)
		{
			mListener.OnDateChanged(this);
		}
		// Redraws so onDraw moves the highlight to the new index.
		invalidate();
	}
	
	private Calendar getWeekStart(Calendar date)
	{
		// Works on a clone so the argument is not moved to the week start.
		Calendar beginDay = (Calendar) date.clone();
		return Utils.moveToFirstDayOfWeek(beginDay, mFirstDayOfWeek);
	}
	
	private Calendar getWeekEnd(Calendar date)
	{
		Calendar endDay = getWeekStart(date);
		endDay.add(Calendar.DAY_OF_YEAR, Defines.DAYS_IN_WEEK-1);
		return endDay;
	}
	
	public void moveToPrevWeek()
	{
		// Moving by exactly seven days keeps the same weekday selected in the new week.
		mCurrentDate.add(Calendar.DAY_OF_YEAR, -Defines.DAYS_IN_WEEK);
		setCurrentDate(mCurrentDate);
	}

	public void moveToNextWeek()
	{
		mCurrentDate.add(Calendar.DAY_OF_YEAR, Defines.DAYS_IN_WEEK);
		setCurrentDate(mCurrentDate);
	}
	
	/**
	 * Like the week-day flag below, this only takes effect at the next setCurrentDate, which
	 * applies both flags to each day view.
	 */
	public void setMonthDayVisibility(boolean visibility)
	{
		mMonthDayVisibility = visibility;
	}
	
	public void setWeekDayVisibility(boolean visibility)
	{
		mWeekDayVisibility = visibility;
	}
}
