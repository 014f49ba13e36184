/*
 * TimePicker that always shows the 24-hour clock, switched on once in the inflation constructor.
 */
package ua.pelriRa.diary.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class TimePicker24 extends TimePicker
{
	public TimePicker24(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setIs24HourView(true);
	}
}
