/*
 * Shows a modal editor for one task: either an existing one, or a new one built in the constructor
 * for the date shown by the current calendar view, with id -1 meaning unsaved. onCreate fills the
 * form through update() and wires the buttons. The date and time pickers first copy the typed text
 * and priority into the task with saveState, then change the task and call update() to redraw the
 * form from it. Every exit, cancel() included, goes through handleResult, which validates and
 * saves, deletes or refreshes the task, notifies the listener, sends a content-change broadcast
 * and dismisses the dialog.
 */
package ua.pelriRa.diary.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Task;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.ui.controls.SingleDialog;
import ua.pelriRa.diary.utils.Month;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

public class TaskEditDialog extends SingleDialog {

	public enum Result {
		Save, Delete, Cancel
	}

	public interface Listener {
		void onTaskEditDialogResult(TaskEditDialog taskEditDialog, Result result);
	}

	private Listener mListener;
	private DiaryActivity mActivity;
	private Task mTask;
	/**
	 * Caller-owned value kept only for getTag/setTag; the dialog itself never reads it.
	 */
	private Object mTag;
	/**
	 * Date shown by the calendar view at construction; a new task starts on it, and the end-date
	 * picker opens on it while the task has no end.
	 */
	private Calendar mDate;

	public TaskEditDialog(DiaryActivity activity, Listener listener, Task task) {
		super(activity);
		mListener = listener;
		mActivity = activity;
		mTask = task;
		// следует из календаря берем текущую дату
		mDate = ((CalendarView) mActivity.getMainView().getCurrentView()).getCurrentDate();

		// A null task means adding. Id -1 marks it unsaved, which later picks the add title and
		// hides Delete. The clone keeps clearCalendarTime from changing mDate, and the start keeps
		// only the date part.
		if (mTask == null) {
			TaskInfo info = new TaskInfo();
			info.id = -1;
			info.start = Utils.clearCalendarTime((Calendar) mDate.clone());
			info.end = null;
			info.time = null;
			info.info = "";
			info.priority = TaskInfo.Priority.Normal;
			info.state = TaskInfo.State.InProgress;
			mTask = Task.create(activity.getScheduleManager(), info);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_edit_dialog);

		int dialogTitleId;
		if (mTask.getObject().id != -1) {
			dialogTitleId = R.string.task_edit_dialog_title_edit;
		} else {
			dialogTitleId = R.string.task_edit_dialog_title_add;
		}
		((TextView) findViewById(R.id.task_edit_dialog_title)).setText(mActivity.getString(dialogTitleId));

		update();

		findViewById(R.id.task_edit_dialog_set_date_start).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onDateClick(mTask.getStart(), true);
			}
		});
		findViewById(R.id.task_edit_dialog_set_date_end).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no end date yet, the picker opens on mDate instead of reading a null
				// calendar.
				Calendar calendar = mTask.getEnd();
				if (calendar == null) {
					calendar = mDate;
				}
				onDateClick(calendar, false);
			}
		});
		findViewById(R.id.task_edit_dialog_set_hour).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Time time = mTask.getTime();
				if (time == null) {
					// No time set yet, so the picker opens at the current hour and minute, in
					// 24-hour mode as passed below.
					Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
					time = new Time(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
				}
				onTimeClick(time);
			}
		});
		findViewById(R.id.task_edit_dialog_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleResult(Result.Save);
			}
		});
		findViewById(R.id.task_edit_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleResult(Result.Cancel);
			}
		});
		findViewById(R.id.task_edit_dialog_delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleResult(Result.Delete);
			}
		});
	}

	@Override
	public void cancel() {
		handleResult(Result.Cancel);
		super.cancel();
	}

	/**
	 * Rewrites every form field from mTask, so text typed into the EditText is lost unless
	 * saveState ran first. Dates print as day, month name, year. End and time show the
	 * not-necessarily text when null, the checkbox is checked only for High priority, and Delete
	 * stays hidden while the id is -1.
	 */
	private void update() {
		Calendar date = mTask.getStart();
		String taskDate = String.format("%d %s, %d", date.get(Calendar.DAY_OF_MONTH), Month.get(date).toString(
				mActivity.getResources()), date.get(Calendar.YEAR));
		String start_date = mActivity.getString(R.string.task_edit_dialog_date_start);
		((TextView) findViewById(R.id.task_edit_dialog_date_start)).setText(start_date + " : " + taskDate);

		date = mTask.getEnd();
		String end_date = mActivity.getString(R.string.task_edit_dialog_date_end);
		String not_necessarily = mActivity.getString(R.string.task_edit_dialog_non_necessarily);
		String task_end_date;
		if (date == null) {
			task_end_date = not_necessarily;
		} else {
			task_end_date = String.format("%d %s, %d", date.get(Calendar.DAY_OF_MONTH), Month.get(date).toString(
					mActivity.getResources()), date.get(Calendar.YEAR));
		}
		TextView dateView = ((TextView) findViewById(R.id.task_edit_dialog_date_end));
		dateView.setText(end_date + " " + task_end_date);

		String time = mActivity.getString(R.string.task_edit_dialog_time);
		TextView timeView = ((TextView) findViewById(R.id.task_edit_dialog_hour));
		time += mTask.getTime() == null ? " " + not_necessarily : " : " + mTask.getTime().toString();
		timeView.setText(time);

		((CheckBox) findViewById(R.id.task_edit_dialog_priority)).setChecked((mTask.getPriority() == TaskInfo.Priority.High));

		((EditText) findViewById(R.id.task_edit_dialog_info)).setText(mTask.getInfo());
		findViewById(R.id.task_edit_dialog_delete).setVisibility((mTask.getObject().id == -1 ? View.GONE : View.VISIBLE));

		// Sends the same content-change broadcast as handleResult, here on every redraw of the
		// form.
		getContext().sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
	}

	/**
	 * saveState runs before the picker opens because the picker's callback calls update(), which
	 * would otherwise overwrite the typed text and the priority checkbox with the task's old
	 * values.
	 */
	private void onDateClick(Calendar date, final boolean isStart) {
		saveState();
		DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's month is zero-based like Calendar.MONTH, so it is set directly;
				// hour and minute stay those of the moment of picking.
				Calendar date = Calendar.getInstance(Locale.ENGLISH);
				date.set(Calendar.YEAR, year);
				date.set(Calendar.MONTH, month);
				date.set(Calendar.DAY_OF_MONTH, day);
				if (isStart) {
					mTask.setStart(date);
				} else {
					mTask.setEnd(date);
				}
				update();
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setTitle(mActivity.getString(R.string.task_edit_dialog_date));
		datePickerDialog.show();
		mActivity.getMainView().addDialogToDismissSet(datePickerDialog);
	}

	private void onTimeClick(Time time) {
		saveState();
		TimePickerDialog timePickerDialog = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hour, int minute) {
				mTask.setTime(new Time(hour, minute));
				update();
			}
		}, time.getHour(), time.getMinute(), true);
		timePickerDialog.setTitle(mActivity.getString(R.string.task_edit_dialog_time));
		timePickerDialog.show();
		mActivity.getMainView().addDialogToDismissSet(timePickerDialog);
	}

	private boolean checkDescription() {
		// Strips all whitespace, so "  \n " becomes empty: it is rejected with an error message
		// and the field is cleared. Text with any visible character passes.
		String text = mTask.getInfo().replaceAll("\\s*\\n*", "");
		if (TextUtils.isEmpty(text)) {
			mActivity.showQuickMessage(R.string.task_edit_dialog_error);
			((EditText) findViewById(R.id.task_edit_dialog_info)).setText(text);
			return false;
		}
		return true;
	}

	/**
	 * Copies the trimmed text and the checkbox state into mTask. Priority becomes High when
	 * checked and Normal otherwise, so any other priority value is replaced.
	 */
	private void saveState() {
		String editText = ((EditText) findViewById(R.id.task_edit_dialog_info)).getText().toString().trim();
		mTask.setInfo(editText);
		mTask.setPriority(((CheckBox) findViewById(R.id.task_edit_dialog_priority)).isChecked() ? TaskInfo.Priority.High
				: TaskInfo.Priority.Normal);
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	/**
	 * Save runs its checks in order and returns early on the first failure, leaving the dialog
	 * open: empty description, start after end, start before today, then start today with a time
	 * earlier than now. Example: start today at 09:00 with now 10:30 fails the last check, while a
	 * task with no time passes it.
	 */
	private void handleResult(Result result) {
		switch (result) {
		case Save:
			saveState();
			if (!checkDescription()) {
				return;
			}
			Calendar calendarEnd = mTask.getEnd();
			if (calendarEnd != null) {
				// compareTo uses the full instant, so the same day with a later time of day on the
				// start still counts as after the end.
				if (mTask.getStart().compareTo(calendarEnd) > 0) {
					mActivity.showQuickMessage(R.string.task_edit_dialog_error_date);
					return;
				}
			}
			Calendar calendarStart = mTask.getStart();
			Calendar now = Calendar.getInstance(Locale.ENGLISH);
			Utils.clearCalendarTime(now);
			// now holds today's midnight here, so any start on an earlier day is rejected.
			if (now.getTimeInMillis() > calendarStart.getTimeInMillis()) {
				mActivity.showQuickMessage(R.string.task_edit_dialog_error_past);
				return;
			}

			// Equality holds only when the start is exactly today's midnight, as for a new task
			// whose start was cleared in the constructor.
			if (now.getTimeInMillis() == calendarStart.getTimeInMillis()) {
				now = Calendar.getInstance(Locale.ENGLISH);
				Time nowTime = new Time(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				if (mTask.getTime() != null && mTask.getTime().getTime() < nowTime.getTime()) {
					mActivity.showQuickMessage(R.string.task_edit_dialog_error_past);
					return;
				}
			}

			mTask.update();
			break;
		case Delete:
			mTask.delete();
			break;
		case Cancel:
			mTask.refresh();
			break;
		}

		// The listener is optional; the result is still applied and the dialog closed without it.
		if (mListener != null) {
			mListener.onTaskEditDialogResult(this, result);
		}
		getContext().sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
		// Dismissed first, then removed from the main view's dismiss set that the pickers are also
		// added to.
		dismiss();
		mActivity.getMainView().removeDialogFromDismissSet(this);
	}
}
