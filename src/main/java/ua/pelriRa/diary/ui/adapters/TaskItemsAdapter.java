/*
 * Shows a caller-supplied task list as TaskItemView rows, sorted by the tasks' natural ordering
 * before they are added.
 */
package ua.pelriRa.diary.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.core.Task;
import ua.pelriRa.diary.ui.TaskItemView;

public class TaskItemsAdapter extends ArrayAdapter<Task>
{
	private DiaryActivity mActivity;

	public TaskItemsAdapter(DiaryActivity activity, ArrayList<Task> tasks)
	{
		super(activity, 0);
		mActivity = activity;
		setNotifyOnChange(false);

		// Sorts in place, so the caller's list is reordered too.
		Collections.sort(tasks);
		for (Task task : tasks)
		{
			add(task);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TaskItemView itemView = null;
		// A null or foreign convertView is replaced by a new TaskItemView; a recycled one is
		// rebound with the task at this position.
		if (!(convertView instanceof TaskItemView))
		{
			itemView = TaskItemView.create(mActivity);
		}
		else
		{
			itemView = (TaskItemView) convertView;
		}
		itemView.setTask(getItem(position));

		return itemView;
	}
}
