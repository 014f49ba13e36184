/*
 * Shows the study periods held by the activity's schedule manager as list rows. The list is read
 * once, at construction, and each row is bound through a StudyPeriodItemView.
 */
package ua.pelriRa.diary.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.ui.StudyPeriodItemView;

public class StudyPeriodItemsAdapter extends ArrayAdapter<StudyPeriod>
{
	private DiaryActivity mActivity;

	public StudyPeriodItemsAdapter(DiaryActivity activity)
	{
		super(activity, 0);
		mActivity = activity;
		// Notification stays off while items are added one by one, so listeners get a single
		// notifyDataSetChanged after the loop.
		setNotifyOnChange(false);

		List<StudyPeriod> studyPeriods = activity.getScheduleManager().getStudyPeriods();

		for (StudyPeriod studyPeriod : studyPeriods)
		{
			add(studyPeriod);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		StudyPeriodItemView itemView = null;
		// A null convertView, or one of another view type, gets a fresh item view; a matching one
		// is reused and only rebound.
		if (!(convertView instanceof StudyPeriodItemView))
		{
			itemView = StudyPeriodItemView.create(mActivity);
		}
		else
		{
			itemView = (StudyPeriodItemView) convertView;
		}
		itemView.setStudyPeriod(getItem(position));

		return itemView;
	}
}
