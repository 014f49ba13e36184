/*
 * Lists the schedule's bells in their natural order, each shown as a BellsScheduleItemView bound
 * to its bell, its position and one shared click listener.
 */
package ua.pelriRa.diary.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collections;
import java.util.List;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.core.Bell;
import ua.pelriRa.diary.ui.BellsScheduleItemView;

public class BellsScheduleAdapter extends ArrayAdapter<Bell> {

	private DiaryActivity mActivity;
	private View.OnClickListener mListener;

	public BellsScheduleAdapter(DiaryActivity activity, View.OnClickListener listener) {
		super(activity, 0);
		mActivity = activity;
		mListener = listener;
		// Notification is turned off during the bulk add, so the list is redrawn once by the
		// notifyDataSetChanged call below.
		setNotifyOnChange(false);

		List<Bell> bells = mActivity.getScheduleManager().getBells();
		// Sorts, in place, the list returned by getBells.
		Collections.sort(bells);
		for (Bell bell : bells) {
			add(bell);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view of another type is replaced. Every view is re-initialized below whether
		// or not it was reused.
		if (!(view instanceof BellsScheduleItemView)) {
			view = BellsScheduleItemView.create(getContext());
			((BellsScheduleItemView) view).initialize(getItem(position), position, mListener);
		}

		BellsScheduleItemView item = (BellsScheduleItemView) view;
		item.initialize(getItem(position), position, mListener);

		return view;
	}

}
