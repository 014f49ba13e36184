/*
 * Lists every holiday from the schedule manager as a HolidayItemView, reusing recycled rows and
 * rebinding the holiday on each call.
 */
package ua.pelriRa.diary.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.core.Holiday;
import ua.pelriRa.diary.ui.HolidayItemView;

public class HolidayItemsAdapter extends ArrayAdapter<Holiday> {

	private DiaryActivity mActivity;

	public HolidayItemsAdapter(DiaryActivity activity) {
		super(activity, 0);
		mActivity = activity;
		setNotifyOnChange(false);

		for (Holiday holiday : activity.getScheduleManager().getHolidays()) {
			add(holiday);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolidayItemView holiday;
	    // A recycled HolidayItemView is reused; any other view is replaced.
	    if(convertView instanceof HolidayItemView) {
	        holiday = (HolidayItemView) convertView;
	    } else {
	        holiday = HolidayItemView.create(mActivity);
	    }
	    holiday.setHoliday(getItem(position));
		return holiday;
	}
}
