/*
 * Shows a dialog that summarises one discipline's marks. The constructor does all the work: init
 * picks a phone or tablet layout, loads two mark lists from the activity's schedule manager, and
 * fills the title, average, per-mark and total views before setting the content. Both lists stay
 * in fields so isContent can later report whether there is anything to show. The discipline's
 * object must be non-null, because its id is read.
 */
package ua.pelriRa.diary.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import ua.pelriRa.diary.DeviceTypeView;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Mark;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Utils;

public class MarkInfoDialog extends Dialog {
	
	private Discipline mDiscipline;
	private DiaryActivity mActivity;
	private StudyPeriod mPeriod; 
	private List<Mark> mAverage, mTotal;
	
	public MarkInfoDialog(DiaryActivity activity, Discipline schoolDiscipline, StudyPeriod period) {
		super(activity);
		
		mActivity = activity;
		mDiscipline = schoolDiscipline;
		mPeriod = period; 
		init(activity);
	}

	
	private void init(Context context)
	{
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content;
		if (mActivity.getMainView().getDeviceTypeView() == DeviceTypeView.MOBILE)
			content = inflater.inflate(R.layout.mark_table_info, null);
		else		
			content = inflater.inflate(R.layout.mark_table_info_tablet, null);
		// Marks for the period are used only when the period has an object and its label differs
		// from the localized "without periods" string; otherwise current and total marks for the
		// whole discipline are loaded.
		if (mPeriod.getObject() != null && !mPeriod.getInfo().equals(mActivity.getResources().getString(R.string.mark_without_periods))) 
		{
			mAverage = mActivity.getScheduleManager().getMarksForPeriod(
					mDiscipline.getObject().id,
					mPeriod);
			mTotal = mActivity.getScheduleManager().getTotalMarksForPeriod(
					mDiscipline.getObject().id,
					mPeriod); 
		}
		else 
		{
			mAverage = mActivity.getScheduleManager().getCurrentMarks(
					mDiscipline.getObject().id);
			mTotal = mActivity.getScheduleManager().getTotalMarks(
					mDiscipline.getObject().id);
		}
		// Both averages come from the discipline's own averaging of each list; a result of exactly
		// 0 is treated below as nothing to show.
		float value = mDiscipline.getAverageMark(mAverage);
		float totalValue = mDiscipline.getAverageMark(mTotal);
		
		TextView title = (TextView) content.findViewById(R.id.title);
		title.setText(mDiscipline.getName());
		title.setTypeface(CustomTypeface.Instance(context).getRobotoBold()); 
		
		TextView average = (TextView) content.findViewById(R.id.average_info);
		// A zero average hides this line and, on phones, the divider; the text is still set
		// afterwards.
		if (value == 0)
		{
			average.setVisibility(View.GONE);
			if (mActivity.getMainView().getDeviceTypeView() == DeviceTypeView.MOBILE)
				content.findViewById(R.id.divider_total_info).setVisibility(View.GONE);
		}
		average.setText(mActivity.getResources().getString(R.string.mark_average) + " : " + value);
		average.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
		
		TextView marks = (TextView) content.findViewById(R.id.marks_info);
		// Max lines equals the mark count, one line per mark; a newline follows every row but the
		// last, so three marks give two separators.
		marks.setMaxLines(mAverage.size());
		for (Mark mark : mAverage)
		{
			marks.append(getMarkString(mark));
			if (mAverage.indexOf(mark) != mAverage.size() - 1)
				marks.append("\n");
		}
		marks.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
		
		TextView total = (TextView) content.findViewById(R.id.total_info);
		if (totalValue == 0)
		{
			total.setVisibility(View.GONE);
			if (mActivity.getMainView().getDeviceTypeView() == DeviceTypeView.MOBILE)
				content.findViewById(R.id.divider_total_info).setVisibility(View.GONE);
		}
		// Each total row also carries the short lesson-type name after the date and mark text.
		total.append(mActivity.getResources().getString(R.string.mark_total) + ":" + "\n");
		for (Mark mark : mTotal)
		{
			total.append(getMarkString(mark));
			total.append(Utils.getShortNameLessonType(mark.getType(), mActivity.getResources()));
			if (mTotal.indexOf(mark) != mTotal.size() - 1)
				total.append("\n");
		}
		total.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
		
		setContentView(content);
	}

	/**
	 * Returns false only when both lists are empty.
	 */
	public boolean isContent()
	{
		if (mAverage.size() == 0 && mTotal.size() == 0)
			return false;
		return true;
	}

	
	/**
	 * Formats day.month.year with zero padding and a 1-based month: 5 March 2014 gives "05.03.2014
	 * : " followed by the mark's own text.
	 */
	private String getMarkString(Mark mark)
	{
		Calendar calendar = mark.getDate();
		return String.format("%02d.%02d.%02d", calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR))
			+ " : " + mark.getString(mActivity);
	}
}
