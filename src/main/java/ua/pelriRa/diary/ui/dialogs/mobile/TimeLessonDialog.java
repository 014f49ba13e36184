/*
 * A dialog for picking a lesson's start and end times on two 24-hour pickers. The caller may
 * preset the pickers with setTimers. Set passes the four picker values to the OnSetTimersListener;
 * Cancel, or Back while cancelable, calls its cancel method instead. In each case the dialog
 * closes after the callback.
 */
package ua.pelriRa.diary.ui.dialogs.mobile;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TimePicker;

import ua.pelriRa.diary.R;

public class TimeLessonDialog extends Dialog implements View.OnClickListener {

	/**
	 * Holds the last flag passed to setCancelable, for onBackPressed; it is true until set.
	 */
	private boolean mCancelable = true;
	private TimePicker mStartTimePicker;
	private TimePicker mEndTimePicker;
	private OnSetTimersListener mOnSetTimersListener;

	/**
	 * Both callbacks get this dialog, which is dismissed once a button's callback returns.
	 */
	public interface OnSetTimersListener {
		public void timersSettings(Dialog dialog, int hourStart, int minuteStart, int hourEnd, int minuteEnd);
		public void cancel(Dialog dialog);
	}

	public TimeLessonDialog(Context context, OnSetTimersListener l) {
		super(context);
		this.mOnSetTimersListener = l;
		init(context);
	}

	public void setOnSetTimersListener(OnSetTimersListener l) {
		this.mOnSetTimersListener = l;
	}

	private void init(Context context) {
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content =  inflater.inflate(R.layout.dialog_set_lesson_time_mobile, null);

		mStartTimePicker = (TimePicker) content.findViewById(R.id.start_timepicker);
		mStartTimePicker.setIs24HourView(true);
		mEndTimePicker = (TimePicker) content.findViewById(R.id.end_timepicker);
		mEndTimePicker.setIs24HourView(true);

		content.findViewById(R.id.cancel).setOnClickListener(this);
		content.findViewById(R.id.set).setOnClickListener(this);

		this.setContentView(content);
	}

	/**
	 * A value outside 0-23 hours or 0-59 minutes resets all four to zero, not just the bad one:
	 * (8, 30, 25, 0) shows 00:00 to 00:00. Start and end are not checked for order.
	 */
	public void setTimers(int hourStart, int minuteStart, int hourEnd, int minuteEnd) {

		if ((hourStart < 0 || hourStart > 23) || (minuteStart < 0 || minuteStart > 59)
				|| (hourEnd < 0 || hourEnd > 23) || (minuteEnd < 0 || minuteEnd > 59)) {
			hourStart = hourEnd = minuteStart = minuteEnd = 0;
		}
		setTimersInternal(hourStart, minuteStart, hourEnd, minuteEnd);
	}

	private void setTimersInternal(int hourStart, int minuteStart, int hourEnd, int minuteEnd) {

		mStartTimePicker.setCurrentHour(hourStart);
		mStartTimePicker.setCurrentMinute(minuteStart);

		mEndTimePicker.setCurrentHour(hourEnd);
		mEndTimePicker.setCurrentMinute(minuteEnd);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel:
			cancelTimersDialog();
			dismiss();
			break;
		case R.id.set:
			setTimersForListener();
			dismiss();
			break;
		}
	}

	/**
	 * With no listener, Set just closes the dialog.
	 */
	private void setTimersForListener() {
		if (mOnSetTimersListener != null)
			mOnSetTimersListener.timersSettings(this
					, mStartTimePicker.getCurrentHour(), mStartTimePicker.getCurrentMinute()
					, mEndTimePicker.getCurrentHour(), mEndTimePicker.getCurrentMinute());
	}

	private void cancelTimersDialog() {
		if (mOnSetTimersListener != null)
			mOnSetTimersListener.cancel(this);
	}

	@Override
	public void setCancelable(boolean flag) {
		// Recorded so onBackPressed knows whether Back will cancel.
		mCancelable = flag;
		super.setCancelable(flag);
	}

	@Override
	public void onBackPressed() {
		// Back calls the listener's cancel only while the dialog is cancelable. Touching outside
		// cancels without passing through here, so the listener's cancel is not called in that
		// case.
		if (mCancelable) {
			cancelTimersDialog();
		}
		super.onBackPressed();
	}
}
