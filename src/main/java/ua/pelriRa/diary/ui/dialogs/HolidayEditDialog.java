/*
 * An add-or-edit dialog for one holiday: a text label plus start and end dates. The constructor
 * wraps the given Holiday or creates a new one with the default holidays label, spanning today.
 * onCreate picks the tablet or mobile layout, and the holiday id decides between add mode and edit
 * mode. Edits go straight into the Holiday object, update redraws the fields from it, and
 * handleResult validates, writes or deletes, informs the Listener, broadcasts a widget refresh and
 * closes. Cancelling calls refresh on the Holiday to drop unsaved changes.
 */
package ua.pelriRa.diary.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.DeviceTypeView;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Holiday;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.types.HolidayInfo;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.ui.controls.SingleDialog;
import ua.pelriRa.diary.ui.view.CorneredTextView;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Utils;

/**
 * Holiday edit dialog.
 *
 */
public class HolidayEditDialog extends SingleDialog {

	public enum Result {
		Save,
		Delete,
		Cancel
	}

	public interface Listener {
		void onHolidayEditDialogResult(Dialog dialog, Result result);
	}

	private Context mContext;
	private Listener mListener;

	/**
	 * Live object edited in place by setDate and saveInfo. Only update or delete in handleResult
	 * persists it, and refresh reverts it.
	 */
	private Holiday mHoliday;
	private Database mDatabase;
	/**
	 * Opaque value kept for callers; the dialog itself never reads it.
	 */
	private Object mTag;
	/**
	 * Shows validation errors as toasts; a failed check leaves the dialog open.
	 */
	private StandartSystemDialogs.IShowToast mShower;

	public HolidayEditDialog(Context context, ScheduleManager scheduleManager, Database database, Listener listener, Holiday h, StandartSystemDialogs.IShowToast shower) {
		super(context);
		mContext = context;
		mListener = listener;
		mDatabase = database;
		mShower = shower;

		mHoliday = h;
		// A null holiday means add mode. The new one gets a default label and both dates set to
		// today, each passed through Utils.clearCalendarTime.
		if (mHoliday == null) {
			HolidayInfo info = new HolidayInfo();
			info.info = mContext.getResources().getString(R.string.dictionary_holidays);
			info.start = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
			info.end = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
			mHoliday = Holiday.create(scheduleManager, info);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (DeviceTypeView.getDeviceTypeView() == DeviceTypeView.TABLET) {
			setContentView(R.layout.holiday_edit_dialog);
		} else {
			setContentView(R.layout.holiday_edit_dialog_mobile);
		}
		
		TextView delete_button = (TextView) this.findViewById(R.id.holiday_edit_dialog_delete);
		TextView title = (TextView) this.findViewById(R.id.holiday_edit_dialog_title);
	    // Id -1 marks a holiday not yet saved: delete is hidden, cancel is shown and the add title
	    // is used. The mobile layout toggles the button wrappers, the tablet layout only the
	    // cancel button.
	    if (mHoliday.getObject().id == -1) {
	    	delete_button.setVisibility(View.GONE);
			if (DeviceTypeView.getDeviceTypeView() == DeviceTypeView.MOBILE) {
			    findViewById(R.id.wrapper_button_delete).setVisibility(View.GONE);
			    findViewById(R.id.wrapper_button_cancel).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.holiday_edit_dialog_cancel).setVisibility(View.VISIBLE);
			}
	    	title.setText(mContext.getString(R.string.holiday_edit_dialog_add_title));
	    } else {
			delete_button.setVisibility(View.VISIBLE);
			if (DeviceTypeView.getDeviceTypeView() == DeviceTypeView.MOBILE) {
			    findViewById(R.id.wrapper_button_delete).setVisibility(View.VISIBLE);
			    findViewById(R.id.wrapper_button_cancel).setVisibility(View.GONE);
			} else {
				findViewById(R.id.holiday_edit_dialog_cancel).setVisibility(View.GONE);
			}
	    	title.setText(mContext.getString(R.string.holiday_edit_dialog_edit_title));
	    }
		
		this.findViewById(R.id.holiday_edit_dialog_save).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				handleResult(Result.Save);
			}
		});
		
		this.findViewById(R.id.holiday_edit_dialog_cancel).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				handleResult(Result.Cancel);
				// Runs after handleResult, so the listener still sees the user's edits before they
				// are reverted.
				mHoliday.refresh(); //remove all changes if user click 'cancel'
			}
		});
		
		delete_button.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				handleResult(Result.Delete);
			}
		});
		
	    findViewById(R.id.holiday_edit_dialog_set_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setDate(true);
			}
		});
	    
		findViewById(R.id.holiday_edit_dialog_set_end).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setDate(false);
			}
		});
		
		// Fills the label and date fields first; the mobile styling below then restyles the date
		// text views that update has written.
		update();

		if (DeviceTypeView.getDeviceTypeView() == DeviceTypeView.MOBILE) {
			title.setTypeface(CustomTypeface.Instance(getContext()).getRobotoBold());
			delete_button.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
			((EditText) this.findViewById(R.id.holiday_edit_dialog_info)).setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
			((TextView) this.findViewById(R.id.holiday_edit_dialog_save)).setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
			((TextView) this.findViewById(R.id.holiday_edit_dialog_cancel)).setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());

			final TextView holidayStart = ((CorneredTextView)(findViewById(R.id.holiday_edit_dialog_set_start))).getTextView();
			holidayStart.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
			holidayStart.setPadding((int)Utils.convertDpToPixel(22, getContext()), 0, 0, 0);
			holidayStart.setTextColor(getContext().getResources().getColor(R.color.converted_text_color));
			holidayStart.setGravity(Gravity.LEFT);
			holidayStart.setSingleLine(true);

			final TextView holidayEnd = ((CorneredTextView)(findViewById(R.id.holiday_edit_dialog_set_end))).getTextView();
			holidayEnd.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
			holidayEnd.setPadding((int)Utils.convertDpToPixel(22, getContext()), 0, 0, 0);
			holidayEnd.setTextColor(getContext().getResources().getColor(R.color.converted_text_color));
			holidayEnd.setGravity(Gravity.LEFT);
			holidayEnd.setSingleLine(true);
		}

	}

	/**
	 * Back press and touch outside arrive here. They report Cancel and revert changes just like
	 * the cancel button.
	 */
	@Override
	public void cancel() {
		handleResult(Result.Cancel);
		mHoliday.refresh(); //remove all changes if user click 'cancel'
		super.cancel();
	}

	public Holiday getHoliday() {
		return mHoliday;
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag)
	{
		mTag = tag;
	}

	/**
	 * Redraws every field from mHoliday, including the label box. That is why setDate saves the
	 * typed label before a date change triggers this again.
	 */
	private void update() {
		final EditText edit = (EditText) findViewById(R.id.holiday_edit_dialog_info);
		edit.setText(mHoliday.getInfo());

		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (!hasFocus)
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});


		Calendar start = mHoliday.getStart();
		TextView textViewStart;
		if (DeviceTypeView.getDeviceTypeView() == DeviceTypeView.TABLET) {
			textViewStart = (TextView) findViewById(R.id.holiday_edit_dialog_start);
		} else {
			textViewStart = ((CorneredTextView) (findViewById(R.id.holiday_edit_dialog_set_start))).getTextView();
		}
		// For example, a start on day 5 of MONTH 0 shows 05.01. followed by the four-digit year;
		// %02d only pads values below two digits.
		String txtStart = String.format("%02d.%02d.%02d", start.get(Calendar.DAY_OF_MONTH), (start.get(Calendar.MONTH) + 1), start.get(Calendar.YEAR));
		String tmpstart = mContext.getString(R.string.holiday_edit_dialog_start);
		textViewStart.setText(tmpstart + " : " + txtStart);

		Calendar end = mHoliday.getEnd();
		TextView textViewEnd;
		if (DeviceTypeView.getDeviceTypeView() == DeviceTypeView.TABLET) {
			textViewEnd = (TextView) findViewById(R.id.holiday_edit_dialog_end);
		} else {
			textViewEnd = ((CorneredTextView) (findViewById(R.id.holiday_edit_dialog_set_end))).getTextView();
		}
		String txtEnd = String.format("%02d.%02d.%02d", end.get(Calendar.DAY_OF_MONTH), (end.get(Calendar.MONTH) + 1), end.get(Calendar.YEAR));
		String tmpend = mContext.getString(R.string.holiday_edit_dialog_end);
		textViewEnd.setText(tmpend + " : " + txtEnd);
	}

	private void setDate(final boolean start) {
		// Copies the typed label into the holiday now, because update runs after the date is set,
		// reloads the label box from the holiday, and would otherwise lose the typing.
		saveInfo();
		Calendar initial;
		if (start) {
			initial = mHoliday.getStart();
		} else {
			initial = mHoliday.getEnd();
		}
	    DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only year, month and day come from the picker; the result goes through
				// Utils.clearCalendarTime before being stored, like the constructor's defaults.
				Calendar c = Calendar.getInstance(Locale.ENGLISH);
				c.set(Calendar.YEAR, year);                         
				c.set(Calendar.MONTH, monthOfYear);                         
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);           
				if (start) {
					mHoliday.setStart(Utils.clearCalendarTime(c));
				} else {
					mHoliday.setEnd(Utils.clearCalendarTime(c));
				}
				update();
			}
	    }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));   
	    dialog.setTitle(mContext.getString(R.string.holiday_edit_dialog_date));
	    dialog.show();
	}

	/**
	 * Only Save is validated; Delete and Cancel go straight to the switch. The checks run in
	 * order: label not blank, end not before start, no study period in the range, no other holiday
	 * in the range. The first failure shows a toast and returns with the dialog still open.
	 */
	private void handleResult(Result result) {
		if (result == Result.Save) {
			String text = ((EditText) findViewById(R.id.holiday_edit_dialog_info)).getText().toString();
			// The label is stored before the checks, so after a rejected save the holiday keeps
			// the new text until it is refreshed.
			mHoliday.setInfo(text);

			// Removes all whitespace, only for the blank check: a label of spaces and line breaks
			// becomes empty and is rejected.
			text = text.replaceAll("\\s*\\n*", "");
			if (TextUtils.isEmpty(text)) {
				mShower.showText(R.string.holiday_edit_dialog_error);
				return;
			}

			if (mHoliday.getEnd().compareTo(mHoliday.getStart()) == -1) {
				mShower.showText(R.string.holiday_edit_dialog_error_date);
				return;
			}

			if (mDatabase.getStudyPeriods(mHoliday.getStart(), mHoliday.getEnd()).size() > 0) {
				mShower.showText(R.string.study_period_edit_dialog_error_already);
				return;
			}

			ArrayList<HolidayInfo> result_holidays = mDatabase.getHolidays(mHoliday.getStart(), mHoliday.getEnd());
			// When editing, the holiday overlaps itself, so its own row is removed first. The
			// break leaves the for-each loop right after the removal, before the changed list is
			// iterated again.
			for (HolidayInfo information : result_holidays) {
				if (information.id == mHoliday.getObject().id) {
					result_holidays.remove(information);
					break;
				}
			}
			if (result_holidays.size() >= 1) {
				mShower.showText(R.string.holiday_edit_dialog_error_already);
				return;
			}
		}

		switch (result) {
		case Save:
			mHoliday.update();
			// Saving a holiday also deletes any homeworks dated inside its range.
			mDatabase.removeHomeworks(mHoliday.getStart(), mHoliday.getEnd());
			break;
		case Delete:
			mHoliday.delete();
			break;
		default:
			break;
		}

		if (mListener != null) {
			mListener.onHolidayEditDialogResult(this, result);
		}

		// Sent for every result that reaches this point, Cancel included, so app widgets reload
		// their content.
		getContext().sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));

		dismiss();
	}

	private void saveInfo() {
		String text = ((EditText) findViewById(R.id.holiday_edit_dialog_info)).getText().toString();
		mHoliday.setInfo(text);
	}
}
