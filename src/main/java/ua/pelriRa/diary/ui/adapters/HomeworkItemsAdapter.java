/*
 * Shows homework as HomeworkItemView rows. One constructor filters out non-working days and,
 * optionally, Done items. The other adds the given list unchanged.
 */
package ua.pelriRa.diary.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.ui.BookItemView;
import ua.pelriRa.diary.ui.HomeworkItemView;
import ua.pelriRa.diary.utils.Utils;

public class HomeworkItemsAdapter extends ArrayAdapter<Homework> {

	private DiaryActivity mActivity;
	private View.OnClickListener mListener;

	public HomeworkItemsAdapter(DiaryActivity activity, List<Homework> homeworks, View.OnClickListener listener, boolean hideHomeworkInDone) {
		super(activity, 0);
		mActivity = activity;
		mListener = listener;
		setNotifyOnChange(false);

		for (Homework homework : homeworks) {
			// With hideHomeworkInDone true, Done homework is skipped. Every other item is kept
			// only if its date is a working day.
			if (homework.getState() == HomeworkInfo.State.Done && hideHomeworkInDone) {
				continue;
			} else {
				if(Utils.isWorkingDay(mActivity, homework.getDate())) {
					add(homework);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Adds all homework with no filtering. notifyOnChange is left at its default of true, so each
	 * add triggers a notify.
	 */
	public HomeworkItemsAdapter(DiaryActivity activity, List<Homework> homeworks, View.OnClickListener listener) {
		super(activity, 0);
		mActivity = activity;
		mListener = listener;
		for (Homework homework : homeworks) {
			add(homework);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeworkItemView homework;
	    if(convertView instanceof HomeworkItemView) {
	        homework = (HomeworkItemView) convertView;
	    } else {
	        // The listener is passed only when a view is created; a recycled row keeps the
	        // listener it was built with.
	        homework = HomeworkItemView.create(mActivity, mListener);
	    }
	    homework.setHomework(getItem(position));
		return homework;
	}
}
