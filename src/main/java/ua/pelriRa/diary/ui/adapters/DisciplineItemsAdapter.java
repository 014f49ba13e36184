/*
 * Lists only the visible disciplines from the schedule manager, sorted by the discipline
 * comparator. Each row's edit and delete buttons share one listener, which must tell them apart by
 * the view passed to it.
 */
package ua.pelriRa.diary.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.ui.DisciplineItemView;

public class DisciplineItemsAdapter extends ArrayAdapter<Discipline> {

	private DiaryActivity mActivity;
	private View.OnClickListener mListener;

	public DisciplineItemsAdapter(DiaryActivity activity, View.OnClickListener listener) {
		super(activity, 0);
		mActivity = activity;
		mListener = listener;
		setNotifyOnChange(false);

		for (Discipline discipline : activity.getScheduleManager().getDisciplines()) {
			if (discipline.isVisible()) {
				add(discipline);
			}
		}

		// Sorting happens before the single notify; with notifyOnChange off, sort itself does not
		// redraw.
		sort(Discipline.getDisciplineComparator());

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DisciplineItemView view = (convertView instanceof DisciplineItemView) ? (DisciplineItemView) convertView : DisciplineItemView.create(mActivity);
		view.setDiscipline(getItem(position));
		// Both listeners are reattached on every bind, so recycled rows get them too.
		view.findViewById(R.id.edit_subject).setOnClickListener(mListener);
		view.findViewById(R.id.delete_subject).setOnClickListener(mListener);
		return view;
	}
}
