/*
 * One day cell of the week strip, with a weekday label, a day-of-month label and a row of
 * notification icons drawn below them, one per counted task. The constructor adds the icon height
 * to the bottom padding so the icons have room under the labels. setDate, setPastDate and the
 * visibility setters use the labels found in onFinishInflate, so they need the view to be inflated
 * through create first.
 */
package ua.pelriRa.diary.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;

public class CalendarPickerDay extends LinearLayout
{
	private static final int dividerWidth = 2;

	private Calendar		mDate;
	private TextView		mDayOfMonth;
	private TextView		mDayOfWeek;
	private Drawable		mImage;
	private int				mTaskCount = 0;

	public CalendarPickerDay(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		mImage = getResources().getDrawable(R.drawable.task_notify);
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + mImage.getIntrinsicHeight());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if(mTaskCount >= 1)
		{
			canvas.save();
			canvas.translate(0, getHeight() - mImage.getIntrinsicHeight());

			// Width of n icons plus n-1 gaps; three 8-pixel icons give 3*8 + 2*2 = 28.
			int imageAreaWidth = (mImage.getIntrinsicWidth() * mTaskCount) + (dividerWidth * (mTaskCount - 1));
			// Left offset that centres that icon area in the cell.
			int x = (getWidth() / 2) - (imageAreaWidth / 2);
			canvas.translate(x, 0);

			mImage.setBounds(0, 0, mImage.getIntrinsicWidth(), mImage.getIntrinsicHeight());
			for (int i = 0; i < mTaskCount; ++i)
			{
				mImage.draw(canvas);
				// Steps one icon width plus the gap for the next icon.
				canvas.translate(mImage.getIntrinsicWidth() + dividerWidth, 0);
			}
			canvas.restore();
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		mDayOfWeek = (TextView) this.findViewById(R.id.calendar_picker_day_of_week);
		mDayOfMonth = (TextView) this.findViewById(R.id.calendar_picker_day_of_month);
	}

	public void setTasks(int taskCount)
	{
		// Clamps the count at HIGH_PRIORITY_LIMIT so no more icons than that are drawn; zero or
		// negative counts draw nothing.
		mTaskCount = (taskCount >= Defines.HIGH_PRIORITY_LIMIT) ? Defines.HIGH_PRIORITY_LIMIT : taskCount;
		invalidate();
	}

	public static CalendarPickerDay create(Context context)
	{
	    LayoutInflater inflater = LayoutInflater.from(context);
	    CalendarPickerDay day = (CalendarPickerDay) inflater.inflate(R.layout.calendar_picker_day, null);
		return day;
	}
	
	public Calendar getDate()
	{
		return mDate;
	}

	public void setDate(Calendar date)
	{
		mDate = date;
	
		mDayOfWeek.setText(Day.get(mDate).toShortString(getResources()));
		mDayOfMonth.setText(Integer.toString(mDate.get(Calendar.DAY_OF_MONTH)));
	}
	
	public void setPastDate(boolean isPast)
	{
		mDayOfWeek.setTextColor(isPast ? getResources().getColor(R.color.past_date) : getResources().getColor(R.color.not_past_date));
		mDayOfMonth.setTextColor(isPast ? getResources().getColor(R.color.past_date) : getResources().getColor(R.color.not_past_date));
	}
	
	public void setDayOfWeekVisibility(boolean isVisible)
	{
		mDayOfWeek.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setDayOfMonthVisibility(boolean isVisible)
	{
		mDayOfMonth.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
}
