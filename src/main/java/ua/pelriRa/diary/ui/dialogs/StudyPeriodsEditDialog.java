/*
 * Lets the user add or edit one study period: its label and its start and end dates. When no
 * period is passed, the constructor creates an unsaved one with the default label and today's date
 * at both ends. onCreate picks the phone or tablet layout, shows Delete only for stored periods,
 * and wires the buttons to handleResult and setDate. Edits go to the held StudyPeriod as they
 * happen. handleResult validates, persists through update or delete, notifies the listener,
 * broadcasts and dismisses. cancel goes through the same path with the Cancel result.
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
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.core.types.PeriodInfo;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.ui.controls.SingleDialog;
import ua.pelriRa.diary.ui.view.CorneredTextView;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Utils;

public class StudyPeriodsEditDialog extends SingleDialog{

	/**
	 * Optional; handleResult checks it for null before reporting.
	 */
	private Listener mListener;
	private StudyPeriod mPeriod;
	private Database mDatabase;
	private Context mContext;
	/**
	 * Shows validation messages; handleResult calls it without a null check, so Save needs a
	 * non-null shower.
	 */
	private StandartSystemDialogs.IShowToast mShower;
	/**
	 * Caller-owned value that the dialog only stores and returns.
	 */
	private Object mTag;
	
	/**
	 * Interface for receive result
	 */
	public interface Listener
	{
		/**
		 * Method called when the dialog finishes with a result
		 * @param dialog - the dialog
		 * @param result - chosen result
		 */
		public void onPeriodEditDialogResult(Dialog dialog, Result result);
	}
	
	/**
	 * Save and Delete change the stored period through handleResult; Cancel only notifies and
	 * closes.
	 */
	public enum Result
	{
		Save, Delete, Cancel
	}

	public StudyPeriodsEditDialog(Context context, ScheduleManager schedule,
				Database database, Listener listener, StudyPeriod period, StandartSystemDialogs.IShowToast shower)
	{
		super(context);
		
		mContext = context;
		mListener = listener;
		mDatabase = database;
		mShower = shower;
		mPeriod = period;
		// A null period means adding a new one; both dates are today with the time cleared, so the
		// default range is a single day.
		if (mPeriod == null)
		{
			PeriodInfo info = new PeriodInfo();
			info.info = mContext.getResources().getString(R.string.study_periods);
			info.start = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
			info.end = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
			mPeriod = StudyPeriod.create(schedule, info);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (DeviceTypeView.getDeviceTypeView() == DeviceTypeView.TABLET)
			setContentView(R.layout.study_period_edit_dialog);
		else
			setContentView(R.layout.study_period_edit_dialog_mobile);
		
        final TextView delete = (TextView) findViewById(R.id.study_period_edit_dialog_delete);
        final TextView title = (TextView) findViewById(R.id.study_period_edit_dialog_title);
		// An id of -1 marks a period that is not yet stored: Delete is hidden, Cancel is shown
		// instead, and the title reads as adding. On phones the buttons sit inside wrapper views,
		// so the wrappers are toggled too.
		if (mPeriod.getObject().id == -1) 
		{
			delete.setVisibility(View.GONE);
			if (DeviceTypeView.getDeviceTypeView() == DeviceTypeView.MOBILE)
			{
				findViewById(R.id.wrapper_button_delete).setVisibility(View.GONE);
				findViewById(R.id.wrapper_button_cancel).setVisibility(View.VISIBLE);
			}
			else
			{  
				findViewById(R.id.study_period_edit_dialog_cancel).setVisibility(View.VISIBLE);
			}
			title.setText(mContext.getString(R.string.study_period_edit_dialog_add_title));
		}
		else
		{
			delete.setVisibility(View.VISIBLE);
			if (DeviceTypeView.getDeviceTypeView() == DeviceTypeView.MOBILE)
			{
				findViewById(R.id.wrapper_button_delete).setVisibility(View.VISIBLE);
				findViewById(R.id.wrapper_button_cancel).setVisibility(View.GONE);
			}
			else
				findViewById(R.id.study_period_edit_dialog_cancel).setVisibility(View.GONE);
			title.setText(mContext.getString(R.string.study_period_edit_dialog_edit_title));
		}
		
		findViewById(R.id.study_period_edit_dialog_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleResult(Result.Save);
			}
		});
		
		findViewById(R.id.study_period_edit_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleResult(Result.Cancel);
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleResult(Result.Delete);
			}
		});
		
		findViewById(R.id.study_period_edit_dialog_set_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setDate(true);
			}
		});
		
		findViewById(R.id.study_period_edit_dialog_set_end).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setDate(false);
			}
		});
		
		// Fills the label and date texts from the period; on phones those date texts are the inner
		// views of CorneredTextView, which the block below then styles.
		update();
		if (DeviceTypeView.getDeviceTypeView() == DeviceTypeView.MOBILE)
		{
			title.setTypeface(CustomTypeface.Instance(getContext()).getRobotoBold());
			delete.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
			((EditText)findViewById(R.id.study_period_edit_dialog_info)).setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
			 
			((TextView)findViewById(R.id.study_period_edit_dialog_save)).setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());  
			
			final TextView study_period_start = ((CorneredTextView)findViewById(R.id.study_period_edit_dialog_set_start)).getTextView(); 
			study_period_start.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
			// 22 dp of left padding, converted to pixels for the current screen density.
			study_period_start.setPadding((int)Utils.convertDpToPixel(22, getContext()), 0, 0, 0);
			study_period_start.setTextColor(getContext().getResources().getColor(R.color.converted_text_color));
			study_period_start.setGravity(Gravity.LEFT);
			study_period_start.setSingleLine(true);
			
			final TextView study_period_end = ((CorneredTextView)findViewById(R.id.study_period_edit_dialog_set_end)).getTextView();
			study_period_end.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
			study_period_end.setPadding((int)Utils.convertDpToPixel(22, getContext()), 0, 0, 0);
			study_period_end.setTextColor(getContext().getResources().getColor(R.color.converted_text_color));
			study_period_end.setGravity(Gravity.LEFT);
			study_period_end.setSingleLine(true);
		}
	}

	/**
	 * Back or a tap outside reports Cancel through handleResult, which also broadcasts and
	 * dismisses, then calls refresh on the period before the base cancel runs.
	 */
	@Override
	public void cancel()
	{
		handleResult(Result.Cancel);
		mPeriod.refresh();
		super.cancel();
	}

	/**
	 * Get period
	 * @return StudyPeriod
	 */
	public StudyPeriod getPeriod()
	{
		return mPeriod;
	}
	
	/**
	 * Get tag
	 */
	public Object getTag()
	{
		return mTag;
	}
	/**
	 * Set tag 
	 * @param tag
	 */
	public void setTag(Object tag)
	{
		mTag = tag;
	}

	/**
	 * Rewrites the label field and both date texts from mPeriod; it runs on create and after each
	 * date pick. Tablets use plain TextViews, while phones use the inner views of
	 * CorneredTextView. The focus listener hides the keyboard when the field loses focus.
	 */
	private void update()
	{
		EditText text = (EditText)findViewById(R.id.study_period_edit_dialog_info);
		text.setText(mPeriod.getInfo());
		text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focus) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!focus)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
		
		Calendar start = mPeriod.getStart();
		TextView study_period_start;
		if (DeviceTypeView.getDeviceTypeView() == DeviceTypeView.TABLET)
			study_period_start = (TextView) findViewById(R.id.study_period_edit_dialog_start);
		else
			study_period_start = ((CorneredTextView)findViewById(R.id.study_period_edit_dialog_set_start)).getTextView();
		// Same day.month.year format with a 1-based month: 1 September 2014 shows as "01.09.2014".
		String mStart_date = String.format("%02d.%02d.%02d", start.get(Calendar.DATE), start.get(Calendar.MONTH) + 1, start.get(Calendar.YEAR));
		String mStart_text = mContext.getString(R.string.study_period_edit_dialog_start);
		study_period_start.setText(mStart_text + " : " + mStart_date);
		
		Calendar end = mPeriod.getEnd();
		TextView study_period_end;
		if (DeviceTypeView.getDeviceTypeView() == DeviceTypeView.TABLET)
			study_period_end = (TextView) findViewById(R.id.study_period_edit_dialog_end);
		else
			study_period_end = ((CorneredTextView)findViewById(R.id.study_period_edit_dialog_set_end)).getTextView();
		String mEnd_date = String.format("%02d.%02d.%02d", end.get(Calendar.DATE), end.get(Calendar.MONTH) + 1, end.get(Calendar.YEAR));
		String mEnd_text = mContext.getString(R.string.study_period_edit_dialog_end);
		study_period_end.setText(mEnd_text + " : " + mEnd_date);
	}
	
	/**
	 * The typed label is saved first because update, which runs after a pick, reloads the field
	 * from the period and would otherwise drop unsaved text.
	 */
	private void setDate(final boolean start)
	{
		saveInfo();
		Calendar date;
		if (start)
			date = mPeriod.getStart();
		else
			date = mPeriod.getEnd();
		// Clears the time on the calendar returned by the period before its fields seed the
		// picker.
		Utils.clearCalendarTime(date);
		DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's month is 0-based like Calendar.MONTH, so it is set directly;
				// clearing the time makes stored dates compare by day only.
				Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DATE, dayOfMonth);
				if (start)
					mPeriod.setStart(Utils.clearCalendarTime(calendar));
				else
					mPeriod.setEnd(Utils.clearCalendarTime(calendar));
				update();
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
		dialog.setTitle(mContext.getString(R.string.study_period_edit_dialog_date));
		dialog.show();
		
	}
	/**
	 * Save or delete period if need;
	 * Call callback; 
	 * Dismiss dialog 
	 */
	private void handleResult(Result result)
	{
		// Save runs four checks and returns early on the first failure, leaving the dialog open:
		// empty label, end before start, any holiday in the range, or another stored period in it.
		if (result == Result.Save)
		{
			String info = ((EditText)findViewById(R.id.study_period_edit_dialog_info)).getText().toString();
			// The raw label is stored on the period even when a later check rejects it.
			mPeriod.setInfo(info);
			// Whitespace is stripped only for the emptiness test: "  \n " becomes "" and is
			// rejected.
			info = info.replaceAll("\\s*\\n*", "");
			if (TextUtils.isEmpty(info))
			{
				mShower.showText(R.string.study_period_edit_dialog_error);
				return;
			}

			// Calendar.compareTo gives -1 when the end is earlier; equal dates pass, so a one-day
			// period is allowed.
			if (mPeriod.getEnd().compareTo(mPeriod.getStart()) == -1)
			{
				mShower.showText(R.string.study_period_edit_dialog_error_date);
				return;
			}
			
			if (mDatabase.getHolidays(mPeriod.getStart(), mPeriod.getEnd()).size() > 0)
			{
				mShower.showText(R.string.holiday_edit_dialog_error_already);
				return;
			}
			
			// The period being edited is removed from the overlapping results by id, so re-saving
			// it is not a clash; any match that remains rejects the save. The loop breaks right
			// after the removal.
			ArrayList<PeriodInfo> periods = mDatabase.getStudyPeriods(mPeriod.getStart(), mPeriod.getEnd());
			for (PeriodInfo period : periods)
				if (period.id == mPeriod.getObject().id)
				{
					periods.remove(period);
					break;
				}
			if (periods.size() >= 1)
			{
				mShower.showText(R.string.study_period_edit_dialog_error_already);
				return;
			}
		}
		
		// Reached for Delete and Cancel, or for Save once every check has passed.
		switch (result)
		{
		case Save:
			mPeriod.update();
			break;
		case Delete:
			mPeriod.delete();
			break;
		default:
			break;
		}
		if (mListener != null)
			mListener.onPeriodEditDialogResult(this, result);
		// Every result that passes validation, including Cancel, sends this broadcast and then
		// dismisses.
		getContext().sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
		dismiss();
	}
	
	/**
	 * Copies the typed label into the period without any validation.
	 */
	private void saveInfo()
	{
		String info = ((EditText)findViewById(R.id.study_period_edit_dialog_info)).getText().toString();
		mPeriod.setInfo(info);
	}
}
