/*
 * Lists disciplines by name, one inflated subjects row per item. The given list is copied into the
 * adapter once, at construction, with a single change notification.
 */
package ua.pelriRa.diary.ui.adapters.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.utils.CustomTypeface;

public class SubjectsAdapter extends ArrayAdapter<Discipline>
{
	private LayoutInflater mInflater;

	public SubjectsAdapter(Context context, List<Discipline> disciplineList)
	{
		super(context, 0);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setNotifyOnChange(false);

		for (Discipline discipline : disciplineList)
		{
			add(discipline);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = mInflater.inflate(R.layout.subjects_mobile_listitem, null);
			// Caches the name TextView as the row's tag so recycled rows skip findViewById;
			// getView depends on every convertView carrying that tag.
			view.setTag(view.findViewById(R.id.subject_name));
		}

		TextView subjectTextView = (TextView) view.getTag();
		// The typeface is set on every bind, not only when the row is first inflated.
		subjectTextView.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
		subjectTextView.setText(getItem(position).getName());
		return view;
	}

}
