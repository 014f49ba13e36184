/*
 * Fills the mark table with one row per discipline, showing the name, the average of the current
 * marks and a total mark. For each row, the marks come from the schedule manager either for the
 * whole span or for mPeriod. mPeriod starts as the study period that holds today and can be
 * replaced through setStudyPeriod. Row views are recycled through a Holder stored as the view's
 * tag.
 */
package ua.pelriRa.diary.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.DeviceTypeView;
import ua.pelriRa.diary.MainView;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Mark;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Utils;

public class MarkTableItemAdapter extends ArrayAdapter<Discipline> {

	private LayoutInflater mInflater;
	private Context mContext;

	private MainView mMainView;

	/**
	 * Scratch fields that getView overwrites on each call; they hold the marks of the row bound
	 * most recently.
	 */
	private List<Mark> mCurrent;
	private List<Mark> mTotal;

	private ScheduleManager mScheduleManager;

	private StudyPeriod mPeriod;
	
	/**
	 * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
	 */
	private class Holder {
		public TextView discipline;
		public TextView average;
		public TextView total;
		public int position;
	}

	public MarkTableItemAdapter(Context context, ScheduleManager scheduleManager, MainView mainView) {
		super(context, 0);
		mContext = context;
		mMainView = mainView;
		mScheduleManager = scheduleManager;
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The time is cleared so the period lookup uses today's date at midnight.
		Calendar today = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
		mPeriod = mScheduleManager.getStudyPeriod(today);
		setNotifyOnChange(false);
		for (Discipline discipline : scheduleManager.getDisciplines()) {
			add(discipline);
		}
		notifyDataSetChanged();
		// Rows are ordered by the discipline comparator.
		sort(Discipline.getDisciplineComparator());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only newly inflated rows get the mobile selector background, their typefaces and a
		// Holder; recycled rows already have them.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mark_list_item, null);

			if (mMainView.getDeviceTypeView() == DeviceTypeView.MOBILE)
				convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_listitem));

			TextView discipline = (TextView) convertView.findViewById(R.id.subject_name);
			discipline.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());

			TextView average = (TextView) convertView.findViewById(R.id.avg_mark);
			average.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());

			TextView total = (TextView) convertView.findViewById(R.id.total_mark);
			total.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());

			Holder holder = new Holder();

			holder.discipline = discipline;
			holder.average = average;
			holder.total = total;

			convertView.setTag(holder);
		}

		Holder holder = (Holder) convertView.getTag();

		Discipline disc = getItem(position);

		holder.discipline.setText(this.getItem(position).getName());

		// If there is no period object, or the period's info equals the "without periods" string,
		// all marks are used; otherwise the marks are limited to the period.
		if (mPeriod.getObject() == null || mPeriod.getInfo().equals(mContext.getResources().getString(R.string.mark_without_periods))) {
			mCurrent = mScheduleManager.getCurrentMarks(disc.getObject().id);
			mTotal = mScheduleManager.getTotalMarks(disc.getObject().id);
		} else {
			mCurrent = mScheduleManager.getMarksForPeriod(disc.getObject().id, mPeriod);
			mTotal = mScheduleManager.getTotalMarksForPeriod(disc.getObject().id, mPeriod);
		}
		
		float average =  disc.getAverageMark(mCurrent);
		holder.average.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());

		// An average of exactly 0 is treated as "no marks" and shown as "-" in the muted colour.
		if(average == 0) {
			holder.average.setTextColor(mContext.getResources().getColor(R.color.converted_text_color));
			holder.average.setText("-");
		} else {
			holder.average.setTextColor(mContext.getResources().getColor(R.color.mark_average_color));
			holder.average.setText(String.valueOf(average));
		}

		// The total average is truncated to an int. For example, 0.5 becomes 0 and shows "-",
		// while 4.7 becomes 4 and shows the text of the exam mark, not the number 4.
		int total = (int) disc.getAverageMark(mTotal);
		holder.total.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
		
		if(total == 0) {
			holder.total.setTextColor(mContext.getResources().getColor(R.color.converted_text_color));
			holder.total.setText("-");
		} else {
			holder.total.setTextColor(mContext.getResources().getColor(R.color.mark_color));
			holder.total.setText(getExamMark(mTotal).getString(mContext));
		}

		holder.position = position;
		return convertView;

	}
	
	/**
	 * Returns the first Exam mark, or else the first mark in the list. On an empty list, get(0)
	 * throws IndexOutOfBoundsException; getView calls this only when the truncated total is
	 * non-zero.
	 */
	private Mark getExamMark(List<Mark> totalList) {
		for (Mark mark : totalList) {
			if (mark.getType() == ScheduleRecordType.Exam) {
				return mark;
			}
		}
		return totalList.get(0);
	}

	/**
	 * Does not trigger a redraw; rows pick up the new period the next time they are bound.
	 */
	public void setStudyPeriod(StudyPeriod mPeriod) {
		this.mPeriod = mPeriod;

	}
}
