package ua.pelriRa.diary.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.ui.HomeworkItemView;

/**
 * Homeworks grouped under titles (discipline names or days). Group i of the names holds the
 * homeworks of list i of the children, so both lists must have the same length.
 */
public class ExpandableHomeworksAdapter extends BaseExpandableListAdapter {

	private DiaryActivity mActivity;
	private View.OnClickListener mListener;
	private boolean mShowDate;
	private ArrayList<String> mGroupNames = new ArrayList<String>();
	private ArrayList<ArrayList<Homework>> mChildren = new ArrayList<ArrayList<Homework>>();

	/**
	 * groupByDiscipline true means the groups are disciplines, so each row shows its own date.
	 */
	public ExpandableHomeworksAdapter(DiaryActivity activity, boolean groupByDiscipline, View.OnClickListener listener) {
		mActivity = activity;
		mShowDate = groupByDiscipline;
		mListener = listener;
	}

	public void setData(ArrayList<String> groupNames, ArrayList<ArrayList<Homework>> children) {
		mGroupNames = groupNames;
		mChildren = children;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mGroupNames.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildren.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mGroupNames.get(groupPosition);
	}

	@Override
	public Homework getChild(int groupPosition, int childPosition) {
		return mChildren.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mActivity.getLayoutInflater().inflate(R.layout.homework_group_row, parent, false);
		}
		((TextView) view.findViewById(R.id.homework_group_name)).setText(getGroup(groupPosition));
		// The icon's selected state follows the group, so a selector can tell open from closed.
		ImageView icon = (ImageView) view.findViewById(R.id.homework_group_icon);
		icon.setSelected(isExpanded);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		HomeworkItemView homework;
		if (convertView instanceof HomeworkItemView) {
			homework = (HomeworkItemView) convertView;
		} else {
			homework = HomeworkItemView.create(mActivity, mShowDate, mListener);
		}
		homework.setHomework(getChild(groupPosition, childPosition));
		return homework;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
