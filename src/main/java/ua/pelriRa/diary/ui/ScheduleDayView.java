/*
 * One day's card in the schedule. It shows a header with the weekday, the date and any holiday
 * title, a list of lesson views, and a row of markers that onDraw paints for unfinished
 * high-priority homework. initialize must be called first; update(schedule, date) stores its
 * inputs and rebuilds, and update() rebuilds from the stored ones.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Utils;

public class ScheduleDayView extends LinearLayout
{
	/**
	 * Gap in pixels between two task markers.
	 */
	private static final int dividerWidth = 2;
	private View.OnClickListener mListener;
	private Schedule mSchedule;
	private Calendar mScheduleDate;
	private boolean isHoliday = false;
	private DiaryActivity mActivity;
	private View mEdit;
	private Drawable mImage;
	private int mTaskCount;

	public ScheduleDayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public static ScheduleDayView create(Context context)
	{
		return (ScheduleDayView)LayoutInflater.from(context).inflate(R.layout.schedule_day, null);
	}
	
	public void initialize(DiaryActivity activity, View.OnClickListener listener)
	{
		mActivity = activity;
		mListener = listener;
		mImage = getResources().getDrawable(R.drawable.task_notify);
		mEdit = findViewById(R.id.edit_schedule_day);
		mEdit.setOnClickListener(mListener);
	}
	
	public void update(Schedule schedule, Calendar date)
	{
		mSchedule = schedule;
		mScheduleDate = date;
		update();
	}
	
	
	public void update()
	{
		String holidayInfo = Utils.getHolidayTitleForDay(mActivity, mScheduleDate);
		String day = Day.get(mScheduleDate).toLongString(getResources());
		// MONTH is zero-based, hence the +1; for 5 March the text is "/ 5.03 /".
		String date = String.format("/ %d.%02d /", mScheduleDate.get(Calendar.DAY_OF_MONTH), mScheduleDate.get(Calendar.MONTH)+1);
		
		((TextView)findViewById(R.id.schedule_day_name)).setText(day);
		((TextView)findViewById(R.id.schedule_day_date)).setText(date + " " + holidayInfo);
		
		ViewGroup holder = (ViewGroup)findViewById(R.id.schedule_day_holder);
		// Cleared on each rebuild so repeated updates do not stack lesson views.
		holder.removeAllViews();
		// Any non-empty holiday title marks the day as a holiday, lessons are not loaded and no
		// task markers are shown.
		if(holidayInfo.length() > 0)
		{
			isHoliday = true;
			mTaskCount = 0;
			return;
		}
		isHoliday = false;
		
		List<ScheduleRecord> records = mSchedule.getRecords(mScheduleDate);
		// Lessons appear in ScheduleRecord's natural order.
		Collections.sort(records);
		for(ScheduleRecord record : records)
		{
			ScheduleLessonView recordView = ScheduleLessonView.create(mActivity);
			recordView.init(mActivity, mScheduleDate);
			recordView.setRecord(record);
			holder.addView(recordView);
		}
		
		caclImportantTasks();
	}
	
	
	/**
	 * Counts homework for the date that is High priority and not Done, stopping at
	 * HIGH_PRIORITY_LIMIT so the marker row never grows beyond it; with a limit of 3, a fourth
	 * such task is not counted.
	 */
	private void caclImportantTasks()
	{
		mTaskCount = 0;
		List<Homework> homeworks = mActivity.getScheduleManager().getHomeworks(mScheduleDate);
		for(Homework hw : homeworks)
		{
			if(hw.getPriority() == HomeworkInfo.Priority.High && hw.getState() != HomeworkInfo.State.Done )
				mTaskCount++;
			
			if(mTaskCount >= Defines.HIGH_PRIORITY_LIMIT)
				break;
		}

	}

	public Calendar getScheduleDate()
	{
		return mScheduleDate;
	}
	
	/**
	 * 
	 * @return int[2], int[0] = width, and int[1] = height of title
	 */
	public int[] getTitleSize()
	{
		// Both values are 0 until the views have been laid out.
		int[] size = new int[2];
		View day = findViewById(R.id.schedule_day_name);
		View date = findViewById(R.id.schedule_day_date);
		
		size[0] = day.getWidth() + date.getWidth();
		size[1] = day.getHeight() + date.getHeight();
		return size;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Holidays and days without such tasks draw no markers.
		if(mTaskCount < 1)
			return;
		
		canvas.save();
		int height  = mImage.getIntrinsicHeight();
		// Drops the marker row by one marker height plus half the height of the weekday text.
		canvas.translate(0, height + ((TextView)findViewById(R.id.schedule_day_name)).getHeight()/2);
		// The row is right-aligned: with 3 markers 20 px wide, 3*20 + 2*2 = 64, so it starts at
		// getWidth() - 64.
		int widthToEnd = mTaskCount * mImage.getIntrinsicWidth() + (mTaskCount-1) * dividerWidth;
		int left = getWidth() - widthToEnd;
		
		canvas.translate(left, 0);
		// Bounds stay at the origin; the canvas translation below moves each copy into place.
		mImage.setBounds(0, 0, mImage.getIntrinsicWidth(), mImage.getIntrinsicHeight());
		
		for(int i=0; i<mTaskCount; i++)
		{
			mImage.draw(canvas);
			canvas.translate(mImage.getIntrinsicWidth() + dividerWidth, 0);
		}
		canvas.restore();
	}
	
	
	/**
	 * Reflects the most recent update; false before the first one.
	 */
	public boolean holiday()
	{
		return isHoliday;
	}
	
}
